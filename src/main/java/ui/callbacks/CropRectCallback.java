/*
 * Notifies a listener with the new crop rectangle whenever it changes.
 */
package ui.callbacks;

import android.graphics.RectF;

public interface CropRectCallback {
    void onCropRectChanged(RectF cropRect);
}
