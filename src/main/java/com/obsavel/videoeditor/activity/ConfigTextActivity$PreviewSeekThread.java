package com.obsavel.videoeditor.activity;

import android.os.Message;
import android.view.View;

class ConfigTextActivity$PreviewSeekThread extends Thread {

    final ConfigTextActivity activity;
    private final float seekTime;

    ConfigTextActivity$PreviewSeekThread(ConfigTextActivity activity, float seekTime) {
        this.activity = activity;
        this.seekTime = seekTime;
    }

    @Override
    public void run() {
        this.activity.puzzleView.setVisibility(View.VISIBLE);
        this.activity.puzzleView.setIsDrawShow(true);
        if (this.activity.currentText == null) {
            return;
        }
        boolean isEffectFlg = (this.activity.currentText.textModifyViewWidth != ConfigTextActivity.glViewWidth
                || this.activity.currentText.textModifyViewHeight != ConfigTextActivity.glViewHeight);
        if (isEffectFlg && this.activity.currentText.effectMode == 1) {
            Message message = new Message();
            message.obj = this.activity.currentText.effectMode;
            message.what = 13;
            if (this.activity.handler != null) {
                this.activity.handler.sendMessage(message);
            }
        }

        if ((this.activity.currentText.textModifyViewWidth != ConfigTextActivity.glViewWidth)
                || (this.activity.currentText.textModifyViewHeight != ConfigTextActivity.glViewHeight)) {
            this.activity.applyFreeCellMatrix(false);
        }

        this.activity.applyFreeCellMatrix(false);
        if (isEffectFlg && this.activity.currentText.effectMode == 1) {
            if (this.activity.handler != null) {
                this.activity.handler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        activity.onSeekRequested(false, seekTime);
                    }
                }, 500L);
            }
        }

    }
}
