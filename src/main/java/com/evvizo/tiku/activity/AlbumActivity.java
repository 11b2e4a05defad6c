/*
 * Shows an AlbumFragment as its only content through BaseFragmentActivity's tagged-fragment
 * container.
 */
package com.evvizo.tiku.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.evvizo.tiku.fragment.AlbumFragment;

public class AlbumActivity extends BaseFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new AlbumFragment();
	}
	
	/**
	 * Key presses go straight to the superclass, so back and other keys behave as in
	 * BaseFragmentActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
