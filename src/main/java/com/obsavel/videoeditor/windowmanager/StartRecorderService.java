/*
 * Runs a screen-recording session. Start intents and event-center messages carry the projection
 * token and the commands; the service turns preferences and codec limits into encoder settings and
 * drives a ScreenRecorder through start, pause, resume, rotation and stop. Starting goes through
 * onStartCommand, then startRecording (which builds the settings through createVideoConfig and
 * selectAvcCapabilities), then startRecordingDelayed, which waits out a countdown on the
 * main-looper handler before it starts the recorder and a recurring storage check. When the
 * encoder reports it has stopped, handleRecordResult calls stopRecorder(true), which resets
 * preferences, saves metadata on a worker thread and logs analytics. mRecorder, handler and the
 * static mediaProjection are shared by all paths and tested for null before use, and the
 * accelerometer and screen-off broadcasts can also stop or pause a session.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.Range;
import android.widget.Toast;

import app.analytics.Analytics;
import app.util.AppStatusUtil;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.event.ProReadyEvent;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.message.EventListener;
import com.obsavel.videoeditor.message.EventMessage;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.ClickThrottle;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.OrientationDetector;

import app.screenrecord.ScreenRecorder;
import app.screenrecord.VideoEncoder2;


import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.melvetor.danmaku.helper.SystemUtility;

/**
 * A started-only service that listens both to event-center ids and to accelerometer readings, so a
 * recording can be stopped or paused from outside the service's own command path.
 */
public class StartRecorderService extends Service implements EventListener, SensorEventListener {
    private static final String TAG = StartRecorderService.class.getSimpleName();
    //监听锁屏的
    private ScreenStateReceiver screenStateReceiver;
    //监听暂停录制的
    private PauseStateReceiver pauseStateReceiver;
    /**
     * Loader instance handed to the export info window that is shown after a successful recording.
     */
    private ImageLoader exportInfo;
    /**
     * Static, so a caller can store the projection through setMediaProjection before the service
     * starts. On API 26+ onStartCommand replaces it, and onDestroy clears it.
     */
    private static MediaProjection mediaProjection = null;
    /**
     * Non-null only from startRecording until a stop. Both stopRecorder and the encoder's
     * onStopped callback set it back to null, so every use checks it first.
     */
    private ScreenRecorder mRecorder = null;
    private VideoEncodeConfig videoConfig;
    private AudioEncodeConfig audioConfig;
    /**
     * Cached list of AVC encoders, filled lazily by whichever of createVideoConfig or
     * selectAvcCapabilities runs first.
     */
    private MediaCodecInfo[] avcCodecs;
    private File outputFile;
    /**
     * Created in onCreate and set to null in onDestroy. Runnables and checks that may run after
     * destruction test it for null before posting.
     */
    private volatile ServiceHandler handler;
    /**
     * Holds this service so the screen receiver can read screen-size preferences through it.
     */
    private StartRecorderService serviceContext;
    /**
     * Name of the current output file, set by startRecording and read later by
     * saveRecordingMetadata to rebuild the full path.
     */
    private String fileName;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    Vibrator vibrator;
    /**
     * Set by createVideoConfig from the orientation preference. startRecording and event 202 read
     * it to choose the rotation and the width/height swap.
     */
    private int orientationMode = 0;     //0是跟随系统方向录制     1是跟当前屏幕录制

