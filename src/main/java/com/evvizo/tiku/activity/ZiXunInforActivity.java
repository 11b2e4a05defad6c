/*
 * Hosts a new ZiXunInforFragment and passes it no data from the launching intent.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.ZiXunInforFragment;

public class ZiXunInforActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {

        return new ZiXunInforFragment();
    }

}
