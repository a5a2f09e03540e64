/*
 * Edits one text watermark item: its text, size, transparency and color, previewed among the other
 * watermark items. onCreate binds the views, then applyWatermarkMargins reads the intent, creates
 * a default item if none is passed, wires the seek bars and color picker, and rebuilds the items
 * via updateOrientation before placing the size bar. The edited view is found by item id through
 * toggleFullscreen and cached in textView. Size and alpha are written into textInfo only when a
 * drag ends, color at once. New text comes back from InputTextActivity, and OK returns the item
 * unless the locked-app check posts an event instead.
 */
package com.obsavel.cstwtmk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import com.obsavel.videoeditor.tool.Logger;

import app.analytics.Analytics;
import app.util.AppStatusUtil;

import com.obsavel.cstwtmk.event.PersonalizeWatermarkEvent;
import com.obsavel.cstwtmk.view.CustomWatermarkContainer;
import com.obsavel.cstwtmk.view.WatermarkTextView;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;

import org.greenrobot.eventbus.EventBus;

public class EditTextWatermarkActivity extends BaseWaterMarkEditActivity implements CustomWatermarkContainer.ActionControlListener {
    private static final String TAG = EditTextWatermarkActivity.class.getSimpleName();
    ImageView mRotationBtn;
    ImageView mEnlargeBtn;
    TextView mTextContentTv;
    SeekBar mSizeSeekBar;
    SeekBar mAlphaSeekBar;
    ViewGroup mParamEditLayout;
    ColorPickerOvalView mColorPanel;
    ColorPickerSeekBar mCpsbColorPickerSeekbar;
    boolean isFromToolsWindowView = false;
    private boolean isNew;
    /**
     * Cached view of the edited item, found lazily because the views are added only after the
     * listeners are wired.
     */
    WatermarkTextView textView;
    CustomWatermarkActivity.TextWatermarkItem textInfo;

	/**
	 * Only the view changes here; the item's alpha is written by the alpha seek bar's stop
	 * callback.
	 */
	private void applyAlpha(float alpha) {
		if (textView == null)
			textView = toggleFullscreen();
		if (textView != null) {
			textView.setAlpha(alpha);
		}
	}

    /**
     * Passes the item to the view first; during a drag textInfo.textSize still holds the old size
     * until the drag ends.
     */
    private void applyTextSize(float textSize) {
        if (textView == null)
            textView = toggleFullscreen();
        if (textView != null) {
            textView.setItemInfo(textInfo);
            textView.setTextSize(textSize);
        }
    }