    /**
     * Storage watchdog that keeps itself running. Each run sends message 1 five seconds ahead, and
     * ServiceHandler answers that message by posting this task again. The actual free-space query
     * runs only when more than 30 s have passed since the last one. Below 100 MiB the recording is
     * stopped and a low-storage toast follows.
     */
    private Runnable storageCheckTask = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                // Schedules the next tick before any check is done, so the loop continues even
                // when this run skips the query. Only removing the handler's callbacks and
                // messages ends it.
                handler.sendEmptyMessageDelayed(1, 5000);
            }
            // lastStorageCheckTime starts at 0, so the first run always queries. With ticks about
            // 5 s apart, a query at time T is followed by the next one at about T+35 s, because a
            // gap of exactly 30 s fails the strict comparison.
            if (System.currentTimeMillis() - lastStorageCheckTime > 1000 * 30) {
                freeSpaceBytes = StartRecorderBackgroundActivity.getFreeStorage(getApplicationContext());
                // 1024 * 1024 * 100 = 104,857,600 bytes. Any free space below that ends the
                // session.
                if (freeSpaceBytes < 1024 * 1024 * 100) {
                    Analytics.getInstance(getApplicationContext()).logAction("TOAST_NO_SPACE_SECOND", "录制过程中空间不足弹出toast");
                    // Stops without the success bookkeeping. No database entry, counter update or
                    // info window comes from this call.
                    stopRecorder(false);
                    if (handler != null) {
                        // The toast waits 2.5 s after the stop. If onDestroy clears the handler
                        // first, the toast never appears.
                        handler.postDelayed(() -> {
                            if (getApplicationContext() != null) {
                                Toast.makeText(getApplicationContext(), getString(R.string.string_low_storage_text),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }, 2500);
                    }
                }
                lastStorageCheckTime = System.currentTimeMillis();
            }
        }

    };
    private long lastStorageCheckTime = 0;

    //剩余空间大小
    private long freeSpaceBytes = 0;


    /**
     * Fixed AAC settings: 80,000 bps, 44,100 Hz, one channel, profile value 1, with a named
     * software encoder. A new config object is returned on each call.
     */
    private AudioEncodeConfig createAudioConfig() {
        String codec = "OMX.google.aac.encoder";
        String mime = "audio/mp4a-latm";//aac
        int bitrate = 80 * 1000;
        int samplerate = 44100;
        int channelCount = 1;
        int profile = 1;
        return new AudioEncodeConfig(codec, mime, bitrate, samplerate, channelCount, profile);
    }

    /**
     * Write-storage permission is always required, and record-audio permission is checked only
     * when the audio preference is on. With audio off, hasAudioPermission stays true and only
     * storage decides the result.
     */
    private boolean hasRecordPermissions() {
        PackageManager pkgManager = getPackageManager();
        boolean hasWriteSdcardPermission =
                PackageManager.PERMISSION_GRANTED == pkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName());

        boolean hasAudioPermission = true;
        if (Prefs.isVideoAudio(this)) {
            hasAudioPermission = PackageManager.PERMISSION_GRANTED == pkgManager.checkPermission("android.permission.RECORD_AUDIO", getPackageName());
        }
        return hasWriteSdcardPermission & hasAudioPermission;
    }

    /**
     * Listens for screen off/on, user unlock and the app's own "<package>.capture" action. On API
     * 33+ the receiver is registered as not exported, so the custom action can come only from
     * within the app, while the system screen broadcasts still arrive.
     */
    private void registerScreenReceiver() {
        screenStateReceiver = new ScreenStateReceiver();
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        // 用户解锁
        screenStatusIF.addAction(Intent.ACTION_USER_PRESENT);
        //后台截图广播
        screenStatusIF.addAction(getPackageName() + ".capture");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(screenStateReceiver, screenStatusIF, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(screenStateReceiver, screenStatusIF);
        }
    }

    /**
     * 恢复录制器设置
     */
    private void resetRecordSettings() {
        // Posts ProReadyEvent on the default EventBus so subscribers learn that the recording has
        // finished. The one-time watermark personalisation flag is then cleared.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ProReadyEvent());
        Prefs.putBooleanPrefWithFile(this, "VideoEditor", "personalize_watermark_once", false);

        // The resolution preference defaults to 1. Values 0, 1 and 2 each clear their own
        // per-resolution flag, and any other value clears none.
        int dk = Prefs.getVideoResolution(this, 1);
        if (dk == 0) {
            Prefs.putIntPref(this, "RECORD_2K", 0);
        } else if (dk == 1) {
            Prefs.putIntPref(this, "record_1080p_float", 0);
        } else if (dk == 2) {
            Prefs.putIntPref(this, "RECORD_720P", 0);
        }
        // Recomputes the preferred resolution for the current orientation preference (default 2)
        // against the best AVC encoder's limits. Passing null means no codec name is written out.
        VideoCodecUtils.selectBestResolution(this, Prefs.getVideoOrientation(this, 2), selectAvcCapabilities(null));
    }

    /**
     * Stores one finished recording in the video table and returns its full path for
     * reportRecordDuration. The url field gets the bare file name, name gets the full path, path
     * gets the day as yyyy-MM-dd, thumbnailPath gets the formatted duration and title gets the
     * file size. stopRecorder runs it on a worker thread because it reads the video file and
     * writes to the database.
     */
    private String saveRecordingMetadata() {
        String finalOutputPath = StartRecorderBackgroundActivity.getSaveDirectory(getApplicationContext()) + "/" + fileName;
        VideoItem videoItem = new VideoItem();
        videoItem.setUrl(fileName);
        videoItem.setName(finalOutputPath);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        videoItem.setPath("" + sdf.format(date));

        //获取视频时长
        int startEnd[] = Tools.getVideoRealWidthHeight(finalOutputPath);
        // Index 3 of the returned array is used as the duration in milliseconds; it is formatted
        // as min:sec here and divided by 1000 below.
        Logger.error(TAG, "orT:" + startEnd[3]);
        String t = SystemUtility.getTimeMinSecNoMilliFormt(startEnd[3]);
        Logger.error(TAG, "t:" + t);
        // Integer division truncates, so 30,999 ms gives 30 and falls into the 0–30 s bucket,
        // while 31,000 ms gives 31 and falls into 30–60 s.
        int duration = (startEnd[3] / 1000);
        Logger.error(TAG, "t/1000:" + duration);
        // Each bucket includes its upper bound: ≤30 s, ≤60 s, ≤600 s, ≤1800 s, and everything
        // longer goes to the last bucket.
        if (duration <= 30) {
            Analytics.getInstance(getApplicationContext()).logAction("RECORD_SUCCESS_0_30S",
                    TAG);
        } else if (duration <= 60) {
            Analytics.getInstance(getApplicationContext()).logAction("RECORD_SUCCESS_30_60S",
                    TAG);
        } else if (duration <= 60 * 10) {
            Analytics.getInstance(getApplicationContext()).logAction("RECORD_SUCCESS_60_10MIN",
                    TAG);
        } else if (duration <= 60 * 30) {
            Analytics.getInstance(getApplicationContext()).logAction("RECORD_SUCCESS_10_30MIN",
                    TAG);
        } else {
            Analytics.getInstance(getApplicationContext()).logAction("RECORD_SUCCESS_30MIN_MORE",
                    TAG);
        }
        videoItem.setThumbnailPath(t);
        //设置视频宽高
        videoItem.setPosition(0);
        // The title carries the file size text, which FileUtil computes from the final path.
        videoItem.setTitle("" + FileUtil.getFileSize(finalOutputPath));
        // The insert runs on the calling thread, which is the worker thread started in
        // stopRecorder.
        VideoDao dao = new VideoDao(getApplicationContext());
        dao.insertVideo(videoItem);
        return finalOutputPath;
    }

    /**
     * On API 23+ the small window is shown only if overlay permission has been granted. Below API
     * 23 there is no runtime overlay permission, so the window is shown every time.
     */
    private void adjustOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getApplicationContext())) {
                FloatWindowManager.showSmallWindow(getApplicationContext(), false);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            FloatWindowManager.showSmallWindow(getApplicationContext(), false);
        }
    }

    /**
     * Only runs when the pro flag is not yet set. Two device brands get a different notification
     * layout; both use id 34. onCreate calls this on API 26+.
     */
    private void startForegroundNotification() {
        if (!Prefs.isProFlagSet(getApplicationContext())) {
            RecorderNotification mRecorderNotification = new RecorderNotification(getApplicationContext());
            if (Build.MANUFACTURER.equals("OPPO") || Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                startForeground(34, mRecorderNotification.buildXiaomiUpdateNotification(false));
            } else {
                startForeground(34, mRecorderNotification.buildUpdateNotification(false));
            }
        }
    }

    /**
     * Turns the countdown preference into a start delay. 0 means 100 ms, 1 means 4 s, 2 means 6 s
     * and 3 means 11 s; any other value keeps 100 ms and shows no window. Values 1–3 show the
     * countdown window and hide the small window, and 0 shows the small window only when the
     * float-window preference is off.
     */
    private void startRecordingDelayed() {
        Logger.info("new", "startRecorder is passed!");
        Context mContext = getApplicationContext();
        long delay = 100;
        if (mRecorder == null) {
            return;
        }
        // The preference default is 1. For example, a stored 2 gives delay = 6000 ms before start2
        // runs.
        if (Prefs.getCountdown(getApplicationContext(), 1) == 0) {
            if (!Prefs.isVideoFloatWindow(getApplicationContext())) {
                FloatWindowManager.showSmallWindow(mContext, false);
            }
        } else if (Prefs.getCountdown(getApplicationContext(), 1) == 1) {
            delay = 4 * 1000;
            FloatWindowManager.showFeedbackWindow(mContext);
            FloatWindowManager.hideSmallWindow(getApplicationContext());
        } else if (Prefs.getCountdown(getApplicationContext(), 1) == 2) {
            delay = 6 * 1000;
            FloatWindowManager.showFeedbackWindow(mContext);
            FloatWindowManager.hideSmallWindow(getApplicationContext());
        } else if (Prefs.getCountdown(getApplicationContext(), 1) == 3) {
            delay = 11 * 1000;
            FloatWindowManager.showFeedbackWindow(mContext);
            FloatWindowManager.hideSmallWindow(getApplicationContext());
        }
        // A stop can arrive during the countdown and set mRecorder to null, so the recorder is
        // checked again before start2.
        handler.postDelayed(() -> {
            if (mRecorder != null) {
                mRecorder.start2();
            }
            if (pauseStateReceiver != null) {
                pauseStateReceiver = new PauseStateReceiver();
            }
            registerReceiver(pauseStateReceiver, new IntentFilter());
            // A true pro flag marks a session as running. onSensorChanged and
            // startForegroundNotification read it, and stopRecorder(true) and onDestroy clear it.
            Prefs.setProFlag(getApplicationContext(), true);
            FloatingWindowSetter.applyFloatingWindow(getApplicationContext(), false);
            if (handler != null && storageCheckTask != null) {
                // The first storage tick runs 1 s after the recorder starts. From then on the
                // 5-second message loop takes over.
                handler.postDelayed(storageCheckTask, 1000);
            }
        }, delay);
    }


    /**
     * Registers for event ids, creates the main-looper handler, subscribes to the accelerometer
     * and goes to the foreground on API 26+. The handler must exist before any command arrives,
     * because startRecordingDelayed and handleRecordResult post to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // onMessage handles ids 109 (exit), 200 (resume), 201 (pause) and 202 (orientation). Id
        // 110 is registered but falls through to the default branch.
        EventCenter.getInstance().addListener(109, this);
        EventCenter.getInstance().addListener(110, this);
        EventCenter.getInstance().addListener(200, this);
        EventCenter.getInstance().addListener(201, this);
        EventCenter.getInstance().addListener(202, this);
        //注册锁屏
        registerScreenReceiver();
        exportInfo = ImageLoader.getInstance(getApplicationContext());
        // Uses the main looper, so toasts, window calls and the delayed start run on the UI
        // thread.
        handler = new ServiceHandler(Looper.getMainLooper());
        serviceContext = this;
        SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        vibrator = (Vibrator) serviceContext.getSystemService(VIBRATOR_SERVICE);

        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {

            // Devices without an accelerometer get no listener, and shake-to-stop then does
            // nothing.
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
    }

    /**
     * Undoes onCreate. Removing all callbacks and messages drops any pending countdown start,
     * storage tick and posted result work, and setting handler to null makes later null checks
     * skip scheduling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().removeListener(201, this);
        EventCenter.getInstance().removeListener(200, this);
        EventCenter.getInstance().removeListener(202, this);
        EventCenter.getInstance().removeListener(109, this);
        EventCenter.getInstance().removeListener(110, this);
        // Clears the running flag so shake handling and the notification logic stop treating a
        // session as active.
        Prefs.setProFlag(this, false);

        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
        }
        if (pauseStateReceiver != null) {
            unregisterReceiver(pauseStateReceiver);
        }
        //让Handler移除所有未执行完成的任务。
        if (handler != null) {
            // Passing null as the token removes every pending runnable and message, not just the
            // ones posted with a specific token.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mediaProjection = null;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

    }

    /**
     * Acts only while a session is running and the shake-to-stop preference is on. A reading of 17
     * m/s² or more on any axis counts as a shake; a phone held still reads about 9.8 on one axis.
     * The stop-by-shake flag is set afterwards so that later analytics can report how the session
     * ended.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Prefs.isProFlagSet(getApplicationContext()) && Prefs.isOpenShakeStopRecord(getApplicationContext())) {
            //当前监听的是加速度
            int sensorType = event.sensor.getType();
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                float X_lateral = event.values[0];
                float Y_longitudinal = event.values[1];
                float Z_vertical = event.values[2];
                // For example, values (3, 18, 9) trigger because |18| ≥ 17, while (12, 12, 5) do
                // not, even though their combined magnitude is higher.
                if (Math.abs(X_lateral) >= 17 || Math.abs(Y_longitudinal) >= 17 || Math.abs(Z_vertical) >= 17) {
                    // The vibration is skipped when ClickThrottle reports a repeat within 5000 ms.
                    // The stop below still runs on every reading over the threshold.
                    if (!ClickThrottle.isRapidRepeat(5000)) {
                        vibrator.vibrate(100);
                    }

                    stopRecorder(false);
                    Prefs.setStopByShakePhone(getApplicationContext(), true);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * On API 26+ this rebuilds the static projection from the "code" and "data" extras before the
     * action is read, so it happens for every command, including exit and stop. A failure is only
     * printed and leaves the previous projection in place. A null intent does nothing but return
     * the default result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action;
            int resultCode;
            Intent data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // -1 is the fallback result code when the extra is missing.
                resultCode = intent.getIntExtra("code", -1);
                data = intent.getParcelableExtra("data");
                try {
                    mediaProjection = ((MediaProjectionManager)
                            getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                            .getMediaProjection(resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            action = intent.getStringExtra("action");
            Log.i("开始录制***", String.valueOf(action));

            //关闭屏幕录制
            if (action != null && action.equals("video_exit")) {
                // "video_exit" stops without success bookkeeping and then stops the service, which
                // leads to onDestroy.
                AnalyticsEvents.logEvent(this, "NOTIF_CLICK_EXIT");
                Analytics.getInstance(this).logAction("NOTIF_CLICK_EXIT", TAG);
                stopAndExit();
                //开始屏幕录制
            } else if (action != null && action.equals("start_record")) {
                //点击录制按钮将设置界面隐藏
                FloatWindowManager.hideSmallWindow(this);
                // "start_record" hides the small window first so it does not appear in the
                // capture, then builds and starts the recorder.
                AnalyticsEvents.logEvent(this, "NOTIF_CLICK_RECORD");
                Analytics.getInstance(this).logAction("NOTIF_CLICK_RECORD", TAG);
                Analytics.getInstance(this).logAction("NEW2_NOTIF_CLICK_RECORD", "TEMPLLOG");
                startRecording();
                //停止屏幕录制
            } else if (action != null && action.equals("notifStop")) {
                AnalyticsEvents.logEvent(this, "NOTIF_CLICK_STOP");
                Analytics.getInstance(this).logAction("NOTIF_CLICK_STOP", TAG);
                Analytics.getInstance(this).logAction("NEW2_NOTIF_CLICK_STOP", "TEMPLLOG");
                // "notifStop" stops without success bookkeeping and shows the small window again.
                stopRecorder(false);
                FloatWindowManager.showSmallWindow(this, false);
            }
        }
        // The default Service result, which for current target SDKs is START_STICKY, so the system
        // may restart the service with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 权限受限处理
     */
    private void showPermissionDenied() {
        if (mRecorder == null) {
            return;
        }
        Toast.makeText(this, "Permission denied! Screen recorder is cancel", Toast.LENGTH_SHORT).show();
        stopRecorder(false);
    }

    /**
     * Builds the H.264 encoder settings. It starts from the preset size for the resolution
     * preference (default 2) and optionally replaces the height from the user's aspect ratio. It
     * makes the size landscape, aligns and clamps it to the chosen encoder's limits, then orders
     * width and height by the orientation preference. Bitrate and frame rate come from lookup
     * tables. As a side effect it sets orientationMode.
     */
    private VideoEncodeConfig createVideoConfig() {
        if (avcCodecs == null) {
            avcCodecs = VideoCodecUtils.findEncodersForType("video/avc");
        }
        int lg = Prefs.getVideoResolution(getApplicationContext(), 2);
        int[] whs = VideoCodecUtils.resolutionSize(lg);
        int width = whs[0];
        int height = whs[1];
        // Scale relative to 1080 px, later used to size the watermark. For example, a 720-wide
        // preset gives 0.667.
        float widthRatio = width / 1080f;

        // A non-zero aspect value overrides the preset height. For example, width 1080 with ratio
        // 0.5625 gives 1080 / 0.5625 = 1920.
        if (UserPrefs.getWidthHeightScale(getApplicationContext()) != 0) {
            height = (int) (width / UserPrefs.getWidthHeightScale(getApplicationContext()));
        }

        // Odd heights drop by one (1081 → 1080), keeping the height even as 4:2:0 video needs.
        if ((height & 1) == 1) {
            height -= 1;
        }

        // A one-element array serves as an out-parameter that receives the chosen encoder's name.
        String[] codecName = new String[1];
        MediaCodecInfo.VideoCapabilities capabilities = selectAvcCapabilities(codecName);
        Range<Integer> supportH = capabilities.getSupportedHeights();
        Range<Integer> supportW = capabilities.getSupportedWidths();

        // Logging only. getSupportedHeightsFor and getSupportedWidthsFor throw
        // IllegalArgumentException for an unsupported size, hence the catch.
        try {
            Logger.error("support H:" + supportH.getLower() + "~" + supportH.getUpper());
            Logger.error("support W:" + supportW.getLower() + "~" + supportW.getUpper());
            Logger.error("the height for supporting W:" + width + " is: " +
                    capabilities.getSupportedHeightsFor(width));
            Logger.error("the width for supporting H:" + height + " is: " +
                    capabilities.getSupportedWidthsFor(height));
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error(t);
        }

        int widthPixel;
        int heightPixel;
        // Puts the longer side in widthPixel. For example, 1080x1920 becomes 1920x1080; a size
        // that is already landscape passes unchanged.
        if (width < height) {
            widthPixel = Math.max(width, height);
            heightPixel = Math.min(width, height);
        } else {
            widthPixel = width;
            heightPixel = height;
        }
        // Rounds down to the encoder's width alignment. With alignment 16, 1920 stays 1920 and
        // 1000 becomes 992.
        widthPixel = widthPixel / capabilities.getWidthAlignment() * capabilities.getWidthAlignment();
        if (widthPixel < supportW.getLower()) {
            widthPixel = supportW.getLower();
        }
        // An over-wide frame keeps its aspect ratio. With an upper limit of 1280, 1920x1080
        // becomes 1280x(1080*1280/1920) = 1280x720. The long cast keeps the product from
        // overflowing.
        if (widthPixel > supportW.getUpper()) {
            heightPixel = (int) ((long) heightPixel * supportW.getUpper() / widthPixel);
            widthPixel = supportW.getUpper();
        }


        // Rounds down to the height alignment. With alignment 16, 1080 becomes 67 * 16 = 1072.
        heightPixel = heightPixel / capabilities.getHeightAlignment() * capabilities.getHeightAlignment();
        if (heightPixel < supportH.getLower()) {
            heightPixel = supportH.getLower();
        }
        if (heightPixel > supportW.getUpper()) {
            heightPixel = supportW.getUpper();
        }


        // Orientation preference, default 2. 0 is portrait (short side becomes the width), 1 is
        // landscape, and 2 follows the screen orientation at start. Any other value keeps
        // landscape order and leaves orientationMode unchanged.
        int viewOr = Prefs.getVideoOrientation(getApplicationContext(), 2);

        int defaultWidth;
        int defaultHeight;
        // Portrait example: 1920x1072 is emitted as 1072 wide by 1920 high.
        if (viewOr == 0) {
            orientationMode = 0;
            defaultWidth = heightPixel;
            defaultHeight = widthPixel;
        } else if (viewOr == 1) {
            orientationMode = 1;
            defaultWidth = widthPixel;
            defaultHeight = heightPixel;
        } else if (viewOr == 2) {
            //由系统判断录制方向
            //获取当前系统屏幕方向
            if (!OrientationDetector.isLandscape(this)) {
                //如果系统方向是竖屏
                orientationMode = 0;
                defaultWidth = heightPixel;
                defaultHeight = widthPixel;
            } else {
                //如果系统方向是横屏
                orientationMode = 1;
                defaultWidth = widthPixel;
                defaultHeight = heightPixel;
            }
        } else {
            defaultWidth = widthPixel;
            defaultHeight = heightPixel;
        }
        Logger.info("defaultWidth", "width =" + defaultWidth + "  height =" + defaultHeight +
                "===" +
                (defaultHeight & 1) + "===" + ((defaultHeight + 1) & 1));
        //Video bitrate    0——12Mb/s,1——8Mb/s，2——5Mb/s，3——4Mb/s，4——3Mb/s，5——2Mb/s，6——1.5Mb/s，7——1Mb/s
        int bitrate = 0;
        if (Prefs.getVideoQuality(getApplicationContext(), 5) == 0) {
            bitrate = 12 * 1000;
        } else if (Prefs.getVideoQuality(getApplicationContext(), 5) == 1) {
            bitrate = 8 * 1000;
        } else if (Prefs.getVideoQuality(getApplicationContext(), 5) == 2) {
            bitrate = 5 * 1000;
        } else if (Prefs.getVideoQuality(getApplicationContext(), 5) == 3) {
            bitrate = 4 * 1000;
        } else if (Prefs.getVideoQuality(getApplicationContext(), 5) == 4) {
            bitrate = 3 * 1000;
        } else if (Prefs.getVideoQuality(getApplicationContext(), 5) == 5) {
            bitrate = 2 * 1000;
        } else if (Prefs.getVideoQuality(getApplicationContext(), 5) == 6) {
            bitrate = 1500;
        } else if (Prefs.getVideoQuality(getApplicationContext(), 5) == 7) {
            bitrate = 1 * 1000;
        }
        //movie framerate
        int framerate = 0;
        // The fps index (default 2, which gives 40) maps to frames per second. An index outside
        // 0–5 leaves 0.
        if (Prefs.getVideoFps(getApplicationContext(), 2) == 0) {
            framerate = 60;
        } else if (Prefs.getVideoFps(getApplicationContext(), 2) == 1) {
            framerate = 50;
        } else if (Prefs.getVideoFps(getApplicationContext(), 2) == 2) {
            framerate = 40;
        } else if (Prefs.getVideoFps(getApplicationContext(), 2) == 3) {
            framerate = 30;
        } else if (Prefs.getVideoFps(getApplicationContext(), 2) == 4) {
            framerate = 25;
        } else if (Prefs.getVideoFps(getApplicationContext(), 2) == 5) {
            framerate = 15;
        }
        int iframe = 1;
        String codecName1 = codecName[0];
        String mime = MediaFormat.MIMETYPE_VIDEO_AVC;

        // Bitrate is converted to bits per second here, and widthRatio becomes the config's scale,
        // which the watermark placement uses.
        return new VideoEncodeConfig(defaultWidth, defaultHeight, bitrate * 1000, framerate, iframe, codecName1, mime, null, widthRatio);
    }

    /**
     * 启动录制
     */
    private void startRecording() {
        // Builds the video config, which also sets orientationMode, and an audio config only when
        // the audio preference is on.
        videoConfig = createVideoConfig();
        boolean isNeedAudio = Prefs.isVideoAudio(getApplicationContext());
        Logger.error(TAG, "config audio:" + isNeedAudio);
        audioConfig = isNeedAudio ? createAudioConfig() : null; // audio can be null
        if (videoConfig == null) {
            Log.i("开始录制***", "mVideo is null");
            Toast.makeText(this, "Create ScreenRecorder failure", Toast.LENGTH_SHORT).show();
            adjustOverlayPermission();
            if (mediaProjection != null) {
                mediaProjection.stop();
            }


            return;
        }
        File dir = StartRecorderBackgroundActivity.getSaveDirectory(getApplicationContext());
        // A save directory that neither exists nor can be created ends the start before any
        // recorder is made.
        if (!dir.exists() && !dir.mkdirs()) {
            showPermissionDenied();
            return;
        }
        // The file name is the local time as yyyyMMdd-HHmmss plus the final size, for example
        // "<stamp>-1072x1920.mp4". Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        final String fileName = format.format(new Date())
                + "-" + videoConfig.width + "x" + videoConfig.height
                + ".mp4";
        this.fileName = fileName;

        outputFile = new File(dir, fileName);
        Logger.error(TAG, "Create recorder with :" + videoConfig + " \n " + audioConfig + "\n " + outputFile);
        mRecorder = new ScreenRecorder(this);

        Bitmap mBit = ((BitmapDrawable) getDrawable(R.drawable.watermark)).getBitmap();
        mRecorder.setOverlayBitmap(mBit);

        // The watermark is scaled from a 240x150 base. At scale 1: 240/1.8 = 133 and 150/1.8 = 83.
        // Offsets subtract half of that plus a scaled margin from the frame size, so a 1080x1920
        // frame gives w = 1080 − (66 + 94) = 920 and h = 1920 − (41 + 64) = 1815.
        int newWidth = (int) (240 * videoConfig.scale / 1.8f);
        int newHeight = (int) (150 * videoConfig.scale / 1.8f);

        int w = videoConfig.width - (newWidth / 2 + (int) (94.0f * videoConfig.scale));
        int h = videoConfig.height - (newHeight / 2 + (int) (videoConfig.scale * 64.0f));
        mRecorder.setOffsetAndScale(w, h, newWidth, newHeight);
        mRecorder.setZoom(1f);
        //水印开启时机
        /*
         * 分析是否已经激活专业版(去除水印)
         */
        boolean nowActivateFlag = !AppStatusUtil.isPro(this);
        // nowActivateFlag is true for non-pro users. A stored "watermark" value of 1 is consumed
        // once: it is reset to 0, the water flag is set, and this recording runs without the
        // overlay. On the next non-pro recording "watermark" is 0, so the overlay is on again.
        boolean activateFlagOld = Prefs.getWaterFlag(this, nowActivateFlag);
        if (nowActivateFlag && Prefs.getIntPref(this, "watermark", 0) == 1) {
            Prefs.putIntPref(this, "watermark", 0);
            Prefs.setWaterFlag(this, true);
            nowActivateFlag = false;
            activateFlagOld = false;
        }

        mRecorder.setOverlayEnabled(nowActivateFlag || activateFlagOld);


        mRecorder.setMediaProjection(mediaProjection);
        mRecorder.setOutputPath(outputFile.getAbsolutePath());
        // 开启录音
        mRecorder.setAudioEnabled(isNeedAudio);

        // Rotation rules. In mode 0, a landscape screen records rotated 270° with width and height
        // swapped. In mode 1, a portrait screen records rotated 90° with the swap. The other
        // combinations record as-is. Event 202 reapplies the same rules when the orientation
        // changes.
        if (orientationMode == 0) {
            //录制方向跟随系统方向(当出现系统方向和录制方向相反时，旋转画面)
            if (OrientationDetector.isLandscape(this)) {
                mRecorder.setRotation(270);
                mRecorder.setSwapped(true);
            } else {
                mRecorder.setRotation(0);
                mRecorder.setSwapped(false);
            }
        } else if (orientationMode == 1) {
            //录制方向跟当前场景方向:系统横屏画面正方向，竖屏画面旋转90度
            if (OrientationDetector.isLandscape(this)) {
                mRecorder.setRotation(0);
                mRecorder.setSwapped(false);
            } else {
                mRecorder.setRotation(90);
                mRecorder.setSwapped(true);
            }
        }
        // The final encoder size, bitrate in bps and frame rate go to the recorder together.
        mRecorder.setSourceSize(videoConfig.width, videoConfig.height, videoConfig.bitrate, videoConfig.framerate);


        mRecorder.setEncoderListener(new VideoEncoder2.EncoderListener() {


            @Override
            public void onProgress(long presentationTime) {
                // Each encoded frame's timestamp advances the shared elapsed-time counters.
                updateRecordDuration(presentationTime, outputFile);
            }

            @Override
            public void onCreate() {
                Logger.error(TAG, "onCreate");
            }

            @Override
            public void onStopped() {
                // Clears the recorder before handleRecordResult, whose stopRecorder(true) then
                // skips calling stop a second time.
                mRecorder = null;
                handleRecordResult(null, outputFile);

            }

            @Override
            public void onReleased() {
            }

        });
        // When audio is requested, both permissions are checked before the countdown starts.
        // Without audio the countdown starts directly.
        if (isNeedAudio && !hasRecordPermissions()) {
            showPermissionDenied();
        } else {
            startRecordingDelayed();
        }
    }

    /**
     * Stops without success handling, then stops the service; onDestroy follows and releases
     * receivers and the handler.
     */
    private void stopAndExit() {
        //退出录制不需要显示小窗口
        stopRecorder(false);
        stopSelf();
    }

    /**
     * 处理录屏结果
     */
    private void handleRecordResult(Throwable exception, File outputFile) {
        if (handler != null) {
            handler.post(() -> {
                stopRecorder(true);
                new MediaScanner(getApplicationContext(), new File(outputFile.getAbsolutePath()), new RecorderServiceListener(this));
            });
        }

        if (handler != null) {
            handler.post(() -> {
                // 响应UI逻辑
                if (exception != null) {
                    Toast.makeText(getApplicationContext(), "Recorder error ! See logcat for more details", Toast.LENGTH_SHORT).show();

                    if (Prefs.isStopByShakePhone(getApplicationContext())) {
                        // 摇动手机结束录制一次
                        Prefs.setStopByShakePhone(getApplicationContext(), false);
                        Analytics.getInstance(getApplicationContext()).logAction("RECORD_BYSHAKE_FAIL", "摇动手机录制失败");
                    }
                    exception.printStackTrace();
                    outputFile.delete();
                } else {
                    // The scan broadcast asks the media scanner to index the new file so gallery
                    // apps can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setData(Uri.fromFile(outputFile));
                    sendBroadcast(intent);

                }
            });
        }
    }

    /**
     * Lets a caller store a projection before starting the service. On API 26+ onStartCommand
     * overwrites it with one built from the intent extras.
     */
    public static void setMediaProjection(MediaProjection mediaProjection) {
        StartRecorderService.mediaProjection = mediaProjection;
    }


    /**
     * Find the best practical Capabilities on multi MediaCodecInfo.
     * <p>
     * 1.select the AVC MediaCodecInfo
     * 2.the max Width/Height value for Capabilities
     * 3.the MediaCodecInfo which be same with 1 and 2 will be select the best one.
     */
    private MediaCodecInfo.VideoCapabilities selectAvcCapabilities(String[] outCodecName) {
        if (avcCodecs == null) {
            avcCodecs = VideoCodecUtils.findEncodersForType("video/avc");
        }
        Range<Integer> maxWidth = new Range<>(0, 0);
        Range<Integer> maxHeight = new Range<>(0, 0);

        MediaCodecInfo bestCodecInfo = avcCodecs[0];
        if (avcCodecs.length > 1) {
            for (MediaCodecInfo codecInfo : avcCodecs) {
                String[] types = codecInfo.getSupportedTypes();

                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
                if (capabilities != null) {
                    Range<Integer> widthRange = capabilities.getVideoCapabilities().getSupportedWidths();
                    Range<Integer> heightRange = capabilities.getVideoCapabilities().getSupportedHeights();

                    //compare width
                    boolean widthB = widthRange.getUpper() >= maxWidth.getUpper();
                    //compare Height
                    boolean heightB = heightRange.getUpper() >= maxHeight.getUpper();

                    if (widthB && heightB) {
                        bestCodecInfo = codecInfo;
                        maxWidth = widthRange;
                        maxHeight = heightRange;
                        Logger.error("max:" + widthRange + "x" + heightRange + " name:" + codecInfo.getName() + " " +
                                Arrays.toString(types));
                    }
                }
            }
        } else {
            Logger.error("only one AVC CODEC:" + maxWidth + "x" + maxHeight +
                    " name:" + bestCodecInfo.getName());
        }
        // outCodecName is optional. resetRecordSettings passes null, and createVideoConfig passes
        // an array to receive the name.
        if (outCodecName != null) {
            outCodecName[0] = bestCodecInfo.getName();
        }
        return bestCodecInfo.getCapabilitiesForType("video/avc").getVideoCapabilities();
    }

    /**
     * Timestamps arrive in microseconds. The first one becomes the base, and the elapsed time in
     * milliseconds is kept as a running maximum, so it never goes backwards. Example: base
     * 5,000,000 µs and pts 8,500,000 µs give 3500 ms. Both fields are reset to 0 in
     * stopRecorder(true).
     */
    private void updateRecordDuration(long presentationTimeUs, File outputFile) {
        if (StartRecorderBackgroundActivity.lastRecordTime <= 0) {
            StartRecorderBackgroundActivity.lastRecordTime = presentationTimeUs;
        }

        long d = (presentationTimeUs - StartRecorderBackgroundActivity.lastRecordTime) / 1000;
        if (StartRecorderBackgroundActivity.lastCheckTime < d) {
            StartRecorderBackgroundActivity.lastCheckTime = d;
        }
    }

    private void stopRecorder(boolean recordSuccess) {
        Logger.info("new", "stopRecorder is passed!");
        // Safe to call repeatedly. A second call finds mRecorder null and skips stop.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        // true runs the full success path: preference reset, pausing of window tasks, database
        // save, counters, info window and analytics. false only stops the recorder.
        if (recordSuccess) {

            /*
             * 重置录制器参数
             * 1.专业版录制关闭
             * 2.悬浮窗任务停止
             * 3.恢复设置录制参数
             */
            resetRecordSettings();
            FloatingWindowSetter.resetFloatingWindow(this);
            if (handler != null) {
                // Removing all handler callbacks and messages ends the 5-second storage loop.
                handler.removeCallbacksAndMessages(null);
            }
            Prefs.setProFlag(getApplicationContext(), false);
            FloatWindowManager.floatingEnabled = false;
            // Save in db
            Prefs.setVideoCountFlag(getApplicationContext(), true);
            // Increments the stored recording count by one for each successful session.
            Prefs.setVideoCount(getApplicationContext(), Prefs.getVideoCount(getApplicationContext()) + 1);
            // Metadata save and duration reporting run on a new thread, because both read the
            // video file and one writes to the database.
            new Thread(() -> {
                reportRecordDuration(saveRecordingMetadata());
            }).start();
            FloatWindowManager.showInfoWindow(getApplicationContext(), exportInfo, outputFile.getAbsolutePath());
            AnalyticsEvents.logEvent(getApplicationContext(), "FLOAT_EXPORT_SHOW");
            Analytics.getInstance(getApplicationContext()).logAction("FLOAT_EXPORT_SHOW", TAG);

            // Prefs.isReady selects the camera or no-camera success event, and the flag is cleared
            // after use.
            Analytics.getInstance(getApplicationContext()).logAction(Prefs.isReady() ? "RECORD_SUCCESS_WITHCAMERA" : "RECORD_SUCCESS_NOCAMERA",
                    TAG);
            Prefs.setReady(false);

            boolean waterFlag = Prefs.getWaterFlag(this, !AppStatusUtil.isPro(this));
            Analytics.getInstance(getApplicationContext()).logAction(waterFlag ? "RECORD_SUCCESS_WATERMARK" :
                    "RECORD_SUCCESS_NOWATERMARK", TAG);
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK", "TEMPLLOG");
            if (Prefs.isStopByShakePhone(getApplicationContext())) {
                //摇动手机结束录制一次
                Prefs.setStopByShakePhone(getApplicationContext(), false);
                Analytics.getInstance(getApplicationContext()).logAction("RECORD_BYSHAKE_SUCCESS", "摇动手机录制成功");
            }
            Intent mIntent = new Intent("videoDbRefresh");
            sendBroadcast(mIntent);
            // Resets the shared duration counters so that the next session's first timestamp
            // becomes its new base.
            StartRecorderBackgroundActivity.lastCheckTime = 0;
            StartRecorderBackgroundActivity.lastRecordTime = 0;
        }

    }

    /**
     * Screen off either pauses or stops. It pauses only when the keep-recording preference and
     * Prefs.isProReady are both true; in that case the pause happens only if floating is not
     * already enabled, so a second screen-off leaves the state alone. Any other case stops without
     * success. The capture action takes a screenshot through the recorder's projection at the
     * stored real screen size, and does nothing without an active recorder.
     */
    class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(intentAction)) {
                Logger.info(TAG, "onReceive: 1");
            } else if (Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
                Logger.info(TAG, "onReceive: 2");
                //屏幕关闭时，按设置保持录制或停止录制
                if (Prefs.isScreenOffContinueRecording(context) && Prefs.isProReady()) {
                    if (!FloatWindowManager.floatingEnabled) {
                        pauseRecorderOnScreenOff(context);
                    }
                } else {
                    stopRecorder(false);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intentAction)) {
                Logger.info(TAG, "onReceive: 3");
            } else if ((StartRecorderService.this.getPackageName() + ".capture"
            ).equals(intentAction)) {
                if (mRecorder != null) {
                    ScreenRecorder.captureScreenshot(mRecorder.getMediaProjection(), context, Prefs.getScreenRealWidth(serviceContext), Prefs.getScreenRealHeight(serviceContext));
                }
            }
        }
    }


    /**
     * Reports the duration, taken from index 3 of the file info, in two ways. Fine buckets up to
     * 10 min, and coarse buckets that also fill the "Duration" parameter. Example: 95,000 ms logs
     * the 60S_120S event and "0-5". A duration of 0 or less logs neither and sends an empty
     * "Duration".
     */
    private void reportRecordDuration(String outputPath) {
        HashMap<String, String> recordVideoParameter = new HashMap<>();
        int startEnd[] = Tools.getVideoRealWidthHeight(outputPath);
        int renderT = ((startEnd[3]));
        if (renderT > 0 && renderT <= 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_LESS1S", "TEMPLLOG");
        } else if (renderT > 1000 && renderT <= 2 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_1S_2S", "TEMPLLOG");
        } else if (renderT > 2 * 1000 && renderT <= 3 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_2S_3S", "TEMPLLOG");
        } else if (renderT > 3 * 1000 && renderT <= 5 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_3S_5S", "TEMPLLOG");
        } else if (renderT > 5 * 1000 && renderT <= 10 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_5S_10S", "TEMPLLOG");
        } else if (renderT > 10 * 1000 && renderT <= 15 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_10S_15S", "TEMPLLOG");
        } else if (renderT > 15 * 1000 && renderT <= 30 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_15S_30S", "TEMPLLOG");
        } else if (renderT > 30 * 1000 && renderT <= 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_30S_60S", "TEMPLLOG");
        } else if (renderT > 60 * 1000 && renderT <= 2 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_60S_120S", "TEMPLLOG");
        } else if (renderT > 2 * 60 * 1000 && renderT <= 3 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_120S_180S", "TEMPLLOG");
        } else if (renderT > 3 * 60 * 1000 && renderT <= 5 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_180S_300S", "TEMPLLOG");
        } else if (renderT > 5 * 60 * 1000 && renderT <= 10 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_300S_600S", "TEMPLLOG");
        }
        String reportStr = "";
        if (renderT > 0 && renderT <= 5 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_0_5MIN", "TEMPLLOG");
            reportStr = "0-5";
        } else if (renderT > 5 * 60 * 1000 && renderT <= 10 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_5_10MIN", "TEMPLLOG");
            reportStr = "5-10";
        } else if (renderT > 10 * 60 * 1000 && renderT <= 15 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_10_15MIN", "TEMPLLOG");
            reportStr = "10-15";
        } else if (renderT > 20 * 60 * 1000 && renderT <= 30 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_20_30MIN", "TEMPLLOG");
            reportStr = "20-30";
        } else if (renderT > 30 * 60 * 1000 && renderT <= 60 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_30_60MIN", "TEMPLLOG");
            reportStr = "30-60";
        } else if (renderT > 60 * 60 * 1000) {
            Analytics.getInstance(getApplicationContext()).logAction("NEW2_RECORD_OK_60MINABOVE", "TEMPLLOG");
            reportStr = "60above";
        }
        recordVideoParameter.put("Duration", reportStr);
        // Preference indexes are turned into text labels for the event parameters. Any index not
        // listed maps to an empty string.
        recordVideoParameter.put("Orientation", Prefs.getVideoOrientation(getApplicationContext(), 2) == 2 ?
                "portait" : "landscape");
        recordVideoParameter.put("Audio", Prefs.isVideoAudio(getApplicationContext()) ? "audio" : "noaudio");
        recordVideoParameter.put("FPS", (Prefs.getVideoFps(getApplicationContext(), 3) == 0) ? "60" :
                (Prefs.getVideoFps(getApplicationContext(), 3) == 1) ? "50"
                        :
                        (Prefs.getVideoFps(getApplicationContext(), 3) == 2) ? "40" :
                                (Prefs.getVideoFps(getApplicationContext(), 3) == 3) ? "30" :
                                        (Prefs.getVideoFps(getApplicationContext(), 3) == 4) ? "25" :
                                                (Prefs.getVideoFps(getApplicationContext(), 3) == 5) ? "15" : ""
        );
        recordVideoParameter.put("Quality", (Prefs.getVideoQuality(getApplicationContext(), 2) == 0) ? "12" :
                (
                        (Prefs.getVideoQuality(getApplicationContext(), 2) == 1) ? "8" :
                                ((Prefs.getVideoQuality(getApplicationContext(), 2) == 2) == true ? "5" :
                                        ((Prefs.getVideoQuality(getApplicationContext(), 2) == 3) == true ? "4" :
                                                ((Prefs.getVideoQuality(getApplicationContext(), 2) == 4) == true ? "3" :
                                                        (Prefs.getVideoQuality(getApplicationContext(), 2) == 5) ? "2" :
                                                                (Prefs.getVideoQuality(getApplicationContext(), 2) == 6) ? "1.5"
                                                                        : (Prefs.getVideoQuality(getApplicationContext(), 2) == 7) ?
                                                                        "1" : "")))));
        recordVideoParameter.put("resolution", (Prefs.getVideoResolution(getApplicationContext(), 1) == 0) ? "1080" :
                ((Prefs.getVideoResolution(getApplicationContext(), 1) == 1) ? "720" :
                        (Prefs.getVideoResolution(getApplicationContext(), 1) == 2) ? "480" :
                                ((Prefs.getVideoResolution(getApplicationContext(), 1) == 3) ? "360" :
                                        (Prefs.getVideoResolution(getApplicationContext(), 1) == 4) ? "240" : "")));
        // All parameters travel in one RECORD_SUCCESS event, followed by a plain action log under
        // the same name.
        AnalyticsEvents.logEventWithParams(getApplicationContext(), "RECORD_SUCCESS", recordVideoParameter);
        Analytics.getInstance(getApplicationContext()).logAction("RECORD_SUCCESS", TAG);
    }

    /**
     * Event ids: 109 exits the service. 200 and 201 resume and pause an active recorder. 202
     * carries the new Configuration orientation as an Integer and reapplies the rotation rules
     * from startRecording. Id 110 and unknown ids do nothing.
     */
    @Override
    public void onMessage(EventMessage eventMessage) {
        if (eventMessage != null) {
            switch (eventMessage.getId()) {
                case 109:
                    stopAndExit();
                    break;
                case 200:
                    if (mRecorder != null) {
                        mRecorder.resume();
                    }
                    break;
                case 201:
                    if (mRecorder != null) {
                        mRecorder.pause();
                    }
                    break;
                // 屏幕方向变化
                case 202:
                    if (mRecorder == null) {
                        break;
                    }
                    // The payload is unboxed from Integer, and only ORIENTATION_LANDSCAPE is
                    // treated as landscape.
                    int orientationNow = (Integer) eventMessage.getPayload();
                    if (orientationMode == 0) {
                        //录制方向跟随系统方向(当出现系统方向和录制方向相反时，旋转画面)
                        if (orientationNow == Configuration.ORIENTATION_LANDSCAPE) {
                            mRecorder.setRotation(270);
                            mRecorder.setSwapped(true);
                        } else {
                            mRecorder.setRotation(0);
                            mRecorder.setSwapped(false);
                        }
                    } else if (orientationMode == 1) {
                        //录制方向跟当前场景方向:系统横屏画面正方向，竖屏画面旋转90度
                        if (orientationNow == Configuration.ORIENTATION_LANDSCAPE) {
                            mRecorder.setRotation(0);
                            mRecorder.setSwapped(false);
                        } else {
                            mRecorder.setRotation(90);
                            mRecorder.setSwapped(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pauses the recorder and flips the floating state. Through the bubble view's toggle when a
     * bubble exists, otherwise directly on the flag; the window setter then applies the resulting
     * state. The screen receiver calls it only while floatingEnabled is false, so the direct flip
     * turns it to true.
     */
    private void pauseRecorderOnScreenOff(Context context) {
        if (mRecorder != null) {
            mRecorder.pause();
        }
        if (FloatWindowManager.bubbleView != null) {
            FloatWindowManager.bubbleView.toggleRecordState();
        } else {
            FloatWindowManager.floatingEnabled = !FloatWindowManager.floatingEnabled;
        }
        FloatingWindowSetter.applyFloatingWindow(context, FloatWindowManager.floatingEnabled);
    }

    /**
     * No binding; the service is driven only through start intents and event messages.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Message 1 re-posts storageCheckTask, which in turn sends message 1 again five seconds later.
     * Together they form the storage-check loop, which ends when callbacks and messages are
     * removed.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //检测空间
                    post(storageCheckTask);
                    break;
                default:
                    break;
            }
        }
    }
}
