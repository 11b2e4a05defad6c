/*
 * Shows a multiple-choice question's options as tappable rows and keeps two maps keyed by option
 * position: which options the user has ticked and, after marking, which options are correct.
 * Marking code fills selectedMap from outside through getSelectedMap. Once that map is non-empty,
 * the rows show the result and taps stop changing the ticks.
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
import java.util.TreeMap;

/**
 * 多选题选项：checkedMap 记录每个选项是否勾选（每个选项都有一项），判题后 selectedMap 中为正确选项
 */
public class MultiChoiceAdapter extends BaseAdapter {

    private static final String LETTERS = "ABCDEFGH";
    private final Context context;
    private final List<String> options;
    /**
     * A TreeMap keeps the positions in ascending order, so iterating it visits options A, B, C and
     * so on in order.
     */
    private final Map<Integer, Boolean> checkedMap = new TreeMap<Integer, Boolean>();
    private final Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();

    public MultiChoiceAdapter(Context context, List<String> options) {
        this.context = context;
        this.options = options;
        // Every position starts unticked, so checkedMap.get never returns null for a position that
        // existed when the adapter was built.
        for (int i = 0; i < options.size(); i++) {
            checkedMap.put(i, false);
        }
    }

    public Map<Integer, Boolean> getSelectedMap() {
        return selectedMap;
    }

    public Map<Integer, Boolean> getCheckedMap() {
        return checkedMap;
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
        boolean checked = checkedMap.get(position);
        // For example, a ticked third option reads "☑ C. " followed by its text; LETTERS labels
        // positions 0 to 7.
        row.setText((checked ? "☑ " : "☐ ") + LETTERS.charAt(position) + ". " + options.get(position));
        // Before marking, only ticked rows are highlighted. After marking, correct options get one
        // color and ticked options that are not correct get another, whether or not the correct
        // ones were ticked.
        if (selectedMap.isEmpty()) {
            row.setBackgroundColor(checked ? Color.parseColor("#BBDEFB") : Color.TRANSPARENT);
        } else if (selectedMap.containsKey(position)) {
            row.setBackgroundColor(Color.parseColor("#A5D6A7"));
        } else {
            row.setBackgroundColor(checked ? Color.parseColor("#EF9A9A") : Color.TRANSPARENT);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the question is marked the ticks no longer change.
                if (selectedMap.isEmpty()) {
                    checkedMap.put(position, !checkedMap.get(position));
                    notifyDataSetChanged();
                }
            }
        });
        return row;
    }
}
