/*
 * Switches floating-window mode by storing the flag in FloatWindowManager.floatingEnabled,
 * refreshing the recorder notification, and setting the pro preference; the reset path shows the
 * plain record notification and clears that preference.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.os.Build;

import com.obsavel.videoeditor.tool.Prefs;

public class FloatingWindowSetter {
    public static void applyFloatingWindow(Context context, boolean floating) {
        FloatWindowManager.floatingEnabled = floating;
        RecorderNotification notification = new RecorderNotification(context);
        // The manufacturer must match exactly, case included, while the brand match ignores case;
        // either match selects the alternate notification method.
        if(Build.MANUFACTURER.equals("OPPO") || Build.BRAND.equalsIgnoreCase("Xiaomi")){
            notification.showXiaomiUpdateNotification(floating);
        } else {
            notification.showUpdateNotification(floating);
        }
        Prefs.setProFlag(context, true);
    }

    public static void resetFloatingWindow(Context context) {
        RecorderNotification notification = new RecorderNotification(context);
        if(Build.MANUFACTURER.equals("OPPO") || Build.BRAND.equalsIgnoreCase("Xiaomi")){
            notification.showXiaomiRecordNotification();
        } else {
            notification.showRecordNotification();
        }
        Prefs.setProFlag(context, false);
    }
}
