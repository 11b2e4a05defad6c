/*
 * Exercises start, login, registration, password reset and logout by building screens with
 * Robolectric, clicking their views and following the intents they start. The helpers start,
 * logIn, register and sendCode chain those steps: every click idles the main looper, and server
 * replies are awaited with TestServer.waitFor on a toast, a finishing activity or a stored value.
 * State passed between steps lives in the static Constant fields and the PrefsManager singleton,
 * which the assertions read after each step.
 */
package com.evvizo.tiku;

import static com.evvizo.tiku.TestServer.idle;
import static com.evvizo.tiku.TestServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.evvizo.tiku.activity.ChangePwdActivity;
import com.evvizo.tiku.activity.GuideActivity;
import com.evvizo.tiku.activity.LoginActivity;
import com.evvizo.tiku.activity.MainActivity;
import com.evvizo.tiku.activity.RegisterActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.widget.FragmentTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Start, login, register, password reset and logout, through the app's screens against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The singleton the app writes the session into; tests read it back to check what a login or
     * logout stored.
     */
    private final PrefsManager prefs = PrefsManager.getInstance();

    @Before
    public void setUp() {
        TestServer.get();
    }

    @Test
    public void startGoesToLoginUntilLoggedInThenHome() {
        Activity login = start(LoginActivity.class);
        // Reaching the login screen must already have copied the device's ANDROID_ID into
        // Constant.Udid.
        assertEquals(Settings.Secure.getString(login.getContentResolver(), Settings.Secure.ANDROID_ID), Constant.Udid);
        TestServer.signIn();
        String token = Constant.TOKENS;
        // Clearing the in-memory token shows that the launcher path restores it from the stored
        // session: after start, TOKENS equals the saved value again.
        Constant.TOKENS = "";
        start(MainActivity.class);
        assertEquals(token, Constant.TOKENS);
        assertEquals("13800000000", Constant.USERNAME);
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() {
        Activity login = start(LoginActivity.class);
        type(login, R.id.et_username, "13800000000");
        // Taken with only the username filled in, so the click below must be refused before any
        // request is built.
        int requests = TiKu.getInstance().getRequestQueue().getSequenceNumber();
        click(login, R.id.btn_login);
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        // 每次取号加一：两次之间没有请求入队
        assertEquals(requests + 1, TiKu.getInstance().getRequestQueue().getSequenceNumber());
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        // The wrong password is only rejected by the server's reply, so the test waits for that
        // toast rather than checking at once.
        TestServer.waitFor(toast("密码错误"));
        assertFalse(login.isFinishing());
        // A refused login leaves the page open and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginStoresSessionAndOpensTheFiveTabs() {
        Activity login = start(LoginActivity.class);
        MainActivity main = logIn(login, "13800000000", "123456");
        // The seeded user is stored with login_id "1"; logout later resets it to "0".
        assertEquals("1", prefs.getString("login_id"));
        assertEquals(Constant.TOKENS, prefs.getString("token"));
        assertEquals("13800000000", prefs.getString("username"));
        assertFalse(prefs.getString("name").isEmpty());
        assertTrue(prefs.getString("header_url").startsWith("http"));
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // The five tab tags; after each switch and idle, the tab's fragment must be attached.
        for (String tag : new String[]{"one", "two", "three", "four", "five"}) {
            tabHost.setCurrentTabByTag(tag);
            idle();
            assertTrue(tag, tabHost.getTabFragment(tag).isAdded());
        }
    }

    @Test
    public void newUserRegistersAndLogsIn() {
        Activity login = start(LoginActivity.class);
        String phone = register(login);
        logIn(login, phone, "pass1");
        assertEquals(phone, Constant.USERNAME);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        Activity login = start(LoginActivity.class);
        String phone = register(login);
        click(login, R.id.tv_forget);
        // 忘记密码 opens the password reset screen from the login page.
        Activity reset = next(login, ChangePwdActivity.class);
        type(reset, R.id.et_password, "pass2");
        sendCode(reset, phone);
        // Keeps the valid code sendCode typed so it can be restored after the wrong one below has
        // been refused.
        String code = ((EditText) reset.findViewById(R.id.et_code)).getText().toString();
        // 拒绝的应答也解析为 Result（resultcode 为空）：显示提示，页面不关
        type(reset, R.id.et_code, "x");
        click(reset, R.id.btn_submit);
        TestServer.waitFor(toast("验证码错误"));
        assertFalse(reset.isFinishing());
        type(reset, R.id.et_code, code);
        click(reset, R.id.btn_submit);
        // The page finishes only once the correct code is accepted. Logging in with pass2 then
        // proves the password really changed.
        TestServer.waitFor(reset::isFinishing);
        logIn(login, phone, "pass2");
    }

    @Test
    public void logoutOpensLoginAndSoDoesTheNextStart() {
        TestServer.signIn();
        MainActivity main = start(MainActivity.class);
        // MainActivity's logout is driven by this broadcast rather than by a button.
        main.sendBroadcast(new Intent(MainActivity.ACTION_DELETE));
        idle();
        next(main, LoginActivity.class);
        assertEquals("0", prefs.getString("login_id"));
        // start asserts that the launcher now opens the login screen, so the logout outlasts this
        // session.
        start(LoginActivity.class);
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOut() {
        TestServer.signIn();
        Constant.TOKENS = "expired";
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // 题库标签用 token 请求目录，服务器答 900011
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("two");
        // The app's handling of the server's refusal resets login_id to "0"; that is the signal to
        // stop waiting.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getString("login_id").equals("0");
            }
        });
        assertEquals("", Constant.TOKENS);
        // Besides clearing the token, the app sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the launcher, presses 进入 and builds the screen it opens, which must be the given one.
     */
    private static <T extends Activity> T start(Class<T> expected) {
        // A fresh launcher is built on every call, so each start repeats the whole route from 进入.
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        click(guide, R.id.btn_enter);
        // The launcher finishes itself once it has opened the next screen.
        assertTrue(guide.isFinishing());
        return next(guide, expected);
    }

    private static MainActivity logIn(Activity login, String username, String password) {
        type(login, R.id.et_username, username);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // The login screen finishes only on a successful reply, so this wait fails the test for a
        // refused login.
        TestServer.waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /**
     * Registers a new phone number with password "pass1" through 注册; returns the number.
     */
    private static String register(Activity login) {
        click(login, R.id.tv_register);
        Activity register = next(login, RegisterActivity.class);
        // 139 followed by a number in [10000000, 99999999] gives 11 digits, for example nextInt 0
        // gives 13910000000. Being random, it is unlikely to match the seeded user or an earlier
        // registration.
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        sendCode(register, phone);
        type(register, R.id.et_password, "pass1");
        click(register, R.id.btn_submit);
        TestServer.waitFor(register::isFinishing);
        // The toast is checked after the page closes, since it belongs to the successful reply.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        return phone;
    }

    /**
     * Asks 获取验证码 and types the code the server printed.
     */
    private static void sendCode(Activity form, final String phone) {
        type(form, R.id.et_phone, phone);
        click(form, R.id.btn_code);
        TestServer.waitFor(toast("验证码已发送"));
        // Reads from the server's accounts the code it issued for this phone and types it, as a
        // user would copy it from a message.
        type(form, R.id.et_code, TestServer.get().accounts.verifyCode(phone));
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast already replaced by a
                // newer one does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted; server replies still need TestServer.waitFor.
        idle();
    }
}
