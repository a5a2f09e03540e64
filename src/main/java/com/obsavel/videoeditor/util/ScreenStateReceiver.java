/*
 * Forwards screen-on and screen-off broadcasts to one listener. registerListener stores the
 * listener and registers the receiver with the context given at construction. unregister clears
 * the listener first, so a broadcast that arrives afterwards is dropped in onReceive.
 */
package com.obsavel.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells its listener when the screen turns on or off, while registered. */
public class ScreenStateReceiver extends BroadcastReceiver {
    private final Context context;
    private ScreenStateListener listener;

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    public ScreenStateReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while no listener is set are ignored.
        if (listener == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        }
    }

    public void registerListener(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        listener = null;
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // unregister may be called twice or before registerListener.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
