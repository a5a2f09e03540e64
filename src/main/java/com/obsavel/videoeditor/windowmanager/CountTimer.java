/*
 * Shows the whole seconds left on each tick. When the count finishes, it removes the feedback
 * window and shows the small float window unless the video float window preference is set.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.obsavel.videoeditor.tool.Prefs;

/**
 * 录制前倒计时: 每秒刷新数字, 结束时收起倒计时窗并恢复悬浮窗
 */
public class CountTimer extends CountDownTimer {
    private final TextView textView;
    private final Context context;

    public CountTimer(long millisInFuture, long countDownInterval, TextView textView, Context context) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2999 ms left shows "2".
        textView.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        FloatWindowManager.removeFeedbackWindow(context);
        if (!Prefs.isVideoFloatWindow(context)) {
            FloatWindowManager.showSmallWindow(context, false);
        }
    }
}
