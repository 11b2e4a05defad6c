/*
 * Holds the home screen's tab fragments and routes results back to them. onCreate builds the tabs
 * from the TabEntity constants, opens a per-user download database and, through a queued handler
 * message, registers the logout receiver. onDestroy unregisters that receiver, stops the DRM
 * server and saves a changed status for downloads still in progress. Activity and permission
 * results are forwarded to tab fragments looked up by tab id. The back key exits only on a second
 * press within two seconds.
 */
package com.evvizo.tiku.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.drm.DRMServer;
import com.evvizo.tiku.R;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DownloadDatabaseHelper;
import com.evvizo.tiku.model.Download;
import com.evvizo.tiku.model.TabEntity;
import com.evvizo.tiku.service.RedioDownLoadService;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.widget.FragmentTabHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen. Holds five tabs, starts DRMServer (stopped at onDestroy) and records its port in
 * Constant.port, and logs the user out when an ACTION_DELETE broadcast arrives.
 */
public class MainActivity extends AppCompatActivity implements
        TabHost.OnTabChangeListener {

    final public static String ACTION_MESSAGE_RECEIVED = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_KEY = "message";
    public static final String EXTRAS_KEY = "extras";
    public static final String ACTION_LAYOUT = "action_demo_layout";
    /**
     * Action the receiver listens for; a broadcast with it sends the user back to the login
     * screen.
     */
    public static final String ACTION_DELETE = "action_demo_delete2";
    private static final String TAG = "MainActivity";
    private FragmentTabHost tabHost;
    private FragmentManager fragmentManager;
    private LayoutInflater inflater;
    private List<TabEntity> tabs;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private long lastBackPressTime;
    private PrefsManager prefs;

    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PrefsManager.getInstance();
        // The database name joins a fixed prefix with the current user name, giving each user a
        // separate download database; a null Constant.USERNAME makes the name end in "null".
        downloadDao = new DownloadDatabaseHelper(this, "downloadzysctk" + "_" + Constant.USERNAME);
        inflater = LayoutInflater.from(this);
        fragmentManager = getSupportFragmentManager();
        // The message is queued on this thread's looper, so the receiver is registered by
        // handleMessage only after onCreate has returned.
        handler.sendEmptyMessage(1);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);
        tabHost.setup(this, fragmentManager, R.id.realtabcontent);
        // 删除plit
        tabHost.getTabWidget().setDividerDrawable(null);

        // The order of these adds sets the on-screen tab order and the index that createTabView
        // reads back.
        tabs = new ArrayList<TabEntity>();
        tabs.add(TabEntity.one);
        tabs.add(TabEntity.two);
        tabs.add(TabEntity.three);
        tabs.add(TabEntity.four);
        tabs.add(TabEntity.five);
        setupTabs();

        try {
            // The port the started server listens on is published through Constant.port; if start
            // throws, the error is only printed and Constant.port keeps its previous value.
            drmServer = new DRMServer();
            drmServer.start();
            Constant.port = drmServer.getPort();
            Log.e("port", String.valueOf(Constant.port));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runtime permission checks exist only from Android 6.0 (API 23); earlier versions grant
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ImplementActivity", "Resume_MainActivity");
    }

    /**
     * Asks for RECEIVE_BOOT_COMPLETED only when it is not granted, first showing an explanation
     * dialog if the platform says a rationale should be shown; both paths use request code 13.
     */
    private void checkPermissions() {
        Log.d("RegisterNextFragment", "checkPermission");
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.boot_state_permission_not_write))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat
                                        .requestPermissions(
                                                MainActivity.this,
                                                new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED},
                                                13);
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog and leaves the permission unrequested.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } else {
                Log.d("RegisterNextFragment", "requestPermissions");
                ActivityCompat
                        .requestPermissions(
                                MainActivity.this,
                                new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED},
                                13);
            }
        }
    }

    /**
     * Each tab is registered under tab.getStringId() with its fragment class tab.getClss() and an
     * indicator view built for its index; the first tab is selected at the end.
     */
    private void setupTabs() {
        int count = tabs.size();
        for (int i = 0; i < count; i++) {
            TabEntity tab = tabs.get(i);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.getStringId()).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tab.getClss(), null);
        }
        tabHost.setCurrentTab(0);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("MainActivity", "onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest launch extras rather
        // than the first ones.
        setIntent(intent);
    }

    private View createTabView(int position) {
        TabEntity tab = tabs.get(position);
        // Inflated without a parent because the tab widget attaches the returned indicator view
        // itself.
        View view = inflater.inflate(R.layout.activity_main_item, null);
        ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
        imageview.setImageResource(tab.getImageId());
        TextView textview = (TextView) view.findViewById(R.id.text);
        textview.setText(getString(tab.getStrId()));
        return view;
    }

    /**
     * GONE, unlike INVISIBLE, also removes the space the tab host takes in the layout.
     */
    public void setTabBarVisible(boolean isVisible) {
        if (isVisible) {
            tabHost.setVisibility(View.VISIBLE);
        } else {
            tabHost.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        Log.i("ImplementFragmet", tabId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press within 2000 ms of the press that showed the toast finishes the screen; a
        // slower press shows the toast again and restarts the window. Example: presses at 10000
        // and 11500 exit, while presses at 10000 and 12500 only toast twice. The first press
        // always toasts because lastBackPressTime starts at 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastBackPressTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
            } else {
                finish();
            }
            // Back is consumed in both branches, so the default back handling never runs for this
            // key.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bound to the looper of the thread that creates the activity, the main thread; only message 1
     * does anything.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_DELETE);
                    receiver = new ActionReceiver();
                    // Kept in the receiver field so onDestroy can unregister it.
                    registerReceiver(receiver, filter);
                    break;
            }

        }
    };


    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_DELETE)) {
                logout();
            }

        }
    }

    /**
     * Stores "0" under login_id, then starts LoginActivity in a new task with the old task
     * cleared, which finishes this screen and the rest of its back stack.
     */
    private void logout() {
        prefs.putString("login_id", "0");
        Intent mainIntent = new Intent(this, LoginActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is forwarded to the "two" tab's fragment only with result 1. Codes 2 and 3
        // go to the "four" tab's fragment only on RESULT_OK, and code 4 goes there with any result.
        if (requestCode == 0) {
            if (resultCode == 1) {
                tabHost.getTabFragment("two").onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                tabHost.getTabFragment("four").onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                tabHost.getTabFragment("four").onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 4) {
            tabHost.getTabFragment("four").onActivityResult(requestCode, resultCode, data);
        }
    }

    private DRMServer drmServer;
    private ActionReceiver receiver;
    /**
     * Opened per user in onCreate; used in onDestroy to save changed download statuses.
     */
    private DownloadDatabaseHelper downloadDao;

    @Override
    protected void onDestroy() {
        Log.e("222", "2222");
        Log.i("ImplementActivity","Destroy_MainActivity");
        super.onDestroy();
        // For each video id still in the download service's task map, a download with status 200
        // is switched to 300 and saved; ids with no entry in Constant.downloads, and any other
        // status, are left as they are.
        if (RedioDownLoadService.downloadingTasks != null && RedioDownLoadService.downloadingTasks.size() > 0) {
            for (String vid : RedioDownLoadService.downloadingTasks
                    .keySet()) {
                Download download = Constant.downloads.get(vid);
                if (download == null) {
                    continue;
                }
                if (download.getVediostatus() == 200) {
                    download.setVediostatus(300);
                    downloadDao.updateDownload(download);
                }

            }
        }
        // Pairs with the registration done in the handler for message 1.
        unregisterReceiver(receiver);
        // The DRM server started in onCreate closes with its home screen.
        drmServer.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 11 is handled. On a grant it is forwarded to the "four" tab's fragment
        // as onActivityResult(11, RESULT_OK) with an empty intent.
        switch (requestCode) {
            case 11:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    tabHost.getTabFragment("four").onActivityResult(11,
                            Activity.RESULT_OK, intent);
                }
                break;
        }
    }
}
