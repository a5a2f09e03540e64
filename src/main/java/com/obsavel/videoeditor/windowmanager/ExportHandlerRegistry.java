/*
 * Acts as an uncaught-exception handler that ignores every exception; wrapHandler only builds a
 * weak reference to the given handler.
 */
package com.obsavel.videoeditor.windowmanager;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class ExportHandlerRegistry implements Thread.UncaughtExceptionHandler {

    public static void wrapHandler(Handler handler) {
        new WeakReference<Handler>(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
    }
}
