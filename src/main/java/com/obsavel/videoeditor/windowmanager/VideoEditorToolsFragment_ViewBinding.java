/*
 * Connects the fragment's package-private view fields to views in its inflated layout: the
 * constructor looks up six ids and assigns them, and unbind sets the same fields back to null. The
 * fragment keeps the instance as its Unbinder.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

public class VideoEditorToolsFragment_ViewBinding implements Unbinder
{
    private VideoEditorToolsFragment target;

    public VideoEditorToolsFragment_ViewBinding(VideoEditorToolsFragment target,
            View source)
    {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is missing from the
        // layout; the AsType variants also check the view's class before assigning.
        target.mToolAdItem = Utils.findRequiredView(source, R.id.toolAdItem, "field 'mToolAdItem'");
        target.mAdBadgeTv = Utils.findRequiredView(source, R.id.adBadgeTv, "field 'mAdBadgeTv'");
        target.mToolAdIv = Utils.findRequiredViewAsType(source, R.id.toolAdIv, "field 'mToolAdIv'",
                ImageView.class);
        target.mToolAdNameTv = Utils.findRequiredViewAsType(source, R.id.toolAdNameTv,
                "field 'mToolAdNameTv'", RobotoBoldTextView.class);
        target.ll_video_edit = Utils.findRequiredViewAsType(source, R.id.ll_video_edit,
                "field 'll_video_edit'", LinearLayout.class);
        target.ll_fast_trim = Utils.findRequiredViewAsType(source, R.id.ll_fast_trim,
                "field 'll_fast_trim'", LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        VideoEditorToolsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind fail at the check above instead of repeating
        // the work.
        this.target = null;

        target.mToolAdItem = null;
        target.mAdBadgeTv = null;
        target.mToolAdIv = null;
        target.mToolAdNameTv = null;
        target.ll_video_edit = null;
        target.ll_fast_trim = null;
    }
}
