/*
 * Drives preview playback and video export for the editor: it builds a VideoTrack's effect graph
 * from an EditProject, keeps media pins, audio volume and the timeline clock in step on every
 * frame, and during export reads back each rendered frame and feeds it to the encoder. initData2,
 * reached through resetMediaList or reloadClips, clears chosen node groups and rebuilds them from
 * a copy of the project, then hands that copy to VideoCreator. The renderer calls setStrength
 * before each frame and setAlpha after it. setStrength prepares pin frames and posts clock updates
 * to uiHandler; setAlpha saves requested snapshots and, in export mode, encodes frames at 0.04 s
 * steps and finishes the file. Much of the state is static and shared by every instance (export
 * flags, sizes, buffers, uiHandler), so beginOutput has to run before export frames arrive, and
 * resetPlayState puts everything back into preview.
 */
package app.render;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.encode.HwEncodeThread;
import app.theme.TextTexture;
import app.theme.ThemeRenderer;

import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.common.FxVolumeManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EditProject;
import com.obsavel.videoeditor.entity.EffectEntity;
import com.obsavel.videoeditor.entity.FxMusicEntity;
import com.obsavel.videoeditor.entity.FxSoundEntity;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.entity.FxTimeEntity;
import com.obsavel.videoeditor.entity.FxU3DEntity;
import com.obsavel.videoeditor.entity.FxVolumeEntity;
import com.obsavel.videoeditor.entity.MusicEntity;
import com.obsavel.videoeditor.entity.SubtitleEntity;
import com.obsavel.videoeditor.entity.TextMaterial;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Mosaic;
import com.obsavel.videoeditor.tool.ThreadPools;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.ClipComparator;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.SeedUtil;

import hl.productor.fxlib.Adjustable;
import hl.productor.fxlib.EglSurfaceView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxGLSurfaceView;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.FxNodeBase;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.GLEnvState;
import hl.productor.fxlib.HLGraphicsView;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaPinList;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoProvider;
import hl.productor.fxlib.VideoTrack;
import hl.productor.fxlib.effects.PanZoomFilter;
import hl.productor.fxlib.effects.ThemeParticleEffect;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

@SuppressLint("NewApi")
public class RenderView implements Adjustable, SurfaceTexture.OnFrameAvailableListener {
  /**
   * Frame holder that receives read-back pixels in GL surface mode (useBackgroundView false);
   * getOutBuffer recreates it lazily when it or its pixel buffer is missing.
   */
  static FxFrame outputHolder;
  public static String outputPath;
  /**
   * Static export switch. beginOutput sets it true as its last step, and resetPlayState or an
   * encoding failure clears it. While it is true, setStrength and setAlpha return early unless
   * VideoCreator.getExportMode() is 3 or 4.
   */
  public static boolean exportMode;
  /**
   * Guards beginOutput, so a second call during the same export returns at once; it is cleared
   * together with exportMode.
   */
  public static boolean exportStarted;
  // RGB encoding buffer
  static ByteBuffer outBuffer;
  public static Context appContext;
  public static Handler uiHandler;
  /**
   * Toggled by enableRender and disableRender; beginOutput turns it on before starting the
   * renderer.
   */
  public static boolean renderEnabled;
  /**
   * Theme id applied by the previous initThemeFx run, with 0 meaning no theme. A different id, or
   * a theme being removed, makes the next run release the cached theme textures. Because it is
   * static, it persists across instances.
   */
  private static int lastThemeId;
  /**
   * Total timeline length in seconds. 0 means not yet known; getTotalOutputTime, setStrength and
   * setAlpha then read it from the project's getTotalDuration and store it.
   */
  public static float output_video_time;
  /**
   * Frames written in the current export, repeated frames included. beginOutput resets it to 0,
   * and it is passed to the muxer as the frame count.
   */
  public static int outputFrameCount = 1;
  /**
   * Set through setOutputQuality. In getBestOutSize, the value 1 caps the short side of the export
   * at the getAspectBucket size.
   */
  static int outputQuality = 1;
  /**
   * Render output size chosen by initOutputSize; beginOutput also hands it to the hardware encoder
   * thread.
   */
  public static int outputWidth = 16;
  public static int outputHeight = 16;
  /**
   * Result of the last software frame encode. When setAlpha sees false before the end time is
   * reached, the export is aborted.
   */
  public static boolean encodeFrameOk = true;
  public static float export_run_time;
  public static int export_index;
  /**
   * When true, initEffects adds filter 49 as an extra input on every node that has a first clip
   * pin.
   */
  public static boolean mosaicEnabled;
  /**
   * Set once setAlpha reaches the final export time. From then on both render callbacks return
   * immediately, until the constructor or resetPlayState clears it.
   */
  public static boolean exportFinished;
  /**
   * One-shot request: the next setAlpha call saves the current view as a still image and clears
   * this flag.
   */
  public static boolean captureRequested;
  /**
   * Wall-clock export time divided by produced video time, rounded to two decimals; it appears
   * only in the progress diagnostic text.
   */
  public static float renderRate;
  /**
   * Whole seconds since the progress handler saw the first message of the export.
   */
  public static long passedTime;
  /**
   * Export size computed by getBestOutSize; it is stored statically so the progress text can show
   * it.
   */
  public static int outputVideoWidth;
  public static int outputVideoHeight;
  /**
   * Copied from VideoEditorApplication at the start of getBestOutSize.
   */
  static int screenWidth;
  static int screenHeight;
  /**
   * Upper bound for the export size, set by setViewSize from the requested view size and the
   * FxConfig cache sizes.
   */
  static int viewMaxWidth;
  static int viewMaxHeight;
  /**
   * Export size divided by the size initOutputSize was asked for; for example, an output width of
   * 640 for a requested 1280 gives 0.5.
   */
  public static float scaleX = 1.0f;
  public static float scaleY = 1.0f;
  /**
   * Millisecond position last passed to seekTo. onSeekCompleted compares the player's position
   * against it.
   */
  private static int lastSeekTime;
  /**
   * Reset to false for each active node in setStrength, then set true in the branch taken when
   * isRendering() is false.
   */
  public static boolean seekPreview;

  /**
   * Text texture for the opening theme material (type 3). setStrength uploads its bitmap into the
   * node texture whenever dirty is set.
   */
  TextTexture themeEffect;
  /**
   * Text texture for the closing material (type 4). Its optional scaledBitmap is uploaded as the
   * node's second texture parameter.
   */
  TextTexture waterEffect;
  /**
   * Pan-and-zoom filter created lazily in initEffects when FxConfig.motionEnabled is set, then
   * reused for every keyframe layout.
   */
  private PanZoomFilter moveEffect;
  /**
   * Only one of glView and backgroundView is created, depending on FxConfig.useBackgroundView;
   * getRenderView and getVideoTrack choose by the same flag.
   */
  FxGLSurfaceView glView = null;
  EglSurfaceView backgroundView = null;
  /**
   * In background-view mode, setAlpha ignores its first two calls after beginOutput, which resets
   * this counter.
   */
  public int renderCount = 0;
  FxRenderer renderer = null;
  /**
   * Holds the frame most recently built to upload a theme or watermark bitmap.
   */
  FxFrame tempBuffer = null;
  /**
   * When true, initVolume pads the silent gaps between clip sounds with blank music entries before
   * it builds volume entries.
   */
  public boolean volumeAdjust = false;
  /**
   * Owns the media pins created for clips; effect nodes are matched to their pins through their
   * texture parameters. Its mediaPins list is the image cache whose size evictImageCache limits.
   */
  MediaPinList pinManager = new MediaPinList();
  /**
   * Set on the first exported frame in setAlpha, so output setup happens only once per export;
   * cleared when the export finishes or fails.
   */
  boolean exporting = false;
  /**
   * Project last given to resetMediaList. initData2 builds from a copy of it, while fixMuteState,
   * setStrength's end-of-timeline seek and the volume choice read it directly.
   */
  EditProject mediaDatabase = null;
  // one entry per exported frame slot; false marks a slot that still has to be filled
  boolean[] renderFlags = null;
  /**
   * setStrength clears both vectors and lets VideoTrack.splitByTime fill them for the frame time.
   * Only effectList is read afterwards, there and in setVideoMuteExt.
   */
  Vector<FxNodeBase> effectList = new Vector<FxNodeBase>();
  Vector<FxNodeBase> fxQueue = new Vector<FxNodeBase>();
  /**
   * Stays 0 until the progress handler sees the first message of an export; the handler then
   * records its start time and sets this to 1. beginOutput resets it to 0.
   */
  float progressStarted = 0.0f;
  /**
   * Export clock in seconds. setAlpha advances it by 0.04 per written frame and feeds it back to
   * the renderer as the next frame time.
   */
  float output_current_time = 0.0f;
  /**
   * Set when the clock has been moved (a seek or new project data), so that setStrength reports
   * the time once even while the renderer is not playing.
   */
  boolean timeNeedsUpdate = true;
  /**
   * Play state set by the UI. At the end of the timeline, 2 keeps the renderer playing; 7 stops
   * setStrength from changing pin mute state and video volume.
   */
  private int playState = 0;
  /**
   * Audio file given to the muxer and the hardware encoder thread; set by initViews.
   */
  private String audioPath = "";
  /**
   * Number of frames dumped by saveFrame so far; it also names the files.
   */
  int frameIndex = 0;
  /**
   * Source of total duration, clip lookup by time and view size. setStrength does nothing until
   * setTestClass provides it.
   */
  EditorDataManager testClass = null;
  /**
   * Re-entry guard for initData2: a call made while it is true returns at once, and resetMediaList
   * ignores requests while it is set.
   */
  private boolean dataInitLocked = false;
  /**
   * When true, resetMediaList rebuilds with type 9 whatever type the caller passed.
   */
  private boolean singlePass = false;
  /**
   * Set by initVolume, so the next video volume update in setStrength passes true to
   * MediaPin.setVolume; it is cleared right after that update.
   */
  private boolean muteUpdate = false;
  /**
   * When false, setStrength stops syncing the timeline clock to the video player and reports the
   * renderer time directly.
   */
  private boolean seekEnabled = true;
  /**
   * Set by initEffects when a limited range left entries unbuilt. initData2 then clears the range
   * and starts reloadClips with reloadType to build the full list.
   */
  boolean reloadNeeded = false;
  int reloadType = 0;
  /**
   * Optional index range into the effect list for initEffects, end exclusive; -1 in either bound
   * means the whole list. setExportRange keeps end above start.
   */
  int rangeStart = -1;
  int rangeEnd = -1;
  /**
   * runFxInit checks this to stop a full pass early; initFx3D resets it before starting the loader
   * thread.
   */
  private boolean fxLoaded = false;
  /**
   * One entry per 3D effect, holding its time span and an initFinished flag. The loader thread
   * marks entries as finished, and isFxInitialized holds frames that fall inside unfinished spans.
   */
  private ArrayList<FxTimeEntity> fxInitEntities = new ArrayList<FxTimeEntity>();
  /**
   * Start time last applied with setRenderStartTime; reloadClips applies it again after the
   * rebuild.
   */
  public int renderTimeStart = -1;
  /**
   * Result of the last MediaPin.prepareFrame call in setStrength. setAlpha exports a frame only
   * when it is true; in preview, a false value mutes the active video pins.
   */
  boolean prepareFromMode = false;
  /**
   * One-shot request, handled at the start of the next setStrength call by resetting the targets
   * of every video pin.
   */
  boolean clearBufferRequested = false;
  /**
   * While true, setStrength sets lastRenderTime to the current or synced time, so clock reports
   * are not held back during the drag.
   */
  boolean isSeekMoving = false;
  /**
   * Last time reported to the UI. setStrength reports a synced clock value only when it is at or
   * beyond this time.
   */
  float lastRenderTime = 0.0f;
  /**
   * Time given to the last seekRender, in seconds. isFxInitialized compares it with the frame time
   * to decide whether a preview frame may proceed while effects are still loading.
   */
  float setRenderTime = 0.0f;
  /**
   * Set by isFxInitialized: true while an unfinished 3D effect span covers the frame time.
   */
  public boolean isRenderBlock = false;

