package com.belvalin.regulation.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

public class ImageLoaderUtils {

    /**
     * Builds the Glide singleton now, with the options CouponModule applies, instead of on the
     * first image load.
     */
    public static void initConfigration(Context context) {
        Glide.get(context);
    }
}
