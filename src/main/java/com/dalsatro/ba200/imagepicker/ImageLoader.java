/*
 * Pluggable image loading: draws the image at a path into an ImageView at a target size, and can
 * clear its memory cache.
 */
package com.dalsatro.ba200.imagepicker;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