  /**
   * Receives export progress as msg.what in percent, builds a diagnostic summary, and forwards the
   * percentage to uiHandler as message 22. Values outside 0 to 100 are ignored.
   */
  @SuppressLint("HandlerLeak")
  Handler progressHandler = new Handler() {
    // Wall-clock time of the first message of the export, used for passedTime and renderRate.
    long startTime = 0L;
    // Set after 100 is forwarded while no export is running; every later message is then dropped.
    boolean isComplete = false;
    // Last percentage forwarded; a repeat of the same value is dropped.
    int progress_last = 0;
    // Time of the last accepted message, used for the 150 ms throttle.
    long lastTime = 0L;

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what <= 100 && msg.what >= 0) {
        long currentTime = DateUtils2.now();
        // throttle progress updates, but always let the first and last ones through
        if (currentTime - lastTime <= 150L) {
          if (msg.what != 100 && msg.what != 0) {
            return;
          }
        }
        lastTime = currentTime;
        // The first message of an export starts the wall clock and resets the completion state;
        // beginOutput sets progressStarted back to 0 for the next export.
        if (progressStarted == 0.0f) {
          startTime = DateUtils2.now();
          progressStarted = 1.0f;
          isComplete = false;
          progress_last = 0;
        }
        if (isComplete) {
          return;
        }
        // The diagnostic text is built only when FxConfig.getSupportFlag or isSupported is true.
        // It is shown as a toast only with the support flag, and is logged in both cases.
        if (FxConfig.getSupportFlag(appContext) || FxConfig.isSupported(appContext)) {
          // Example: 20,000 ms of wall time for 10 s of output gives 20000 / 10000 = 2.0, shown as
          // "rate:1-2.0". An output time of 0 gives 0 instead of dividing.
          renderRate = EaseUtils.roundFloat(output_current_time != 0.0f
              ? (DateUtils2.now() - startTime) / (output_current_time * 1000.0f)
              : 0.0f, 2, 0);
          passedTime = (DateUtils2.now() - startTime) / 1000L;
          int[] sizes = getClipSize(renderer.getTime());
          String romTypeStr;
          int romState;
          // romState tells Tools.getFreeSpace which storage to measure: 2 when external storage is
          // in use, otherwise 1.
          if (VideoEditorApplication.useExternalStorage()) {
            romTypeStr = "\nRomType:Internal Storage" + "\nRomType:External Storage";
            romState = 2;
          } else {
            romTypeStr = "\nRomType:Internal Storage";
            romState = 1;
          }
          String encodeInfo;
          try {
            // Building the text calls storage and memory helpers; any exception there leaves
            // encodeInfo empty instead of stopping progress reporting.
            long freeSize = Tools.getFreeSpace(romState);
            encodeInfo = "progress:" + msg.what + "/100\nTime/totalTime:"
                + EaseUtils.roundFloat(output_current_time > output_video_time ? output_current_time - 0.04f
                    : output_current_time, 2, 0)
                + "/" + EaseUtils.roundFloat(output_video_time, 2, 0) + "\npassTime:" + passedTime
                + "\nrate:1-" + renderRate + "\nframeCnt:" + outputFrameCount
                + "\nphoneScreen[w*h]:" + screenWidth + "*" + screenHeight
                + "\nopenGLView[w*h]:" + viewMaxWidth + "*" + viewMaxHeight
                + "\noutputVideo[w*h]:" + outputVideoWidth + "*" + outputVideoHeight
                + "\nclip[w*h]:" + sizes[0] + "*" + sizes[1]
                + "\nRamAvaiMem:" + DeviceUtil.getAvailableMemoryText(appContext)
                + romTypeStr + "\nRomFreeSize:" + FileUtil.formatFileSize(freeSize, 1073741824L)
                + "\nvideoDecFmtIsRGB24OrNot:" + GLEnvState.sampleCount + "\nisHardWareEncode:"
                + FxConfig.video_hw_encode_enable + "\nisHardWareDecode:" + FxConfig.video_hw_decode_enable
                + "\nvideoMatrixIsNormalOrNot:" + FxConfig.videoMatrixNormal + ":"
                + FxConfig.videoMatrixMode;
          } catch (Exception e) {
            e.printStackTrace();
            encodeInfo = "";
          }
          if (FxConfig.getSupportFlag(appContext)) {
            ToastManager.show(encodeInfo, 80);
          }
          Logger.info("MyView", encodeInfo);
        }
        Logger.info("MyView", "lastProgress:" + progress_last + " msg.what:" + msg.what);
        // Identical consecutive percentages are dropped, so the UI sees each value once.
        if (progress_last == msg.what) {
          return;
        }
        progress_last = msg.what;
        // Completion is recorded only once exporting has been cleared, which setAlpha does when it
        // finishes or aborts.
        if (msg.what == 100 && !isComplete && !exporting) {
          isComplete = true;
        }
        // The UI message carries state 0 and the percentage under "progress".
        Message msg1 = Message.obtain();
        Bundle bundle = new Bundle();
        msg1.what = 22;
        bundle.putInt("state", 0);
        bundle.putInt("progress", msg.what);
        msg1.setData(bundle);
        uiHandler.sendMessage(msg1);
      }
    }
  };

  /**
   * Posted by refreshRender when it is called on the main thread, so the seek runs on a pool
   * thread; it seeks the pins to the renderer time in milliseconds.
   */
  final Runnable seekRunnable = new Runnable() {
    @Override
    public void run() {
      seekTo((int) (renderer.getTime() * 1000.0f));
    }
  };

  /**
   * Created lazily by refreshRender from ThreadPools category 4 and reused afterwards.
   */
  ExecutorService executor = null;

  /**
   * A weak reference, so the renderer does not keep a finished activity reachable; setStrength
   * checks isFinishing through it.
   */
  private WeakReference<Activity> activityRef;

  /**
   * Resets the static export flags, because they outlive any single instance, then creates the
   * surface for the configured mode and takes its renderer. The given context backs the view,
   * while appContext comes from the application. uiHandler is static, so the handler passed here
   * replaces it for every instance.
   */
  public RenderView(Context context, Handler handler) {
    new Random(SeedUtil.getSeed());
    appContext = VideoEditorApplication.getInstance().getApplicationContext();
    exportMode = false;
    exportStarted = false;
    Logger.info("MyView", "Set MyView.outPutMode----E = " + exportMode);
    exportFinished = false;
    encodeFrameOk = true;
    Logger.info("MyView", "Set encodeFrameIsNotEnded----8 = " + encodeFrameOk);

    // GL surface mode reads pixels back through the FxFrame holder; background mode uses the
    // static direct buffer, which is allocated here if missing.
    if (FxConfig.useBackgroundView == false) {
      this.glView = new FxGLSurfaceView(context);
      outputHolder = new FxFrame();
    } else {
      this.backgroundView = new EglSurfaceView(context);
      allocOutBuffer();
    }

    uiHandler = handler;
    if (FxConfig.useBackgroundView == false) {
      this.renderer = glView.getRender();
    } else {
      this.renderer = backgroundView.getRender();
      if (renderer != null)
        renderer.setRenderProcess(this);
    }

    Logger.info("MyView", "themeTest filepath = " + FileManager.getAppRootDir());

    // The activity reference is kept only when the view's context is an Activity; otherwise
    // setStrength skips the finishing check.
    if (getRenderView() != null && getRenderView().getContext() instanceof Activity) {
      activityRef = new WeakReference<Activity>((Activity) getRenderView().getContext());
    }
  }

  /**
   * Resets position and limit of the read-back buffer used by the current mode, so the next
   * capture writes from the start. Buffer.clear does not zero the bytes.
   */
  private void clearOutBuffer() {
    if (!FxConfig.useBackgroundView) {
      ((Buffer) outputHolder.getPixelBuffer()).clear();
    } else {
      ((Buffer) outBuffer).clear();
    }
  }

  public static void disableRender() {
    renderEnabled = false;
  }

  /**
   * Only background mode has a render thread to release.
   */
  public static void exitRenderView() {
    if (true == FxConfig.useBackgroundView) {
      Logger.info("MyView", "backgroundView.exitRender");
      HLGraphicsView.releaseRenderThread();
    }
  }

  /**
   * Returns the buffer holding the last read-back frame. In GL surface mode it lazily builds the
   * holder and gives it the decoder's shared buffer if one exists, otherwise the static outBuffer
   * (allocated on demand). Background mode always returns outBuffer.
   */
  public static ByteBuffer getOutBuffer() {
    if (false == FxConfig.useBackgroundView) {
      if (outputHolder == null || outputHolder.getPixelBuffer() == null) {
        outputHolder = new FxFrame();
        if (outputHolder.getPixelBuffer() == null) {
          if (MediaPin.decodeBuffer != null) {
            outputHolder.setPixelBuffer(MediaPin.decodeBuffer);
          } else {
            if (outBuffer == null)
              allocOutBuffer();
            outputHolder.setPixelBuffer(outBuffer);
          }
        }
      }

      return outputHolder.getPixelBuffer();
    } else {
      if (outBuffer == null)
        allocOutBuffer();
      return outBuffer;
    }
  }

  /**
   * Returns the track of the active surface, or null when that surface does not exist, as after
   * releaseBackground.
   */
  private VideoTrack getVideoTrack() {
    if (false == FxConfig.useBackgroundView) {
      if (glView == null)
        return null;
      return glView.getVideoTrack();
    } else {
      if (backgroundView == null)
        return null;
      return backgroundView.getVideoTrack();
    }
  }

  /**
   * Allocates the shared direct buffer once, sized for the larger of previewWidthSmall ×
   * previewWidth and EditorActivity.screenWidth squared. Pixel format 1 uses 2 bytes per pixel and
   * other formats use 4, plus 128 spare bytes. Example: a 720 × 1280 preview area in format 1 on a
   * smaller screen gives 720 × 1280 × 2 + 128 = 1,843,328 bytes, in native byte order.
   */
  public static void allocOutBuffer() {
    if (outBuffer == null) {
      if (FxFrame.pixel_format == 1) {
        if (EditorActivity.screenWidth * EditorActivity.screenWidth <= FxConfig.previewWidthSmall
            * FxConfig.previewWidth) {
          outBuffer = ByteBuffer.allocateDirect(FxConfig.previewWidthSmall * FxConfig.previewWidth * 2 + 128)
              .order(ByteOrder.nativeOrder());
          Logger.info("MyView",
              "outbuf is allocated size " + FxConfig.previewWidthSmall + " x " + FxConfig.previewWidth + "16bit");
        } else {
          outBuffer = ByteBuffer
              .allocateDirect(EditorActivity.screenWidth * EditorActivity.screenWidth * 2 + 128)
              .order(ByteOrder.nativeOrder());
          Logger.info("MyView", "outbuf is allocated size " + EditorActivity.screenWidth + " x "
              + EditorActivity.screenWidth + "16bit");
        }
      } else {
        if (EditorActivity.screenWidth * EditorActivity.screenWidth <= FxConfig.previewWidthSmall
            * FxConfig.previewWidth) {
          outBuffer = ByteBuffer.allocateDirect(FxConfig.previewWidthSmall * FxConfig.previewWidth * 4 + 128)
              .order(ByteOrder.nativeOrder());
          Logger.info("MyView",
              "outbuf is allocated size " + FxConfig.previewWidthSmall + " x " + FxConfig.previewWidth + "32bit");
        } else {
          outBuffer = ByteBuffer
              .allocateDirect(EditorActivity.screenWidth * EditorActivity.screenWidth * 4 + 128)
              .order(ByteOrder.nativeOrder());
          Logger.info("MyView", "outbuf is allocated size " + EditorActivity.screenWidth + " x "
              + EditorActivity.screenWidth + "16bit");
        }
      }
    }
  }

  public static void enableRender() {
    RenderView.renderEnabled = true;
  }

  /**
   * Builds one canvas node per entity in the list chosen by type: 22 the gif list, 21 the timeline
   * theme list, 20 the video water list, 5 the pip list, 48 the blur list. Any other type adds
   * nothing. An entity is skipped unless its file exists or it has a positive resource id. Each
   * node carries its settings as string links and goes on layer FxManager.getFilterCategory(type).
   */
  private void initStickers(VideoTrack myView, EditProject editProject, int type) {
    Logger.info("MyView", "initSticker begin~ effectId:" + type);
    ArrayList<FxStickerEntity> fxStickerEntities = null;
    switch (type) {
      case 22:
        fxStickerEntities = editProject.getGifList();
        break;
      case 21:
        fxStickerEntities = editProject.getTimelineThemeList();
        break;
      case 20:
        fxStickerEntities = editProject.getVideoWaterList();
        break;
      case 5:
        fxStickerEntities = editProject.getPipList();
        break;
      case 48:
        fxStickerEntities = editProject.getBlurList();
        break;
      default:
        break;
    }
    if (fxStickerEntities != null) {
      for (FxStickerEntity fxStickerEntity : fxStickerEntities) {
        if ((fxStickerEntity.path != null && FileUtil.fileExists(fxStickerEntity.path))
            || fxStickerEntity.resId > 0) {
          // Each entity gets its own filter instance from FxManager and a node spanning the
          // entity's start and end times.
          FxLayer sticker = FxManager.getFilter(appContext, type);
          FxNodeBase stickerBase =
              new FxNodeBase(sticker, fxStickerEntity.startTime, fxStickerEntity.endTime);

          Logger.info("MyView", "WEATHERCANVAS");

          stickerBase.addLink(sticker, -1, "isFadeShow", "0");

          stickerBase.addLink(sticker, -1, "stickerName", fxStickerEntity.resName);
          stickerBase.addLink(sticker, -1, "stickerPath", fxStickerEntity.path);
          stickerBase.addLink(sticker, -1, "stickerResId", fxStickerEntity.resId + "");
          stickerBase.addLink(sticker, -1, "stickerRotation", fxStickerEntity.stickerRotation + "");
          stickerBase.addLink(sticker, -1, "stickerWidth", fxStickerEntity.stickerWidth + "");
          stickerBase.addLink(sticker, -1, "stickerHeight", fxStickerEntity.stickerHeight + "");
          stickerBase.addLink(sticker, -1, "stickerPosX", fxStickerEntity.stickerPosX + "");
          stickerBase.addLink(sticker, -1, "stickerPosY", fxStickerEntity.stickerPosY + "");
          stickerBase.addLink(sticker, -1, "stickerStartTime", fxStickerEntity.startTime + "");
          stickerBase.addLink(sticker, -1, "stickerEndTime", fxStickerEntity.endTime + "");
          stickerBase.addLink(sticker, -1, "mirrorType", fxStickerEntity.mirrorType + "");
          //MoveDrag
          if (fxStickerEntity.moveDragList.size() > 0) {
            StringBuffer moveStr = new StringBuffer();
            for (FxMoveDragEntity entity : fxStickerEntity.moveDragList) {
              if (entity == null)
                continue;
              moveStr.append(entity.startTime);
              moveStr.append("_");
              moveStr.append(entity.endTime);
              moveStr.append("_");
              moveStr.append(entity.posX);
              moveStr.append("_");
              moveStr.append(entity.posY);
              moveStr.append(",");
            }
            stickerBase.addLink(sticker, -1, "stickerMoveStr", moveStr.toString());
          } else {
            stickerBase.addLink(sticker, -1, "stickerMoveStr", "");
          }

          // Type 22 is always gif. For other types, entities without a resource id are gif when
          // their path has a gif extension (any case) and png otherwise; resource stickers are
          // png.
          if (22 == type) {
            stickerBase.addLink(sticker, -1, "stickerType", "gif");
          } else if (fxStickerEntity.resId == 0) {
            if (fxStickerEntity.path != null
                && TextFileUtils.getFileExtension(fxStickerEntity.path).toLowerCase().equals("gif")) {
              stickerBase.addLink(sticker, -1, "stickerType", "gif");
            } else {
              stickerBase.addLink(sticker, -1, "stickerType", "png");
            }
          } else {
            stickerBase.addLink(sticker, -1, "stickerType", "png");
          }

          // doodleOrNot is "1" only for type 20 stickers.
          if (20 == type) {
            stickerBase.addLink(sticker, -1, "doodleOrNot", "1");
          } else {
            stickerBase.addLink(sticker, -1, "doodleOrNot", "0");
          }

          stickerBase.addLink(sticker, -1, "end", null);
          // The layer comes from the type's filter category, which initData2 uses with removeNodes
          // and removeCanvasNodes to clear this group before a rebuild.
          int layerID = FxManager.getFilterCategory(type);
          stickerBase.setLayer(layerID);
          myView.addCanvasNode(stickerBase);
        }
      }
    }
    Logger.info("MyView", "initSticker end~");
  }

  /**
   * Builds one canvas node per entry of the project's scribble list, using the filter and layer
   * category of the given type; initData2 passes 2016. No file check is made. Values are turned
   * into text with + "", so a null path is sent as "null".
   */
  private void initSubtitles(VideoTrack myView, EditProject editProject, int type) {
    Logger.info("MyView", "initSubtitleStyleText begin~ effectId:" + type);
    ArrayList<SubtitleEntity> subtitleList = editProject.getScribbleList();
    if (subtitleList != null) {
      for (SubtitleEntity subtitleEntity : subtitleList) {
        FxLayer subtitle = FxManager.getFilter(appContext, type);
        FxNodeBase subtitleBase =
            new FxNodeBase(subtitle, subtitleEntity.startTime, subtitleEntity.endTime);

        subtitleBase.addLink(subtitle, -1, "rotation", subtitleEntity.textRotation + "");
        subtitleBase.addLink(subtitle, -1, "textPosX", subtitleEntity.textPosX + "");
        subtitleBase.addLink(subtitle, -1, "textPosY", subtitleEntity.textPosY + "");
        subtitleBase.addLink(subtitle, -1, "scale", subtitleEntity.scale + "");
        subtitleBase.addLink(subtitle, -1, "startTime", subtitleEntity.startTime + "");
        subtitleBase.addLink(subtitle, -1, "u3dPath", subtitleEntity.subtitleU3dPath + "");
        subtitleBase.addLink(subtitle, -1, "textPath", subtitleEntity.subtitleTextPath + "");
        subtitleBase.addLink(subtitle, -1, "editorTime", subtitleEntity.subtitleEditorTime + "");
        subtitleBase.addLink(subtitle, -1, "isFadeShow", subtitleEntity.subtitleIsFadeShow + "");
        //MoveDrag
        if (subtitleEntity.moveDragList.size() > 0) {
          StringBuffer moveStr = new StringBuffer();
          for (FxMoveDragEntity entity : subtitleEntity.moveDragList) {
            if (entity == null)
              continue;
            moveStr.append(entity.startTime);
            moveStr.append("_");
            moveStr.append(entity.endTime);
            moveStr.append("_");
            moveStr.append(entity.posX);
            moveStr.append("_");
            moveStr.append(entity.posY);
            moveStr.append(",");
          }
          subtitleBase.addLink(subtitle, -1, "textMoveStr", moveStr.toString());
        } else {
          subtitleBase.addLink(subtitle, -1, "textMoveStr", "");
        }

        subtitleBase.addLink(subtitle, -1, "end", null);
        int layerID = FxManager.getFilterCategory(type);
        subtitleBase.setLayer(layerID);
        myView.addCanvasNode(subtitleBase);
      }
    }
    Logger.info("MyView", "initSubtitleStyleText end~ ");
  }

  /**
   * Sets up audio levels in one of two modes. With FxConfig.multiVolumeEnabled, per-range entries
   * are built in FxVolumeManager according to type. Without it, every pin gets one level from the
   * project's sound lists. initData2 calls it only for types 0, 5, 10 and 12.
   */
  private void initVolume(VideoTrack myView, EditProject editProject, int type) {
    Logger.info("MyView", "initVolume begin~ type:" + type);
    if (true == FxConfig.multiVolumeEnabled) {
      if (volumeAdjust && editProject != null) {
        // When the project flags the mute as volume-adjustable, video audio is unmuted before
        // volumes are rebuilt.
        if (editProject.isVideosMuteAdjustVolume == true) {
          editProject.isVideosMute = false;
        }
        float videoClipDuration;
        ArrayList<MusicEntity> arrayList = editProject.getCombinedSoundList();
        ArrayList<MusicEntity> arrayListSound = editProject.getMusicList();
        if (arrayList != null && arrayList.size() > 0) {
          int size = arrayList.size();
          videoClipDuration = editProject.getTotalDuration();
          // fill the gaps between clip audio with silent music entries
          float lastEndTime = 0f;
          // Example: clip sounds at 0–5 s and 7–10 s on a 12 s timeline. The first starts within
          // 0.1 s of 0, so lastEndTime becomes 5. The second starts at 7, beyond 5.1, so a silent
          // 5–7 entry is added. After the last one, 10.1 < 12 adds a silent 10–12 entry. Gaps of
          // 0.1 s or less are left alone.
          for (int i = 0; i < size; i++) {
            if (lastEndTime + 0.1f < arrayList.get(i).gVideoStartTime) {
              float divisionTime = arrayList.get(i).gVideoStartTime;

              MusicEntity noMusicSubstitutionEntity = new MusicEntity();
              noMusicSubstitutionEntity.gVideoStartTime = lastEndTime;
              noMusicSubstitutionEntity.gVideoEndTime = divisionTime;
              noMusicSubstitutionEntity.srcPath = FileManager.getBlankAudioPath();
              noMusicSubstitutionEntity.dstPath = noMusicSubstitutionEntity.srcPath;
              noMusicSubstitutionEntity.loop = true;
              noMusicSubstitutionEntity.musicDuration = 60;
              noMusicSubstitutionEntity.musicVolume = 100;
              noMusicSubstitutionEntity.videoVolume = 0;
              // Silent entries loop the blank audio file at music volume 100 and video volume 0,
              // and are appended to the music list, which is then sorted with ClipComparator(1).
              arrayListSound.add(noMusicSubstitutionEntity);
              lastEndTime = arrayList.get(i).gVideoEndTime;
            } else {
              lastEndTime = arrayList.get(i).gVideoEndTime;
            }

            if (i == size - 1) {
              if (arrayList.get(i).gVideoEndTime + 0.1f < videoClipDuration) {
                lastEndTime = arrayList.get(i).gVideoEndTime;
                MusicEntity noMusicSubstitutionEntity = new MusicEntity();
                noMusicSubstitutionEntity.gVideoStartTime = lastEndTime;
                noMusicSubstitutionEntity.gVideoEndTime = videoClipDuration;
                noMusicSubstitutionEntity.srcPath = FileManager.getBlankAudioPath();
                noMusicSubstitutionEntity.dstPath = noMusicSubstitutionEntity.srcPath;
                noMusicSubstitutionEntity.loop = true;
                noMusicSubstitutionEntity.musicDuration = 60;
                noMusicSubstitutionEntity.musicVolume = 100;
                noMusicSubstitutionEntity.videoVolume = 0;
                arrayListSound.add(noMusicSubstitutionEntity);
              }
            }
          }
          Collections.sort(arrayListSound, new ClipComparator(1));
        }
      }
      // reset global volume
      muteUpdate = true;

      // The manager takes this view as its timeline. Entry times are stored in milliseconds, so a
      // music entry at 2.5–8.0 s becomes 2500–8000. The second argument of addEntity groups
      // entries: 2 music, 3 voice, 4 sound effects.
      FxVolumeManager fxVolumeManager = FxVolumeManager.getInstance();
      fxVolumeManager.setTimeline(this);
      // Types 0, 5 and 10 clear every entry and rebuild music and voice; types 0, 10 and 12 below
      // clear only group 4 and rebuild sound effects.
      if (5 == type || type == 0 || 10 == type) {
        fxVolumeManager.clearAll();
        ArrayList<MusicEntity> arrayListSound = editProject.getMusicList();
        if (arrayListSound != null && arrayListSound.size() > 0) {
          Iterator<MusicEntity> iter = arrayListSound.iterator();
          while (iter.hasNext()) {
            MusicEntity musicEntity = iter.next();
            FxVolumeEntity fxVolumeEntity = new FxVolumeEntity();
            fxVolumeEntity.path = musicEntity.srcPath;
            fxVolumeEntity.startTime = (int) (musicEntity.gVideoStartTime * 1000);
            fxVolumeEntity.endTime = (int) (musicEntity.gVideoEndTime * 1000);
            fxVolumeEntity.volume = musicEntity.musicVolume;
            fxVolumeManager.addEntity(fxVolumeEntity, 2);
          }
        }

        ArrayList<FxMusicEntity> arrayList = editProject.getVoiceList();
        if (arrayList != null && arrayList.size() > 0) {
          Iterator<FxMusicEntity> iter = arrayList.iterator();
          while (iter.hasNext()) {
            FxMusicEntity musicEntity = iter.next();
            FxVolumeEntity fxVolumeEntity = new FxVolumeEntity();
            fxVolumeEntity.path = musicEntity.srcPath;
            fxVolumeEntity.startTime = (int) (musicEntity.gVideoStartTime * 1000);
            fxVolumeEntity.endTime = (int) (musicEntity.gVideoEndTime * 1000);
            fxVolumeEntity.volume = musicEntity.voiceVolume;
            fxVolumeManager.addEntity(fxVolumeEntity, 3);
          }
        }
      }
      if (12 == type || type == 0 || 10 == type) {
        // sound fx
        fxVolumeManager.clearEntities(4);
        ArrayList<FxSoundEntity> arrayList = editProject.getFxSoundList();
        if (arrayList != null && arrayList.size() > 0) {
          Iterator<FxSoundEntity> iter = arrayList.iterator();
          while (iter.hasNext()) {
            FxSoundEntity musicEntity = iter.next();
            FxVolumeEntity fxVolumeEntity = new FxVolumeEntity();
            fxVolumeEntity.path = musicEntity.srcPath;
            fxVolumeEntity.startTime = (int) (musicEntity.gVideoStartTime * 1000);
            fxVolumeEntity.endTime = (int) (musicEntity.gVideoEndTime * 1000);
            fxVolumeEntity.volume = musicEntity.soundVolume;
            fxVolumeManager.addEntity(fxVolumeEntity, 4);
          }
        }
      }
    } else {
      // With a single level per pin, the level is the videoVolume of the last entry in the music
      // list, else the voice list, else the sound effect list, divided by 100 (80 becomes 0.8).
      // With none of these, the pin plays at 1.0.
      ArrayList<MediaPin> pins = pinManager.getPins();
      if (pins != null) {
        int pinSize = pins.size();
        for (int i = 0; i < pinSize; i++) {
          float videoVolume = -1;
          MediaPin pin = pins.get(i);
          ArrayList<MusicEntity> arrayList = editProject.getMusicList();
          if (arrayList != null && arrayList.size() > 0) {
            int arraySize = arrayList.size();
            videoVolume = (float) (arrayList.get(arraySize - 1).videoVolume) / (float) 100;
          } else {
            ArrayList<FxMusicEntity> arrayListEffect = editProject.getVoiceList();
            if (arrayListEffect != null && arrayListEffect.size() > 0) {
              int arraySize = arrayListEffect.size();
              if (arraySize > 0) {
                videoVolume = (float) (arrayListEffect.get(arraySize - 1).videoVolume) / (float) 100;
              }
            } else {
              // sound fx
              ArrayList<FxSoundEntity> arrayListSound = editProject.getFxSoundList();
              if (arrayListSound != null && arrayListSound.size() > 0) {
                int arraySize = arrayListSound.size();
                if (arraySize > 0) {
                  videoVolume = (float) (arrayListSound.get(arraySize - 1).videoVolume) / (float) 100;
                }
              }
            }
          }
          if (videoVolume >= 0)
            pin.setVolume(videoVolume, true);
          else
            pin.setVolume(1.0f, true);
        }
      }
    }
    Logger.info("MyView", "initVolume end~ ");
  }

  public void requestBufferClear() {
    clearBufferRequested = true;
  }

  public void pauseRenderer() {
    if (renderer != null)
      renderer.pause();
  }

  public void stopPlayback() {
    MediaPin.stopVideoStatic();
  }

  /**
   * Example: a call with 5 and 3 stores the range 5 to 6, so at least one entry is built.
   */
  public void setExportRange(int start, int end) {
    if (end <= start) {
      end = start + 1;
    }
    this.rangeStart = start;
    this.rangeEnd = end;
  }

  public void setSeekEnabled(boolean enabled) {
    seekEnabled = enabled;
  }

  public EditProject getMediaDatabase() {
    return mediaDatabase;
  }

  public boolean isDataInitLocked() {
    return dataInitLocked;
  }

  public String getAudioPath() {
    return audioPath;
  }

  /**
   * Renderer clock in seconds, or 0 when there is no renderer.
   */
  public float getRenderTime() {
    float value = 0.0f;
    if (renderer != null)
      value = renderer.getTime();

    return value;
  }

  /**
   * Reads the total lazily from testClass and announces it to the UI as message 4, with the value
   * in obj.
   */
  public float getTotalOutputTime() {
    if (output_video_time == 0.0f) {
      output_video_time = testClass.getMediaData().getTotalDuration();
      Message msgG = new Message();
      msgG.what = 4;
      msgG.obj = output_video_time;
      uiHandler.sendMessage(msgG);
    }

    Logger.info("MyView", "getTotalOutPutTime output_video_time:" + output_video_time);
    return output_video_time;
  }

  public int getVideoTimeStatic() {
    Logger.info("MyView", "MyView.getVideoTimeStatic");
    return MediaPin.getVideoTimeStatic();
  }

  public View getRenderView() {
    if (FxConfig.useBackgroundView == false) {
      return (View) glView;
    } else {
      return (View) backgroundView;
    }
  }

  public ArrayList<MediaPin> getPins() {
    ArrayList<MediaPin> returnList = new ArrayList<MediaPin>();
    return returnList;
  }

  /**
   * Returns the renderer's paused flag, or false without a renderer; setStrength branches on this
   * value.
   */
  public boolean isRendering() {
    boolean result = false;
    if (renderer != null) {
      result = renderer.isPaused();
    }
    return result;
  }

  @Override
  public void onFrameAvailable(SurfaceTexture arg0) {
    synchronized (this) {
    }
  }

  /**
   * Returns the renderer's playing flag, or false without a renderer.
   */
  public boolean isRenderActive() {
    boolean result = false;
    if (renderer != null) {
      result = renderer.isPlaying();
    }
    return result;
  }

  public void resumeRender() {
    if (renderer != null)
      renderer.play();
  }

  public void pauseAllPins() {
    MediaPin.pauseVideoStatic();
  }

  /**
   * In export mode this goes through stopRender, which returns to preview at time 0 and plays;
   * otherwise it only resumes the renderer.
   */
  public void togglePlay() {
    if (renderer != null) {
      if (exportMode) {
        stopRender();
      } else {
        renderer.play();
      }
    }
  }

  public void resumeAllPins() {
    MediaPin.playVideoStatic();
  }

  /**
   * Releases the background surface once and drops the reference; after that, getVideoTrack and
   * getRenderView return null in background mode.
   */
  public void releaseBackground() {
    if (true == FxConfig.useBackgroundView) {
      HLGraphicsView view = backgroundView;
      if (view != null) {
        view.release();
        backgroundView = null;
        Logger.info("MyView", "backgroundView is to be released!");
      }
    }
  }

  /**
   * Runs a second initData2 pass with reloadType on a new thread. The range is cleared first so
   * initEffects builds the whole effect list, and the saved start time is then applied to the new
   * nodes. initData2 clears its lock before calling this, so the pass is not refused.
   */
  void reloadClips() {
    Thread reloader = new Thread(new Runnable() {
      @Override
      public void run() {
        Logger.info("MyView", "MyView.reloadClips reloadType:" + reloadType);
        Logger.info("MyView", "Init TestClass MyView.reloadClips reloadType:" + reloadType);
        rangeStart = -1;
        rangeEnd = -1;
        initData2(reloadType, false);
        setRenderStartTime(renderTimeStart);
      }
    });
    reloader.start();
  }

  /**
   * Only video pins have their timestamps reset; image and other pins are left as they are.
   */
  public void clearPinTimestamps() {
    int pinCount = pinManager.getPinCount();
    for (int i = 0; i < pinCount; i++) {
      MediaPin pin = pinManager.getPin(i);
      if (pin != null) {
        if (pin.getType() == MediaType.Video) {
          pin.resetVideoTimestamp();
          Logger.info("MyView", "pin " + i + "clearAVTimeStamp success");
        }
      }
    }
  }

  /**
   * Returns to preview: clears the static export flags, switches the global render mode to
   * Preview, stops and pauses playback, seeks to 0 and clears the pins' video path.
   */
  public void resetPlayState() {
    Logger.info("ClearVideoPath", "MyView.resetPlayState");
    exportMode = false;
    exportStarted = false;
    Logger.info("MyView", "Set MyView.outPutMode----F = " + exportMode);
    exportFinished = false;
    FxRenderer.setRenderMode(RenderMode.Preview);
    stopPlayback();
    pauseRenderer();
    seekRender(0.0f);
    MediaPin.resetVideoFilePath();
  }

  /**
   * The path is kept during an export, so only preview calls clear it.
   */
  public void resetVideoPath() {
    if (!exportMode) {
      Logger.info("ClearVideoPath", "MyView.resetVideoFilePath");
      MediaPin.resetVideoFilePath();
    }
  }

  /**
   * Stores the start time and lets the track update its nodes for it; without a track only the
   * value is stored.
   */
  public void setRenderStartTime(int time) {
    renderTimeStart = time;
    VideoTrack myView = getVideoTrack();
    if (myView != null) {
      myView.updateNodes(appContext, time);
    }
  }

  public void setLastRenderTime(float time) {
    lastRenderTime = time;
  }

  /**
   * Off the main thread the seek runs directly. On the main thread it is handed to a pool thread
   * through seekRunnable; an error from the executor is printed and that refresh is dropped.
   */
  public void refreshRender() {
    if (!ThreadPools.isMainThread()) {
      int renderTime = (int) (renderer.getTime() * 1000);
      seekTo(renderTime);
    } else {
      try {
        if (executor == null) {
          executor = ThreadPools.getPoolForCategory(4, "MyView");
        }
        executor.execute(seekRunnable);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Adds one canvas node spanning the whole project when the title entity has a theme file path.
   * The filter returned for the type is cast to ThemeParticleEffect and given a theme entity built
   * from the title.
   */
  private void initTheme(VideoTrack myView, EditProject editProject, int type) {
    Logger.info("MyView", "initTheme begin~ effectId:" + type);

    FxLayer theme = null;

    FxTitleEntity fxTitleEntity = editProject.getTitleEntity();
    if (fxTitleEntity != null && fxTitleEntity.themeFilePath != null) {
      theme = FxManager.getFilter(appContext, type);
      FxThemeEntity fxThemeEntity = new FxThemeEntity(fxTitleEntity);
      ((ThemeParticleEffect) theme).setTheme(fxThemeEntity);
      FxNodeBase node = new FxNodeBase(theme, 0, editProject.getTotalDuration());
      int layerID = FxManager.getFilterCategory(type);
      node.setLayer(layerID);
      myView.addCanvasNode(node);
    }
    Logger.info("MyView", "initTheme end~ ");
  }

  /**
   * Stores the audio path that the muxer and hardware encoder later receive.
   */
  public void initViews(String path) {
    this.audioPath = path;
  }

  /**
   * Records a pending FxTimeEntity for every 3D effect before the loader thread starts, so
   * isFxInitialized can hold frames inside those spans until runFxInit marks them as finished. The
   * thread sorts the canvas nodes after adding its own, since nodes added later would otherwise
   * stay unsorted.
   */
  private void initFx3D(VideoTrack myView, EditProject editProject, int effectId) {
    Logger.info("MyView", "initFxU3D begin~ ");

    fxInitEntities.clear();
    List<FxU3DEntity> u3dFxList = editProject.getU3DList();
    if (u3dFxList != null && u3dFxList.size() > 0) {
      for (FxU3DEntity fxU3DEntity : u3dFxList) {
        FxTimeEntity fxTimeEntity = new FxTimeEntity();
        fxTimeEntity.initFinished = false;
        fxTimeEntity.gVideoEndTime = fxU3DEntity.gVideoEndTime;
        fxTimeEntity.gVideoStartTime = fxU3DEntity.gVideoStartTime;
        fxInitEntities.add(fxTimeEntity);
      }
    }
    fxLoaded = false;
    Thread reloader = new Thread(new Runnable() {
      @Override
      public void run() {
        runFxInit(myView, editProject, effectId, 0);
        myView.sortCanvasNodes();
      }
    });
    reloader.start();

    Logger.info("MyView", "initFxU3D end~ ");
  }

  /**
   * Must be set before frames are prepared: setStrength returns early without it, and runFxInit,
   * initThemeFx and initEffects read view sizes from it.
   */
  public void setTestClass(EditorDataManager data) {
    this.testClass = data;
  }

  /**
   * Ignored while initialization is locked. With isInitMediaList, it resets the total time so it
   * is read again, rebuilds with type (or 9 when singlePass is set), and flags a clock report.
   * Without it, only the project reference is replaced.
   */
  public void resetMediaList(EditProject editProject, boolean isInitMediaList, int type,
      boolean isThread) {
    Logger.info("MainActivity", "resetMediaList refresh:" + isInitMediaList + " mutex_init_data:"
        + dataInitLocked + " isThread:" + isThread);
    if (!dataInitLocked) {
      mediaDatabase = editProject;
      if (mediaDatabase == null) {
        Logger.info("MainActivity", "mMediaDatabase ==null ");
      } else {
        Logger.info("MainActivity", "mMediaDatabase !=null ");
      }
      if (isInitMediaList) {
        output_video_time = 0.0f;
        Logger.info("", "INITDATA--DO");
        if (singlePass) {
          initData2(9, isThread);
        } else {
          initData2(type, isThread);
        }

        timeNeedsUpdate = true;
      } else {
        dataInitLocked = false;
      }
    }
  }

  public int getRenderStartTime() {
    return this.renderTimeStart;
  }

  /**
   * Maps the long-side to short-side ratio, which is always at least 1, to a size limit: below 1.3
   * thumbWidth, below 1.7 thumbHeight, otherwise lowWidth. Examples: 720×720 gives 1.0 and
   * thumbWidth; 640×480 gives 1.33 and thumbHeight; 1280×720 gives 1.78 and lowWidth.
   */
  private static int getAspectBucket(int w, int h) {
    double aspectRatio = 0.0f;
    aspectRatio = w >= h ? (w + 0.0f) / (h + 0.0f) : (h + 0.0f) / (w + 0.0f);
    if (aspectRatio < 1.3f) {
      return FxConfig.thumbWidth;
    } else if (aspectRatio < 1.7f) {
      return FxConfig.thumbHeight;
    } else {
      return FxConfig.lowWidth;
    }
  }

  /**
   * Builds one layer per mosaic entry, all sharing a single filter 49 instance, and adds them with
   * addLayer at category 49 rather than as canvas nodes. Each carries its size, origin, view size
   * and times as string links.
   */
  private void initMosaic(VideoTrack myView, EditProject editProject) {
    Logger.info("MyView", "initMosaicWaterMark begin~ ");
    ArrayList<Mosaic> mosaicInfoList = editProject.getMosaicList();
    if (mosaicInfoList != null && mosaicInfoList.size() > 0) {
      FxLayer mosaic = FxManager.getFilter(appContext, 49);
      for (Mosaic mosaicInfo : mosaicInfoList) {
        FxNodeBase mosaicNode = new FxNodeBase(mosaic, mosaicInfo.getStartTime(), mosaicInfo.getEndTime());

        mosaicNode.addLink(mosaic, -1, "mosaicWidth", mosaicInfo.mosaicWidth + "");
        mosaicNode.addLink(mosaic, -1, "mosaicHeight", mosaicInfo.mosaicHeight + "");
        mosaicNode.addLink(mosaic, -1, "mosaicOriginWidth", mosaicInfo.mosaicOriginWidth + "");
        mosaicNode.addLink(mosaic, -1, "mosaicOriginHeight", mosaicInfo.mosaicOriginHeight + "");
        mosaicNode.addLink(mosaic, -1, "mosaicTopleftX", mosaicInfo.mosaicTopleftX + "");
        mosaicNode.addLink(mosaic, -1, "mosaicTopleftY", mosaicInfo.mosaicTopleftY + "");
        //View
        mosaicNode.addLink(mosaic, -1, "viewWidth", mosaicInfo.viewWidth + "");
        mosaicNode.addLink(mosaic, -1, "viewHeight", mosaicInfo.viewHeight + "");

        mosaicNode.addLink(mosaic, -1, "startTime", mosaicInfo.getStartTime() + "");
        mosaicNode.addLink(mosaic, -1, "endTime", mosaicInfo.getEndTime() + "");
        //MoveDrag
        if (mosaicInfo.moveDragList.size() > 0) {
          StringBuffer moveStr = new StringBuffer();
          for (FxMoveDragEntity entity : mosaicInfo.moveDragList) {
            if (entity == null)
              continue;
            moveStr.append(entity.startTime);
            moveStr.append("_");
            moveStr.append(entity.endTime);
            moveStr.append("_");
            // Drag points are shifted by half the mosaic size before sending: posX 300 with
            // mosaicWidth 100 is sent as 250.0.
            moveStr.append(entity.posX - mosaicInfo.mosaicWidth / 2.0f);
            moveStr.append("_");
            moveStr.append(entity.posY - mosaicInfo.mosaicHeight / 2.0f);
            moveStr.append(",");
          }
          mosaicNode.addLink(mosaic, -1, "mosaicMoveStr", moveStr.toString());
        } else {
          mosaicNode.addLink(mosaic, -1, "mosaicMoveStr", "");
        }
        myView.addLayer(mosaicNode, FxManager.getFilterCategory(49));
      }
    }
  }

  /**
   * Builds one text node per entry of the project's text list with filter 4, carrying font,
   * colour, style, alpha, alignment and position as string links, on layer category 4.
   */
  private void initText(VideoTrack myView, EditProject editProject) {
    Logger.info("MyView", "initText begin~ ");
    ArrayList<SubtitleEntity> textList = editProject.getTextList();
    if (textList != null) {
      for (SubtitleEntity subtitleEntity : textList) {

        FxLayer textLayer = FxManager.getFilter(appContext, 4);

        FxNodeBase heightlightBase =
            new FxNodeBase(textLayer, subtitleEntity.startTime, subtitleEntity.endTime);

        heightlightBase.addLink(textLayer, -1, "isFadeShow", "0");

        heightlightBase.addLink(textLayer, -1, "title", subtitleEntity.content);
        heightlightBase.addLink(textLayer, -1, "rotation", subtitleEntity.textRotation + "");
        heightlightBase.addLink(textLayer, -1, "textSize", subtitleEntity.textSize + "");
        heightlightBase.addLink(textLayer, -1, "color", subtitleEntity.textColor + "");
        heightlightBase.addLink(textLayer, -1, "textPosX", subtitleEntity.textPosX + "");
        heightlightBase.addLink(textLayer, -1, "textPosY", subtitleEntity.textPosY + "");
        heightlightBase.addLink(textLayer, -1, "textFontType", subtitleEntity.textFontType + "");
        heightlightBase.addLink(textLayer, -1, "textFontSize", subtitleEntity.textFontSize + "");
        heightlightBase.addLink(textLayer, -1, "scale", subtitleEntity.scale + "");
        heightlightBase.addLink(textLayer, -1, "textStartTime", subtitleEntity.startTime + "");
        heightlightBase.addLink(textLayer, -1, "isBold", subtitleEntity.isBold + "");
        heightlightBase.addLink(textLayer, -1, "isShadow", subtitleEntity.isShadow + "");
        heightlightBase.addLink(textLayer, -1, "isSkew", subtitleEntity.isSkew + "");
        heightlightBase.addLink(textLayer, -1, "textAlpha", subtitleEntity.textAlpha + "");
        heightlightBase.addLink(textLayer, -1, "textAlign", subtitleEntity.textAlign + "");
        heightlightBase.addLink(textLayer, -1, "mirrorType", subtitleEntity.mirrorType + "");
        //MoveDrag
        if (subtitleEntity.moveDragList.size() > 0) {
          StringBuffer moveStr = new StringBuffer();
          for (FxMoveDragEntity entity : subtitleEntity.moveDragList) {
            if (entity == null)
              continue;
            moveStr.append(entity.startTime);
            moveStr.append("_");
            moveStr.append(entity.endTime);
            moveStr.append("_");
            moveStr.append(entity.posX);
            moveStr.append("_");
            moveStr.append(entity.posY);
            moveStr.append(",");
          }
          heightlightBase.addLink(textLayer, -1, "textMoveStr", moveStr.toString());
        } else {
          heightlightBase.addLink(textLayer, -1, "textMoveStr", "");
        }

        heightlightBase.addLink(textLayer, -1, "end", null);
        int layerID = FxManager.getFilterCategory(4);
        heightlightBase.setLayer(layerID);
        myView.addCanvasNode(heightlightBase);
      }
    }
    Logger.info("MyView", "initText end~ ");
  }

  /**
   * Static, so it affects the next getBestOutSize call of any instance; beginOutput sets it from
   * its quality argument.
   */
  public static void setOutputQuality(int value) {
    outputQuality = value;
  }

  /**
   * Negative times, and calls made before a renderer exists, are ignored. The time is stored for
   * isFxInitialized, the renderer clock is moved, and timeNeedsUpdate makes a paused view report
   * the new time. Seeking to 0 also clears lastRenderTime, so the next report is not held back.
   */
  public void seekRender(float time) {
    if (time >= 0) {
      if (renderer != null) {
        this.setRenderTime = time;

        renderer.setTime(time);
        timeNeedsUpdate = true;

        if (time == 0.0f) {
          setLastRenderTime(0.0f);
        }
      }
    }
  }

  /**
   * Resets the render targets of every video pin; used for clearBufferRequested and when preview
   * pauses at the end of the timeline.
   */
  public void clearPinBuffers() {
    int pinCount = pinManager.getPinCount();

    for (int i = 0; i < pinCount; i++) {
      MediaPin pin = pinManager.getPin(i);
      if (pin != null) {
        if (pin.getType() == MediaType.Video) {
          pin.getRenderer().resetTargets();
          Logger.info("MyView", "clear buffer!!!!!!!");
        }
      }
    }
  }

  public void setSeekMoving(boolean moving) {
    isSeekMoving = moving;
    Logger.info("MyView", "isSeekMoving---111:" + moving);
  }

  /**
   * Finds the first pending 3D effect whose span contains the frame time in milliseconds. Returns
   * true if it has finished loading or if no span matches. For an unfinished span it returns false
   * in export mode; in preview it returns false unless the frame is within 200 ms of the last
   * seekRender target. Example: after seeking to 4.0 s, a frame at 4150 ms goes ahead while one at
   * 4300 ms waits.
   */
  private boolean isFxInitialized(int curRenderTime) {
    Logger.info("MyView", "isFxInited is called~  curRenderTime:" + curRenderTime);
    if (fxInitEntities.size() > 0) {
      try {
        for (FxTimeEntity fxInitEntity : fxInitEntities) {
          Logger.info("MyView",
              "initFxU3D initFxEntity startTime:" + fxInitEntity.gVideoStartTime + " EndTime:"
                  + fxInitEntity.gVideoEndTime + " currentTime:" + curRenderTime + " initFinished:"
                  + fxInitEntity.initFinished);
          if (fxInitEntity.gVideoStartTime <= curRenderTime
              && curRenderTime <= fxInitEntity.gVideoEndTime) {
            if (fxInitEntity.initFinished) {
              Logger.info("MyView", "isFxInited initFinished:true");
              isRenderBlock = false;
              return true;
            } else {
              Logger.info("MyView", "isFxInited initFinished:false curRenderTime:" + curRenderTime
                  + " setRenderTime:" + setRenderTime);
              if ((exportMode == false)
                  && Math.abs(curRenderTime - (setRenderTime * 1000)) <= 200) {
                isRenderBlock = true;
                return true;
              }
              isRenderBlock = true;
              return false;
            }
          }
        }
      } catch (Exception e) {
        // An exception while scanning is printed and falls through to returning true, so rendering
        // continues.
        e.printStackTrace();
      }
    }
    Logger.info("MyView", "isFxInited initFinished:true");
    isRenderBlock = false;
    return true;
  }

  /**
   * Body of the 3D effect loader. fxId 0 builds every 3D effect; a positive fxId builds only that
   * id and stops after it. fxType 1 renders through a ThemeRenderer from the u3d path sized to the
   * view, and is skipped when none can be made. Other types use filter effectId with string links.
   * After a node is added, every pending entry with the same gVideoStartTime is marked finished,
   * which releases frames waiting in setStrength.
   */
  private void runFxInit(VideoTrack myView, EditProject editProject, int effectId, int fxId) {
    Logger.info("MyView", "initFxU3D run begin~ ");
    long startTimeLocal = DateUtils2.now();
    List<FxU3DEntity> u3dFxList = editProject.getU3DList();
    if (u3dFxList != null && u3dFxList.size() > 0) {
      FxConfig.defaultTag = "";
      for (FxU3DEntity fxU3DEntity : u3dFxList) {
        if (fxId > 0 && fxU3DEntity.id != fxId) {
          continue;
        }
        if (fxLoaded && fxId == 0) {
          Logger.info("MyView", "initFxU3D run break~ ");
          break;
        }
        long runTimeLocal = DateUtils2.now();
        Logger.info("MyView", "initFxU3D initFxEntity begin~ fxName:" + fxU3DEntity.name
            + " fxPath:" + fxU3DEntity.u3dFxPath);

        if (fxU3DEntity.fxType == 1) {
          ThemeRenderer testSubtitle2 = FxManager.getSubtitleFxFromU3dPath(fxU3DEntity.u3dFxPath, 2);

          if (testSubtitle2 != null) {
            int viewWidthLocal = testClass.getViewSize(true);
            int viewHeightLocal = testClass.getViewSize(false);
            testSubtitle2.setScreenSize(viewWidthLocal, viewHeightLocal);
            FxNodeBase node2 =
                new FxNodeBase(testSubtitle2, fxU3DEntity.startTime, fxU3DEntity.endTime,
                    fxU3DEntity.id);
            int layerID = FxManager.getFilterCategory(effectId);
            node2.setLayer(layerID);
            myView.addCanvasNode(node2);
            for (int i = 0; i < fxInitEntities.size(); i++) {
              FxTimeEntity fxInitEntity = fxInitEntities.get(i);
              Logger.info("MyView",
                  "initFxU3D initFxEntity global initFinished--1:" + fxInitEntity.initFinished
                      + " time1:" + fxInitEntity.gVideoStartTime + " time2:"
                      + fxU3DEntity.gVideoStartTime);
              // Entries are matched by exact gVideoStartTime equality, so two effects starting at
              // the same time are both released when either is built.
              if (fxInitEntity.gVideoStartTime == fxU3DEntity.gVideoStartTime) {
                Logger.info("MyView", "initFxU3D initFxEntity set initFinished--1:true");
                fxInitEntity.initFinished = true;
              }
            }
          }
        } else {
          FxLayer testSubtitle = FxManager.getFilter(appContext, effectId);
          FxNodeBase fxTestNode0 = new FxNodeBase(testSubtitle, fxU3DEntity.startTime,
              fxU3DEntity.endTime, fxU3DEntity.id);

          fxTestNode0.addLink(testSubtitle, -1, "rotation", Math.round(fxU3DEntity.rotate_rest) + "");
          fxTestNode0.addLink(testSubtitle, -1, "textPosX", fxU3DEntity.offset_x + "");
          fxTestNode0.addLink(testSubtitle, -1, "textPosY", fxU3DEntity.offset_y + "");
          fxTestNode0.addLink(testSubtitle, -1, "scale", fxU3DEntity.fxScale + "");
          fxTestNode0.addLink(testSubtitle, -1, "startTime", fxU3DEntity.startTime + "");
          fxTestNode0.addLink(testSubtitle, -1, "u3dPath", fxU3DEntity.u3dFxPath + "");
          fxTestNode0.addLink(testSubtitle, -1, "editorTime", fxU3DEntity.fxEditorTime + "");
          fxTestNode0.addLink(testSubtitle, -1, "isFadeShow", fxU3DEntity.fxIsFadeShow + "");

          fxTestNode0.addLink(testSubtitle, -1, "end", null);
          int layerID = FxManager.getFilterCategory(effectId);
          fxTestNode0.setLayer(layerID);
          myView.addCanvasNode(fxTestNode0);
          for (int i = 0; i < fxInitEntities.size(); i++) {
            FxTimeEntity fxInitEntity = fxInitEntities.get(i);
            Logger.info("MyView",
                "initFxU3D initFxEntity local initFinished--2:" + fxInitEntity.initFinished
                    + " time1:" + fxInitEntity.gVideoStartTime + " time2:"
                    + fxU3DEntity.gVideoStartTime);
            if (fxInitEntity.gVideoStartTime == fxU3DEntity.gVideoStartTime) {
              Logger.info("MyView", "initFxU3D initFxEntity set initFinished--2:true");
              fxInitEntity.initFinished = true;
            }
          }
        }
        if (fxId > 0 && fxU3DEntity.id == fxId) {
          break;
        }
        long runTimeGap = DateUtils2.now() - runTimeLocal;
        Logger.info("MyView", "initFxU3D initFxEntity end~ fxPath:" + fxU3DEntity.u3dFxPath
            + " gapTime:" + runTimeGap);
      }
    }
    long gapTimeLocal = DateUtils2.now() - startTimeLocal;
    Logger.info("MyView", "initFxU3D run end~ gapTime:" + gapTimeLocal);
  }

  /**
   * When the theme id differs from the previous run, or the theme was removed, clears every loaded
   * fx and recycles the cached theme and watermark bitmaps. It then builds one node on layer
   * category 46 for each type 1, 3 or 4 material whose file exists. Returns without nodes when the
   * project has no clips, after recording the theme id.
   */
  private void initThemeFx(VideoTrack myView, EditProject editProject) {
    Logger.info("MyView", "initThemeU3D begin~ ");
    FxThemeU3DEntity fxThemeU3DEntity = editProject.getThemeU3DEntity();
    boolean themeExist = false;
    if (fxThemeU3DEntity != null && fxThemeU3DEntity.u3dThemeEffectArr.size() > 0) {
      themeExist = true;
    }

    // theme changed or removed: release the old theme resources
    if ((!themeExist && lastThemeId != 0)
        || (themeExist && lastThemeId != fxThemeU3DEntity.fxThemeId)) {

      FxManager.clearAllFx();

      if (themeEffect != null) {
        if (themeEffect.bitmap != null && !themeEffect.bitmap.isRecycled()) {
          themeEffect.bitmap.recycle();
          themeEffect.bitmap = null;
        }
        themeEffect = null;
      }

      if (waterEffect != null) {
        if (waterEffect.bitmap != null && !waterEffect.bitmap.isRecycled()) {
          waterEffect.bitmap.recycle();
          waterEffect.bitmap = null;
        }

        // Water mark
        if (waterEffect.scaledBitmap != null && !waterEffect.scaledBitmap.isRecycled()) {
          waterEffect.scaledBitmap.recycle();
          waterEffect.scaledBitmap = null;
        }

        waterEffect = null;
      }
    }

    if (themeExist) {
      lastThemeId = fxThemeU3DEntity.fxThemeId;
      float videoClipDuration = (float) (editProject.getTotalDuration());
      if (editProject.getClipList().size() == 0) {
        return;
      }

      ClipEntity firstClip = (ClipEntity) editProject.getClipList().get(0);
      // Durations of appended clips at the start and end of the project, or 0. Type 1 materials
      // are kept out of them: on a 30 s project with an appended 3 s first clip and 2 s last clip,
      // a material at 0–29 s is placed at 3–28 s.
      float theme_add_1;
      if (firstClip.isAppendClip) {
        theme_add_1 = (float) (firstClip.duration);
      } else {
        theme_add_1 = (float) (0);
      }
      float theme_add_2;
      ClipEntity endClip = (ClipEntity) editProject.getClipList().get(editProject.getClipList().size() - 1);
      if (endClip.isAppendClip) {
        theme_add_2 = (float) (endClip.duration);
      } else {
        theme_add_2 = (float) (0);
      }

      float startTimeLocal = 0;
      float endTimeLocal = 0;
      for (TextMaterial textMaterial : fxThemeU3DEntity.u3dThemeEffectArr) {
        if ((textMaterial.type == 1 || textMaterial.type == 3 || textMaterial.type == 4)
            && FileUtil.fileExists(textMaterial.u3dEffectPath) == true) {
          if (textMaterial.type == 1) {
            startTimeLocal = textMaterial.gVideoStartTime + theme_add_1;
            endTimeLocal = textMaterial.gVideoEndTime;
            if (endTimeLocal > videoClipDuration - theme_add_2) {
              endTimeLocal = videoClipDuration - theme_add_2;
            }
          } else if (textMaterial.type == 3) {
            startTimeLocal = 0;
            endTimeLocal = textMaterial.duration;
            if (fxThemeU3DEntity.clipStartFlag) {
              if ((theme_add_1 == 0) && textMaterial.isAppendClip) {
                continue;
              }
            } else {
              continue;
            }
          } else if (textMaterial.type == 4) {
            startTimeLocal = videoClipDuration - textMaterial.duration;
            endTimeLocal = videoClipDuration;
            if (fxThemeU3DEntity.clipEndFlag) {
              if ((theme_add_2 == 0) && textMaterial.isAppendClip) {
                continue;
              }
            } else {
              continue;
            }
          }

          ThemeRenderer testEffectTheme = FxManager.getFxFromU3dPath(textMaterial.u3dEffectPath);

          if (testEffectTheme != null) {
            int viewWidthLocal = testClass.getViewSize(true);
            int viewHeightLocal = testClass.getViewSize(false);
            testEffectTheme.setScreenSize(viewWidthLocal, viewHeightLocal);
            FxNodeBase node = new FxNodeBase(testEffectTheme, startTimeLocal, endTimeLocal);
            // A type 3 material with a text ratio updates themeEffect; a type 4 with a ratio, or a
            // watermark, updates waterEffect, and a watermark also loads a transparent drawable as
            // its second bitmap. Setting dirty makes setStrength upload the bitmaps on the next
            // frame.
            if (textMaterial.type == 3 && textMaterial.textWhRatio > 0) {
              themeEffect = TextTexture.updateText(themeEffect, textMaterial, node);
              themeEffect.dirty = true;
            } else if (textMaterial.type == 4
                && (textMaterial.textWhRatio > 0 || textMaterial.isWater)) {
              waterEffect = TextTexture.updateText(waterEffect, textMaterial, node);
              if (textMaterial.isWater) {
                waterEffect.scaledBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                    com.nex.screenrecorder.videorecorder.videoeditor.R.drawable.bg_transparent);
              }
              waterEffect.dirty = true;
            }

            int layerID = FxManager.getFilterCategory(46);
            node.setLayer(layerID);
            myView.addCanvasNode(node);
          }
        }
      }
    } else {
      lastThemeId = 0;
    }
    Logger.info("MyView", "initThemeU3D end~ ");
  }

  /**
   * Disables hardware encoding when the output is too large for it.
   */
  public static void checkHwEncodeSize(int outputWidth, int outputHeight) {
    // Example: 3840 × 2160 = 8,294,400 is above the limit and turns hardware encoding off unless
    // FxConfig.allowLargeHwEncode is set, while 1920 × 1080 = 2,073,600 leaves it unchanged. The
    // method only ever switches the flag off.
    if (outputHeight * outputWidth > 8284160) {
      if (!FxConfig.allowLargeHwEncode) {
        FxConfig.video_hw_encode_enable = false;
      }
    }
  }

  /**
   * Called by the renderer before a frame is drawn.
   */
  @Override
  public void setStrength(float time) {
    // Steps in order: return if the activity is finishing, wait for 3D effects covering this time,
    // skip when the export has finished or a different export mode is active, collect the active
    // nodes, prepare their pins, adjust playback and the UI clock in preview, and upload dirty
    // theme textures. Any exception ends the frame quietly after clearing the pins' video path
    // outside export.
    if (activityRef != null && activityRef.get() != null && activityRef.get().isFinishing()) {
      return;
    }

    Logger.info("MyView", "MyView.BeginRender ----begin~ this:" + this + " myView.isRenderBlock:"
        + isRenderBlock);
    Logger.info("MyView", "MyView.BeginRender ----1 time:" + time);
    // Cleared before the wait loop; isFxInitialized sets it again if this frame has to wait.
    isRenderBlock = false;

    // wait until the fx covering this time are loaded
    while (!isFxInitialized((int) (time * 1000))) {
      try {
        Logger.info("MyView", "MyView.BeginRender ---- initFxU3D initFxEntity isRenderBlock:"
            + isRenderBlock);
        // Polls every 50 ms, so the calling render thread stays here until runFxInit marks the
        // covering span as finished.
        Thread.sleep(50);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    Logger.info("MyView", "MyView.BeginRender ----3");
    if (exportFinished)
      return;
    Logger.info("MyView", "MyView.BeginRender ----4");
    // During an export, only VideoCreator export modes 3 and 4 go through this callback; other
    // modes return here.
    if (exportMode && VideoCreator.getExportMode() != 3 && VideoCreator.getExportMode() != 4) {
      return;
    }
    Logger.info("MyView", "MyView.BeginRender ----5");
    if (testClass == null) {
      Logger.info("MyView", "testClass == null return");
      return;
    }
    Logger.info("MyView", "MyView.BeginRender ----6");
    effectList.clear();
    fxQueue.clear();
    VideoTrack myView = this.getVideoTrack();
    if (myView == null) {
      return;
    }
    Logger.info("MyView", "MyView.BeginRender ----7");
    // splitByTime fills both vectors with nodes for this time; only effectList is used below.
    myView.splitByTime(time, effectList, fxQueue);

    // Same lazy total and UI message 4 as getTotalOutputTime, for the case where nothing asked for
    // the total yet.
    if (output_video_time == 0.0f) {
      output_video_time = testClass.getMediaData().getTotalDuration();
      Message msgG = new Message();
      msgG.what = 4;
      msgG.obj = output_video_time;
      uiHandler.sendMessage(msgG);
    }

    if (clearBufferRequested) {
      clearPinBuffers();
      clearBufferRequested = false;
    }

    Logger.info("MyView", "MyView.BeginRender ----8");

    try {
      int effectSize = effectList.size();

      // Each active node's pins are found through the frames set as its params 0 and 1. When both
      // are video pins, only the second one is prepared here; otherwise the first is prepared with
      // the second as its peer, and then the second is prepared alone.
      for (int i = 0; i < effectSize; i++) {
        FxNodeBase node = effectList.get(i);
        FxFrame rgba0 = node.getParam(0);
        FxFrame rgba1 = node.getParam(1);
        MediaPin cur0 = pinManager.findPinByTexture(rgba0);
        MediaPin cur1 = pinManager.findPinByTexture(rgba1);
        boolean twoVideoNodes = false;
        if (cur0 != null && cur1 != null && cur0.getType() == MediaType.Video
            && cur1.getType() == MediaType.Video) {
          twoVideoNodes = true;
        }
        if (cur0 != null && twoVideoNodes == false) {
          // An image pin that becomes loaded during this prepare is appended to the cache list.
          // Eviction runs first, so the list is trimmed against FxConfig.getDefaultCacheSize
          // before it grows.
          boolean isUpdated = cur0.bitmapUpdated;
          evictImageCache(cur0, exportMode);
          // prepareFrame receives the render mode, frame time, peer pin and the clip at this time;
          // its result decides whether setAlpha exports the frame.
          prepareFromMode =
              cur0.prepareFrame(renderer.getRenderMode(), time, cur1,
                  testClass.getClip(testClass.getClipIndexByTime(time)));
          if (cur0.getType() == MediaType.Image && !isUpdated && cur0.bitmapUpdated) {
            pinManager.mediaPins.add(cur0);
          }
        }
        if (cur1 != null) {
          boolean isUpdated = cur1.bitmapUpdated;
          evictImageCache(cur1, exportMode);
          prepareFromMode =
              cur1.prepareFrame(renderer.getRenderMode(), time, null,
                  testClass.getClip(testClass.getClipIndexByTime(time)));
          if (cur1.getType() == MediaType.Image && !isUpdated && cur1.bitmapUpdated) {
            pinManager.mediaPins.add(cur1);
          }
        }

        seekPreview = false;

        // Preview only. Because isRendering() returns the paused flag, this branch runs while
        // paused: a playing video pin is paused once MediaPin.hasVideoDataTimes exceeds 1 and is
        // only muted before that, and a stopped pin is restarted muted while the count is below 2.
        if (!exportMode) {
          if (isRendering()) {
            if (cur0 != null && cur0.getType() == MediaType.Video) {
              if (cur0.isVideoPlaying()) {
                if (MediaPin.hasVideoDataTimes > 1) {
                  cur0.pauseVideo();
                } else {
                  setVideoMuteExt(true, true);
                }
              } else {
                if (MediaPin.hasVideoDataTimes < 2) {
                  setVideoMuteExt(true, true);
                  cur0.playVideo();
                }
              }
            }

            if (cur1 != null && cur1.getType() == MediaType.Video) {
              if (cur1.isVideoPlaying()) {
                if (MediaPin.hasVideoDataTimes > 1) {
                  cur1.pauseVideo();
                } else {
                  setVideoMuteExt(true, true);
                }
              } else {
                if (MediaPin.hasVideoDataTimes < 2) {
                  setVideoMuteExt(true, true);
                  cur1.playVideo();
                }
              }
            }
          } else {
            // Renderer not paused: seekPreview is set, video pins that are not playing are
            // started, and they are unmuted unless playState is 7. The first pin is handled only
            // when there is no second pin or the second is also video.
            seekPreview = true;
            if (cur0 != null && cur0.getType() == MediaType.Video) {
              if (cur1 == null || (cur1 != null && cur1.getType() == MediaType.Video)) {
                if (!cur0.isVideoPlaying()) {
                  Logger.info("Seek", "seek BeginRender: pin1.playVideo");
                  cur0.playVideo();
                }
                if (playState != 7) {
                  setVideoMuteExt(false, false);
                }
              }
            }

            if (cur1 != null && cur1.getType() == MediaType.Video) {
              if (!cur1.isVideoPlaying()) {
                Logger.info("Seek", "seek BeginRender: pin2.playVideo");
                cur1.playVideo();
              }
              if (playState != 7) {
                setVideoMuteExt(false, false);
              }
            }
          }
        }
      }

      Logger.info("MyView", "MyView.BeginRender ----9 outPutMode:" + exportMode);

      // Preview clock handling has three cases: at or past the end of the timeline; not playing
      // with nothing pending; or running, where the clock follows the video player.
      if (!exportMode) {
        if (output_video_time > 0 && renderer.getTime() >= output_video_time) {
          FxConfig.videoBuffering = false;
          lastRenderTime = 0;
          if (renderer.isPlaying()) {
            // playState 2 keeps the renderer going and only reports the time. Any other state
            // pauses, posts message 0, resets pin buffers and reports the time. In both cases a
            // playing renderer stops processing this frame here.
            if (2 == playState) {
              resumeRender();
              Message msg = new Message();
              Bundle b_cur_time = new Bundle();
              msg.what = 3;
              b_cur_time.putFloat("cur_time", renderer.getTime());
              b_cur_time.putFloat("total_time", output_video_time);
              msg.setData(b_cur_time);
              uiHandler.sendMessage(msg);
            } else {
              pauseRenderer();
              uiHandler.sendEmptyMessage(0);

              clearPinBuffers();

              Message msg = new Message();
              Bundle b_cur_time = new Bundle();
              msg.what = 3;
              b_cur_time.putFloat("cur_time", renderer.getTime());
              b_cur_time.putFloat("total_time", output_video_time);
              msg.setData(b_cur_time);
              uiHandler.sendMessage(msg);
            }
            return;
          } else if (!timeNeedsUpdate) {
            return;
          }
          timeNeedsUpdate = false;
          // jump back to the start of the last clip
          float videoClipDuration;
          ArrayList<ClipEntity> arrayList = mediaDatabase.getClipList();
          if (arrayList != null && arrayList.size() > 0) {
            int arraySize = arrayList.size();
            if (arraySize > 1) {
              videoClipDuration = 0;
              int index = arraySize;
              // Start of the last clip: the durations of every clip except the last, plus the
              // effectDuration of each image clip after the first that has an effect. Example: a 4
              // s video, a 5 s image with a 1 s effect and a 6 s video give 4 + 1 + 5 = 10 s. With
              // one clip or none the result is 0.
              for (int i = 0; i < index; i++) {
                ClipEntity clipEntity = arrayList.get(i);
                if (i > 0 && clipEntity.hasEffect && MediaType.Image == clipEntity.type) {
                  videoClipDuration += clipEntity.effectDuration;
                }
                if (i != index - 1) {
                  videoClipDuration += clipEntity.duration;
                }
              }
            } else {
              videoClipDuration = 0;
            }
          } else {
            videoClipDuration = 0;
          }
          seekRender(videoClipDuration);
        } else if (!timeNeedsUpdate && !isRenderActive()) {
          FxConfig.videoBuffering = false;
        } else {
          float curRenderTime = renderer.getTime();
          int index = testClass.getClipIndexByTime(curRenderTime);
          Logger.info("MyView", "@@@@@@@ index:" + index);
          // The clip at the current time supplies the mapping from player position to timeline
          // time.
          ClipEntity clipEntity = (ClipEntity) testClass.getMediaData().getClipList().get(index);
          boolean isTimeUpdate;
          boolean isUpdate;
          if (clipEntity.type == MediaType.Video && seekEnabled) {
            // updateTime maps the player position back onto the timeline: clip start 10 s, player
            // at 3.2 s and trim start 1 s give 12.2 s.
            float currentVideoTime = MediaPin.getCurrentPositionStatic() / 1000.0f;
            float updateTime = clipEntity.gVideoClipStartTime + currentVideoTime - clipEntity.trimStartTime;
            float updateInterval = updateTime - curRenderTime;
            Logger.info("MyView", "@@@@@@@interval:" + updateInterval + " newTime:" + updateTime
                + " currentVideoTime:" + currentVideoTime + " gVideoClipStartTime:"
                + clipEntity.gVideoClipStartTime + " hasVideoDataTimes:" + MediaPin.hasVideoDataTimes);
            if (MediaPin.hasVideoDataTimes == 0) {
              lastRenderTime = clipEntity.gVideoClipStartTime;
            }
            Logger.info("MyView", "isSeekMoving---222:" + isSeekMoving + " lastRenderTime:"
                + lastRenderTime + "--" + curRenderTime);
            if (isSeekMoving) {
              lastRenderTime = curRenderTime;
            }
            Logger.info("MyView", "isSeekMoving---555:" + isSeekMoving + " lastRenderTime:"
                + lastRenderTime + "--" + curRenderTime);
            Logger.info("MyView",
                "@@@@@@@ curRenderTimeLocal:" + curRenderTime + " gVideoEffectStartTime:"
                    + clipEntity.gVideoEffectStartTime + " gVideoEffectEndTime:"
                    + clipEntity.gVideoEffectEndTime);

            // The clock is not re-synced inside the clip's effect window, nor when updateTime is
            // not after the clip start; in those cases the time is reported as it is.
            final boolean isVideoClipInEffect = clipEntity.hasEffect
                && curRenderTime >= clipEntity.gVideoEffectStartTime
                && curRenderTime <= clipEntity.gVideoEffectEndTime;
            if (!isVideoClipInEffect && updateTime >= 0 && updateTime > clipEntity.gVideoClipStartTime) {
              Logger.info("TIME_SYNC", "@@@@@@@real update rendertime 111 newTime:"
                  + updateTime + " renderTime:" + curRenderTime);
              // With no video data yet, the clock jumps straight to updateTime unless that time is
              // still inside the effect window. Otherwise it jumps only for a gap of at least 0.1
              // s and at most the clip length minus 1 s: in a 10–20 s clip the limit is 9 s, so
              // gaps of 0.05 s or 12 s are left alone and 0.5 s is applied.
              if (MediaPin.hasVideoDataTimes == 0) {
                if (clipEntity.hasEffect && updateTime <= clipEntity.gVideoEffectEndTime) {
                  isTimeUpdate = true;
                } else {
                  Logger.info("TIME_SYNC",
                      "@@@@@@@real update rendertime setRenderTime 222 newTime:" + updateTime
                          + " renderTime:" + curRenderTime);
                  Logger.info("MyView", "isSeekMoving---333:" + isSeekMoving);
                  if (isSeekMoving) {
                    lastRenderTime = updateTime;
                  }
                  // With FxConfig.holdRenderTime, a renderer that is not playing keeps its current
                  // time instead of jumping.
                  if (FxConfig.holdRenderTime && !isRenderActive()) {
                    renderer.setTime(curRenderTime);
                  } else {
                    renderer.setTime(updateTime);
                  }
                  isTimeUpdate = false;
                }
              } else {
                Logger.info("TIME_SYNC",
                    "@@@@@@@real update rendertime 333 gap:" + Math.abs(updateInterval)
                        + " gap2:" + Math.abs(updateInterval) + " gap3:"
                        + (clipEntity.gVideoClipEndTime - clipEntity.gVideoClipStartTime - 1.0f));
                if (!(Math.abs(updateInterval) >= 0.1f)
                    || !(Math.abs(updateInterval) <= clipEntity.gVideoClipEndTime
                        - clipEntity.gVideoClipStartTime - 1.0f)
                    || clipEntity.hasEffect && updateTime <= clipEntity.gVideoEffectEndTime) {
                  isTimeUpdate = true;
                } else {
                  Logger.info("TIME_SYNC",
                      "@@@@@@@real update rendertime setRenderTime 444 newTime:" + updateTime
                          + " renderTime:" + curRenderTime);
                  Logger.info("MyView", "isSeekMoving---444:" + isSeekMoving);
                  if (isSeekMoving) {
                    lastRenderTime = updateTime;
                  }
                  if (FxConfig.holdRenderTime && !isRenderActive()) {
                    renderer.setTime(curRenderTime);
                  } else {
                    renderer.setTime(updateTime);
                  }
                  isTimeUpdate = false;
                }
              }
            } else {
              isTimeUpdate = true;
            }

            // Until the pins have reported video data twice, no synced time is reported; while
            // fewer than 5 reports have arrived during playback, FxConfig.videoBuffering is set.
            if (MediaPin.hasVideoDataTimes < 2) {
              isTimeUpdate = false;
            }
            if (MediaPin.hasVideoDataTimes < 5 && isRenderActive()) {
              FxConfig.videoBuffering = true;
            } else {
              FxConfig.videoBuffering = false;
            }
            isUpdate = false;
          } else {
            // For non-video clips, or when sync is disabled, the renderer time is taken as it is
            // and reported on every frame.
            lastRenderTime = renderer.getTime();
            FxConfig.videoBuffering = false;
            isUpdate = true;
            isTimeUpdate = true;
          }

          Logger.info("MyView", "@@@@@@@ lastRenderTime:" + lastRenderTime + " renderTime:"
              + renderer.getTime());
          // When isRendering() returns true, a pending report is sent once and the flag is
          // cleared; otherwise the flag stays set for later frames.
          if (isRendering()) {
            if (timeNeedsUpdate) {
              isUpdate = true;
            }
            timeNeedsUpdate = false;
          } else {
            timeNeedsUpdate = true;
          }

          Logger.info("MyView", "UPDATE_CURRENT_TIME   " + isUpdate + "   " + isTimeUpdate + "   "
              + lastRenderTime + "   " + renderer.getTime() + "\n");

          // Message 3 carries cur_time and total_time in seconds. A synced time is reported only
          // if it is not before lastRenderTime, which then advances to it.
          if (isUpdate || (isTimeUpdate && lastRenderTime <= renderer.getTime())) {
            if (!isUpdate) {
              lastRenderTime = renderer.getTime();
            }

            Message msg = new Message();
            Bundle b_cur_time = new Bundle();
            msg.what = 3;
            b_cur_time.putFloat("cur_time", renderer.getTime());
            b_cur_time.putFloat("total_time", output_video_time);
            msg.setData(b_cur_time);
            uiHandler.sendMessage(msg);
          }

          // When the last prepare returned false, the active video pins are muted.
          if (!prepareFromMode) {
            setVideoMuteExt(true, false);
          }

          // With per-range volumes, the video pin level is looked up at the current time in
          // milliseconds; the last argument is 0 when the project mutes video outside sound areas
          // and 50 otherwise. The one-shot muteUpdate flag is passed once and then cleared, even
          // when playState 7 skipped the update.
          if (FxConfig.multiVolumeEnabled) {
            if (playState != 7) {
              if (mediaDatabase.isVideosMuteExceptSoundArea) {
                MediaPin.getInstance().setVolume(
                    FxVolumeManager.getInstance().getVideoVolume(
                        (int) (renderer.getTime() * 1000), 1, 0), muteUpdate);
              } else {
                MediaPin.getInstance().setVolume(
                    FxVolumeManager.getInstance().getVideoVolume(
                        (int) (renderer.getTime() * 1000), 1, 50), muteUpdate);
              }
            }
            muteUpdate = false;
          }
        }
      }

      // Dirty bitmaps are uploaded into newly built frames and set as texture params 0 (main) and
      // 1 (scaled watermark); this happens on any frame, preview or export.
      if (themeEffect != null && themeEffect.dirty) {
        themeEffect.dirty = false;
        tempBuffer = new FxFrame();
        tempBuffer.render();
        tempBuffer.updateFromBitmap(themeEffect.bitmap, false);
        themeEffect.texture.setParam(0, tempBuffer);
      }
      Logger.info("MyView", "MyView.BeginRender ----2");
      if (waterEffect != null && waterEffect.dirty) {
        waterEffect.dirty = false;
        if (waterEffect.bitmap != null) {
          tempBuffer = new FxFrame();
          tempBuffer.render();
          tempBuffer.updateFromBitmap(waterEffect.bitmap, false);
          waterEffect.texture.setParam(0, tempBuffer);
        }
        if (waterEffect.scaledBitmap != null) {
          tempBuffer = new FxFrame();
          tempBuffer.render();
          tempBuffer.updateFromBitmap(waterEffect.scaledBitmap, false);
          waterEffect.texture.setParam(1, tempBuffer);
        }
      }
    } catch (Exception e) {
      // Any exception in frame preparation is printed and the pins' video path is cleared (outside
      // export), while the render loop continues.
      Logger.info("ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
      e.printStackTrace();
      resetVideoPath();
      Logger.info("xxw3", "Error ArrayIndexOutOfBoundsException:\u62a5\u9519");
    }
    Logger.info("MyView", "MyView.BeginRender ----end~");
  }

  public int seekVideo() {
    Logger.debug("VideoSeek", "MyView.seekVideo begin~");
    ArrayList<MediaPin> pins = getPins();
    Logger.debug("VideoSeek", "seekVideo pins:" + pins);
    int pos = 0;
    for (int i = 0; i < pins.size(); i++) {
      MediaPin pin = pins.get(i);
      if (pin != null
          && (pin.getType() == MediaType.Video || pin.getType() == MediaType.Sticker)) {
        pos = pins.get(i).getCurrentPosition();
        break;
      }
    }
    return pos;
  }

  /**
   * Builds one node per effect entry in the range, or in the whole list. Type 9 turns the first
   * clip into camera input and adds nodes only where a pin exists. Other types create pins for
   * both clips and pick a layer from a 3D path, from a picture-in-picture theme path, or from a
   * filter. Nodes with a first pin join the main chain; the others become canvas nodes. A null
   * layer or any exception stops the loop.
   */
  private void initEffects(VideoTrack myView, EditProject editProject, int type) {
    Logger.info("MyView", "initEffects begin~ type:" + type);
    ArrayList<EffectEntity> arrayList = editProject.getEffectList();
    if (arrayList != null) {
      int size = arrayList.size();
      int start = this.rangeStart;
      int end;
      // When either bound is -1, the whole list is used; a list of 8 entries gives 0 to 8.
      if (start == -1 || (end = this.rangeEnd) == -1) {
        end = size;
        start = 0;
      }
      int i = start;
      while (i < end) {
        try {
          EffectEntity entity = arrayList.get(i);
          if (9 == type) {
            entity.clipEntity0.type = MediaType.Camera;
            MediaPin pin = this.pinManager.createPin(entity.clipEntity0);
            FxLayer layer = FxManager.getFilter(appContext, entity.effectID);
            FxNodeBase node = new FxNodeBase(layer, entity.startTime, entity.endTime);
            if (pin != null) {
              node.setParam(0, pin.getRenderer());
              if (entity.clipEntity0.hasFiterEffect) {
                node.setInputNode(0,
                    FxManager.getFilter(appContext, entity.clipEntity0.fiterEffectID));
              }
              myView.addNode(node);
            }
          } else {
            MediaPin pin0;
            if (entity.clipEntity0 != null) {
              // Because && binds tighter than ||, a reload is flagged when a range is set and
              // either the first entry's clip has no pin yet in a list of at least two, or the
              // range ends before the list does. Example: range 0 to 2 of 8 entries flags a
              // reload. reloadType 0 makes that reload a full rebuild.
              if (i == start && size >= 2 && pinManager.findMatchingPin(entity.clipEntity0) == null
                  && rangeStart != -1 && rangeEnd != -1
                  || size > end && rangeStart != -1 && rangeEnd != -1) {
                reloadNeeded = true;
                reloadType = 0;
              }
              pin0 = this.pinManager.createPin(entity.clipEntity0);
              pin0.bitmapUpdated = false;

              // Same fallback chain as initVolume: the last music, voice or sound effect entry's
              // videoVolume divided by 100, otherwise 1.0.
              float videoVolume = -1;
              ArrayList<MusicEntity> musicList = editProject.getMusicList();
              if (musicList != null && musicList.size() > 0) {
                int arraySize = musicList.size();
                videoVolume = (float) (musicList.get(arraySize - 1).videoVolume) / (float) 100;
              } else {
                ArrayList<FxMusicEntity> arrayListEffect = editProject.getVoiceList();
                if (arrayListEffect != null && arrayListEffect.size() > 0) {
                  int arraySize = arrayListEffect.size();
                  if (arraySize > 0) {
                    videoVolume =
                        (float) (arrayListEffect.get(arraySize - 1).videoVolume) / (float) 100;
                  }
                } else {
                  // sound fx
                  ArrayList<FxSoundEntity> arrayListSound = editProject.getFxSoundList();
                  if (arrayListSound != null && arrayListSound.size() > 0) {
                    int arraySize = arrayListSound.size();
                    if (arraySize > 0) {
                      videoVolume =
                          (float) (arrayListSound.get(arraySize - 1).videoVolume) / (float) 100;
                    }
                  }
                }
              }
              if (videoVolume >= 0)
                pin0.setVolume(videoVolume, false);
              else
                pin0.setVolume(1.0f, false);
            } else {
              pin0 = null;
            }

            MediaPin pin1;
            if (entity.clipEntity1 != null) {
              pin1 = this.pinManager.createPin(entity.clipEntity1);
            } else {
              pin1 = null;
            }

            FxLayer layer;
            if (1 == entity.effectMode) {
              ThemeRenderer fxEffect = FxManager.getFxFromU3dPath(entity.effectPath);
              layer = fxEffect;
              Logger.info("MyView", "U3D_TEST TRANS_PATH:" + entity.effectPath);
              if (layer != null) {
                fxEffect.setScreenSize(testClass.getViewSize(true), testClass.getViewSize(false));
              }
            } else if (entity.effectID == 0) {
              // An effect id of 0 uses the first clip's picture-in-picture 3D effect only when the
              // project has a theme; otherwise it falls back to filter 0.
              if (editProject.getThemeU3DEntity() != null
                  && entity.clipEntity0.u3dEffectEntityPinP != null) {
                ThemeRenderer fxEffect =
                    FxManager.getFxFromU3dPath(entity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                layer = fxEffect;
                Logger.info("MyView",
                    "U3D_TEST PINP_PATH:" + entity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                if (layer != null) {
                  fxEffect.setScreenSize(testClass.getViewSize(true), testClass.getViewSize(false));
                }
              } else {
                layer = FxManager.getFilter(appContext, entity.effectID);
              }
            } else {
              layer = FxManager.getFilter(appContext, entity.effectID);
            }
            if (layer == null) {
              break;
            }
            FxNodeBase node = new FxNodeBase(layer, entity.startTime, entity.endTime);
            // Clip filters and the optional mosaic are attached as extra inputs on the pin's side
            // of the node, param 0 for the first clip and param 1 for the second.
            if (pin0 != null) {
              node.setParam(0, pin0.getRenderer());
              if (entity.clipEntity0.hasFiterEffect) {
                node.addInput(0, FxManager.getFilter(appContext, entity.clipEntity0.fiterEffectID));
              }
              if (mosaicEnabled) {
                node.addInput(0, FxManager.getFilter(appContext, 49));
              }
              if (pin1 != null) {
                node.setParam(1, pin1.getRenderer());
                if (entity.clipEntity1.hasFiterEffect) {
                  node.addInput(1, FxManager.getFilter(appContext, entity.clipEntity1.fiterEffectID));
                }
              }
              myView.addNode(node);
            } else {
              node.setLayer(FxManager.getFilterCategory(entity.effectID));
              myView.addCanvasNode(node);
            }
            // When a limited range has flagged a reload, building stops after entry index 1, and
            // reloadClips later builds the full list.
            if (reloadNeeded && rangeStart != -1 && rangeEnd != -1 && i == 1) {
              break;
            }
            if (FxConfig.motionEnabled) {
              if (moveEffect == null) {
                moveEffect = new PanZoomFilter();
              }
              // Keyframes are laid out after each of the first six entries from start, and after
              // the last entry when no reload is pending. Move type: the theme's non-zero
              // moveType; otherwise the title move, where RANDOM gives 1, RANDOM_NOT_SQUARE gives
              // 2, ALLLEFT keeps 3 and others give 0; with neither, 0.
              if (i <= start + 5 || !reloadNeeded && i == end - 1) {
                try {
                  int moveType = 3;
                  if (editProject.getThemeU3DEntity() != null
                      && editProject.getThemeU3DEntity().moveType != 0) {
                    moveType = editProject.getThemeU3DEntity().moveType;
                  } else if (editProject.getTitleEntity() != null
                      && editProject.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
                    switch (editProject.getTitleEntity().getMove()) {
                      case RANDOM:
                        moveType = 1;
                        break;
                      case RANDOM_NOT_SQUARE:
                        moveType = 2;
                        break;
                      case ALLLEFT:
                        break;
                      default:
                        moveType = 0;
                        break;
                    }
                  } else {
                    moveType = 0;
                  }
                  PanZoomFilter.layoutKeyframes(moveEffect, getVideoTrack(), pinManager, moveType);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }
          i++;
        } catch (Exception e) {
          e.printStackTrace();
          break;
        }
      }
    }
    Logger.info("MyView", "initEffects end~ ");
  }

  /**
   * Posts message 26 to the UI with the prepare result under "state".
   */
  public static void notifyVideoPrepared(boolean result) {
    Logger.info("VIDEOCONTROL", "onVideoPrepared");
    Message msg = new Message();
    msg.what = 26;
    Bundle b_cur_time = new Bundle();
    b_cur_time.putBoolean("state", result);
    msg.setData(b_cur_time);
    uiHandler.sendMessage(msg);
  }

  /**
   * Writes a read-back frame as an image into the dump directory, for FxConfig.dumpFrames. Names
   * use "%4d", so frame 7 becomes "   7.jpg" with leading spaces. The directory is created on the
   * first frame. Pixel format 1 is read as RGB_565 and format 2 as ARGB_8888.
   */
  private void saveFrame(int w, int h, ByteBuffer outBuffer) {
    frameIndex++;
    Bitmap bmp = null;
    if (FxFrame.pixel_format == 1) {
      bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    } else if (FxFrame.pixel_format == 2) {
      bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }
    bmp.copyPixelsFromBuffer(outBuffer);
    String num = String.format("%4d", Integer.valueOf(frameIndex));
    if (frameIndex == 1) {
      FileUtil.createDir(FileManager.getDumpDir());
    }
    FileUtil.saveBitmap(bmp, FileManager.getDumpDir() + num + ".jpg", 80);
    bmp.recycle();
  }

  /**
   * Returns the size of the clip whose span contains the time (start inclusive, end exclusive), or
   * {0, 0} when none does; only the progress text uses it.
   */
  int[] getClipSize(float renderTime) {
    int[] result = new int[] {
        0, 0
    };
    EditProject mediaData = testClass.getMediaData();
    if (mediaData != null) {
      ArrayList<ClipEntity> clips = mediaData.getClipList();
      if (clips != null && clips.size() > 0) {
        for (Iterator<ClipEntity> iterator = clips.iterator(); iterator.hasNext();) {
          ClipEntity entity = iterator.next();
          if (renderTime >= entity.gVideoClipStartTime && renderTime < entity.gVideoClipEndTime) {
            result[0] = entity.width;
            result[1] = entity.height;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * In GL surface mode, or with FxConfig.fixedViewSize, the view size is used as it is. Otherwise
   * the short side becomes cacheWidth and the long side follows the aspect, rounded down to a
   * multiple of 8; an aspect more extreme than cacheWidth:cacheMaxWidth caps the long side at
   * cacheMaxWidth. With 720 and 1280, a 1080×1920 view gives 720×1280, and a 1000×3000 view gives
   * height 1280 and width (int)(1280 × 0.333) = 426, rounded to 424.
   */
  private static void setViewSize(int vw, int vh) {
    if (false == FxConfig.useBackgroundView || true == FxConfig.fixedViewSize) {
      viewMaxWidth = vw;
      viewMaxHeight = vh;
      return;
    }
    float aspectRatio = (vw + 0.0f) / (vh + 0.0f);
    float new_max_aspect = (FxConfig.cacheWidth + 0.0f) / (FxConfig.cacheMaxWidth + 0.0f);
    double aspect_ratio = aspectRatio;
    if (aspect_ratio <= 1.0) {
      viewMaxWidth = FxConfig.cacheWidth;
      viewMaxHeight = ((int) ((viewMaxWidth + 0.0f) / aspectRatio) / 8) * 8;
    } else {
      viewMaxHeight = FxConfig.cacheWidth;
      viewMaxWidth = ((int) ((viewMaxHeight + 0.0f) * aspectRatio) / 8) * 8;
    }

    if (aspect_ratio < 1.0d && aspectRatio < new_max_aspect) {
      viewMaxHeight = FxConfig.cacheMaxWidth;
      viewMaxWidth = ((int) ((viewMaxHeight + 0.0f) * aspectRatio) / 8) * 8;
    } else if (aspect_ratio > 1.0d && aspectRatio > (1.0f / new_max_aspect)) {
      viewMaxWidth = FxConfig.cacheMaxWidth;
      viewMaxHeight = ((int) ((viewMaxWidth + 0.0f) / aspectRatio) / 8) * 8;
    }
  }

  public void setPlayState(int state) {
    this.playState = state;
  }

  public void setVolumeAdjust(boolean adjust) {
    this.volumeAdjust = adjust;
  }

  /**
   * When the project is muted but any music, voice or sound effect exists, it is unmuted and
   * republished to VideoCreator. If it is still muted and holds a single untrimmed video clip
   * (trim start and end both 0), the trim end is set to the full duration and the project is
   * republished.
   */
  public void fixMuteState() {
    if (mediaDatabase.isVideosMute) {
      if ((mediaDatabase.getMusicList() != null && mediaDatabase.getMusicList().size() > 0)
          || (mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0)
          || (mediaDatabase.getFxSoundList() != null && mediaDatabase.getFxSoundList().size() > 0)) {
        mediaDatabase.isVideosMute = false;
        VideoCreator.setProject(mediaDatabase, uiHandler);
      }

      if (mediaDatabase.isVideosMute && mediaDatabase.getClipList().size() == 1) {
        ClipEntity theClip = (ClipEntity) mediaDatabase.getClipList().get(0);
        if (theClip.type == MediaType.Video && theClip.trimStartTime == 0
            && theClip.trimEndTime == 0) {
          theClip.trimEndTime = theClip.duration;
          VideoCreator.setProject(mediaDatabase, uiHandler);
        }
      }
    }
  }

  /**
   * Rebuild entry. Takes the lock, works on mediaDatabase.copy(), clears node groups according to
   * type, then runs only the builders listed for that type. Example: type 6 removes group 20 and
   * reruns the type 20 stickers; type 12 removes group 47 and rebuilds sound effect volumes and 3D
   * effects. Type 9, like unknown types, clears everything, and rebuilds without volume or mosaic,
   * using camera pins for effects.
   */
  public void initData2(final int type, boolean isThread) {
    Logger.info("MyView", "initData begin~");
    Logger.info("MyView", "initData(int type, boolean isThread) | type=" + type + " isThread:"
        + isThread);
    if (dataInitLocked) {
      Logger.info("MyView", "MyView.initData return-1");
      return;
    }
    // The lock is taken before the early returns, and every return path releases it.
    dataInitLocked = true;
    if (mediaDatabase == null) {
      Logger.info("MyView", "MyView.initData return-2");
      dataInitLocked = false;
      return;
    }
    EditProject editProject = mediaDatabase.copy();

    if (editProject == null) {
      Logger.info("MyView", "MyView.initData return-3");
      dataInitLocked = false;
      return;
    }
    VideoTrack myView = this.getVideoTrack();
    if (myView == null || renderer == null) {
      Logger.info("MyView", "MyView.initData return-4");
      dataInitLocked = false;
      return;
    }
    // Registers this object so the renderer calls setStrength and setAlpha around each frame.
    renderer.setRenderProcess(this);

    switch (type) {
      case 0:
        myView.clearAll();
        break;
      case 1:
        myView.removeNodes(4);
        myView.removeCanvasNodes(4);
        break;
      case 17:
        myView.removeNodes(49);
        myView.removeCanvasNodes(49);
        break;
      case 4:
        myView.removeNodes(5);
        myView.removeCanvasNodes(5);
        break;
      case 5:
        break;
      case 6:
        myView.removeNodes(20);
        myView.removeCanvasNodes(20);
        break;
      case 7:
        myView.removeNodes(21);
        myView.removeCanvasNodes(21);
        break;
      case 8:
      case 10:
        myView.removeNodes(4);
        myView.removeCanvasNodes(4);

        myView.removeNodes(2016);
        myView.removeCanvasNodes(2016);

        myView.removeNodes(5);
        myView.removeCanvasNodes(5);

        myView.removeNodes(48);
        myView.removeCanvasNodes(48);

        myView.removeNodes(20);
        myView.removeCanvasNodes(20);

        myView.removeNodes(46);
        myView.removeCanvasNodes(46);

        myView.removeNodes(21);
        myView.removeCanvasNodes(21);

        myView.removeNodes(22);
        myView.removeCanvasNodes(22);

        myView.removeNodes(49);
        myView.removeCanvasNodes(49);

        myView.clearNodes();
        resetVideoPath();
        break;
      case 11:
        myView.removeNodes(2016);
        myView.removeCanvasNodes(2016);
        break;
      case 12:
        myView.removeNodes(47);
        myView.removeCanvasNodes(47);
        break;
      case 13:
        myView.removeNodes(48);
        myView.removeCanvasNodes(48);
        break;
      default:
        myView.clearAll();
        break;
    }

    Logger.info("MYVEIW", "WEATHERCANVAS");
    if (type == 0 || 9 == type || 6 == type || 10 == type) {
      initStickers(myView, editProject, 20);
    }

    if (type == 0 || 9 == type || 4 == type || 10 == type) {
      initStickers(myView, editProject, 5);
    }

    if (type == 0 || 9 == type || 13 == type || 10 == type) {
      initStickers(myView, editProject, 48);
    }

    if (type == 0 || 9 == type || 11 == type || 10 == type) {
      initSubtitles(myView, editProject, 2016);
    }

    if (type == 0 || 9 == type || 1 == type || 10 == type) {
      initText(myView, editProject);
    }

    if (5 == type || 12 == type || type == 0 || 10 == type) {
      initVolume(myView, editProject, type);
    }

    if (type == 0 || 9 == type || 12 == type) {
      initFx3D(myView, editProject, 47);
    }

    if (type == 0 || 9 == type || 8 == type) {
      initTheme(myView, editProject, 22);
    }

    if (type == 0 || 9 == type || 10 == type) {
      initThemeFx(myView, editProject);
    }

    if (type == 0 || 9 == type || 7 == type || 8 == type) {
      initStickers(myView, editProject, 21);
    }

    if (type == 0 || 17 == type || 10 == type) {
      initMosaic(myView, editProject);
    }

    if (type == 0 || 9 == type || 2 == type || 8 == type || 10 == type) {
      initEffects(myView, editProject, type);
    }

    // Canvas nodes are sorted once all synchronous builders have added theirs; the 3D loader
    // thread sorts again after adding its nodes.
    myView.sortCanvasNodes();

    // Threaded callers are told through message 54, with the type in obj.
    if (isThread) {
      Logger.info("MyView", "initData() handle FX_STATE_PLAY_REFRESH_REST_THREAD_COMPLETE isThread");
      Message msg = new Message();
      msg.what = 54;
      msg.obj = type;
      uiHandler.sendMessage(msg);
    }

    // Reload path: the lock and range are cleared before reloadClips, so its initData2 pass is not
    // refused. Otherwise message 52 reports that building has finished.
    if (reloadNeeded && rangeStart != -1 && rangeEnd != -1) {
      Logger.info("MyView", "MyView.initData need reload clips~ isThread:" + isThread);
      dataInitLocked = false;
      reloadNeeded = false;
      rangeStart = -1;
      rangeEnd = -1;
      reloadClips();
    } else {
      Logger.info("MyView", "MyView.initData reload clips finished~ isThread:" + isThread);
      dataInitLocked = false;

      Message msg2 = new Message();
      msg2.what = 52;
      uiHandler.sendMessage(msg2);
    }

    dataInitLocked = false;
    // The built copy becomes VideoCreator's project, replacing any earlier one, including what
    // fixMuteState published.
    VideoCreator.setProject(editProject, uiHandler);
    Logger.info("MyView", "initData end~");
  }

  /**
   * Applies mute to the video pins of the nodes collected by the last setStrength call. Errors
   * while walking the list are printed and the rest of the list is skipped.
   */
  public void setVideoMuteExt(boolean isMute, boolean unSetGlobalWhenFastSwith) {
    Logger.info("setVideoVol", "MyView.setVideoMuteExt mute:" + isMute + " force:"
        + unSetGlobalWhenFastSwith);

    if (effectList == null)
      return;

    try {
      int effectSize = effectList.size();
      for (int i = 0; i < effectSize; i++) {
        FxNodeBase node = effectList.get(i);
        FxFrame rgba0 = node.getParam(0);
        FxFrame rgba1 = node.getParam(1);
        MediaPin cur0 = pinManager.findPinByTexture(rgba0);
        MediaPin cur1 = pinManager.findPinByTexture(rgba1);

        if (cur0 != null && cur0.getType() == MediaType.Video) {
          cur0.setMuteExt(isMute, unSetGlobalWhenFastSwith);
        }
        if (cur1 != null && cur1.getType() == MediaType.Video) {
          cur1.setMuteExt(isMute, unSetGlobalWhenFastSwith);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the framebuffer's bottom-left w × h region into buf as RGB 5-6-5, 2 bytes per pixel. It
   * rewinds the static outBuffer first, which is the buffer its caller passes.
   */
  private void readPixelsRgb565(int w, int h, ByteBuffer buf) {
    ((Buffer) outBuffer).position(0);
    GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buf);
  }

  /**
   * Returns to preview at time 0, then starts the renderer playing.
   */
  public void stopRender() {
    resetPlayState();
    renderer.play();
  }

  /**
   * Applies only in background mode with a live view. In preview, false suspends a running view
   * and true resumes a suspended one; during an export a suspended view is always resumed.
   */
  public void setBackgroundPaused(boolean bgShouldPaused) {
    if (true == FxConfig.useBackgroundView) {
      if (backgroundView != null) {
        if (exportMode == false) {
          if (!bgShouldPaused && !backgroundView.isSuspended()) {
            backgroundView.suspend();
          } else if (bgShouldPaused && backgroundView.isSuspended()) {
            backgroundView.resume();
          }
        } else {
          if (backgroundView.isSuspended()) {
            backgroundView.resume();
          }
        }
      }
    }
  }

  public void setDataInitLocked(boolean shouldBeLocked) {
    dataInitLocked = shouldBeLocked;
  }

  /**
   * Keeps the cache of decoded image pins bounded.
   */
  private void evictImageCache(MediaPin pin, boolean isExport) {
    // Runs only for image pins that are not yet loaded and not already cached. When the cache is
    // full, the entry at index cacheSize − 2 is released and removed, and its flag is cleared so
    // it loads again later; with a size of 6 that is index 4. The size has to be at least 2 for
    // that index to exist.
    if (pin != null) {
      if (pin.bitmapUpdated == false && pin.getType() == MediaType.Image) {
        int cacheSize = FxConfig.getDefaultCacheSize(isExport);
        if (!pinManager.mediaPins.contains(pin) && pinManager.mediaPins.size() >= cacheSize) {
          MediaPin temp = pinManager.mediaPins.get(cacheSize - 2);
          temp.bitmapUpdated = false;
          temp.releaseRenderer();
          pinManager.mediaPins.remove(temp);
        }
      }
    }
  }

  /**
   * Pixel format 2 reads RGBA bytes, 4 per pixel; other formats read RGB 5-6-5, 2 per pixel.
   */
  private void readPixelsAuto(int w, int h, ByteBuffer buf) {
    ((Buffer) outBuffer).position(0);
    if (FxFrame.pixel_format == 2) {
      GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
    } else {
      GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buf);
    }
  }

  /**
   * Called by the renderer after a frame is drawn; captures and encodes it when exporting.
   */
  @Override
  public void setAlpha(float time) {
    // Snapshot capture runs in any mode when requested; export encoding runs only while exportMode
    // and prepareFromMode are both true. Hardware encoding only marks the export as running,
    // software encoding reads back and encodes frames, and both advance the export clock and
    // finish or abort the export.
    Logger.info("MyView", "MyView.EndRender ----begin~");
    Logger.info("MyView", "MyView.EndRender ----1 time:" + time + " openGLexportEnd:"
        + exportFinished);
    if (exportFinished)
      return;
    Logger.info("MyView", "MyView.EndRender ----2 outPutMode:" + exportMode);
    if (exportMode && VideoCreator.getExportMode() != 3 && VideoCreator.getExportMode() != 4) {
      return;
    }

    Logger.info("MyView", "MyView.EndRender ----3 ENABLED:" + FxConfig.useBackgroundView);
    // In background mode the first two calls after beginOutput return here, before any snapshot or
    // export work.
    if (FxConfig.useBackgroundView && renderCount < 2) {
      renderCount++;
      return;
    }
    Logger.info("MyView", "MyView.EndRender ----4 needCaptureVideo:" + captureRequested);
    if (captureRequested && getRenderView() != null) {
      int getWidth = getRenderView().getWidth();
      int getHeight = getRenderView().getHeight();
      Logger.info("MyView", "needCaptureVideo getWidth:" + getWidth + " getHeight:" + getHeight);

      // Dimensions are rounded down to even, so 721 × 1281 becomes 720 × 1280, and the size counts
      // 4 bytes per pixel. When that exceeds the decoder buffer, useLast picks the other read
      // (holder.readPixels in GL mode, an RGB 5-6-5 read in background mode with format 2) and an
      // RGB_565 bitmap.
      getWidth = getWidth / 2 * 2;
      getHeight = getHeight / 2 * 2;
      int getSize = getWidth * getHeight * 4;
      Logger.info("MyView", "after adjust needCaptureVideo getWidth:" + getWidth + " getHeight:"
          + getHeight + " dooleSize = " + getSize);
      captureRequested = false;
      boolean useLast = false;
      if (getSize > MediaPin.decodeBuffer.capacity()) {
        useLast = true;
      }
      if (false == FxConfig.useBackgroundView) {
        outputHolder.setPixelBuffer(MediaPin.decodeBuffer);
        if (useLast) {
          outputHolder.readPixels(getWidth, getHeight);
        } else {
          outputHolder.captureFromBuffer(getWidth, getHeight);
        }
      } else {
        backgroundView.setBuffer(outBuffer);

        if (FxFrame.pixel_format == 2 && useLast) {
          readPixelsRgb565(getWidth, getHeight, outBuffer);
        } else {
          readPixelsAuto(getWidth, getHeight, outBuffer);
        }
      }
      // getOutBuffer returns the same buffer the read just filled in the current mode.
      ByteBuffer imageBuffer = getOutBuffer();
      if (imageBuffer != null) {
        Bitmap bitmap = null;
        if (useLast) {
          bitmap = Bitmap.createBitmap(getWidth, getHeight, Bitmap.Config.RGB_565);
        } else {
          switch (FxFrame.pixel_format) {
            case 1:
              bitmap = Bitmap.createBitmap(getWidth, getHeight, Bitmap.Config.RGB_565);
              break;
            case 2:
              bitmap = Bitmap.createBitmap(getWidth, getHeight, Bitmap.Config.ARGB_8888);
              break;
          }
        }
        if (bitmap != null) {
          bitmap.copyPixelsFromBuffer(imageBuffer);
          Matrix matrix = new Matrix();

          // GL rows are bottom-up: flip the capture
          matrix.postScale(-1.0f, 1.0f);
          // Mirroring horizontally and then rotating by 180 degrees amounts to flipping top to
          // bottom only.
          matrix.postRotate(180.0f);
          Bitmap finalbitmap =
              Bitmap.createBitmap(bitmap, 0, 0, getWidth, getHeight, matrix, true);

          if (!bitmap.isRecycled()) {
            bitmap.recycle();
          }
          if (finalbitmap != null) {
            // After saving, event 5 is published through EventCenter, and both bitmaps are
            // recycled.
            FileUtil.saveBitmap(finalbitmap, FileManager.getVideoCapturePath(), 85);
            EventCenter.getInstance().publish(5, (Object) null);
            if (!finalbitmap.isRecycled()) {
              finalbitmap.recycle();
            }
          }
          // Rewinds the read-back buffer so the next capture starts at position 0.
          clearOutBuffer();
        }
      }
    }
    Logger.info("MyView", "MyView.EndRender ----5 outPutMode:" + exportMode + " isPrepareFromMode:"
        + prepareFromMode);
    if (exportMode && prepareFromMode) {
      Logger.info("MyView", "MyView.EndRender ----6 output_video_time:" + output_video_time
          + " output_video_time:" + output_video_time);
      float totalTime = output_video_time;
      // Once the clock has reached the total time, no further frames are written.
      if (totalTime > 0 && output_current_time >= totalTime) {
        return;
      }
      Logger.info("MyView", "MyView.EndRender ----7 video_hw_encode_enable:"
          + FxConfig.video_hw_encode_enable);
      int getWidth = renderer.getOutWidth();
      int getHeight = renderer.getOutHeight();
      boolean hwEncode = FxConfig.video_hw_encode_enable;
      // With hardware encoding, this callback only marks the export as running and sets the output
      // directory on the first frame; it reads and encodes no pixels here.
      if (hwEncode) {
        Logger.info("MyView", "MyView.EndRender ----7-1");
        if (!exporting) {
          exporting = true;
          outputPath = FileManager.getDefaultAppDir();
          Logger.info("MyView", "MyView.EndRender ----7-1-1");
        }
      } else if (!hwEncode) {
        Logger.info("MyView", "setBuffer begin: w = " + getWidth + " h = " + getHeight);
        Logger.info("MyView", "MyView.EndRender ----7-2");
        if (false == FxConfig.useBackgroundView) {
          outputHolder.setPixelBuffer(MediaPin.decodeBuffer);
          // A landscape output wider than the screen is captured and encoded with width and height
          // swapped, and prepareEncode gets 1 as its second argument; a 1920 × 1080 output on a
          // 1080-wide screen is handled as 1080 × 1920.
          if (getWidth > getHeight && getWidth > EditorActivity.screenWidth) {
            outputHolder.captureFromBuffer(getHeight, getWidth);
            Logger.info("MyView", "MyView.EndRender ----7-2-1");
          } else {
            outputHolder.captureFromBuffer(getWidth, getHeight);
            Logger.info("MyView", "MyView.EndRender ----7-2-2");
          }
        }
        Logger.info("MyView", "MyView.EndRender ----8 isExporting:" + exporting);
        // The software encoder is set up once, on the first exported frame: new file, size, a
        // fixed 25 fps, then prepareEncode with 1 as its first argument when FxConfig.encodeMode
        // is set.
        if (!exporting) {
          Logger.info("MyView", "MyView.EndRender ----8-1");
          exporting = true;

          outputPath = FileManager.getDefaultAppDir();
          VideoEncoder.newEncFile(FileManager.getEncodeVideoPath());
          Logger.info("MyView", "MyView.EndRender ----8-2");
          if (getWidth > getHeight && getWidth > EditorActivity.screenWidth) {
            VideoEncoder.setWidth(getHeight);
            VideoEncoder.setHeight(getWidth);
            Logger.info("MyView", "MyView.EndRender ----8-2-1");
          } else {
            VideoEncoder.setWidth(getWidth);
            VideoEncoder.setHeight(getHeight);
            Logger.info("MyView", "MyView.EndRender ----8-2-2");
          }
          VideoEncoder.setFPS(25.0f);
          Logger.info("MyView", "VideoEncoder setWidth " + getWidth);
          Logger.info("MyView", "VideoEncoder setHeight " + getHeight);
          Logger.info("MyView", "VideoEncoder setFPS 25.0");

          Logger.info("MyView", "MyView.EndRender ----8-3");
          if (FxConfig.encodeMode) {
            if (getWidth > getHeight && getWidth > EditorActivity.screenWidth) {
              VideoEncoder.prepareEncode(1, 1);
              Logger.info("MyView", "MyView.EndRender ----8-3-1-1");
            } else {
              VideoEncoder.prepareEncode(1, 0);
              Logger.info("MyView", "MyView.EndRender ----8-3-1-2");
            }
          } else {
            if (getWidth > getHeight && getWidth > EditorActivity.screenWidth) {
              VideoEncoder.prepareEncode(0, 1);
              Logger.info("MyView", "MyView.EndRender ----8-3-2-1");
            } else {
              VideoEncoder.prepareEncode(0, 0);
              Logger.info("MyView", "MyView.EndRender ----8-3-2-2");
            }
          }
        }
        Logger.info("MyView", "MyView.EndRender ----9");
        ByteBuffer imageBuffer = getOutBuffer();
        Logger.info("MyView", "MyView.EndRender ----A");
        if (FxConfig.dumpFrames) {
          if (getWidth > getHeight && getWidth > EditorActivity.screenWidth) {
            saveFrame(getHeight, getWidth, imageBuffer);
          } else {
            saveFrame(getWidth, getHeight, imageBuffer);
          }
        }

        Logger.info("MyView", "MyView.EndRender ----B pixel_format:" + FxFrame.pixel_format);
        // Pixel format 2 is encoded from 32-bit RGB; format 1 and any other format from RGB 5-6-5.
        // Each result replaces encodeFrameOk.
        switch (FxFrame.pixel_format) {
          case 1:
            Logger.info("EndRender", "encodeFramefromRgb565 called");
            encodeFrameOk = VideoEncoder.encodeFramefromRgb565(imageBuffer);
            Logger.info("MyView", "Set encodeFrameIsNotEnded----2 = " + encodeFrameOk);
            Logger.info("MyView", "MyView.EndRender ----B-1");
            break;
          case 2:
            Logger.info("EndRender", "encodeFramefromRgb32 called");
            encodeFrameOk = VideoEncoder.encodeFramefromRgb32(imageBuffer);
            Logger.info("MyView", "Set encodeFrameIsNotEnded----3 = " + encodeFrameOk);
            Logger.info("MyView", "MyView.EndRender ----B-2");
            break;
          default:
            Logger.info("EndRender", "encodeFramefromRgb default called");
            encodeFrameOk = VideoEncoder.encodeFramefromRgb565(imageBuffer);
            Logger.info("MyView", "Set encodeFrameIsNotEnded----4 = " + encodeFrameOk);
            Logger.info("MyView", "MyView.EndRender ----B-3");
            break;
        }
      }
      Logger.info("MyView", "MyView.EndRender ----C");
      // Each written frame advances the count by one and the clock by 0.04 s, matching the
      // encoder's 25 fps; 250 frames give 10.0 s.
      outputFrameCount++;
      Logger.info("JNIMsg", "EndRender output_frameCnt:" + outputFrameCount
          + " output_current_time1:" + output_current_time + " renderTime:" + time);
      // The clock is passed through EaseUtils.roundFloat after each step, here and in the repeat
      // loop below.
      output_current_time += 0.04f;
      output_current_time = EaseUtils.roundFloat(output_current_time, 2, 4);
      if (renderFlags != null) {
        Logger.info("JNIMsg", "EndRender output_current_time2:" + output_current_time
            + " renderFlags.length:" + renderFlags.length);
      }

      // repeat the current frame into slots that were not rendered
      if (renderFlags != null && !FxConfig.video_hw_encode_enable) {
        ByteBuffer imageBuffer = getOutBuffer();
        Logger.info("MyView", "MyView.EndRender ----C-1 output_frameCnt:" + outputFrameCount
            + " renderFlags.length:" + renderFlags.length);
        if (outputFrameCount < renderFlags.length) {
          Logger.info("JNIMsg", "MyView.EndRender ----C-1-1 renderFlags:"
              + !renderFlags[outputFrameCount] + " output_video_time:" + output_video_time);

          // Writes the same pixels again for each following slot whose flag is false, advancing
          // count, clock and progress each time. It stops at a set flag, at the total time, or at
          // the end of the flags array.
          while (!renderFlags[outputFrameCount] && output_current_time <= output_video_time) {
            switch (FxFrame.pixel_format) {
              case 1:
                Logger.info("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb565 called");
                encodeFrameOk = VideoEncoder.encodeFramefromRgb565(imageBuffer);
                Logger.info("MyView", "Set encodeFrameIsNotEnded----5 = " + encodeFrameOk);
                break;
              case 2:
                Logger.info("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb32 called");
                encodeFrameOk = VideoEncoder.encodeFramefromRgb32(imageBuffer);
                Logger.info("MyView", "Set encodeFrameIsNotEnded----6 = " + encodeFrameOk);
                break;
              default:
                Logger.info("EndRender", "MyView.EndRender ----C-1-1 encodeFramefromRgb default called");
                encodeFrameOk = VideoEncoder.encodeFramefromRgb565(imageBuffer);
                Logger.info("MyView", "Set encodeFrameIsNotEnded----7 = " + encodeFrameOk);
                break;
            }
            outputFrameCount++;
            Logger.info("JNIMsg", "MyView.EndRender ----C-1-2 output_frameCnt =" + outputFrameCount);
            output_current_time += 0.04f;
            output_current_time = EaseUtils.roundFloat(output_current_time, 2, 4);
            Logger.info("JNIMsg", "MyView.EndRender ----C-1-3 output_current_time2 ="
                + output_current_time);
            if (0 < output_video_time) {
              // Percent is the current time in milliseconds × 100 divided by the total in
              // milliseconds: 2.5 s of 10 s gives 250,000 / 10,000 = 25.
              int current = (int) (output_current_time * 1000) * 100;
              int total = (int) (output_video_time * 1000);
              if (total > 0) {
                try {
                  int progress = current / total;
                  progressHandler.sendEmptyMessage(progress);
                } catch (Exception e) {
                  e.printStackTrace();
                  Logger.error("EndRender", "Error by zero");
                }
              } else {
                Logger.error("EndRender_total", "total=zero==================");
              }
            }

            if (outputFrameCount >= renderFlags.length) {
              Logger.error("JNIMsg", "output_frameCnt overflow");
              break;
            }
            Logger.info("JNIMsg", "MyView.EndRender ----C-1-4");
          }
        }
      }
      Logger.info("MyView", "MyView.EndRender ----D");
      // Reads the total lazily when no earlier step stored it, so the comparison below has a
      // target.
      if (output_video_time == 0) {
        output_video_time = testClass.getMediaData().getTotalDuration();
        Logger.info("JNIMsg", "MyView.EndRender ----D-1 output_video_time:" + output_video_time);
      }
      // Setting the renderer to the export clock makes the next frame draw at the next 0.04 s
      // step, whatever time this frame used.
      renderer.setTime(output_current_time);
      Logger.info("MyView", "MyView.EndRender ----E time:" + time + " renderTime:"
          + renderer.getTime()
          + " output_current_time:"
          + output_current_time
          + " output_video_time:"
          + output_video_time);

      // Finish: software encoding ends the encoder, stops decoding (a provider abort for software
      // decode, a decoder stop for hardware), records the clip end and starts the mux with frame
      // count and audio path. Hardware encoding only stops decoding and records the clip end.
      // exportFinished then makes both callbacks return early.
      if (output_current_time >= output_video_time) {
        if (!FxConfig.video_hw_encode_enable) {
          Logger.info("MyView", "MyView.EndRender ----E-1");
          Logger.info("JNIMsg", "VideoEncoder.endEncode called");
          VideoEncoder.endEncode();
          Logger.info("JNIMsg", "VideoProvider AbortEncoding");
          if (!FxConfig.video_hw_decode_enable) {
            VideoProvider.AbortEncoding();
          } else {
            MediaPin.stopDecoder();
          }
          VideoCreator.recordClipEnd();
          Logger.info("JNIMsg", "Start audio/video mux");
          VideoCreator.exportMain(appContext, outputPath, FileManager.getEncodeVideoPath(),
              outputFrameCount, getAudioPath());
        } else {
          Logger.info("MyView", "MyView.EndRender ----E-2");
          Logger.info("JNIMsg", "VideoProvider AbortEncoding");
          if (!FxConfig.video_hw_decode_enable) {
            VideoProvider.AbortEncoding();
          } else {
            MediaPin.stopDecoder();
          }
          VideoCreator.recordClipEnd();
        }
        exporting = false;
        exportFinished = true;
      } else if (encodeFrameOk == false) {
        // encoding failed: abort the export
        exportMode = false;
        // Besides the flags, the hardware encoder thread is aborted in hardware mode, pins go back
        // to preview through resetPlayState, and message 23 tells the UI.
        exportStarted = false;
        FxConfig.outputRunning = false;
        Logger.info("MyView", "Set MyView.outPutMode----D = " + exportMode);
        Logger.info("JNIMsg", "VideoEncoder.endEncode called");
        Logger.info("MyView", "MyView.EndRender ----E-3");
        if (!FxConfig.video_hw_encode_enable) {
          VideoEncoder.endEncode();
          Logger.info("JNIMsg", "VideoProvider AbortEncoding");
          if (!FxConfig.video_hw_decode_enable) {
            VideoProvider.AbortEncoding();
          } else {
            MediaPin.stopDecoder();
          }
          Logger.info(null, "Crash MyView.EndRender ----E-4");
        } else {
          Logger.info("JNIMsg", "VideoProvider AbortEncoding");
          if (!FxConfig.video_hw_decode_enable) {
            VideoProvider.AbortEncoding();
          } else {
            MediaPin.stopDecoder();
          }
          Logger.info("JNIMsg", "EncodeThread.SetEncodingAbort");
          HwEncodeThread.abortEncoding();
          Logger.info("MyView", "MyView.EndRender ----E-5");
        }
        Logger.info("MyView", "MyView.EndRender ----E-6");
        exporting = false;
        Logger.info("JNIMsg", "resetVideoFilePath");
        MediaPin.resetVideoFilePath();
        this.resetPlayState();
        clearPinTimestamps();
        Message msg1 = new Message();
        msg1.what = 23;
        uiHandler.sendMessage(msg1);
        Logger.info("MyView", "MyView.EndRender ----E-7");
      }

      Logger.info("MyView", "MyView.EndRender ----F output_video_time:" + output_video_time);
      // Same percentage formula after every exported frame; at the finish a clock of 10.04 on a
      // 10.0 total gives 1,004,000 / 10,000 = 100.
      if (output_video_time > 0) {
        int current = (int) (output_current_time * 1000) * 100;
        int total = (int) (output_video_time * 1000);
        if (total > 0) {
          try {
            int progress = current / total;
            progressHandler.sendEmptyMessage(progress);
          } catch (Exception e) {
            Logger.error("EndRender", "Error:total by zero");
            e.printStackTrace();
          }
        } else {
          Logger.error("EndRender_total", "total=zero=====================");
        }
      }
      Logger.info("MyView", "MyView.EndRender ----G");
    }
    Logger.info("MyView", "MyView.EndRender ----end~");
  }

  /**
   * Computes the export size from the clips and the view size.
   *
   * @return output width, output height, largest input width, largest input height
   */
  public static int[] getBestOutSize(EditProject editProject, int vw, int vh) {
    // Steps: set screen and view limits; find the largest clip size; fit it to the view aspect;
    // cap it by the view and preview limits; apply the optional quality cap; stay no larger than
    // the largest input; snap to common sizes; clamp to the view; round for hardware. An exception
    // in the main block falls back to the view limit rounded down to 8.
    Logger.info("JNIMsg", "MyView.getBestOutSize is called~ view_width:" + vw + " view_height:"
        + vh);
    RenderView.screenWidth = VideoEditorApplication.screenWidth;
    RenderView.screenHeight = VideoEditorApplication.screenHeight;
    Logger.info("JNIMsg", "ScreenMaxWidth:" + screenWidth + " ScreenMaxHeight:" + screenHeight);
    RenderView.setViewSize(vw, vh);
    int maxInputWidth = 0;
    int maxInputHeight = 0;
    try {
      double aspect_ratio = (viewMaxWidth + 0.0f) / (viewMaxHeight + 0.0f);
      Logger.info("JNIMsg", "ViewMaxWidth:" + viewMaxWidth + " ViewMaxHeight:" + viewMaxHeight
          + " aspect_ratio:" + aspect_ratio);
      ArrayList<ClipEntity> arrayList = editProject.getClipList();
      int arraySize = arrayList.size();
      Logger.info("JNIMsg", "clip totoal num = " + arraySize);
      int maxWidth = 0;
      int maxHeight = 0;
      for (int i = 0; i < arraySize; i++) {
        int clipWidth = arrayList.get(i).width;
        int clipHeight = arrayList.get(i).height;
        int rotation = arrayList.get(i).rotation;
        MediaType clipType = arrayList.get(i).type;
        Logger.info("JNIMsg", " the " + i + "clip videoWidth = " + clipWidth + "clip videoHeight = "
            + clipHeight);
        Logger.info("JNIMsg", " the " + i + "clip rotation = " + rotation);
        // A rotation of ±90 swaps width and height for the maximum size. The largest input is
        // chosen by area from the unrotated dimensions.
        if (rotation != 90 && rotation != -90) {
          if (clipWidth > maxWidth)
            maxWidth = clipWidth;
          if (clipHeight > maxHeight)
            maxHeight = clipHeight;
        } else {
          if (clipHeight > maxWidth)
            maxWidth = clipHeight;
          if (clipWidth > maxHeight)
            maxHeight = clipWidth;
        }

        if (clipHeight * clipWidth > maxInputWidth * maxInputHeight) {
          maxInputHeight = clipHeight;
          maxInputWidth = clipWidth;
        }
      }

      Logger.info("JNIMsg", " the input video max width =" + maxInputWidth + "max height = "
          + maxInputHeight);
      // Rounded down to multiples of 8: 1085 becomes 1080.
      maxWidth = (maxWidth / 8) * 8;
      maxHeight = (maxHeight / 8) * 8;

      Logger.info("JNIMsg", " the media clip max width =" + maxWidth + "max height = " + maxHeight);
      checkHwEncodeSize(maxInputWidth, maxInputHeight);
      // Fits the clip size to the view aspect. With a 1280 × 720 view (1.778) and clips up to 1440
      // × 1080, the width from height is 1920 and the height from width is 808; since 1080 > 808,
      // the width becomes 1920, giving 1920 × 1080.
      int WidthMaintainAspect = (int) (maxHeight * aspect_ratio) / 8 * 8;
      int HeightMaintainAspect = (int) (maxWidth / aspect_ratio) / 8 * 8;
      Logger.info("JNIMsg", " WidthMaintainAspect = " + WidthMaintainAspect);
      Logger.info("JNIMsg", " HeightMaintainAspect = " + HeightMaintainAspect);
      if (maxWidth > WidthMaintainAspect) {
        maxHeight = HeightMaintainAspect;
      } else if (maxHeight > HeightMaintainAspect) {
        maxWidth = WidthMaintainAspect;
      }
      // The fitted size is kept when it fits inside the view limit; otherwise the view limit
      // itself is used.
      if (maxWidth <= viewMaxWidth && maxHeight <= viewMaxHeight) {
        outputVideoWidth = maxWidth;
        outputVideoHeight = maxHeight;
      } else {
        outputVideoWidth = viewMaxWidth;
        outputVideoHeight = viewMaxHeight;
      }
      // limit the output to the configured maximum size
      int MaxOutputWidthMaintainAspect;
      int MaxOutputHeightMaintainAspect;
      // Preview bounds are previewWidthSmall wide by previewWidth high for portrait, swapped for
      // landscape. newWidth and newHeight scale that box to the view aspect: with 720 and 1280 and
      // an aspect of 1.5, width (int)(720 × 1.5) = 1080 and height 720, so a 1200 × 800 size is
      // reduced to 1080 × 720.
      if (aspect_ratio <= 1.0) {
        MaxOutputWidthMaintainAspect = FxConfig.previewWidthSmall;
        MaxOutputHeightMaintainAspect = FxConfig.previewWidth;
      } else {
        MaxOutputWidthMaintainAspect = FxConfig.previewWidth;
        MaxOutputHeightMaintainAspect = FxConfig.previewWidthSmall;
      }
      double min_aspect_ratio =
          (FxConfig.previewWidthSmall + 0.0f) / (FxConfig.previewWidth + 0.0f);
      double max_aspect_ratio =
          (FxConfig.previewWidth + 0.0f) / (FxConfig.previewWidthSmall + 0.0f);
      Logger.info("JNIMsg", " aspect_ratio = " + aspect_ratio);
      Logger.info("JNIMsg", " min_aspect_ratio = " + min_aspect_ratio);
      Logger.info("JNIMsg", " max_aspect_ratio = " + max_aspect_ratio);
      int newHeight;
      int newWidth;
      if (aspect_ratio <= 1.0 && aspect_ratio >= min_aspect_ratio) {
        newHeight = (int) (MaxOutputWidthMaintainAspect / aspect_ratio) / 8 * 8;
        newWidth = MaxOutputWidthMaintainAspect;
      } else if (aspect_ratio <= 1.0 && aspect_ratio < min_aspect_ratio) {
        newWidth = (int) (MaxOutputHeightMaintainAspect * aspect_ratio) / 8 * 8;
        newHeight = MaxOutputHeightMaintainAspect;
      } else if (aspect_ratio > 1.0 && aspect_ratio >= max_aspect_ratio) {
        newHeight = (int) (MaxOutputWidthMaintainAspect / aspect_ratio) / 8 * 8;
        newWidth = MaxOutputWidthMaintainAspect;
      } else if (aspect_ratio > 1.0 && aspect_ratio < max_aspect_ratio) {
        newWidth = (int) (MaxOutputHeightMaintainAspect * aspect_ratio) / 8 * 8;
        newHeight = MaxOutputHeightMaintainAspect;
      } else {
        newHeight = 0;
        newWidth = 0;
      }
      if (newHeight <= MaxOutputHeightMaintainAspect) {
        MaxOutputHeightMaintainAspect = newHeight;
      }
      if (newWidth <= MaxOutputWidthMaintainAspect) {
        MaxOutputWidthMaintainAspect = newWidth;
      }
      Logger.info("JNIMsg", " MaxOutputWidthMaintainAspect = " + MaxOutputWidthMaintainAspect);
      Logger.info("JNIMsg", " MaxOutputHeightMaintainAspect = " + MaxOutputHeightMaintainAspect);
      if (outputVideoWidth > MaxOutputWidthMaintainAspect) {
        outputVideoWidth = MaxOutputWidthMaintainAspect;
        outputVideoHeight = MaxOutputHeightMaintainAspect;
      } else if (outputVideoHeight > MaxOutputHeightMaintainAspect) {
        outputVideoHeight = MaxOutputHeightMaintainAspect;
        outputVideoWidth = MaxOutputWidthMaintainAspect;
      }
      int outPutQuality = RenderView.getAspectBucket(outputVideoWidth, outputVideoHeight);

      Logger.info("JNIMsg", "outPutQuality = " + outputQuality);
      // Quality 1 caps the short side at the bucket size and scales the long side by the same
      // ratio: with a bucket of 480, 1280 × 720 becomes 853 × 480, then 848 × 480 after rounding
      // to 8.
      if (outputQuality == 1) {
        if (outputVideoWidth <= outputVideoHeight && outputVideoWidth > outPutQuality) {
          double scaleRatio =
              (outputVideoHeight + 0.0f) / (outputVideoWidth + 0.0f);
          outputVideoWidth = outPutQuality;
          outputVideoHeight = (int) (outputVideoWidth * scaleRatio);
        } else if (outputVideoHeight <= outputVideoWidth && outputVideoHeight > outPutQuality) {
          double scaleRatio =
              (outputVideoWidth + 0.0f) / (outputVideoHeight + 0.0f);
          outputVideoHeight = outPutQuality;
          outputVideoWidth = (int) (outputVideoHeight * scaleRatio);
        }
      }
      outputVideoWidth = (outputVideoWidth / 8) * 8;
      outputVideoHeight = (outputVideoHeight / 8) * 8;

    } catch (Exception e) {
      outputVideoWidth = (viewMaxWidth / 8) * 8;
      outputVideoHeight = (viewMaxHeight / 8) * 8;
    }
    // The long side is limited to the largest input dimension: a 1920 × 1080 result with a 1280 ×
    // 720 largest input becomes 1280 × (1080 × 1280 / 1920) = 1280 × 720.
    if (maxInputWidth > 0 && maxInputHeight > 0) {
      if (Math.max(outputVideoWidth, outputVideoHeight) > Math.max(maxInputWidth, maxInputHeight)) {
        // do not export larger than the largest input
        if (outputVideoWidth > outputVideoHeight) {
          outputVideoHeight =
              (int) (outputVideoHeight
                  * Math.max(maxInputWidth, maxInputHeight) / outputVideoWidth);
          outputVideoHeight = (outputVideoHeight / 8) * 8;
          outputVideoWidth = Math.max(maxInputWidth, maxInputHeight);
          outputVideoWidth = (outputVideoWidth / 8) * 8;
        } else if (outputVideoHeight > outputVideoWidth) {
          outputVideoWidth =
              (int) (outputVideoWidth
                  * Math.max(maxInputWidth, maxInputHeight) / outputVideoHeight);
          outputVideoWidth = (outputVideoWidth / 8) * 8;
          outputVideoHeight = Math.max(maxInputWidth, maxInputHeight);
          outputVideoHeight = (outputVideoHeight / 8) * 8;
        }
        Logger
            .info("JNIMsg",
                "max(outputWidth, outputHeight) > max(maxInputVideoWidth, maxInputVideoHeight)"
                    + "the video output is adjusted by outputWidth =" + outputVideoWidth
                    + "outputHeight = " + outputVideoHeight);
      }
    }

    // snap sizes near common resolutions
    if (outputVideoWidth < outputVideoHeight) {
      // Within 16 pixels the short side snaps: a portrait width of 352 becomes 360, and 472
      // becomes 480. Square sizes snap both sides.
      if (Math.abs(outputVideoWidth - 360) <= 16) {
        outputVideoWidth = 360;
      } else if (Math.abs(outputVideoWidth - 480) <= 16) {
        outputVideoWidth = 480;
      }
    } else if (outputVideoWidth > outputVideoHeight) {
      if (Math.abs(outputVideoHeight - 360) <= 16) {
        outputVideoHeight = 360;
      } else if (Math.abs(outputVideoHeight - 480) <= 16) {
        outputVideoHeight = 480;
      }
    } else {
      if (Math.abs(outputVideoWidth - 360) <= 16) {
        outputVideoWidth = 360;
        outputVideoHeight = 360;
      } else if (Math.abs(outputVideoWidth - 480) <= 16) {
        outputVideoWidth = 480;
        outputVideoHeight = 480;
      }
    }

    // The 360 × 640, 480 × 640 and 720 × 1280 snaps, and their landscape forms, apply only when
    // the requested size is at least that large in both directions.
    if (Math.abs(outputVideoWidth - 360) <= 16 && Math.abs(outputVideoHeight - 640) <= 16
        && vw >= 360 && vh >= 640) {
      outputVideoWidth = 360;
      outputVideoHeight = 640;
    } else if (Math.abs(outputVideoHeight - 360) <= 16 && Math.abs(outputVideoWidth - 640) <= 16
        && vw >= 640 && vh >= 360) {
      outputVideoWidth = 640;
      outputVideoHeight = 360;
    }

    if (Math.abs(outputVideoWidth - 480) <= 16 && Math.abs(outputVideoHeight - 640) <= 16
        && vw >= 480 && vh >= 640) {
      outputVideoWidth = 480;
      outputVideoHeight = 640;
    } else if (Math.abs(outputVideoHeight - 480) <= 16 && Math.abs(outputVideoWidth - 640) <= 16
        && vw >= 640 && vh >= 480) {
      outputVideoWidth = 640;
      outputVideoHeight = 480;
    }

    if (Math.abs(outputVideoWidth - 720) <= 16 && Math.abs(outputVideoHeight - 1280) <= 16
        && vw >= 720 && vh >= 1280) {
      outputVideoWidth = 720;
      outputVideoHeight = 1280;
    } else if (Math.abs(outputVideoHeight - 720) <= 16 && Math.abs(outputVideoWidth - 1280) <= 16
        && vw >= 1280 && vh >= 720) {
      outputVideoWidth = 1280;
      outputVideoHeight = 720;
    }

    // Clamping to the view limit comes after the snaps, so it can undo a snap that exceeds the
    // view.
    if (outputVideoWidth > viewMaxWidth) {
      outputVideoWidth = (viewMaxWidth / 8) * 8;
    }
    if (outputVideoHeight > viewMaxHeight) {
      outputVideoHeight = (viewMaxHeight / 8) * 8;
    }

    // hardware encoders need multiples of 16
    if (FxConfig.video_hw_encode_enable) {
      // Example: 1080 rounds down to 1072, while 1920 stays 1920.
      outputVideoWidth = (outputVideoWidth / 16) * 16;
      outputVideoHeight = (outputVideoHeight / 16) * 16;
    }

    // This snap runs after the rounding to 16, so 1072 × 1920 goes back to 1080 × 1920 when the
    // requested size is large enough.
    if (Math.abs(outputVideoWidth - 1080) <= 16 && Math.abs(outputVideoHeight - 1920) <= 16
        && vw >= 1080 && vh >= 1920) {
      outputVideoWidth = 1080;
      outputVideoHeight = 1920;
    } else if (Math.abs(outputVideoHeight - 1080) <= 16 && Math.abs(outputVideoWidth - 1920) <= 16
        && vw >= 1920 && vh >= 1080) {
      outputVideoWidth = 1920;
      outputVideoHeight = 1080;
    }

    Logger.info("JNIMsg", " the video output is set by outputWidth =" + outputVideoWidth
        + "outputHeight = " + outputVideoHeight);
    return new int[] {
        outputVideoWidth, outputVideoHeight, maxInputWidth, maxInputHeight
    };
  }

  /**
   * Chooses the export size, then sizes the encoder buffer and the renderer output. Software
   * encoding allocates 1.5 bytes per pixel for the larger of the output area and the largest input
   * area, so 1280 × 720 gives 1,382,400 bytes. Hardware encoding allocates
   * VideoCreator.maxVideoArea × 1.5 only when no buffer exists yet. squareOutput uses the shorter
   * side for both dimensions.
   */
  public void initOutputSize(int width, int height) {
    int[] sizes = getBestOutSize(mediaDatabase, width, height);
    if (!FxConfig.video_hw_encode_enable || !VideoEncoder.isEncodingBufferAllocated()) {
      Logger.info("JNIMsg", "VideoEncoder.AllocEncodingBuffer begin");
      if (!FxConfig.video_hw_encode_enable) {
        if (sizes[0] * sizes[1] >= sizes[2] * sizes[3]) {
          VideoEncoder.AllocEncodingBuffer(sizes[0] * sizes[1] * 3 / 2);
        } else {
          VideoEncoder.AllocEncodingBuffer(sizes[2] * sizes[3] * 3 / 2);
        }
      } else {
        Logger.info("JNIMsg", "VideoEncoder.AllocEncodingBuffer size = " + VideoCreator.maxVideoArea);
        VideoEncoder.AllocEncodingBuffer(VideoCreator.maxVideoArea * 3 / 2);
      }
    }
    // Scale factors relate the chosen output to the requested size, before any squaring.
    scaleX = (sizes[0] + 0.0f) / width;
    scaleY = (sizes[1] + 0.0f) / height;
    if (!FxConfig.squareOutput) {
      renderer.setOutputSize(sizes[0], sizes[1]);
    } else {
      renderer.setOutputSize(Math.min(sizes[0], sizes[1]), Math.min(sizes[0], sizes[1]));
    }
    outputWidth = sizes[0];
    outputHeight = sizes[1];
  }

  /**
   * Starts an export at most once until exportStarted is cleared. The clock is set to 0 and Output
   * mode chosen before sizing, and counters are zeroed before exportMode is set true; both
   * callbacks check exportMode, so until then they run the preview path. Hardware encoding starts
   * an encoder thread at 25 fps and the output size.
   */
  public void beginOutput(int quality, int exportWidth, int exportHeight) {
    Logger.info("MyView", "BeginOutput is begin~ outPutQuality:" + quality + " exportWidth:"
        + exportWidth + " exportHeight" + exportHeight);
    if (exportStarted) {
      return;
    }
    exportStarted = true;
    renderCount = 0;
    setOutputQuality(quality);
    if (FxConfig.useBackgroundView) {
      // In background mode the view is given the shared read-back buffer, which the constructor
      // allocated.
      backgroundView.setBuffer(outBuffer);
    }
    MediaPin.resetVideoFilePath();
    Logger.info("ClearVideoPath", "MyView.BeginOutput kk");
    renderer.setTime(0.0f);
    FxRenderer.setRenderMode(RenderMode.Output);
    MediaPin.resetVideoFilePath();
    initOutputSize(exportWidth, exportHeight);
    enableRender();
    renderer.play();
    progressStarted = 0.0f;
    outputFrameCount = 0;
    output_video_time = 0.0f;
    output_current_time = 0.0f;
    initRenderFlags(new FxLayer[] {
        FxManager.getFilter(appContext, 0), FxManager.getFilter(appContext, 1),
        FxManager.getFilter(appContext, 2), FxManager.getFilter(appContext, 1006),
        FxManager.getFilter(appContext, 8), FxManager.getFilter(appContext, 10),
        FxManager.getFilter(appContext, 11), FxManager.getFilter(appContext, 6),
        FxManager.getFilter(appContext, 7), FxManager.getFilter(appContext, 9),
        FxManager.getFilter(appContext, 4)
    });
    outputFrameCount = 0;
    VideoCreator.resetCounters();
    exportMode = true;
    Logger.info("MyView", "Set MyView.outPutMode----C = " + exportMode);
    FxFrame.frameIndex = 0;
    export_run_time = 0.0f;
    export_index = 0;
    if (FxConfig.video_hw_encode_enable) {
      Logger.info("MyView", "hw encode begin!!!");
      HwEncodeThread encodeThread = new HwEncodeThread(renderer);
      encodeThread.setFps(25.0f);
      encodeThread.setSize(outputWidth, outputHeight);
      encodeThread.setHandler(uiHandler);
      encodeThread.setAudioPath(audioPath);
      new Thread(encodeThread).start();
    }
    VideoCreator.muxFinished = false;
    FxConfig.muxThreadStarted = false;
    if (FxConfig.video_hw_decode_enable && FxConfig.video_hw_encode_enable) {
      VideoCreator.hwMuxDone = false;
      // With hardware decode and encode both on, a mux thread runs startHwMux and falls back to
      // startMuxFallback when hwMuxDone is still false afterwards; muxFinished is set when either
      // returns.
      new Thread(new Runnable() {
        @Override
        public void run() {
          FxConfig.muxThreadStarted = true;
          VideoCreator.startHwMux(appContext, FileManager.getDefaultAppDir(),
              FileManager.getEncodeVideoPath(), outputFrameCount, getAudioPath());
          if (!VideoCreator.hwMuxDone) {
            VideoCreator.startMuxFallback(appContext, FileManager.getDefaultAppDir(),
                FileManager.getEncodeVideoPath(), outputFrameCount, getAudioPath());
          }
          VideoCreator.muxFinished = true;
        }
      }).start();
    }
    Logger.info("MyView", "BeginOutput is end~");
  }

  /**
   * Creates one flag per 0.04 s of track duration plus 10 spare slots, all set to true: a 10 s
   * track gives 250 + 10 = 260. Without a track the previous array is kept.
   */
  void initRenderFlags(FxLayer[] layers) {
    VideoTrack myView = getVideoTrack();
    if (myView == null) {
      return;
    }
    int count = (int) (myView.getDuration() / 0.04f) + 10;
    renderFlags = new boolean[count];
    for (int i = 0; i < count; i++) {
      renderFlags[i] = true;
    }
  }

  /**
   * Negative times are ignored. The requested millisecond value is recorded, and the pins are sent
   * to a point 10 ms later, so 5000 seeks to 5010.
   */
  public void seekTo(int msec) {
    Logger.info("MyView", "MyView.seekVideo time:" + msec);
    if (msec >= 0) {
      lastSeekTime = msec;
      MediaPin.seekVideoStatic(msec + 10);
    }
  }

  /**
   * Reads the player's position, which stays 0 if reading fails. When the position equals the last
   * requested time and is not 0, nothing is posted; otherwise message 27 carries the position in
   * milliseconds under "cur_time_seek_complete".
   */
  public static void onSeekCompleted(MediaPlayer mp) {
    if (mp == null) {
      return;
    }
    int timeAfterSeek = 0;
    try {
      timeAfterSeek = mp.getCurrentPosition();
    } catch (Exception e) {
    }

    Logger.info("Seek", "onVideoSeekComplete lastSeekTime:" + lastSeekTime + ",timeAfterSeek:"
        + timeAfterSeek);
    if (timeAfterSeek != 0 && timeAfterSeek == lastSeekTime) {
      return;
    }
    Logger.info("Seek", "onVideoSeekComplete new time" + timeAfterSeek);
    Message msg = new Message();
    Bundle b_cur_time = new Bundle();
    msg.what = 27;
    b_cur_time.putInt("cur_time_seek_complete", timeAfterSeek);
    msg.setData(b_cur_time);
    uiHandler.sendMessage(msg);
  }

  @Override
  public void reset() {
  }
}
