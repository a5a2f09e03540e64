/*
 * The receiver exists only after setOnHomePressedListener runs, so that call must come before
 * startWatch; until then startWatch and stopWatch do nothing. Once registered, the receiver reads
 * the broadcast's "reason" extra and passes "homekey" and "recentapps" to the listener. Broadcasts
 * with any other reason are dropped.
 */
package com.obsavel.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Hears the home key (and the recent-apps long press) through the system's close-dialogs broadcast. */
public class HomeKeyWatcher {
    private final Context context;
    /**
     * One filter is built per watcher and reused on every registration.
     */
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private HomeKeyListener listener;
    private BroadcastReceiver receiver;

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(HomeKeyListener listener) {
        this.listener = listener;
        // Each call builds a fresh receiver. Call stopWatch before this if already watching, since
        // stopWatch unregisters only the receiver held at that moment.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                if (reason == null || HomeKeyWatcher.this.listener == null) {
                    return;
                }
                if (reason.equals("homekey")) {
                    HomeKeyWatcher.this.listener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    HomeKeyWatcher.this.listener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            try {
                // Android throws IllegalArgumentException for a receiver that is not registered,
                // such as stopWatch without startWatch or stopWatch called twice. Swallowing it
                // lets stopWatch be called any number of times.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
