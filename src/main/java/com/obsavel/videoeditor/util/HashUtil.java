package com.obsavel.videoeditor.util;

import java.security.MessageDigest;

public class HashUtil {

    /** Hex MD5 of text (UTF-8, or the given charset); null on failure. */
    public static String getMd5(String text, String charset) {
        try {
            // A null text or unknown charset throws inside the try, so the result is null.
            byte[] bytes = text.getBytes(charset == null ? "UTF-8" : charset);
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // & 0xff makes the byte unsigned so it prints as two hex digits, e.g. -1 gives
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
