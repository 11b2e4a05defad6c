/*
 * A ScrollView with one vertical column of 40 dp rows: offset blank rows, then the items, then
 * offset blank rows. It measures itself exactly 2 × offset + 1 rows tall, so at scroll y the
 * middle row holds item y / itemHeight. Scrolling updates the selection, recolours the rows and
 * tells the listener. setOffset must be called before setItems, because the blank rows are built
 * there.
 */
package com.evvizo.tiku.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items are stacked with `offset` blank rows above and below, and the row
 * in the middle of the window is the selected one.
 */
public class WheelView extends ScrollView {

    /**
     * A class with an empty default method, so a listener overrides only what it needs.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private final LinearLayout column;
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int selectedIndex;
    private int itemHeight;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // Copied, so later changes to the caller's list do not reach the wheel. The previous
        // selectedIndex is kept and recoloured.
        items = new ArrayList<String>(list);
        column.removeAllViews();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < offset; i++) {
            rows.add("");
        }
        rows.addAll(items);
        for (int i = 0; i < offset; i++) {
            rows.add("");
        }
        for (String row : rows) {
            TextView text = new TextView(getContext());
            text.setText(row);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            column.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        select(selectedIndex);
    }

    public void setSeletion(int position) {
        select(position);
        // Posted so the scroll runs after layout. Item n sits in the middle row when the scroll y
        // is n × itemHeight.
        final int y = position * itemHeight;
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, y);
            }
        });
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounds to the nearest row and clamps to the item range. For example, with itemHeight 120
        // px, y 130 gives 1.08, which rounds to item 1, drawn in row 1 + offset.
        int index = Math.min(Math.max(Math.round((float) t / itemHeight), 0), items.size() - 1);
        if (index != selectedIndex) {
            select(index);
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(index, items.get(index));
            }
        }
    }

    private void select(int index) {
        selectedIndex = index;
        // Row i shows item i − offset, so the selected item sits in row index + offset. Every
        // other row, blank ones included, is grey.
        for (int i = 0; i < column.getChildCount(); i++) {
            ((TextView) column.getChildAt(i)).setTextColor(i == index + offset ? Color.parseColor("#1E88E5") : Color.GRAY);
        }
    }
}
