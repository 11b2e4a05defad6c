/*
 * A process-wide singleton that caches decoded drawables by resource id. Entries are never
 * removed, so each bitmap stays for the life of the process.
 */
package com.evvizo.tiku.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes drawable resources once and keeps them, so the answer icons are not decoded again for
 * every question.
 */
public class BitmapLoader {

    private static final BitmapLoader instance = new BitmapLoader();
    private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    public static BitmapLoader getInstance() {
        return instance;
    }

    /**
     * The Context is used only on the first request for a resource. If decoding yields null, null
     * is stored, so the next call decodes again.
     */
    public Bitmap loadBitmap(int drawableRes, Context context) {
        Bitmap bitmap = bitmaps.get(drawableRes);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
            bitmaps.put(drawableRes, bitmap);
        }
        return bitmap;
    }
}
