/*
 * Base screen for editing watermark overlays: subclasses decide where text and image views go
 * through the attach methods and react to fullscreen changes through the enter and exit hooks.
 * This class runs the toolbar, the fullscreen switch, the orientation and image sizing. The
 * container's enlarge action flips a shared OrientationState flag. Entering fullscreen hides
 * system UI, stretches the container to match_parent and posts FullscreenEvent(true); leaving
 * restores these and posts false. Back or pause while fullscreen leaves fullscreen first.
 */
package com.obsavel.cstwtmk;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.obsavel.cstwtmk.event.FullscreenEvent;
import com.obsavel.cstwtmk.event.PersonalizeWatermarkEvent;
import com.obsavel.cstwtmk.view.CustomWatermarkContainer;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.cstwtmk.view.WatermarkImageView;
import com.obsavel.cstwtmk.view.WatermarkTextView;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.unlock.UnlockPrompt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

public abstract class BaseWaterMarkEditActivity extends AppCompatActivity implements CustomWatermarkContainer.ActionControlListener {
    /**
     * Package-private so BaseWaterMarkEditActivity_ViewBinding can assign the toolbar and
     * container views.
     */
    Toolbar mToolbar;
    CustomWatermarkContainer mViewContainer;

    /**
     * Display size of the first image added; later images get their own size but never overwrite
     * this one.
     */
    protected Size imageSize;

    protected boolean editMode = true;

    private void setContainerVisible(boolean visible) {
        // Passes the fullscreen flag to the container's enlarge icon.
        mViewContainer.setEnlargeIcon(visible);
    }

