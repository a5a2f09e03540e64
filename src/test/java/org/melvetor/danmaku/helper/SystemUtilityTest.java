/*
 * Plain JUnit tests, with no Android runtime, for SystemUtility's time formatting, version parsing
 * and video format checks.
 */
package org.melvetor.danmaku.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SystemUtilityTest {
    @Test
    public void clipTimesShownAsClockTimes() {
        // Negative input clamps to 00:00. 1499 gives 00:01 and 1500 gives 00:02, so the value
        // rounds to the nearest second. One hour switches to h:mm:ss.
        assertArrayEquals(new String[] {"00:00", "00:01", "00:02", "01:00", "1:00:00"}, new String[] {
                SystemUtility.getTimeMinSecFormt(-5), SystemUtility.getTimeMinSecFormt(1499),
                SystemUtility.getTimeMinSecFormt(1500), SystemUtility.getTimeMinSecFormt(59500),
                SystemUtility.getTimeMinSecFormt(3600000)});
        // This variant truncates: 1999 ms gives 00:01, not 00:02.
        assertEquals("00:01", SystemUtility.getTimeMinSecNoMilliFormt(1999));
        // Rounds to tenths: 1449 gives 1.4 and 1450 gives 1.5. 59960 carries over into 01:00.0.
        assertArrayEquals(new String[] {"00:01.4", "00:01.5", "01:00.0"}, new String[] {
                SystemUtility.getTimeMinSecMsFormtRound(1449), SystemUtility.getTimeMinSecMsFormtRound(1450),
                SystemUtility.getTimeMinSecMsFormtRound(59960)});
        // 61005 ms splits into 1 minute, 1 second and 5 milliseconds, printed with three
        // millisecond digits.
        assertEquals("01:01.005", SystemUtility.formatMsecToMinuteAndMsec(61005));
        // The version digits are joined, so "1.1.7" gives 117.
        assertEquals(117, SystemUtility.getVersionNameCastNum("1.1.7"));
    }

    @Test
    public void videoFormatsTheEditorTakes() {
        // Extensions match regardless of case, and null gives false. The path variant uses only
        // the text after the path's last dot, so "/a.mp4/clip" is refused.
        assertArrayEquals(new boolean[] {true, true, false, false, true, false, false}, new boolean[] {
                SystemUtility.isSupVideoFormat("MP4"), SystemUtility.isSupVideoFormat("m3u8"),
                SystemUtility.isSupVideoFormat("mp3"), SystemUtility.isSupVideoFormat(null),
                SystemUtility.isSupVideoFormatPont("/a.b/clip.MKV"), SystemUtility.isSupVideoFormatPont("/a.mp4/clip"),
                SystemUtility.isSupVideoFormatPont("clip.jpg")});
        // Needs both a video extension and a non-null size array with nonzero values.
        assertArrayEquals(new boolean[] {true, false, false, false}, new boolean[] {
                SystemUtility.isSupportVideoEnFormat("/x.mp4", new int[] {1280, 720}),
                SystemUtility.isSupportVideoEnFormat("/x.mp4", new int[] {0, 0}),
                SystemUtility.isSupportVideoEnFormat("/x.mp4", null),
                SystemUtility.isSupportVideoEnFormat("/x.wav", new int[] {1280, 720})});
    }
}
