package com.dalsatro.ba200.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalsatro.ba200.imagepicker.ImageLoader;

import java.io.File;

/**
 * The image picker's loader, through Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).override(width, height).centerCrop().into(imageView);
    }

    /**
     * Holds no context to reach Glide's cache with, so there is nothing to clear here.
     */
    @Override
    public void clearMemoryCache() {
    }
}
