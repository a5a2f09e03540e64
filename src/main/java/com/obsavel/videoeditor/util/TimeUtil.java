package com.obsavel.videoeditor.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
    private static final TimeUtil instance = new TimeUtil();
    /**
     * Set at class load, so getElapsedTime before any reset counts from the first use of TimeUtil.
     */
    private static long startTime = System.currentTimeMillis();

    public static TimeUtil getInstance() {
        return instance;
    }

    public static void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    /** Milliseconds since the last resetStartTime. */
    public static long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    public static String getCurrentDate(String format) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the device
        // time zone.
        return new SimpleDateFormat(format).format(new Date());
    }

    /** Whole days from date to today, both written in format; 0 if either can't be read. */
    public static long getDayDiff(String date, String today, String format) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            // Parsing both in UTC keeps every day 24 hours long. Division truncates: day 1 to day
            // 4 gives 3, and a date after today gives a negative count.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return (formatter.parse(today).getTime() - formatter.parse(date).getTime()) / 86400000L;
        } catch (Exception e) {
            return 0;
        }
    }

    /** A date in seconds as yyyy-MM-dd. */
    public static String formatDateFromSeconds(long seconds) {
        // Uses the device time zone, so the same seconds can fall on different days on different
        // devices.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }

    /** "h:mm:ss", "mm:ss" or "ss" as seconds; -1 if it isn't a duration. */
    public int parseDurationSeconds(String text) {
        if (text == null || text.trim().length() == 0) {
            return -1;
        }
        int seconds = 0;
        try {
            // Each part multiplies the total so far by 60: "1:02:03" gives (1*60+2)*60+3 = 3723.
            // Parts have no range check, so "90" gives 90, and an empty part as in "1::2" gives
            // -1.
            for (String part : text.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return seconds;
    }
}
