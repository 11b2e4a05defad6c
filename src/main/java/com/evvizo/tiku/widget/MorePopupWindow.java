/*
 * A wrap-content popup menu built in code from two white text rows on a dark background; each row
 * closes the popup before it acts. The scan row routes back into the fragment through request code
 * 11, and the downloads row starts VideoLoadActivity from the fragment's activity. The activity is
 * read once in the constructor, so the fragment must be attached when the popup is made.
 */
package com.evvizo.tiku.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvizo.tiku.activity.VideoLoadActivity;

/**
 * The video tab's "more" menu: 扫一扫 (scan an activation QR code) and 下载管理 (the downloads
 * screen).
 */
public class MorePopupWindow extends PopupWindow {

    public MorePopupWindow(final Fragment fragment) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Activity activity = fragment.getActivity();
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xFF424242);
        menu.addView(item(activity, "扫一扫", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The scan goes through request 11: asked for when the camera is not yet
                // allowed, otherwise answered at once as granted.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 11);
                } else {
                    fragment.onActivityResult(11, Activity.RESULT_OK, new Intent());
                }
            }
        }));
        menu.addView(item(activity, "下载管理", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                activity.startActivity(new Intent(activity, VideoLoadActivity.class));
            }
        }));
        setContentView(menu);
        // Focusable, so while it shows the popup takes key input such as back; touches outside it
        // are passed to it as well.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Builds one menu row. Its padding is given in pixels, not dp.
     */
    private static TextView item(Activity activity, String text, View.OnClickListener listener) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(0xFFFFFFFF);
        item.setPadding(40, 24, 40, 24);
        item.setOnClickListener(listener);
        return item;
    }
}
