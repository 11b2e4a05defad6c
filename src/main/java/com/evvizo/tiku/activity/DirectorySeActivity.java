/*
 * Shows a DirectorySeFragment built from a serialized list and a title passed in the intent. It
 * empties the shared TiKu.questionsByType collection every time the screen resumes, and hands
 * activity results to the hosted fragment.
 */
package com.evvizo.tiku.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.fragment.DirectorySeFragment;

import java.util.List;

public class DirectorySeActivity extends BaseFragmentActivity{
    String title;

    @Override
    protected Fragment createFragment() {
        return buildFragment();
    }

    protected DirectorySeFragment buildFragment() {
        List list = (List) getIntent().getSerializableExtra("directory_data");
        title = getIntent().getStringExtra("directory_title");
        Log.i("ImplementActivity",title);
        // Reuses the tagged fragment when one exists; otherwise creates one from the intent's list
        // and title.
        return findFragment() == null ? DirectorySeFragment.newInstance(list, title) : (DirectorySeFragment) findFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared collection is emptied rather than replaced, so every holder of that same
        // object sees it empty.
        if(TiKu.questionsByType != null) {
            TiKu.questionsByType.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive at the activity and are passed straight to the fragment found by tag.
        findFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        title = getIntent().getStringExtra("directory_title");
        Log.i("ImplementActivity", title);
        super.onDestroy();
    }
}
