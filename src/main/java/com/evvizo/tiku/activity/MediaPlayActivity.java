/*
 * Resolves the video id from the launching intent to a local file, stops with a toast when that
 * file is not there, and otherwise shows the title and plays the file with standard playback
 * controls.
 */
package com.evvizo.tiku.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.until.DownloadFileUtil;
import com.evvizo.tiku.until.ToastUtil;

import java.io.File;

/**
 * Plays a downloaded video from its local file (DownloadFileUtil.getVideoFile of the "videoId"
 * extra) in a VideoView; "videoText" is its title.
 */
public class MediaPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        File file = DownloadFileUtil.getVideoFile(getIntent().getStringExtra("videoId"));
        // finish alone does not end onCreate, so the return keeps the player from being set up for
        // a missing file.
        if (!file.exists()) {
            ToastUtil.showToast(this, "视频尚未下载完成");
            finish();
            return;
        }
        // When no title extra was sent, the file's own name is shown instead.
        String title = getIntent().getStringExtra("videoText");
        ((TextView) findViewById(R.id.video_title)).setText(title != null ? title : file.getName());
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(file.getPath());
        videoView.start();
    }
}
