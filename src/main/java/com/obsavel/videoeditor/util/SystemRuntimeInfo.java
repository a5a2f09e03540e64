/*
 * Logs heap figures of the current runtime in megabytes. Shifting right by 20 divides bytes by
 * 1048576 and drops the remainder, so 268435456 bytes log as 256MB.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.tool.Logger;

public class SystemRuntimeInfo {

    public static void logRuntimeInfo(String tag) {
        Runtime rt = Runtime.getRuntime();
        Logger.info("SystemRuntimeInfo", tag + " max:" + getMaxHeapMegabytes() + "MB total:"
                + (rt.totalMemory() >> 20) + "MB free:" + (rt.freeMemory() >> 20) + "MB");
    }

    public static long getMaxHeapMegabytes() {
        return Runtime.getRuntime().maxMemory() >> 20;
    }
}
