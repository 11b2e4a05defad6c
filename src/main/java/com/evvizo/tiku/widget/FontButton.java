/*
 * Sets its typeface from AppEnvironment at construction, so AppEnvironment must be ready before
 * the view is built.
 */
package com.evvizo.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.evvizo.tiku.AppEnvironment;

/**
 * Button in the app's primary font.
 */
public class FontButton extends Button {

    public FontButton(Context context) {
        // Passes null attrs to the second constructor so that buttons built in code also get the
        // font.
        this(context, null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppEnvironment.getInstance().getPrimaryFont());
    }
}
