package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.render.RenderView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.DensityUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DeviceUtil2;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener, View.OnClickListener {
    public static int screenWidth;

    public static String[] emptyStringPair = {"", ""};
    public static int glViewWidth = 0;// 编辑界面的实际显示视频宽度
    public static int glViewHeight = 0;// 编辑界面的实际显示视频高度
    public static boolean autoFxPending = true;
    private RelativeLayout topLayout;
    private LinearLayout bottomBarLayout;
    private RelativeLayout glViewContainer;
    private String requestedLoadType;
    private Button btnSave;
    private boolean fullscreenStarted;
    private boolean editorFlag;
    public Context context;
    int glWidth;
    int glHeight;
    private ThemeFilterAdapter soundAdapter;
    private LinearLayout bottomPanel;
    private TextView musicVolumeText;
    private TextView musicVolumeText2;
    private SeekBar volumeSeekBar;
    int pendingCount = 0;
    int selectedClipIndex = -1;
    boolean isOperatingZoneClip = false;
    private boolean filterChanged = false;
    private Dialog cancelSaveWaitDialog;

    protected boolean parseIntent() {
        Intent intent = getIntent();
        requestedLoadType = "image/video";

        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");
            applyBackgroundColor(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }

        String action = intent.getAction();
        if (action == null) {
            return onExitRequested();
        }
        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            if (action.equals(Intent.ACTION_SEND)) {
                AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_EDIT");
            }
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> sendUris = new ArrayList<Uri>();

                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {

                        AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        sendUris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);

                    } else {
                        AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_SEND");
                        Uri sendUri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (sendUri != null) {
                            sendUris.add(sendUri);
                        }
                    }
                    if (sendUris == null || sendUris.size() == 0) {
                        return onExitRequested();
                    }
                    String export_config_path = FileManager.ensureVideoEditDir(3);
                    String config_name = VideoEditorApplication.newProjectName();
                    File config_dir = new File(export_config_path);
                    if (!config_dir.exists()) {
                        config_dir.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(export_config_path, config_name);
                    for (Uri uri : sendUris) {
                        String path = FileUtil.getPathFromStreamUri(context, uri);
                        Logger.info("EditorActivity", "sendPath-->" + path);
                        if (path == null) {
                            Logger.error("EditorActivity", "intent.getDataString is null!222");
                            if (uri.toString().contains("file://")) {
                                path = uri.getPath();
                            } else if (uri.toString().contains("content://")) {
                                path = uri.getPath();
                                if (path != null) {
                                    path = FileUtil.queryContentPath(this, uri);
                                }
                            }
                            if (path == null) {
                                continue;
                            }
                        }

                        if (Tools.isOtherVideoFile(path)) {
                            ToastManager.showResource(R.string.unregnizeformat);
                            if (sendUris.size() > 1) {
                                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                            } else {
                                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                            }
                            return false;
                        }

                        if (FileUtil.isFileRejected(context, path, false)) {
                            return onExitRequested();
                        }

                        if (FxConfig.modeW == 0)
                            ((VideoEditorApplication) getApplicationContext()).updateFullScreenSize();
                        int code = mediaDatabase.addClip(path, requestedLoadType, true);


                        switch (code) {
                            case 0:
                                break;
                            case 1:
                                ToastManager.showResource(R.string.too_big_video);
                                break;
                            case 4:
                                ToastManager.showResourceWithDuration(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                ToastManager.showResourceWithDuration(R.string.exceed_cliplimit_video, -1, 1);
                                break;
                            case 2:
                                ToastManager.showResource(R.string.unregnizeformat);
                                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                ToastManager.showResource(R.string.unregnizeformat);
                                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 6://添加视频类型非图片/视频类型,提示暂不支持该文件素材
                                if ("image".equals(requestedLoadType)) {
                                    ToastManager.showResourceWithDuration(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(requestedLoadType)) {
                                    ToastManager.showResourceWithDuration(R.string.add_video_format, -1, 1);

                                }
                                break;
                            case 7:
                                emptyPublicHook();
                                return false;
                            default:
                                break;
                        }
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {
                        return onExitRequested();
                    }
                } catch (Exception e) {
                    Logger.error("EditorActivity", e.toString());
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                // Shared text is not taken as a clip source
            } else {
                if (intent.getData() != null && intent.getData().getPath() != null) {
                    String path = FileUtil.getPathFromUri(context, intent.getData());
                    if (path == null) {
                        return onExitRequested();
                    }
                    String export_config_path = FileManager.ensureVideoEditDir(3);
                    String config_name = VideoEditorApplication.newProjectName();
                    File config_dir = new File(export_config_path);
                    if (!config_dir.exists()) {
                        config_dir.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(export_config_path, config_name);
                    if (FileUtil.isFileRejected(context, path, false)) {
                        return onExitRequested();
                    }
                    if (FxConfig.modeW == 0)
                        ((VideoEditorApplication) getApplicationContext()).updateFullScreenSize();
                    int code = mediaDatabase.addClip(path, requestedLoadType, true);
                    switch (code) {
                        case 0:
                            return true;
                        case 1:
                            ToastManager.showResource(R.string.too_big_video);
                            return onExitRequested();
                        case 4:
                            ToastManager.showResourceWithDuration(R.string.exceed_cliplimit, -1, 1);
                            return onExitRequested();
                        case 5:
                            ToastManager.showResourceWithDuration(R.string.exceed_cliplimit_video, -1, 1);
                            return onExitRequested();
                        case 2:
                            ToastManager.showResource(R.string.unregnizeformat);
                            AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return onExitRequested();
                        case 3:
                            ToastManager.showResource(R.string.unregnizeformat);
                            AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return onExitRequested();
                        case 6://添加视频类型非图片/视频类型,提示暂不支持该文件素材
                            if ("image".equals(requestedLoadType)) {
                                ToastManager.showResourceWithDuration(R.string.add_video_format, -1, 1);
                            } else if ("video".equals(requestedLoadType)) {
                                ToastManager.showResourceWithDuration(R.string.add_video_format, -1, 1);

                            }
                            return onExitRequested();
                        case 7:
                            emptyPublicHook();
                            return false;
                        default:
                            break;
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return onExitRequested();
            }
            AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_VIEW");
            String path = FileUtil.getPathFromUri(context, uri);
            if (path == null) {
                Logger.error("EditorActivity", "intent.getDataString is null!222");
                if (uri.toString().contains("file://")) {
                    path = uri.getPath();
                } else if (uri.toString().contains("content://")) {
                    path = uri.getPath();
                    if (path != null) {
                        path = FileUtil.queryContentPath(this, uri);
                    }
                }
                if (path == null) {
                    return onExitRequested();
                }
            }


            if (Tools.isOtherVideoFile(path)) {
                ToastManager.showResource(R.string.unregnizeformat);
                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                return false;
            }

            String export_config_path = FileManager.ensureVideoEditDir(3);
            String config_name = VideoEditorApplication.newProjectName();
            File config_dir = new File(export_config_path);
            if (!config_dir.exists()) {
                config_dir.mkdirs();
            }
            mediaDatabase = new MediaDatabase(export_config_path, config_name);
            if (FileUtil.isFileRejected(context, path, false)) {
                return onExitRequested();
            }
            if (FxConfig.modeW == 0)
                ((VideoEditorApplication) getApplicationContext()).updateFullScreenSize();
            int code = mediaDatabase.addClip(path, requestedLoadType, true);
            switch (code) {
                case 0:
                    return true;
                case 1:
                    ToastManager.showResource(R.string.too_big_video);
                    return onExitRequested();
                case 4:
                    ToastManager.showResourceWithDuration(R.string.exceed_cliplimit, -1, 1);
                    return onExitRequested();
                case 5:
                    ToastManager.showResourceWithDuration(R.string.exceed_cliplimit_video, -1, 1);
                    return onExitRequested();
                case 2:
                    ToastManager.showResource(R.string.unregnizeformat);
                    AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return onExitRequested();
                case 3:
                    ToastManager.showResource(R.string.unregnizeformat);
                    AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return onExitRequested();
                case 6://添加视频类型非图片/视频类型,提示暂不支持该文件素材
                    if ("image".equals(requestedLoadType)) {
                        ToastManager.showResourceWithDuration(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(requestedLoadType)) {
                        ToastManager.showResourceWithDuration(R.string.add_video_format, -1, 1);

                    }
                    return onExitRequested();
                case 7:
                    emptyPublicHook();
                    return false;
                default:
                    break;
            }
        }

        ToastManager.show(getResources().getString(R.string.unvailable_video), -1, 1);
        return onExitRequested();

    }

    public boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = (currentClickTime - lastClickTime);
        if (0L < elapsedTime && elapsedTime < 1000L) {
            return flag;
        }
        flag = false;
        lastClickTime = currentClickTime;
        return flag;

    }

    private long lastClickTime;


    private AudioClipService audioClipService = null;
    private RenderView player = null;
    private int currentClipIndex = 0;
    private EditorDataManager mediaController = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private boolean isInitialized = false;


    private void onSoundItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (player == null || mediaController == null)
            return;

        AnalyticsEvents.logEvent(this, clickEventNames[position]);
        if (position == 0) {
            if (!Prefs.isNewMultiMusic(context)) {
                Prefs.setNewMultiMusic(context, true);
                soundAdapter.notifyDataSetChanged();
            }
            fullscreenStarted = true;
            autoFxPending = false;
            updateVolumeView(null);
            Intent intentMusic;
            intentMusic = new Intent(context, MusicActivityNew.class);
            intentMusic.putExtra("REQUEST_CODE", 12);
            intentMusic.putExtra("RESULT_CODE", 12);
            intentMusic.putExtra("serializableImgData", mediaDatabase);
            startActivityForResult(intentMusic, 12);

        } else {
            soundAdapter.setSelectedPosition(position);

            String soundPathString = emptyStringPair[position];
            SoundEntity soundEntity;
            if (this.mediaDatabase.getSoundList() != null) {
                this.mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }
            String musicPreloadDir = FileManager.musicPreloadDir;
            if (!("").equals(soundPathString)) {
                String path = musicPreloadDir + soundPathString;
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
                if (mp != null) {
                    if (currentClipIndex == 0) {
                        currentClipIndex = 0x32;
                    }
                    soundEntity = SoundEntity.createSoundEntity(soundPathString, path, false, false,
                            "", 0, 0, mp.getDuration(), mp.getDuration(), true, currentClipIndex);
                    soundEntity.gVideoStartTime = 0;
                    soundEntity.gVideoEndTime = (int) (mediaController.getTimeline().getTotalDuration() * 1000);
                    soundEntity.index = position;
                    this.mediaDatabase.addSoundEntity(soundEntity);
                }
            }

            if (mediaController != null)
                mediaController.updateMusicData(mediaDatabase);
            if (audioClipService != null)
                audioClipService.setSoundClips(mediaDatabase.getSoundList());
            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                updateVolumeView((SoundEntity) mediaDatabase.getSoundList().get(0));
            } else {
                updateVolumeView(null);
            }
            if (player.isRenderActive()) {
                player.resumeRender();
                player.pauseAllPins();

                releaseClipServices();
            }
            // 定位到精准音乐时间

            player.seekRender(0.0F);
            MediaClip currentClip = mediaDatabase.getClip(0);
            if (currentClip != null) {
                player.seekTo(currentClip.getTrimStartTime());
            }

            filterChanged = true;
            setPlayPauseState(player.isRenderActive(), false);
            saveMediaDatabase();

        }
    }

    private void updateVolumeView(SoundEntity se) {
        if (se != null) {
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.VISIBLE);
            }
            if (volumeSeekBar != null) {
                volumeSeekBar.setProgress(se.musicset_video);
            }
            if (musicVolumeText != null) {
                musicVolumeText.setText(("") + se.musicset_video + "%");
            }
            if (musicVolumeText2 != null) {
                musicVolumeText2.setText(("") + (100 - se.musicset_video) + "%");
            }
        } else {
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.GONE);
            }
        }
    }

    public static void showMessage(Context context, final int msg, final int type) {
        VideoEditorApplication.setMessageMode(type == 1 ? true : false);
        VideoEditorApplication.getInstance().refreshState();
        ToastManager.showResourceWithDuration(msg, -1, 6000);
    }

    private void onCloudThemeItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.info("EditorActivity", "-------doZoneCip-----onClickCloudEyeThemeListItem" + "glViewWidth:" + glViewWidth + ",glViewHeight:" + glViewHeight + ",mCurClip.clipVideoWidth:" + currentClip.clipVideoWidth + ",mCurClip.clipVideoHeight:" + currentClip.clipVideoHeight);
        onThemeItemClick((View) parent, view, position, id);
    }

    /**
     * 动态改变按菜单项和操作类型变更gl界面的大小,重新创建播放界面
     */
    private void changeGlViewSizeDynamic(boolean isNotifyEvent) {

        final int[] sizes = computeOutputSize();
        final int index = sizes[0];
        glViewWidth = sizes[1];
        glViewHeight = sizes[2];
        if (selectedClipIndex == index) {
            MediaPin.clearAll();//清除引用,可能造成崩溃.
        }

        if (!isInitialized && selectedClipIndex == index && player != null) {
            mediaController = null;
        } else {
            isInitialized = false;

            if (player != null) {
                resumeEditing();
                glViewContainer.removeView(player.getRenderView());
                player.releaseBackground();
                player = null;
            }
            Logger.info("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.init();
            mediaController = null;
        }

        if (player == null) {
            player = new RenderView(this, messageHandler);
            if (isOperatingZoneClip) {
                glViewWidth = currentClip.clipVideoWidth;
                glViewHeight = currentClip.clipVideoHeight;
            }
            RelativeLayout.LayoutParams glViewContainerLayoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
            player.getRenderView().setLayoutParams(glViewContainerLayoutParams);
            FxManager.setScreenSize(glViewWidth, glViewHeight);
            if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight >= 768 * 500) {
                RelativeLayout.LayoutParams btnSaveLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 28), DensityUtils.dpToPx(context, 28));
                btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                btnSaveLayoutParams.setMargins((screenWidth - glViewWidth) / 2 + DensityUtils.dpToPx(context, 7), 0, 0, (screenWidth - glViewHeight) / 2 + DensityUtils.dpToPx(context, 6));
                btnSave.setLayoutParams(btnSaveLayoutParams);
            }
            if (DeviceUtil2.isTablet(context)) {
                RelativeLayout.LayoutParams btnSaveLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 92), DensityUtils.dpToPx(context, 38));
                if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 768 * 200) {
                    btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    btnSaveLayoutParams.setMargins(
                            0,
                            (screenWidth - glViewHeight) / 2 + DensityUtils.dpToPx(context, 6),
                            (screenWidth - glViewWidth) / 2 + DensityUtils.dpToPx(context, 7),
                            0
                    );
                } else {
                    btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    btnSaveLayoutParams.setMargins(
                            0,
                            0,
                            (screenWidth - glViewWidth) / 2 + DensityUtils.dpToPx(context, 7),
                            (screenWidth - glViewHeight) / 2 + DensityUtils.dpToPx(context, 6)
                    );
                }
            }
            glViewContainer.removeAllViews();
            glViewContainer.addView(player.getRenderView());
            topLayout.bringToFront();
            bottomBarLayout.bringToFront();
            selectedClipIndex = index;
        }
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);
        glWidth = player.getRenderView().getWidth() == 0 ? glViewWidth : player.getRenderView().getWidth();

        glHeight = player.getRenderView().getHeight() == 0 ? glViewHeight : player.getRenderView().getHeight();

        if (mediaController == null) {
            player.setExportRange(0, mediaDatabase.getClipArray().size() - 1);
            mediaController = new EditorDataManager(this, player, messageHandler);
            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msgReadyPlay = new Message();
            msgReadyPlay.what = !isNotifyEvent ? 8 : 9;
            if (null != messageHandler) {
                messageHandler.sendMessage(msgReadyPlay);
            }
        }
    }
}
