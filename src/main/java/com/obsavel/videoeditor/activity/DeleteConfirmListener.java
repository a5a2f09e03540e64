/*
 * Click listener that, if the activity has a handler, posts a task to it. The task calls
 * reloadText(false, true) only when the item's type is 0 and the activity's puzzle view exists.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;

import com.obsavel.videoeditor.tool.PuzzleItem;

class DeleteConfirmListener implements View.OnClickListener {

    final ConfigTextActivity activity;
    private final PuzzleItem item;

    DeleteConfirmListener(ConfigTextActivity activity, PuzzleItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.handler != null) {
            // reload the text once the click has been handled
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (item.type == 0 && activity.puzzleView != null) {
                        activity.reloadText(false, true);
                    }
                }
            });
        }

    }
}
