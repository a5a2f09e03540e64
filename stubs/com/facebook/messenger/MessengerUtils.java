// Stand-in for the Facebook Messenger SDK's MessengerUtils (facebook-messenger is not rebuilt):
// the share to Messenger is cancelled; nothing is sent.
package com.facebook.messenger;

import android.app.Activity;
import android.util.Log;

public class MessengerUtils {
    /**
     * Nothing starts, so requestCode never comes back to onActivityResult.
     */
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Log.i("MessengerUtils", "share to Messenger cancelled: Messenger sharing is not available");
    }
}
