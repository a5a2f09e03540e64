/*
 * Static editor state for the whole process: it starts vertical and not flipped, and it is read
 * and changed through static methods with no instances.
 */
package com.obsavel.cstwtmk;

/** The watermark editor's state: the preview's orientation and whether it is shown full screen (flipped). */
public class OrientationState {
    private static Orientation orientation = Orientation.VERTICAL;
    private static boolean flipped;

    public static Orientation getOrientation() {
        return orientation;
    }

    public static void setOrientation(Orientation value) {
        orientation = value;
    }

    /**
     * Only computes the other orientation; it does not change the stored one.
     */
    public static Orientation getOpposite() {
        return orientation == Orientation.VERTICAL ? Orientation.HORIZONTAL : Orientation.VERTICAL;
    }

    public static boolean isVertical() {
        return orientation == Orientation.VERTICAL;
    }

    public static boolean isFlipped() {
        return flipped;
    }

    /**
     * Each call inverts the stored flag, so two calls restore it.
     */
    public static void toggleFlipped() {
        flipped = !flipped;
    }
}
