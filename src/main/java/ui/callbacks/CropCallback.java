/*
 * Reports a cropped image's Uri with four crop numbers, or the error.
 */
package ui.callbacks;

import android.net.Uri;

public interface CropCallback {
    void onCropSuccess(Uri uri, int cw, int ch, int ox, int oy);

    void onCropFailure(Exception e);
}
