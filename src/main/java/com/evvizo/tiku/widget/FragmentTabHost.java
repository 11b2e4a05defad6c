/*
 * Shows one support fragment per tab in a separate container, and swaps fragments in a single
 * transaction each time the selected tab changes. setup must run before any addTab, because addTab
 * reads the context and fragment manager that setup stores. The host listens to its own tab
 * changes. A listener set from outside is kept aside and is told of a change only after the
 * fragment swap has run. lastTab records the tab on show, so selecting it again does no
 * transaction.
 */
package com.evvizo.tiku.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost whose tabs are support fragments shown in a container outside the tab widget. A tab's
 * fragment is made from its class the first time the tab is selected, and is detached, not
 * destroyed, while another tab shows.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Kept in the order tabs are added. Tags are matched by equality, and duplicates are not
     * checked.
     */
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private TabInfo lastTab;
    private OnTabChangeListener onTabChangeListener;

    /**
     * One tab's tag, fragment class and arguments, plus its fragment once it has been made or
     * restored.
     */
    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Tabs are switched by their indicators; the content of every spec is this empty view.
     */
    private static class EmptyTabFactory implements TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // Registered on TabHost itself, because the public setter below is overridden to store the
        // outside listener instead.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        onTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The spec's content is always replaced, so any content the caller set on it is not used.
        tabSpec.setContent(new EmptyTabFactory(context));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        // A fragment restored by the manager after recreation is taken over, detached until shown.
        info.fragment = fragmentManager.findFragmentByTag(info.tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            fragmentManager.beginTransaction().detach(info.fragment).commit();
        }
        tabs.add(info);
        addTab(tabSpec);
    }

    /**
     * The fragment of the tab with this tag, or null while that tab has never been shown.
     */
    public Fragment getTabFragment(String tag) {
        for (TabInfo info : tabs) {
            if (info.tag.equals(tag)) {
                return info.fragment;
            }
        }
        return null;
    }

    @Override
    public void onTabChanged(String tabId) {
        // There is no break, so with duplicate tags the last matching tab is taken, while
        // getTabFragment returns the first.
        TabInfo newTab = null;
        for (TabInfo info : tabs) {
            if (info.tag.equals(tabId)) {
                newTab = info;
            }
        }
        // A tag with no tab, or the tab already on show, changes no fragments but still reaches
        // the outside listener.
        if (newTab != null && newTab != lastTab) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (lastTab != null && lastTab.fragment != null) {
                ft.detach(lastTab.fragment);
            }
            if (newTab.fragment == null) {
                newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
                ft.add(containerId, newTab.fragment, newTab.tag);
            } else {
                ft.attach(newTab.fragment);
            }
            lastTab = newTab;
            ft.commit();
            // Runs the commit now, so the fragment change is done before the outside listener is
            // called.
            fragmentManager.executePendingTransactions();
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }
}
