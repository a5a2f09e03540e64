package com.obsavel.videoeditor.unlock;

import android.content.Context;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

/**
 * Tells the user a paid tool is locked. The app has no billing and its ads never load, so nothing here can unlock
 * it (the feature key stays unset).
 */
public class UnlockPrompt {

    public static void show(Context context, String featureKey) {
        // Logged before the dialog, with the feature key as the value. The message is the same for
        // every key.
        AnalyticsEvents.logEventWithValue(context, "UNLOCK_PROMPT_SHOW", featureKey);
        DialogUtils.showMessageDialog(context, context.getString(R.string.share_facebook_unlock_fail), true);
    }
}
