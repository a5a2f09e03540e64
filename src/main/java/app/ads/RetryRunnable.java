/*
 * Performs one delayed native ad retry. Error code 3 switches to the retry ad unit, and any other
 * code reloads the main native unit, using the listener's manager and context.
 */
package app.ads;

class RetryRunnable implements Runnable {
    final NativeAdListener adListener;
    final int errorCode;

    RetryRunnable(NativeAdListener adListener, int errorCode) {
        this.adListener = adListener;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (3 == errorCode) {
            adListener.manager.loadNativeAds(adListener.context, adListener.manager.nativeAdUnitIdRetry);
        } else {
            adListener.manager.loadNativeAds(adListener.context, adListener.manager.nativeAdUnitId);
        }
    }
}
