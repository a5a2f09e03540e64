/*
 * Static helpers for image and video metadata and for bitmap processing. Image orientation comes
 * from the file's EXIF tag and is turned into degrees by exifToDegrees. getImageInfo reads only
 * the bounds plus that rotation, while getVideoInfo reads width, height, rotation and duration
 * through MediaMetadataRetriever. rotateBitmap returns its input unchanged when no turn is needed;
 * otherwise the bitmap methods return a new bitmap. They recycle the source only when asked.
 */
package com.obsavel.videoeditor.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.view.View;

import java.io.IOException;

public class BitmapRotator {

    /**
     * Returns ORIENTATION_NORMAL when the file can't be read, so callers see no rotation.
     */
    public static int getExifOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Mirrored orientations map to the turn they share with a plain rotation, and the flip itself
     * is dropped; FLIP_HORIZONTAL falls through to 0.
     */
    public static int exifToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    public static int readRotation(String path) {
        return exifToDegrees(getExifOrientation(path));
    }

    /** {width, height, rotation in degrees} of an image file, as stored. */
    public static int[] getImageInfo(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels and fills only outWidth and outHeight, which
        // are -1 when the file can't be decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[]{opts.outWidth, opts.outHeight, readRotation(path)};
    }

    /** {width, height, rotation, duration ms} of a video file. */
    public static int[] getVideoInfo(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            int[] info = new int[4];
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, MediaMetadataRetriever.METADATA_KEY_DURATION};
            // A missing key reads as 0.
            for (int i = 0; i < 4; i++) {
                String v = mmr.extractMetadata(keys[i]);
                info[i] = v == null ? 0 : Integer.parseInt(v);
            }
            return info;
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void applyRotation(int degrees, View view) {
        view.setRotation(degrees);
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap src, boolean recycle) {
        // Whole turns such as 0 or 360 return the source unchanged and never recycle it.
        if (degrees % 360 == 0) return src;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap out = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        // createBitmap can hand back the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (recycle && out != src) src.recycle();
        return out;
    }

    /** Box blur of the given radius, run horizontally then vertically. */
    public static Bitmap blurBitmap(Bitmap src, int radius, boolean recycle) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        if (radius > 0) {
            px = boxPass(boxPass(px, w, h, radius, 1, w), h, w, radius, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        if (recycle) src.recycle();
        return out;
    }

    // Blurs along lines of length len (step between pixels), lines count apart by lineStep.
    private static int[] boxPass(int[] in, int len, int lines, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the edges, and n counts only the pixels summed, so edge
                // pixels average fewer neighbours. Example: r = 2 at i = 0 averages pixels 0 to 2,
                // n = 3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    rr += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Each channel, alpha included, is averaged on its own and repacked; integer
                // division truncates.
                out[base + i * step] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    /** Saturation, contrast, then colour = colour * scale + offset. */
    public static Bitmap adjustBitmap(Bitmap src, float saturation, float contrast, float scale, int offset, boolean recycle) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        // Contrast scales each channel around 128, since t = (1 - c) * 128 keeps 128 fixed.
        // Example: c = 1.5 gives t = -64, so 128 stays 128 and 200 becomes 236.
        float t = (1 - contrast) * 128;
        cm.postConcat(new ColorMatrix(new float[]{contrast, 0, 0, 0, t, 0, contrast, 0, 0, t, 0, 0, contrast, 0, t, 0, 0, 0, 1, 0}));
        // postConcat applies this after the contrast step. Neither matrix changes alpha.
        cm.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0, offset, 0, 0, 0, 1, 0}));
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Draws the source through the colour filter into a new ARGB_8888 bitmap of the same size.
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        if (recycle) src.recycle();
        return out;
    }
}
