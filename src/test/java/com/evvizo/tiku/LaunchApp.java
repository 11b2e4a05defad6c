/*
 * Drives the app as a user would under Robolectric and prints each screen's visible view tree with
 * its texts: launcher, login, then home. launch builds every following screen from the intent the
 * previous one started, through next, and show idles the main looper before dumping so posted UI
 * work has already run. main runs the same test through JUnitCore so it can also be started
 * outside a build tool.
 */
package com.evvizo.tiku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvizo.tiku.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would, under Robolectric against the replacement server, and prints
 * what each screen shows: the launcher, the login screen (signed in as the seeded user
 * 13800000000 / 123456), then the home screen. Run: mvn -B test -Dtest=LaunchApp (a plain
 * mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        // The process exits with 0 only when every test passed and 1 otherwise, so a calling
        // script can check the outcome.
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        // Obtains the TestServer before any screen is built, as the other tests here do in setUp.
        TestServer.get();
        Activity guide = show(Robolectric.buildActivity(GuideActivity.class).setup().get());
        guide.findViewById(R.id.btn_enter).performClick();
        Activity login = show(next(guide));
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login reply arrives asynchronously, so this waits until the login screen has queued
        // a started activity. peek leaves the intent in place for next to take.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        show(next(login));
    }

    private static Activity next(Activity from) {
        // The given activity must already have started another one with an explicit component,
        // otherwise intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class named in the intent is resolved so the screen built is whichever one the
            // app chose. The intent is passed on so its extras reach that screen.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView(), "");
        return activity;
    }

    static void dump(View v, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as EditText and Button are TextViews too, so typed input and button
        // labels are printed as well.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
