/*
 * Full-screen image viewer that reads a list of image URLs and a start index from the intent and
 * pages through them, with one ImageDetailFragment per URL. A text indicator shows the current
 * page against the total. The pager uses a FragmentStatePagerAdapter, so fragments for pages out
 * of view are destroyed and only their saved state is kept. The current page is saved across
 * recreation and restored over the intent's index.
 */
package com.evvizo.tiku.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.fragment.ImageDetailFragment;
import com.evvizo.tiku.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends FragmentActivity {

    /**
     * Intent keys callers fill: the zero-based start index and the list of image URLs.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private HackyViewPager pager;
    private TextView indicator;
    private int position;

    private static final String STATE_POSITION_KEY = "STATE_POSITION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // A missing index defaults to 0, the first image.
        position = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        ArrayList<String> imgs = getIntent()
                .getStringArrayListExtra(EXTRA_IMAGE_URLS);
        pager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
                imgs);
        pager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        // The first label always says page 1, before the requested or saved position is applied;
        // the listener registered below updates it when setCurrentItem moves to another page.
        CharSequence text = getString(R.string.viewpager_indicator, 1,
                pager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based. The third page passes 3 with the total count.
                CharSequence text = getString(R.string.viewpager_indicator,
                        position + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
        // A saved position takes precedence over the intent's index, so a recreated screen reopens
        // on the page last shown.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION_KEY);
        }
        pager.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the fragments' state and the current page for onCreate to restore.
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION_KEY, pager.getCurrentItem());
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<String> urls;

        public ImagePagerAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A missing URL list counts as zero pages, so the pager never asks getItem for a
            // position.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, so the list is non-null and the
            // index is in range here.
            String url = urls.get(position);
            return ImageDetailFragment
                    .newInstance(url);
        }
    }
}
