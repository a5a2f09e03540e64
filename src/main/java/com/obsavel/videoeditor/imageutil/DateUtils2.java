/*
 * Time helpers that read the current epoch milliseconds and format them as local timestamp
 * strings.
 */
package com.obsavel.videoeditor.imageutil;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils2 {
    public static long now() {
        return System.currentTimeMillis();
    }

    public static String formatDate(long utc, boolean contactVersion) {
        String format = contactVersion ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss";
        // A new formatter on each call avoids sharing the non-thread-safe SimpleDateFormat, and it
        // formats in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = new Date(utc);
        return formatter.format(date);
    }
}
