/*
 * ButterKnife binding for RecordVideoListFragment. The constructor looks up R.id.progressBar in
 * the inflated view and assigns it to mProgressBar, failing if the view is missing, and unbind
 * clears that field. A second unbind throws because the target is already cleared.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class RecordVideoListFragment_ViewBinding implements Unbinder {
  private RecordVideoListFragment target;

  public RecordVideoListFragment_ViewBinding(RecordVideoListFragment target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RecordVideoListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
