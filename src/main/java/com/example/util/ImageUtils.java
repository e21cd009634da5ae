/*
 * Static helper that loads an image URL into an ImageView through Glide, using one placeholder
 * resource for both the loading state and the error state.
 */
package com.example.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Image loading for the com.example parts (Glide, so GIFs and still images alike). */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** Loads url into view; the placeholder shows while loading and stays for a null or failed url. */
    public static void loadImageSmart(String url, ImageView view, int placeholderRes) {
        Glide.with(view).load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
    }
}
