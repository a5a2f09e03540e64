/*
 * Binds the text watermark editor's views and clicks in the style of Butter Knife generated code.
 * The constructor first lets the base binding do its work. It then looks up each required view in
 * source, assigns it to the activity's fields, and sends clicks on the OK button and the text view
 * to onViewClicked. unbind undoes this in reverse: it clears the fields, detaches the two
 * listeners and then calls the base unbind.
 */
package com.obsavel.cstwtmk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;

public class EditTextWatermarkActivity_ViewBinding extends BaseWaterMarkEditActivity_ViewBinding {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private EditTextWatermarkActivity target2;

  /**
   * The two clickable views are kept only so unbind can remove their listeners.
   */
  private View okBtnView;

  private View textContentView;

  public EditTextWatermarkActivity_ViewBinding(final EditTextWatermarkActivity target2, View source) {
    // The base binding runs first, so its shared fields exist before this subclass binds its own.
    super(target2, source);

    this.target2 = target2;

    View view;
    // findRequiredView throws if the layout lacks this id. The debouncing listener drops repeated
    // clicks that arrive in quick succession.
    view = Utils.findRequiredView(source, R.id.okBtn, "method 'onViewClicked'");
    okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target2.onViewClicked(v);
      }
    });
    target2.mRotationBtn = Utils.findRequiredViewAsType(source, R.id.rotationBtn, "field 'mRotationBtn'", ImageView.class);
    target2.mEnlargeBtn = Utils.findRequiredViewAsType(source, R.id.enlargeBtn, "field 'mEnlargeBtn'", ImageView.class);
    // One view is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.textContentTv, "field 'mTextContentTv' and method 'onViewClicked'");
    target2.mTextContentTv = Utils.castView(view, R.id.textContentTv, "field 'mTextContentTv'", TextView.class);
    textContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target2.onViewClicked(v);
      }
    });
    target2.mSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'mSizeSeekBar'", SeekBar.class);
    target2.mAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.alphaSeekBar, "field 'mAlphaSeekBar'", SeekBar.class);
    target2.mParamEditLayout = Utils.findRequiredViewAsType(source, R.id.paramEditLayout, "field 'mParamEditLayout'", ViewGroup.class);
    target2.mColorPanel = Utils.findRequiredViewAsType(source, R.id.color_panel, "field 'mColorPanel'", ColorPickerOvalView.class);
    target2.mCpsbColorPickerSeekbar = Utils.findRequiredViewAsType(source, R.id.cpsb_color_picker_seekbar, "field 'mCpsbColorPickerSeekbar'", ColorPickerSeekBar.class);
  }

  @Override
  public void unbind() {
    EditTextWatermarkActivity target2 = this.target2;
    // Calling unbind twice throws instead of failing silently.
    if (target2 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target2 = null;

    target2.mRotationBtn = null;
    target2.mEnlargeBtn = null;
    target2.mTextContentTv = null;
    target2.mSizeSeekBar = null;
    target2.mAlphaSeekBar = null;
    target2.mParamEditLayout = null;
    target2.mColorPanel = null;
    target2.mCpsbColorPickerSeekbar = null;

    okBtnView.setOnClickListener(null);
    okBtnView = null;
    textContentView.setOnClickListener(null);
    textContentView = null;

    // The base unbind runs last, mirroring the constructor's order.
    super.unbind();
  }
}
