/*
 * Lists VideoDirec entries and passes a chosen result back to its caller. The list comes from a
 * serialized "list" extra when one is present. Otherwise it is the subclass list of the first
 * entry in Constant.videoDirecs. If neither exists, it stays the initial empty ArrayList. The
 * adapter is built once in onCreate over that list. When a child activity returns data carrying
 * "videoListInfo", that data is forwarded unchanged with result code 2. Any non-null result data
 * closes this screen.
 */
package com.evvizo.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.adapter.VideoDirecAdapter;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.VideoDirec;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectActivity extends BaseActivity {
    TextView emptyView;
    List<VideoDirec> videoList = new ArrayList<>();
    ListView listView;
    VideoDirecAdapter adapter;
    TextView titleView;
    ImageView backButton;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        emptyView = (TextView) findViewById(R.id.empty_view);

        // Both the no-intent branch and the no-extra branch fall back to the first shared
        // directory's subclasses. When Constant.videoDirecs is empty, videoList keeps its empty
        // default, and the empty view is shown.
        if(getIntent()!=null){
            if(getIntent().getSerializableExtra("list")!=null){
                videoList = (List<VideoDirec>) getIntent().getSerializableExtra("list");
            }else{
                if(Constant.videoDirecs.size()>0){
                    videoList = Constant.videoDirecs.get(0).getSubclass();
                }
            }

        }else{
            if(Constant.videoDirecs.size()>0){
                videoList = Constant.videoDirecs.get(0).getSubclass();
            }
        }

        titleView = (TextView) findViewById(R.id.tv_toolbar);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("选择视频");
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        // The empty view replaces the list whenever the adapter has no rows, for example when no
        // source list was found above.
        listView.setEmptyView(emptyView);
        adapter = new VideoDirecAdapter(videoList,VideoSelectActivity.this);
        Log.e("size",Constant.videoDirecs.size()+"");
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With null data, for example a child that returns no data, this screen stays open.
        // Non-null data without "videoListInfo" still finishes it, but sets no result.
        if(data!=null){
            if(data.getSerializableExtra("videoListInfo")!=null){
                setResult(2, data);
            }
            finish();
        }
    }

}
