/*
 * Gives each subclass a single-fragment screen: onCreate builds a full-size FrameLayout with id
 * R.id.content and adds the subclass's createFragment result under the tag "fragment" only when no
 * fragment with that tag exists yet. After a configuration change the fragment manager brings back
 * the old fragment, so createFragment is not called again. The action bar's home button is mapped
 * to the back action.
 */
package com.evvizo.tiku.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvizo.tiku.R;

public abstract class BaseFragmentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout fragmentContainer = new FrameLayout(this);
        // The container fills the screen both ways.
        fragmentContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The id lets the fragment manager place the fragment in this container and put a restored
        // fragment back into it; the add call below targets the same id.
        fragmentContainer.setId(R.id.content);
        setContentView(fragmentContainer);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = findFragment();
        // Skipping creation when the tagged fragment already exists keeps a second copy from being
        // stacked on top after the activity is recreated.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, createFragment(), "fragment");
            ft.commit();
        }
    }

    /**
     * Returns the fragment to show; called at most once per onCreate, and not at all when a
     * fragment was restored.
     */
    protected abstract Fragment createFragment();

    /**
     * Returns the fragment added under the tag "fragment", or null before one has been added.
     */
    protected Fragment findFragment() {
        return getSupportFragmentManager().findFragmentByTag("fragment");
    }

    public Object onRetainCustomNonConfigurationInstance() {
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Any other item returns false, so it is left for fragments or other handlers to process.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }
        return handled;
    }
}
