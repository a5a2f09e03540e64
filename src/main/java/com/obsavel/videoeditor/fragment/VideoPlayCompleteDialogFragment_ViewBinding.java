/*
 * Binds VideoPlayCompleteDialogFragment's views: it looks up the price text and loading bar by id
 * into the fragment's fields and sends debounced clicks on the buy-continue view to onViewClicked.
 * unbind reverses each step, and only once.
 */
package com.obsavel.videoeditor.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class VideoPlayCompleteDialogFragment_ViewBinding implements Unbinder {
    private VideoPlayCompleteDialogFragment target;

    private View vipBuyContinueView;

    public VideoPlayCompleteDialogFragment_ViewBinding(final VideoPlayCompleteDialogFragment fragment, View source) {
        this.target = fragment;

        // findRequiredViewAsType throws if the id is missing or has another view type, naming the
        // field in the message.
        fragment.mPriceDescTv = Utils.findRequiredViewAsType(source, R.id.priceDescTv, "field 'mPriceDescTv'", TextView.class);
        fragment.mLoadingProgress = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mLoadingProgress'", ProgressBar.class);

        vipBuyContinueView = Utils.findRequiredView(source, R.id.vipBuyContinueRL, "method 'onViewClicked'");
        // Clicks that arrive before the listener's posted re-enable has run are ignored, so a
        // double tap fires once.
        vipBuyContinueView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        VideoPlayCompleteDialogFragment fragment = this.target;
        // target doubles as the bound flag, so nulling it makes a second unbind throw.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        fragment.mPriceDescTv = null;
        fragment.mLoadingProgress = null;

        // Removing the listener stops the view from keeping the fragment reachable.
        vipBuyContinueView.setOnClickListener(null);
        vipBuyContinueView = null;
    }
}
