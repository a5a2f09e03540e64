/*
 * Runs the sticker editing screen of the video editor. It takes a MediaDatabase from the launching
 * screen, removes appended head and tail clips for the session, previews the project in a
 * RenderView, and lets the user add, move, scale, rotate, mirror, retime and delete stickers.
 * Stickers are drawn as cells on a FreePuzzleView overlay that is kept in step with a
 * StickerTimelineView. Playback callbacks, timeline touches and overlay gestures all go through
 * the main-thread handler, where message 34 pushes the sticker list to EditorDataManager so the
 * preview redraws; three bound audio services follow playback, with the removed head clip's
 * duration added to the progress times they receive. On leaving, finishWithResult puts the head
 * and tail clips back, restores the entry copy of the sticker list unless saving, and returns the
 * database to EditorActivity with result code 7.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.MediaView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.crop.CropHelper;
import com.obsavel.videoeditor.emoji.EmojiPanel;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.message.EventListener;
import com.obsavel.videoeditor.message.EventMessage;
import com.obsavel.videoeditor.gifmodel.GifCacheEntry;
import com.obsavel.videoeditor.gifdecoder.GifView;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.imageutil.StringCheckUtil;
import com.obsavel.videoeditor.imageutil.UriUtils;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.StickerTimelineView;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.SerializeUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import app.render.RenderView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.effects.StickerFx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 贴图编辑界面
 */
