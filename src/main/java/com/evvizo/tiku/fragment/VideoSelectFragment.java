/*
 * Shows a video category tree in an ExpandableListView, filled from a fixed, locally built sample
 * tree rather than from the server. Expanding a group that has no children returns that group to
 * the calling activity with result code 10010 and closes the activity. Expanding any other group
 * collapses the others, so only one stays open.
 */
package com.evvizo.tiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.adapter.ExpandableAdapter;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.VideoDirec;
import com.evvizo.tiku.until.ActivityLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: video列表选择
 */

public class VideoSelectFragment extends BaseFragment implements ExpandableListView.OnGroupExpandListener {
    ExpandableListView expandableList;
    ExpandableAdapter adapter;
    List<VideoDirec> groups; // header titles

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the root are not resolved against a
        // container.
        View rootView = inflater.inflate(R.layout.fragment_video_select, null);
          setupToolbar(rootView, "选择视频", R.id.toolbar);

        // get the listview
        expandableList = (ExpandableListView) rootView.findViewById(R.id.eList);
        // The group indicator is drawn between 60 dp and 85 dp from the left edge, converted to
        // pixels.
        expandableList.setIndicatorBounds(ActivityLogger.dpToPx(getActivity(), 60f), ActivityLogger.dpToPx(getActivity(), 85f));

        // Set before the adapter is attached; onGroupExpand relies on groups already being filled
        // by populateGroups.
        expandableList.setOnGroupExpandListener(this); // expand listener

        populateGroups();
        adapter = new ExpandableAdapter(getActivity(), groups, null);
        expandableList.setAdapter(adapter);

        return rootView;
    }

    /**
     * Builds five levels with level strings "0" to "4" and fan-outs of 4, 10, 9, 7 and 5. That
     * gives 4 groups, 40, 360 and 2520 nodes in the middle levels, and 12600 leaves. Names carry
     * only the loop index, so names repeat under different parents.
     */
    void populateGroups() {
        groups = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            VideoDirec videoDirec = new VideoDirec();
            videoDirec.setLevel("0");
            videoDirec.setName("group_" + i);

            List<VideoDirec> subclass = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                VideoDirec videoDirec1 = new VideoDirec();
                videoDirec1.setLevel("1");
                videoDirec1.setName("child1_" + j);

                List<VideoDirec> subclass1 = new ArrayList<>();
                for (int k = 0; k < 9; k++) {
                    VideoDirec videoDirec2 = new VideoDirec();
                    videoDirec2.setLevel("2");
                    videoDirec2.setName("child2_" + k);

                    List<VideoDirec> subclass2 = new ArrayList<>();
                    for (int l = 0; l < 7; l++) {
                        VideoDirec videoDirec3 = new VideoDirec();
                        videoDirec3.setLevel("3");
                        videoDirec3.setName("child3_" + l);

                        List<VideoDirec> subclass3 = new ArrayList<>();
                        for (int m = 0; m < 5; m++) {
                            VideoDirec videoDirec4 = new VideoDirec();
                            videoDirec4.setLevel("4");
                            videoDirec4.setName("child4_" + m);
                            subclass3.add(videoDirec4);
                        }
                        videoDirec3.setSubclass(subclass3);
                        subclass2.add(videoDirec3);
                    }
                    videoDirec2.setSubclass(subclass2);
                    subclass1.add(videoDirec2);
                }
                videoDirec1.setSubclass(subclass1);
                subclass.add(videoDirec1);
            }
            videoDirec.setSubclass(subclass);
            groups.add(videoDirec);
        }
    }

    @Override
    public void onGroupExpand(final int groupPosition) {
        // A null or empty subclass list marks a group as selectable, and the group is returned in
        // place of being expanded further.
        if (groups.get(groupPosition).getSubclass() == null || groups.get(groupPosition).getSubclass().size() == 0) {
            Intent intent = getActivity().getIntent();
            // Reuses the intent that started the activity as the result carrier; the selected
            // VideoDirec goes in under the key "video".
            intent.putExtra("video", groups.get(groupPosition));
            getActivity().setResult(10010, intent);
            getActivity().finish();
        } else {
            // Collapses every index from 0 up to the size of Constant.videoDirecs except the one
            // just expanded.
            for (int i = 0; i < Constant.videoDirecs.size(); i++) {
                if (i != groupPosition) {
                    expandableList.collapseGroup(i);
                }
            }
        }
    }
}
