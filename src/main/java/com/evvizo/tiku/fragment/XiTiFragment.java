/*
 * Builds the question-bank home list from the local directory table and keeps that table in step
 * with the server. onCreateView shows the stored subjects at once, then requests the full
 * directory. A successful answer is compared with the stored rows by syncDirectories and written
 * through DirectoryDatabase, after which the list is rebuilt. The subjects field holds the
 * top-level directories exactly as last shown, and the click handler depends on it: positions
 * below its size open a subject, and the two positions after it open the error book and
 * favourites.
 */
package com.evvizo.tiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.CuoTiActivity;
import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.callback.SubdirectoryCallback;
import com.evvizo.tiku.database.DirectoryDatabase;
import com.evvizo.tiku.model.Directory;
import com.evvizo.tiku.model.DirectoryResult;
import com.evvizo.tiku.until.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 题库页：同步服务器的题库目录，列出各科目及完成进度，另有错题本和我的收藏入口
 */
public class XiTiFragment extends BaseFragment {

    /**
     * 题库目录表，各级目录都在其中，子目录的 id 以父目录的 id 开头
     */
    public static final String DIRECTORY_TABLE = "zysctk_directory";

    private View rootView;
    private ListView listView;
    private DirectoryDatabase directoryDatabase;
    /**
     * Must match the rows on screen. showSubjects replaces it together with the adapter, so click
     * positions stay aligned with it.
     */
    private List<Directory> subjects = new ArrayList<Directory>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_directory, container, false);
        ((TextView) rootView.findViewById(R.id.tv_toolbar)).setText(getString(R.string.tiku));
        listView = (ListView) rootView.findViewById(R.id.directory_list);
        listView.setOnItemClickListener(new ItemClickHandler());
        directoryDatabase = new DirectoryDatabase(getActivity(), DIRECTORY_TABLE);

        // 先显示本地目录，再与服务器同步
        showSubjects();
        AppEnvironment.getInstance().getSession().getSubjectDirectory("get", "f", "", "", "", new Response.Listener<DirectoryResult>() {
            @Override
            public void onResponse(DirectoryResult directoryResult) {
                // isAdded() skips an answer that arrives after the fragment has left its activity,
                // when getActivity() would be null for the database sync.
                if (isAdded() && directoryResult.getResultcode().equals("200")) {
                    syncDirectories(directoryResult.getResult());
                }
            }
        }, errorListener, errorCallback);
        return rootView;
    }

    /**
     * Compares the server's directories with the stored ones by identifier: stored ones the
     * server no longer has are removed, ones with another update_date are updated, new ones are
     * inserted.
     */
    private void syncDirectories(List<Directory> serverDirectories) {
        // Stored rows are indexed by their long identifier, so each server row is matched with one
        // map lookup; the string id plays no part in the comparison.
        List<Directory> stored = directoryDatabase.loadAll();
        Map<Long, Directory> storedById = new HashMap<Long, Directory>();
        for (Directory directory : stored) {
            storedById.put(directory.getIdentifier(), directory);
        }
        Set<Long> serverIds = new HashSet<Long>();
        List<Directory> removes = new ArrayList<Directory>();
        List<Directory> updates = new ArrayList<Directory>();
        List<Directory> inserts = new ArrayList<Directory>();
        for (Directory directory : serverDirectories) {
            serverIds.add(directory.getIdentifier());
            Directory old = storedById.get(directory.getIdentifier());
            if (old == null) {
                inserts.add(directory);
            } else if (!old.getUpdate_date().equals(directory.getUpdate_date())) {
                updates.add(directory);
            }
        }
        for (Directory directory : stored) {
            if (!serverIds.contains(directory.getIdentifier())) {
                removes.add(directory);
            }
        }
        // All three lists go to the database in one call. The list is redrawn only after
        // completion is reported, and only if the fragment is still added.
        directoryDatabase.syncDirectories(getActivity(), removes, updates, inserts, new CompletionCallback() {
            @Override
            public void onComplete() {
                if (isAdded()) {
                    showSubjects();
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtil.showToast(getActivity(), errorMessage);
            }
        });
    }

    /**
     * 顶层目录（科目）及进度，最后是错题本和我的收藏
     */
    private void showSubjects() {
        // Progress rows come out in the same order as subjects, and the two fixed rows are
        // appended after them, which is what the click handler's position arithmetic expects.
        subjects = DirectorySeFragment.topLevel(directoryDatabase.loadAll());
        List<Map<String, String>> rows = DirectorySeFragment.progressRows(directoryDatabase, subjects);
        rows.add(DirectorySeFragment.row("错题本", ""));
        rows.add(DirectorySeFragment.row("我的收藏", ""));
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.directory_item,
                new String[]{"name", "progress"}, new int[]{R.id.directory_name, R.id.directory_progress}));
    }

    /**
     * 从目录页返回（MainActivity 转来的 requestCode 0、resultCode 1）时刷新进度
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request or result code is checked, so any result delivered here rebuilds the list.
        showSubjects();
    }

    private class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With 5 subjects, positions 0 to 4 open subjects, 5 opens "errorsubj" and 6 opens
            // "collect".
            if (position < subjects.size()) {
                final Directory subject = subjects.get(position);
                // Children are looked up by the subject's id parsed as a long. For a subject with
                // no children, onEmpty does nothing, so the tap has no visible effect.
                directoryDatabase.loadChildren(Long.parseLong(subject.getId()), new SubdirectoryCallback() {
                    @Override
                    public void onFound(List<Directory> directories) {
                        // 由 MainActivity 以 requestCode 0 转回本页
                        getActivity().startActivityForResult(DirectorySeFragment.childrenIntent(getActivity(), subject, directories), 0);
                    }

                    @Override
                    public void onEmpty() {
                    }
                });
            } else {
                Intent intent = new Intent(getActivity(), CuoTiActivity.class);
                intent.putExtra("select_fragment", position == subjects.size() ? "errorsubj" : "collect");
                startActivity(intent);
            }
        }
    }
}
