/*
 * Feeds an ExpandableListView from a list of VideoDirec categories: each top-level entry is a
 * group, and the entries returned by its getSubclass are its children. Group and child rows both
 * come from the one row helper, which reuses or inflates a TextView and sets only its text and
 * left indent, so groups and children differ only by indent. Ids are plain positions and are
 * reported as unstable.
 */
package com.evvizo.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.model.VideoDirec;
import com.evvizo.tiku.until.ActivityLogger;

import java.util.List;

/**
 * Video categories as an expandable list: each group is a category, its children the categories
 * one level below it.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<VideoDirec> groups;

    /**
     * The third argument is not stored. The list is kept by reference, so later changes to it
     * appear after notifyDataSetChanged.
     */
    public ExpandableAdapter(Context context, List<VideoDirec> groups, Object unused) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose getSubclass is null reports no children, so the list never asks for its
        // child views.
        List<VideoDirec> children = groups.get(groupPosition).getSubclass();
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getSubclass().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only its position within the group, so different groups reuse the same
        // ids; hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // 分组名称右移，留出 60~85dp 处的展开标记
        return row(convertView, parent, groups.get(groupPosition).getName(), 90);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children are indented 110dp against 90dp for groups, so they sit further right than
        // their group's name.
        return row(convertView, parent, ((VideoDirec) getChild(groupPosition, childPosition)).getName(), 110);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View row(View convertView, ViewGroup parent, String name, int leftDp) {
        // A recycled row keeps the text and padding it showed before, so both are set on every
        // call.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.select_list_item, parent, false));
        row.setText(name);
        row.setPadding(ActivityLogger.dpToPx(context, leftDp), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        return row;
    }
}
