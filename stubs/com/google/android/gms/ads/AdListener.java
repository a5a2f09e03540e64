// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not rebuilt): no ad ever loads,
// so a listener only ever hears onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
