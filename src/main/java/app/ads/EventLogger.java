/*
 * Forwards event keys to Firebase Analytics, writing each to logcat first; logEvent3 is logEvent2
 * without a parameter bundle.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    public static void logEvent3(Context context, String paraKey) {
        logEvent2(context, paraKey, null);
    }

    public static void logEvent2(Context context, String paraKey, Bundle bundle) {
        Log.i("FIREBASE", "ParamKey:" + paraKey);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Logcat shows the unprefixed key, while Firebase receives, for example,
        // AADS_FULLSCREEN_DISPLAY.
        paraKey = "A" + paraKey;
        mFirebaseAnalytics.logEvent(paraKey, bundle);
    }
}
