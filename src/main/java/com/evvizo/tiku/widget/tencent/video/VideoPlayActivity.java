package com.evvizo.tiku.widget.tencent.video;

import com.evvizo.tiku.activity.BaseActivity;

/**
 * TODO skeleton
 */
public class VideoPlayActivity extends BaseActivity {
}
