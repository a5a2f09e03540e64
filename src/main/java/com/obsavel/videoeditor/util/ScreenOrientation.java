/*
 * Names four screen orientations: portrait and landscape, each in normal and reversed form.
 */
package com.obsavel.videoeditor.util;

public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE,
    PORTRAIT_REVERSE,
    LANDSCAPE_REVERSE
}
