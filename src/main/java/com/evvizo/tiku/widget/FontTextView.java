/*
 * A TextView that, whether built in code or inflated from a layout, sets the primary typeface held
 * by the AppEnvironment singleton when it is constructed.
 */
package com.evvizo.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvizo.tiku.AppEnvironment;

/**
 * TextView in the app's primary font.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppEnvironment.getInstance().getPrimaryFont());
    }
}
