// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not rebuilt).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    private AdRequest() {
    }

    /** Reports the load as failed to the listener, on the main thread, as the SDK would. */
    static void reportFailed(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
                }
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
