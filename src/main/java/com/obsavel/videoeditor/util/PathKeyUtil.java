package com.obsavel.videoeditor.util;

/**
 * Turns a path or text into a stable MD5 hex key, or into a non-negative numeric id.
 */
public class PathKeyUtil {

    /** A stable key for a path or text, usable as a file name: its MD5 in hex. */
    public static String getPathKey(String text) {
        return HashUtil.getMd5(text == null ? "" : text, null);
    }

    /** A positive song id derived from the file path, for songs that have none. */
    public static long getSongId(String path) {
        // Masking the sign bit keeps ids in 0 to 2^31-1 even when hashCode is negative; null gives
        // 0.
        return path == null ? 0 : path.hashCode() & 0x7fffffffL;
    }
}
