/*
 * Runs the checks that start a screen recording and hands the granted capture to
 * StartRecorderService, without a layout of its own. onCreate loads the native library and calls
 * startRecordingFlow, which resets daily counters, handles an earlier system UI failure, checks
 * free space and battery, and obtains audio permission before startCapture asks for screen
 * capture. Results come back through onActivityResult and onRequestPermissionsResult, keyed by
 * request code. Each result reruns the flow, sends the task to the background with the floating
 * window, or starts the service and finishes. The permissionRequested flag, shared by
 * requestScreenCapture, onActivityResult and onDestroy, marks a capture request whose result has
 * not yet arrived.
 */
package com.obsavel.videoeditor.windowmanager;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.ExportBackgroundConfig;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.systemui.SystemUIRequest;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.storage.StorageUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.Prefs;

import app.analytics.Analytics;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class StartRecorderBackgroundActivity extends AppCompatActivity {
  private static final String TAG = StartRecorderBackgroundActivity.class.getSimpleName();
  /**
   * Set in onCreate after the library loads and cleared in onDestroy; used as the context for
   * prefs, dialogs and permission checks.
   */
  private StartRecorderBackgroundActivity activityInstance;
  /**
   * 是否应用处于前台
   */
  public static boolean isForeground = true;
  public static long lastRecordTime = 0;
  public static long lastCheckTime = 0;
  private MediaProjectionManager mediaProjectionManager;
  private MediaProjection mediaProjection;
  /**
   * Usable bytes in the save directory, measured by the latest startRecordingFlow run.
   */
  private long freeSpaceBytes;
  /**
   * True from a successful launch of the capture request until its result arrives; startCapture
   * refuses a second launch while it is set, and onDestroy treats a still-set flag as a result
   * that never came.
   */
  private boolean permissionRequested = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the native library fails to load, the activity finishes and returns before
    // activityInstance is set and before the recording flow starts.
    try {
      Tools.loadFfmpegLibrary();
    } catch (UnsatisfiedLinkError ex) {
      Logger.error(TAG, ex.toString());
      Toast.makeText(this, "Can not load library !", Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    activityInstance = this;
    // The manager is needed by requestScreenCapture and by the handling of request code 100, so it
    // is obtained before the flow starts.
    mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    startRecordingFlow();
  }

  //----------------------------权限申请处理--------------------------------------------
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes match the launches in this class: 9 comes from the app details settings opened
    // by requestAudioPermission, 10 from the overlay settings opened by
    // showOverlayPermissionPrompt, and 100 from the capture intent in requestScreenCapture.
    switch (requestCode) {
      case 6:
        break;
      case 9:
        // On return from app settings, audio permission is checked again: if granted, the whole
        // flow restarts; if refused, the explanation dialog shows again.
        if (hasPermission(activityInstance, Manifest.permission.RECORD_AUDIO)) {
          startRecordingFlow();
        } else {
          showPermissionDialog();
        }
        break;
      case 10:
        // Whatever the outcome in the overlay settings, the task goes to the background and the
        // crash flag is cleared, so the next flow does not prompt again.
        minimizeToFloat();
        Prefs.setFlagSystemUiCrash(activityInstance, false);
        break;
      case 100:
        // if screen recording permission,mediaProjection will not be null,otherwise is null
        permissionRequested = false;
        // Below Android O the projection is created here, and a null projection is treated as
        // refusal. From O on, the activity does not create it; the service receives the result
        // code and data in the intent instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
          if (mediaProjection == null) {
            Log.e("@@", "media projection is null");
            Toast.makeText(activityInstance, R.string.string_refuse_premission_text, Toast.LENGTH_LONG).show();
            Analytics.getInstance(activityInstance).logAction("CRASH_SYSTEM_UI_TOAST", "用户拒绝权限crash");
            // The crash flag is set only while the first-crash flag is already set; once set, the
            // next flow opens the overlay prompt first.
            if (Prefs.isFirstSystemUiCrash(activityInstance)) {
              Prefs.setFlagSystemUiCrash(activityInstance, true);
            }
            minimizeToFloat();
            return;
          }
        }
        StartRecorderService.setMediaProjection(mediaProjection);
        // The full physical display size, including system bars, is stored for the service before
        // it starts.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        Prefs.setScreenRealWidth(activityInstance, size.x);
        Prefs.setScreenRealHeight(activityInstance, size.y);

        Intent intent = new Intent(this, StartRecorderService.class);
        intent.putExtra("action", "start_record");
        intent.putExtra("code", resultCode);
        intent.putExtra("data", data);
        startService(intent);

        // Besides a failed library load, this is the only path that finishes the activity; every
        // other path sends the task to the background instead.
        finishActivity();
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Sends the task to the background and shows the small floating window. From API 23 on, the
   * window appears only when drawing overlays is allowed; below 23 it always appears.
   */
  private void minimizeToFloat() {
    moveTaskToBack(true);
    if ((Build.VERSION.SDK_INT >= 23)) {
      if (Settings.canDrawOverlays(activityInstance)) {
        FloatWindowManager.showSmallWindow(getApplicationContext(), false);
      }
    } else if (Build.VERSION.SDK_INT < 23) {
      FloatWindowManager.showSmallWindow(getApplicationContext(), false);
    }
  }

  private void openSettingsPage() {
    Prefs.updateCameraSetting(this);
  }

  /**
   * Checks one runtime permission for the given context and logs the result; it never requests
   * anything.
   */
  public static boolean hasPermission(Context context, String permission) {
    boolean isGrant = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    Log.i("", "permission:" + permission + " grant:" + isGrant);
    return isGrant;
  }

  private void requestAudioPermission() {
    // shouldShowRequestPermissionRationale is false both before the first request and after a
    // permanent denial. In those cases the app details settings page opens with code 9; otherwise
    // the permission is requested directly with code 0.
    if (ActivityCompat.shouldShowRequestPermissionRationale(activityInstance, Manifest.permission.RECORD_AUDIO)) {
      ActivityCompat.requestPermissions(activityInstance, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
    } else {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", getPackageName(), null));
      startActivityForResult(intent, 9);
    }
  }

  private void showPermissionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.permission_title);
    builder.setMessage(R.string.text_refuse_premission);
    // Allow goes back to requestAudioPermission; Cancel abandons the recording and minimizes to
    // the floating window.
    builder.setPositiveButton(R.string.allow, (dialog, which) -> {
      requestAudioPermission();
    });

    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
      minimizeToFloat();
    });
    builder.show();
  }

  private void startCapture() {
    // Prevents launching the capture intent twice while one is outstanding, for example when
    // onNewIntent reruns the flow before the result returns.
    if (permissionRequested) {
      Logger.error(TAG, "startCaptureIntent permission request twice");
      return;
    }
    if ((Build.VERSION.SDK_INT >= 23)) {
      if (Settings.canDrawOverlays(StartRecorderBackgroundActivity.this)) {
      }
    }
    // Keeps a per-day counter in the resolution preference: on a new start date it resets to 0,
    // then each call adds one up to 4. Example: the first call of a day stores 1, and the fourth
    // and every later call that day store 4.
    boolean isStartTodayStart = UserPrefs.isStartDateToday(this);
    int resolution = UserPrefs.getResolution(this);
    if (!isStartTodayStart) {
      UserPrefs.setCurrentStartDate(this, System.currentTimeMillis());
      resolution = 0;
      UserPrefs.setResolution(this, 0);
    }
    if (resolution < 4) {
      resolution++;
      UserPrefs.setResolution(this, resolution);
    }
    //判断是否开启水印功能
    UserPrefs.hasWatermark(this);
    requestScreenCapture();
  }

  private void requestScreenCapture() {
    // The flag is set only after startActivityForResult returns. If the launch throws, the
    // exception is printed and the flag stays false, so a later call can try again.
    Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
    try {
      startActivityForResult(captureIntent, 100);
      Logger.error(TAG, "startCaptureIntent permission request fist");
      permissionRequested = true;
    } catch (Exception ex) {
      ex.printStackTrace();
    } catch (Error ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.i(null, "onRequestPermissionsResult requestCode:" + requestCode);
    switch (requestCode) {
      case 2:
        //相机权限
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Prefs.setCameraFuncFlag(this, true);
        } else {
          ToastManager.showResource(R.string.user_refuse_permission_camera_tip);
          Prefs.setCameraFuncFlag(this, false);
        }
        openSettingsPage();
        break;
      case 0:
        //录音权限
        startRecordingFlow();
        break;
      case 7:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startRecordingFlow();
        } else {
          showPermissionDialog();
        }
        break;
    }
  }

  public void finishActivity() {
    finish();
    Logger.info("finish =", "ofinish");
  }

  /**
   * 判断电量是否过低
   */
  public boolean isBatteryLow() {
    //Tool to get battery
    Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    // registerReceiver with a null receiver returns the last sticky battery broadcast without
    // registering anything. The raw EXTRA_LEVEL is compared with 20, and a missing level defaults
    // to -1, so it counts as low.
    if (batteryIntent != null) {
      int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      Logger.info(TAG, "level =" + level);
      if (level < 20) {
        return true;
      }
    }
    return false;
  }

  public void startRecordingFlow() {
    //是否隔天刷新，供UI层判断是否需要
    int prevDay = Prefs.getVideoDate(getApplicationContext());
    // Only the day of year is compared. Example: a stored 45 and a current 46 clear the video
    // count, set the day-changed flag and store 46.
    int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    if (prevDay != currentDay) {
      Prefs.setDayChanged(getApplicationContext(), true);
      Prefs.setVideoCount(getApplicationContext(), 0);
      Prefs.setVideoDate(getApplicationContext(), currentDay);
    }

    //判断是否是系统弹出框遮挡问题
    if (Prefs.isFlagSystemUiCrash(activityInstance)) {
      // After a recorded system UI failure, the overlay settings open and the flow stops here; the
      // flag is cleared on return with code 10. If no exported activity handles that intent, the
      // flag is cleared now and the flow continues.
      if (showOverlayPermissionPrompt(activityInstance)) {
        return;
      }
      Prefs.setFlagSystemUiCrash(activityInstance, false);
    }
    // The external cache directories are only logged, and null entries are skipped.
    File[] fs = getExternalCacheDirs();
    for (int i = 0; i < fs.length; i++) {
      if (fs[i] != null) {
        Logger.error(TAG, fs[i].getAbsolutePath());
      }
    }
    // Free space below 100 MB stops the flow before any permission request; a save directory that
    // cannot be created reports 0 bytes and also stops it.
    freeSpaceBytes = getFreeStorage(getApplicationContext());
    // 100 MB
    if (freeSpaceBytes < 104857600L) {
      Toast.makeText(this, getString(R.string.string_low_storage_text), Toast.LENGTH_SHORT).show();
      Analytics.getInstance(getApplicationContext()).logAction("TOAST_NO_SPACE_FIRST", "点击录制空间不足弹出toast");
      minimizeToFloat();
      return;
    }
    // Low battery only shows a warning, unless that warning is disabled in prefs; the flow still
    // continues.
    if (isBatteryLow() && !Prefs.isLowBatteryTipDisabled(activityInstance)) {
      ToastManager.show(getString(R.string.string_low_battery_text));
    }
    // Audio permission is needed only when audio recording is enabled; otherwise capture starts
    // directly.
    if (!Prefs.isVideoAudio(getApplicationContext())) {
      startCapture();
    } else {
      if (hasPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
        startCapture();
      } else {
        showPermissionDialog();
      }
    }
  }

  /**
   * Returns the usable bytes of the save directory, creating the directory first if it is absent;
   * returns 0 when mkdirs fails.
   */
  public static long getFreeStorage(Context context) {
    long freeStorage = 0;
    File dir = getSaveDirectory(context);
    Logger.error(TAG, "ptah:" + dir.getAbsolutePath());
    if (!dir.exists()) {
      if (dir.mkdirs()) {
        freeStorage = dir.getUsableSpace();
      }
    } else {
      freeStorage = dir.getUsableSpace();
    }
    String freeSize = StorageUtils.formatSize(freeStorage);
    Logger.error(TAG, "freeSize:" + freeSize);
    return freeStorage;
  }

  public static File getSaveDirectory(Context context) {
    // When the SD card is unavailable, the save path falls back to the public NEXRecorder
    // directory, which is persisted and announced through EventCenter. Any exception from showing
    // the toast is printed and ignored.
    if (!VideoCodecUtils.isSdCardAvailable(context)) {
      try {
        Toast.makeText(context, R.string.sd_card_change_tip, Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        e.printStackTrace();
      }
      File savePath;
      savePath = Environment.getExternalStoragePublicDirectory("NEXRecorder");
      Prefs.setSavePath(context, savePath.getAbsolutePath());
      EventCenter.getInstance().publish(ExportBackgroundConfig.startYear, null);
      return savePath;
    } else {
      String savePath = Prefs.getSavePath(context);
      // An empty stored path also falls back to the public NEXRecorder directory, but that path is
      // not saved.
      if (TextUtils.isEmpty(savePath)) {
        return Environment.getExternalStoragePublicDirectory("NEXRecorder");
      } else {
        return new File(savePath);
      }
    }
  }

  @Override
  protected void onResume() {
    // isForeground is static, so its value is shared across every instance and readable without
    // one.
    if (!isForeground) {
      isForeground = true;
    }
    super.onResume();
    Logger.error(TAG, "onResume");
  }

  @Override
  protected void onStop() {
    // isForeground is cleared only when no process named after the package has foreground
    // importance, so stopping this activity while another screen of the app is visible leaves it
    // true.
    if (!isAppInForeground()) {
      isForeground = false;
    }
    super.onStop();
    Logger.error(TAG, "onStop");
  }

  /**
   * 判断应用是否在前台
   *
   * @return
   */
  public boolean isAppInForeground() {
    ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = getApplicationContext().getPackageName();
    List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
    // A null process list counts as background.
    if (procInfos == null) {
      return false;
    }
    for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
      if (processInfo.processName.equals(packageName) && processInfo.importance
          == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onDestroy() {
    Logger.error(TAG, "onDestroy");
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // A still-set flag means the capture request was launched but no result arrived before
    // destruction. This is recorded as a system UI failure: both crash flags are set and the
    // floating window is shown, so the next startRecordingFlow goes to the overlay prompt first.
    if (permissionRequested) {
      Logger.info(TAG, "手机型号" + Build.MODEL + "====" + Build.VERSION.RELEASE);
      SystemUIRequest.getInstace().getSystemUI(activityInstance, Build.MODEL, Build.VERSION.RELEASE);
      Toast.makeText(activityInstance, R.string.string_refuse_premission_text, Toast.LENGTH_LONG).show();
      Analytics.getInstance(activityInstance).logActionWithParam("CRASH_SYSTEM_UI_TOAST_FIRST", "用户拒绝权限crash第一次", "手机型号" + Build.MODEL);
      Prefs.setFlagSystemUiCrash(activityInstance, true);
      //第一次崩溃，弹出系统框
      Prefs.setFirstSystemUiCrash(activityInstance, true);
      FloatWindowManager.showSmallWindow(this, false);
    }
    activityInstance = null;
  }

  @Override
  protected void onPause() {
    super.onPause();
    Logger.error(TAG, "onPause");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Logger.info(TAG, "Key_Stuta = " + event.getAction());
    // Every key is consumed; Back with no repeat sends the task to the background rather than
    // finishing the activity.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      moveTaskToBack(true);
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Logger.error(TAG, "onNewIntent");
    // Each new launch of an existing instance reruns the full flow; startCapture's
    // permissionRequested check prevents a duplicate capture request.
    startRecordingFlow();
    super.onNewIntent(intent);
  }

  /**
   * Returns true only when the overlay settings screen for the system UI package was launched with
   * code 10; a null context returns false without launching anything.
   */
  public boolean showOverlayPermissionPrompt(Context context) {
    if (context == null) {
      return false;
    }
    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:" + "com.android.systemui")
    );
    if (canHandleIntent(context.getApplicationContext(), intent)) {
      Analytics.getInstance(context).logAction("SETTING_SYSTEMUI_SHOW", "System UI展示次数");
      startActivityForResult(intent, 10);
      return true;
    }
    return false;
  }

  public static boolean canHandleIntent(Context context, Intent intent) {
    List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
    if (resolveInfos != null) {
      for (ResolveInfo resolveInfo : resolveInfos) {
        // Only exported activities count, since this app cannot start activities of other apps
        // that are not exported.
        if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.exported) {
          return true;
        }
      }
    }
    return false;
  }
}