	private void applyTextColor(int color) {
		if (textView == null)
			textView = toggleFullscreen();
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

    public void applyWatermarkMargins() {
        textInfo = (CustomWatermarkActivity.TextWatermarkItem) getIntent().getSerializableExtra("data");
        // Sets the base class's editMode from the orientation extra, true when absent.
        editMode = getIntent().getBooleanExtra("orientation", true);
        isNew = getIntent().getBooleanExtra("isNew", false);
        isFromToolsWindowView = getIntent().getBooleanExtra("isFromToolsWindowView", false);

        // Without passed data a fresh default item is edited instead.
        if (textInfo == null) {
            textInfo = new CustomWatermarkActivity.TextWatermarkItem();
        }
        mTextContentTv.setText(textInfo.titleName);
        // Set before the alpha listener exists, so this does not call applyAlpha.
        mAlphaSeekBar.setProgress((int) (textInfo.alpha * 100));
        // 500 is the progress range used by both size conversion helpers.
        mSizeSeekBar.setMax(500);
        mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Holds the size during one drag; it starts from the stored size, so a touch without
            // movement writes back an unchanged value.
            private float textSize;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves resize, so the setProgress in setupSizeSeekBar does not touch
                // the view.
                if (fromUser) {
                    textSize = progressToTextSize(progress);
                    Logger.error("textSize:" + textSize);
                    applyTextSize(textSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textSize = textInfo.textSize;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textInfo.textSize = textSize;
            }
        });
        mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private float alpha;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textInfo.alpha = alpha;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                alpha = textInfo.alpha;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // No fromUser check here, so any progress change also updates the view's alpha.
                alpha = progress / 100f;
                applyAlpha(alpha);
            }
        });
        mColorPanel.setColor(textInfo.textColor);
        mCpsbColorPickerSeekbar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekbar, int colorInt, final boolean fromUser) {
                // A user-chosen color is stored on the item at once, unlike size and alpha.
                if (fromUser) {
                    mColorPanel.setColor(colorInt);
                    applyTextColor(colorInt);
                    textInfo.textColor = colorInt;
                    Logger.error("colorInt:" + colorInt + " -1");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        mCpsbColorPickerSeekbar.setProgressFromColor(textInfo.textColor);
        Logger.error("Clr:" + mCpsbColorPickerSeekbar.getProgress());
        mViewContainer.setActionControlListener(this);
        // Items are added before the size bar is placed; the size listener ignores that
        // programmatic change.
        updateOrientation();
        setupSizeSeekBar();
    }

    /**
     * Rebuilds every item from the shared static list, passing the edited copy with selection true
     * in place of its list entry. A null list returns before even a new item is added.
     */
    private void updateOrientation() {
        if (CustomWatermarkActivity.WatermarkAdapter.items == null) {
            return;
        }
        for (int i = 0; i < CustomWatermarkActivity.WatermarkAdapter.items.size(); i++) {
            CustomWatermarkActivity.WatermarkItem item = CustomWatermarkActivity.WatermarkAdapter.items.get(i);
            if (item.type == 0) {
                if (item.id == textInfo.id) {
                    addTextView(textInfo, -1, true);
                } else {
                    addTextView((CustomWatermarkActivity.TextWatermarkItem) item, -1, false);
                }
            } else if (item.type == 1) {
                addImageView((CustomWatermarkActivity.ImageWatermarkItem) item, -1, false);
            }
        }
        if (isNew) {
            // A new item with no size gets 25, which the size bar shows as progress 89.
            if (textInfo.textSize == 0.0f) {
                textInfo.textSize =25f;
            }
            addTextView(textInfo, -1, true);
        }


    }

    /**
     * Returns the first text view whose item id matches the edited item, or null.
     */
    private WatermarkTextView toggleFullscreen() {
        int cnt = mViewContainer.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View childView = mViewContainer.getChildAt(i);
            if (childView instanceof WatermarkTextView) {
            	WatermarkTextView view = (WatermarkTextView) childView;
                if (view.getItemInfoId() == textInfo.id) {
                    return view;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 101 is InputTextActivity started from onViewClicked; the returned text
        // updates the item, the label and the preview.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String text = intent.getStringExtra("text");
            textInfo.titleName = text;
            mTextContentTv.setText(text);
            applyText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same order as the image editor: bind first so the views exist when the base onCreate
        // runs.
        setContentView(LayoutResources.activity_edit_text_watermark);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        Logger.getStackElement(mViewContainer.hashCode());
        applyWatermarkMargins();

    }

    /**
     * OK returns the item, and the text field opens InputTextActivity with the current text. While
     * the app is locked, a stored flag of 1 allows one save and is reset; otherwise an event is
     * posted and nothing is returned.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.okBtn) {
            Analytics.getInstance(this).logAction("PERSONALIZED_WATERMARK_CLICK_TEXT_OK2", TAG);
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

            data.putExtra("data", textInfo);
            data.putExtra("isNew", isNew);

            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.textContentTv) {
            Intent intent = new Intent(this, InputTextActivity.class);
            intent.putExtra("text", textInfo.titleName);

            startActivityForResult(intent, 101);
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
     * Same lazy lookup as the other apply methods; the item is pushed to the view before the text.
     */
    private void applyText(String text) {
        if (textView == null)
            textView = toggleFullscreen();
        if (textView != null) {
            textView.setItemInfo(textInfo);
            textView.setText(text);
        }
    }

    @Override
    protected void attachImageView(ImageView imageView, ViewGroup.LayoutParams params, int halfWidth) {
        mViewContainer.addView(imageView, params);
    }

    /**
     * Adds views straight to the container that toggleFullscreen searches.
     */
    @Override
    protected void attachTextView(WatermarkTextView textView, ViewGroup.LayoutParams params, int halfWidth) {
        mViewContainer.addView(textView, params);
    }

    /**
     * Sizes outside 13..80 give progress outside 0..500, which the seek bar clamps to its range.
     */
    private void setupSizeSeekBar() {
        Logger.error("textSize:" + textInfo.textSize);
        int progress = textSizeToProgress(textInfo.textSize);
        mSizeSeekBar.setProgress(progress);
    }

    // Maps text sizes 13..80 onto progress 0..500
    private int textSizeToProgress(float fontSize) {
        // Example: size 25 gives 12 / 67 * 500 = 89.55, truncated to 89.
        return (int) ((fontSize - 13.0f) * 1.0f / 67.0f * 500.0f);
    }

    /**
     * Inverse mapping, truncated to whole sizes: progress 89 gives 89 / 500 * 67 + 13 = 24.93, so
     * 24 and a round trip can lose one.
     */
    private int progressToTextSize(int progress) {
        return (int) (progress * 1.0f / 500.0f * 67.0f + 13.0f);
    }
}
