/*
 * Orders camera sizes by width, and by height when widths are equal. A sort order of -1 reverses
 * this, and any other value keeps ascending order.
 */
package com.obsavel.videoeditor.util;

import android.hardware.Camera.Size;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Size> {
    private int sortOrder;

    public CameraSizeComparator(int order) {
        sortOrder = order;
    }

    private int compareReversed(Size a, Size b) {
        return compareSizes(b, a);
    }

    /**
     * Example: 1280x720 against 1280x960 has equal widths, so the heights decide and the result is
     * negative.
     */
    public int compareSizes(Size bigger_size, Size smaller_size) {
        if (bigger_size.width != smaller_size.width) {
            return (Integer.valueOf(bigger_size.width)).compareTo(smaller_size.width);
        }
        return (Integer.valueOf(bigger_size.height)).compareTo(smaller_size.height);
    }

    @Override
    public int compare(Size a, Size b) {
        // Only exactly -1 reverses; 0, 1 or any other value sorts ascending.
        if (sortOrder == -1) {
            return compareReversed(a, b);
        }
        return compareSizes(a, b);
    }

}
