package com.obsavel.videoeditor.windowmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands a pause or resume request (the "pauseState" extra) to the floating window service, which applies it. */
public class PauseStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the extra are ignored.
        if (intent != null && intent.hasExtra("pauseState")) {
            Intent service = new Intent(context, FloatWindowService.class);
            // Passed on as a boolean; an extra of another type arrives as false.
            service.putExtra("pauseState", intent.getBooleanExtra("pauseState", false));
            context.startService(service);
        }
    }
}
