package app.util;

import android.content.Context;

public class AppStatusUtil {
    public static Boolean isEnabled(Context context) {
        return true;
    }
}
