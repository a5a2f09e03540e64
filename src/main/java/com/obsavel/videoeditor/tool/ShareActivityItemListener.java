/*
 * Forwards the chosen share row to ShareActivity.shareToOther with the ResolveInfo at that
 * position. Cancelling does nothing.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.obsavel.videoeditor.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareActivityItemListener implements OnShareItemListener {
    private ArrayList<ResolveInfo> resolveInfos;
    private Context context;

    public ShareActivityItemListener(ShareActivity context, List resolveInfos) {
        this.context = context;
        // The list must really be an ArrayList, or this cast throws ClassCastException.
        this.resolveInfos = (ArrayList<ResolveInfo>) resolveInfos;
    }

    @Override
    public void onItemSelected(int index) {
        // An index outside the list throws IndexOutOfBoundsException before anything is shared.
        ResolveInfo resolveInfo = resolveInfos.get(index);
        ((ShareActivity) context).shareToOther(resolveInfo);
    }

    @Override
    public void onItemCancelled(int index) {
    }
}
