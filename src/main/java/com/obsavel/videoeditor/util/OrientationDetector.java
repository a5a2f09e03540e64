/*
 * Wraps OrientationEventListener so the listener receives only known sensor angles. Static helpers
 * read the display's current rotation, snap an angle to a ScreenOrientation with a dead band, and
 * check for landscape configuration. Sensor events arrive only while the base class is enabled.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

/** Tells the listener the device's angle (0..359) as the sensor reports it. */
public class OrientationDetector extends OrientationEventListener {
    private final OrientationListener listener;

    public interface OrientationListener {
        void onAngleChanged(int angle);
    }

    public OrientationDetector(Context context, OrientationListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int angle) {
        // The sensor reports ORIENTATION_UNKNOWN when the device lies flat; such events are
        // dropped.
        if (angle != ORIENTATION_UNKNOWN && listener != null) {
            listener.onAngleChanged(angle);
        }
    }

    /** The display's rotation in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The orientation a display rotation falls in (within 30 degrees of 0, 90, 180, 270); else the last one. */
    public static ScreenOrientation getOrientationByAngle(int angle, ScreenOrientation last) {
        // Normalizes into 0..359, so -90 becomes 270.
        angle = (angle % 360 + 360) % 360;
        // Rounds to the nearest quarter turn. For example, 100 gives (145 / 90) % 4 = 1, with off
        // 10, so index 1. 350 gives 0, and off is min(350, 10) = 10. 50 gives off 40, so the last
        // orientation is kept.
        int nearest = (angle + 45) / 90 % 4;
        int off = Math.abs(angle - nearest * 90);
        if (Math.min(off, 360 - off) > 30) {
            return last;
        }
        // Index 0..3 assumes ScreenOrientation's first four constants stand for 0, 90, 180 and 270
        // in that order.
        return ScreenOrientation.values()[nearest];
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
