/*
 * Requests the camera permission for the floating window and reacts to the answer. When the extra
 * "action" is "requestCamera", onCreate asks for CAMERA under request code 1. On a grant,
 * onRequestPermissionsResult opens the floating camera preview through FloatWindowManager, stores
 * whether it opened in FloatWindowManager.inited, and logs an analytics action if it did. On a
 * denial it shows a dialog that can open this app's system settings page. The activity finishes
 * after a grant, when the dialog is dismissed, or for any other request code.
 */
package com.obsavel.videoeditor.windowmanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import app.analytics.Analytics;

public class PermissionDelegateActivity extends AppCompatActivity {

    private static final String TAG = PermissionDelegateActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getStringExtra("action");

        if ("requestCamera".equals(action)) {
            // Request code 1 must match the check in onRequestPermissionsResult. Only one
            // permission is asked for, so grantResults[0] holds its answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // An empty grantResults, as when the request is interrupted, is treated like a denial
            // and leads to the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The application context is used here because it outlives this activity, which
                // finishes just below.
                FloatWindowManager.inited = FloatWindowManager.showCameraPreview(getApplicationContext());
                if (FloatWindowManager.inited) {
                    Analytics.getInstance(this).logAction("FLAOT_CAMERA_ON", TAG);
                }
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PermissionDelegateActivity.this);
                builder.setTitle(R.string.permission_title);
                builder.setMessage(R.string.permission_camera_msg);
                builder.setPositiveButton(R.string.allow, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, 2);
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                });
                // AlertDialog buttons dismiss the dialog, so this finishes the activity after
                // either button as well as on back. Pressing allow therefore starts the settings
                // screen and then finishes this activity.
                builder.setOnDismissListener(dialog -> PermissionDelegateActivity.this.finish());
                builder.show();
            }
        } else {
            finish();
        }
    }
}
