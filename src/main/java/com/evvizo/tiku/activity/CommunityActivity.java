/*
 * Shows a CommunityFragment as its only content through BaseFragmentActivity.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.CommunityFragment;

public class CommunityActivity extends BaseFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new CommunityFragment();
	}

}
