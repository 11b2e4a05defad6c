/*
 * Lists image file paths from MediaStore, newest first, and shows them in a grid. Taps add a path
 * to the selection or take it out. The toolbar's right-hand text doubles as the 完成 button and
 * shows the count. On 完成 the activity finishes with RESULT_OK and the selected paths. On Android M
 * and later the list is filled only after storage permission is granted. Before that the grid
 * shows its empty view.
 */
package com.evvizo.tiku.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvizo.tiku.R;
import com.evvizo.tiku.until.ActivityLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures (MediaStore), newest first; a tap selects or unselects one, 完成 returns
 * the selected file paths under EXTRA_IMAGES.
 */
public class AlbumFragment extends BaseFragment {

    /**
     * Result extra key. It holds an ArrayList of absolute file paths, in the order they were
     * selected.
     */
    public static final String EXTRA_IMAGES = "images";

    /**
     * All image paths, in the order the cursor returned them. Grid positions index into this list.
     */
    private List<String> paths = new ArrayList<String>();
    /**
     * Kept as an ArrayList because putStringArrayListExtra needs that type. Insertion order is the
     * tap order.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        setupToolbar(rootView, "选择图片", R.id.toolbar);
        getPageCountView().setText("完成");
        // Pressing 完成 with nothing selected still returns RESULT_OK, with an empty list.
        getPageCountView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_IMAGES, selected);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        GridView gridView = (GridView) rootView.findViewById(R.id.grid);
        gridView.setEmptyView(rootView.findViewById(R.id.empty_view));
        adapter = new PictureAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // remove returns false when the path was not selected, and only then is it added.
                // So one tap toggles it. Tapping A, then B, then A leaves [B].
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                // The label counts the selection: two selected shows 完成(2), none shows plain 完成.
                getPageCountView().setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + ")");
                adapter.notifyDataSetChanged();
            }
        });
        // 读取相册需要存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 16 must match the check in onRequestPermissionsResult. A refusal leaves
            // the grid on its empty view.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 16);
        } else {
            loadPictures();
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was cancelled. It is treated like a
        // refusal, so no loading happens.
        if (requestCode == 16 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        }
    }

    private void loadPictures() {
        // Only the DATA column, the file path, is read. Sorting on DATE_ADDED DESC puts the newest
        // pictures first.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves paths empty, and the grid keeps showing its empty view.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // The column index is looked up again for every row. Each path is appended, so calling
            // this twice would list every picture twice.
            paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
        cursor.close();
        // adapter is created in onCreateView before this can run, so the notify always has a
        // target.
        adapter.notifyDataSetChanged();
    }

    /**
     * 选中的图片带强调色边框
     */
    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled ImageView is reused as is. Only a new one gets the 110 dp square size,
            // centre crop and the 6 px padding that leaves room for the selection border.
            ImageView imageView = (ImageView) view;
            if (imageView == null) {
                imageView = new ImageView(getActivity());
                int size = ActivityLogger.dpToPx(getActivity(), 110);
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(6, 6, 6, 6);
            }
            String path = paths.get(position);
            // The accent background shows only through the 6 px padding, which draws a frame
            // around selected pictures. 0 is a transparent colour, which clears the frame on a
            // recycled view.
            imageView.setBackgroundColor(selected.contains(path)
                    ? ContextCompat.getColor(getActivity(), R.color.accent) : 0);
            // Glide is tied to this fragment, so loads follow its lifecycle. Paths are loaded as
            // local files.
            Glide.with(AlbumFragment.this).load(new File(path)).placeholder(R.drawable.loading).error(R.drawable.error).into(imageView);
            return imageView;
        }
    }
}
