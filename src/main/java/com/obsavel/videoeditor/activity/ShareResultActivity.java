/*
 * Result screen after an export: a ListView whose ShareResultAdapter calls back into initView to
 * fill the path row, and whose share clicks come back to onShareClick. The path and editorType
 * read in onCreate are kept in fields so onShareClick and shareToOther can use them later.
 * ShareActivity.isAudio(editorType) decides whether audio apps and audio sending are used.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.adapter.ShareResultAdapter;
import com.obsavel.videoeditor.tool.ShareResultItemListener;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;

import hl.productor.fxlib.FxRenderer;

/**
 * 导出结果页: 显示导出文件 (剪切/压缩时与原文件的大小), 分享到其它应用
 */
public class ShareResultActivity extends BaseActivity implements ShareResultAdapter.OnShareClickListener {
    private String path;
    private String editorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        path = intent.getStringExtra("path");
        editorType = intent.getStringExtra("editorType");
        ListView listView = new ListView(this);
        ShareResultAdapter adapter = new ShareResultAdapter(this, new ShareResultAdapter.ViewInitListener() {
            @Override
            public void initView(View view) {
                TextView pathView = (TextView) view.findViewById(R.id.tv_video_path);
                String text = getString(R.string.new1_saved_to) + " " + path;
                // The size line is added only for a trim or compress whose old file exists and
                // differs from the new path; each length is formatted by FileUtil.formatFileSize
                // with 1048576 passed as the unit.
                String oldPath = intent.getStringExtra("oldPath");
                if (intent.getBooleanExtra("trimOrCompress", false) && !TextUtils.isEmpty(oldPath)
                        && !oldPath.equals(path) && new File(oldPath).exists()) {
                    text += "\n" + FileUtil.formatFileSize(new File(oldPath).length(), 1048576L) + " -> "
                            + FileUtil.formatFileSize(new File(path).length(), 1048576L);
                }
                pathView.setText(text);
                // The tag carries the bare path, apart from the display text.
                pathView.setTag(path);
            }
        });
        adapter.setShareListener(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    public void onShareClick(int resId) {
        boolean audio = ShareActivity.isAudio(editorType);
        // ShareResultItemListener gets this activity and an app list built with the same audio
        // flag as the click handling.
        ShareActivity.onShareClick(this, resId, audio, new ShareResultItemListener(this, ShareActivity.shareApps(this, audio)));
    }

    public void shareToOther(ResolveInfo resolveInfo) {
        // Sends nothing when no path came with the intent or the exported file has gone.
        if (path != null && new File(path).exists()) {
            ShareActivity.sendFile(this, path, resolveInfo, ShareActivity.isAudio(editorType));
        }
    }

    /** 本页不绑定导出服务, 只复位后台导出状态 */
    public void unbindExportService() {
        FxRenderer.bkExporting = false;
    }
}
