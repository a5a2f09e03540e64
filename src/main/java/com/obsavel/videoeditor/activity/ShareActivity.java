package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ShareResultAdapter;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.GridDialog;
import com.obsavel.videoeditor.tool.GridItem;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.OnShareItemListener;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ShareActivityItemListener;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.AnalyticsUtil;

import org.dradelor.videoeditor.database.MediaClipTrim;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;

/**
 * 分享页: 导出编辑 (全屏/后台导出, 或 trim_bundle 的工具导出), 再把导出的视频分享到其它应用
 */
public class ShareActivity extends BaseActivity implements ShareResultAdapter.OnShareClickListener {
    public static ShareActivity instance = null;
    /** 用户按返回键离开了分享/导出页 */
    public static boolean finishedByBackPress = false;

    public boolean isExporting = false;
    public boolean finishing = false;
    boolean exportFinished = false;
    Context context;
    int exportType = 0;
    String editorType = "";
    Tools tools;
    String videoPath;
    String videoName;
    int ordinal;
    int exportTag;
    int glViewWidth, glViewHeight;

    private MediaDatabase mediaDatabase;
    private int shareChannel;
    private TextView pathView;
    private Messenger messenger;
    private boolean serviceBound = false;
    private final Handler handler = new Handler();

    private final ServiceConnection exportServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            messenger = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        Intent intent = getIntent();
        String type = intent.getStringExtra("exporttype");
        exportType = TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type);
        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }
        videoPath = intent.getStringExtra("path");
        videoName = intent.getStringExtra("name");
        ordinal = intent.getIntExtra("ordinal", 0);
        exportTag = intent.getIntExtra("tag", 0);
        glViewWidth = intent.getIntExtra("glViewWidth", VideoEditorApplication.screenWidth);
        glViewHeight = intent.getIntExtra("glViewHeight", VideoEditorApplication.screenHeight);
        shareChannel = intent.getIntExtra("shareChannel", 1);
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) intent.getSerializableExtra("date");
        }
        ListView listView = new ListView(this);
        ShareResultAdapter adapter = new ShareResultAdapter(this, new ShareResultAdapter.ViewInitListener() {
            @Override
            public void initView(View view) {
                pathView = (TextView) view.findViewById(R.id.tv_video_path);
                showOutputPath(false);
            }
        });
        adapter.setShareListener(this);
        listView.setAdapter(adapter);
        setContentView(listView);

        Bundle trimBundle = intent.getBundleExtra("trim_bundle");
        if (trimBundle != null) {
            startToolsExport(trimBundle, null);
        } else if (TextUtils.isEmpty(videoPath) && mediaDatabase != null) {
            exportInFullScreen(shareChannel, (ResolveInfo) intent.getParcelableExtra("paramResolveInfo"));
        }
    }

    /** 工具导出 (剪切/多段剪切/压缩/转MP3 经 Tools; 倒放经 FullScreenExportToolsActivity) */
    private void startToolsExport(Bundle b, ResolveInfo resolveInfo) {
        int editType = b.getInt("editType", 0);
        ArrayList<String> inputs = b.getStringArrayList("inputPathList");
        String outputPath = b.getString("outputPath", "");
        if (editorType.equals("video_reverse")) {
            Intent intent = new Intent(this, FullScreenExportToolsActivity.class);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("trim_bundle", b);
            startActivity(intent);
            return;
        }
        if (inputs == null || inputs.isEmpty()) {
            finish();
            return;
        }
        SerializeEditData data = Tools.buildEditData(this, editType, inputs, outputPath, b.getString("outputPath2", ""),
                b.getInt("startTime", 0), b.getInt("endTime", 0), b.getInt("compressWidth", 0), b.getInt("compressHeight", 0), 0);
        data.cropZone = b.getIntArray("cropZone");
        if (editorType.equals("mp3")) {
            data.trimOnlyAudioOrNot = 1;
        }
        List clips = VideoEditorApplication.trimClipList;
        if (editType == 5 && clips != null && !clips.isEmpty()) {
            data.trimTotalNum = clips.size();
            data.trimStartTime = new int[clips.size()];
            data.trimDuration = new int[clips.size()];
            for (int i = 0; i < clips.size(); i++) {
                MediaClipTrim clip = (MediaClipTrim) clips.get(i);
                data.trimStartTime[i] = clip.startTime;
                data.trimDuration[i] = clip.endTime - clip.startTime;
            }
        }
        isExporting = true;
        handler.post(new ExportTask(this, data, editType, b.getInt("ultraCutClipSize", 0), shareChannel,
                b.getInt("editTypeNew", 0), b.getString("oldPath", inputs.get(0)), resolveInfo));
    }

    /** 全屏导出编辑: 后台导出服务或 FullScreenExportActivity */
    private void exportInFullScreen(int channel, ResolveInfo resolveInfo) {
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glViewWidth", glViewWidth);
        intent.putExtra("glViewHeight", glViewHeight);
        intent.putExtra("exportvideoquality", getIntent().getIntExtra("exportvideoquality", 1));
        intent.putExtra("shareChannel", channel);
        intent.putExtra("exporttype", String.valueOf(exportType));
        intent.putExtra("editorType", editorType);
        intent.putExtra("name", videoName);
        intent.putExtra("ordinal", ordinal);
        intent.putExtra("tag", exportTag);
        intent.putExtra("editor_mode", getIntent().getStringExtra("editor_mode"));
        if (resolveInfo != null) {
            intent.putExtra("paramResolveInfo", resolveInfo);
        }
        isExporting = true;
        if (FxConfig.bgExportEnabled && Prefs.getOutputBackgroundType(this, 0) == 0 && !FxConfig.bgExportDisabled) {
            intent.setClass(this, FxBgExportService.class);
            FxBgExportService.exportActivity = this;
            serviceBound = bindService(intent, exportServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            intent.setClass(this, FullScreenExportActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void unbindExportService() {
        if (serviceBound) {
            serviceBound = false;
            unbindService(exportServiceConnection);
        }
        FxRenderer.bkExporting = false;
        isExporting = false;
    }

    private void sendServiceMessage(int what) {
        if (messenger != null) {
            try {
                messenger.send(Message.obtain(null, what));
            } catch (Exception e) {
                Logger.error("ShareActivity", e.toString());
            }
        }
    }

    /** 结束剪切工具页 */
    void finishTrimActivities() {
        Activity[] screens = {TrimActivity.instance, TrimMultiSelectClipActivity.instance, TrimMultiClipPreviewActivity.instance};
        for (Activity screen : screens) {
            if (screen != null && !screen.isFinishing()) {
                screen.finish();
            }
        }
        TrimActivity.instance = null;
        TrimMultiSelectClipActivity.instance = null;
        TrimMultiClipPreviewActivity.instance = null;
    }

    void showOutputPath(boolean exported) {
        if (exported) {
            isExporting = false;
        }
        if (pathView != null && !TextUtils.isEmpty(videoPath)) {
            pathView.setText(getString(R.string.new1_saved_to) + " " + videoPath);
            pathView.setTag(videoPath);
        }
    }

    void reportExportSuccessEvent() {
        JSONObject json = new JSONObject();
        try {
            json.put("editorType", editorType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsUtil.trackEvent("视频导出成功", json);
    }

    /** 分享到所选应用; 编辑尚未导出时先导出再分享 */
    public void shareToOther(ResolveInfo resolveInfo) {
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            sendFile(this, videoPath, resolveInfo, isAudio(editorType));
        } else if (mediaDatabase != null && !isExporting) {
            exportInFullScreen(7, resolveInfo);
        }
    }

    @Override
    public void onShareClick(int resId) {
        onShareClick(this, resId, isAudio(editorType), new ShareActivityItemListener(this, shareApps(this, isAudio(editorType))));
    }

    void shareToMessenger() {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(videoPath));
            MessengerUtils.shareToMessenger(this, 1,
                    ShareToMessengerParams.newBuilder(uri, "video/mp4").setMetaData("{ \"video\" : \"video\" }").build());
        } catch (Throwable e) {
            Logger.error("ShareActivity", e.toString());
        }
    }

    /** 以文件分享 */
    void shareFile(Intent intent, File file) {
        shareUri(Uri.fromFile(file), intent);
    }

    /** 以 uri 分享; 文件 uri 经 FileProvider 转换 */
    void shareUri(Uri uri, Intent intent) {
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } catch (Throwable e) {
            Logger.error("ShareActivity", e.toString());
        }
    }

    static boolean isAudio(String editorType) {
        return "mp3".equalsIgnoreCase(editorType);
    }

    /** 可接收 ACTION_SEND 视频/音频的应用 */
    static List<ResolveInfo> shareApps(Context context, boolean audio) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(audio ? "audio/*" : "video/*");
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** 分享按钮: 指定应用直接分享 (未安装时提示), 其余列出全部可分享应用 */
    static void onShareClick(Activity activity, int resId, boolean audio, OnShareItemListener listener) {
        String pkg = null;
        if (resId == R.id.to_youtube) {
            pkg = "com.google.android.youtube";
        } else if (resId == R.id.to_facebook) {
            pkg = "com.facebook.katana";
        } else if (resId == R.id.to_facebook_messenger) {
            pkg = "com.facebook.orca";
        } else if (resId == R.id.to_instagram) {
            pkg = "com.instagram.android";
        } else if (resId == R.id.to_weibo) {
            pkg = "com.sina.weibo";
        } else if (resId == R.id.to_whatApp) {
            pkg = "com.whatsapp";
        } else if (resId == R.id.to_line) {
            pkg = "jp.naver.line.android";
        }
        List<ResolveInfo> apps = shareApps(activity, audio);
        if (pkg == null) {
            PackageManager pm = activity.getPackageManager();
            ArrayList<GridItem> items = new ArrayList<GridItem>();
            for (int i = 0; i < apps.size(); i++) {
                GridItem item = new GridItem();
                item.title = apps.get(i).loadLabel(pm);
                item.icon = apps.get(i).loadIcon(pm);
                item.index = i;
                items.add(item);
            }
            new GridDialog(activity, items, listener).show();
            return;
        }
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).activityInfo.packageName.equals(pkg)) {
                listener.onItemSelected(i);
                return;
            }
        }
        ToastManager.show(pkg + " " + activity.getString(R.string.string_facebook_is_uninstalled_text));
    }

    /** 以 ACTION_SEND 把文件发给 resolveInfo 的应用 */
    static void sendFile(Activity activity, String path, ResolveInfo resolveInfo, boolean audio) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(audio ? "audio/*" : "video/*");
        if (resolveInfo != null) {
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        }
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastManager.show(activity.getString(R.string.share_info_error));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendServiceMessage(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sendServiceMessage(0);
    }

    @Override
    public void onBackPressed() {
        if (serviceBound) {
            sendServiceMessage(2);
            return;
        }
        finishedByBackPress = true;
        super.onBackPressed();
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindExportService();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
