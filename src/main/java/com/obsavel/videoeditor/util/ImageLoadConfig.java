/*
 * Builds Universal Image Loader display options from four switches, with one drawable standing in
 * for loading, empty and failed images.
 */
package com.obsavel.videoeditor.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoadConfig {

    /** Display options showing placeholderRes while loading, on an empty uri and on failure. */
    public static DisplayImageOptions buildOptions(int placeholderRes, boolean cacheInMemory, boolean cacheOnDisk,
                                                   boolean considerExif) {
        // EXACTLY decodes to the target view's size. RGB_565 stores two bytes per pixel and has no
        // alpha, which halves memory but drops transparency.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExif)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
