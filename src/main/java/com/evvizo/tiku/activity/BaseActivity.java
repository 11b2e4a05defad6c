/*
 * Base for the app's activities: each resume is logged through ActivityLogger and reported to the
 * Umeng analytics and JPush SDKs, and each pause is reported to both SDKs again, so their resume
 * and pause calls stay paired per screen. Destruction is logged before the platform teardown runs.
 */
package com.evvizo.tiku.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.evvizo.tiku.until.ActivityLogger;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLogger.log(this, "onResume");
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLogger.log(this, "onDestroy");
        super.onDestroy();

    }
}
