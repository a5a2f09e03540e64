/*
 * Runs with no screen after a background export. It reads the channel, the file path and an
 * optional chosen app from the launching intent. An existing file goes to ShareActivity.sendFile
 * unless the channel is 15 or 16, and the activity then finishes at once. When the intent carries
 * no app, channelApp looks among ShareActivity.shareApps for the fixed package of channel 2, 9 or
 * 14.
 */
package com.obsavel.videoeditor.activity;

import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * 后台导出结束后把视频分享到选定渠道 (无界面)
 */
public class ShareBackgroundActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int shareChannel = getIntent().getIntExtra("shareChannel", 0);
        String path = getIntent().getStringExtra("path");
        ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
        // 15, 16: 只导出不分享
        if (shareChannel != 15 && shareChannel != 16 && !TextUtils.isEmpty(path) && new File(path).exists()) {
            ShareActivity.sendFile(this, path, resolveInfo != null ? resolveInfo : channelApp(shareChannel), false);
        }
        // Finishes on every path, shared or not, so nothing stays on screen.
        finish();
    }

    /** 渠道固定的应用 (微信 2, WhatsApp 9, Messenger 14); 其余渠道由用户选择 */
    private ResolveInfo channelApp(int shareChannel) {
        String pkg = shareChannel == 2 ? "com.tencent.mm" : shareChannel == 9 ? "com.whatsapp"
                : shareChannel == 14 ? "com.facebook.orca" : null;
        if (pkg != null) {
            for (ResolveInfo info : ShareActivity.shareApps(this, false)) {
                if (info.activityInfo.packageName.equals(pkg)) {
                    return info;
                }
            }
        }
        return null;
    }
}
