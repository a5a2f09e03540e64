package com.obsavel.videoeditor.drag;

import android.view.View;
import android.widget.AdapterView;

import com.obsavel.videoeditor.tool.ImageDetailInfo;

/** the host of a media grid hears the clicks on its items */
public interface DragCallback {
    void onItemClicked(AdapterView<?> parent, View view, int position, ImageDetailInfo info);

    /**
     * Mirrors AdapterView's click and long-click callbacks, adding the clicked item's
     * ImageDetailInfo.
     */
    boolean onItemLongClicked(AdapterView<?> parent, View view, int position, ImageDetailInfo info);
}
