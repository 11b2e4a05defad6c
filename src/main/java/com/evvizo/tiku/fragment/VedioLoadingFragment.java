/*
 * Shows the current user's unfinished downloads and keeps their progress on screen. onCreateView
 * merges the database's unfinished records into the shared Constant.downloads map without
 * replacing entries already there, then lets DownloadAdapter.reload fill its list. A one-second
 * Runnable on the fragment's Handler redraws the rows. It starts when the service is already
 * running or when an "updateProgress" broadcast arrives, and it is removed on other broadcasts and
 * in onDestroyView.
 */
package com.evvizo.tiku.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.adapter.DownloadAdapter;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DownloadDatabaseHelper;
import com.evvizo.tiku.listener.DownloadListener;
import com.evvizo.tiku.model.Download;
import com.evvizo.tiku.service.RedioDownLoadService;

import java.util.ArrayList;

/**
 * The user's unfinished CC downloads. Their rows join Constant.downloads (a running one keeps its
 * record there); RedioDownLoadService's broadcasts drive the list: "updateProgress" starts the
 * progress timer, "cancel_timer" stops it, "update_load_list" drops a finished row.
 */
public class VedioLoadingFragment extends BaseFragment implements DownloadListener {

    private DownloadAdapter adapter;
    /**
     * Built without an explicit Looper, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler();

    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            // Reposting itself keeps the redraw going every 1000 ms until removeCallbacks takes it
            // off the queue.
            handler.postDelayed(this, 1000);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action except "update_load_list" first removes the pending timer. That way
            // "updateProgress" restarts it instead of starting a second chain of repeats.
            if (!intent.getAction().equals("update_load_list")) {
                handler.removeCallbacks(timer);
            }
            // Every other action reloads the rows: "cancel_timer" both stops the timer and
            // reloads, while "update_load_list" reloads and leaves a running timer alone.
            if (intent.getAction().equals("updateProgress")) {
                handler.post(timer);
            } else {
                adapter.reload();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
        DownloadDatabaseHelper database = new DownloadDatabaseHelper(getActivity(), "downloadzysctk_" + Constant.USERNAME);
        for (Download download : database.queryUnfinishedDownloads()) {
            // Entries already in the map are kept as they are, so a running download keeps its
            // in-memory record rather than the database copy.
            if (!Constant.downloads.containsKey(download.getId())) {
                Constant.downloads.put(download.getId(), download);
            }
        }
        // The adapter starts empty and is filled by reload(), the same call the receiver uses to
        // pick up changes.
        adapter = new DownloadAdapter(getActivity(), new ArrayList<Download>(), this);
        listView.setAdapter(adapter);
        adapter.reload();
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateProgress");
        filter.addAction("cancel_timer");
        filter.addAction("update_load_list");
        getActivity().registerReceiver(receiver, filter);
        // Without this, the rows of an already running download would stay still until the next
        // "updateProgress" broadcast.
        if (RedioDownLoadService.running) {
            handler.post(timer);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the timer here keeps the repeating Runnable from calling the adapter after the
        // view is destroyed.
        handler.removeCallbacks(timer);
        getActivity().unregisterReceiver(receiver);
    }
}
