/*
 * Shows an AboutUsFragment as its whole screen through BaseFragmentActivity's single-fragment
 * container.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.AboutUsFragment;

public class AboutUsActivity extends BaseFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new AboutUsFragment();
	}
}