public class ConfigStickerActivity extends BaseActivity
        implements StickerTimelineView.TimelineListener, EmojiPanel.Listener, View.OnClickListener, FreePuzzleView.TouchListener {
    /**
     * Bottom popup holding the emoji panel. It is built in showStickerPopup and its dismiss
     * listener sets it back to null, so the add button opens a new popup whenever this is null or
     * not showing.
     */
    private PopupWindow stickerPopup;
    /**
     * Panel inside stickerPopup. A new panel replaces it whenever the popup is rebuilt, and the
     * dismiss listener releases it without clearing the reference, so callers only test it for
     * null.
     */
    private EmojiPanel emojiPanel;
    /**
     * Self reference set at the top of onCreate and used as the Context inside anonymous
     * listeners, service binding and analytics calls, where a plain this would mean the inner
     * object.
     */
    private ConfigStickerActivity activityInstance;

    /**
     * Clip index seen by the last playback-progress message. The value -1 means none yet, so the
     * first progress message only records the index and does not reset the video path.
     */
    int currentClipIndex = -1;

    /**
     * Raised when the overlay centre was still 0,0 and had to be moved to
     * FreePuzzleView.centerTmpX/centerTmpY. The next matrix callback of a new sticker then snaps
     * the cell back to the sticker's stored position and clears the flag.
     */
    private boolean centerInitialized;
    private boolean gifStickerAdded;
    /**
     * 剪切到贴图编辑界面的开头片段
     */
    private MediaClip headClip;
    /**
     * 剪切到贴图编辑界面的末尾片段
     */
    private MediaClip tailClip;
    private Toolbar toolbar;
    private Button previewButton;
    private WindowManager.LayoutParams tipLayoutParams;
    private StickerTimelineView timelineView;
    /**
     * Resized in reloadPreview to glWidth by glHeight and centred, so the render surface and the
     * sticker overlay share one coordinate box.
     */
    private FrameLayout previewContainer;
    /**
     * Square area whose height is set to screenWidth in findViews; tapping it while the preview
     * plays pauses it through onClick.
     */
    private FrameLayout previewFrame;
    /**
     * Parent of the render surface. It is emptied in reloadPreview before the new surface is
     * added, and again in finishWithResult.
     */
    private RelativeLayout glViewContainer;
    /**
     * Preview renderer. reloadPreview replaces it with a new instance, and the audio services are
     * linked to whichever instance exists when they bind or restart.
     */
    private RenderView videoPlayer;
    /**
     * Display size read once in onCreate. Because the field is static it is shared by every
     * instance of this screen; it sizes the popup, the long-press tip and the ad window.
     */
    private static int screenWidth;
    private static int screenHeight;
    private ImageButton addStickerButton;
    private ImageButton deleteStickerButton;
    /**
     * Project data passed in the intent under serializableImgData. onCreate edits its clip array
     * in place and finishWithResult undoes that before sending it back. Its sticker list is the
     * data the timeline, the overlay and the editor all read.
     */
    private MediaDatabase mediaDatabase;
    /**
     * 没有截取视频开头和结尾片段时,设置视频时长
     */
    float totalDuration = 0;
    private TextView seekTimeText;
    /**
     * Builds the preview's media data from mediaDatabase. It is created in reloadPreview, so
     * handler cases and seek helpers check it for null before use.
     */
    private EditorDataManager editorHelper;
    private TextView lengthText;
    /**
     * Preview surface size in pixels, taken from the intent; both default to screenWidth, which
     * gives a square surface. Sticker sizes, positions and the rescaling in updateStickerPosition
     * are all relative to these values.
     */
    private static int glWidth;
    private static int glHeight;
    /**
     * 进入后台前是否正在播放
     */
    boolean wasRendering = false;

    /**
     * True until the first onWindowFocusChanged, which then builds the preview and seeks to the
     * editor time exactly once.
     */
    boolean initialFocusPending = true;
    /**
     * Overlay where each sticker is a PuzzleItem cell. A cell is matched to its sticker by an
     * index equal to the sticker id, through selectCellAt(1, id).
     */
    private FreePuzzleView freePuzzleView;
    /**
     * 当前选择贴图
     */
    private FxStickerEntity currentSticker;
    /**
     * Position of the render view inside its parent, read by the runnable posted in reloadPreview.
     * It stays -1 until then, and mediaDatabase.addSticker stores it with each new sticker.
     */
    float glViewX = -1;
    float glViewY = -1;

    /**
     * Project length in milliseconds, set in reloadPreview; seekToClipTime does nothing while it
     * is still 0.
     */
    private int totalDurationMs;
    /**
     * Bound playback services. Each one is null until its ServiceConnection reports connected, and
     * is nulled again on unbind or disconnect, so every caller tests for null first.
     */
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;

    /**
     * 正在同步编辑器
     */
    private boolean syncingEditor = false;
    /**
     * 设置贴图时长按钮
     */
    private Button durationSelectionButton;
    /**
     * 图片拍照制作路径
     */
    private String tempDir = FileManager.getMaterialDir() + File.separator + "Temp"
            + File.separator;
    /**
     * Cropped images are written here under timestamped names by createCropOutputUri, unlike
     * tempDir, whose single temp.png is overwritten by every camera shot.
     */
    private String userStickerDir = FileManager.getMaterialDir() + File.separator + "UserSticker"
            + File.separator;
    private File tempFile;
    private File cropFile;
    private String tempPath;
    /**
     * Path of the file the cropper writes. createCropOutputUri chooses it before the crop starts
     * and handleCropResult reads it back; it stays empty until a crop is requested.
     */
    private String userStickerPath = "";
    /**
     * 照相的临时文件
     **/
    private Uri cameraUri;
    /**
     * Latest output target: createCameraUri points it at the camera temp file, and
     * createCropOutputUri later points it at the crop output file.
     */
    private Uri cropUri;

    /**
     * Overlay cell found at the timeline release point in onTimeChanged and cleared when the
     * timeline moves without a release. onStickerMoved and onStickerTrimmed copy new millisecond
     * offsets into it.
     */
    private PuzzleItem currentPuzzleItem;
    /**
     * One listener instance is registered for six event ids in onCreate and removed for the same
     * ids in onDestroy.
     */
    private StickerEventListener eventListener = new StickerEventListener();

    /**
     * 响应事件
     */
    private class StickerEventListener implements EventListener {
        @Override
        public void onMessage(EventMessage event){
            int id = event.getId();
            // Ids 1 to 4 only refresh the emoji panel when it exists. Id 5 starts
            // DrawStickerActivity with request code 51, whose returned path onActivityResult turns
            // into a sticker. Id 35 detaches the ad window if it is still attached and increments
            // the sticker click counter.
            switch (id) {
                case 1:
                    //改变表情列表，刷新表情列表
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                case 2:
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                case 3:
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                case 4:
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                case 5:
                    Intent intent = new Intent(activityInstance, DrawStickerActivity.class);
                    ConfigStickerActivity.this.startActivityForResult(intent, 51);
                    break;
                case 35:
                    // Case 35 has no break and falls into default, which only breaks, so nothing
                    // else runs.
                    if(!adRemoved) {
                        removeAdView();
                    }
                    UserPrefs.incrementStickerClickNumber(activityInstance);
                default:
                    break;
            }
        }
    }

    /**
     * 取得当前播放时间
     */
    private float editorRenderTime = 0;
    /**
     * Clip index at the editor's playhead on entry. onCreate clamps it to the last remaining clip;
     * it picks the clip for the first seek and sets the preview export range.
     */
    private int editorClipIndex = 0;
    /**
     * 首次查找贴图时需要处理贴图尾部的边界时间
     */
    private boolean firstStickerLookup = true;
    /**
     * Cleared in onPause and set on any focus change; the precise-time tip is only shown while it
     * is true.
     */
    private boolean hasWindowFocus = false;
    /**
     * Length of the appended head clip taken out in onCreate, or 0. It is added to the progress
     * and seek times given to the audio services, so their positions count the removed head clip.
     */
    private int headClipDuration = 0;
    /**
     * Set by any sticker edit, move, retime or delete; onBackPressed asks whether to save only
     * when it is true.
     */
    private boolean stickerChanged = false;
    /**
     * 进入时贴图列表的副本，放弃修改时恢复
     */
    private ArrayList<FxStickerEntity> stickerListCopy;

    /**
     * 广告窗口是否已移除
     */
    private boolean adRemoved = true;
    /**
     * Ad window view added by showAdView and nulled by removeAdView; adRemoved is false only while
     * it is attached.
     */
    private View adView;
    private WindowManager adWindowManager;
    /**
     * Crop result that arrived before the player existed. The first focus setup adds it as a
     * sticker 800 ms after seeking and then clears it.
     */
    private String pendingStickerPath = null;
    /**
     * Path added to the emoji panel the next time showStickerPopup builds a panel. It is used when
     * a deferred sticker was added while no panel existed.
     */
    private String pendingEmojiPath = null;
    /**
     * Lets the precise-time tip be attempted at most once per activity instance, whatever Prefs
     * says.
     */
    private boolean popupShown = false;
    /**
     * Whether to show the "Next" action in the actionbar.
     */
    private boolean showNextAction = true;
    /**
     * Set when the timeline is scrolled to a time with no sticker or outside the current sticker,
     * and after a delete. The next timeline release then locks the timeline and disables the
     * active cell; a timeline tap or addStickerFromPath clears it.
     */
    private boolean dragOutOfTimeline = false;

    /**
     * Starts or binds all three audio services. For a service that is already bound, the helper
     * only restarts playback and relinks it to the current player.
     */
    private synchronized void bindAllServices() {

        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }

    /**
     * Stops playback, unbinds and clears the reference. The try block prints and swallows any
     * exception, so unbindAllServices still reaches the remaining services.
     */
    private synchronized void unbindFxSoundService() {
        try{
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                unbindService(fxSoundConnection);
                fxSoundService = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When the service is already connected, this only restarts it and relinks it. Otherwise it
     * binds with BIND_AUTO_CREATE, and fxSoundConnection does the setup once the system connects.
     */
    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(videoPlayer);
        } else {
            bindService(new Intent(this, FxSoundService.class),
                    fxSoundConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * On connection it loads the project's sound-effect clips and moves the service to the current
     * render time in milliseconds, so 3.25 s becomes 3250. It then starts the service and links it
     * to the player.
     */
    private ServiceConnection fxSoundConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulling the field on disconnect makes the next bind helper call bind again instead
            // of using the lost service object.
            ConfigStickerActivity.this.fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundBinder)service).getService();

            if (fxSoundService != null) {
                fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
                if (videoPlayer != null) {
                    fxSoundService.setRenderTime((int) (videoPlayer.getRenderTime() * 1000.0f));
                }
                fxSoundService.startPlay();
                fxSoundService.setRenderView(videoPlayer);
            }
        }
    };

    /**
     * Same pattern as the sound-effect service: restart it when bound, otherwise bind it and let
     * voiceConnection configure it.
     */
    private synchronized void bindVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setRenderView(videoPlayer);
        } else {
            bindService(new Intent(activityInstance, VoiceClipService.class),
                    voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    private synchronized void unbindVoiceService() {
        try{
            if (voiceClipService != null) {
                voiceClipService.stopPlay();
                unbindService(voiceConnection);
                voiceClipService = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigStickerActivity.this.voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Sets both channel volumes from f_music, loads the voice clips and seeks to the
            // render time plus headClipDuration, passing the player's active flag. For example, a
            // render time of 2.0 s with a 1500 ms head clip gives 3500.
            voiceClipService = ((VoiceClipService.VoiceClipBinder)service).getService();

            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setClips(mediaDatabase.getVoiceList());
                voiceClipService.seekAudio((int) (videoPlayer.getRenderTime() * 1000.0f)
                        + headClipDuration, videoPlayer.isRenderActive());
                voiceClipService.startPlay();
                voiceClipService.setRenderView(videoPlayer);
            }
        }
    };
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConfigStickerActivity.this.audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Configures the music service with f_music on both channels and the project's sound
            // list, then starts it and links it to the player.
            AudioClipService clipService = ((AudioClipService.AudioClipBinder)service).getService();
            ConfigStickerActivity.this.audioClipService = clipService;

            if (ConfigStickerActivity.this.audioClipService != null) {
                ConfigStickerActivity.this.audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                ConfigStickerActivity.this.audioClipService.setSoundClips(mediaDatabase.getSoundList());
                ConfigStickerActivity.this.audioClipService.startPlayback();
                ConfigStickerActivity.this.audioClipService.setView(videoPlayer);
            }
        }
    };

    /**
     * Called from finishWithResult. Each unbind helper has its own try block, so one failure does
     * not skip the others.
     */
    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    private synchronized void unbindAudioService() {
        try{
            if (audioClipService != null) {
                audioClipService.stopPlayback();
                unbindService(audioConnection);
                audioClipService = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restarts a connected music service or binds a new one; audioConnection finishes the setup
     * once connected.
     */
    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.startPlayback();
            audioClipService.setView(videoPlayer);
        } else {
            bindService(new Intent(activityInstance, AudioClipService.class),
                    audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("ConfigStickerActivity", "onActivityResult===========");
        // Only RESULT_OK and result code 96 are handled. Request 51 returns a drawn sticker path,
        // 69 the crop output, 21 a camera shot, 22 an image or GIF picked in another app, and 23 a
        // file whose path is resolved from the returned uri. Result 96 carries a crop error.
        if (resultCode == RESULT_OK) {
            if (requestCode == 51) {
                if (data != null) {
                    // The size argument screenWidth makes createSticker use a square border
                    // screenWidth pixels wide. The same path is added to the panel list under type
                    // 3.
                    addStickerFromPath(0, "UserAddSticker", data.getStringExtra("draw_sticker_path"), screenWidth);
                    if (emojiPanel != null) {
                        emojiPanel.addEmojiPath(data.getStringExtra("draw_sticker_path"), 3);
                    }
                }
            } else if (requestCode == 69) {
                handleCropResult(data);
            } else {
                switch (requestCode) {
                    case 21:
                        // The camera wrote into cameraUri, which createCameraUri prepared before
                        // the capture intent, so the photo is sent to the cropper from there.
                        if (cameraUri != null) {
                            cropImage(cameraUri);
                        }
                        break;
                    case 22:
                        if (data != null && data.getData() != null) {
                            String path = FileUtil.getPathFromUri(activityInstance, data.getData());
                            if (!StringCheckUtil.isEmpty(path)) {
                                // GIFs skip cropping. They are added directly when getImageInfo
                                // reports a width from 1 to 512: a 480-wide GIF is added, while a
                                // 600-wide or unreadable one gets the width-limit toast. Other
                                // images go through cropImage.
                                if (path.toLowerCase().endsWith(".gif")) {
                                    int[] size = BitmapRotator.getImageInfo(path);
                                    if (size[0] != 0 && size[0] <= 512) {
                                        addStickerFromPath(0, "UserAddSticker", path, 0);
                                        break;
                                    }
                                    ToastManager.showResource(R.string.import_gif_width_limit);
                                    break;
                                }
                                cropImage(data.getData());
                            }
                        }
                        break;
                    case 23:
                        if (data != null && data.getData() != null) {
                            // Tries the plain storage path first and falls back to resolving the
                            // content uri; nothing is added when both are empty.
                            String path = UriUtils.getSdcardPath(data.getData());
                            if (StringCheckUtil.isEmpty(path)) {
                                path = UriUtils.getRealPathFromUri(activityInstance, data.getData());
                            }
                            if (!StringCheckUtil.isEmpty(path)) {
                                addStickerFromPath(0, "UserAddSticker", path, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (resultCode == 96) {
            // The cropper reports failure with this result code; handleCropError shows its
            // message.
            handleCropError(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityInstance = this;
        // The display size is read first because the glWidth/glHeight defaults below and findViews
        // both depend on screenWidth.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_conf_sticker);
        tipWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Intent intent = getIntent();
        // There is no null check here, and getClipArray below dereferences the database, so a
        // caller must always pass one.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenWidth);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);

        // The last clip is taken out for this session when it is an appended clip and kept in
        // tailClip. Otherwise tailClip is set to null, so finishWithResult adds nothing back.
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        int clipSize = clips.size();
        if(clipSize > 0){
            tailClip = clips.get(clipSize - 1);
            if(tailClip.isAppendClip){
                clips.remove(clipSize - 1);
            }else{
                tailClip = null;
            }
        }
        // The first remaining clip is handled the same way. Removing it also moves the start time
        // to 0 and records its duration in headClipDuration, because the preview built from the
        // shortened list starts after that clip.
        if(clips.size() > 0){
            headClip = clips.get(0);
            if(headClip.isAppendClip){
                clips.remove(0);
                editorRenderTime = 0;
                headClipDuration = headClip.duration;
            }else{
                headClip = null;
            }
        }

        // If the editor's clip index points past the remaining clips, for example at the removed
        // tail clip, it is moved to the last clip. The start time becomes getTotalDuration() minus
        // 100, divided by 1000, so a total of 12000 gives 11.9.
        if(clips.size() > 0 && editorClipIndex >= clips.size()){
            editorClipIndex = clips.size() - 1;
            editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
        }

        Logger.debug("Sticker","onCreate editorRenderTime:"+editorRenderTime+" | editorClipIndex:"+editorClipIndex);

        // run() is called directly rather than start(), so the deep copy is made on the main
        // thread. stickerListCopy is complete before findViews runs and before any listener can
        // change a sticker.
        new Thread(){
            @Override
            public void run() {
                stickerListCopy = new ArrayList<>();
                if(mediaDatabase != null && mediaDatabase.getStickerList() != null){
                    // A deep copy is needed because edits change the entity objects themselves;
                    // finishWithResult(false) puts this copy back as the sticker list.
                    stickerListCopy.addAll(SerializeUtil.deepCopyList(mediaDatabase.getStickerList()));
                }
            }
        }.run();
        // Views must be found before setClickListeners attaches listeners to them.
        findViews();
        setClickListeners();
        registerEventListeners();
        getResources().getInteger(R.integer.popup_delay_time);

    }

    /**
     * Main-thread message hub. RenderView, EditorDataManager and StickerTimelineView are given
     * this handler, and this class posts its own delayed work on it. Case 0 ends playback, 3
     * reports progress, 26 re-seeks the video, 10 redraws the timeline, 8 loads the project into
     * the editor, and 34 pushes sticker data to the editor. onDestroy nulls the handler, which is
     * why posts are guarded.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 播放结束
                    if(videoPlayer == null || editorHelper == null){
                        return;
                    }
                    // Playback reached the end while a move path was being recorded. The path is
                    // closed by appending the last segment when the sticker already had a path, or
                    // by taking over the whole buffer. The sticker end is set 10 ms before the
                    // project end, so 8.0 s gives 7.99 s and 7990 ms.
                    if (isMoveDragging) {
                        isMoveDragging = false;
                        freePuzzleView.setVisibility(View.GONE);
                        if(currentSticker.moveDragList.size() > 0) {

                            currentSticker.moveDragList.add(currentMoveDrag);
                        } else {

                            currentSticker.moveDragList.addAll(moveDragBuffer);
                        }
                        currentSticker.endTime = editorHelper.getMediaData().getTotalDuration() - 0.010f;
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000f);
                        freePuzzleView.endDrag();
                        PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
                        if (item != null) {

                            item.setOffset(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        }
                        ToastManager.showResource(R.string.move_drag_video_play_stop);
                        moveDragBuffer = null;
                        currentMoveDrag = null;
                    }
                    // All three services are rewound to 0 with a false flag, matching the player
                    // reset that follows.
                    if (audioClipService != null) {
                        audioClipService.seekAudio2(0, false);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekAudio(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekAudio(0, false);
                    }
                    videoPlayer.resetPlayState();
                    freePuzzleView.setVisibility(View.VISIBLE);
                    // After the reset the playhead is at 0. The topmost sticker there becomes
                    // current, and its cell is selected, placed and drawn; if there is none, all
                    // cells are hidden.
                    currentSticker = timelineView.getTopStickerAt(0);
                    if (currentSticker != null) {

                        freePuzzleView.getTokenList().selectCellAt(1, currentSticker.id);
                        updateStickerPosition(true);
                        freePuzzleView.setIsDrawShow(true);
                    }else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurStickerEntity(currentSticker);
                    updateTimelineControls(currentSticker);
                    break;
                case 3:
                    // 播放进度
                    if(videoPlayer == null || editorHelper == null){
                        return;
                    }
                    Bundle render_time_Bundle = msg.getData();
                    // cur_time and total_time are in seconds and are truncated to milliseconds. A
                    // position exactly one millisecond short of the end is shown as the end
                    // itself: with a total of 10000 and a render_time of 9999, the label shows
                    // 10000.
                    float cur_time = render_time_Bundle.getFloat("cur_time");
                    float total_time = render_time_Bundle.getFloat("total_time");

                    int render_time = (int) (cur_time * 1000);
                    int render_total_time = (int) (total_time * 1000);
                    int show_time;
                    if (render_time != render_total_time - 1){
                        show_time = render_time;
                    } else {
                        show_time = render_total_time;
                    }

                    // The audio services follow the timeline position plus headClipDuration, not
                    // cur_time; the music service also gets the displayed time for its timeline
                    // update.
                    int timelineTime = timelineView.getMsecForTimeline();
                    if (audioClipService != null) {
                        audioClipService.setCurrentTime(headClipDuration + timelineTime);
                        audioClipService.setTimeline(editorHelper, headClipDuration + show_time);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.setRenderTime(headClipDuration + timelineTime);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setRenderTime(timelineTime + headClipDuration);
                    }

                    seekTimeText
                            .setText(""
                                    + SystemUtility
                                            .getTimeMinSecFormt(show_time));
                    Logger.info("ConfigStickerActivity", "================>" + cur_time+"--->"+show_time);
                    // A current time of 0 marks a reset to the start. Idle services are stopped,
                    // the timeline and label go to 0, the preview button shows only when the
                    // player is idle, and the video is re-seeked for the render time.
                    if (cur_time == 0) {
                        if (!videoPlayer.isRenderActive()){
                            if (voiceClipService != null) {
                                voiceClipService.stopPlay();
                            }
                            if (audioClipService != null) {
                                audioClipService.stopPlayback();
                            }
                            if (fxSoundService != null) {
                                fxSoundService.stopPlay();
                            }
                        }

                        timelineView.seekTo(0, false);
                        seekTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (videoPlayer.isRenderActive()){
                            previewButton.setVisibility(View.GONE);
                        }else {
                           previewButton.setVisibility(View.VISIBLE);
                        }
                        seekToRenderTime(cur_time);
                    } else {
                        // The timeline follows playback only while the preview is playing; when
                        // paused, it stays where the user put it.
                        if (videoPlayer.isRenderActive()) {
                            // 拖动过程中播放超过贴图结束时间时，延长贴图结束时间
                            if (isMoveDragging && currentSticker != null) {
                                // While a move path is being recorded, once the playhead is within
                                // 250 ms of the sticker's gVideoEndTime or past it, gVideoEndTime
                                // is set to the current render time in milliseconds.
                                if ((cur_time + 0.25f) * 1000 > currentSticker.gVideoEndTime) {
                                    currentSticker.gVideoEndTime = render_time;
                                }
                            }
                            timelineView.seekTo(show_time, false);
                            seekTimeText
                                    .setText(""
                                            + SystemUtility
                                                    .getTimeMinSecFormt(show_time));
                        }
                    }

                    /**
                     * 播放时素材切换，刷新视频路径
                     */
                    int clip_index_int = Integer.valueOf(editorHelper
                            .getClipIndexByTime(cur_time));
                    // Handles playback crossing into another clip. Going from a video to an image
                    // stops the video and resets the path, going between two images only resets
                    // the path, and any other transition leaves the player as it is. Both indices
                    // are bounds-checked against the clip list first.
                    if(currentClipIndex != clip_index_int) {
                        ArrayList<ClipEntity> listClipEntity = editorHelper.getMediaData().getClipList();
                        if(listClipEntity != null) {
                            if(currentClipIndex >= 0 && (listClipEntity.size() - 1 >= currentClipIndex) && clip_index_int >= 0 && (listClipEntity.size() - 1 >= clip_index_int)) {
                                ClipEntity clipEntity = listClipEntity.get(currentClipIndex);
                                ClipEntity nextClipEntity = listClipEntity.get(clip_index_int);
                                if(clipEntity.type == MediaType.Video && nextClipEntity.type == MediaType.Image) {
                                    videoPlayer.stopPlayback();
                                    videoPlayer.resetVideoPath();
                                } else if(clipEntity.type == MediaType.Image && nextClipEntity.type == MediaType.Image) {
                                    videoPlayer.resetVideoPath();
                                }
                            }
                            currentClipIndex = clip_index_int;

                        }
                    }

                    break;
                case 26:
                    if(videoPlayer == null || editorHelper == null){
                        return;
                    }
                    msg.getData().getBoolean("state");
                    // Re-seeks the underlying video for the player's own render time and resumes
                    // the pins.
                    seekToRenderTime(videoPlayer.getRenderTime());

                    break;
                case 10:
                    timelineView.invalidate();

                    break;
                case 8:
                    if(videoPlayer == null || editorHelper == null){
                        return;
                    }
                    // Runs only after the first focus setup has set seekPending. It loads
                    // mediaDatabase into the editor and refreshes it. This happens before the
                    // runnable posted in reloadPreview reads the total duration, because the
                    // message was queued first.
                    if(seekPending){
                        editorHelper.setMediaDatabase(mediaDatabase);
                        editorHelper.refreshData(true,0);
                        videoPlayer.setRenderStartTime(1);
                    }

                    break;
                case 34:
                    // 同步贴图数据到编辑器
                    if(videoPlayer == null || editorHelper == null){
                        return;
                    }
                    // syncingEditor is set around the update, so a sync requested while one is
                    // running is skipped instead of run twice.
                    if (!syncingEditor && editorHelper != null) {
                        syncingEditor = true;
                        editorHelper.updateStickerData(mediaDatabase);
                        syncingEditor = false;
                    }
                    break;
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home behaves like Back, including the save prompt; the tick saves directly.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_next_tick) {
            finishWithResult(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Asks about saving only when something changed. Otherwise it leaves without saving, which
        // restores the entry copy of the sticker list.
        if(stickerChanged){

            showExitDialog();
        }else {
            finishWithResult(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The preview button only starts playback. If the timeline is still fast-scrolling,
        // scrolling is stopped first and playback starts 500 ms later.
        if (id == R.id.btn_preview_conf_sticker) {
            if (videoPlayer == null) {
                return;
            }
            if (!videoPlayer.isRenderActive()) {
                if(timelineView.getFastScrollMovingState())
                {
                    timelineView.setFastScrollMoving(false);
                    if(handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                togglePreview(false);
                            }
                        }, 500);
                    }
                } else {
                    togglePreview(false);
                }

            }
        } else if (id == R.id.fl_preview_container_conf_sticker) {
            // Tapping the preview area only pauses, and only while the preview is playing.
            if (videoPlayer == null) {
                return;
            }
            if (videoPlayer.isRenderActive()) {
                togglePreview(true);
            }
        } else if (id == R.id.ib_add_sticker_conf_sticker) {
            if (videoPlayer == null) {
                return;
            }
            // Adding is refused when the database reports no room at the timeline position, or
            // when 5 or more stickers already cover the render time.
            if(!mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(),timelineView.getDurationMsec())){
                ToastManager.showResource(R.string.timeline_not_space);
                return;
            }
            // 如果当前拖动位置贴图个数超过 5个，则提示用户不能再添加
            int stickerCountAtCurrentPosition = timelineView.countStickersAt((int) (videoPlayer.getRenderTime() * 1000));
            if (stickerCountAtCurrentPosition >= 5) {
                ToastManager.showResource(R.string.sticker_count_limit_info);
                return;
            }
            // The proposed span starts at the render time, lasts 2 s and is cut at the project
            // end; a project of 2 s or less ends the span at its total. For example, start 5.0 and
            // total 6.0 give 5.0 to 6.0. Start 5.8 leaves only 0.2 s, below the 0.5 s minimum, so
            // a toast is shown and the popup stays closed.
            stickerStartTime = videoPlayer.getRenderTime();
            // totalDuration is normally set by reloadPreview; this fills it in on first use if
            // that has not happened yet.
            if (totalDuration == 0) {
                totalDuration = mediaDatabase.getTotalDuration();
            }
            if (totalDuration <= 2) {
                stickerEndTime = totalDuration;
            } else {
                // 当前时间 + 2 秒
                stickerEndTime = stickerStartTime + 2.0f;
                // 如果 超过总时间，设置为总时间
                if (stickerEndTime > totalDuration) {
                    stickerEndTime = totalDuration;
                }
            }
            Logger.info("FreeCell", " stickerStartTime=" + stickerStartTime+" | stickerEndTime="+stickerEndTime);

            if ((stickerEndTime - stickerStartTime) < 0.5f) {
                ToastManager.showResource(R.string.timeline_not_space);
                AnalyticsEvents.logEventWithValue(this, "CONFIG_STICKER_NO_SPACE_NEW_1","stickerStartTime:"+stickerStartTime+" stickerEndTime:"+stickerEndTime+" totalDuration:"+totalDuration+" listSize:"+mediaDatabase.getStickerList().size()+" editorRenderTime:"+editorRenderTime);
                return;
            }
            // Playback is paused before the popup toggles; a second press closes an open popup
            // instead of opening another.
            videoPlayer.pauseRenderer();
            if (stickerPopup != null && stickerPopup.isShowing()) {
                stickerPopup.dismiss();
            } else {
                showStickerPopup(v);
            }
            previewButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onDestroy() {

        // Bitmaps are recycled before super.onDestroy. Then the event listeners are removed and
        // the handler is cleared and nulled, so guarded posts from late callbacks do nothing.
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (freePuzzleView != null) {
            freePuzzleView.recycleBitmaps();
        }
        super.onDestroy();
        unregisterEventListeners();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.info("ConfigStickerActivity","onLong===>"+position);
        // The item view stores its emoji map as a tag under its own id, with the keys type and
        // emoji that showTipFromMap reads.
        Map<String,Object> map = (Map<String, Object>) view.getTag(view.getId());
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_emoji_item);

        int[] locs=new int[2];
        //距离窗口左上角的坐标
        imageView.getLocationInWindow(locs);
        // The tip is centred over the pressed item and placed above it. The panel top is the
        // screen height minus screenWidth*3/5 and the tab height. For example, a 1080 by 1920
        // screen with a 100 px tab gives 748 and 1172, so an item at y 50 with a 200 px tip puts
        // the tip at y 1022.
        int emoji_height = screenWidth *3/5 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
        int emojiY=screenHeight - emoji_height;
        int tip_view_width = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int tip_view_height = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        Logger.info("ConfigStickerActivity","1-locs===>"+locs[0]+"==="+locs[1]+"---"+imageView.getWidth()+"--"+tip_view_width);
        showTipFromMap(map, locs[0] - tip_view_width/2+imageView.getWidth()/2, locs[1] - tip_view_height+emojiY);

    }

    @Override
    public void onEmojiLongClick(String res, View view, int position, long id) {
        Logger.info("ConfigStickerActivity","onLong===>"+position);
        // Same placement as onItemLongClick, but the sticker comes as a path string that
        // showTipFromPath handles.
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_emoji_item);

        int[] locs=new int[2];
        imageView.getLocationInWindow(locs);
        int emoji_height = screenWidth *3/5 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
        int emojiY=screenHeight - emoji_height;
        int tip_view_width = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int tip_view_height = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        Logger.info("ConfigStickerActivity","1-locs===>"+locs[0]+"==="+locs[1]+"---"+imageView.getWidth()+"--"+tip_view_width);
        showTipFromPath(res, locs[0] - tip_view_width/2+imageView.getWidth()/2, locs[1] - tip_view_height+emojiY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick is hidden while the sticker popup is open. showNextAction is cleared 400 ms
        // after the popup opens and set again on dismiss, each time followed by
        // invalidateOptionsMenu.
        if (showNextAction) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ConfigStickerActivity","ConfigStickerActivity stopped");
        // onStop passes false to setBackgroundPaused and onResume passes true. When
        // FxConfig.clearSurfaceOnStop is on and a render view exists, the render thread's surface
        // is also cleared.
        if (videoPlayer != null) {
            videoPlayer.setBackgroundPaused(false);
            if(true == FxConfig.clearSurfaceOnStop) {
                if (videoPlayer.getRenderView() != null) {
                    HLRenderThread.clearSurface();
                }
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(null,"onRequestPermissionsResult requestCode:"+requestCode+" permissions:"+ Logger.join(permissions)+" grantResults:"+ Logger.join(grantResults));
        // Request 2 comes from the camera entry in onExtraStickerClick. The result only shows a
        // toast, so after granting the user must pick the camera again.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ToastManager.showResource(R.string.user_permit_permission_take_picture_tip);
                } else {

                    ToastManager.showResource(R.string.user_refuse_permission_camera_tip);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(this);
        if(videoPlayer != null) {
            videoPlayer.setBackgroundPaused(true);
        }

        // Playback that was running when the screen paused is resumed 800 ms later, together with
        // the audio services.
        if (wasRendering){

            wasRendering = false;
            if(handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        videoPlayer.togglePlay();
                        resumeServices();
                        previewButton.setVisibility(View.GONE);

                    }
                }, 800);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        hasWindowFocus = false;
        AnalyticsEvents.stop(this);
        // Records whether the preview was playing, then pauses the renderer, all pins and all
        // three services so that onResume can restart them.
        if (videoPlayer != null && videoPlayer.isRenderActive()) {
            wasRendering = true;
            videoPlayer.pauseRenderer();
            videoPlayer.pauseAllPins();
            pauseServices();
        } else {
            wasRendering = false;
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any focus change, gained or lost, sets hasWindowFocus; onPause clears it.
        hasWindowFocus = true;
        // The setup runs once. The preview is built and seekPending lets message 8 load the
        // project. The runnable posted here runs after the message and runnable queued by
        // reloadPreview, so the editor data and totalDuration are ready when it seeks.
        if (initialFocusPending) {
            initialFocusPending = false;

            reloadPreview();
            seekPending = true;
            if(handler!=null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //seek到贴图编辑界面之前的编辑的时间。
                        MediaClip clip = mediaDatabase.getClip(editorClipIndex);
                        // For a video clip the source is sought to the trim start plus the offset
                        // into the clip. A clip starting at 4.0 s with a 1500 ms trim start and an
                        // editor time of 5.2 s gives 2700 ms.
                        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float clipStartTime = editorHelper
                                    .getClipStartTimeAt(editorClipIndex);
                            videoPlayer
                                    .seekTo(clip.getTrimStartTime()
                                            + (int) ((editorRenderTime - clipStartTime) * 1000f));
                        }
                        timelineView.seekTo((int) (editorRenderTime * 1000), false);
                        seekTimeText.setText(SystemUtility
                                .getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                        // Cells are built after the seek so that the sticker under the restored
                        // time can be selected.
                        initStickerPuzzleView();
                        // A crop result that came before the player existed is added 800 ms later.
                        // If no emoji panel exists yet, its path is kept in pendingEmojiPath for
                        // the next popup.
                        if (pendingStickerPath != null && handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    addStickerFromPath(0, "UserAddSticker", pendingStickerPath, 0);
                                    gifStickerAdded = true;
                                    if (emojiPanel != null) {
                                        emojiPanel.addEmojiPath(pendingStickerPath, 3);
                                        pendingEmojiPath = null;
                                    } else {
                                        pendingEmojiPath = pendingStickerPath;
                                    }
                                    pendingStickerPath = null;
                                }
                            }, 800);
                        }
                    }
                });
            }
        }
    }

    /**
     * 初始化贴图
     */
    private void initStickerPuzzleView() {
        // Stickers are placed relative to the overlay centre. While it is still 0,0 it is moved to
        // FreePuzzleView.centerTmpX/centerTmpY and centerInitialized is raised.
        if(freePuzzleView.centerX == 0&&freePuzzleView.centerY ==0) {

            Logger.debug("xxw2","initStickerFreePuzzleView centerX:"+freePuzzleView.centerX+ "  | centerY:"+freePuzzleView.centerY);
            Logger.debug("xxw2","initStickerFreePuzzleView centerTmpX:"+FreePuzzleView.centerTmpX+ "  | centerTmpY:"+FreePuzzleView.centerTmpY);
            freePuzzleView.moveToCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            centerInitialized = true;
        }
        // Each stored sticker gets one overlay cell carrying its border, its start and end in
        // milliseconds, its id as index, any saved rotation and its saved matrix.
        if (mediaDatabase.getStickerList().size() > 0) {
            FxConfig.hasStickerFx = true;
            freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {

                int[] border1 = stickerEntity.border;
                if (border1[0] != 0 || border1[1] != 0) {

                    border1[0] = 0;
                    border1[1] = 0;
                    border1[2] = border1[2] - border1[0];
                    border1[3] = border1[3] - border1[1];
                }
                final PuzzleItem item = freePuzzleView.addText("s", stickerEntity.border, 1);
                // The same listener is installed on every pass; edit taps on a cell go through
                // handleCellEdit.
                freePuzzleView.setCellEditListener(new FreePuzzleView.CellEditListener() {
                    @Override
                    public void onCellEdit(PuzzleItem puzzleItem) {

                        handleCellEdit(puzzleItem);
                    }
                });
                // Converts seconds to milliseconds: a sticker from 1.25 to 3.5 s gets offsets 1250
                // and 3500.
                item.setOffset((int) (stickerEntity.startTime * 1000), (int) (stickerEntity.endTime * 1000));
                item.setMatrixListener(new PuzzleItem.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] src, Matrix matrix) {
                    }
                });
                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(stickerEntity.border);
                item.setLocked(false);
                item.setIndex(stickerEntity.id);
                // A saved rotation is restored on the cell, and the cell is marked inactive.
                if (stickerEntity.rotate_init != 0) {

                    item.rotation = stickerEntity.rotate_init;
                    item.active =false;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(stickerEntity.matrix_value);
                item.setMatrix(matrix);
            }

            // Picks the sticker under the restored render time. On the first lookup,
            // findStickerForRenderTime also moves the time off a sticker's end edge.
            currentSticker = findStickerForRenderTime(videoPlayer.getRenderTime());
            /**
             * 选中当前时间的贴图
             */
            if (currentSticker != null) {
                freePuzzleView.getTokenList().selectCellAt(1, currentSticker.id);
                if(handler != null) {
                    // 50 ms later the cell is shown and placed. When the sticker was laid out for
                    // another surface size, the first updateStickerPosition rescales it and
                    // records the new size, so the second call only moves it.
                    handler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            freePuzzleView.setVisibility(View.VISIBLE);
                            freePuzzleView.setIsDrawShow(true);
                            if (currentSticker.stickerModifyViewWidth != glWidth || currentSticker.stickerModifyViewHeight != glHeight) {

                                updateStickerPosition(false);

                            }
                            updateStickerPosition(false);

                        }
                    },50);
                }

            }
        }
        // Runs even when there are no stickers, which enables the add button.
        updateTimelineControls(currentSticker);
    }

    private void showStickerPopup(View view) {
        // The popup is rebuilt when none exists, or when the user is not subscribed and the
        // sticker click counter is above 0. Since && binds tighter than ||, the last two tests
        // form one condition. Otherwise the existing popup and panel are reused.
        if (stickerPopup == null || !UserPrefs.isGooglePlaySub(activityInstance) && UserPrefs.getStickerClickNumber(activityInstance) >0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            RelativeLayout rl = (RelativeLayout) inflater.inflate(
                    R.layout.layout_sticker_popupwindow, null);
            emojiPanel = new EmojiPanel(this);
            rl.addView(emojiPanel);
            emojiPanel.setEventListener(this);
            emojiPanel.setScreenWidth(screenWidth);

            // Height is half the screen width plus the tab strip, so 1080 and 100 give 640.
            int emojiheight = screenWidth/2 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
            //创建PopupWindow
            stickerPopup = new PopupWindow(rl,
                    ViewGroup.LayoutParams.MATCH_PARENT, emojiheight);
            // Dismissing releases the panel, clears stickerPopup, shows the tick again and removes
            // the ad window if it is attached.
            stickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (emojiPanel != null) {
                        emojiPanel.release();
                    }
                    stickerPopup = null;
                    showNextAction = true;
                    invalidateOptionsMenu();

                    if (!adRemoved) {
                        removeAdView();
                    }
                }
            });
            // A path deferred by the first focus setup, when no panel existed, is added once to
            // this new panel.
            if (pendingEmojiPath != null) {
                emojiPanel.addEmojiPath(pendingEmojiPath, 3);
                pendingEmojiPath = null;
            }

        }

        // 动画效果在style中定义sticker_popup_animation
        stickerPopup.setAnimationStyle(R.style.sticker_popup_animation);
        stickerPopup.setFocusable(true);
        stickerPopup.setOutsideTouchable(true);
        // 0x000000 has no alpha bits, so the popup background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        stickerPopup.setBackgroundDrawable(cd);
        stickerPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // 400 ms after showing, the tick is hidden. The ad window is shown when a random number
        // from 0 to 100 falls below the stored support value, so a value of 10 shows it on about
        // one opening in ten.
        emojiPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextAction = false;
                invalidateOptionsMenu();

                double randomClick = Math.random() * 100;
                if (randomClick < UserPrefs.getStickerClickSupportValue(activityInstance)) {
                    Logger.debug("AdSticker","\u8bef\u70b9\u51fb");
                    AnalyticsEvents.logEvent(activityInstance, "CLICKAD_STICKER_SHOW");
                    showAdView();
                }
            }
        }, 400);
    }

    /**
     * 生成临时文件名，并且重置照相的Uri
     */
    private Uri createCameraUri() {
        // Returns null after a toast when external storage is not mounted. Otherwise both
        // cameraUri and cropUri point at temp.png in tempDir, which each shot overwrites.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(tempDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            tempPath = tempDir + "temp.png";
            tempFile = new File(tempPath);
            cropUri = Uri.fromFile(tempFile);
            cameraUri = cropUri;
            return cameraUri;
        }
        ToastManager.show(getResources().getString(R.string.unvailable_sd), -1, 1);
        return null;
    }

    private void takePicture() {
        // The capture intent writes its full image to the uri under the "output" extra, the
        // MediaStore.EXTRA_OUTPUT key; the result comes back with request 21.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", createCameraUri());
        startActivityForResult(intent, 21);
    }

    private void pickGif() {
        // pickGif and pickImage both use request 22; onActivityResult tells them apart by the .gif
        // extension of the resolved path.
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/gif");
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.choose_other_sticker_localapp)), 22);
    }

    private void pickImage() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.choose_other_sticker_localapp)), 22);
    }

    private void showExitDialog() {
        // Confirm saves and cancel discards. The key listener dismisses the dialog on any key and
        // returns false, so the key is not consumed.
        DialogUtils.showConfirmDialog(this, "", getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    private void finishWithResult(boolean save) {
        // Reverses the changes made in onCreate before handing the data back. Without saving, the
        // entry copy replaces the sticker list. The head clip returns to index 0 and the tail clip
        // to the end, then playback stops, the surface is removed and the services are unbound.
        if (!save) {
            mediaDatabase.setStickerList(stickerListCopy);
        }
        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            videoPlayer.releaseBackground();
        }
        glViewContainer.removeAllViews();
        unbindAllServices();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glWidth);
        intent.putExtra("glHeightConfig", glHeight);
        intent.putExtra("isConfigTextEditor", true);
        // Result code 7 carries the database and the surface size. isConfigStickerEditor reports
        // whether stickers were saved, while the text and draw flags are always sent as true.
        intent.putExtra("isConfigStickerEditor", save);
        intent.putExtra("isConfigDrawEditor", true);
        setResult(7, intent);
        finish();
    }

    public void handleCellEdit(PuzzleItem item) {
        // Posted to the handler. An edit tap on a type 1 cell deletes the current sticker together
        // with its cell; type 0 does nothing.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (item.type) {
                        case 0:
                            break;
                        case 1:
                            if(freePuzzleView != null) {
                                deleteSticker(false);
                            }
                            break;
                    }
                }
            });
        }
    }

    private void handleCropError(Intent result) {
        // Shows the cropper's error message when there is one, otherwise a generic error toast.
        Throwable cropError = CropHelper.getError(result);
        if (cropError != null) {
            Logger.error("ConfigStickerActivity", "handleCropError: ", cropError);
            ToastManager.show(cropError.getMessage());
        } else {
            ToastManager.showResource(R.string.toast_unexpected_error);
        }
    }

    private void setClickListeners() {

        // Views and the timeline route their events to this class's callbacks; the duration button
        // instead opens openFastSetting.
        previewFrame.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        deleteStickerButton.setOnClickListener(this);
        addStickerButton.setOnClickListener(this);
        timelineView.setOnTimelineListener(this);
        freePuzzleView.setTouchListener(this);

        durationSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFastSetting();
            }
        });

    }

    /**
     * 设置开始和结束时间
     */
    private void openFastSetting() {
        // Needs a player, an editor and a selected sticker, and refuses while the preview is
        // playing. The dialog edits the current sticker's start and end in milliseconds.
        if (videoPlayer == null || editorHelper == null || currentSticker == null) {
            return;
        }
        if (videoPlayer.isRenderActive()) {
            ToastManager.showResource( R.string.voice_info1);
            return;
        }

        // The millisecond fields are refreshed from the seconds fields so the dialog starts from
        // the stored span; 2.5 s gives 2500.
        currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000f);
        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000f);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the chosen start and end in milliseconds. If both changed, both
                // are stored and the timeline moves 1 ms past the start. If only the start
                // changed, only the start is stored. If neither changed, nothing happens. If only
                // the end changed, it is stored 1 ms later and the timeline moves 1 ms before it,
                // so 4000 gives 4001 and a seek to 4000.
                int[] objects = (int[]) v.getTag();
                boolean needUpdate;

                if (objects[0] != currentSticker.gVideoStartTime && objects[1] != currentSticker.gVideoEndTime) {

                    currentSticker.gVideoStartTime = objects[0];
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
                    currentSticker.gVideoEndTime = objects[1];
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
                    timelineView.seekTo(currentSticker.gVideoStartTime + 1, true);
                    needUpdate = true;
                } else if (objects[0] != currentSticker.gVideoStartTime) {

                    currentSticker.gVideoStartTime = objects[0];
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
                    timelineView.seekTo(currentSticker.gVideoStartTime + 1, true);
                    needUpdate = true;
                } else if (objects[1] == currentSticker.gVideoEndTime) {

                    needUpdate = false;
                } else {

                    currentSticker.gVideoEndTime = objects[1] + 1;
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
                    timelineView.seekTo(currentSticker.gVideoEndTime - 1, true);
                    needUpdate = true;
                }
                if (needUpdate) {

                    AnalyticsUtil.trackEvent("\u4f7f\u7528FastSetting", new JSONObject());

                    stickerChanged = true;
                    // The new offsets go to the active cell and its position is refreshed, then
                    // message 34 pushes the change to the editor.
                    PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
                    if (item != null) {
                        item.setOffset(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        updateStickerPosition(false);
                    }
                    Message message = new Message();
                    message.what = 34;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }
            }
        };
        // Project length in milliseconds from the editor. The end shown in the dialog is capped to
        // it, so an end of 10020 with a total of 10000 shows 10000.
        int currentTimeMinsecond = (int) (videoPlayer.getRenderTime() * 1000);
        int totalDuration = (int) (editorHelper.getMediaData().getTotalDuration() * 1000);
        DialogUtils.showDurationInputDialogShort(activityInstance, onClickListener, null, totalDuration,
                currentTimeMinsecond, currentSticker.gVideoStartTime, currentSticker.gVideoEndTime > totalDuration ? totalDuration : currentSticker.gVideoEndTime, 9);
    }

    private void findViews() {
        previewFrame = (FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker);
        // The preview frame is made as tall as the screen is wide.
        LinearLayout.LayoutParams fl_param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewFrame.setLayoutParams(fl_param);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_sticker);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_sticker);
        seekTimeText = (TextView) findViewById(R.id.tv_seek_conf_sticker);
        timelineView = (StickerTimelineView) findViewById(R.id.timeline_view_conf_sticker);
        addStickerButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker);
        deleteStickerButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker);
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker);
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_sticker));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_toolbar));

        // Both buttons stay disabled until the preview is ready: updateTimelineControls enables
        // add, and the runnable posted in reloadPreview enables delete.
        addStickerButton.setEnabled(false);
        deleteStickerButton.setEnabled(false);

        seekTimeText.setText(""
                + SystemUtility.getTimeMinSecFormt(0));
        Logger.info("texSeek          ",seekTimeText+"22222222222222texSeek");
        freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_sticker);
        durationSelectionButton = (Button)findViewById(R.id.bt_duration_selection);

    }
    private  void reloadPreview(){
        // Builds a fresh preview. The old render view is removed and released and FxManager is
        // reset. A new RenderView bound to handler is then sized to glWidth by glHeight, in both
        // its own container and the overlay's container.
        if (videoPlayer != null) {
            glViewContainer.removeView(videoPlayer.getRenderView());
            videoPlayer.releaseBackground();
            videoPlayer = null;
        }

        FxManager.init();
        editorHelper = null;

        videoPlayer = new RenderView(this, handler);

        RelativeLayout.LayoutParams sglvp0 = new RelativeLayout.LayoutParams(
                glWidth,glHeight
        );

        videoPlayer.getRenderView().setLayoutParams(sglvp0);
        FxManager.setSurfaceSize(glWidth, glHeight);
        videoPlayer.getRenderView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(videoPlayer.getRenderView());
        glViewContainer.setVisibility(View.VISIBLE);

        freePuzzleView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams pcf0 = new FrameLayout.LayoutParams(
                glWidth, glHeight, Gravity.CENTER);
        previewContainer.setLayoutParams(pcf0);
        Logger.info("StickerActivity", "StickerActivity: 1:"+previewContainer.getWidth() + "-"+ previewContainer.getHeight());
        Logger.info("StickerActivity", "StickerActivity: 2:"+glViewContainer.getWidth() + "-"+ glViewContainer.getHeight());
        Logger.info("StickerActivity", "StickerActivity: 3:"+freePuzzleView.getWidth() + "-"+ freePuzzleView.getHeight());

        Logger.info("OpenGL","changeGlViewSizeDynamic width:"+glWidth+" height:"+glHeight);

        // editorHelper was just set to null, so this block always runs. The renderer is moved to
        // editorRenderTime and the export range covers only clip editorClipIndex. The editor is
        // created on the same handler, and message 8 is queued ahead of the runnable.
        if (editorHelper == null) {
            videoPlayer.seekRender(editorRenderTime);
            int currentIndex = editorClipIndex;
            videoPlayer.setExportRange(currentIndex,currentIndex+1);
            editorHelper = new EditorDataManager(this, videoPlayer , handler);
            Message msg = new Message();
            msg.what = 8;
            if(handler != null) {
                handler.sendMessage(msg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the project length once the editor has its media data, so 12.5 s
                        // gives 12500 ms for the timeline. It also records the surface position
                        // used for new stickers.
                        if(editorHelper.getMediaData() != null){
                            totalDuration=editorHelper.getMediaData().getTotalDuration();
                            totalDurationMs = (int) (totalDuration * 1000);
                            timelineView.setData(mediaDatabase,totalDurationMs);
                            timelineView.setMEventHandler(handler);
                            lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE","changeGlViewSizeDynamic--->"+totalDuration);
                        }

                        deleteStickerButton.setEnabled(true);

                        glViewX = videoPlayer.getRenderView().getX();

                        glViewY = videoPlayer.getRenderView().getY();
                    }
                });
            }
        }
    }

    /**
     * Move-path recording state. moveDownTime is where the new path starts, moveEndTime is the
     * sticker end before recording, and moveDragBuffer collects segments until the finger lifts or
     * playback ends.
     */
    private float moveDownTime = 0f;
    private float moveEndTime = 0f;
    private boolean isMoveDragging = false;
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> moveDragBuffer = null;

    /**
     * Live gesture callback from the overlay. Mode 1 moves the sticker and mode 3 scales and
     * rotates it. Both copy the cell matrix into the sticker and send message 34 so the preview
     * follows the finger.
     */
    @Override
    public void onCellTransformFull(int mode, Matrix m,
                                    float translate_dx, float translate_dy,
                                    float scale_sx,
                                    float scale_sy, float rotate_degrees, float[] rotateM,
                                    float centerX, float centerY, float rotate_Degree,
                                    double cosDegree, float change_rotation, boolean press) {
        Logger.info("Sticker",
                "freePuzzleView_sticker.OnCellDateListener mode:" + mode + " translate_dx:" + translate_dx
                        + " translate_dy:" + translate_dy
                        + " scale_sx:" + scale_sx + " scale_sy:" + scale_sy
                        + " rotate_degrees:" + rotate_degrees + " centerX:" + centerX
                        + " centerY:" + centerY + " rotationChange:" + rotate_Degree + " cosDegree:" + cosDegree);
        // When there is no current sticker, the one shown 10 ms after the render time is used; if
        // there is none, the callback ends.
        if (currentSticker == null) {
            currentSticker = findStickerForRenderTime(videoPlayer.getRenderTime() + 0.01f);
            if (currentSticker == null) {
                return;
            }
        }

        if (videoPlayer == null) {
            return;
        }
        switch (mode) {
            case 1: {

                // While recording, each move adds a segment that ends at the render time at the
                // new centre. The first segment starts at moveDownTime and later ones at the
                // previous segment's end; a render time of 0 adds nothing.
                if(isMoveDragging) {
                    if (moveDragBuffer.size() == 0) {
                        currentMoveDrag = new FxMoveDragEntity(moveDownTime, videoPlayer.getRenderTime(), centerX, centerY);
                        moveDragBuffer.add(currentMoveDrag);
                    } else {
                        float upRenderTime = videoPlayer.getRenderTime();
                        Logger.info("upRenderTime22222",upRenderTime+"upRenderTime");
                        if(upRenderTime>0){
                            currentMoveDrag = new FxMoveDragEntity(moveDragBuffer.get(moveDragBuffer.size()-1).endTime, upRenderTime, centerX, centerY);
                            moveDragBuffer.add(currentMoveDrag);
                            // A sticker that already had a path gets each segment immediately;
                            // otherwise the buffer is copied in when recording ends.
                            if(currentSticker.moveDragList.size() > 0) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            }
                        }

                    }
                } else {

                    // When not recording, the move edits the path segment in use at the render
                    // time: the first segment when at or before its start, the last when at or
                    // after its end. With segments 1–2 s and 2–3 s, times 2.5, 0.5 and 3.5 change
                    // the second, first and second segment.
                    if(currentSticker.moveDragList.size() > 0) {
                        float curRenderTime = videoPlayer.getRenderTime();
                        FxMoveDragEntity startEntity = currentSticker.moveDragList.get(0);
                        if (curRenderTime <= startEntity.startTime) {
                            startEntity.posX = centerX;
                            startEntity.posY = centerY;
                        } else {
                            FxMoveDragEntity endEntity = currentSticker.moveDragList.get(currentSticker.moveDragList.size()-1);
                            if (curRenderTime >= endEntity.endTime) {

                                endEntity.posX = centerX;
                                endEntity.posY = centerY;
                            } else {
                                for(FxMoveDragEntity  item : currentSticker.moveDragList) {

                                    if(curRenderTime >= item.startTime && curRenderTime < item.endTime) {

                                        item.posX = centerX;
                                        item.posY = centerY;
                                    } else {

                                        if(item.startTime > curRenderTime) {

                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

                currentSticker.stickerPosX = centerX;
                currentSticker.stickerPosY = centerY;
                Logger.info("stickerPosX",""+currentSticker.stickerPosX+"==="+currentSticker.stickerPosY);
                m.getValues(currentSticker.matrix_value);
                Message msg = new Message();
                msg.what = 34;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                // A move that is not a press pauses a playing preview.
                if (!press) {
                    if (videoPlayer.isRenderActive()) {
                        videoPlayer.pauseRenderer();

                    }
                }
                break;
            }
            case 3: {
                /**
                 * 缩放区域和旋转区域对贴图大小的改变在此处理
                 */
                currentSticker.stickerWidth = currentSticker.stickerInitWidth * scale_sx;
                currentSticker.stickerHeight = currentSticker.stickerInitHeight * scale_sy;
                if(freePuzzleView.getTokenList() != null){
                    PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
                    if(item != null){
                        // The cell rotation is saved as rotate_init so that initStickerPuzzleView
                        // can restore it.
                        currentSticker.rotate_init = item.rotation;
                    }
                }


                if (mode == 3) {
                    Logger.info("Sticker", "rotationChange-1:" + rotate_Degree);
                    // The angle is stored as its negation within 0 to 360, so -30 becomes 30 and
                    // 30 becomes 330.
                    if (rotate_Degree < 0) {
                        rotate_Degree = -rotate_Degree;
                    } else {
                        rotate_Degree = 360 - rotate_Degree;
                    }
                    //设置为实时角度，记录当前贴图改变的总角度
                    Logger.info("Sticker", "rotationChange-2:" + rotate_Degree);
                    currentSticker.stickerRotation = rotate_Degree;

                }


                Logger.info("Sticker","freePuzzleView_sticker.OnCellDateListener oldRotation:"+currentSticker.stickerInitRotation+" curRot:"+currentSticker.stickerRotation+" changeRot:"+rotate_degrees);


                m.getValues(currentSticker.matrix_value);
                // Written back to the database before the sync message.
                mediaDatabase.updateStickerEntity(currentSticker);
                Message msg = new Message();
                msg.what = 34;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Gesture-level callback. Every call marks the screen as changed. For moves it ends path
     * recording or edits the path. After every gesture the current size and rotation become the
     * baseline for the next scale.
     */
    @Override
    public void onCellTransform(int mode, Matrix m, float translate_dx, float translate_dy, float change_rotation, float centerX, float centerY, boolean press, boolean up) {

        Logger.info("onUpDateChanged11",mode+"onUpDateChanged11");
        stickerChanged = true;
        if(currentSticker == null) {

            // Uses the sticker shown 10 ms after the render time, as in onCellTransformFull.
            currentSticker = findStickerForRenderTime(videoPlayer.getRenderTime() + 0.01f);
        }

        if (currentSticker == null) {

            return;
        }
        if (mode != 3) {

            // The finger lifted while recording, so playback pauses and the path is closed.
            if (isMoveDragging) {
                isMoveDragging = false;
                timelineView.setIsDragSelect(false);
                if (videoPlayer.isRenderActive()) {
                    videoPlayer.pauseRenderer();

                }
                if(moveDragBuffer != null && moveDragBuffer.size() > 0) {
                    float upRenderTime = videoPlayer.getRenderTime();
                    if(upRenderTime > 0) {
                        // The last segment runs from the previous segment's end to the release
                        // time, and lasts until at least 0.5 s after the sticker start: start 3.0
                        // and release 3.2 give an end of 3.5. A release time of 0 reuses the last
                        // buffered segment.
                        currentMoveDrag = new FxMoveDragEntity(0f, upRenderTime, centerX, centerY);
                        currentMoveDrag.startTime = moveDragBuffer.get(moveDragBuffer.size() - 1).endTime;
                        if(currentMoveDrag.endTime - currentSticker.startTime < 0.5f) {

                            currentMoveDrag.endTime = currentSticker.startTime + 0.5f;
                        }
                        moveDragBuffer.add(currentMoveDrag);
                    } else {

                        currentMoveDrag = moveDragBuffer.get(moveDragBuffer.size() - 1);
                    }
                    // The sticker ends at the later of the final segment end and its end before
                    // recording: 6.0 and 5.0 give 6.0, while 4.0 and 5.0 give 5.0.
                    if (currentMoveDrag.endTime >= moveEndTime) {

                        currentSticker.endTime = currentMoveDrag.endTime;
                    } else {

                        currentSticker.endTime = moveEndTime;
                    }
                    currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                    if(currentSticker.moveDragList.size() > 0) {

                        currentSticker.moveDragList.add(currentMoveDrag);
                    } else {

                        currentSticker.moveDragList.addAll(moveDragBuffer);
                    }
                } else {

                    // Nothing was recorded, so the end set temporarily in onTouchStateChanged is
                    // put back.
                    currentSticker.endTime = moveEndTime;
                    currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                }
                freePuzzleView.cancelDrag();
                moveDragBuffer = null;
                currentMoveDrag = null;

                if(handler != null) {
                    // 100 ms later the player and timeline move to 1 ms before the sticker end,
                    // where it is still shown, and the cell offsets and position are refreshed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if(currentSticker == null) {

                                return;
                            }

                            float render_time = currentSticker.endTime;
                            render_time -= 0.001f;
                            seekToTime(render_time);
                            timelineView.seekTo((int) (render_time * 1000), false);
                            seekTimeText
                                    .setText(""
                                            + SystemUtility
                                            .getTimeMinSecFormt((int) (render_time * 1000)));
                            PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
                            if(item != null) {

                                item.setOffset(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                            }
                            updateStickerPosition(false);
                        }
                    }, 100);

                }

            } else {

                // When not recording, the segment in use at the render time, or the first or last
                // one, takes the new centre, as in onCellTransformFull; null entries are skipped.
                if (currentSticker.moveDragList.size() > 0) {
                    float render_time = videoPlayer.getRenderTime();
                    FxMoveDragEntity startEntity = currentSticker.moveDragList.get(0);
                    if (render_time <= startEntity.startTime) {
                        startEntity.posX = centerX;
                        startEntity.posY = centerY;
                    } else {
                        FxMoveDragEntity endEntity = currentSticker.moveDragList.get(currentSticker.moveDragList.size() - 1);
                        if (endEntity != null && render_time >= endEntity.endTime) {

                            endEntity.posX = centerX;
                            endEntity.posY = centerY;
                        } else {
                            for (FxMoveDragEntity item : currentSticker.moveDragList) {
                                if (item == null) {

                                    continue;
                                }
                                if (render_time >= item.startTime && render_time < item.endTime) {

                                    item.posX = centerX;
                                    item.posY = centerY;
                                } else {

                                    if (item.startTime > render_time) {

                                        break;
                                    }
                                }
                            }
                        }

                    }
                }

            }
            currentSticker.stickerPosX = centerX;
            currentSticker.stickerPosY = centerY;

            m.getValues(currentSticker.matrix_value);
            mediaDatabase.updateStickerEntity(currentSticker);
            // The sync message is sent only when press is false.
            if (!press) {
                Message msg = new Message();
                msg.what = 34;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }

        // Baseline for the next scale gesture: after a 150 px result, a further scale of 2 gives
        // 300.
        currentSticker.stickerInitWidth = currentSticker.stickerWidth;
        currentSticker.stickerInitHeight = currentSticker.stickerHeight;
        currentSticker.stickerInitRotation = currentSticker.stickerRotation;

    }

    /**
     * Last raw pointer position, used for dragging the tip window.
     */
    private int touchLastX = 0;
    private int touchLastY = 0;


    public void onTouch(View v, MotionEvent event) {

        // Moves the floating tip by the pointer delta: going from 100,200 to 110,195 moves it 10
        // right and 5 up. The tip is removed when the touch ends or is cancelled.
        switch(event.getAction()) {
            case  MotionEvent.ACTION_MOVE:{

                moveTipView((int)event.getRawX()-touchLastX, (int)event.getRawY()-touchLastY);
                touchLastX = (int) event.getRawX();
                touchLastY = (int) event.getRawY();
                break;
            }

            case MotionEvent.ACTION_DOWN: {

                touchLastX = (int) event.getRawX();
                touchLastY = (int) event.getRawY();
                break;
            }

            case MotionEvent.ACTION_UP: {

                Logger.info("ConfigStickerActivity", "ACTION_UP");
                removeTipView();
                break;
            }

            case MotionEvent.ACTION_CANCEL:{

                Logger.info("ConfigStickerActivity", "ACTION_CANCEL");
                removeTipView();
                break;
            }
        }
    }
    /**
     * 移动贴图
     */
    private void updateStickerPosition(boolean alsoUpdateMiniPieces) {
        // Places the current sticker's cell for the render time, and rescales it when it was laid
        // out for another surface size. A saved size of 0 counts as the current size.
        PuzzleItem item = freePuzzleView.getTokenList()
                .getActiveCell();
        if (item == null) {
            return;
        }
        if (currentSticker == null) {
            return;
        }
        // 比例调整
        float stickerViewWidth = currentSticker.stickerModifyViewWidth == 0 ? glWidth
                : currentSticker.stickerModifyViewWidth;
        float stickerViewHeight = currentSticker.stickerModifyViewHeight == 0 ? glHeight
                : currentSticker.stickerModifyViewHeight;

        // The scale is the smaller of the two ratios. A sticker laid out on 1080 by 1080 and shown
        // on 720 by 720 gets 0.667, and a centre of 540,300 maps to 360,200.
        float scaleX = glWidth / stickerViewWidth;

        float scaleY = glHeight / stickerViewHeight;

        float scale = Math.min(scaleX, scaleY);

        float time = videoPlayer.getRenderTime();
        // Other stickers that have a path and are visible now are also moved to their path
        // position, by selecting each cell in turn with the same ratios; the current cell is
        // selected again afterwards.
        for (FxStickerEntity entity : mediaDatabase.getStickerList()) {
            if (entity.id == currentSticker.id) {
                continue;
            }
            if (entity.moveDragList.size() == 0) {//无位移不处理
                continue;
            }
            if (time >= entity.startTime && time < entity.endTime) {//只处理range内的
                freePuzzleView.getTokenList().selectCellAt(1, entity.id);
                float tempX = entity.stickerPosX;
                float tempY = entity.stickerPosY;
                if (entity.moveDragList.size() > 0) {

                    FxMoveDragEntity dindEntity = findMoveDragEntity(entity, time);
                    if (dindEntity != null) {
                        tempX = dindEntity.posX;
                        tempY = dindEntity.posY;
                    }
                }
                float newX = tempX * glWidth / stickerViewWidth;
                float newY = tempY * glHeight / stickerViewHeight;
                PointF c = item.getCenter();
                // Comparing whole pixels avoids moving a cell for sub-pixel differences.
                if((int)c.x != (int)newX || (int)c.y != (int)newY) {
                    freePuzzleView.moveToCenter(newX, newY);
                }
            }
        }
        freePuzzleView.getTokenList().selectCellAt(1, currentSticker.id);
        FxMoveDragEntity dindEntity = null;
        float tempX = currentSticker.stickerPosX;
        float tempY = currentSticker.stickerPosY;
        if (currentSticker.moveDragList.size() > 0) {

            dindEntity = findMoveDragEntity(currentSticker, time);
            if (dindEntity != null) {
                tempX = dindEntity.posX;
                tempY = dindEntity.posY;
            }
        }
        float newX = tempX * glWidth / stickerViewWidth;
        float newY = tempY * glHeight / stickerViewHeight;
        boolean ts = false;

        PointF c = item.getCenter();

        if ((int) c.x != (int) newX || (int) c.y != (int) newY) {
            freePuzzleView.moveToCenter(newX,
                    newY);
            ts = true;
        }
        // Scaling is applied to the selected cell once per call. Afterwards the stored size is
        // scaled and the new surface size recorded, so the next call gets a ratio of 1.
        if (scale != 1) {
            freePuzzleView.scaleAndRotate(scale, scale,
                    0);
            ts = true;

        }
        if (ts) {
            if (currentSticker.stickerModifyViewWidth != glWidth
                    || currentSticker.stickerModifyViewHeight != glHeight) {
                currentSticker.stickerWidth *= scale;
                currentSticker.stickerHeight *= scale;
                currentSticker.stickerModifyViewWidth = glWidth;
                currentSticker.stickerModifyViewHeight = glHeight;
            }
            // matrix_value is copied back only when no path entry was used, so a path position is
            // not written into it.
            if (dindEntity == null) {

                item.getMatrix().getValues(currentSticker.matrix_value);
            }
        }
        // Callers that also need the editor updated pass true.
        if (alsoUpdateMiniPieces) {
            Message m = new Message();
            m.what = 34;
            if (handler != null) {
                handler.sendMessage(m);
            }
        }
    }
    //时间轴事件处理
    @Override
    public void onClick() {

        // Timeline tap. setTouchDrag(false) is applied and the active cell is enabled again. The
        // timeline is unlocked, the duration button shown and dragOutOfTimeline cleared.
        Logger.info("onClick","========onClick");
        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(false);
            PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
            if (item != null) {
                item.setDisabled(false);
            }
        }
        timelineView.setLock(false);
        timelineView.invalidate();
        durationSelectionButton.setVisibility(View.VISIBLE);
        dragOutOfTimeline = false;
    }
    /**
     * tip 贴图显示的弹框
     */
    private View tipView;
    /**
     * Taken in onCreate; it shows the long-press preview as a separate window on top of the popup.
     */
    private WindowManager tipWindowManager;
    /**
     * Shows a floating preview of a long-pressed panel item. The window is neither focusable nor
     * touchable, so the touch keeps going to the panel. Type 0 and unknown types are built-in
     * drawables. Type 1 is a file, shown as a GIF when its extension is gif. Type 2 is built-in
     * when prefixed "t0", otherwise a file.
     */
    private void showTipFromMap(Map<String,Object> map, int x, int y){
        removeTipView();
        tipLayoutParams = new WindowManager.LayoutParams();
        // 使用非CENTER时，可以通过设置XY的值来改变View的位置
        tipLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        tipLayoutParams.x = x;
        tipLayoutParams.y = y;
        // 设置悬浮窗口长宽数据
        int tip_ViewWidth = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int tip_ViewHeight = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        tipLayoutParams.width = tip_ViewWidth;
        tipLayoutParams.height = tip_ViewHeight;

        tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        tipLayoutParams.format = PixelFormat.TRANSLUCENT;

        //去掉动画
        tipLayoutParams.windowAnimations = 0;
        tipView = LayoutInflater.from(this).inflate(R.layout.popup_sticker_tips, null);
        ImageView imageView = (ImageView) tipView.findViewById(R.id.popup_sticker_view);
        GifView gifView = (GifView) tipView.findViewById(R.id.popup_sticker_gif_view);
        int emoji_size = getResources().getDimensionPixelSize(R.dimen.pop_sticker_size);
        gifView.setFixedSize(emoji_size, emoji_size);
        gifView.setGifImageType(GifView.GifImageType.COVER);
        int type = (Integer) map.get("type");
        String res = (String) map.get("emoji");
        int resType = 1;
        try {
            if (type == 0) {

                resType = 0;//内置贴图
            } else if (type == 1) {
                if("gif".equalsIgnoreCase(res.substring(res.lastIndexOf(".")+1))){

                    gifInputStream = new FileInputStream(res);
                    resType = 2;
                }

            }else if(type==2) {
                if("t0".equals(res.substring(0, 2))){
                    //获取去掉字符t0的 贴图名称
                    res = res.substring(2);
                    resType = 0;

                }else if("gif".equalsIgnoreCase(res.substring(res.lastIndexOf(".")+1))) {

                    gifInputStream = new FileInputStream(res);
                    resType = 2;
                }
            } else {

                resType = 0;
            }

            // resType 0 loads the drawable named "emoji" plus the name, 1 decodes the file as a
            // bitmap, and 2 plays it in the GifView.
            if (resType < 2) {
                imageView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                if (resType == 0) {

                    imageView.setImageResource(getDrawableId("emoji"+res));
                } else {

                    imageView.setImageBitmap(BitmapFactory.decodeFile(res));
                }
            } else {

                imageView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                gifInputStream = new FileInputStream(res);
                gifView.setGifImage(gifInputStream);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing file or resource is only printed; the window is added anyway.
        tipWindowManager.addView(tipView, tipLayoutParams);
    }
    /**
     * Stream feeding the GIF preview; removeTipView closes it.
     */
    private InputStream gifInputStream = null;

    /**
     * Removes the tip window and closes the GIF stream; it is called before every new tip and when
     * the touch ends.
     */
    private void removeTipView() {

        if (tipView != null) {

            tipWindowManager.removeView(tipView);
            tipView= null;
        }
        if (gifInputStream != null) {
            //清掉流
            try {
                gifInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as showTipFromMap, but the kind comes from the string alone: a "t0" prefix means
     * built-in, a gif extension means GIF, and anything else is a file decoded as a bitmap.
     */
    private void showTipFromPath(String res, int x, int y) {
        removeTipView();
        tipLayoutParams = new WindowManager.LayoutParams();
        tipLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        tipLayoutParams.x = x;
        tipLayoutParams.y = y;
        // 设置悬浮窗口长宽数据
        int tip_ViewWidth = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int tip_ViewHeight = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        tipLayoutParams.width = tip_ViewWidth;
        tipLayoutParams.height = tip_ViewHeight;

        tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        tipLayoutParams.format = PixelFormat.TRANSLUCENT;

        //去掉动画
        tipLayoutParams.windowAnimations = 0;
        tipView = LayoutInflater.from(this).inflate(R.layout.popup_sticker_tips, null);
        ImageView imageView = (ImageView) tipView.findViewById(R.id.popup_sticker_view);
        GifView gifView = (GifView) tipView.findViewById(R.id.popup_sticker_gif_view);
        int emoji_size = getResources().getDimensionPixelSize(R.dimen.pop_sticker_size);
        gifView.setFixedSize(emoji_size, emoji_size);
        gifView.setGifImageType(GifView.GifImageType.COVER);
        try {

            int resType = 1;//SD卡上的贴图
            if("t0".equals(res.substring(0, 2))){
                resType = 0;//内置贴图
                res = res.substring(2);

            } else if("gif".equalsIgnoreCase(res.substring(res.lastIndexOf(".")+1))) {

                resType = 2;
                gifInputStream = new FileInputStream(res);
            }

            if (resType < 2) {
                imageView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                if (resType == 0) {

                    imageView.setImageResource(getDrawableId("emoji"+res));
                } else {

                    imageView.setImageBitmap(BitmapFactory.decodeFile(res));
                }
            } else {

                imageView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                gifInputStream = new FileInputStream(res);
                gifView.setGifImage(gifInputStream);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        tipWindowManager.addView(tipView, tipLayoutParams);
    }
    /**
     * getIdentifier returns 0 when no drawable with that name exists in this package.
     */
    private int getDrawableId(String name) {

        return getResources().getIdentifier(name, "drawable",
                getApplicationContext().getPackageName());
    }

    /**
     * Ignored when no tip is shown; otherwise moves the window by the given delta and applies the
     * change.
     */
    private void moveTipView(int x, int y) {
        if (tipView == null)
            return;
        tipLayoutParams.alpha = 1.0f;

        tipLayoutParams.x += x;
        tipLayoutParams.y += y;
        tipWindowManager.updateViewLayout(tipView, tipLayoutParams);
    }

    /**
     * Output goes to a new file in userStickerDir. When the surface size is known it limits the
     * result size, and the image is saved as PNG at full quality with free-style cropping. The
     * result arrives as request 69 or result 96.
     */
    private void cropImage(Uri source) {
        CropHelper helper = CropHelper.create(source, createCropOutputUri(source));
        if(glWidth>0 && glHeight>0) {

            helper.setMaxSize(glWidth, glHeight);
        }
        CropHelper.CropOptions option = new CropHelper.CropOptions();
        option.setResultFormat(Bitmap.CompressFormat.PNG);
        option.setResultQuality(100);
        option.setFreeStyleCrop(true);
        helper.setOptions(option);
        helper.start(activityInstance);
    }

    private void handleCropResult(Intent result) {
        // Only a file-scheme output is used, and the file added is userStickerPath from
        // createCropOutputUri. If there is no player yet, the path waits in pendingStickerPath for
        // the first focus setup.
        Uri croppedFile = CropHelper.getOutputUri(result);

        if (croppedFile != null) {
            if (croppedFile.getScheme().equals("file")) {
                if (videoPlayer != null) {
                    addStickerFromPath(0, "UserAddSticker", userStickerPath, 0);
                    if (emojiPanel != null) {
                        emojiPanel.addEmojiPath(userStickerPath, 3);
                    }
                } else {
                    pendingStickerPath = userStickerPath;
                }
            } else {
                ToastManager.showResource(R.string.toast_unexpected_error);
            }
        } else {
            ToastManager.showResource(R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    /**
     * Cycles the current sticker through mirror types 0, 1, 2, 3 and back to 0, leaving other
     * values unchanged, then syncs the editor.
     */
    private void toggleMirror() {
        AnalyticsEvents.logEventWithValue(this, "MIRROR_CLICK", "ConfigStickerActivity");
        FxStickerEntity entity = currentSticker;
        if (entity == null) {
            return;
        }
        int mirrorType = entity.mirrorType;
        if (mirrorType == 0) {
            entity.mirrorType = 1;
        } else if (mirrorType == 1) {
            entity.mirrorType = 2;
        } else if (mirrorType == 2) {
            entity.mirrorType = 3;
        } else if (mirrorType == 3) {
            entity.mirrorType = 0;
        }
        Message message = new Message();
        message.what = 34;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onDrawShowChanged(boolean move) {
        Logger.info("" + move, move + "8888888888888888isDragSelect");
        // The timeline's drag-select state follows the overlay.
        timelineView.setIsDragSelect(move);
        if (move) {
            AnalyticsEvents.logEvent(activityInstance, "CLICK_TOUCH_EVENT_STICKER_DRAG_POINT");
        }
    }


    /**
     * Pauses whichever services are connected and skips the rest.
     */
    private synchronized void pauseServices() {
        if (audioClipService != null) {
            audioClipService.pausePlayback();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlay();
        }
        if(fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }
    /**
     * Restarts connected services and binds the others, which their connections start once
     * connected.
     */
    private synchronized void resumeServices() {
        if (audioClipService != null) {
            audioClipService.startPlayback();
        } else {
            bindAudioService();
        }
        if (voiceClipService != null) {
            voiceClipService.startPlay();
        } else {
            bindVoiceService();
        }
        if (fxSoundService != null) {
            fxSoundService.startPlay();
        } else {
            bindFxSoundService();
        }
    }

    /**
     * Registers ids 1 to 5 and 35; onDestroy removes the same ids.
     */
    private void registerEventListeners() {
        EventCenter.getInstance().addListener(Integer.valueOf(1), eventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(2), eventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(3), eventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(4), eventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(5), eventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(35), eventListener);
    }

    private void unregisterEventListeners() {

        EventCenter.getInstance().removeListener(1, eventListener);
        EventCenter.getInstance().removeListener(2, eventListener);
        EventCenter.getInstance().removeListener(3, eventListener);
        EventCenter.getInstance().removeListener(4, eventListener);
        EventCenter.getInstance().removeListener(5, eventListener);
        EventCenter.getInstance().removeListener(35, eventListener);

    }

    /**
     * With pause true it stops playback, shows the overlay, selects and places the sticker under
     * the playhead, and moves it to the top of the sort order. With false it hides the overlay and
     * the duration button, binds the services and starts playback.
     */
    private void togglePreview(boolean pause) {

        if (pause) {
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
            videoPlayer.pauseRenderer();
            pauseServices();
            float curRanderTime = videoPlayer.getRenderTime();
            currentSticker = timelineView.selectStickerAt(true, curRanderTime);

            if (currentSticker != null) {
                freePuzzleView.getTokenList().selectCellAt(1, currentSticker.id);
                updateStickerPosition(true);
                freePuzzleView.setIsDrawShow(true);

                mediaDatabase.updateStickerSort(currentSticker);
            }
            updateTimelineControls(currentSticker);

            Logger.info("myView.getRenderTime()",videoPlayer.getRenderTime()+"1111111myView.getRenderTime()");

        } else {
            previewButton.setVisibility(View.GONE);
            freePuzzleView.setVisibility(View.GONE);
            freePuzzleView.setIsDrawShowAll(false);
            durationSelectionButton.setVisibility(View.GONE);
            bindAllServices();
            videoPlayer.togglePlay();
            timelineView.decodeVideoFrames();
            // A render start time other than -1 is cleared once playback starts.
            if (videoPlayer.getRenderStartTime() != -1){
                videoPlayer.setRenderStartTime(-1);
            }
            Logger.info("myView.getRenderTime()",videoPlayer.getRenderTime()+"222222myView.getRenderTime()");
        }
    }

    /**
     * The first call picks the sticker through the timeline. When the entry time sits exactly on
     * that sticker's end, it moves 1 ms forward, or 1 ms back at the project end. For a sticker at
     * 2.0–4.0 s, an entry at 4.0 s with a 10 s total moves to 4.001 s and takes the top sticker
     * there. Later calls use timelineView.decodeFrameBitmap with the time in milliseconds.
     */
    private FxStickerEntity findStickerForRenderTime(float timeAtRenderPosition) {
        FxStickerEntity fxEntity;
        Logger.info("ConfigStickerActivity","====>findStickerEntityForRenderTime");
        if (firstStickerLookup) {
            firstStickerLookup = false;
            //如果是边界值第一次要进行处理
            fxEntity = timelineView.selectStickerAt(true, timeAtRenderPosition);
            if (fxEntity != null) {
                //如果是贴图的尾部
                float tmpTime = editorRenderTime;
                if (tmpTime == fxEntity.endTime) {
                    if (tmpTime < totalDuration) {
                        //向前加0.001秒;
                        tmpTime+=0.001f;
                        editorRenderTime = tmpTime;
                        videoPlayer.seekRender(tmpTime);
                        Logger.info("ConfigStickerActivity","editorRenderTime=" +tmpTime);
                        fxEntity = timelineView.getTopStickerAt((int)(tmpTime * 1000));
                    } else {
                        //向后减0.001秒;
                        tmpTime -= 0.001f;
                        editorRenderTime = tmpTime;
                        Logger.info("ConfigStickerActivity","editorRenderTime=" +tmpTime);
                        videoPlayer.seekRender(tmpTime);
                    }
                }
            }
        } else {
            fxEntity = timelineView.decodeFrameBitmap((int)(timeAtRenderPosition * 1000));
        }
        return fxEntity;
    }

	/**
	 * Span of the next sticker in seconds; the add button and addStickerFromPath set it and
	 * createSticker reads it.
	 */
	private float stickerStartTime = 0;
	private float stickerEndTime = 0;

    /**
     * Moves the renderer to the given time and, for a video clip, moves the source to the trim
     * start plus the offset into the clip. It returns the clip index, or 0 when there is no
     * player.
     */
    private int seekToTime(float time) {
        if (videoPlayer == null) {
            return 0;
        }

        videoPlayer.seekRender(time);

        int clipIndex = editorHelper.getClipIndexByTime(time);

        MediaClip clip = mediaDatabase.getClip(clipIndex);
        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            float clipStartTime = editorHelper
                    .getClipStartTimeAt(clipIndex);
            videoPlayer.seekTo(clip.getTrimStartTime()
                    + (int) ((time - clipStartTime) * 1000f));
        }
        return clipIndex;

    }

    /**
     * Removes the current sticker from the database and, unless keepToken is set, its cell; then
     * it selects the sticker under the playhead. The final block runs even when nothing was
     * deleted: it applies setTouchDrag(true), disables the active cell, locks the timeline and
     * hides the duration button.
     */
    private void deleteSticker(boolean keepToken) {
        if (videoPlayer != null && currentSticker != null) {
            mediaDatabase.deleteSticker(currentSticker);
            currentSticker = null;
            stickerChanged = true;
            if (!keepToken) {
                if (freePuzzleView != null) {
                    freePuzzleView.rotation = 0;
                    if (freePuzzleView.getTokenList() != null) {
                        PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
                        if (item != null) {
                            freePuzzleView.getTokenList().removeCell(item);
                            freePuzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }
            currentSticker = timelineView.getStickerAtSeconds(videoPlayer.getRenderTime());
            timelineView.setCurStickerEntity(currentSticker);
            updateTimelineControls(currentSticker);
            if (currentSticker != null && freePuzzleView.getTokenList() != null) {
                freePuzzleView.getTokenList().selectCellAt(1, currentSticker.id);
                freePuzzleView.setIsDrawShow(true);
                updateStickerPosition(false);
            }
            Message msg = new Message();
            msg.what = 34;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(true);
            PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
            if (item != null) {
                item.setDisabled(true);
            }
        }
        timelineView.setLock(true);
        timelineView.invalidate();
        dragOutOfTimeline = true;
        durationSelectionButton.setVisibility(View.GONE);
    }

    @Override
    public void onStickerMoved(int mode,FxStickerEntity sticker) {

        // Mode 0 means the start edge moved; any other mode means the end edge. The cell offsets
        // follow, the label shows the new edge, the editor syncs and the player seeks to that
        // edge, so a gVideoEndTime of 5200 seeks to 5.2 s.
        float updateTime;
        if(mode==0){
            if(currentPuzzleItem!=null){

                currentPuzzleItem.setOffset(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekTimeText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoStartTime));
            float newStartTime = sticker.gVideoStartTime / 1000f;
            sticker.startTime = newStartTime - 1.0f;
            updateTime = newStartTime;
        }else {

            if(currentPuzzleItem!=null){

                currentPuzzleItem.setOffset(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekTimeText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoEndTime));
            float newEndTime = sticker.gVideoEndTime / 1000f;

            sticker.endTime = 1.0f + newEndTime;

            updateTime = newEndTime;
        }
        if(handler != null) {

            handler.sendEmptyMessage(34);
        }
        seekToTime(updateTime);
    }

    @Override
    public void onStickerSelected(FxStickerEntity sticker) {
    }

    @Override
    public void onSelectChanged(boolean state) {
    }

    @Override
    public void onStickerTrimmed(int mode,FxStickerEntity mCurEntity) {
        // A trim handle was released. In mode 0 (start edge) on a video clip, the start is taken
        // from the media position converted to project time: 3000 ms into a clip placed at 10.0 s
        // with a 2.0 s trim gives 11000. That value is kept only when it is before the end,
        // otherwise the end minus 500 is used, and values up to 20 ms become 0.
        float render_time;
        if(mode==0){
            int clipIndex = seekToTime(mCurEntity.gVideoStartTime / 1000f);
            ClipEntity clip = editorHelper.getClip(clipIndex);
            if(clip!=null && clip.type == MediaType.Video){
                int curPlayingTime = MediaPin.getCurrentPositionStatic();

                Logger.info("Sticker","ConfigStickerActivity onTouchThumbUp curPlayingTime:"+curPlayingTime+" render_time:"+videoPlayer.getRenderTime()*1000f);

                int playRenderTime = curPlayingTime + (int)((clip.gVideoClipStartTime-clip.trimStartTime)*1000);
                Logger.info("Sticker","ConfigStickerActivity onTouchThumbUp render_time:"+playRenderTime);
                int newStartTime = mCurEntity.gVideoEndTime;
                //*****如果渲染时间大于等于贴图结束时间
                if (playRenderTime >= newStartTime) {
                    newStartTime -= 500;
                } else {
                    newStartTime = playRenderTime;
                }
                if (newStartTime <= 20) {
                    newStartTime = 0;
                }
                seekToTime(newStartTime / 1000f);

                mCurEntity.gVideoStartTime = newStartTime;
            }
            if(currentPuzzleItem!=null){
                currentPuzzleItem.setOffset(mCurEntity.gVideoStartTime, mCurEntity.gVideoEndTime);
            }
            // 更新贴图开始时间，用于转换 Render 播放时间
            mCurEntity.startTime = mCurEntity.gVideoStartTime / 1000f;

            freePuzzleView.getTokenList().selectCellAt(1, mCurEntity.id);

            render_time = mCurEntity.startTime;
        }else {

            // For a sticker with a path, the end is kept at least 100 ms before the project end,
            // so 9900 for a 10 s project.
            if(mCurEntity.moveDragList.size() > 0) {

                if(editorHelper != null && mCurEntity.gVideoEndTime >= editorHelper.getMediaData().getTotalDuration() * 1000f - 100) {

                    mCurEntity.gVideoEndTime = (int) (editorHelper.getMediaData().getTotalDuration() * 1000f - 100);
                }
            }
            if(currentPuzzleItem!=null){
                currentPuzzleItem.setOffset(mCurEntity.gVideoStartTime, mCurEntity.gVideoEndTime);
            }
            // 更新贴图结束时间，用于转换 Render 播放时间
            mCurEntity.endTime = mCurEntity.gVideoEndTime / 1000f;

            freePuzzleView.getTokenList().selectCellAt(1, mCurEntity.id);

            // Seeks to 1 ms before the end, where the sticker is still shown.
            render_time = mCurEntity.endTime-0.001f;
            seekToTime(render_time);
        }
        timelineView.seekTo((int) (render_time * 1000), false);
        seekTimeText
                .setText(SystemUtility
                        .getTimeMinSecFormt((int) (render_time * 1000)));


        updateTimelineControls(mCurEntity);

        final PuzzleItem currentItem = freePuzzleView.getTokenList().getActiveCell();
        //获取贴图正在使用的拼图，用于更新 startTime和endTime 的值。
        if (currentItem != null) {
            currentItem.setOffset(mCurEntity.gVideoStartTime, mCurEntity.gVideoEndTime);
        }
        if(mCurEntity.moveDragList.size() > 0) {

            updateStickerPosition(false);
        }

        if(handler != null) {

            // 50 ms later the overlay is shown only when the render time falls within the active
            // cell's offsets, start inclusive and end exclusive.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (videoPlayer != null && currentItem != null) {

                        int curPlayingTime = (int) (videoPlayer.getRenderTime() * 1000);
                        if (curPlayingTime >= currentItem.offsetX && curPlayingTime < currentItem.offsetY) {
                            freePuzzleView.setIsDrawShow(true);
                        } else {
                            freePuzzleView.setIsDrawShow(false);
                        }
                    }
                }
            }, 50);
        }

        stickerChanged = true;

        Message msg = new Message();
        msg.what = 34;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onTouchEnd() {
        Logger.info("ConfigStickerActivity","111111111111111");
    }

    @Override
    public void onTimeChanged(boolean up,float upRenderTime) {
        Logger.info("xxw2","onTouchTimelineUp:"+up+" upRenderTime:"+upRenderTime);
        if(videoPlayer == null) {

            return;
        }
        // On release, the sticker under the release point is found and the player snaps into it: a
        // release in the second half goes to 1 ms before its end, otherwise to 1 ms after its
        // start. For a sticker at 2.0–4.0 s, a release at 3.5 goes to 3.999 and one at 2.5 goes to
        // 2.001.
        if (up) {
            currentSticker = findStickerForRenderTime(upRenderTime);
            if (currentSticker != null) {
                currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;

                currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
                float tmpRenderTime;
                //如果时间轴的时间在贴图尾部的一半区域
                if(upRenderTime >= (currentSticker.startTime+currentSticker.endTime)/2.0f){
                    tmpRenderTime = currentSticker.endTime-0.001f;
                }else{
                    tmpRenderTime = currentSticker.startTime+0.001f;
                }

                seekToTime(tmpRenderTime);

                timelineView.seekTo((int) (tmpRenderTime * 1000), false);
                seekTimeText
                        .setText(SystemUtility
                                .getTimeMinSecFormt((int) (tmpRenderTime * 1000)));

                // The cell at the release time is remembered for onStickerMoved and
                // onStickerTrimmed.
                currentPuzzleItem = freePuzzleView.getTokenList().findCellAt(1, (int) (upRenderTime * 1000));


            }
        } else {

            // While scrolling, no cell is remembered and the sticker under the playhead becomes
            // current.
            currentPuzzleItem = null;
            float curRenderTime = videoPlayer.getRenderTime();
            currentSticker = timelineView.getStickerAtSeconds(curRenderTime);
        }

        if (currentSticker != null) {

            freePuzzleView.getTokenList().selectCellAt(1, currentSticker.id);
            updateStickerPosition(false);
            freePuzzleView.setIsDrawShow(true);

            Message msg = new Message();
            msg.what = 34;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            mediaDatabase.updateStickerSort(currentSticker);

        }
        updateTimelineControls(currentSticker);
        // After scrolling outside the current sticker, the release locks the timeline and disables
        // the active cell until a timeline tap or a new sticker.
        if(dragOutOfTimeline) {
            if (freePuzzleView != null) {
                PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
                if (item != null){
                    item.setDisabled(true);
                }
                freePuzzleView.setTouchDrag(true);
            }
            timelineView.setLock(true);
            dragOutOfTimeline = false;

            durationSelectionButton.setVisibility(View.GONE);
        }

        if(handler != null) {

            // 200 ms later the services are moved to the new render time, and the seek-moving
            // state set in onTimelineChanged is cleared.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioClipService != null) {
                        audioClipService.seekAudio2(
                                (int) (videoPlayer.getRenderTime() * 1000),
                                videoPlayer.isRenderActive()
                        );
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekAudio((int) (videoPlayer.getRenderTime() * 1000),
                                videoPlayer.isRenderActive());
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekAudio((int) (videoPlayer.getRenderTime() * 1000),videoPlayer.isRenderActive());
                    }

                    videoPlayer.setSeekMoving(false);
                }
            }, 200);
        }
    }

    @Override
    public void onTouchPoint(float x, float y) {
        Logger.info("onTouchCell",x+"onTouchCell");
        // A tap on the overlay switches the selection to another sticker cell under the point that
        // is visible now; a tap on the current sticker or on empty space changes nothing.
        if (currentSticker == null || videoPlayer==null ||freePuzzleView.getTokenList()==null) {
            return;
        }
        float render_time = videoPlayer.getRenderTime();
        PuzzleItem token = freePuzzleView.getTokenList()
                .findCellForDrag(
                        1,
                        currentSticker.id,
                        (int)(render_time*1000), x, y);
        if (token == null) {
            return;
        }
        if (currentSticker.id == token.index) {
            return;
        }
        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(true);
        }
        token.setDisabled(true);
        timelineView.setLock(true);
        timelineView.invalidate();
        currentSticker = timelineView.getStickerById(token.index);
        if (currentSticker == null) {
            return;
        }
        timelineView.setCurStickerEntity(currentSticker);
        freePuzzleView.getTokenList().selectCellAt(1, currentSticker.id);
        // Before the first switch, a sticker laid out for another surface size gets an extra
        // placement pass that rescales it.
        if (!cellTouchHandled) {
            if (currentSticker.stickerModifyViewWidth != glWidth
                    || currentSticker.stickerModifyViewHeight != glHeight) {

                updateStickerPosition(false);

            }
        }
        updateStickerPosition(false);
        cellTouchHandled = true;
        freePuzzleView.setIsDrawShow(true);

        mediaDatabase.updateStickerSort(currentSticker);

    }
    /**
     * Set after the first switch in onTouchPoint.
     */
    private boolean cellTouchHandled = false;

    private void updateTimelineControls(FxStickerEntity newEntity) {
        // With a sticker, the duration button is shown when not out of range and
        // timelineView.loadClips() is false, and the tip may be scheduled; without a sticker the
        // button is hidden. The add button is enabled in both cases.
        if(newEntity != null){
            if (!dragOutOfTimeline && !timelineView.loadClips()) {
                durationSelectionButton.setVisibility(View.VISIBLE);
            }
            showPrecisePopupDelayed();
        }else{
            durationSelectionButton.setVisibility(View.GONE);
        }
        if(addStickerButton.isEnabled() != true){
            addStickerButton.setEnabled(true);
        }
    }
    private void showPrecisePopupDelayed(){

        // Tries only once per instance. Prefs decides whether the tip is wanted, and it appears
        // after the configured delay only if the screen still has focus and is not finishing.
        if(!popupShown) {
            popupShown = true;
            if (Prefs.shouldShowFastSettingTip(this)) {
                int popupDelay = getResources().getInteger(R.integer.popup_delay_time);
                if(handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && hasWindowFocus) {

                                TipsPopupHelper.showTipsBelow(ConfigStickerActivity.this, durationSelectionButton,
                                        R.string.set_precise_time, 0, 5, 3,
                                        null);
                            }
                        }
                    }, popupDelay);
                }
            }
        }
    }

    @Override
    public void onTimelineTouched(StickerTimelineView view) {

        //点击暂停按钮
        Logger.info("onTouchTimeline","   111111onTouchTimeline");
        // Touching the timeline pauses a playing preview and its services, and hides all cells and
        // the duration button until a sticker is chosen again.
        if (videoPlayer != null) {

            if (videoPlayer.isRenderActive()) {

                videoPlayer.pauseRenderer();

                if (voiceClipService != null) {
                    voiceClipService.pausePlay();
                }

                if (audioClipService != null) {
                    audioClipService.pausePlayback();
                }
                if(fxSoundService != null) {
                    fxSoundService.pausePlay();
                }
                previewButton.setVisibility(View.VISIBLE);
                freePuzzleView.setVisibility(View.VISIBLE);
            }
        }
        if (freePuzzleView != null) {
            freePuzzleView.setIsDrawShowAll(false);
        }

        durationSelectionButton.setVisibility(View.GONE);
    }
    @Override
    public void onTouchStateChanged(boolean down){
        Logger.info("onUpDateChanged22",down+"onUpDateChanged11");
        // A press with a current sticker starts recording a move path. The buffer is reset and the
        // start time and current end are saved. The end is then stretched to 10 ms before the
        // project end, the editor is synced and playback starts.
        if (down) {
            Logger.info("onUpDateChanged22",down+"onUpDateChanged1122");
            if (currentSticker == null || videoPlayer == null || editorHelper == null) {
                return;
            }
            moveDragBuffer = new ArrayList<>();
            moveDownTime = videoPlayer.getRenderTime();
            moveEndTime = currentSticker.endTime;
            Logger.info("moveDragDownTime",moveDownTime+"moveDragDownTime"+moveEndTime+"moveDragEndTime");

            // Segments starting at or before the press time are kept and the rest dropped, and
            // recording resumes at the last kept end. With segments 1–2, 2–3 and 3–4 s and a press
            // at 2.5, two are kept and recording resumes at 3.0. If none are kept, the cell centre
            // becomes the static position.
            if (currentSticker.moveDragList.size() > 0) {

                List<FxMoveDragEntity> removeDragList = new ArrayList<>();
                for (FxMoveDragEntity item : currentSticker.moveDragList) {

                    if (item.startTime <= moveDownTime) {

                        removeDragList.add(item);
                        continue;
                    } else {

                        if (item.endTime > moveDownTime) {

                            break;
                        }
                    }
                }
                if (removeDragList.size() > 0) {

                    moveDownTime = removeDragList.get(removeDragList.size() - 1).endTime;
                } else {

                    if (freePuzzleView.getTokenList() != null && freePuzzleView.getTokenList().getActiveCell() != null) {

                        PointF centerPoint = freePuzzleView.getTokenList().getActiveCell().getCenter();
                        currentSticker.stickerPosX = centerPoint.x;
                        currentSticker.stickerPosY = centerPoint.y;
                    }
                }
                currentSticker.moveDragList = removeDragList;
            }
            // Temporary end, such as 7.99 s for an 8 s project; onCellTransform or the end of
            // playback sets the final value.
            currentSticker.endTime = editorHelper.getMediaData().getTotalDuration() - 0.010f;
            Logger.info("myView.getRenderTime()",videoPlayer.getRenderTime()+"  myView.getRenderTime()");
            Message msg = new Message();
            msg.what = 34;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            if (!videoPlayer.isRenderActive()) {
                videoPlayer.togglePlay();
            }
            isMoveDragging = true;

        }
    }

    private void showAdView() {
        // Adds the ad layout as a separate application window at the bottom, screenWidth/2 tall
        // and not focusable, only while the activity has a window token. adRemoved becomes false
        // only after addView succeeds; on failure a toast is shown and the method returns.
        if (!isFinishing() && getWindow() != null && getWindow().getDecorView() != null
                && getWindow().getDecorView().getWindowToken() != null) {
            LayoutInflater inflater = (LayoutInflater) activityInstance.getSystemService(LAYOUT_INFLATER_SERVICE);
            adView = inflater.inflate(R.layout.layout_sticker_ad, null);
            View ll_ad = adView.findViewById(R.id.ll_sticker_ad);
            MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
            ll_ad.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 2));
            LinearLayout ll_dismiss = (LinearLayout) adView.findViewById(R.id.ll_dismiss);
            if(adWindowManager == null) {

                adWindowManager = (WindowManager) activityInstance.getSystemService(WINDOW_SERVICE);
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.format = PixelFormat.TRANSLUCENT;

            //设置窗口焦点
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            //设置对齐方式
            params.gravity = Gravity.BOTTOM;

            // 设置悬浮窗口长宽数据
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = screenWidth / 2;


            if(adView.getParent() == null) {

                try{
                    adWindowManager.addView(adView, params);
                    adRemoved = false;
                } catch(Exception e) {

                    e.printStackTrace();
                    ToastManager.show("Open Error!", 0);
                    return;
                }
            }
            // The dismiss control removes the window and closes the sticker popup.
            ll_dismiss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!adRemoved) {

                        removeAdView();
                    }
                    if (stickerPopup != null && stickerPopup.isShowing()) {
                        stickerPopup.dismiss();
                    }
                }
            });
        }
    }
    public void removeAdView() {

        // Does nothing once the view is gone; otherwise marks it removed and detaches it
        // immediately.
        if(adWindowManager != null && adView != null) {
            adRemoved = true;
            adWindowManager.removeViewImmediate(adView);
            adView = null;
        }
    }

    /**
     * 渲染器时间跳转到贴图数据
     */
    private void seekToRenderTime(float seekTime){
        // The clip is picked from seekTime, and image clips return at once. For a video the source
        // offset comes from the player's current render time: render 7.5 s, a clip at 5.0 s and a
        // 1.0 s trim give 3.5 s and a seek to 3510 ms, which happens only above 0.1 s. The pins
        // are then resumed.
        if (videoPlayer == null || editorHelper == null) {

            return;
        }
        int tmp_cur_clip_index = editorHelper
                .getClipIndexByTime(seekTime);
        ArrayList<ClipEntity> listClipEntity = editorHelper.getMediaData()
                .getClipList();
        if (listClipEntity == null) {
            return;
        }
        Logger.info("ClearVideoPath","EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"+tmp_cur_clip_index);
        ClipEntity curEntity = listClipEntity.get(tmp_cur_clip_index);
        if (curEntity.type == MediaType.Image) {

            return;
        }

        final float seekPlay = videoPlayer.getRenderTime() - curEntity.gVideoClipStartTime + curEntity.trimStartTime;
        Logger.info("ConfigStickerActivity","prepared===" + videoPlayer.getRenderTime() +"==="+curEntity.gVideoClipStartTime+"==="+curEntity.trimStartTime );
        if (seekPlay > 0.1) {
            if(handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        videoPlayer.seekTo((int) (seekPlay * 1000) + 10);
                    }
                }, 0);
            }
        }

        if(handler != null) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (videoPlayer == null) {

                        return;
                    }
                    videoPlayer.resumeAllPins();
                }
            },0);
        }

    }
    private void seekToClipTime(int time) {
        // Used while scrubbing; it does nothing while playing or before the length is known. The
        // last millisecond is moved back by one, so 12500 out of 12500 becomes 12.499 s. A video
        // source is sought only for a non-negative offset.
        boolean isPreview = videoPlayer.isRenderActive();
        if (isPreview) {
            return;
        }

        if(totalDurationMs == 0) {
            return;
        }

        float editor_render_time = (time == totalDurationMs ? time - 1 : time) / 1000.0f;
        videoPlayer.seekRender(editor_render_time);
        ArrayList<ClipEntity> listClipEntity = editorHelper
                .getMediaData().getClipList();
        if (listClipEntity != null) {
            ClipEntity curEntity = listClipEntity
                    .get(editorHelper.getClipIndexByTime(editor_render_time));
            if(curEntity.type == MediaType.Video) {
                float seekToTime = editor_render_time - curEntity.gVideoClipStartTime + curEntity.trimStartTime;
                if (seekToTime >= 0f) {
                    videoPlayer.seekTo((int) (seekToTime * 1000));
                }
            }

        }
    }

    @Override
    public void onTimelineChanged(int time) {
        // Timeline scroll: the position is shown and sought with seek-moving on. Landing where
        // there is no sticker, or outside the current one, sets dragOutOfTimeline.
        int render_time = timelineView.timelineToMsec((float) time);
        Logger.info("ConfigStickerActivity","================>" + render_time);
        seekTimeText.setText(SystemUtility.getTimeMinSecFormt(render_time));
        videoPlayer.setSeekMoving(true);
        seekToClipTime(render_time);


        if (videoPlayer.getRenderStartTime() != -1){
            videoPlayer.setRenderStartTime(-1);
        }

        if (timelineView.getTopStickerAt(render_time) == null) {

            dragOutOfTimeline = true;
        }
        if(currentSticker != null && ((render_time > currentSticker.gVideoEndTime) || render_time < currentSticker.gVideoStartTime)) {

            dragOutOfTimeline = true;
        }
        Logger.info("isDragOutTimenline","================>"+dragOutOfTimeline);
    }

    private void addStickerFromPath(int resId, String name, String path, int size) {
        if (videoPlayer != null && mediaDatabase != null) {
            UserPrefs.incrementStickerClickNumber(activityInstance);
            // New stickers get 2 s by default. A GIF of 1 s or more uses its own length. A shorter
            // GIF uses the first multiple of its length, starting at twice the length, that
            // reaches 0.5 s: 0.2 s gives 0.6 s, 0.3 s gives 0.6 s and 0.8 s gives 1.6 s.
            float addDuration = 2.0f;
            if (resId == 0 && path != null && TextFileUtils.getFileExtension(path).toLowerCase().equals("gif")) {
                GifCacheEntry gifEntry = StickerFx.decodeGif(path, 2000, 0);
                if (gifEntry != null) {
                    int gifDurationMs = gifEntry.duration;
                    if (gifDurationMs > 0) {
                        float gifDuration = gifDurationMs / 1000f;
                        if (gifDuration >= 1.0f) {
                            addDuration = gifDuration;
                        } else {
                            // 取gif时长的整数倍，且不少于0.5秒
                            for (addDuration = 2.0f * gifDuration; addDuration < 0.5f; addDuration += gifDuration) {
                            }
                        }
                        // Debuggable builds show the GIF length and the chosen span in a toast.
                        if (Tools.isDebuggable(VideoEditorApplication.getInstance())) {
                            ToastManager.show("Gif duration:" + gifEntry.duration / 1000f + " | Add time:" + addDuration, 1, 3000);
                        }
                    }
                }
            }
            stickerStartTime = videoPlayer.getRenderTime();
            if (totalDuration == 0) {
                totalDuration = mediaDatabase.getTotalDuration();
            }
            // Same span rule as the add button, using the sticker's duration. A project no longer
            // than that duration ends the span at the project end, and spans under 0.5 s are
            // refused.
            if (totalDuration <= addDuration) {
                stickerEndTime = totalDuration;
            } else {
                stickerEndTime = stickerStartTime + addDuration;
                if (stickerEndTime > totalDuration) {
                    stickerEndTime = totalDuration;
                }
            }
            Logger.info("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
            if (stickerEndTime - stickerStartTime < 0.5f) {
                ToastManager.showResource(R.string.timeline_not_space);
                AnalyticsEvents.logEventWithValue(this, "CONFIG_STICKER_NO_SPACE_NEW_1",
                        "stickerStartTime:" + stickerStartTime + " stickerEndTime:" + stickerEndTime + " totalDuration:" + totalDuration + " listSize:"
                        + mediaDatabase.getStickerList().size() + " editorRenderTime:" + editorRenderTime);
                return;
            }
            // The first sticker needs the overlay's sticker token list set up.
            if (mediaDatabase.getStickerList().size() == 0) {
                freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
            }
            if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
                Logger.debug("xxw2", "addStickerMethod centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
                Logger.debug("xxw2",
                        "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
                freePuzzleView.moveToCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                centerInitialized = true;
            }
            createSticker(resId, name, path, size);
            Logger.info("VideoEditorApplication.isFirstShowDargFunction",
                    "VideoEditorApplication.isFirstShowDargFunction" + VideoEditorApplication.isFirstShowDargFunction);
            if (!VideoEditorApplication.isFirstShowDargFunction) {
                VideoEditorApplication.isFirstShowDargFunction = true;
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 300);
                }
            }
            // The new sticker's cell is enabled, the timeline is unlocked and the duration button
            // is shown.
            if (freePuzzleView != null) {
                freePuzzleView.setTouchDrag(false);
                PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
                if (item != null) {
                    item.setDisabled(false);
                }
            }
            timelineView.setLock(false);
            dragOutOfTimeline = false;
            durationSelectionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the overlay cell and the database entry for a sticker from either a resource id or a
     * path. It returns false when there is neither, or when the database returns no entity.
     */
    private boolean createSticker(int resId, String name, String path, int size) {
        if (resId <= 0 && path == null) {
            return false;
        }
        currentSticker = null;
        freePuzzleView.setVisibility(View.VISIBLE);
        freePuzzleView.setIsDrawShow(true);
        int[] border = new int[4];
        border[0] = 0;
        border[1] = 0;
        // A positive size gives a square border. Otherwise the width is 128 px per 720 px of
        // surface, multiplied by the image width over 200 with a minimum of 1, and the height
        // follows the aspect ratio. On a 720 surface, a 400 by 300 image gives 256 by 192 and a
        // 150 px square image gives 128 by 128; a resource on a 1080 surface gives 192 square.
        if (size > 0) {
            border[2] = size;
            border[3] = border[2];
        } else {
            float scale = 1.0f;
            float ratio;
            if (path != null) {
                int[] imageSize = BitmapRotator.getImageInfo(path);
                float widthScale = imageSize[0] / 200.0f;
                scale = widthScale < 1.0f ? 1.0f : widthScale;
                ratio = imageSize[1] * 1.0f / imageSize[0];
            } else {
                ratio = 1.0f;
            }
            border[2] = (int) (scale * 128.0f * glWidth / 720.0f);
            border[3] = (int) (border[2] * ratio);
        }
        final PuzzleItem item = freePuzzleView.addText("s", border, 1);
        RectF rect = item.getTransformedBounds();
        // The sticker starts at the surface centre, with the cell's transformed size.
        float centerX = glWidth / 2;
        currentSticker = mediaDatabase.addSticker(path, resId, name, stickerStartTime, stickerEndTime, centerX, glHeight / 2,
                rect.right - rect.left, rect.bottom - rect.top, 0, border, glViewX, glViewY, glWidth, glHeight);
        if (currentSticker == null) {
            return false;
        }
        freePuzzleView.setCellEditListener(new FreePuzzleView.CellEditListener() {
            @Override
            public void onCellEdit(PuzzleItem puzzleItem) {
                handleCellEdit(puzzleItem);
            }
        });
        // The cell's close control mirrors the sticker instead of removing it.
        freePuzzleView.setCellCloseListener(new FreePuzzleView.CellCloseListener() {
            @Override
            public void onCellClose(PuzzleItem puzzleItem) {
                Logger.error("scl", "-----Sticker\u4f20\u9012\u5230\u4e0a\u5c42-----------2587");
                toggleMirror();
            }
        });
        freePuzzleView.cancelDrag();
        timelineView.dragSelect = false;
        // Converts seconds to milliseconds for the timeline and cell offsets.
        currentSticker.gVideoStartTime = (int) (stickerStartTime * 1000.0f);
        currentSticker.gVideoEndTime = (int) (stickerEndTime * 1000.0f);
        item.setOffset(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
        item.setIndex(currentSticker.id);
        // Each matrix change copies the matrix and centre into the current sticker and syncs the
        // editor. The first change after centerInitialized snaps the cell to the stored centre.
        item.setMatrixListener(new PuzzleItem.MatrixListener() {
            @Override
            public void onMatrixChanged(float[] src, Matrix matrix) {
                if (currentSticker == null) {
                    return;
                }
                stickerChanged = true;
                currentSticker.change_x = 0.0f;
                currentSticker.change_y = 0.0f;
                if (centerInitialized && (int) item.getCenter().y != currentSticker.stickerPosY) {
                    centerInitialized = false;
                    Logger.debug("xxw2",
                            "OnInitCell centerY:" + item.getCenter().y + "  | stickerPosY:"
                            + currentSticker.stickerPosY);
                    freePuzzleView.moveToCenter((float) (int) currentSticker.stickerPosX,
                            (float) (int) currentSticker.stickerPosY);
                }
                item.getMatrix().getValues(currentSticker.matrix_value);
                PointF centerPoint = item.getCenter();
                currentSticker.stickerPosX = centerPoint.x;
                currentSticker.stickerPosY = centerPoint.y;
                if (mediaDatabase.getStickerList().size() <= 1) {
                    FxConfig.hasStickerFx = true;
                }
                Message message = new Message();
                message.what = 34;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        });
        // If the timeline has no room, a toast is shown, but the sticker stays added and true is
        // returned.
        if (timelineView.selectSticker(currentSticker)) {
            updateTimelineControls(currentSticker);
        } else {
            ToastManager.showResource(R.string.timeline_not_space);
            AnalyticsEvents.logEventWithValue(this, "CONFIG_STICKER_NO_SPACE_NEW_2", "stickerStartTime" + stickerStartTime + "stickerEndTime" + stickerEndTime);
        }
        return true;
    }

    private Uri createCropOutputUri(Uri uri) {
        // The file name is sticker plus a yyyyMMddHHmmss timestamp and the source extension, or
        // png when there is none. userStickerPath and cropUri are set here for handleCropResult,
        // and null is returned when storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(userStickerDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String path = UriUtils.getSdcardPath(uri);
            String ext = TextFileUtils.getFileExtension(StringCheckUtil.isEmpty(path)
                    ? UriUtils.getRealPathFromUri(activityInstance, uri) : path);
            if (StringCheckUtil.isEmpty(ext)) {
                ext = "png";
            }
            Logger.error("test", "========ext=" + ext);
            String fileName = "sticker" + time + "." + ext;
            userStickerPath = userStickerDir + fileName;
            cropFile = new File(userStickerPath);
            Logger.error("test", "========protraitFile=" + cropFile);
            cropUri = Uri.fromFile(cropFile);
            return cropUri;
        }
        return null;
    }

    /**
     * Returns the path segment in use at the given time: the first one at or before its start, the
     * last one at or after its end, otherwise the entry whose span, from the previous entry's end
     * to its own end, holds the time. With segments 1–2 s and 2–3 s, 2.5 s gives the second.
     * Returns null when there is no path.
     */
    private FxMoveDragEntity findMoveDragEntity(FxStickerEntity entity, float time) {
        if (entity != null) {
            int size = entity.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity startEntity = entity.moveDragList.get(0);
                if (startEntity != null) {
                    float startTime = startEntity.startTime;
                    if (time <= startTime) {
                        return startEntity;
                    }
                    FxMoveDragEntity endEntity = entity.moveDragList.get(size - 1);
                    if (endEntity != null && time >= endEntity.endTime) {
                        return endEntity;
                    }
                    for (FxMoveDragEntity item : entity.moveDragList) {
                        if (item != null) {
                            if (time >= startTime && time < item.endTime) {
                                return item;
                            }
                            startTime = item.endTime;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onExtraStickerClick(Boolean isClick, int type, int position) {
        // The popup closes first. Type 1 takes a photo when the camera, audio and storage
        // permissions are held and a camera exists; otherwise it requests those permissions with
        // request 2. Types 2 and 3 pick an image or a GIF. Type 4 only sets
        // RenderView.captureRequested and shows a loading toast.
        if (stickerPopup != null && stickerPopup.isShowing()) {
            stickerPopup.dismiss();
        }
        if (isClick) {
            if (type == 1) {
                if (PermissionUtil.isPermissionGranted(this, "android.permission.CAMERA")
                        && PermissionUtil.isPermissionGranted(this, "android.permission.RECORD_AUDIO")
                        && PermissionUtil.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    if (CameraUtil.hasCamera(activityInstance)) {
                        takePicture();
                    } else {
                        ToastManager.showResource(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    ActivityCompat.requestPermissions(activityInstance,
                            new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.RECORD_AUDIO"}, 2);
                }
                AnalyticsEvents.logEvent(activityInstance, "STICKER_CLICK_TAKE_PICTURE");
            } else if (type == 2) {
                pickImage();
                AnalyticsEvents.logEvent(activityInstance, "STICKER_CLICK_SELECT_PICTURE");
            } else if (type == 3) {
                pickGif();
                AnalyticsEvents.logEvent(activityInstance, "STICKER_CLICK_SELECT_GIF");
            } else if (type == 4) {
                AnalyticsEvents.logEvent(activityInstance, "STICKER_CLICK_DRAW_PICTURE");
                RenderView.captureRequested = true;
                ToastManager.show(getResources().getString(R.string.loading));
            }
        }
    }

    @Override
    public void onEmojiClick(String res, int type) {
        // Posted to the handler and ignored while a long-press tip is on screen. Type 0 is a
        // built-in resource. Type 1 is a file whose name is the last path part up to its first
        // dot, so /a/b/cat.png gives cat. Type 2 is built-in when prefixed "t0", otherwise handled
        // like type 1.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (tipView == null) {
                        if (stickerPopup != null && stickerPopup.isShowing()) {
                            stickerPopup.dismiss();
                        }
                        if (type == 0) {
                            addStickerFromPath(VideoEditorApplication.getResId(res), res, null, 0);
                            AnalyticsEvents.logEvent(activityInstance, "EMOJI_CLICK_" + res.toUpperCase());
                        } else if (type == 1) {
                            String[] parts = res.split("/");
                            String stickerName = parts[parts.length - 1];
                            if (stickerName.contains(".") && stickerName.indexOf(".") > -1) {
                                stickerName = stickerName.substring(0, stickerName.indexOf("."));
                                Logger.debug("sticker_name", stickerName);
                                AnalyticsEvents.logEvent(activityInstance, "X_CLICK_STICKER_" + stickerName);
                            }
                            addStickerFromPath(0, stickerName, res, 0);
                        } else if (type == 2) {
                            Logger.debug("res.substring(0, 2)", res.substring(0, 2));
                            Logger.debug("res.substring(2)", res.substring(2));
                            if (res.substring(0, 2).equals("t0")) {
                                String emojiName = res.substring(2);
                                addStickerFromPath(VideoEditorApplication.getResId(emojiName), emojiName, null, 0);
                                AnalyticsEvents.logEvent(activityInstance, "EMOJI_CLICK_" + emojiName.toUpperCase());
                            } else {
                                String[] parts = res.split("/");
                                String stickerName = parts[parts.length - 1];
                                if (stickerName.contains(".") && stickerName.indexOf(".") > -1) {
                                    stickerName = stickerName.substring(0, stickerName.indexOf("."));
                                    Logger.debug("sticker_name", stickerName);
                                    AnalyticsEvents.logEvent(activityInstance, "X_CLICK_STICKER_" + stickerName);
                                }
                                addStickerFromPath(0, stickerName, res, 0);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Set on the first focus; message 8 loads the project only when it is true, and nothing in
     * this class resets it.
     */
    private boolean seekPending = false;
}
