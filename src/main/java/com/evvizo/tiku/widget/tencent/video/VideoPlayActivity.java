/*
 * Reads a Serializable FileSet from the intent, shows its file name as the title, and streams its
 * first play entry in a VideoView with the standard media controls.
 */
package com.evvizo.tiku.widget.tencent.video;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.BaseActivity;
import com.evvizo.tiku.model.FileSet;
import com.evvizo.tiku.until.ToastUtil;

/**
 * Plays a video online: the first play URL of the FileSet given as "fileSet", in a VideoView.
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        FileSet fileSet = (FileSet) getIntent().getSerializableExtra("fileSet");
        // A missing FileSet or an empty play list ends the activity with a toast before any view
        // is filled, so get(0) below always finds an entry.
        if (fileSet == null || fileSet.getPlaySet() == null || fileSet.getPlaySet().isEmpty()) {
            ToastUtil.showToast(this, "暂无可播放的视频");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.video_title)).setText(fileSet.getFileName());
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(fileSet.getPlaySet().get(0).getUrl()));
        videoView.start();
    }
}
