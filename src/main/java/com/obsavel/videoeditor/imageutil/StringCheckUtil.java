package com.obsavel.videoeditor.imageutil;

public class StringCheckUtil {

    /** null, empty or only blanks. */
    public static boolean isEmpty(String text) {
        // trim() drops characters up to U+0020, so tabs and newlines count as blank.
        return text == null || text.trim().length() == 0;
    }
}
