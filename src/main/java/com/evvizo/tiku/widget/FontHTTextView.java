/*
 * Sets its typeface from AppEnvironment at construction, so AppEnvironment must be ready before
 * the view is built.
 */
package com.evvizo.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvizo.tiku.AppEnvironment;

/**
 * TextView in the app's secondary font.
 */
public class FontHTTextView extends TextView {

    public FontHTTextView(Context context) {
        // Passes null attrs to the second constructor so that views built in code also get the
        // font.
        this(context, null);
    }

    public FontHTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppEnvironment.getInstance().getSecondaryFont());
    }
}
