// Stand-in for the Facebook SDK's ShareDialog (facebook-share is not rebuilt): its callback is registered under
// the SDK's share request code; a share result reaching it reports 'cancelled'.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    /** The Facebook SDK's request code for share dialogs (0xface + 1). */
    private static final int REQUEST_CODE = 0xface + 1;

    /**
     * The activity is not kept; nothing is ever shown.
     */
    public ShareDialog(Activity activity) {
    }

    private FacebookCallback<Sharer.Result> callback;

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    /** No Facebook app runs here: the share is reported cancelled. */
    public void show(ShareLinkContent content) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
