/*
 * Shows a single-choice question's options as tappable rows and tracks one picked position. After
 * marking, code outside this class fills selectedMap with the correct position under true and a
 * wrongly picked position under false. From then on the rows show those results and taps no longer
 * move the pick.
 */
package com.evvizo.tiku.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvizo.tiku.widget.FontTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单选题选项：点选一项；判题后 selectedMap 中 true 为正确选项，false 为选错的选项
 */
public class SingleChoiceAdapter extends BaseAdapter {

    private static final String LETTERS = "ABCDEFGH";
    private final Context context;
    private final List<String> options;
    /**
     * -1 means nothing has been picked yet, and getSelectedPosition returns it until the first
     * tap.
     */
    private int selectedPosition = -1;
    private final Map<Boolean, Integer> selectedMap = new HashMap<Boolean, Integer>();

    public SingleChoiceAdapter(Context context, List<String> options) {
        this.context = context;
        this.options = options;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public Map<Boolean, Integer> getSelectedMap() {
        return selectedMap;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = convertView == null ? new FontTextView(context) : (TextView) convertView;
        row.setPadding(24, 24, 24, 24);
        row.setText(LETTERS.charAt(position) + ". " + options.get(position));
        Integer right = selectedMap.get(true);
        Integer wrong = selectedMap.get(false);
        // The checks run in this order, so the result colors win over the pick color. For example,
        // with B picked and marked wrong and C correct, B shows the wrong color, C the correct
        // color, and the rest are transparent.
        if (right != null && right == position) {
            row.setBackgroundColor(Color.parseColor("#A5D6A7"));
        } else if (wrong != null && wrong == position) {
            row.setBackgroundColor(Color.parseColor("#EF9A9A"));
        } else if (position == selectedPosition) {
            row.setBackgroundColor(Color.parseColor("#BBDEFB"));
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the question is marked the pick no longer changes.
                if (selectedMap.isEmpty()) {
                    // Redrawing all rows clears the highlight from the previously picked one.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
        return row;
    }
}
