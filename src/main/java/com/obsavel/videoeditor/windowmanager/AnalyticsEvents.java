/*
 * Static hooks for logging app events, values, parameter maps and failed command runs, plus start
 * and stop calls. Every method body here is empty, so each call returns without recording
 * anything.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 统计事件
 */
public class AnalyticsEvents {

    public static void start(Context context) {

    }

    public static void logEvent(Context context, String str) {
    }

    public static void logEventWithValue(Context context, String str, String message) {
    }

    public static void logEventWithParams(Context context, String str, Map<String, String> map) {
    }


    public static void logCommandError(Context context, List<String> cmdList, int exitValue, String errorMsg) {

    }

    public static void stop(Context context) {

    }

}
