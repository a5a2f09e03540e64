/*
 * A Dialog that resizes its own window width every time content is set. Each setContentView
 * overload lets the superclass install the content first, then calls fitToScreen, which calls
 * applyWidth with tablet halving turned on.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.util.DeviceUtil;

/**
 * 自适应对话框，设置内容后按屏幕宽度调整弹窗宽度
 */
public class AdaptiveDialog extends Dialog {


    public AdaptiveDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 按屏幕宽度设置弹框宽度
     *
     * @param dialog
     */
    public void fitToScreen(Dialog dialog) {
        // Always passes true, so on a tablet the dialog takes only half of the usable width.
        applyWidth(dialog, true);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The width is applied after the content is installed, so the window attributes are
        // changed on the window that now holds the content.
        fitToScreen(AdaptiveDialog.this);
    }

    /**
     * 应用弹窗宽度
     *
     * @param dialog
     * @param apply  平板上是否只用一半宽度
     */
    public void applyWidth(Dialog dialog, boolean apply) {
        Context context = dialog.getContext();
        int windowMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_size);
        // Usable width is the screen width minus the margin on both sides; for example, 1080 px
        // with a 48 px margin gives 984 px, or 492 px on a tablet when apply is true.
        int dialogWindowWidth = context.getResources().getDisplayMetrics().widthPixels - windowMargin * 2;
        int appliedDialogWindowWidth;
        if (DeviceUtil.isTablet(context) && apply) {
            appliedDialogWindowWidth = dialogWindowWidth / 2;
        } else {
            appliedDialogWindowWidth = dialogWindowWidth;
        }
        // Edits the window's current attributes and writes them back, because changing params
        // alone does not resize the window.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = appliedDialogWindowWidth;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        fitToScreen(AdaptiveDialog.this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        fitToScreen(AdaptiveDialog.this);
    }
}
