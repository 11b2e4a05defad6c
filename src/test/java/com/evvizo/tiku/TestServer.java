/*
 * Holds shared helpers for tests that talk to one TikuServer per JVM. get starts the server
 * lazily. waitFor and idle drain the Robolectric main looper while Volley and server threads work.
 * call turns a TikuApi listener into a returned value, next follows the activity another one
 * started, and signIn stores a logged-in session. The helpers drain the main looper, so they are
 * called from the test thread, and get must run before any request so the server and ANDROID_ID
 * exist.
 */
package com.evvizo.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.volley.Response;
import com.evvizo.tiku.fragment.LoginFragment;
import com.evvizo.tiku.model.LoginResult;
import com.evvizo.tikuserver.TikuServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * The replacement server for the tests, started once on the port of the tiku.server setting
 * (the build reserves a free one); the app's TikuApi reads the same setting.
 */
public final class TestServer {

    /**
     * Static, so it outlives each test's fresh application and is started only once per JVM.
     */
    private static TikuServer server;

    public static synchronized TikuServer get() {
        if (server == null) {
            try {
                String setting = System.getProperty("tiku.server");
                // The text after the last colon is the port: a setting ending ":53017" starts the
                // server on 53017. If the property is unset, setting is null and this throws.
                server = TikuServer.start(Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // 真机都有 ANDROID_ID（GuideFragment 读取，登录时发送），Robolectric 的设备没有
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1d2e3f4a5b6c7d");
        return server;
    }

    /**
     * Lets Volley's and the server's threads work and runs what they post to the main looper,
     * until the condition holds (or fails the test after 10 s).
     */
    public static void waitFor(Callable<Boolean> condition) {
        // The condition is checked before each sleep, so a condition that is already true returns
        // without idling.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                // The short sleep gives background threads time to progress; idle then runs the
                // callbacks they posted.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            // A timeout raised by assertTrue is an Error and passes through unchanged. Only
            // exceptions from the condition, or an interrupted sleep, are wrapped here.
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes one TikuApi call and waits for what its listener receives.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<Response.Listener<T>> request) {
        // A one-element array lets the lambda store the result. A listener that receives null
        // never ends the wait, so the call would time out.
        final Object[] answer = new Object[1];
        request.accept(result -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        return (T) answer[0];
    }

    /**
     * The activity `from` started last, which must be of this class, built and shown.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded intent. If nothing was started it returns
        // null, and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so the activity sees the extras its starter put in it.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Signs the seeded user in on the server and stores the session the way LoginFragment does,
     * for tests whose job starts behind the login.
     */
    public static void signIn() {
        get();
        // call blocks until the listener receives the LoginResult. Only a success answer can end
        // that wait, because no error callback is passed.
        LoginResult answer = call(l -> AppEnvironment.getInstance().getSession().userLogin("13800000000", "123456", l, null, null));
        LoginFragment.saveLogin(answer.getResult());
    }
}
