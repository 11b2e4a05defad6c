/*
 * Changes two behaviours of SwipeRefreshLayout. Touch interception follows each gesture from its
 * down event; once the gesture turns horizontal, it stops intercepting until the next down, so a
 * sideways-scrolling child keeps the drag. The layout also registers itself as the scroll listener
 * of its ListView child. Each scroll callback that finds the end visible while nothing is loading
 * or refreshing hands the footer to the OnLoadListener. The caller owns the loading flag: until it
 * calls setLoading(true), every further scroll callback at the end calls onLoad again.
 */
package com.evvizo.tiku.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evvizo.tiku.R;

/**
 * SwipeRefreshLayout that leaves sideways drags to its children and loads more at the end of its
 * list: when the last row comes into view and nothing is loading, a footer (tv_load_more,
 * pb_load_progress) is added to the list and handed to the OnLoadListener.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad(View footer);
    }

    private final int touchSlop;
    private float startX, startY;
    private boolean horizontalDrag;
    private ListView listView;
    private View footer;
    private OnLoadListener onLoadListener;
    private boolean loading;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are searched. If several are ListViews the last one is used; with
        // none, onScroll is never called.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                listView = (ListView) getChildAt(i);
                listView.setOnScrollListener(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - startX);
                // A drag counts as horizontal once it passes the slop and goes further across than
                // down. For example, with a slop of 16, a move of 30 px across and 10 px down
                // counts.
                if (horizontalDrag || (dx > touchSlop && dx > Math.abs(event.getY() - startY))) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onLoadListener != null && !loading && !isRefreshing() && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (footer == null) {
                footer = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, listView, false);
                listView.addFooterView(footer, null, false);
            }
            onLoadListener.onLoad(footer);
        }
    }
}
