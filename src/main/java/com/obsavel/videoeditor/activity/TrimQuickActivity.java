/*
 * Plays one video for quick trimming and exports either the selected range or the video with that
 * range removed. A media player is created from the surfaceCreated callback of whichever surface
 * is visible, and the file suffix decides between the default surface and the VLC surface. Player
 * callbacks and a 50 ms timer task post numbered messages to uiHandler, which updates the trim
 * seek bar, time labels and play button. The seek bar callbacks and the duration dialog write
 * trimStart and trimEnd, which the timer task, the handler and exportVideo all read. exportVideo
 * checks free space, picks an output path, builds edit data and calls startExport, whose listener
 * can replace the original file and then opens the share result screen.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.view.TrimToolSeekBar;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;

/**
 * 快速剪切界面
 */
public class TrimQuickActivity extends BaseActivity implements 
			AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener, 
			AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, 
			AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener, 
			AbsMediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener,View.OnClickListener,
			SeekBar.OnSeekBarChangeListener{

	/**
	 * Set in onCreate before any init method runs, because initTrimViews and initContent already
	 * pass it to Prefs and FileManager.
	 */
	private Context context;
	/**
	 * Intent extra key that initContent reads the source video path from.
	 */
	private static String pathKey = "path";
	/**
	 * Selection bounds in the player's position units. A trimEnd of 0 or less means the end is not
	 * known yet, and both the prepared message and the timer task then replace it with the
	 * duration.
	 */
	private int trimStart, trimEnd;
	private int exportOffset;
	/**
	 * Filled in by exportVideo as trimEnd - trimStart when it is still zero.
	 */
	private int trimDuration;
	private boolean timeTextLocked = false;

	private String videoName;
	private String videoPath;

	private String editorType;
	private Button playButton;
	private TrimToolSeekBar trimSeekBar;
	private TextView textView_1, textView_2;
	private TextView textView_duration;// 中间时长
	File outputDir;
	File tempDir;
	/**
	 * Starts at -1. The prepared message stores a duration only while this is 0 or less, so the
	 * first positive value reported is kept.
	 */
	private int duration = -1;
	/**
	 * Last known position, written by the timer task and by handle drags, and handed to the
	 * duration dialog.
	 */
	private int currentPosition;
	private Toolbar toolbar;// 工具栏
	/**
	 * Set once the end label shows the full duration, so later prepared or progress messages leave
	 * that label alone.
	 */
	private boolean durationShown;
	/**
	 * True only when ACTION_DOWN landed on a handle; the UP/CANCEL branch finishes the seek only
	 * in that case.
	 */
	private boolean seekInProgress;
	/**
	 * Last handle fractions (0 to 1) seen by onRangeChanged; changes smaller than 0.005 are
	 * ignored so small jitter does not trigger a new seek.
	 */
	private float minHandleValue;
	private float maxHandleValue;
	/**
	 * Handle captured on ACTION_DOWN (0 left, 1 right). It is kept here because the callback
	 * parameter of the same name shadows it, and ACTION_UP still needs it.
	 */
	private int draggingHandle;
	/**
	 * keyframeThread can be started only once, so this flag tells onTouchReleased whether start()
	 * has already been used.
	 */
	private boolean threadStarted;
	private LinearLayout ll_show_option;// 显示选项模式
	private LinearLayout ll_show_option_too;// 显示选项模式
	private TextView tv_trim_mode_text;// 剪切的模式选择
	private TextView tv_export_mode_text;// 导出的方式选择
	private ImageView iv_arrow_trim_mode;// 显示选项箭头
	/**
	 * Created in preparePlayer and used from the UI thread, the timer thread and the surface
	 * callbacks.
	 */
	private AbsMediaPlayer mediaPlayer = null;
	/**
	 * Filled by readPlaylistIntent; the entry at selectedIndex is the URI that every prepare and
	 * visibility check uses.
	 */
	private ArrayList<String> playlist = null;
	private int selectedIndex = -1;
	private SurfaceView vlcSurface;// 播放器Surface
	private SurfaceHolder vlcHolder;
	private SurfaceView defSurface;
	private SurfaceHolder defHolder;
	private Handler uiHandler;
	/**
	 * Set by the prepared message; startPlayerIfReady does nothing until it is true.
	 */
	private boolean playerPrepared = false;
	/**
	 * Makes startPlayerIfReady schedule the timer once per playback session; onRestart and
	 * onResume clear it.
	 */
	private boolean playbackStarted = false;
	/**
	 * Latest position from the timer task, used by the progress message to place the seek bar.
	 */
	private int playPosition = -1;
	/**
	 * Mode passed to fitVideoToView; 0 keeps the video's own aspect ratio.
	 */
	private int aspectMode = 0;
	private String outputFilePath = null;
	/**
	 * Set after prepare, so the next progress tick pauses and rewinds to trimStart and the preview
	 * rests paused on the selection start.
	 */
	private Boolean resetPending = false;
	/**
	 * Set by onRestart, so that rewind keeps showing the earlier progress instead of resetting the
	 * label and bar to zero.
	 */
	private Boolean pendingRestart = false;
	private int mExportMode = 1;
	/**
	 * Input paths for Tools.buildEditData; initContent adds the one source path.
	 */
	private ArrayList<String> pathHistory = new ArrayList<String>();// 传给buildEditData的视频路径列表

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with request code 1 and extras is read, and its values are only
		// logged.
		if (resultCode != RESULT_OK){
			return;
		}
		if (requestCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {

				String musicPath = bundle.getString("path");
				String startTimeString = bundle.getString("starttime");
				String endTimeString = bundle.getString("endtime");

				Logger.info("cxs", "musicPath=" + musicPath
						+ "---startTimeString=" + startTimeString
						+ "---endTimeString=" + endTimeString);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		// Each player callback is forwarded as a message, with the player in obj and its values in
		// arg1/arg2. The Handler built in onCreate is bound to the UI thread's looper, so the view
		// updates run there.
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16385;
		msg.arg1 = percent;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16386;

		uiHandler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any pending dialog held on the application object before this screen is built.
		VideoEditorApplication.getInstance().pendingDialog = null;
		Tools.loadFfmpegLibrary();
		setContentView(R.layout.trim_quick_activity);
		context = this;

		// Order matters. initContent calls trimSeekBar.setVideoPath, so the seek bar must be found
		// first. The handler must exist before a surface callback can prepare a player, and the
		// playlist must be read before its entry is used below.
		initTrimViews();
		initContent();
		
		initOptionalUi();
		
		initHandler();
		readPlaylistIntent();

		initSurfaces();
		String uri = playlist.get(selectedIndex);
		Logger.info("cxs", "uri=" + uri);
		// Shows one of the two surfaces; the player is created later, from that surface's
		// surfaceCreated callback.
		updateSurfaceVisibility(uri, false);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu_trim) {
		// Inflate the menu_trim; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.menu_trim_activity, menu_trim);
		return true;
	}

	/**
	 * Runs every 50 ms on the timer thread scheduled by startPlayerIfReady. While the player is
	 * playing, it records the position, stops and rewinds once the position nears trimEnd, and
	 * posts message 16390 with the position, the duration and whether the end was reached.
	 */
	private class PlaybackProgressTask extends TimerTask {

		@Override
		public void run() {
			try {
				if (mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.isPlaying()) {
					int time = mediaPlayer.getCurrentPosition();
					Logger.info("TrimQuickActivity",
							"getCurrentPosition:" + time + " trim_start:"
									+ trimStart + " trim_end:" + trimEnd);
					// A duration of 0 is read again from the player; the -1 start value is not.
					if (duration == 0) {
						duration = mediaPlayer.getDuration();
					}
					// A negative position is replaced by trimStart when that is not negative,
					// otherwise by 0.
					if (time < 0) {
						if (trimStart >= 0) {
							time = trimStart;
						} else {
							time = 0;
						}
					}
					playPosition = time;
					currentPosition = playPosition;
					Logger.info("TrimQuickActivity", "VideoPlayerTimerTask time:" + time);
					if (trimEnd <= 0) {
						trimEnd = duration;
						Logger.info("TrimQuickActivity", "VideoPlayerTimerTask trim_end:" + trimEnd);
					}
					boolean isDone = false;
					// The 50 margin matches the timer period, since a tick can land up to one
					// period before trimEnd. With trimEnd 30000, a reading of 29960 already counts
					// as the end.
					if (time + 50 >= trimEnd) {
						Logger.info("TrimQuickActivity",
								"VideoPlayerTimerTask reach trim_end:" + trimEnd
										+ " seekto trim_start:" + trimStart);
						// Seeks before pausing, so the next start begins at the selection start.
						mediaPlayer.seekTo(trimStart);
						mediaPlayer.pause();
						isDone = true;
					}
					Message msg = new Message();
					msg.obj = isDone;
					msg.what = 16390;
					msg.arg1 = time;
					msg.arg2 = duration;

					uiHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		// The player is set to null before the task is cancelled, so a tick that is still running
		// returns at its null check.
		try {
			if (trimSeekBar != null) {
				trimSeekBar.recycleFrames();
			}
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (progressTask != null) {
				progressTask.cancel();
				progressTask = null;
			}
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int error_code, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16387;
		msg.arg1 = error_code;
		msg.arg2 = extra;
		uiHandler.sendMessage(msg);
		// Returning true reports the error as handled; the 16387 branch then shows a toast and
		// finishes.
		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16388;
		msg.arg1 = what;
		msg.arg2 = extra;
		uiHandler.sendMessage(msg);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item_trim) {
		int id = item_trim.getItemId();
		// The home arrow goes through onBackPressed; the export item runs exportVideo.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_video_export) {
			exportVideo();
			return true;
		}

		return super.onOptionsItemSelected(item_trim);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsEvents.stop(this);
	}

	@Override
	public void onPrepared(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16389;
		// The duration is read in the callback itself and carried in arg2.
		msg.arg2 = mp.getDuration();
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer mp, int current, int total) {
		Logger.info("TrimQuickActivity", "onProgressUpdate time:" + current + " length:"
				+ total);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Rebuilds the surfaces so a new player is prepared. Clearing playbackStarted lets
		// startPlayerIfReady run again, and pendingRestart keeps the old progress on the first
		// tick.
		if (mediaPlayer == null) {
			playbackStarted = false;
			pendingRestart = true;
			initSurfaces();
			String uri = playlist.get(selectedIndex);
			Logger.info("cxs", "uri=" + uri);
			updateSurfaceVisibility(uri, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A static flag shared with ShareActivity. When it is set, playbackStarted is cleared so
		// the next prepare restarts playback and the timer, and the flag is reset.
		if(ShareActivity.finishedByBackPress){
			playbackStarted = false;
			ShareActivity.finishedByBackPress = false;
		}

		AnalyticsEvents.start(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// setTriming(true) goes with every pause in this class; here it marks the preview as
		// stopped while the activity is hidden.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			trimSeekBar.setTriming(true);
		}
	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
			int height) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16391;
		msg.arg1 = width;
		msg.arg2 = height;
		uiHandler.sendMessage(msg);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On a first visit, the mode dialog opens at the first focus gain. showOptionsOnFocus
		// limits this to once per activity instance, and the dialog's dismiss clears the
		// first-visit preference.
		if(UserPrefs.isFirstIntoTrimQuickPage(context)&&showOptionsOnFocus){
			showOptionsOnFocus = false;
			showModeDialog();
		}
	}
	
	/**
	 * Snaps trimStart to a nearby keyframe (mode_closer), raises it to 0 if negative, and moves
	 * trimEnd with it if the snap passed the end. The first call starts it as a background thread;
	 * a Thread cannot be started twice, so later calls run it directly on the caller's thread.
	 */
	private Thread keyframeThread = new Thread(new Runnable() {

		@Override
		public void run() {
			trimStart = Tools.getKeyFrameTime(
					videoPath, trimStart,
					Tools.KeyFrameMode.mode_closer);
			if (trimStart < 0) {
				trimStart = 0;
			}
			if (trimStart > trimEnd) {
				trimEnd = trimStart;
			}
		}
	});
	
	/**
	 * Trim way 0 keeps the selection and way 1 deletes it; any other value does nothing. Each
	 * branch estimates the needed KB, checks free space (trying the other storage when two cards
	 * exist), picks the output path, builds edit data and calls startExport with type 0 (keep) or
	 * 3 (delete).
	 */
	private void exportVideo() {
		int trimWay = Prefs.getTrimVideoWay(context);
		if (trimWay != 0) {
			if (trimWay == 1) {
				long size = FileUtil.getFileSize(videoPath);
				// Scales the file size by the share of the video that remains, times 2.2. With
				// size 102400000, duration 60000 and selection 10000..40000, the remainder is 0.5,
				// so 102400000 × 2.2 × 0.5 = 112640000, which the next line divides by 1024 to
				// 110000 KB.
				long needSize = (long) (size * 2.2 * ((float) (duration - (trimEnd - trimStart)) / (float) duration));
				needSize = (long) (needSize / 1024);
				// Storage 2 is used when useExternalStorage is true and 1 otherwise; the same
				// codes are passed to getFreeSpaceKb below.
				int storageType = VideoEditorApplication.useExternalStorage() ? 2 : 1;
				long availSize = Tools.getFreeSpaceKb(storageType);

				Tools.showExportSpaceInfo(availSize, needSize, 0, 0, size / 1024);
				if (needSize > availSize) {
					// With a single card, lack of space logs an analytics event, shows needed and
					// available KB for six seconds, and cancels the export.
					if (!VideoEditorApplication.hasTwoSdCards) {
						String text_all = getResources()
								.getString(R.string.share_no_enough_space)
								+ getResources().getString(R.string.noenough_space_ex)
								+ ", "
								+ getResources()
										.getString(R.string.noenough_space_ex_need)
								+ " "
								+ needSize
								+ " KB"
								+ ". "
								+ getResources().getString(
										R.string.noenough_space_ex_cur)
								+ " " + availSize + " KB" + ". ";
						AnalyticsEvents.logEventWithValue(context,
								"NOT_ENOUGHSPACE_EX", "model:"
										+ android.os.Build.MODEL + ":" + text_all);
						ToastManager.show(text_all, -1, 6000);
						return;
					} else {
						// With two cards, the other storage is measured. If it is also short, the
						// export is cancelled. Otherwise showMessage gets a tip id and storageFlag
						// (0 when moving off storage 2, else 1), and the export continues.
						int tips = 1;
						int storageFlag = 1;
						if (storageType == 1) {
							availSize = Tools.getFreeSpaceKb(2);
							tips = R.string.export_not_enough_space_change_config_tip_sd_udisk;
						} else {
							tips = R.string.export_not_enough_space_change_config_tip_udisk_sd;
							availSize = Tools.getFreeSpaceKb(1);
							storageFlag = 0;
						}
						if (needSize >= availSize) {
							String text_all = "Have two sd card~"
									+ getResources().getString(
											R.string.noenough_space_ex)
									+ ", "
									+ getResources().getString(
											R.string.noenough_space_ex_need)
									+ " " + needSize + " KB" + ", "
									+ getResources().getString(
											R.string.noenough_space_ex_cur) + " "
									+ availSize + " KB" + " ";
							AnalyticsEvents.logEventWithValue(context,
									"NOT_ENOUGHSPACE_EX", "model:"
											+ android.os.Build.MODEL + ":" + text_all);
							ToastManager.show(text_all, -1, 6000);
							return;
						}
						EditorActivity.showMessage(this, tips, storageFlag);
					}
				}

				outputDir = new File(FileManager.ensureVideoEditDir(3));
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}
				// Way 0 writes a new file in the edit directory, named after the video when its
				// base name is not empty. Way 1 writes "<source without extension>_new.mp4" next
				// to the source, which the finish listener renames over the original.
				if(Prefs.getTrimExportVideoWay(context) == 0){
					if(!TextUtils.isEmpty( FileUtil.removeExtension(videoName))){
						outputFilePath = outputDir+"/"+FileManager.buildTrimFileName(context,".mp4", videoName, 0);
					}else{
						outputFilePath = outputDir +"/"  + FileManager.buildExportFileName(context,".mp4","");
					}
				}else{
					outputFilePath = FileUtil.removeExtension(videoPath) + "_new.mp4";
				}
				Logger.info("FileManager", "536" +
						"outFilePath = "+outputFilePath);
				AnalyticsEvents.logEvent(context, "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");
				if (trimDuration == 0) {
					trimDuration = trimEnd - trimStart;
				}

				// Type 3 is also passed to startExport as exportType, where it selects the
				// delete-mode analytics labels.
				SerializeEditData editData = Tools.buildEditData(this, 3, pathHistory, outputFilePath, "", trimStart, trimEnd, 0, 0, 0);
				startExport(1, editData, null, 3, 0, outputFilePath, 0);
			}
		}else{
		long size = FileUtil.getFileSize(videoPath);
		// Keep mode needs 1.1 times the selection's share of the file. With the same example, the
		// share is 0.5, so 102400000 × 1.1 × 0.5 = 56320000, or 55000 KB after division.
		long needSize = (long) (size * 1.1 * ((float) (trimEnd - trimStart)/(float) duration));
		needSize = (long) (needSize / 1024);
		int storageType = VideoEditorApplication.useExternalStorage() ? 2 : 1;
		long availSize = Tools.getFreeSpaceKb(storageType);

		Tools.showExportSpaceInfo(availSize, needSize, 0, 0, size / 1024);
		if (needSize > availSize) {
			if (!VideoEditorApplication.hasTwoSdCards) {
				String text_all = getResources()
						.getString(R.string.share_no_enough_space)
						+ getResources().getString(R.string.noenough_space_ex)
						+ ", "
						+ getResources()
								.getString(R.string.noenough_space_ex_need)
						+ " "
						+ needSize
						+ " KB"
						+ ". "
						+ getResources().getString(
								R.string.noenough_space_ex_cur)
						+ " " + availSize + " KB" + ". ";
				AnalyticsEvents.logEventWithValue(context,
						"NOT_ENOUGHSPACE_EX", "model:"
								+ android.os.Build.MODEL + ":" + text_all);
				ToastManager.show(text_all, -1, 6000);
				return;
			} else {
				int tips = 1;
				int storageFlag = 1;
				if (storageType == 1) {
					availSize = Tools.getFreeSpaceKb(2);
					tips = R.string.export_not_enough_space_change_config_tip_sd_udisk;
				} else {
					tips = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					availSize = Tools.getFreeSpaceKb(1);
					storageFlag = 0;
				}
				if (needSize >= availSize) {
					String text_all = "Have two sd card~"
							+ getResources().getString(
									R.string.noenough_space_ex)
							+ ", "
							+ getResources().getString(
									R.string.noenough_space_ex_need)
							+ " " + needSize + " KB" + ", "
							+ getResources().getString(
									R.string.noenough_space_ex_cur) + " "
							+ availSize + " KB" + " ";
					AnalyticsEvents.logEventWithValue(context,
							"NOT_ENOUGHSPACE_EX", "model:"
									+ android.os.Build.MODEL + ":" + text_all);
					ToastManager.show(text_all, -1, 6000);
					return;
				}
				EditorActivity.showMessage(this, tips, storageFlag);
			}
		}

		outputDir = new File(FileManager.ensureVideoEditDir(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		if(Prefs.getTrimExportVideoWay(context) == 0){
			if(!TextUtils.isEmpty( FileUtil.removeExtension(videoName))){
				outputFilePath = outputDir +"/"+ FileManager.buildTrimFileName(context,".mp4", videoName, 0);
			}else{
				outputFilePath = outputDir +"/" +  FileManager.buildExportFileName(context,".mp4","");
			}
			
		}else{
			outputFilePath = FileUtil.removeExtension(videoPath) + "_new.mp4";
		}
		Logger.info("FileManager", "410" +
				"outFilePath = "+outputFilePath);
		AnalyticsEvents.logEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
		Logger.info("TRIM_DEBUG", "111 $$ readyForVideoExport start:"
				+ trimStart + ",trim_end:" + trimEnd);
		if (trimDuration == 0) {
			trimDuration = trimEnd - trimStart;
		}
		
		// exportOffset is raised to 0 if negative; buildEditData below does not take it.
		if (exportOffset < 0) {
			exportOffset = 0;
		}
		SerializeEditData editData = Tools.buildEditData(this, 0, pathHistory, outputFilePath, "", trimStart, trimEnd, 0, 0, 0);
		startExport(1, editData, null, 0, 0, outputFilePath, 0);
	}
}


	/**
	 * Within 50 of trimEnd, playback first rewinds to trimStart, so pressing play at the end
	 * replays the selection. The volume is restored because preparePlayer muted the player, and
	 * startPlayerIfReady schedules the timer if this session has not.
	 */
	private void startPlayback() {
		if (mediaPlayer != null) {
            // 在结束位置时从开始位置重新播放
            Logger.info("TrimQuickActivity", "bt_start onClick getCurrentPosition:"
                    + mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd);
            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) > 50) {

            } else {
                mediaPlayer.seekTo(trimStart);
            }
			mediaPlayer.setVolume(1f, 1f);
			mediaPlayer.start();
			startPlayerIfReady();
			trimSeekBar.setTriming(false);
			playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
		}
	}

	/**
	 * Only runs once a positive duration is known. It pauses playback, then opens a time-entry
	 * dialog with the duration, current position and current bounds.
	 */
	private void showDurationDialog() {
		if (mediaPlayer != null && duration > 0) {

			if (mediaPlayer.isPlaying()) {
				trimSeekBar.setProgress(0f);
				mediaPlayer.pause();
				trimSeekBar.setTriming(true);
				playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
			}

			View.OnClickListener onBackListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog returns the chosen bounds as an int[] tag, [0] start and [1] end.
					// A changed start is snapped to a keyframe. Any change updates the labels and
					// seek bar range, rewinds the player and clears the captured handle.
					int[] times = (int[]) v.getTag();
					boolean playSelection = false;
					if (times[0] != trimStart) {
						trimStart = times[0];
						trimStart = Tools.getKeyFrameTime(
								videoPath, trimStart,
								Tools.KeyFrameMode.mode_closer);
						textView_1.setText(SystemUtility.getTimeMinSecFormt(trimStart));
						playSelection = true;
					}

					if (times[1] != trimEnd) {
						trimEnd = times[1];
						textView_2.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
						playSelection = true;
					}
					if (playSelection) {
						AnalyticsUtil.trackEvent("使用FastSetting", new JSONObject());
						textView_duration.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
						trimSeekBar.setTrimRange(trimStart, trimEnd, duration);
						trimSeekBar.setProgress(0f);
						mediaPlayer.seekTo(trimStart);
						onTrimUpdated();
						draggingHandle = 0;
					}
				}
			};
			
			// Maps editorType to the dialog mode; an unlisted type keeps mode 2.
			int mode = 2;
			if (editorType.equals("trim")) {
				mode = 2;
			} else if (editorType.equals("mp3")) {
				mode = 4;
			} else if (editorType.equals("compress") || editorType.equals("compress_send")) {
				mode = 3;
			} else if (editorType.equals("video_reverse")) {
				mode = 15;
			}
			DialogUtils.showDurationInputDialogShort(context,onBackListener,null,duration,currentPosition,trimStart,trimEnd,mode);
		}
	}

	private boolean showOptionsOnFocus = true;
	
	/**
	 * Both radio groups start from the saved preferences. OK writes both choices back and updates
	 * the two labels; cancelling only dismisses and keeps the preferences.
	 */
	private void showModeDialog() {
		View menuLayout = LayoutInflater.from(context).inflate(R.layout.layout_trim_option, null);
		final RadioGroup trimRG = (RadioGroup) menuLayout.findViewById(R.id.radiogroup1);
		if(Prefs.getTrimVideoWay(context) == 0){
			trimRG.check(R.id.radio_trim_select_part);
		}else{
			trimRG.check(R.id.radio_delete_select_part);
		}
		final RadioGroup exportRG = (RadioGroup) menuLayout.findViewById(R.id.radiogroup2);
		if(Prefs.getTrimExportVideoWay(context)==0){
			exportRG.check(R.id.radio_new_file);
		}else{
			exportRG.check(R.id.radio_cover_origin_file);
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(menuLayout);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(trimRG.getCheckedRadioButtonId() == R.id.radio_trim_select_part){
					Prefs.setTrimVideoWay(context, 0);
					tv_trim_mode_text.setText(R.string.trim_select_part);
				}else if(trimRG.getCheckedRadioButtonId() == R.id.radio_delete_select_part){
					Prefs.setTrimVideoWay(context, 1);
					tv_trim_mode_text.setText(R.string.delete_select_part);
				}
				if(exportRG.getCheckedRadioButtonId() == R.id.radio_new_file){
					Prefs.setTrimExportVideoWay(context,0);
					tv_export_mode_text.setText(R.string.new_file);
				}else if(exportRG.getCheckedRadioButtonId() == R.id.radio_cover_origin_file){
					Prefs.setTrimExportVideoWay(context,1);
					tv_export_mode_text.setText(R.string.cover_origin_file);
				}
				dialog.dismiss();
			}
		});
		// Runs after OK and after cancel. On a first visit it clears the first-visit flag and,
		// after a delay, shows a tip under the mode arrow unless the activity is finishing.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(UserPrefs.isFirstIntoTrimQuickPage(context)){
					UserPrefs.setFirstIntoTrimQuickPage(context,false);
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing()){
								TipsPopupHelper.showTipsBelow(context, iv_arrow_trim_mode,R.string.click_here_modify_default_setting,0,5,3,null);									
							}
						}
					}, getResources().getInteger(R.integer.popup_delay_time)+300);
				}
			}
		});
		dialog.show();
	}
	/**
	 * Finishes the chooser tab unless it is marked keepAlive, and clears the static reference in
	 * both cases. startExport calls this before showing the export dialog.
	 */
	public void finishChooser() {
		if (EditorChooseActivityTab.instance != null) {
			if (!EditorChooseActivityTab.instance.keepAlive) {
				EditorChooseActivityTab.instance.finish();
			}
			EditorChooseActivityTab.instance = null;
		}
	}


	/**
	 * Sends one success event keyed by editorType. An empty type sends nothing; other unlisted
	 * types send an empty JSON object.
	 */
	private void reportExportSuccess() {
		if (!editorType.equals("")) {
			JSONObject json = new JSONObject();
			try {
				if (editorType.equals("trim")) {
					json.put("快速剪切导出成功", "是");
				} else if (editorType.equals("mp3")) {
					json.put("视频转MP3导出成功", "是");
				} else if (editorType.equals("compress") || editorType.equals("compress_send")) {
					json.put("视频压缩导出成功", "是");
				} else if (editorType.equals("multi_trim")) {
					json.put("多段剪切导出成功", "是");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AnalyticsUtil.trackEvent("视频导出成功", json);
		}
	}

	/**
	 * Reads the name, path and editor_type extras, adds the path to pathHistory, and creates the
	 * output and temp directories. It then sets the toolbar title by editor type and wires the
	 * play button.
	 */
	public void initContent() {
		videoName = getIntent().getStringExtra("name");
		videoPath = getIntent().getStringExtra(pathKey);
		editorType = getIntent().getStringExtra("editor_type");
		
		trimSeekBar.setVideoPath(videoPath);
		pathHistory.add(videoPath);
		
		SimpleDateFormat sdfTime = new SimpleDateFormat("MMddHHmm");
		Date dateCurr = new Date();
		String time_curr = sdfTime.format(dateCurr);

		// 初始化进度显示框
		createProgressDialog(this,
				getString(R.string.editor_triming));
		// 得到输出路径
		outputDir = new File(FileManager.ensureVideoEditDir(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		
		tempDir = new File(FileManager.getVideoEditDir(3));
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// "trim","video_reverse","mp3","compress" "compress_send"
		if (editorType.equals("trim")) {
			toolbar.setTitle(getResources().getText(R.string.editor_trim));
		} else if (editorType.equals("mp3")) {
			toolbar.setTitle(getResources().getText(R.string.main_mp3));
		} else if (editorType.equals("compress")
				|| editorType.equals("compress_send")) {
			toolbar.setTitle(getResources().getText(
					R.string.main_video_compress));
		} else if (editorType.equals("video_reverse")) {
			toolbar.setTitle(getResources().getText(R.string.main_reverse));
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.color_toolbar));
		
		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Ignored until a player exists; otherwise it toggles between pausing here and
				// startPlayback.
				if(mediaPlayer == null){
					return;
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					trimSeekBar.setTriming(true);
					playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
				} else {
					startPlayback();
				}
			}
		});
	}
	
	/**
	 * Wires the trim seek bar, the duration button and the two option rows, then fills the mode
	 * labels from the preferences.
	 */
	public void initTrimViews(){
		textView_1 = (TextView) findViewById(R.id.tx_trim_1);
		textView_2 = (TextView) findViewById(R.id.tx_trim_2);
		textView_duration = (TextView) findViewById(R.id.tv_touch_tip);

		trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
		trimSeekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
			@Override
			public void onProgressChanged(TrimToolSeekBar seekBar,
					float precent) {
				// Maps the bar's progress fraction into the selection. With trimStart 10000,
				// trimEnd 40000 and 0.5, it seeks to 25000.
				int range = trimEnd - trimStart;
				int pos = trimStart + (int) (range * precent);
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(pos);
				}
			}

			@Override
			public void onTouchReleased() {
				// Ignored while a snap is still running; otherwise each release snaps trimStart to
				// a keyframe.
				if (!keyframeThread.isAlive()) {
					if (!threadStarted) {
						keyframeThread.start();
						threadStarted = true;
					} else {
						keyframeThread.run();
					}
				}

			}

			@Override
			public void onRangeChanged(TrimToolSeekBar seekBar,
					float minValue, float maxValue, int draggingHandle,
					MotionEvent action) {
				if (mediaPlayer == null) {
					return;
				}
				// 0: 左侧滑块, 1: 右侧滑块, -1: 未选中滑块
				if (draggingHandle == 0) {
					if (Math.abs(minHandleValue - minValue) < 0.005f) {
						return;
					}

					Logger.info(null, "TrimActivity.initTrim.onSeekBar minValueLast:"
							+ minHandleValue + " minValue:" + minValue);
					minHandleValue = minValue;

					// Converts the handle fraction to a position; 0.25 of 60000 gives 15000. The
					// clamps that follow keep trimStart at or below trimEnd whichever handle
					// moves.
					trimStart = (int) (duration * minValue);

					if (trimStart > trimEnd) {
						trimEnd = trimStart;
					}
				} else {
					if (Math.abs(maxHandleValue - maxValue) < 0.005f) {
						return;
					}

					Logger.info(null, "TrimActivity.initTrim.onSeekBar maxValueLast:"
							+ maxHandleValue + " maxValue:" + maxValue);
					maxHandleValue = maxValue;

					trimEnd = (int) (duration * maxValue);

					if (trimEnd < trimStart) {
						trimEnd = trimStart;
					}
				}

				// DOWN pauses playback and captures the handle. MOVE updates the label and seeks
				// to the moving boundary so the preview shows that frame. UP/CANCEL repeats the
				// final seek only if DOWN landed on a handle.
				switch (action.getAction()) {
				case MotionEvent.ACTION_DOWN:
					textView_duration.setText(SystemUtility.getTimeMinSecFormt(trimEnd
							- trimStart));
					if (draggingHandle != -1) {
						if (mediaPlayer.isPlaying()) {
							trimSeekBar.setProgress(0f);
							mediaPlayer.pause();
							trimSeekBar.setTriming(true);
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						}
						TrimQuickActivity.this.draggingHandle = draggingHandle;
						seekInProgress = true;
					} else {
						seekInProgress = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					textView_duration.setText(SystemUtility.getTimeMinSecFormt(trimEnd
							- trimStart));
					if (draggingHandle == 0) {
						textView_1.setText(SystemUtility
								.getTimeMinSecFormt(trimStart));
						mediaPlayer.seekTo(trimStart);
					} else if (draggingHandle == 1) {
						textView_2.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
						mediaPlayer.seekTo(trimEnd);
					}
					// currentPosition follows trimStart even when the right handle moves.
					currentPosition = trimStart;
					Logger.info("TRIM SEEK", "trim_start " + trimStart + ",trim_end "
							+ trimEnd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (seekInProgress) {
						textView_duration.setText(SystemUtility.getTimeMinSecFormt(trimEnd
								- trimStart));
						if (TrimQuickActivity.this.draggingHandle == 0) {
							textView_1.setText(SystemUtility
									.getTimeMinSecFormt(trimStart));
							mediaPlayer.seekTo(trimStart);
						} else if (TrimQuickActivity.this.draggingHandle == 1) {
							textView_2.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
							mediaPlayer.seekTo(trimEnd);
						}

						onTrimUpdated();
						Logger.info("TRIM_DEBUG",
								"Start mediaplayer play. to get real timestamp after seek");
					}
				}
			}
		});
		trimSeekBar.setProgress(0f);
		
		Button bt_duration_selection = (Button) findViewById(R.id.bt_duration_selection);
		bt_duration_selection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsEvents
						.logEvent(context, "TRIM_PAGE_TIME_SETTING_CLICK");
				showDurationDialog();
			}
		});
		
		ll_show_option = (LinearLayout) findViewById(R.id.ll_show_option);
		iv_arrow_trim_mode = (ImageView) findViewById(R.id.iv_arrow_trim_mode);
		ll_show_option_too = (LinearLayout) findViewById(R.id.ll_show_option_too);
		ll_show_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsEvents
						.logEvent(context, "TRIM_PAGE_MODE_SETTING_CLICK");
				showModeDialog();
			}
		});

		ll_show_option_too.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsEvents
						.logEvent(context, "TRIM_PAGE_MODE_SETTING_CLICK");
				showModeDialog();
			}
		});
		tv_trim_mode_text = (TextView) findViewById(R.id.tv_crop_mode_text);
		tv_export_mode_text = (TextView) findViewById(R.id.tv_export_mode_text);
		// The labels follow the saved preferences; values other than 0 and 1 leave the layout
		// text.
		if(Prefs.getTrimVideoWay(context) == 0){
			tv_trim_mode_text.setText(R.string.trim_select_part);
		}else if(Prefs.getTrimVideoWay(context) == 1){
			tv_trim_mode_text.setText(R.string.delete_select_part);
		}
		if(Prefs.getTrimExportVideoWay(context)==0){
			tv_export_mode_text.setText(R.string.new_file);
		}else if(Prefs.getTrimExportVideoWay(context)==1){
			tv_export_mode_text.setText(R.string.cover_origin_file);
		}
	}
	
	public void initOptionalUi() {}

	/**
	 * Each surface's surfaceCreated prepares its own player kind for the selected URI,
	 * surfaceChanged rebinds the display, and surfaceDestroyed releases only when its own flag
	 * matches the player kind. A SurfaceView creates its surface only while visible, so
	 * updateSurfaceVisibility decides which callback prepares.
	 */
	protected void initSurfaces() {
		vlcSurface = (SurfaceView) findViewById(R.id.player_surface_vlc);
		vlcHolder = vlcSurface.getHolder();
		vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		vlcHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				int visibility = vlcSurface.getVisibility();
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				String uri = playlist.get(selectedIndex);
				preparePlayer(false, uri, vlcHolder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Logger.verbose("emmaplayer", "destroyMediaPlayer\n");
				destroyMediaPlayer(false);
			}
		});
		vlcSurface.setOnTouchListener(this);

		defSurface = (SurfaceView) findViewById(R.id.player_surface_def);
		defSurface.setOnTouchListener(this);
		defHolder = defSurface.getHolder();
		defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		defHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				String uri = playlist.get(selectedIndex);
				preparePlayer(true, uri, defHolder);

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				destroyMediaPlayer(true);
			}
		});
	}

	protected void readPlaylistIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// A VIEW intent plays its single data URI. Any other intent supplies a "playlist" list and
		// a "selected" index, which defaults to 0.
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			String uri = intent.getDataString();
			if (!TextUtils.isEmpty(uri)) {
				selectedIndex = 0;
				playlist = new ArrayList<String>();
				playlist.add(uri);
			} else {
				return;
			}
		} else {
			selectedIndex = intent.getIntExtra("selected", 0);
			playlist = intent.getStringArrayListExtra("playlist");
		}
		// A missing or empty playlist finishes the activity.
		if (playlist == null || playlist.size() == 0) {
			finish();
			return;
		}
	}

	protected void initHandler() {
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case 16385:
					if (playerPrepared) {
					}
					break;
				// Marks the player prepared only if it is one of the known player classes. The
				// first positive duration starts frame extraction, fills trimEnd when still 0, and
				// sets the labels and range. It then seeks to a positive trimStart, starts
				// playback and sets resetPending so the next tick pauses at the start.
				case 16389: {
					if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
						playerPrepared = true;
					}
					int duration = msg.arg2;
					if (TrimQuickActivity.this.duration <= 0 && duration > 0) {
						trimSeekBar.startFrameExtraction(duration, uiHandler);
						TrimQuickActivity.this.duration = duration;

						if (trimEnd == 0) {
							trimEnd = TrimQuickActivity.this.duration;
						}
						if (durationShown == false) {
							textView_2.setText(SystemUtility.getTimeMinSecFormt(TrimQuickActivity.this.duration));
							durationShown = true;
						}
						textView_duration.setText(SystemUtility
								.getTimeMinSecFormt(TrimQuickActivity.this.duration));
						trimSeekBar.setTrimRange(trimStart, trimEnd,
								TrimQuickActivity.this.duration);
					}
					if (trimStart > 0 && mediaPlayer != null) {
						mediaPlayer.seekTo(trimStart);
					}
					startPlayerIfReady();
					resetPending = true;
					trimSeekBar.setTriming(false);
					break;
				}
				// At the end of playback, the player rewinds to trimStart, the bar returns to zero
				// and the label shows the selection length.
				case 16386:
					playButton
							.setBackgroundResource(R.drawable.btn_preview_play_select);
					textView_duration.setText(SystemUtility
							.getTimeMinSecFormt(trimEnd - trimStart));
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(trimStart);
					}
					trimSeekBar.setProgress(0f);
					trimSeekBar.setTriming(true);
					break;
				// Any player error shows a toast and closes the screen.
				case 16387:
					ToastManager.show(getResources().getString(R.string.openvideo_error), -1,1);
					finish();
					break;
				case 16391: {
					AbsMediaPlayer player = (AbsMediaPlayer) msg.obj;
					// Resizes whichever surface belongs to the reporting player.
					SurfaceView surfaceView = isDefPlayer(player) ? defSurface
							: vlcSurface;
					int aspectMode = TrimQuickActivity.this.aspectMode;
					fitVideoToView(player, surfaceView, aspectMode);
					break;
				}
				case 16390:
					if (durationShown == false) {
						textView_2.setText(SystemUtility
								.getTimeMinSecFormt(duration));
						trimSeekBar.setTrimRange(trimStart, trimEnd,
								duration);
						durationShown = true;
					}

					// Moves the bar to the position's fraction of the selection. With playPosition
					// 25000 and selection 10000..40000, (25000 - 10000) / 30000 = 0.5.
					if (playPosition - trimStart >= 0
							&& trimEnd - trimStart > 0) {
						if (timeTextLocked == false) {
							textView_duration.setText(SystemUtility
									.getTimeMinSecFormt(playPosition));
						}
						trimSeekBar.setProgress((playPosition - trimStart)
								/ (float) (trimEnd - trimStart));
					}
					boolean isDone = (Boolean) msg.obj;
					if (isDone) {
						trimSeekBar.setTriming(true);

						trimSeekBar.setProgress(0f);
						playButton
								.setBackgroundResource(R.drawable.btn_preview_play_select);
						textView_duration.setText(SystemUtility
								.getTimeMinSecFormt(trimEnd - trimStart));
					}
					if (resetPending) {
						resetPending = false;
						playButton
								.setBackgroundResource(R.drawable.btn_preview_play_select);

						if (mediaPlayer != null) {
							mediaPlayer.pause();
							mediaPlayer.seekTo(trimStart);
						}
						if (pendingRestart) {
							pendingRestart = false;
							textView_duration.setText(SystemUtility
									.getTimeMinSecFormt(trimEnd - trimStart));
							if (playPosition - trimStart >= 0
									&& trimEnd - trimStart > 0) {
								trimSeekBar
										.setProgress((playPosition - trimStart)
												/ (float) (trimEnd - trimStart));
							}
						} else {
							textView_duration.setText(SystemUtility
									.getTimeMinSecFormt(0));
							trimSeekBar.setProgress(0f);
						}
						trimSeekBar.setTriming(true);
					}
					break;
				// Repaints the trim seek bar; uiHandler is the handler passed to
				// startFrameExtraction.
				case 10:
					trimSeekBar.invalidate();
				}
			}
		};
	}

	private Timer progressTimer = null;
	private PlaybackProgressTask progressTask = null;
	/**
	 * Starts the player only once it is prepared and this session has not started. It then reuses
	 * or creates a daemon Timer, cancels any earlier task, and schedules a new progress task right
	 * away, repeating every 50 ms.
	 */
	protected void startPlayerIfReady() {
		if (playbackStarted == false && playerPrepared) {
			if (mediaPlayer != null) {
				mediaPlayer.start();
				playbackStarted = true;
				
				if(progressTimer != null){
					progressTimer.purge();
				}else{
					progressTimer = new Timer(true);
				}
				if (progressTask != null) {
					try {
						progressTask.cancel();
						progressTask = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				progressTask = new PlaybackProgressTask();
				progressTimer.schedule(progressTask, 0, 50);
				playButton
						.setBackgroundResource(R.drawable.btn_preview_pause_select);
			}
		}
	}

	/**
	 * Compares exact class names, so a subclass of DefMediaPlayer does not count as the default
	 * player.
	 */
	private static boolean isDefPlayer(Object player) {
		return player.getClass().getName()
				.compareTo(DefMediaPlayer.class.getName()) == 0;
	}

	protected void destroyMediaPlayer(boolean stopService) {
		Logger.info("TEST", "$$$ destroyMediaPlayer");
		if (mediaPlayer == null) {
			return;
		}
		// The player's own timer is stopped whichever surface is destroyed.
		mediaPlayer.setTimerStop(true);
		// Each surface passes whether it is the default one, so only the callback of the surface
		// that matches the player kind releases the player.
		if (stopService == isDefPlayer(mediaPlayer)) {
			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(null);
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		}
	}

	/**
	 * Listeners are set before prepareAsync so the prepared callback reaches this activity. The
	 * player is reset, given the display and the source, then prepared asynchronously and muted;
	 * startPlayback unmutes it.
	 */
	protected void preparePlayer(boolean isDef, String uri,
			SurfaceHolder surfaceHolder) {
		mediaPlayer = AbsMediaPlayer.getMediaPlayer(isDef);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnProgressUpdateListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.reset();
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setDataSource(uri);
		mediaPlayer.prepareAsync();
		mediaPlayer.setFrameGrabMode(0);
		mediaPlayer.setVolume(0f, 0f);
	}
	
	/**
	 * True for either VLC player class, again by exact class name.
	 */
	private static boolean isVlcPlayer(Object player) {
		return player.getClass().getName()
				.compareTo(VlcMediaPlayer.class.getName()) == 0
				|| player.getClass().getName()
						.compareTo(VlcMediaPlayerv6.class.getName()) == 0;
	}

	protected void updateSurfaceVisibility(String uri, boolean forceVLC) {
		boolean isDef = true;
		// Uses the text after the last dot, in lower case. "clip.MKV" yields ".mkv" and picks the
		// VLC surface; a URI without a dot uses the default surface unless forceVLC is set.
		int pos = uri.lastIndexOf('.');
		if (pos != -1) {
			String suffix = uri.substring(pos);
			suffix = suffix.toLowerCase();
			if (suffix.compareTo(".flv") == 0 || suffix.compareTo(".hlv") == 0
					|| suffix.compareTo(".m3u8") == 0
					|| suffix.compareTo(".mkv") == 0
					|| suffix.compareTo(".rm") == 0
					|| suffix.compareTo(".rmvb") == 0) {
				isDef = false;
			}
		}
		if (forceVLC) {
			isDef = false;
		}
		defSurface.setVisibility(isDef ? View.VISIBLE : View.GONE);
		vlcSurface.setVisibility(isDef ? View.GONE : View.VISIBLE);
	}

	/**
	 * Fits the surface to the video size under aspectMode. In mode 0, a 1280×720 video on a
	 * 1080×1920 screen has a wider video ratio, so the height becomes 720 × 1080 / 1280 = 607. A
	 * surface 800 tall then gets 1080×607; one 500 tall gets 1080 × 500 / 607 = 889 × 500.
	 */
	protected void fitVideoToView(AbsMediaPlayer player,
			SurfaceView surfaceView, int aspectMode) {
		int w = player.getVideoWidth();
		int h = player.getVideoHeight();
		// Returns without changes until the player reports a positive width and height.
		if (w <= 0 || h <= 0) {
			return;
		}
		surfaceView.getHolder().setFixedSize(w, h);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screen_width = metrics.widthPixels, screen_height = metrics.heightPixels;
		int ar_w = -1, ar_h = -1;
		switch (aspectMode) {
		case 0:
			ar_w = w;
			ar_h = h;
			break;
		case 1:
			// fullscreen
			break;
		case 2:
			screen_width = w;
			screen_height = h;
			break;
		case 3:
			ar_w = 4;
			ar_h = 3;
			break;
		case 4:
			ar_w = 16;
			ar_h = 9;
			break;
		case 5:
			ar_w = 16;
			ar_h = 10;
			break;
		}
		if (ar_w > 0 && ar_h > 0) {
			// first, match screen height
			if ((double) screen_width / screen_height > (double) ar_w / ar_h) {
				int adjusted_width = ar_w * screen_height / ar_h;
				screen_width = adjusted_width;
			} else {
				int adjusted_height = ar_h * screen_width / ar_w;
				screen_height = adjusted_height;
			}
		}

		android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		int surface_height = surfaceView.getBottom() - surfaceView.getTop();

		if (surface_height < screen_height) {
			int surface_width = screen_width * surface_height / screen_height;
			lp.width = surface_width;
			lp.height = surface_height;
		} else {
			lp.width = screen_width;
			lp.height = screen_height;
		}
		surfaceView.setLayoutParams(lp);
		surfaceView.invalidate();
	}

	/**
	 * Builds a cancelable horizontal progress dialog and returns it without showing it.
	 */
	public static ProgressDialog createProgressDialog(Activity activity,
			String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置进度条风格为水平
		dialog.setTitle("提示"); // 设置ProgressDialog 标题
		dialog.setMessage(message); // 设置ProgressDialog 提示信息
		dialog.setIcon(android.R.drawable.ic_menu_upload);// 设置ProgressDialog的图标
		dialog.setIndeterminate(false);
		dialog.setProgress(100);
		dialog.setCancelable(true); // 设置ProgressDialog 是否可以按退回键取消
		return dialog;
	}

	private Tools mExport;

	/**
	 * 启动导出
	 * 
	 * @param shareChannel
	 *            为1时导出成功后打开分享结果页
	 * @param mediaDb
	 *            导出时编辑数据
	 * @param ri
	 *            未使用
	 * @param exportType
	 *            导出类型
	 * @param editType
	 *            编辑类型，传给分享结果页
	 * @param exportPath
	 *            导出路径
	 * @param simulateDuration
	 *            未使用
	 */
	private void startExport(int shareChannel, SerializeEditData mediaDb,
			ResolveInfo ri, int exportType, int editType, String exportPath,
			int simulateDuration) {
		// Tools builds the export from the edit data. If it is not ready, a toast is shown and the
		// activity finishes; the listener is attached in both cases.
		mExport = new Tools(this, mExportMode, null, mediaDb,editorType);
		if (mExport.exportReady) {
			finishChooser();
			mExport.showExportDialog(this);
		} else {
			ToastManager.show(context.getResources()
					.getString(R.string.export_output_faild),-1,  1);
			finish();
		}
		mExport.setExportListener(new Tools.ExportListener() {
			
			@Override
			public void onExportFinished(String path, MediaDatabase mediaDb) {
				// Way 1 removes the original from the video manager, deletes its file and renames
				// the output onto its path, so everything after this uses the original path.
				if(Prefs.getTrimExportVideoWay(context) == 1){
					VideoEditorApplication.getInstance().getVideoManager().removeByPath(videoPath);
					FileUtil.deleteFile(videoPath);
					FileUtil.renameFile(path,videoPath);
					path = videoPath;
				}
				
				// Trim exports are logged with a label for keep or delete (exportType 0 or 3) and
				// for new file or overwrite.
				if (editorType.equals("trim")) {
					if (exportType == 0) {
						if (Prefs.getTrimExportVideoWay(context) == 0) {
							AnalyticsEvents.logEventWithValue(context,"TRIM_EXPORT_SUCCESS_QUICK","剪切-新建");
						} else {
							AnalyticsEvents.logEventWithValue(context,"TRIM_EXPORT_SUCCESS_QUICK","剪切-覆盖");
						}
					}else if (exportType == 3) {
						if (Prefs.getTrimExportVideoWay(context) == 0) {
							AnalyticsEvents.logEventWithValue(context,"TRIM_EXPORT_SUCCESS_QUICK","删除-新建");
						} else {
							AnalyticsEvents.logEventWithValue(context,"TRIM_EXPORT_SUCCESS_QUICK","删除-覆盖");
						}
					}
				}
				
				reportExportSuccess();
				AnalyticsEvents.logEvent(TrimQuickActivity.this, "EXPORT_VIDEO_SUCCESS");
				Logger.info("TrimQuickActivity", "EXPORT_VIDEO_SUCCESS---3");
				AnalyticsEvents.logEvent(TrimQuickActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
				Logger.info("TrimQuickActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
				// Closes an open EditorActivity and clears its static reference.
				if (EditorActivity.instance != null) {
					EditorActivity.instance.finish();
					EditorActivity.instance = null;
				}
				videoPath = path;
				
				VideoEditorApplication.getInstance().addExportedVideo(videoPath, false, 0, "");
				//启动媒体库扫描
				new MediaScanner(context, new File(videoPath));
				MainActivity.debugModeEnabled = true;
				VideoCreator.outputPath = null;
				Tools.loadFfmpegLibrary();
				// Negative sizes from the probe are reported as 0.
				int[] wh = Tools.getVideoRealWidthHeight(videoPath);
				int width = 0;
				int height = 0;
				if (wh[0] > 0) {
					width = wh[0];
				}
				if (wh[1] > 0) {
					height = wh[1];
				}
				
				// Opens the share result screen with the final path, the editor and edit types,
				// the size and the edit data, then closes this screen; exportVideo always passes 1
				// here.
				if (shareChannel == 1) {
					VideoEditorApplication.exportState = 0;
					Intent intent = new Intent();
					intent.setClass(context, ShareResultActivity.class);
					intent.putExtra("shareChannel", shareChannel);
					intent.putExtra("export2share", true);
					intent.putExtra("trimOrCompress", true);
					intent.putExtra("path", videoPath);
					intent.putExtra("exporttype", "1");
					intent.putExtra("editorType", editorType);
					intent.putExtra("editTypeNew", editType);
					intent.putExtra("glViewWidth", width);
					intent.putExtra("glViewHeight", height);
					intent.putExtra("oldPath", exportPath);
					intent.putExtra("date", mediaDb);
					context.startActivity(intent);
					finish();
				}
			}
		});
	}

	private void onTrimUpdated() {}

	@Override
	public void onClick(View v) {}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touches on the surfaces unconsumed.
		return false;
	}
	
}
