/*
 * Receives a loaded bitmap with its EXIF data, path and name, or the failure.
 */
package ui.callbacks;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap resultBitmap, com.yalantis.ucrop.model.ExifInfo imageState, String imagePath, String imageName);

    void onFailure(Exception bitmapWorkerException);
}
