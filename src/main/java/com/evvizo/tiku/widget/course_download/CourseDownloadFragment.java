package com.evvizo.tiku.widget.course_download;

import com.evvizo.tiku.fragment.BaseFragment;

/**
 * TODO skeleton
 */
public class CourseDownloadFragment extends BaseFragment {
}
