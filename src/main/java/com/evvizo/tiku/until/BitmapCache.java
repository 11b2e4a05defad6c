/*
 * Adapts an LruCache keyed by image URL to Volley's ImageCache interface, so ImageLoader looks up
 * and stores decoded bitmaps here.
 */
package com.evvizo.tiku.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片内存缓存，大小为可用内存的八分之一
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache(Context context) {
        // maxMemory is in bytes, so a 64 MB heap gives an 8 MB cache.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measured in bytes to match maxSize. A 100x100 ARGB_8888 bitmap has 400-byte
                // rows, 40,000 bytes in all. Past the limit, the least recently used entries are
                // dropped.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
