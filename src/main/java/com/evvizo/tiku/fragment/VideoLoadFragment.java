/*
 * A screen with two tabs over a ViewPager: page 0 holds course downloads in progress and page 1
 * holds finished downloads. Clicking a tab label moves the pager to that position, and each page
 * change swaps the text colour and background of the two labels. The back button finishes the host
 * activity.
 */
package com.evvizo.tiku.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.widget.course_download.CourseDownloadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 下载
 */

public class VideoLoadFragment extends BaseFragment {

    private TextView loadingTab;
    private ViewPager viewPager;
    private TextView loadedTab;
    private ImageView backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_load, container, false);
             // Binds the views and click handlers first; setupViewPager then installs the adapter
             // and the page listener.
             bindViews(rootView);
        setupViewPager(rootView);

        return rootView;
    }

    private void bindViews(View rootView){
        loadingTab = (TextView)rootView.findViewById(R.id.loading);
        loadedTab = (TextView)rootView.findViewById(R.id.loaded);
        // Positions 0 and 1 match the order in which the pages are added in setupViewPager.
        loadingTab.setOnClickListener(new TabClickListener(0));
        loadedTab.setOnClickListener(new TabClickListener(1));
        viewPager = (ViewPager)rootView.findViewById(R.id.paper);
        backButton = (ImageView) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    private void setupViewPager(View rootView){
        // Looks up the same pager id that bindViews already found.
        viewPager = (ViewPager)rootView.findViewById(R.id.paper);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new CourseDownloadFragment());
        fragments.add(new VedioLoadedFragment());

        // Pages live in this fragment's child fragment manager, so a recreated view gets them back.
        // FragmentPagerAdapter reattaches existing pages by position instead of calling getItem again.
        viewPager.setAdapter(new VideoPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // The listener is added after setCurrentItem(0), so the starting label styles come from
        // the layout, not from onPageSelected.
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
    }

    /**
     * Only delegates to BaseFragment.
     */
    @Override
    public void setupToolbar(View v, String title, int id) {
        super.setupToolbar(v, title, id);
    }


    /**
     * Moves the pager to a fixed position; the label restyling then happens in
     * TabPageChangeListener.
     */
    public class TabClickListener implements View.OnClickListener {

        private int position = 0;

        public TabClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(position);
        }
    }

    public class VideoPagerAdapter extends FragmentPagerAdapter {

        /**
         * Returned by position and held for the adapter's lifetime, so the page count stays fixed
         * at what the list held when it was built.
         */
        final List<Fragment> fragments;

        public VideoPagerAdapter(FragmentManager fm, List<Fragment> fragments){
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The selected tab gets the pink background with blue text and the other gets the
            // transparent one with white text. Positions other than 0 and 1 change nothing.
            switch (position) {
                case 0:
                    loadedTab.setTextColor(Color.WHITE);
                    loadingTab.setTextColor(Color.parseColor("#1E90FF"));
                    loadedTab.setBackgroundResource(R.drawable.baike_btn_trans_right_f_96);
                    loadingTab.setBackgroundResource(R.drawable.baike_btn_pink_left_f_96);
                    break;
                case 1:
                    loadedTab.setTextColor(Color.parseColor("#1E90FF"));
                    loadingTab.setTextColor(Color.WHITE);
                    loadedTab.setBackgroundResource(R.drawable.baike_btn_pink_right_f_96);
                    loadingTab.setBackgroundResource(R.drawable.baike_btn_trans_left_f_96);
                    break;
            }
        }
    }
}
