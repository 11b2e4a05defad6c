/*
 * Gives ImageLoader a listener bound to one ImageView. The caller must set the view's tag to the
 * URL before making the request.
 */
package com.evvizo.tiku.until;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class VolleyUility {

    /**
     * The image is set only while the view's tag is still the requested URL, so a recycled row
     * never shows another row's picture.
     */
    public static ImageLoader.ImageListener getTagImageListener(final ImageView view) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // On a cache miss, Volley first answers immediately with a null bitmap. That call
                // is skipped, as is any bitmap whose URL no longer matches the tag.
                if (response.getBitmap() != null && response.getRequestUrl().equals(view.getTag())) {
                    view.setImageBitmap(response.getBitmap());
                }
            }

            // Errors are ignored, so the view keeps whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }
}
