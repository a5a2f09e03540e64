/*
 * Tests TimeUtil's count of days between two formatted dates and its parsing of clock-style
 * durations into seconds.
 */
package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class TimeUtilTest {
    @Test
    public void daysBetweenDatesOfTheList() {
        assertEquals(0, TimeUtil.getDayDiff("2026-12-10", "2026-12-10", "yyyy-MM-dd"));
        assertEquals(31, TimeUtil.getDayDiff("2026-11-09", "2026-12-10", "yyyy-MM-dd"));
        // An unparseable date gives 0 instead of throwing.
        assertEquals(0, TimeUtil.getDayDiff("not a date", "2026-12-10", "yyyy-MM-dd"));
    }

    @Test
    public void durationsTypedAsClockTimes() {
        // 1*3600 + 2*60 + 3 = 3723; with two fields they are minutes and seconds, 1*60 + 15 = 75.
        assertEquals(3723, TimeUtil.getInstance().parseDurationSeconds("1:02:03"));
        assertEquals(75, TimeUtil.getInstance().parseDurationSeconds("01:15"));
        // Malformed or blank text returns -1.
        assertEquals(-1, TimeUtil.getInstance().parseDurationSeconds("1:x"));
        assertEquals(-1, TimeUtil.getInstance().parseDurationSeconds(" "));
    }

    @Test
    public void dayAcrossTheSpringClockChangeCountsAsOne() {
        TimeZone old = TimeZone.getDefault();
        // That day lasts only 23 hours there, so dividing elapsed milliseconds by 24 hours would
        // give 0; the finally block restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(1, TimeUtil.getDayDiff("2026-03-08", "2026-03-09", "yyyy-MM-dd"));
        } finally {
            TimeZone.setDefault(old);
        }
    }
}
