/*
 * Binds the settings screen's views into a SettingFragment and routes their clicks back to it. The
 * constructor looks up each view by id in the source layout and writes it into the fragment's
 * fields. For six clickable views it also attaches a debounced listener that calls
 * target.onViewClicked. Those six views are kept here so unbind can detach their listeners and
 * drop every reference. unbind may run once after construction; a second call throws.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bound views; set in the constructor and nulled by unbind, which
   * uses null to detect a repeated unbind.
   */
  private SettingFragment target;

  /**
   * Each of these six fields keeps a clicked view so unbind can remove its listener, including
   * views that have no matching fragment field.
   */
  private View viewVideoTermsRestore;

  private View viewSavePathLayout;

  private View viewRateUs;

  private View viewCustomWatermarks;

  private View viewSettingTheme;

  private View viewTouchEffectSetting;

  /**
   * Each findRequiredView call throws if the id is absent from source, so the layout must contain
   * all thirteen ids used here.
   */
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    target.mSavePathTv = Utils.findRequiredViewAsType(source, R.id.savePathTv, "field 'mSavePathTv'", RobotoRegularTextView.class);
    target.mSavePathNameTv = Utils.findRequiredViewAsType(source, R.id.savePathNameTv, "field 'mSavePathNameTv'", RobotoRegularTextView.class);
    target.mWaterMarkSwitchCompat = Utils.findRequiredViewAsType(source, R.id.waterMarkSwitcher, "field 'mWaterMarkSwitchCompat'", SwitchCompat.class);
    target.mProBadgeIv = Utils.findRequiredView(source, R.id.proBadgeIv, "field 'mProBadgeIv'");
    target.mCustomProBadgeIv = Utils.findRequiredView(source, R.id.customProBadgeIv, "field 'mCustomProBadgeIv'");
    // One lookup serves both the llVideoTermsRestore field and its click listener; castView checks
    // that the view is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_video_terms_restore, "field 'llVideoTermsRestore' and method 'onViewClicked'");
    target.llVideoTermsRestore = Utils.castView(view, R.id.ll_video_terms_restore, "field 'llVideoTermsRestore'", LinearLayout.class);
    viewVideoTermsRestore = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // rapid taps reach onViewClicked once; every listener passes the clicked view to the same
    // fragment handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.sc_screen_off_continue_recording = Utils.findRequiredViewAsType(source, R.id.sc_screen_off_continue_recording, "field 'sc_screen_off_continue_recording'", SwitchCompat.class);
    target.tvSettingTheme = Utils.findRequiredViewAsType(source, R.id.tv_setting_theme, "field 'tvSettingTheme'", RobotoRegularTextView.class);
    // The remaining views have only click bindings, so they are held in the local variable and in
    // the matching field here, not in the fragment.
    view = Utils.findRequiredView(source, R.id.savePathLayout, "method 'onViewClicked'");
    viewSavePathLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rateUsLl, "method 'onViewClicked'");
    viewRateUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.customWatermarksRL, "method 'onViewClicked'");
    viewCustomWatermarks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_theme, "method 'onViewClicked'");
    viewSettingTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.touchEffectSetting, "method 'onViewClicked'");
    viewTouchEffectSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // target doubles as the bound flag: it is cleared before anything else, so a second call fails
    // here instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields releases its references to views from the layout it was bound
    // to.
    target.mSavePathTv = null;
    target.mSavePathNameTv = null;
    target.mWaterMarkSwitchCompat = null;
    target.mProBadgeIv = null;
    target.mCustomProBadgeIv = null;
    target.llVideoTermsRestore = null;
    target.sc_screen_off_continue_recording = null;
    target.tvSettingTheme = null;

    // Each listener is removed before its reference is dropped, so the views no longer hold the
    // anonymous listeners that capture the fragment.
    viewVideoTermsRestore.setOnClickListener(null);
    viewVideoTermsRestore = null;
    viewSavePathLayout.setOnClickListener(null);
    viewSavePathLayout = null;
    viewRateUs.setOnClickListener(null);
    viewRateUs = null;
    viewCustomWatermarks.setOnClickListener(null);
    viewCustomWatermarks = null;
    viewSettingTheme.setOnClickListener(null);
    viewSettingTheme = null;
    viewTouchEffectSetting.setOnClickListener(null);
    viewTouchEffectSetting = null;
  }
}
