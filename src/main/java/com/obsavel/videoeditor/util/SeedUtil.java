package com.obsavel.videoeditor.util;

public class SeedUtil {

    /** A random seed that differs from call to call. */
    public static long getSeed() {
        // XOR of the nanosecond timer and wall-clock millis; the result depends only on those two
        // clocks.
        return System.nanoTime() ^ System.currentTimeMillis();
    }
}
