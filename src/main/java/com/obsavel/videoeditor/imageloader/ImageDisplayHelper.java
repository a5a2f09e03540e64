/*
 * Sets up Universal Image Loader display settings when constructed and keeps the given Context for
 * resource lookups.
 */
package com.obsavel.videoeditor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.callback.EmptyCallback;
import com.obsavel.videoeditor.util.ImageLoadConfig;

public class ImageDisplayHelper {
    public ImageDisplayHelper(
            Context context,
            Handler uiHandler,
            EmptyCallback loadingDataCallback
    ) {
        this.context = context;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // EXIF orientation is applied so photos taken in portrait are drawn upright.
        builder.considerExifParams(true);
        // RGB_565 uses 2 bytes per pixel and no alpha, half the memory of ARGB_8888, so
        // transparent areas are not kept.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheInMemory(true);
        // Clearing the view first keeps a reused view from showing its old image while the new one
        // loads.
        builder.resetViewBeforeLoading(true);
        DisplayImageOptions options = builder.build();
        int throbberResId = R.drawable.ic_tool_image;
        ImageLoadConfig.buildOptions(throbberResId, true, true, true);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
    }

    public void refresh() {
    }

    public void setLoading(boolean loading) {
    }

    private Context context;

}
