/*
 * Counts native ad load failures in the manager's shared counter. For each of the first five, it
 * schedules a RetryRunnable five seconds later, which picks the ad unit from the error code.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * 广告监听
 * */
class NativeAdListener extends AdListener {
    final AdManager manager;
    final Context context;

    NativeAdListener(AdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(int errCode) {
        manager.loadFailures++;
        if (manager.loadFailures <= 5) {
            // 5秒后重试加载
            Log.i("GoogleAdsUtils", "加载原生广告失败，重试:" + manager.loadFailures + "errCode:" + errCode);
            // A no-argument Handler binds to the calling thread's Looper, so the retry runs on
            // that thread.
            Handler handler = new Handler();
            handler.postDelayed(new RetryRunnable(this, errCode), 5000);
        }
    }
}
