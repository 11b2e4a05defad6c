package com.evvizo.tiku.activity;

/**
 * TODO skeleton
 */
public class MediaPlayActivity extends BaseActivity {
}
