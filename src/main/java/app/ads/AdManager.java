/*
 * Keeps one lazily created instance that loads AdMob interstitial and native ads and holds the
 * newest native ad in a list. Each interstitial load builds a new ad object whose listener logs
 * analytics events. After every close the listener reloads from the default unit. On error code 3
 * it retries until more than five failures in a row. Native loads go through AdLoader, and
 * NativeAdListener handles their failures using the shared static counter. showInterstitial
 * displays only when the current ad reports it is loaded.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * 广告管理类
 */
public class AdManager {

    private InterstitialAd interstitial;
    private AdLoader nativeLoader;

    private static AdManager instance;
    public String appId = "YOUR_ADMOB_APP_ID";
    public String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";
    public String nativeAdUnitIdRetry = "YOUR_NATIVE_RETRY_AD_UNIT_ID";
    public String interstitialHighAdUnitId = "YOUR_INTERSTITIAL_HIGH_AD_UNIT_ID";
    public String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Native load failures since the last loaded native ad; NativeAdListener increments it and
     * reads it to cap retries.
     */
    static int loadFailures = 0;
    /**
     * Interstitial failures since the last successful load, reset in onAdLoaded.
     */
    static int interstitialFailures = 0;
    /**
     * Holds at most one ad, because each newly loaded ad clears the list first.
     */
    public ArrayList<UnifiedNativeAd> nativeAds = new ArrayList<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    //初始化admob
    public void initAds(Context context) {
        MobileAds.initialize(context, appId);
    }

    //加载插页式广告
    public void loadInterstitial(Context context, String adID) {
        // A fresh InterstitialAd replaces the previous one, so showInterstitial always works on
        // the latest request.
        interstitial = new InterstitialAd(context);
        Log.i("DEBUGADS", "loadInterstitialAds adID:" + adID);
        interstitial.setAdUnitId(adID);

        interstitial.loadAd(new AdRequest.Builder().build());

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                EventLogger.logEvent3(context, "ADS_FULLSCREEN_DISPLAY");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The next ad always comes from the default unit, whichever unit the closed ad
                // used.
                loadInterstitial(context, interstitialAdUnitId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("DEBUGADS", "onAdFailedToLoad errorCode:" + errorCode);
                interstitialFailures++;
                // The sixth failure in a row raises the counter to 6 and stops all retries until a
                // load succeeds.
                if (interstitialFailures > 5) {
                    return;
                }
                if (3 == errorCode) {
                    loadInterstitial(context, interstitialAdUnitId);
                }
            }

            @Override
            public void onAdLoaded() {
                interstitialFailures = 0;
                Log.i("DEBUGADS", "onAdLoaded");
                // Compares the loaded unit with the high unit to choose which success event to
                // log.
                if (interstitialHighAdUnitId.equals(interstitial.getAdUnitId())) {
                    EventLogger.logEvent3(context, "ADS_FULLSCREEN_GET_HIGH_OK");
                } else {
                    EventLogger.logEvent3(context, "ADS_FULLSCREEN_GET_DEF_OK");
                }
            }
        });
    }

    /**
     * 加载原生广告
     *
     * @param context
     */
    public void loadNativeAds(Context context, String adUnitId) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        Log.i("MobileAdsService", "load origin ads finished");
                        loadFailures = 0;
                        nativeAds.clear();
                        nativeAds.add(ad);
                    }
                });

        // The listener gets this manager so it can raise loadFailures and call loadNativeAds
        // again.
        nativeLoader = builder.withAdListener(new NativeAdListener(this, context)).build();

        nativeLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 插页式广告显示
     * */
    public void showInterstitial() {
        Log.i("DEBUGADS","showAds entry");
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                Log.i("DEBUGADS","showAds real");
                interstitial.setImmersiveMode(false);
                interstitial.show();
            }
        }
    }
}
