/*
 * Sends analytics events to Firebase Analytics and, when the LogSettings debug flag is on, also
 * shows each event as a short toast. Each log method gets the shared Firebase client through the
 * static instance, cleans the event name to fit Firebase rules and builds or takes a Bundle. It
 * then logs the event and calls showToast. The client and the singleton are both created lazily
 * and kept in static fields.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.LogSettings;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private Context context;
    private Handler handler;
    private static Analytics instance;

    public Analytics(Context context) {
        this.context = context;
    }

    /**
     * Keeps the context from the first call; later calls return the same object and ignore their
     * context.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) instance = new Analytics(context);
        return instance;
    }

    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Keeps only the first 100 characters, so a 150-character value becomes 100; null or empty
     * passes through unchanged.
     */
    private String truncate(String string) {
        if (!TextUtils.isEmpty(string) && string.length() > 100) {
            string = string.substring(0, 100);
        }
        return string;
    }

    /**
     * Posting to the main looper lets a caller on any thread show a toast; nothing is shown while
     * logging is off.
     */
    private void showToast(String txt) {
        if (LogSettings.isLoggingEnabled(context)) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(() -> {
                Toast t = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
                t.show();
            });
        }
    }

    /**
     * Example: "1st-event" gets "K" in front because it starts with a non-letter, then becomes
     * "K1st_event". The prefix counts toward the 40-character cut, and replace swaps every copy of
     * a bad character at once. Null or empty names come back unchanged.
     */
    private String sanitizeName(String name) {
        //From Firebase limits
        if (!TextUtils.isEmpty(name)) {
            //name is limited to 40 characters.
            if (!Character.isLetter(name.charAt(0))) {
                //Event names must start with an alphabetic character.
                name = "K" + name;
            }
            if (name.length() > 40) {
                name = name.substring(0, 40);
            }
            for (int i = 0; i < name.length(); i++) {
                if (!Character.isLetterOrDigit(name.charAt(i)) && name.charAt(i) != '_') {
                    name = name.replace(name.charAt(i), '_');
                }
            }
        }
        return name;
    }

    /**
     * Exceptions from getInstance are dropped and the field stays null, so the next call tries
     * again.
     */
    private FirebaseAnalytics getAnalytics() {
        if (firebaseAnalytics == null) {
            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            } catch (Exception e) {
                //ignore
            }
        }
        return firebaseAnalytics;
    }

    public void logAction(String event, String action) {
        FirebaseAnalytics analytics = instance.getAnalytics();
        Bundle bundle = new Bundle();
        action = truncate(action);
        bundle.putString("action", action);
        event = sanitizeName(event);
        analytics.logEvent(event, bundle);
        showToast(event + " " + action);
    }

    public void logActionWithParam(String event, String param, String value) {
        FirebaseAnalytics analytics = instance.getAnalytics();
        Bundle bundle = new Bundle();
        param = sanitizeName(param);
        bundle.putString(param, truncate(value));
        event = sanitizeName(event);
        analytics.logEvent(event, bundle);
        showToast(event + " " + param + " " + value);
    }

    public void logValue(String event, long value) {
        FirebaseAnalytics analytics = instance.getAnalytics();
        Bundle bundle = new Bundle();
        bundle.putLong("value", value);
        event = sanitizeName(event);
        analytics.logEvent(event, bundle);
        showToast(event + " " + value);
    }

    /**
     * The caller's bundle is logged as given; its keys are not cleaned.
     */
    public void logBundle(String event, Bundle bundle) {
        FirebaseAnalytics analytics = instance.getAnalytics();
        event = sanitizeName(event);
        analytics.logEvent(event, bundle);
        showToast(event + " " + bundle.toString());
    }
}
