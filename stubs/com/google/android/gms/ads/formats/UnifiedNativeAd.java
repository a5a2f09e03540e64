// Stand-in for Google Mobile Ads' UnifiedNativeAd (play-services-ads is not rebuilt): no instance is ever loaded.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
