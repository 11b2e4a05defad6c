package com.evvizo.tiku.widget.zxing.activity;

import com.evvizo.tiku.activity.BaseActivity;

/**
 * TODO skeleton
 */
public class CaptureActivity extends BaseActivity {
}
