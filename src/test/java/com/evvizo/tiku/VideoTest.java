/*
 * Drives the fourth tab of MainActivity and the download screens against the local TikuServer. It
 * covers list paging and refresh, category selection, playback, quality downloads, CC downloads
 * run by RedioDownLoadService, QR activation, permission prompts and error toasts. setUp resets
 * the static state that outlives each test and loads the video directories that the tab reads.
 * Each test then builds activities by hand and follows the intents they record. Background work is
 * awaited with waitFor, which drains the main looper. Blocks synchronized on the server hold its
 * answers back, so downloads stay in progress while the test pauses, counts or deletes them.
 */
package com.evvizo.tiku;

import static com.evvizo.tiku.TestServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvizo.tiku.activity.MainActivity;
import com.evvizo.tiku.activity.MediaPlayActivity;
import com.evvizo.tiku.activity.VedioLoadedActivity;
import com.evvizo.tiku.activity.VedioLoadingActivity;
import com.evvizo.tiku.activity.VideoLoadActivity;
import com.evvizo.tiku.activity.VideoSelectActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DownloadDatabaseHelper;
import com.evvizo.tiku.fragment.VideoClassifyFragment;
import com.evvizo.tiku.fragment.VideoLoadFragment;
import com.evvizo.tiku.fragment.VideoSelectFragment;
import com.evvizo.tiku.model.Download;
import com.evvizo.tiku.model.VideoDirec;
import com.evvizo.tiku.model.VideoDirecResult;
import com.evvizo.tiku.model.VideoList;
import com.evvizo.tiku.service.RedioDownLoadService;
import com.evvizo.tiku.until.DbHelper;
import com.evvizo.tiku.until.DownloadFileUtil;
import com.evvizo.tiku.widget.FragmentTabHost;
import com.evvizo.tiku.widget.WheelView;
import com.evvizo.tiku.widget.course_download.CourseDownloadFragment;
import com.evvizo.tiku.widget.tencent.video.VideoPlayActivity;
import com.evvizo.tiku.widget.zxing.activity.CaptureActivity;
import com.evvizo.tikuserver.TikuServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tab four as a new user meets it: videos, play, downloads (FileDownloader and CC), activation.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Set by showTab; main, tab and list always come from the same build.
     */
    private MainActivity main;
    private VideoClassifyFragment tab;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestServer.signIn();
        // The process is new for each test, its statics are not: start them empty.
        TiKu.cache.clear();
        Constant.downloads.clear();
        Constant.downloaded.clear();
        RedioDownLoadService.downloadingTasks.clear();
        RedioDownLoadService.running = false;
        // DbHelper keeps its instance in a private static field. Nulling it makes the next use
        // open a database inside this test's new application.
        Field helper = DbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // 与启动页相同：取视频目录
        Constant.videoDirecs = TestServer.<VideoDirecResult>call(l -> AppEnvironment.getInstance().getSession().getVideoDirectories(l, null, null)).getResult();
        // 开机广播权限在安装时即已授予
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    @Test
    public void browsePagesRefreshAndCategory() throws Exception {
        // Waits for the 7 rows of the first page.
        openTab();
        assertEquals("总论 第1讲 会计的概念", ((VideoList) list.getAdapter().getItem(0)).getFileName());
        // 滑到底：第二页（2 个）后没有更多
        list.setSelection(6);
        idle();
        // The 7 rows of page one plus the 2 of page two make 9; rows() leaves out the footer.
        waitRows(9);
        // The footer's text switches only after a page comes back with nothing left, so this waits
        // for that state.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "暂无更多".equals(((TextView) list.findViewById(R.id.tv_load_more)).getText().toString());
            }
        });
        // 下拉刷新从第一页重来（手势的动画在 Robolectric 中不会走完，直接调用它通知的监听器）
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(tab.getView().findViewById(R.id.swipe_container))).onRefresh();
        // A refresh drops page two and reloads the 7 rows of page one.
        waitRows(7);
        // 选择分类：会计基础 → 第二章
        tab.getView().findViewById(R.id.select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The category screen is started for result with code 4. The same code is handed back to
        // main at the end so it applies the choice.
        assertEquals(4, pick.requestCode);
        VideoSelectActivity select = Robolectric.buildActivity(VideoSelectActivity.class, pick.intent).setup().get();
        ListView choices = (ListView) select.findViewById(R.id.list);
        // The seeded directory offers two top-level choices.
        assertEquals(2, choices.getAdapter().getCount());
        // Row 0 has subcategories, so clicking it opens a nested VideoSelectActivity for result
        // instead of finishing.
        choices.getAdapter().getView(0, null, choices).performClick();
        ShadowActivity.IntentForResult pickNested = shadowOf(select).getNextStartedActivityForResult();
        VideoSelectActivity nested = Robolectric.buildActivity(VideoSelectActivity.class, pickNested.intent).setup().get();
        ListView leaves = (ListView) nested.findViewById(R.id.list);
        // Row 1 of the nested list is a leaf, so clicking it sets a result and finishes.
        leaves.getAdapter().getView(1, null, leaves).performClick();
        assertTrue(nested.isFinishing());
        // Results are passed back by hand, innermost first: nested to select, then select's result
        // to main.
        shadowOf(select).callOnActivityResult(pickNested.requestCode, shadowOf(nested).getResultCode(), shadowOf(nested).getResultIntent());
        shadowOf(main).callOnActivityResult(pick.requestCode, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The chosen category holds 2 videos, the first of which is checked by name.
        waitRows(2);
        assertEquals("会计要素 第1讲 资产", ((VideoList) list.getAdapter().getItem(0)).getFileName());
    }

    @Test
    public void thumbnailPlaysFirstUrl() {
        openTab();
        // The thumbnail, not the row, starts playback in VideoPlayActivity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();
        Intent play = nextStarted(main);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        // The URL expected is the 320-wide file of v11101, the first entry of its play set.
        assertEquals(TestServer.get().fileUrl("v11101_320.mp4"), shadowOf(video).getVideoURIString());
    }

    @Test
    public void downloadInStandardQualityThenPlayFromDownloadsScreen() {
        openTab();
        // Row 0 at quality 1 (标清), which the app saves under the id plus the 640 width.
        download(0, 1);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        final File file = DownloadFileUtil.getVideoFile("v11101_640");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test expects width × 64 bytes, here 640 × 64 = 40960. The wait ends only
                // once the whole file has been written.
                return file.length() == 640 * 64;
            }
        });
        // 更多 → 下载管理
        tab.getView().findViewById(R.id.more).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        VideoLoadActivity screen = Robolectric.buildActivity(VideoLoadActivity.class, nextStarted(main)).setup().get();
        idle();
        ListView rows = (ListView) screen.findViewById(R.id.list);
        // Only the one finished download is listed.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("总论 第1讲 会计的概念", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertEquals("下载完成，点击播放", ((TextView) row.findViewById(R.id.vedio_size)).getText().toString());
        // Goes through the list's item listener, which starts MediaPlayActivity with isLocalPlay
        // set for the downloaded file.
        rows.performItemClick(row, 0, 0);
        Intent play = nextStarted(screen);
        assertTrue(play.getBooleanExtra("isLocalPlay", false));
        assertPlays(play, file);
    }

    @Test
    public void qualityWithoutMp4AndSecondRequestAreRefused() {
        openTab();
        // 第 2 个视频没有 1280 宽的文件
        download(1, 2);
        assertEquals("该清晰度的视频暂不支持下载！", ShadowToast.getTextOfLatestToast());
        // Quality 0 is accepted for the same row that refused quality 2.
        download(1, 0);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // Requesting the same row and quality again is refused while the first task exists.
        download(1, 0);
        assertEquals("已存在下载任务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ccDownloadPausesResumesPlaysAndDeletes() {
        // Seeds a download row directly in the current user's database.
        seed("v12101", "会计法 第1讲");
        VedioLoadingActivity loading = Robolectric.buildActivity(VedioLoadingActivity.class).setup().get();
        ListView rows = (ListView) loading.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // 服务器被占住时开始下载，再暂停
        synchronized (TestServer.get()) {
            // The first click asks for the service. Robolectric only records the request, so
            // startService has to build and run it.
            startRow(rows, 0);
            startService();
            // Once the service holds one task, clicking the row again pauses it.
            waitTasks(1);
            startRow(rows, 0);
        }
        // Leaving the block lets the server answer, and the paused task then leaves
        // downloadingTasks.
        waitTasks(0);
        assertEquals(300, database().queryDownload("v12101").getVediostatus());
        // Resuming needs another service start, just like the first run.
        startRow(rows, 0);
        startService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Constant.downloaded.containsKey("v12101");
            }
        });
        // The row leaves the loading list once its download completes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) loading.findViewById(R.id.list)).getAdapter().getCount() == 0;
            }
        });
        File file = DownloadFileUtil.getVideoFile("v12101");
        // The CC file is the 320-wide one: 320 × 64 = 20480 bytes.
        assertEquals(320 * 64, file.length());
        VedioLoadedActivity loaded = Robolectric.buildActivity(VedioLoadedActivity.class).setup().get();
        ListView done = (ListView) loaded.findViewById(R.id.list);
        assertEquals(1, done.getAdapter().getCount());
        View row = done.getAdapter().getView(0, null, done);
        // The row's open button plays the local file through MediaPlayActivity.
        row.findViewById(R.id.open).performClick();
        assertPlays(nextStarted(loaded), file);
        // 长按删除：记录、文件和列表
        row.performLongClick();
        // Confirming the dialog deletes the record, the file and the row, which the asserts below
        // check one by one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, done.getAdapter().getCount());
        assertFalse(file.exists());
        assertTrue(database().queryAllDownloads().isEmpty());
    }

    @Test
    public void atMostTwoCcDownloadsRunAndClosingKeepsThemPaused() {
        seed("v11101", "总论 第1讲");
        seed("v11102", "总论 第2讲");
        seed("v11103", "总论 第3讲");
        VedioLoadingActivity loading = Robolectric.buildActivity(VedioLoadingActivity.class).setup().get();
        ListView rows = (ListView) loading.findViewById(R.id.list);
        // Ids are read from the adapter because its order, not the seeding order, decides which
        // rows get clicked.
        final String first = ((Download) rows.getAdapter().getItem(0)).getId();
        final String second = ((Download) rows.getAdapter().getItem(1)).getId();
        synchronized (TestServer.get()) {
            startRow(rows, 0);
            startService();
            waitTasks(1);
            startRow(rows, 1);
            waitTasks(2);
            startRow(rows, 2);
            // A third start while two tasks run is refused with this toast and adds no task.
            assertEquals("最多同时下载两个视频", ShadowToast.getTextOfLatestToast());
            // Building and destroying a new MainActivity stores both running rows as 300 while the
            // server is still held.
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
            assertEquals(300, database().queryDownload(first).getVediostatus());
            assertEquals(300, database().queryDownload(second).getVediostatus());
        }
        // After the lock is released, both files still reach Constant.downloaded and no task
        // remains.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Constant.downloaded.containsKey(first) && Constant.downloaded.containsKey(second);
            }
        });
        waitTasks(0);
    }

    @Test
    public void deletingARunningCcDownloadLeavesTheOtherRunning() throws Exception {
        seed("v11101", "总论 第1讲");
        seed("v11102", "总论 第2讲");
        final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads are collected instead of being lost; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            VedioLoadingActivity loading = Robolectric.buildActivity(VedioLoadingActivity.class).setup().get();
            ListView rows = (ListView) loading.findViewById(R.id.list);
            final String deleted = ((Download) rows.getAdapter().getItem(0)).getId();
            final String kept = ((Download) rows.getAdapter().getItem(1)).getId();
            synchronized (TestServer.get()) {
                startRow(rows, 0);
                startService();
                waitTasks(1);
                startRow(rows, 1);
                waitTasks(2);
                // Long-clicking row 0 and confirming deletes the first download while both tasks
                // are running.
                rows.getAdapter().getView(0, null, rows).performLongClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Constant.downloaded.containsKey(kept);
                }
            });
            // Waits for every thread named cc-download-, so none is still writing when the file
            // asserts run.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("cc-download-")) {
                    thread.join(10000);
                }
            }
            idle();
            assertEquals(320 * 64, DownloadFileUtil.getVideoFile(kept).length());
            assertFalse(DownloadFileUtil.getVideoFile(deleted).exists());
            // Any exception a download thread threw is printed in the message.
            assertTrue(String.valueOf(thrown), thrown.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void scannedCodeIsSentAndRefused() {
        openTab();
        // The code parameter XK93 is what the confirmation dialog must show.
        scan("https://www.edu-app.example/activate?safe=9f3ac1&date=2030-12-31&code=XK93");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("XK93"));
        // Confirming sends the code; the server's refusal comes back as the toast below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "激活失败：激活码 XK93 无效，本设备未获授权".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Text that is not an activation address gives the scan failure toast.
        scan("hello");
        assertEquals("二维码扫描失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadTabsAndCategoryTreeWorkWhenHosted() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoSelectFragment()).commitNow();
        ExpandableListView tree = (ExpandableListView) host.findViewById(R.id.eList);
        ExpandableListAdapter groups = tree.getExpandableListAdapter();
        // The seeded tree has 4 groups, and the first has 10 children.
        assertEquals(4, groups.getGroupCount());
        assertEquals(10, groups.getChildrenCount(0));
        // Walks three subclass levels down to check that deep nodes are kept.
        VideoDirec level3 = ((VideoDirec) groups.getChild(0, 0)).getSubclass().get(0).getSubclass().get(2);
        assertEquals("child4_3", level3.getSubclass().get(3).getName());
        tree.expandGroup(0);
        tree.expandGroup(1);
        // Expanding group 1 collapsed group 0, so only one group stays open at a time.
        assertFalse(tree.isGroupExpanded(0));

        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoLoadFragment()).commitNow();
        idle();
        ViewPager pager = (ViewPager) host.findViewById(R.id.paper);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof CourseDownloadFragment);
        // The loaded button moves the pager to page 1.
        host.findViewById(R.id.loaded).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        Fragment loadedPage = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // With nothing downloaded, the empty view of the loaded page is shown.
        assertTrue(loadedPage.isAdded() && loadedPage.getView().findViewById(R.id.empty_view).isShown());
        // 打开别的页面再返回：新建的视图里仍有两页
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        idle();
        host.getSupportFragmentManager().popBackStackImmediate();
        idle();
        // A child count of 2 shows both pages were rebuilt in the new view after popping back.
        assertEquals(2, ((ViewPager) host.findViewById(R.id.paper)).getChildCount());
    }

    @Test
    public void aNetworkErrorAfterAServerErrorIsStillReported() throws Exception {
        openTab();
        // Changes to this map act on the live server, since it is the server's own routes map.
        Map<String, TikuServer.Route> routes = routes();
        TikuServer.Route url = routes.get("video_url");
        TikuServer.Route page = routes.get("video_list");
        routes.put("video_url", refusedThenUnreachable());
        routes.put("video_list", refusedThenUnreachable());
        try {
            for (int i = 0; i < 2; i++) {
                list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();
                // The first call shows the server's refusal text and the second the app's network
                // error, so an error after a refusal is still reported.
                waitToast(i == 0 ? "服务器繁忙" : main.getString(R.string.http_error));
            }
            Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
            refresh.setAccessible(true);
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.getView().findViewById(R.id.swipe_container);
            for (int i = 0; i < 2; i++) {
                ((SwipeRefreshLayout.OnRefreshListener) refresh.get(swipe)).onRefresh();
                waitToast(i == 0 ? "服务器繁忙" : main.getString(R.string.http_error));
            }
            // The refresh indicator must stop after the failures, not spin on.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !swipe.isRefreshing();
                }
            });
        } finally {
            // Restored because the server object is shared by every later test in the JVM.
            routes.put("video_url", url);
            routes.put("video_list", page);
        }
    }

    @Test
    public void storageGrantedAfterTheExplanationLoadsTheList() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With a rationale required, the tab shows its explanation dialog before asking for
        // storage.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        showTab();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        grantStorage();
        // Once storage is granted, the first page of 7 rows loads.
        waitRows(7);
    }

    @Test
    public void aFirstDirectoryWithoutSubclassesLeavesTheListEmpty() throws Exception {
        VideoDirec empty = new VideoDirec();
        empty.setSubclass(new ArrayList<VideoDirec>());
        // A directory with an empty subclass list is put first, so the tab has no category to
        // load.
        Constant.videoDirecs.add(0, empty);
        showTab();
        // rows() also covers a list with no adapter, which counts as 0.
        assertEquals(0, rows());
        // 先拒绝存储权限，授权后同样
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        showTab();
        grantStorage();
        assertEquals(0, rows());
        // 列表尚未建立时激活请求连不上服务器：提示网络错误，不崩溃
        Map<String, TikuServer.Route> routes = routes();
        TikuServer.Route activate = routes.get("register_invite_code");
        // A route that returns null makes the request fail the way an unreachable server does.
        routes.put("register_invite_code", request -> null);
        try {
            scan("https://www.edu-app.example/activate?safe=9f3ac1&date=2030-12-31&code=XK93");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The network error toast is shown even though the list was never built.
            waitToast(main.getString(R.string.http_error));
            idle();
        } finally {
            routes.put("register_invite_code", activate);
        }
    }

    @Test
    public void closingTheHomeScreenStopsItsDrmServer() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Connecting succeeds, so the home screen is listening on Constant.port.
        new Socket("127.0.0.1", Constant.port).close();
        home.destroy();
        try {
            // After destroy the port refuses connections, and a successful connect fails the test.
            new Socket("127.0.0.1", Constant.port).close();
            fail("DRM server still listening");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void aWaitingCcDownloadStartsWhenTheRunningOneFinishes() {
        seed("v11101", "总论 第1讲");
        seed("v11102", "总论 第2讲");
        ListView rows = (ListView) Robolectric.buildActivity(VedioLoadingActivity.class).setup().get().findViewById(R.id.list);
        // Only row 0 is started. The second download has to begin on its own when the first
        // finishes, so that both end up in downloaded.
        startRow(rows, 0);
        startService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Constant.downloaded.size() == 2;
            }
        });
    }

    /**
     * 7 rows is the first page of the default category.
     */
    private void openTab() {
        showTab();
        waitRows(7);
    }

    /**
     * Does not wait for rows, for tests where a permission prompt or an empty directory keeps the
     * list from loading.
     */
    private void showTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag("four");
        idle();
        tab = (VideoClassifyFragment) tabHost.getTabFragment("four");
        list = (ListView) tab.getView().findViewById(R.id.listview);
    }

    /**
     * The user allows the storage access that the tab asked for.
     */
    private void grantStorage() {
        // Reads what the tab asked for, so the grant matches the requested permissions and code.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric does not deliver the answer itself, so main receives it by hand, with two
        // granted results.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /**
     * The server refuses the first call ("服务器繁忙"), then can't be reached (404).
     */
    private static TikuServer.Route refusedThenUnreachable() {
        final int[] calls = new int[1];
        return request -> {
            // Post-increment means the first call sees 0 and is refused; every later call falls
            // through.
            if (calls[0]++ == 0) {
                throw new TikuServer.Refusal("10050", "服务器繁忙");
            }
            return null;
        };
    }

    @SuppressWarnings("unchecked")
    private static Map<String, TikuServer.Route> routes() throws Exception {
        // routes is a private field of TikuServer, read by reflection.
        Field field = TikuServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        return (Map<String, TikuServer.Route>) field.get(TestServer.get());
    }

    private static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * 下载 → 确定 → the wheel scrolled to quality (0 流畅, 1 标清, 2 高清) → 确定.
     */
    private void download(int row, int quality) {
        // The first dialog confirms the download. The quality wheel appears in a second dialog,
        // which the wait below detects by identity.
        list.getAdapter().getView(row, null, list).findViewById(R.id.load).performClick();
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != confirm;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.wheel_view_wv);
        // The wheel shows three rows, so quality × height / 3 scrolls to that row: quality 2 on a
        // 300 px wheel scrolls 200.
        wheel.scrollTo(0, quality * wheel.getHeight() / 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * 更多 → 扫一扫, and a camera frame showing a QR code of this text.
     */
    private void scan(String text) {
        tab.getView().findViewById(R.id.more).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // One grey byte per pixel, row by row: index i is column i % 200 and row i / 200. Dark
        // modules are 0 and light ones 255.
        byte[] frame = new byte[200 * 200];
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (byte) (code.get(i % 200, i / 200) ? 0 : 255);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // decodeFrame returns true only when it read a code from the frame.
        assertTrue(capture.decodeFrame(frame, 200, 200));
        // The capture result is handed to main by hand, as the started-for-result intent would
        // deliver it.
        shadowOf(main).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    private void assertPlays(Intent play, File file) {
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
        assertEquals(file.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    private static Intent nextStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 跳过权限请求
                started[0] = shadowOf(activity).getNextStartedActivity();
                // Intents without a component are consumed and skipped, so a permission request
                // does not end the wait.
                return started[0] != null && started[0].getComponent() != null;
            }
        });
        return started[0];
    }

    private static DownloadDatabaseHelper database() {
        // Each user has their own database, named after Constant.USERNAME.
        return new DownloadDatabaseHelper(RuntimeEnvironment.getApplication(), "downloadzysctk_" + Constant.USERNAME);
    }

    /**
     * Nothing in the app creates a CC download row (insertDownload has no caller): the test adds it.
     */
    private static void seed(String id, String name) {
        // The callback is left empty; the test reads the row back through queryDownload and the
        // list.
        database().insertDownload(id, System.currentTimeMillis(), name, new com.evvizo.tiku.callback.CompletionCallback() {
        });
    }

    private static void startRow(ListView rows, int position) {
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.iv_downstyle).performClick();
        idle();
    }

    /**
     * Runs the RedioDownLoadService that the list asked to start.
     */
    private static void startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(RedioDownLoadService.class, intent).create().startCommand(0, 1);
    }

    private static void waitTasks(final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RedioDownLoadService.downloadingTasks.size() == count;
            }
        });
    }

    private int rows() {
        // The load-more footer is subtracted, so only video rows are counted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private void waitRows(final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows() == count;
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) {
        // Kept as a local name so the anonymous Callables above read the same as TestServer's
        // helper.
        TestServer.waitFor(condition);
    }
}
