/*
 * Reads and writes a debug-logging flag stored as the boolean "log" in the private "user_info"
 * preferences. A null context reads as off and skips writes; Analytics checks this flag before
 * showing toasts.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LogSettings {

    public static boolean isLoggingEnabled(Context context) {
        if (context != null) {
            return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("log", false);
        } else {
            return false;
        }
    }

    public static void setLoggingEnabled(Context context, boolean logV) {
        if (context != null) {
            SharedPreferences editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            editor.edit().putBoolean("log", logV).apply();
        }
    }
}
