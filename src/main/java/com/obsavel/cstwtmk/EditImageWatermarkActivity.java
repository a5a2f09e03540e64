/*
 * Edits one image watermark item: the user picks its image, sets its size and transparency, and
 * sees it previewed among the other watermark items in the shared container. onCreate reads the
 * item and flags from the intent and shows the thumbnail and file name. It then wires both seek
 * bars through setupControls, which needs the screen size from toggleFullscreen first. Last,
 * applyWatermarkMargins rebuilds every item from the adapter's static list and marks the edited
 * one. Size is stored as width and height fractions of the screen, and the edited view is found by
 * item id and cached in watermarkView. OK returns the item and isNew as the result, unless a
 * locked app lacks the stored one-time flag, in which case an event is posted and the activity
 * stays open.
 */
package com.obsavel.cstwtmk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import com.obsavel.videoeditor.tool.Logger;

import app.analytics.Analytics;
import app.util.AppStatusUtil;

import com.obsavel.cstwtmk.event.PersonalizeWatermarkEvent;
import com.obsavel.cstwtmk.view.CustomWatermarkContainer;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.cstwtmk.view.WatermarkImageView;
import com.obsavel.cstwtmk.view.WatermarkTextView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class EditImageWatermarkActivity extends BaseWaterMarkEditActivity implements CustomWatermarkContainer.ActionControlListener {
    /**
     * Built from EditTextWatermarkActivity's class, so the analytics action logged on OK carries
     * that class's simple name.
     */
    private static final String TAG = EditTextWatermarkActivity.class.getSimpleName();
    WatermarkImageView watermarkView;
    Button mOkBtn;
    boolean isFromToolsWindowView = false;
    private boolean isNew;
    /**
     * Square of 20dp in pixels, set in onCreate and used to load the small thumbnail both at start
     * and after a new image is picked.
     */
    private Size thumbSize;
    /**
     * Last value from the alpha seek bar, progress divided by 100, so 0.0 to 1.0.
     */
    private float alpha;

    /**
     * Screen size in pixels from the display metrics; the ratio helpers divide by these, so they
     * must be set before any size work.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Smaller screen side, the yardstick for the default size (one third), the maximum (whole
     * side) and the minimum (one eighth).
     */
    private int shortestSide;
    /**
     * Seek bar range and shift computed by applySize; the size listener adds sizeOffset back to
     * the progress to recover the scale.
     */
    private int sizeMax;
    /**
     * Larger side of the image in pixels, or shortestSide when the image size is zero.
     */
    private int originMaxSide;
    private int sizeOffset;
    /**
     * Item being edited; replaced by the view's own item object whenever alpha or size changes, so
     * edits land on what the view holds.
     */
    CustomWatermarkActivity.ImageWatermarkItem itemInfo;

    ImageView mRotationBtn;
    ImageView mThumbIconIv;
    ImageView mEnlargeBtn;
    TextView mTextContentTv;
    SeekBar mSizeSeekBar;
    SeekBar mAlphaSeekBar;
    ViewGroup mParamEditLayout;

    /**
     * Finds the edited view lazily and caches it; if no matching view is in the container yet,
     * neither the view nor itemInfo.alpha changes.
     */
    private void applyAlpha(float alpha) {
        if (watermarkView == null)
            watermarkView = updateOrientation();
        if (watermarkView != null) {
            itemInfo = watermarkView.getItemInfo();
            itemInfo.alpha = alpha;
            watermarkView.setAlpha(alpha);
        }
    }

    private float heightToRatio(int targetHeight) {
        // Float division, so for example 540 on a 1920 screen gives 0.28125; a zero screenHeight
        // yields Infinity rather than an exception.
        return  (targetHeight) * 1.0f / screenHeight;
    }

    private float widthToRatio(int targetWidth) {
        return  (targetWidth) * 1.0f / screenWidth;
    }

    /**
     * The list is static and shared, so this shows every existing item; the edited item is added
     * in its place with selection true, and type 0 and type 1 are the only kinds added.
     */
    private void applyWatermarkMargins() {
        if (CustomWatermarkActivity.WatermarkAdapter.items == null) {
            Logger.error("itemEntities is null");
            return;
        } else {
            Logger.error("itemEntities not null");
        }
        for (int i = 0; i < CustomWatermarkActivity.WatermarkAdapter.items.size(); i++) {
            CustomWatermarkActivity.WatermarkItem item = CustomWatermarkActivity.WatermarkAdapter.items.get(i);
            Logger.error(item.toString());
            if (item.type == 0) {
                addTextView((CustomWatermarkActivity.TextWatermarkItem) item, -1, false);
            } else if (item.type == 1) {
                // The edited copy replaces the list entry, so unsaved edits show instead of the
                // stored version.
                if (item.id == itemInfo.id) {
                    addImageView(itemInfo, -1, true);
                } else {
                    addImageView((CustomWatermarkActivity.ImageWatermarkItem) item, -1, false);
                }
            }
        }
        // A new item is not yet in the list, so it is appended after the others; when the list is
        // null the early return skips this too.
        if (isNew) {
            addImageView(itemInfo, -1, true);
        }
    }

    /**
     * Returns the first image view whose item id matches the edited item, or null; callers cache
     * the result in watermarkView.
     */
    private WatermarkImageView updateOrientation() {
        int cnt = mViewContainer.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View childView = mViewContainer.getChildAt(i);
            if (childView instanceof WatermarkImageView) {
                WatermarkImageView view = (WatermarkImageView) childView;
                if (view.getItemInfoId() == itemInfo.id) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Must run before setupControls, because the default size, the scale range and both ratio
     * helpers depend on these values.
     */
    private void toggleFullscreen() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        shortestSide = Math.min(screenWidth, screenHeight);
    }

    private void setupControls() {
        mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 100 maps to alpha 0.0 to 1.0; there is no fromUser check, so the
                // setProgress below also calls applyAlpha.
                alpha = progress / 100f;
                applyAlpha(alpha);
            }
        });
        mAlphaSeekBar.setProgress((int) (itemInfo.alpha * 100));

        // Sets originMaxSide, which both the default scale below and applySize divide by.
        initOriginSize();
        float scale;
        // A zero width ratio means the item has no size yet, so a default is derived from the
        // image's real pixel size.
        if (itemInfo.widthRatio == 0) {
            Size targetSize = new Size(imageSize.getWidth(), imageSize.getHeight());
            //ATTENTION: when display in real scale, default size will exceed one third of shortestSide
            //so set as one third of shortestSide
            scale = 1.0f;
            // Example: a 1200x800 image with shortestSide 1080 exceeds 360, so scale = 360 / 1200
            // = 0.3 and the default size is 360x240.
            if (originMaxSide > shortestSide / 3) {
                scale = 1.0f * shortestSide / 3 / originMaxSide;
                targetSize.setWidth((int) (targetSize.getWidth() * scale));
                targetSize.setHeight((int) (targetSize.getHeight() * scale));
            }
            itemInfo.widthRatio = widthToRatio(targetSize.getWidth());
            itemInfo.heightRatio = heightToRatio(targetSize.getHeight());
        } else {
            // Recovers the scale from the stored ratio: widthRatio 0.25 on a 1080 screen with a
            // 540-pixel-wide image gives 0.5.
            scale = screenWidth * itemInfo.widthRatio / imageSize.getWidth();
        }
        // Sets the range and position before the size listener is attached, so this first
        // setProgress never calls updateRatios.
        applySize(scale);
        mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adding sizeOffset undoes the shift applySize applied, and dividing by 100000
                // turns progress back into a scale factor.
                float scale = (progress + sizeOffset) * 1.0f / 100000;
                int w = (int) (imageSize.getWidth() * scale + 0);
                // Width is truncated while height is rounded to the nearest pixel before both
                // become screen ratios.
                int h = (int) (imageSize.getHeight() * scale + 0.5);
                Logger.error("w:" + w + " h:" + h);
                float widthRatio = widthToRatio(w);
                float heightRatio = heightToRatio(h);
                Logger.error("widthRatio:" + widthRatio + " heightRatio:" + heightRatio);
                updateRatios(widthRatio, heightRatio);
            }
        });

        // The container reports its actions to this activity through the listener interface it
        // implements.
        mViewContainer.setActionControlListener(this);
    }

    /**
     * The zero guard keeps the later divisions by originMaxSide in setupControls and applySize
     * finite.
     */
    private void initOriginSize() {
        originMaxSide = Math.max(imageSize.getWidth(), imageSize.getHeight());
        if (originMaxSide == 0) {
            originMaxSide = shortestSide;
        }
        Logger.error("origin w = " + imageSize.getWidth() + ", origin h = " + imageSize.getHeight());
        Logger.error("screen shortest = " + shortestSide);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the image picker started from onViewClicked; other results and
        // cancelled picks are ignored.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String filePath = FileUtil.getPathFromUri(this, uri);
                    // GIFs are rejected by file extension, in lower or upper case only, before any
                    // state changes.
                    if (filePath != null && (filePath.endsWith(".gif") || filePath.endsWith(".GIF"))) {
                        Toast.makeText(this, StringResources.not_support_gif, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (watermarkView == null)
                        watermarkView = updateOrientation();

                    // The path and thumbnail are updated even when the edited view is not found;
                    // imageSize and the large preview change only when it is.
                    itemInfo.filePath = filePath;

                    showFileName(filePath);
                    loadImageInto(mThumbIconIv, filePath, thumbSize);
                    if (watermarkView != null) {
                        imageSize = createImageSize(filePath);
                        loadImageInto(watermarkView, filePath, imageSize);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and bound before super.onCreate, so the bound views already exist when
        // the base onCreate runs.
        setContentView(LayoutResources.activity_edit_image_watermark);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        toggleFullscreen();
        Logger.getStackElement(mViewContainer.hashCode());
        getIntent().getBooleanExtra("orientation", true);
        isNew = getIntent().getBooleanExtra("isNew", false);
        // Must be present: unlike the text editor no default item is created, and the steps below
        // dereference it.
        itemInfo = (CustomWatermarkActivity.ImageWatermarkItem) getIntent().getSerializableExtra("data");
        isFromToolsWindowView = getIntent().getBooleanExtra("isFromToolsWindowView", false);

        //limit imageThumb up to 20dp
        int widthAndHeight = DeviceUtil.dipToPx(this, 20);
        thumbSize = new Size(widthAndHeight, widthAndHeight);
        // The image size is read from the file only when it is not already set.
        if (imageSize == null) {
            imageSize = createImageSize(itemInfo.filePath);
        }

        loadImageInto(mThumbIconIv, itemInfo.filePath, thumbSize);

        showFileName(itemInfo.filePath);

        // Controls are set up before the items are rebuilt.
        setupControls();

        applyWatermarkMargins();

    }

    /**
     * OK saves, and the text field opens the image picker. While the app is locked, a stored flag
     * of 1 allows one save and is reset to 0; otherwise an event is posted and the activity stays
     * open.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.okBtn) {
            Analytics.getInstance(this).logAction("PERSONALIZED_WATERMARK_CLICK_IMAGE_OK", TAG);
            if (!AppStatusUtil.isUnlocked(this)) {
                SharedPreferences sp = getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
                int personalizeFlag = sp.getInt("personalize_watermark", 0);
                if (personalizeFlag == 1) {
                    SharedPreferences.Editor e = sp.edit();
                    e.putInt("personalize_watermark", 0);
                    e.apply();
                } else {
                    EventBus.getDefault().post(new PersonalizeWatermarkEvent(isFromToolsWindowView));
                    return;
                }
            }
            Intent data = new Intent();
            data.putExtra("data", itemInfo);
            data.putExtra("isNew", isNew);

            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.textContentTv) {
            Intent getImage = new Intent(Intent.ACTION_PICK);
            getImage.setType("image/*");

            startActivityForResult(getImage, 10);
        }

    }

    @Override
    protected void onEnterFullscreen() {
        mParamEditLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onExitFullscreen() {
        mParamEditLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same lazy lookup as applyAlpha; when no view is found the ratios are not stored and only the
     * log runs.
     */
    private void updateRatios(float widthRatio, float heightRatio) {
        if (watermarkView == null)
            watermarkView = updateOrientation();
        if (watermarkView != null) {
            itemInfo = watermarkView.getItemInfo();
            itemInfo.widthRatio = widthRatio;
            itemInfo.heightRatio = heightRatio;
            watermarkView.updateItemInfo(itemInfo);
        }
        Logger.error(itemInfo.toString());
    }

    /**
     * Adds every view straight to the container that updateOrientation later searches, using the
     * given layout params.
     */
    @Override
    protected void attachImageView(ImageView imgView, ViewGroup.LayoutParams params, int halfWidth) {
        mViewContainer.addView(imgView, params);
    }

    @Override
    protected void attachTextView(WatermarkTextView textView, ViewGroup.LayoutParams params, int halfHeight) {
        mViewContainer.addView(textView, params);
    }

    // Seek bar progress is the scale times 100000, shifted by the minimum scale
    private void applySize(float scale) {
        int mProgress = (int) (scale * 100000);
        // The maximum makes the longer side equal shortestSide; for 1200x800 on 1080 that is 0.9,
        // progress 90000.
        float maxScale = 1.0f * shortestSide / originMaxSide;
        int mProgressMax = (int) (maxScale * 100000);
        int mProgressMin;
        // The minimum is one eighth of shortestSide (11250 in that example), but an image already
        // that small cannot be shrunk below its real size, scale 1.0.
        if (originMaxSide > shortestSide / 8) {
            float minScale = 1.0f * shortestSide / 8 / originMaxSide;
            mProgressMin = (int) (minScale * 100000);
        } else {
            mProgressMin = 100000;
        }
        // Clamps so the range is never negative; the seek bar then has zero travel.
        if (mProgressMax < mProgressMin) {
            mProgressMax = mProgressMin;
        }
        sizeMax = mProgressMax - mProgressMin;
        sizeOffset = mProgressMin;
        mSizeSeekBar.setMax(sizeMax);
        // In the example the range is 78750 and the default scale 0.3 sits at progress 30000 -
        // 11250 = 18750.
        mSizeSeekBar.setProgress(mProgress - mProgressMin);
    }

    /**
     * Shows only the last path component, or the literal text "null" when there is no path.
     */
    private void showFileName(String filePath) {
        String file = "null";
        if (filePath != null) {
            file = new File(filePath).getName();
        }
        mTextContentTv.setText(file);
    }
}
