/*
 * Shows a title-less dialog whose view fields are bound through ButterKnife and that listens on
 * the default EventBus for RefreshEvent. Registration lasts from onCreate to onDestroy, and view
 * bindings from onCreateView to onDestroyView. Each RefreshEvent, like view creation, calls
 * refresh on the main thread.
 */
package com.obsavel.videoeditor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayCompleteDialogFragment extends DialogFragment {

    /**
     * Assigned by VideoPlayCompleteDialogFragment_ViewBinding and set to null again on unbind.
     */
    TextView mPriceDescTv;
    ProgressBar mLoadingProgress;
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Register needs at least one @Subscribe method, which onEvent provides; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_play_complete_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and the click listener; a second unbind throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent msgEvent) {
        refresh();
    }

    private void refresh() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is non-null only when the fragment is shown as a dialog.
        getDialog().setOnDismissListener(dialog -> {

        });
        refresh();
    }

    public void onViewClicked(View view) {

    }
}
