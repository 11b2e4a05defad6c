/*
 * Tests the news tab ("one") and settings tab ("five") of MainActivity as the signed-in seeded
 * user, plus the reminder, update download and feedback flows they open. setUp signs in, stores a
 * name and a served picture URL, builds MainActivity and clears its started-activity queue, so
 * each next(main, ...) sees only what the test itself triggered. The tab helper switches tab and
 * returns the fragment's view. count, waitForPicture and read wait on or fetch from the list
 * adapter, the ImageView and served URLs. Some tests change the server's advertised release by
 * reflection and restore it in finally, and restoreProfile puts the profile back after each test.
 */
package com.evvizo.tiku;

import static com.evvizo.tiku.TestServer.idle;
import static com.evvizo.tiku.TestServer.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.evvizo.tiku.activity.AboutUsActivity;
import com.evvizo.tiku.activity.AdviceActivity;
import com.evvizo.tiku.activity.GuideActivity;
import com.evvizo.tiku.activity.LoginActivity;
import com.evvizo.tiku.activity.MainActivity;
import com.evvizo.tiku.activity.MyDataActivity;
import com.evvizo.tiku.activity.PersonSetActivity;
import com.evvizo.tiku.activity.SetNickActivity;
import com.evvizo.tiku.activity.ZiXunInforActivity;
import com.evvizo.tiku.model.CheckUpdate;
import com.evvizo.tiku.model.ErrorResult;
import com.evvizo.tiku.model.NewsResult;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.request.RequestHelper;
import com.evvizo.tiku.request.TikuApi;
import com.evvizo.tiku.service.DownLoadService;
import com.evvizo.tiku.service.NotificationService;
import com.evvizo.tiku.until.AppDirs;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.widget.FragmentTabHost;
import com.evvizo.tikuserver.TikuServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Tab one (news) and tab five (settings) as a signed-in user uses them, against the replacement
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSettingsTest {

    /**
     * Kept so tests can pause and resume MainActivity, which makes tab five show profile changes
     * made on other screens.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.signIn();
        PrefsManager.getInstance().putString("name", "张老师");
        // A picture the server serves; waitForPicture later checks that tab five shows it.
        PrefsManager.getInstance().putString("header_url", TestServer.get().fileUrl("avatar.png"));
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle();
        // Drops the intents started while MainActivity set itself up, so they are not mistaken for
        // ones a test triggers.
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * Puts the seeded user's profile back for the other tests.
     */
    @After
    public void restoreProfile() {
        // Sends nickname 张老师, age 30 and sex 女, the values
        // profileOpensWithTheAgeAndSexTheServerHolds expects to read back from the server.
        TestServer.<Result>call(l -> AppEnvironment.getInstance().getSession().updateUserInfo("", "", "张老师", "30", "女", l, null, null));
    }

    @Test
    public void newsListPagesAtTheEndAndOpensAnItem() {
        final ListView list = (ListView) tab("one").findViewById(R.id.listview);
        // The first page holds 10 items.
        TestServer.waitFor(count(list, 10));
        // Selecting the last row of the first page reaches the end of the list, which asks for the
        // next page. The total of 12 means that second page held only 2 items.
        list.setSelection(9);
        TestServer.waitFor(count(list, 12));
        assertEquals("欢迎使用题库", ((NewsResult.News) list.getItemAtPosition(11)).getTitle());
        assertEquals("暂无更多", ((TextView) list.findViewById(R.id.tv_load_more)).getText().toString());
        // the short page was the last one: back at the end, nothing more is asked for
        final int[] asked = new int[1];
        // Counts every request event from here on. Scrolling away and back to the end must add
        // none, since the short page was the last.
        TiKu.getInstance().getRequestQueue().addRequestEventListener((request, event) -> asked[0]++);
        list.setSelection(0);
        idle();
        list.setSelection(11);
        idle();
        assertEquals(0, asked[0]);
        assertEquals("暂无更多", ((TextView) list.findViewById(R.id.tv_load_more)).getText().toString());
        // Row 11 is the last news item, the one titled 欢迎使用题库.
        shadowOf(list).performItemClick(11);
        AppCompatActivity page = next(main, ZiXunInforActivity.class);
        // The item's page URL is derived from the list URL by swapping list.php?fid=41 for
        // show.php?id=1, so item 11 carries id 1.
        assertEquals(TikuApi.NEWS_LIST_URL.replace("list.php?fid=41", "show.php?id=1"), loadedUrl(page));
    }

    @Test
    public void settingsTabShowsTheUserAndLogsOut() {
        View my = tab("five");
        assertEquals("张老师", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
        // Waits until the header shows the served avatar rather than its placeholder.
        waitForPicture((ImageView) my.findViewById(R.id.iv_header), TestServer.get().fileUrl("avatar.png"));
        click(my.findViewById(R.id.tv_about));
        assertEquals(TikuApi.ABOUT_URL, loadedUrl(next(main, AboutUsActivity.class)));
        click(my.findViewById(R.id.tv_logout));
        // Logout from tab five opens the login screen and resets login_id, like the broadcast in
        // LoginTest.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", PrefsManager.getInstance().getString("login_id"));
    }

    @Test
    public void profileSavesPictureNameAgeAndSex() throws Exception {
        click(tab("five").findViewById(R.id.tv_my_data));
        AppCompatActivity data = next(main, MyDataActivity.class);
        click(data.findViewById(R.id.iv_header));
        Intent pick = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is served by registering a content URI with the avatar's bytes and
        // returning it as a RESULT_OK pick result, so MyDataActivity reads exactly those bytes.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = Files.readAllBytes(new File(TikuServer.FILES_DIR, "avatar.png").toPath());
        shadowOf(data.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
        shadowOf(data).receiveResult(pick, AppCompatActivity.RESULT_OK, new Intent().setData(picture));
        ((EditText) data.findViewById(R.id.et_name)).setText("李同学");
        ((EditText) data.findViewById(R.id.et_age)).setText("25");
        click(data.findViewById(R.id.rb_male));
        click(data.findViewById(R.id.btn_save));
        TestServer.waitFor(data::isFinishing);
        assertEquals("男", PrefsManager.getInstance().getString("sex"));
        String headerUrl = PrefsManager.getInstance().getString("header_url");
        // The uploaded picture is stored under a URL ending in header.jpg. Fetching it back must
        // give the same bytes that were picked.
        assertTrue(headerUrl, headerUrl.endsWith("header.jpg"));
        assertArrayEquals(bytes, read(headerUrl));
        // pause then resume makes tab five reload the profile, so it shows the saved name and
        // picture.
        mainController.pause().resume();
        assertEquals("李同学", ((TextView) tab("five").findViewById(R.id.tv_name)).getText().toString());
        waitForPicture((ImageView) tab("five").findViewById(R.id.iv_header), headerUrl);
    }

    @Test
    public void profileOpensWithTheAgeAndSexTheServerHolds() {
        click(tab("five").findViewById(R.id.tv_my_data));
        AppCompatActivity data = next(main, MyDataActivity.class);
        assertEquals("30", ((EditText) data.findViewById(R.id.et_age)).getText().toString());
        // The female button is checked because restoreProfile left sex 女 on the server.
        assertTrue(((RadioButton) data.findViewById(R.id.rb_female)).isChecked());
    }

    @Test
    public void nicknameIsSentAndAnEmptyOneRefused() {
        click(tab("five").findViewById(R.id.tv_set_nick));
        AppCompatActivity nick = next(main, SetNickActivity.class);
        EditText edit = (EditText) nick.findViewById(R.id.et_text);
        assertEquals("张老师", edit.getText().toString());
        // A name of only spaces counts as empty and is refused before any request.
        edit.setText("  ");
        click(nick.findViewById(R.id.btn_submit));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        edit.setText("小明");
        click(nick.findViewById(R.id.btn_submit));
        TestServer.waitFor(nick::isFinishing);
        mainController.pause().resume();
        assertEquals("小明", ((TextView) tab("five").findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void reminderIsArmedDeliveredAndReArmedAfterBoot() {
        click(tab("five").findViewById(R.id.tv_person_set));
        AppCompatActivity set = next(main, PersonSetActivity.class);
        ((Switch) set.findViewById(R.id.sw_remind)).setChecked(true);
        TimePicker time = (TimePicker) set.findViewById(R.id.tp_remind);
        // With the switch on, the reminder is set to 07:30.
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        click(set.findViewById(R.id.btn_save));
        // Saving starts NotificationService; its work is run directly below instead of by the
        // system.
        Intent start = shadowOf(set).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationService.class, start).handleIntent();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) set.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm time is read as wall-clock time in GMT+8 before comparing hour and minute.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(alarm.triggerAtTime);
        // 7 * 60 + 30 = 450 minutes after midnight must be the trigger's time of day.
        assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // Firing the alarm must post a reminder whose tap opens the launcher.
        alarms.fireAlarm(alarm);
        idle();
        NotificationManager manager = (NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(GuideActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        // After a boot the app must start NotificationService again so the reminder is re-armed.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void updateIsFoundAndTheApkDownloaded() throws Exception {
        Notification done = downloadUpdate();
        // the service's work lasts the whole download: when it returns the file is there
        byte[] served = Files.readAllBytes(new File(TikuServer.FILES_DIR, "zysctk-23.apk").toPath());
        // The download is saved as zysctk.apk in the app's download directory, whatever the server
        // names the file.
        assertArrayEquals(served, Files.readAllBytes(new File(AppDirs.getDownloadDir(main), "zysctk.apk").toPath()));
        assertEquals("下载完成", shadowOf(done).getContentText());
    }

    @Test
    public void failedUpdateDownloadSaysSo() throws Exception {
        // data is a private field of TikuServer, reached by reflection. Pointing news.version.apk
        // at zysctk-24.apk makes the test expect a failed download, and finally puts zysctk-23.apk
        // back for other tests.
        Field field = TikuServer.class.getDeclaredField("data");
        field.setAccessible(true);
        JsonObject release = ((JsonObject) field.get(TestServer.get())).getAsJsonObject("news").getAsJsonObject("version");
        release.addProperty("apk", "zysctk-24.apk");
        try {
            Notification failed = downloadUpdate();
            assertEquals("下载失败", shadowOf(failed).getContentText());
            // Once the download has failed, the notification is no longer ongoing, so the user can
            // dismiss it.
            assertFalse(shadowOf(failed).isOngoing());
        } finally {
            release.addProperty("apk", "zysctk-23.apk");
        }
    }

    /**
     * Asks for the update, accepts it and runs the download service's work; returns the
     * download's notification.
     */
    private Notification downloadUpdate() {
        click(tab("five").findViewById(R.id.tv_update));
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The update dialog appears only after the version reply arrives.
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent start = shadowOf(main).getNextStartedService();
        // create then handleIntent runs the download synchronously on the test thread.
        Robolectric.buildIntentService(DownLoadService.class, start).create().handleIntent();
        idle();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the download's; the caller reads its final text.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void sameVersionSaysUpToDate() throws Exception {
        Field field = TikuServer.class.getDeclaredField("data");
        field.setAccessible(true);
        JsonObject release = ((JsonObject) field.get(TestServer.get())).getAsJsonObject("news").getAsJsonObject("version");
        // Advertising the app's own version code must give the up-to-date toast and no dialog;
        // finally restores 23.
        release.addProperty("versioncode", AppBuildConfig.VERSION_CODE);
        try {
            click(tab("five").findViewById(R.id.tv_update));
            TestServer.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "已是最新版本".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            release.addProperty("versioncode", 23);
        }
    }

    @Test
    public void feedbackGoesToTheShareSheetAndAnEmptyOneIsRefused() {
        click(tab("five").findViewById(R.id.tv_advice));
        AppCompatActivity advice = next(main, AdviceActivity.class);
        click(advice.findViewById(R.id.btn_submit));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // An empty feedback is refused without opening anything.
        assertNull(shadowOf(advice).getNextStartedActivity());
        ((EditText) advice.findViewById(R.id.et_text)).setText("希望增加夜间模式");
        click(advice.findViewById(R.id.btn_submit));
        // Feedback leaves through the system chooser, which wraps an ACTION_SEND intent carrying
        // the typed text.
        Intent chooser = shadowOf(advice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("希望增加夜间模式", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The news and version calls through TikuApi: pages of appnews, a refused page, each item's
     * page, and the release the version check names.
     */
    @Test
    public void newsAndVersionCalls() throws Exception {
        // Slots 0, 1 and 2 hold the first news page, the refused page's error and the update
        // reply. The wait below ends only when all three are filled.
        final Object[] answers = new Object[3];
        TikuApi api = AppEnvironment.getInstance().getSession();
        api.getAppNews("1", "10", new Response.Listener<NewsResult>() {
            @Override
            public void onResponse(NewsResult result) {
                answers[0] = result;
            }
        }, null, null);
        // The page number "x" is refused, and the error callback receives result code 400.
        api.getAppNews("x", "10", null, null, new RequestHelper.ErrorResultCallback() {
            @Override
            public void onError(ErrorResult errorResult) {
                answers[1] = errorResult;
            }
        });
        api.checkUpdate(AppBuildConfig.VERSION_CODE, new Response.Listener<CheckUpdate>() {
            @Override
            public void onResponse(CheckUpdate result) {
                answers[2] = result;
            }
        }, null, null);
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers[0] != null && answers[1] != null && answers[2] != null;
            }
        });
        NewsResult page = (NewsResult) answers[0];
        assertEquals(2, page.getResult().size());
        NewsResult.News item = page.getResult().get(0);
        // Each item's page, the list page and the about page are fetched over HTTP and must
        // contain the expected text.
        assertTrue(new String(read(item.getUrl()), "UTF-8").contains(item.getTitle()));
        assertTrue(new String(read(TikuApi.NEWS_LIST_URL), "UTF-8").contains(item.getTitle()));
        assertTrue(new String(read(TikuApi.ABOUT_URL), "UTF-8").contains("关于我们"));
        assertEquals("400", ((ErrorResult) answers[1]).getResultCode());
        CheckUpdate update = (CheckUpdate) answers[2];
        // The server advertises a newer release than the app, and its APK URL serves a non-empty
        // file.
        assertTrue(update.getVersioncode() > AppBuildConfig.VERSION_CODE);
        assertTrue(read(update.getApkUrl()).length > 0);
    }

    private View tab(String tag) {
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag(tag);
        // Idling after the switch lets the fragment be attached and its view created before
        // getView is read.
        idle();
        Fragment fragment = tabHost.getTabFragment(tag);
        return fragment.getView();
    }

    private static String loadedUrl(AppCompatActivity activity) {
        // Reads the last URL the screen's WebView was asked to load.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void waitForPicture(final ImageView view, final String url) {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ImageLoader delivers its batch 100 ms later; the placeholder is 48 px wide, the
                // served pictures 64 px
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                // Requiring the tag to equal the URL ties the bitmap to this request, so a picture
                // from an earlier load does not pass.
                return url.equals(view.getTag()) && view.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64;
            }
        });
    }

    private static Callable<Boolean> count(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Footer rows are excluded: 10 news items plus the load-more footer give an
                // adapter count of 11, minus 1 footer gives 10.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n;
            }
        };
    }

    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096 bytes at a time until read returns -1 at the end of the stream.
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private static void click(View view) {
        view.performClick();
        // Idles after the click so the screen or dialog it opens already exists when the test
        // looks for it.
        idle();
    }
}
