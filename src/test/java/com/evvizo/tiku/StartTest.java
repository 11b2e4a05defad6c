/*
 * Signs the seeded user in, builds the main activity, and opens each of its five tabs in turn,
 * checking that each tab's fragment is added. It then checks that the first back press keeps the
 * activity open and the second finishes it.
 */
package com.evvizo.tiku;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evvizo.tiku.activity.MainActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.fragment.XiTiFragment;
import com.evvizo.tiku.widget.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenOpensWithFiveTabs() {
        // The session has to be stored before MainActivity is built, so the activity starts past
        // the login.
        TestServer.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted to the main looper, so the tab host is fully laid out before it
        // is looked up.
        TestServer.idle();
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        for (String tag : new String[]{"one", "two", "three", "four", "five"}) {
            tabHost.setCurrentTabByTag(tag);
            // A tab's fragment is attached by a posted transaction, so the looper must run before
            // the fragment is checked.
            TestServer.idle();
            assertNotNull(tag, tabHost.getTabFragment(tag));
            assertTrue(tag, tabHost.getTabFragment(tag).isAdded());
        }
        assertTrue(tabHost.getTabFragment("two") instanceof XiTiFragment);
        // A positive port shows the activity opened its local server during setup.
        assertTrue(Constant.port > 0);
        // The first press only warns; the assert after it catches a change that would finish the
        // activity at once.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }
}
