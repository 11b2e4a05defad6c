/*
 * Shows one picture from a web address as a full page. newInstance puts the address into the
 * arguments bundle, and onCreateView reads it back when it builds a bare ImageView. Glide loads
 * the picture into that view, and a tap anywhere on it finishes the hosting activity.
 */
package com.evvizo.tiku.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvizo.tiku.R;

/**
 * One page of ImagePagerActivity: the picture at "url", fitted to the screen; a tap closes the
 * pager.
 */
public class ImageDetailFragment extends BaseFragment {

    /**
     * The address travels in the arguments bundle rather than a field, so it is still there when
     * the system recreates the fragment.
     */
    public static ImageDetailFragment newInstance(String url) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide shows the loading drawable until the picture arrives, and the error drawable if
        // the load fails; with(this) ties the request to this fragment's lifecycle.
        Glide.with(this).load(getArguments().getString("url")).placeholder(R.drawable.loading).error(R.drawable.error).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        return imageView;
    }
}
