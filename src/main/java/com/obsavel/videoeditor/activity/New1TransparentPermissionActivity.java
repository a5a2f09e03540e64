package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.obsavel.videoeditor.windowmanager.FloatWindowManager;

/**
 * 透明页: 申请悬浮窗权限, 授权后显示悬浮窗
 */
public class New1TransparentPermissionActivity extends AppCompatActivity {

    public static void requestOverlayPermission(Context context) {
        Intent intent = new Intent(context, New1TransparentPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 1);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && FloatWindowManager.canDrawOverlays(this)) {
            FloatWindowManager.showSmallWindow(getApplicationContext(), false);
        }
        finish();
    }
}
