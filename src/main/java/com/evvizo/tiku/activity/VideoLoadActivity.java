/*
 * Hosts a new CourseDownloadFragment from the course_download widget package, passing it no intent
 * data.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.widget.course_download.CourseDownloadFragment;

public class VideoLoadActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new CourseDownloadFragment() ;
    }
}
