/*
 * Builds a full-size overlay with a spinner above a white message on translucent black, and adds
 * it to the given RelativeLayout at once, so it is visible from construction until hide is called.
 * show raises it above siblings added later and makes it visible again. hide takes it out of
 * layout with GONE.
 */
package com.evvizo.tiku.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A spinner with a message laid over the given layout. While it shows it takes the touches meant
 * for the views below; a cancelable one is hidden by a tap.
 */
public class LoadingView {

    private final LinearLayout overlay;

    public LoadingView(RelativeLayout parent, Context context, String message, boolean cancelable) {
        overlay = new LinearLayout(context);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(0x66000000);
        overlay.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xFFFFFFFF);
        overlay.addView(text);
        // Clickable even when not cancelable, so taps on the overlay are consumed and never reach
        // the views below it.
        overlay.setClickable(true);
        if (cancelable) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });
        }
        parent.addView(overlay, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        overlay.bringToFront();
        overlay.setVisibility(View.VISIBLE);
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
    }
}
