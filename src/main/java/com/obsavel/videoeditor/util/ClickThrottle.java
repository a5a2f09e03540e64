/*
 * Throttles clicks across the whole app through one static timestamp shared by every caller.
 */
package com.obsavel.videoeditor.util;

public class ClickThrottle {
    private static long lastTime;

    /**
     * 判断当前点击事件是否为快速重复点击
     * @param waitTime 判断的毫秒值
     * @return 是否为快速重复点击
     */
    public static boolean isRapidRepeat(int waitTime) {
        long cur = System.currentTimeMillis();
        // A rejected click leaves lastTime unchanged, so the window runs from the last accepted
        // click. Example with waitTime 500: a click accepted at 1000 ms, then 1300 is rejected and
        // 1600 is accepted. Zero elapsed time is not treated as a repeat.
        if (0 < cur - lastTime && cur - lastTime < waitTime) {
            return true;
        }
        lastTime = cur;
        return false;
    }
}
