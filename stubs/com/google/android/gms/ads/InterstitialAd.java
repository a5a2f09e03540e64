// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not rebuilt):
// a load always fails (the listener hears onAdFailedToLoad), so it is never loaded and never shows.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // the listener may be set right after loadAd: read it when the failure is delivered
        AdRequest.reportFailed(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void setImmersiveMode(boolean immersive) {
    }

    public void show() {
    }
}
