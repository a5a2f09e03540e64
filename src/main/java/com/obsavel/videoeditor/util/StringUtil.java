package com.obsavel.videoeditor.util;

public class StringUtil {

    /** A name a file can carry: not blank, not only dots, no character file names can't hold. */
    public static boolean isValidFileName(String name) {
        // trim rejects all-whitespace names; the dot check rejects names such as "." and "..".
        return name != null && name.trim().length() > 0 && !name.replace(".", "").isEmpty()
                && !FileUtil.hasSpecialSymbols(name);
    }
}
