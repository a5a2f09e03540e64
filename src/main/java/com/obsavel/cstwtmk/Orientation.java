/*
 * The two preview orientations that OrientationState stores and switches between.
 */
package com.obsavel.cstwtmk;

public enum Orientation {
    VERTICAL,
    HORIZONTAL
}
