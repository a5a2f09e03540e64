package com.obsavel.videoeditor.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class ThumbnailHelper {

    /** A frame of the video scaled and centre-cropped to width x height; null if none can be read. */
    public static Bitmap createVideoThumbnail(String path, int width, int height) {
        if (path == null || width <= 0 || height <= 0) {
            return null;
        }
        // MINI_KIND returns a reduced-size frame, so large targets are upscaled from it.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        // OPTIONS_RECYCLE_INPUT recycles frame after cropping; frame must not be used after this.
        return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
