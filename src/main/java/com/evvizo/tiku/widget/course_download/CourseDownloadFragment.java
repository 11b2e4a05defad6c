/*
 * Lists every stored SubjectData row with the FileDownloader progress of its course URL. Each
 * resume reloads the rows from the database and starts a refresh loop that redraws the list; the
 * loop stops on pause. A tap on a row goes to play, which opens MediaPlayActivity for local play
 * only once that URL's download is at 100. The adapter reads the courses field on every call, so a
 * replaced list shows at the next redraw.
 */
package com.evvizo.tiku.widget.course_download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.MediaPlayActivity;
import com.evvizo.tiku.fragment.BaseFragment;
import com.evvizo.tiku.model.SubjectData;
import com.evvizo.tiku.until.DbHelper;
import com.evvizo.tiku.until.ToastUtil;
import com.evvizo.tiku.until.filedownloader.FileDownloader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos downloaded in a chosen quality (FileDownloader, one SubjectData row each) with their
 * progress, refreshed while any is unfinished; a finished one is played from its local file.
 */
public class CourseDownloadFragment extends BaseFragment {

    /**
     * Replaced, not changed in place, on each resume. It starts empty, so the list shows its empty
     * view until rows load.
     */
    private List<SubjectData> courses = new ArrayList<SubjectData>();
    private CourseAdapter adapter = new CourseAdapter();
    /**
     * Made with no looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler();

    /**
     * 每半秒刷新进度，全部下载完成后停止
     */
    private Runnable refresh = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            for (SubjectData course : courses) {
                // The first unfinished download schedules the next run in 500 ms. If none is below
                // 100, or the list is empty, nothing is posted and the loop ends until the next
                // resume.
                if (FileDownloader.getProgress(course.getCourseUrl()) < 100) {
                    handler.postDelayed(this, 500);
                    return;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to courses, because the list adds no header rows.
                play(courses.get(position));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On a database error the previous list is kept, so the screen still shows the last
            // rows it had.
            courses = DbHelper.getHelper(getActivity()).getDao(SubjectData.class).queryForAll();
        } catch (SQLException e) {
            Log.e("CourseDownload", String.valueOf(e));
        }
        // Posted rather than run directly, so removeCallbacks in onPause cancels this first run as
        // well as any later delayed one.
        handler.post(refresh);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    /**
     * The local file is "<downloads>/<videoId>.mp4", so the id given is the file's name without
     * ".mp4".
     */
    private void play(SubjectData course) {
        // Checked again here, because a row can show an old percentage between refreshes.
        if (FileDownloader.getProgress(course.getCourseUrl()) < 100) {
            ToastUtil.showToast(getActivity(), "视频正在下载，请稍后");
            return;
        }
        String fileName = FileDownloader.getFile(course.getCourseUrl()).getName();
        Intent intent = new Intent(getActivity(), MediaPlayActivity.class);
        // For example, a file named abc.mp4 gives the id abc; the text is cut at the last dot
        // only.
        intent.putExtra("videoId", fileName.substring(0, fileName.lastIndexOf('.')));
        intent.putExtra("isLocalPlay", true);
        intent.putExtra("videoText", course.getName());
        startActivity(intent);
    }

    private class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Rows are reused, so every field is set on each call and a reused row keeps nothing
            // from before.
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.vedio_item, parent, false);
            }
            SubjectData course = courses.get(position);
            // Read once per row, so the bar, label and icon all agree. Below 100 the row shows the
            // percentage and downstop; at 100 it shows the finished label and downstart.
            int progress = FileDownloader.getProgress(course.getCourseUrl());
            ((TextView) v.findViewById(R.id.textView)).setText(course.getName());
            ((ProgressBar) v.findViewById(R.id.down_progress)).setProgress(progress);
            ((TextView) v.findViewById(R.id.vedio_size)).setText(progress < 100 ? "正在下载 " + progress + "%" : "下载完成，点击播放");
            ((ImageView) v.findViewById(R.id.iv_downstyle)).setImageResource(progress < 100 ? R.drawable.downstop : R.drawable.downstart);
            return v;
        }
    }
}
