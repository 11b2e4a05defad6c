/*
 * Lists the finished downloads for the current user. onCreateView reads them from the per-user
 * database "downloadzysctk_" plus Constant.USERNAME, hands the list to CachedVideoAdapter and
 * registers the receiver. onDestroyView unregisters it, so registration follows the view's life.
 * Each broadcast names a video by its "videoId" extra, which is looked up in Constant.downloaded.
 */
package com.evvizo.tiku.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.adapter.CachedVideoAdapter;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DownloadDatabaseHelper;
import com.evvizo.tiku.model.Download;

import java.util.List;

/**
 * The user's finished CC downloads; one that finishes while the list is shown
 * ("update_load_list") is added to it.
 */
public class VedioLoadedFragment extends BaseFragment {

    private List<Download> downloads;
    private CachedVideoAdapter adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The record comes from the shared Constant.downloaded map, so it can only be added if
            // other code put it there before broadcasting.
            Download download = Constant.downloaded.get(intent.getStringExtra("videoId"));
            // A video already in the list loaded from the database returns here, so it does not
            // get a second row from the broadcast.
            for (Download shown : downloads) {
                if (shown.getId().equals(intent.getStringExtra("videoId"))) {
                    return;
                }
            }
            // A broadcast for an id missing from Constant.downloaded changes nothing.
            if (download != null) {
                adapter.addDownload(download);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
        downloads = new DownloadDatabaseHelper(getActivity(), "downloadzysctk_" + Constant.USERNAME).queryFinishedDownloads();
        adapter = new CachedVideoAdapter(getActivity(), downloads);
        listView.setAdapter(adapter);
        getActivity().registerReceiver(receiver, new IntentFilter("update_load_list"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the registration in onCreateView, giving one register and one unregister
        // per created view.
        getActivity().unregisterReceiver(receiver);
    }
}
