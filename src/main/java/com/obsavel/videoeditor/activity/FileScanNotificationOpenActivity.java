/*
 * Opened from a file-scan notification. It logs two analytics events, then checks a stored flag.
 * When the flag is 0 the screen stays open and does nothing. Otherwise it forwards the intent's
 * momentImages extra to EditorActivity with fileScanOpenType 1 and finishes.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

public class FileScanNotificationOpenActivity extends BaseActivity {


    private Context context;
    private Activity activity;

    @Override
    public void onBackPressed() {
        // Back is handled by the application's exitActivity instead of the default behavior.
        VideoEditorApplication.exitActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;

        // NEWPUSH_LOCAL_MSG_CLICK
        AnalyticsEvents.logEvent(context, "NEWPUSH_LOCAL_MSG_CLICK");

        // FILE_SCAN_CLICK_NOTIFICATION
        AnalyticsEvents.logEvent(context, "FILE_SCAN_CLICK_NOTIFICATION");

        // A flag of 0 ends in the empty onNoScanResult, leaving this activity on screen.
        if (Prefs.getFileScanNotificationOpenFlag(context) == 0) {
            onNoScanResult();
        } else {
            // 点击进编辑器列表
            openEditor();
        }
    }

    // 点击进编辑器列表
    private void openEditor() {

        Intent intent_editor = new Intent(context, EditorActivity.class);
        intent_editor.putExtra("fileScanOpenType", 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("momentImages", getIntent().getSerializableExtra("momentImages"));
        intent_editor.putExtras(bundle);
        // Starts the editor in a new task before this activity finishes.
        intent_editor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_editor);
        finish();
    }

    // 不做任何处理
    public void onNoScanResult() {

    }


}
