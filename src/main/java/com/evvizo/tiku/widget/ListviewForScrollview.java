/*
 * Replaces the height spec on every measure with AT_MOST of a very large size, so the list's
 * height becomes that of all its rows.
 */
package com.evvizo.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView inside a ScrollView: it measures all its rows, so the ScrollView does the scrolling.
 */
public class ListviewForScrollview extends ListView {

    public ListviewForScrollview(Context context) {
        super(context);
    }

    public ListviewForScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size must fit in the remaining
        // 30, which MAX_VALUE >> 2 does.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
