package app.util;

import android.content.Context;

public class AppStatusUtil {
    // The app has no billing: every purchase check answers unpaid. Nothing in src/main sets this; only a test may.
    static boolean paid;

    /**
     * This always answers true and does not depend on paid.
     */
    public static Boolean isEnabled(Context context) {
        return true;
    }

    /**
     * Every tier check reads the same flag, so they can never disagree.
     */
    public static boolean isVip(Context context) {
        return paid;
    }

    public static boolean isPurchased(Context context) {
        return paid;
    }

    public static boolean isPro(Context context) {
        return paid;
    }

    public static boolean isMember(Context context) {
        return paid;
    }

    public static boolean isSubscribed(Context context) {
        return paid;
    }

    public static boolean isUnlocked(Context context) {
        return paid;
    }
}
