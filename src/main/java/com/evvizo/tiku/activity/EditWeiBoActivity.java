/*
 * Shows an EditWeiBoFragment built from the intent's "tag" and "id" strings, and hands every
 * activity result to that fragment.
 */
package com.evvizo.tiku.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evvizo.tiku.fragment.EditWeiBoFragment;

public class EditWeiBoActivity extends BaseFragmentActivity{

    @Override
    protected Fragment createFragment() {
        return EditWeiBoFragment.newInstance(getIntent().getStringExtra("tag"), getIntent().getStringExtra("id"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the fragment registered under the base class tag, not to super.
        findFragment().onActivityResult(requestCode, resultCode, data);
    }

}
