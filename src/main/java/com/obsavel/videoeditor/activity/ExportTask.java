/*
 * Builds a Tools exporter from the ShareActivity's export type, editor type and edit data. It then
 * shows the export dialog or, if the exporter is not ready, shows an error toast and finishes the
 * activity. The other constructor arguments are only held so that the ExportSuccessListener can
 * read them when the export finishes.
 */
package com.obsavel.videoeditor.activity;

import android.content.pm.ResolveInfo;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.ToastManager;

import org.dradelor.videoeditor.database.SerializeEditData;

class ExportTask implements Runnable {

    final int trimMode;
    final SerializeEditData data;

    final int clipCount;

    final int shareChannel;

    final int editTypeNew;
    final String oldPath;

    final ShareActivity activity;
    final ResolveInfo resolveInfo;

    ExportTask(ShareActivity shareActivity, SerializeEditData data, int trimMode, int clipCount, int shareChannel, int editTypeNew, String oldPath, ResolveInfo resolveInfo) {
        this.activity = shareActivity;
        this.data = data;
        this.trimMode = trimMode;
        this.clipCount = clipCount;
        this.shareChannel = shareChannel;
        this.editTypeNew = editTypeNew;
        this.oldPath = oldPath;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public void run() {
        Tools tools = new Tools(this.activity, this.activity.exportType, null, this.data, this.activity.editorType);
        // The exporter is stored on the activity first, because the calls below reach it through
        // activity.tools.
        this.activity.tools = tools;
        if (tools.exportReady) {
            this.activity.finishTrimActivities();
            this.activity.tools.showExportDialog(this.activity);
        } else {
            ToastManager.show(this.activity.context.getResources().getString(R.string.export_output_faild), -1, 1);
            this.activity.finish();
        }
        // The listener is attached on both branches, after the dialog is shown or after the
        // activity is finished.
        this.activity.tools.setExportListener(new ExportSuccessListener(this));
    }
}
