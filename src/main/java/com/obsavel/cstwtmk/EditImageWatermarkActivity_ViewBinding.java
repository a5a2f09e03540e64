/*
 * Binds the image watermark editor's views by id. The constructor first lets the parent binding
 * handle the base fields, then stores each required view into the activity's fields and sends
 * clicks on OK and the text field to onViewClicked through debounced listeners. unbind clears
 * those fields and listeners before the parent's unbind.
 */
package com.obsavel.cstwtmk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class EditImageWatermarkActivity_ViewBinding extends BaseWaterMarkEditActivity_ViewBinding {
  /**
   * Set to null by unbind, which makes a second unbind throw.
   */
  private EditImageWatermarkActivity target3;

  /**
   * The two clickable views are kept so unbind can remove their listeners.
   */
  private View okBtnView;

  private View textContentView;

  public EditImageWatermarkActivity_ViewBinding(final EditImageWatermarkActivity target3, View source) {
    super(target3, source);

    this.target3 = target3;

    View view;
    // Throws when the layout has no view with this id; the description text names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.okBtn, "field 'mOkBtn' and method 'onViewClicked'");
    target3.mOkBtn = Utils.castView(view, R.id.okBtn, "field 'mOkBtn'", Button.class);
    okBtnView = view;
    // Debouncing drops clicks that arrive before the previous one has been handled, so a double
    // tap cannot save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target3.onViewClicked(v);
      }
    });
    target3.mRotationBtn = Utils.findRequiredViewAsType(source, R.id.rotationBtn, "field 'mRotationBtn'", ImageView.class);
    target3.mThumbIconIv = Utils.findRequiredViewAsType(source, R.id.thumbIconIv, "field 'mThumbIconIv'", ImageView.class);
    target3.mEnlargeBtn = Utils.findRequiredViewAsType(source, R.id.enlargeBtn, "field 'mEnlargeBtn'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.textContentTv, "field 'mTextContentTv' and method 'onViewClicked'");
    target3.mTextContentTv = Utils.castView(view, R.id.textContentTv, "field 'mTextContentTv'", TextView.class);
    textContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target3.onViewClicked(v);
      }
    });
    target3.mSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.sizeSeekBar, "field 'mSizeSeekBar'", SeekBar.class);
    target3.mAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.alphaSeekBar, "field 'mAlphaSeekBar'", SeekBar.class);
    target3.mParamEditLayout = Utils.findRequiredViewAsType(source, R.id.paramEditLayout, "field 'mParamEditLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    EditImageWatermarkActivity target3 = this.target3;
    // Guards against unbinding twice.
    if (target3 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target3 = null;

    target3.mOkBtn = null;
    target3.mRotationBtn = null;
    target3.mThumbIconIv = null;
    target3.mEnlargeBtn = null;
    target3.mTextContentTv = null;
    target3.mSizeSeekBar = null;
    target3.mAlphaSeekBar = null;
    target3.mParamEditLayout = null;

    // Listeners are removed so the views no longer call back into the activity.
    okBtnView.setOnClickListener(null);
    okBtnView = null;
    textContentView.setOnClickListener(null);
    textContentView = null;

    super.unbind();
  }
}
