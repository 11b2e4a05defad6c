/*
 * Shows a CuoTiFragment built from the intent's "select_fragment" string, which is null when that
 * extra is absent.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.CuoTiFragment;

public class CuoTiActivity extends BaseFragmentActivity {

	@Override
	protected Fragment createFragment() {
        return buildFragment();
	}

    protected CuoTiFragment buildFragment() {
        return CuoTiFragment.newInstance(getIntent().getStringExtra("select_fragment"));
    }
}
