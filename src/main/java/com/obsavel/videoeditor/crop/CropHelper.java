/*
 * Decodes the source picture in two passes, first bounds only, then with a power-of-two sample
 * size. It scales the result to fit the maximum size and writes it to the output uri in the chosen
 * format and quality, all on a new background thread. The outcome is sent through a one-shot
 * PendingIntent from createPendingResult, which delivers it to onActivityResult. getOutputUri and
 * getError read the extras back from that intent. setMaxSize and setOptions belong before start,
 * since the thread reads those fields when it runs.
 */
package com.obsavel.videoeditor.crop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture into a file, uCrop-style: create(source, output), options, start(activity). The result comes back
 * to the activity's onActivityResult with REQUEST_CROP: RESULT_OK with the output uri, or RESULT_ERROR with the error.
 * There is no crop screen here: the whole picture is kept, scaled down to the maximum size.
 */
public class CropHelper {
    /**
     * Used as the request code for createPendingResult, so onActivityResult receives it as
     * requestCode.
     */
    public static final int REQUEST_CROP = 69;
    /**
     * Failure result code; the caught exception travels in the error extra.
     */
    public static final int RESULT_ERROR = 96;
    private static final String EXTRA_OUTPUT = "crop_output_uri";
    private static final String EXTRA_ERROR = "crop_error";

    private final Uri source;
    private final Uri output;
    private int maxWidth;
    private int maxHeight;
    private CropOptions options = new CropOptions();

    public static class CropOptions {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 90;
        boolean freeStyle;

        public void setResultFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }

        public void setResultQuality(int quality) {
            this.quality = quality;
        }

        public void setFreeStyleCrop(boolean freeStyle) {
            this.freeStyle = freeStyle;
        }
    }

    private CropHelper(Uri source, Uri output) {
        this.source = source;
        this.output = output;
    }

    public static CropHelper create(Uri source, Uri output) {
        return new CropHelper(source, output);
    }

    public void setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public void setOptions(CropOptions options) {
        this.options = options;
    }

    public void start(final Activity activity) {
        // Decoding and writing run off the calling thread.
        new Thread() {
            @Override
            public void run() {
                Intent data = new Intent();
                int code = Activity.RESULT_OK;
                try {
                    crop(activity);
                    data.putExtra(EXTRA_OUTPUT, output);
                } catch (Exception e) {
                    code = RESULT_ERROR;
                    // Exceptions are Serializable, so the whole exception goes into the extra and
                    // getError reads it back.
                    data.putExtra(EXTRA_ERROR, e);
                }
                // FLAG_IMMUTABLE exists only from API 23, so it is added only there.
                int flags = PendingIntent.FLAG_ONE_SHOT
                        | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
                try {
                    // send(code) sets the result code that onActivityResult sees.
                    activity.createPendingResult(REQUEST_CROP, data, flags).send(code);
                } catch (PendingIntent.CanceledException ignored) {
                }
            }
        }.start();
    }

    private void crop(Activity activity) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        // Data the decoder can't read leaves the size at -1, and a zero size is rejected too.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IllegalArgumentException("Not a picture: " + source);
        }
        int srcW = opts.outWidth;
        int srcH = opts.outHeight;
        float scale = 1f;
        // The scale never exceeds 1, so small pictures are not enlarged; with no maximum set, the
        // size is kept. Example: 4000x3000 into 1080x1080 gives min(0.27, 0.36) = 0.27.
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min(maxWidth / (float) srcW, maxHeight / (float) srcH));
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Finds the largest power-of-two sample that still decodes at or above the target.
        // Example: at scale 0.27, sample 2 gives 0.54 and continues, while 4 would give 1.08, so
        // sample 2 decodes 2000x1500.
        while (scale * opts.inSampleSize * 2 <= 1f) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap;
        // A second stream is opened because the bounds pass consumed the first.
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Not a picture: " + source);
        }
        // The exact target comes from the original size, at least 1 px. Example: 4000 * 0.27 =
        // 1080 and 3000 * 0.27 = 810.
        int w = Math.max(1, Math.round(srcW * scale));
        int h = Math.max(1, Math.round(srcH * scale));
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            bitmap.compress(options.format, options.quality, out);
        } finally {
            bitmap.recycle();
        }
    }

    public static Uri getOutputUri(Intent result) {
        // A null result intent gives null rather than throwing.
        return result == null ? null : (Uri) result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
