package com.obsavel.videoeditor.util;

import android.view.View;

/** Guards a view against a second click within the given time. */
public class ClickUtil {
    private static final ClickUtil instance = new ClickUtil();
    private View lastView;
    private long lastTime;

    public static ClickUtil getInstance() {
        return instance;
    }

    /** true when the same view was clicked less than interval ms ago. */
    public synchronized boolean isFastClick(View view, long interval) {
        long now = System.currentTimeMillis();
        if (view == lastView && now - lastTime >= 0 && now - lastTime < interval) {
            return true;
        }
        lastView = view;
        lastTime = now;
        return false;
    }
}