    private void applyWatermarkMargins() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewContainer.actionView.getLayoutParams();
        // The action view sits 20dp from the bottom-right corner in fullscreen and 10dp otherwise.
        if (OrientationState.isFlipped()) {
            layoutParams.bottomMargin = layoutParams.rightMargin = DeviceUtil.dipToPx(this, 20);
        } else {
            layoutParams.bottomMargin = layoutParams.rightMargin = DeviceUtil.dipToPx(this, 10);
        }
        mViewContainer.actionView.setLayoutParams(layoutParams);
    }

    private void updateOrientation() {
        // Maps the shared vertical flag to a portrait request and anything else to a landscape
        // request.
        if (!OrientationState.isVertical()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void toggleFullscreen() {
        // Flips the flag first, so the enter or exit branch, the icon and the margins all read the
        // new state.
        OrientationState.toggleFlipped();

        if (OrientationState.isFlipped()) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
        setContainerVisible(OrientationState.isFlipped());
        applyWatermarkMargins();
    }

    protected abstract void attachImageView(ImageView imageView, ViewGroup.LayoutParams layoutParams, int index);

    protected abstract void attachTextView(WatermarkTextView watermarkTextView, ViewGroup.LayoutParams layoutParams, int index);

    protected void addTextView(CustomWatermarkActivity.TextWatermarkItem item, int index, boolean isCurrentEditView) {
        WatermarkTextView tv = new WatermarkTextView(this,item,0);
        tv.setText(item.titleName);
        tv.setTextColor(item.textColor);
        tv.setAlpha(item.alpha);
        tv.setTextSize(item.textSize);
        tv.setIsCurrentEditView(isCurrentEditView);
        tv.setItemInfo(item);
        // -2 is WRAP_CONTENT; the subclass decides where the view goes and at which child index.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        attachTextView(tv, layoutParams, index);
        Logger.error("addTextView");
    }

    @Override
    public void onEnlarge() {
        toggleFullscreen();
    }

    @Override
    public void onRotate() {
        // The selection is always cleared, but the orientation request is only renewed in
        // fullscreen.
        clearSelection();
        if (OrientationState.isFlipped()) {
            updateOrientation();
        }
    }

    protected void enterFullscreen() {
        mToolbar.setVisibility(View.GONE);
        // Immersive sticky mode keeps the bars hidden; a swipe only shows them for a moment.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        onEnterFullscreen();

        // -1 is MATCH_PARENT, so the container fills the window only after the subclass hook has
        // run.
        setContainerSize(-1, -1);
        updateOrientation();
        EventBus.getDefault().post(new FullscreenEvent(true));
    }

    protected abstract void onEnterFullscreen();

    protected void clearSelection() {
        mViewContainer.refreshLayout();
    }

    protected void exitFullscreen() {
        mToolbar.setVisibility(View.VISIBLE);
        this.getWindow().getDecorView().setSystemUiVisibility(0);
        onExitFullscreen();

        // Always returns to portrait, whatever the vertical flag holds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContainerSize(-2, -2);
        EventBus.getDefault().post(new FullscreenEvent(false));
    }

    protected abstract void onExitFullscreen();

    @Override
    public void onBackPressed() {
        if (OrientationState.isFlipped()) {
            toggleFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringResources.custom_watermark_title);
        }
        // Needed for the @Subscribe handler below, and paired with unregister in onDestroy so the
        // bus drops this activity.
        EventBus.getDefault().register(this);
    }

    /** OK on a locked custom watermark: nothing is saved, the unlock prompt shows as the settings' watermark switch shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PersonalizeWatermarkEvent event) {
        UnlockPrompt.show(this, "watermark");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes the screen instead of navigating to a parent.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaves fullscreen so the system bars and orientation are restored before the screen goes
        // away.
        if (OrientationState.isFlipped()) {
            toggleFullscreen();
        }
    }

    protected void addImageView(CustomWatermarkActivity.ImageWatermarkItem item, int index, boolean isCurrentEditView) {
        WatermarkImageView iv = new WatermarkImageView(this);
        iv.setItemInfo(item);
        iv.setAlpha(item.alpha);
        iv.setIsCurrentEditView(isCurrentEditView);
        // Each item is sized from its own file; only the first sets imageSize.
        Size itemSize = createImageSize(item.filePath);
        if (imageSize == null) {
            imageSize = itemSize;
        }
        // FIT_XY stretches the drawable to the view, but the size below already keeps the aspect
        // ratio, so nothing is distorted.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        loadImageInto(iv, item.filePath, itemSize);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        attachImageView(iv, layoutParams, index);
        Logger.error("addImageView");
    }

    private void setContainerSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mViewContainer.setLayoutParams(layoutParams);
    }

    public Size createImageSize(String imageFilePath) {
        int[] bounds = readImageSize(imageFilePath, false);
        Size size = new Size(bounds[0], bounds[1]);
        scaleToFit(size);
        return size;
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. Unless
     * ignoreRotation is true, a 90 or 270 degree EXIF rotation swaps them, so a 4000x3000 photo
     * tagged 90 comes back as 3000x4000.
     */
    public int[] readImageSize(String imageFilePath, boolean ignoreRotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);
        int[] bounds = new int[]{options.outWidth, options.outHeight};
        if (!ignoreRotation) {
            int exifOrientation = BitmapRotator.getExifOrientation(imageFilePath);
            int rotation = BitmapRotator.exifToDegrees(exifOrientation);
            Logger.error("exifOrientation:" + exifOrientation);
            Logger.error("rotation:" + rotation);
            if (rotation == 90 || rotation == 270) {
                int temp = bounds[0];
                bounds[0] = bounds[1];
                bounds[1] = temp;
            }
        }
        return bounds;
    }

    public void loadImageInto(ImageView target, String imageFilePath, Size bounds) {
        // override makes Glide decode at the scaled size instead of the full file resolution.
        RequestBuilder<Drawable> rb = Glide.with(this).load(imageFilePath);
        rb = rb.override(bounds.getWidth(), bounds.getHeight());
        rb.into(target);
    }

    /**
     * Changes the given Size in place, so callers see the new values. Example on a 1080 px wide
     * screen: maxwidth = 1080 * 0.4 + 0.5 = 432.5, truncated to 432. A 4000x3000 image gets
     * newHeight = 432 * 0.75 + 0.5 = 324.5, truncated to 324, giving 432x324. Square images take
     * the height branch, and images whose longer side is 432 or less are left unchanged.
     */
    public void scaleToFit(Size size) {
        Logger.error("origin size:" + size.toString());

        float scale = 0.4f;
        int maxwidth = (int) ((float) getResources().getDisplayMetrics().widthPixels * scale + 0.5f);
        int newLength;
        boolean isWidth;
        if (size.getWidth() > size.getHeight()) {
            isWidth = true;
            newLength = size.getWidth();
        } else {
            isWidth = false;
            newLength = size.getHeight();
        }

        // the longer side is limited to maxwidth, the other side keeps the aspect ratio
        if (newLength > maxwidth) {
            if (isWidth) {
                int newHeight = (int) (maxwidth * (size.getHeight() * 1f / size.getWidth()) + 0.5f);
                size.setWidth(maxwidth);
                size.setHeight(newHeight);
            } else {
                int newWidth = (int) (maxwidth * (size.getWidth() * 1f) / size.getHeight() + 0.5f);
                size.setWidth(newWidth);
                size.setHeight(maxwidth);
            }
        }

        Logger.error("scaled size:" + size.toString());
    }
}
