/*
 * Plays one video from a playlist in a TextureView, with a seek bar, a play/pause button, controls
 * that hide on their own, and app-bar actions to edit, share or delete the video. onCreate reads
 * the intent extras and the playlist and installs a surface listener; the player is created only
 * once the TextureView's surface becomes available, and it is released when that surface is
 * destroyed. Player callbacks are turned into Messages with codes 16385–16391 and handled by a
 * Handler built in onCreate, so all view changes happen on the main thread. The prepared message
 * starts playback through resumePlayback. A repeating 50 ms ProgressTask polls the position and
 * stops playback at trimEnd, and a one-shot HideControlsTask hides the controls after 3 s; both
 * timer threads share player, currentPos, duration and the trim bounds with the Handler.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.fragment.VideoPlayCompleteDialogFragment;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import com.obsavel.videoeditor.windowmanager.VideoDao;
import app.analytics.Analytics;
import app.util.AppStatusUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Activity for playing videos in the preview player
 * 
 */
public class VideoPreviewActivity extends BaseActivity implements
		AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
		AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnErrorListener,
		AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
		AbsMediaPlayer.OnVideoSizeChangedListener {

	// 分享当前视频的文字信息
	private static final String SHARE_TEXT = "#DemoCaptureApp made with @DemoCaptureApp";
	/**
	 * Intent extra key for the single video path that initControls stores in path and appends to
	 * pathList.
	 */
	private static String PATH_EXTRA = "path";
	private ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * When true, progress messages leave the elapsed-time text unchanged, though the seek bar
	 * still moves.
	 */
	private boolean seeking = false;
	// Internal variables
	private AbsMediaPlayer player = null;
	/**
	 * Video URIs filled by parseIntent; selectedIndex picks the entry that is played, edited,
	 * shared or deleted.
	 */
	private ArrayList<String> playlist = null;
	/**
	 * Set when a seek-bar drag starts during playback, so that onStopTracking restarts playback
	 * after the final seek.
	 */
	private boolean resumeAfterSeek;
	private int selectedIndex = -1;
	/**
	 * Set by the prepared message only when the player is a DefMediaPlayer or one of the two Vlc
	 * player classes; resumePlayback starts nothing until it is true.
	 */
	private boolean prepared = false;
	/**
	 * True after the first automatic start; later resumePlayback calls then only show the
	 * controls. onRestart resets it, and so does onResume after ShareActivity was left with back.
	 */
	private boolean playbackStarted = false;
	/**
	 * Last polled position in milliseconds, written on the progress timer thread and read by the
	 * Handler; -1 until the first poll.
	 */
	private int currentPos = -1;
	/**
	 * Clip length in milliseconds; -1 until the prepared message (or a poll when it is 0) supplies
	 * a value.
	 */
	private int duration = -1;
	/**
	 * Loop bounds in milliseconds. trimStart keeps its default of 0 here, so finished playback
	 * returns to the beginning; trimEnd is set to duration whenever it is not positive.
	 */
	private int trimStart;
	private int trimEnd;

	// For aspect ratio support
	private int aspectMode = 0;
	/**
	 * Raised by the prepared message so that the next progress message sets full volume again,
	 * undoing the mute in preparePlayer.
	 */
	private Boolean volumeRestore = false;
	/**
	 * URI of the clip opened in onCreate; editVideo, shareVideo and deleteVideo all act on it.
	 */
	private String currentUri;

	private String path;
	private String title;
	/**
	 * Working folders that initControls creates if they are missing.
	 */
	File editDir;
	File cacheDir;

	private MSeekbarNew seekBar;
	private Button playButton;
	private Toolbar toolbar;
	private TextView trimStartText;
	private TextView trimEndText;
	/**
	 * From the "thirdPart" extra; it hides the delete action and logs an extra analytics event on
	 * open.
	 */
	private boolean fromThirdParty;
	private FrameLayout previewLayout;
	/**
	 * Overlay with the play button and seek bar, shown and hidden by taps, pauses and
	 * HideControlsTask.
	 */
	private FrameLayout controlView;

	private TextureView textureView;
	/**
	 * Kept so that showCompleteDialog does not stack a second dialog on a visible one.
	 */
	private VideoPlayCompleteDialogFragment completeDialog;

	/**
	 * Activity OnCreate method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears edit data left by an earlier editor session before this preview starts.
		VideoEditorApplication.getInstance().pendingEditData = null;
		Tools.loadFfmpegLibrary();
		setContentView(R.layout.video_preview_activity);
		// context must be set before the init methods below, because their listeners use it.
		context = this;
		// Order matters: initPreviewLayer finds controlView, which the play-button listener from
		// initControls uses, and the Handler must exist before any player callback posts to it.
		initPreviewLayer();
		initControls();
		initHandler();
		// Load metadata for the video to play; if nothing loads then bail out
		parseIntent();
		// parseIntent may already have called finish, but it returns normally, so this check must
		// also return before playlist.get runs on a null or empty list.
		if (playlist == null || playlist.isEmpty()) {
			finish();
			return;
		}
		// No player exists yet; it is created in onSurfaceTextureAvailable once the view has a
		// surface.
		initTextureView();

		currentUri = playlist.get(selectedIndex);
		Logger.info("cxs", "uri=" + currentUri);
		showTextureView(currentUri, false);
		// realSize comes from the "realSize" extra when present; otherwise it is probed from the
		// file.
		if (realSize == null) {
			realSize = Tools.getVideoRealWidthHeight(currentUri);
		}
		// Index 0 is compared as width against index 1 as height, so a 1920x1080 clip opened in
		// portrait asks for landscape, while a 1080x1920 clip keeps the current orientation.
		if(realSize != null && realSize[0] > realSize[1] && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (fromThirdParty) {
			Analytics.getInstance(context).logAction("OPEN_RECORDER_OUTER", "VideoPreviewActivity");
		}
	}

	private Context context;
	private Handler handler;
	/**
	 * Set once the end-time text and the seek-bar maximum have been filled from duration.
	 */
	private boolean durationShown;
	private int lastPosition;
	private int[] realSize;

	private Timer progressTimer = null;
	private ProgressTask progressTask = null;

	private Timer hideTimer;
	private HideControlsTask hideTask;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_video_preview_activity, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Wrapped in try so that a failing player call cannot skip super.onDestroy. The player is
		// cleared first, so a ProgressTask run already in progress sees null and returns.
		try {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			if (progressTask != null) {
				progressTask.cancel();
				progressTask = null;
			}
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
			if (hideTask != null) {
				hideTask.cancel();
				hideTask = null;
			}
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result Intent is ignored for every request code.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		// Request code 1 reads a music path and start and end strings from the result, but only
		// logs them.
		case 1: {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				break;
			}
			String musicPath = bundle.getString("path");
			String startTimeString = bundle.getString("starttime");
			String endTimeString = bundle.getString("endtime");
			Logger.info("cxs", "musicPath=" + musicPath + "---startTimeString="
					+ startTimeString + "---endTimeString=" + endTimeString);
			break;
		}
		}

	}

	@Override
	public void onBackPressed() {
		// Finishes directly, so back never goes through the default back handling.
		finish();
	}

	/**
	 * Implements media player buffer updating
	 */
	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		// Each player callback only packs its arguments into a Message; the Handler does the work
		// on the main thread.
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16385; // buffering update
		msg.arg1 = percent;
		handler.sendMessage(msg);
	}

	/**
	 * Implements media player clip completion
	 */
	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16386; // completed
		handler.sendMessage(msg);
		// Besides the completed message, this shows the purchase dialog at once;
		// showCompleteDialog's own checks keep it from showing twice.
		showCompleteDialog();
	}

	/**
	 * Implements media player error notification
	 */
	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16387; // error
		msg.arg1 = what;
		msg.arg2 = extra;
		handler.sendMessage(msg);
		// Returning true marks the error as handled; the Handler then shows a toast and finishes
		// the activity.
		return true;
	}

	/**
	 * Implements media player info notification
	 */
	@Override
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16388; // info
		msg.arg1 = what;
		msg.arg2 = extra;
		handler.sendMessage(msg);
		return true;
	}

	/**
	 * Click handler for menu buttons in the app bar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each action logs an analytics event and then delegates; unknown ids fall through to the
		// superclass.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			Analytics.getInstance(context).logAction("PLAY_ING_BACK", "VideoPreviewActivity");
			onBackPressed();
			return true;
		}
		if (id == R.id.action_video_edit) {
			Analytics.getInstance(context).logAction("PLAY_OVER_EDIT", "VideoPreviewActivity");
			editVideo();
			return true;
		}
		if (id == R.id.action_video_share) {
			Analytics.getInstance(context).logAction("PLAY_OVER_SHARE", "VideoPreviewActivity");
			shareVideo();
			return true;
		}
		if (id == R.id.action_video_delete) {
			Analytics.getInstance(context).logAction("PLAY_OVER_DELETE", "VideoPreviewActivity");
			deleteVideo();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with AnalyticsEvents.start in onResume.
		AnalyticsEvents.stop(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The delete item is hidden for third-party launches and shown for every other launch.
		if (fromThirdParty) {
			menu.findItem(R.id.action_video_delete).setVisible(false);
		} else {
			menu.findItem(R.id.action_video_delete).setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Implements media player clip prepared notification
	 */
	@Override
	public void onPrepared(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16389; // prepared
		// arg2 carries the clip length in milliseconds.
		msg.arg2 = mp.getDuration();
		handler.sendMessage(msg);
	}

	/**
	 * Media player progress tracking
	 */
	@Override
	public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
		Logger.info("VideoPreviewActivity", "onProgressUpdate time:" + time
				+ " length:" + length);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The player is null here when the surface was destroyed while the activity was stopped.
		// The listener is installed again, so a new player is prepared once the surface returns,
		// and the cleared flag lets the prepared message start playback again.
		if (player == null) {
			// Reset the playback started flag
			playbackStarted = false;
			Boolean surfaceDestroyed = true;

			initTextureView();
			String uri = playlist.get(selectedIndex);
			Logger.info("cxs", "uri=" + uri);
			showTextureView(uri, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// After returning from ShareActivity with back, clearing playbackStarted lets the next
		// resumePlayback call start the player again.
		if (ShareActivity.finishedByBackPress) {
			playbackStarted = false;
			ShareActivity.finishedByBackPress = false;
		}
		AnalyticsEvents.start(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only pauses; the player is released in onDestroy or when the surface is destroyed.
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * Implements media player video size changed notification
	 */
	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
			int height) {
		Message msg = new Message();
		msg.obj = mp;
		// The Handler resizes the TextureView to the new dimensions using aspectMode.
		msg.what = 16391; // video size changed
		msg.arg1 = width;
		msg.arg2 = height;
		handler.sendMessage(msg);
	}

	/**
	 * Opens the current video in EditorActivity
	 */
	private void editVideo() {
		AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_EDIT");
		Analytics.getInstance(context).logAction("MYVIDEOS_CLICK_EDIT", "RecordVideoListAdapter");
		// 判断支持的输出视频格式
        SystemUtility.isSupVideoFormatPont(currentUri);

		// Files rejected by FileUtil (the toast reports them as too big) and formats SystemUtility
		// cannot encode both stop here with a toast.
		if (FileUtil.isFileRejected(context, currentUri, false)) {
			ToastManager.showResource(R.string.too_big_video);
			return;
		}
		if (!SystemUtility.isSupportVideoEnFormat(currentUri, realSize)) {
			ToastManager.show(getResources().getString(R.string.edit_format_error), -1, 1);
			return;
		}
		// 点击编辑视频的时候，new一个Intent，启动EditorActivity
		Intent intent = new Intent(context, EditorActivity.class);
		// The edit and temporary folders are created before the draft is built on them.
		String folderName = FileManager.getVideoEditDir(3);
		FileUtil.createDir(folderName);
		String videoList_musicPath = FileManager.getTmpRootDir();
		FileUtil.createDir(videoList_musicPath);
		// 新建一个MediaDatabase,后续把这个MediaDabase传递给之后的EditorActivity
		MediaDatabase oldDraft = new MediaDatabase(folderName,
				videoList_musicPath);
		// The draft holds this one clip and travels to EditorActivity as a Serializable extra; the
		// preview then closes itself.
		oldDraft.addClip(currentUri, "video", true);
		Bundle bundle = new Bundle();
		bundle.putString("load_type", "video");
		bundle.putSerializable("serializableImgData", oldDraft);
		intent.putExtras(bundle);
		intent.putExtra("mainpagerinsert", "mainpagerinsert");
		startActivity(intent);
		finish();
	}

	/**
	 * Share the current video 如果支持，则使用系统的分享来分享视频
	 */
	private void shareVideo() {
		AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_MORE_SHARE");
		Analytics.getInstance(context).logAction("MYVIDEOS_CLICK_MORE_SHARE", "RecordVideoListAdapter");
		if (currentUri != null) {
			Uri parsedUri = Uri.parse(currentUri);
			boolean isContent = "content".equals(parsedUri.getScheme());
			File apkFile = new File("file".equals(parsedUri.getScheme()) ? parsedUri.getPath() : currentUri);
			Uri uri = isContent ? parsedUri : Uri.fromFile(apkFile);
			Intent shareIntent = new Intent();
			String action = null;
			try {
				if (Build.VERSION.SDK_INT >= 24 || isContent) {
					shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					if (!isContent) {
						uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
					}
				}
				action = Intent.ACTION_SEND;
				shareIntent.setAction(action);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Created by DemoCapture");
				shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
				shareIntent.setType("video/*");
				context.startActivity(Intent.createChooser(shareIntent,
						"share"));
			} catch (Throwable e) {
				Logger.error("VideoPreviewActivity", e.toString());
			}
		}
	}

	private void startPlayback() {
		if (player == null) {
			return;
		}

		Logger.info(
				"VideoPreviewActivity",
				"bt_start onClick getCurrentPosition:"
						+ player.getCurrentPosition() + " trim_end:" + trimEnd);
		// Near the end, e.g. position 9980 with trimEnd 10000 (a gap of 20 ≤ 50), the player first
		// goes back to trimStart; otherwise ProgressTask would stop playback again at once.
		if (Math.abs(player.getCurrentPosition() - trimEnd) <= 50) {
			player.seekTo(trimStart);
		}

		// Full volume is set again because preparePlayer starts the player muted.
		player.setVolume(1.0f, 1.0f);
		player.start();
		resumePlayback();
		playButton.setBackgroundResource(R.drawable.ic_play_stop);

	}

	private void showCompleteDialog() {
		if (completeDialog != null && completeDialog.isVisible()) {
			Logger.error("VideoPreviewActivity", "dlh showed");
			return;
		}
		// The dialog is skipped when the preference says it was already shown today or the user is
		// subscribed; otherwise it is shown and the current time is stored.
		if (UserPrefs.isVideoPlayEndToday(this)
				|| AppStatusUtil.isSubscribed(this)) {
			return;
		}
		Analytics.getInstance(this).logAction("SUB_SHOW_PLAY_END", "VideoPreviewActivity"); // 播放结束提示用户付费
		completeDialog = new VideoPlayCompleteDialogFragment();
		try {
			// The show call can throw, for example after the state is saved; the error is logged
			// and the timestamp is still stored.
			completeDialog.show(getSupportFragmentManager(), "buyDlg");
		} catch (Throwable e) {
			Logger.error("VideoPreviewActivity", e.toString());
		}
		UserPrefs.setVideoPlayEnd(this,
				System.currentTimeMillis());
	}

	/**
	 * Runs once on the hide timer thread. It hides the controls only if playback is still going,
	 * and it posts the view change to the Handler so the views are touched on the main thread.
	 */
	private class HideControlsTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (player != null && player.isPlaying()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							controlView.setVisibility(View.GONE);
							Animation hideAnim = AnimationUtils.loadAnimation(
									context, R.anim.anim_alpha_out);
							controlView.setAnimation(hideAnim);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs every 50 ms on the progress timer thread and does nothing while the player is paused or
	 * missing.
	 */
	private class ProgressTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (player == null) {
					return;
				}

				if (player.isPlaying()) {
					int time = player.getCurrentPosition();
					Logger.info("VideoPreviewActivity", "getCurrentPosition:"
							+ time + " trim_start:" + trimStart + " trim_end:"
							+ trimEnd);

					if (duration == 0) {
						duration = player.getDuration();
					}
					boolean completed = false;
					// A negative position is treated as trimStart, or as 0 when trimStart is
					// negative.
					if (time < 0) {
						if (trimStart >= 0) {
							time = trimStart;
						} else {
							time = 0;
						}
					}

					currentPos = time;
					lastPosition = currentPos;
					Logger.info("VideoPreviewActivity",
							"VideoPlayerTimerTask time:" + time);
					// A trimEnd that is not positive is set to the full duration on the first
					// poll.
					if (trimEnd <= 0) {
						trimEnd = duration;
						Logger.info("VideoPreviewActivity",
								"VideoPlayerTimerTask trim_end:" + trimEnd);
					}
					// The end is reached within 50 ms, e.g. trimEnd 10000 and time 9960 gives
					// 10010 ≥ 10000. The player then goes back to trimStart and pauses, and the
					// progress message is flagged as completed.
					if ((time + 50) >= trimEnd) {
						Logger.info("VideoPreviewActivity",
								"VideoPlayerTimerTask reach trim_end:" + trimEnd
										+ " seekto trim_start:" + trimStart);
						player.seekTo(trimStart);
						player.pause();
						completed = true;
					}

					// obj carries the completed flag; the Handler reads position and duration from
					// the fields, not from arg1 and arg2.
					Message msg = new Message();
					msg.obj = completed;
					msg.what = 16390; // progress update
					msg.arg1 = time;
					msg.arg2 = duration;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void scheduleHide() {

		// A cancelled Timer cannot schedule again, so each call cancels the old timer and makes a
		// new daemon Timer.
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
		hideTimer = new Timer(true);
		if (hideTask != null) {
			try {
				hideTask.cancel();
				hideTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		hideTask = new HideControlsTask();
		// One-shot task that fires 3000 ms after the controls were last shown.
		hideTimer.schedule(hideTask, 3000);
	}

	private void scheduleProgress() {

		// Unlike the hide timer, this Timer is reused; purge removes cancelled tasks, and the old
		// task is cancelled so only one poller runs.
		if (progressTimer != null) {
			progressTimer.purge();
		} else {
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
		progressTask = new ProgressTask();
		// Starts at once and repeats every 50 ms; the 50 ms margins in ProgressTask and
		// startPlayback match this period.
		progressTimer.schedule(progressTask, 0, 50);
	}

	/**
	 * 删除视频
	 */
	public void deleteVideo() {
		// 确认删除对话框
		DialogUtils.showConfirmDialog(context, context.getString(R.string.sure_delete),
				context.getString(R.string.sure_delete_file), false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the database row and the file, broadcasts "videoDbRefresh" so
						// listeners can refresh, then finishes after 200 ms.
						new VideoDao(context).deleteByPath(currentUri);
						FileUtil.deleteFile(currentUri);
						context.sendBroadcast(new Intent("videoDbRefresh"));
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								finish();

							}
						}, 200);
					}
				});
	}

	public void initControls() {
		// All launch extras are read here, before the toolbar is titled with the "name" extra.
		realSize = getIntent().getIntArrayExtra("realSize");
		fromThirdParty = getIntent().getBooleanExtra("thirdPart", false);
		title = getIntent().getStringExtra("name");
		path = getIntent().getStringExtra(PATH_EXTRA);
		pathList.add(path);
		new SimpleDateFormat("MMddHHmm").format(new Date());
		createProgressDialog(this, getString(R.string.editor_triming));

		// The edit and temporary folders are created when they are missing.
		editDir = new File(FileManager.getVideoEditDir(3));

		if (!editDir.exists())
			editDir.mkdirs();

		cacheDir = new File(FileManager.getTmpDir(3));

		if (!cacheDir.exists())
			cacheDir.mkdirs();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (player==null){
					return;
				}
				// Pausing shows the controls and cancels any pending hide, so they stay visible
				// while paused; otherwise startPlayback resumes playback.
				if (player.isPlaying()) {
					Analytics.getInstance(context).logAction("PLAY_ING_PAUSE", "VideoPreviewActivity");
					player.pause();
					playButton.setBackgroundResource(R.drawable.ic_play_play);
					controlView.setVisibility(View.VISIBLE);
					if (hideTask != null) {
						hideTask.cancel();
					}
					if (hideTimer != null) {
						hideTimer.cancel();
					}
				} else {
					Analytics.getInstance(context).logAction("PLAY_ING_PLAY", "VideoPreviewActivity");
					startPlayback();
				}
			}
		});
	}

	public void initPreviewLayer() {
		previewLayout = (FrameLayout) findViewById(R.id.rl_video_preview);
		previewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap toggles the controls; showing them during playback schedules a hide 3 s
				// later.
				if (controlView.getVisibility() == View.VISIBLE) {
					controlView.setVisibility(View.GONE);
					if (hideTask != null) {
						hideTask.cancel();
					}
					if (hideTimer != null) {
						hideTimer.cancel();
					}
				} else {
					controlView.setVisibility(View.VISIBLE);
					if (player != null && player.isPlaying()) {
						scheduleHide();
					}
				}
			}
		});

		controlView = (FrameLayout) findViewById(R.id.fl_control_view);

		trimStartText = (TextView) findViewById(R.id.tx_trim_1);
		trimEndText = (TextView) findViewById(R.id.tx_trim_2);

		// The seek bar works in seconds: setMax and setProgress receive milliseconds / 1000, and
		// the listeners multiply by 1000 before seeking, e.g. 12.5 becomes 12500 ms.
		seekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
		seekBar.setTouchable(true);
		seekBar.setProgress(0);
		seekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarChangeListener() {
			@Override
			public void onProgressChanged(float value) {
				 Logger.info("cxs", "OnSeekBarChange value="+value);
				if (player==null){
					return;
				}
				Message msg = new Message();
				msg.what = 5;
				Bundle b = new Bundle();// 存放数据
				b.putInt("state", 2);
				msg.setData(b);
				msg.obj = value;
				// The player seeks continuously while the thumb is dragged.
				player.seekTo((int) (value * 1000));
			}

			@Override
			public void onStartTracking(float value) {
				if (player==null){
					return;
				}
				// A drag that starts during playback pauses it and remembers to resume once the
				// drag ends.
				if (player.isPlaying()) {
					resumeAfterSeek = true;
					player.pause();
					playButton.setBackgroundResource(R.drawable.ic_play_play);
					controlView.setVisibility(View.VISIBLE);
					if (hideTask != null) {
						hideTask.cancel();
					}
					if (hideTimer != null) {
						hideTimer.cancel();
					}
				}
			}

			@Override
			public void onStopTracking(float value) {
				if (player==null){
					return;
				}
				Message msg = new Message();
				msg.what = 5;
				Bundle b = new Bundle();// 存放数据
				b.putInt("state", 1);
				msg.setData(b);
				msg.obj = value;

				// Final seek to the release point, then playback restarts if the drag had paused
				// it.
				player.seekTo((int) (value * 1000));
				if (resumeAfterSeek) {
					resumeAfterSeek = false;
					startPlayback();
				}
			}
		});
	}

	/**
	 * Initialize preview surface texture view
	 */
	protected void initTextureView() {
		textureView = (TextureView) findViewById(R.id.player_surface_texture);
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
					int width, int height) {
				player.setDisplaySurface(new Surface(surface));
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				// Nothing to do right now
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning true lets the TextureView release its SurfaceTexture.
				// destroyMediaPlayer(true) releases the player only when it is a DefMediaPlayer.
				destroyMediaPlayer(true);
				return true;
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface,
					int width, int height) {
				// Every time the surface becomes available, a new default player is prepared on it
				// for the selected entry.
				playWithSurface(true, playlist.get(selectedIndex),
						new Surface(surface));
			}
		});
	}

	/**
	 * Configure activity; parse the intent and load the playlist
	 * 
	 */
	protected void parseIntent() {

		// When launching from a VIEW intent play its data; otherwise take the
		// selected index and the playlist from the extras
		Intent i = getIntent();
		String action = i.getAction();
		// A VIEW intent plays its data URI as a one-item playlist at index 0; any other launch
		// uses the "selected" index (default 0) and the "playlist" extras.
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			String intentPath = i.getDataString();
			// With empty data the method returns while playlist is still null, and onCreate
			// finishes.
			if (TextUtils.isEmpty(intentPath)) {
				return;
			}

			this.selectedIndex = 0;
			this.playlist = new ArrayList<String>();
			this.playlist.add(intentPath);
		} else {
			this.selectedIndex = i.getIntExtra("selected", 0);
			this.playlist = i.getStringArrayListExtra("playlist");
		}
		if (this.playlist == null || this.playlist.size() == 0) {
			this.finish();
			return;
		}
	}

	protected void initHandler() {

		// Created on the main thread inside onCreate, so the no-argument Handler uses the main
		// Looper and every case may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16385: // buffering update
					if (prepared) {
					}
					break;

				case 16386: // completed
					// Completion resets the button, the time text and the seek bar, returns the
					// player to trimStart, and keeps the controls visible.
					playButton.setBackgroundResource(R.drawable.ic_play_play);
					trimStartText.setText(SystemUtility.getTimeMinSecFormt(0));
					if (player != null) {
						player.seekTo(trimStart);
					}
					seekBar.setProgress(0);
					controlView.setVisibility(View.VISIBLE);
					if (hideTask != null) {
						hideTask.cancel();
					}
					if (hideTimer != null) {
						hideTimer.cancel();
					}
					break;

				case 16387: // error
					ToastManager.show(
							getResources().getString(
									R.string.openvideo_error), -1, 1);

					finish();
					controlView.setVisibility(View.VISIBLE);
					if (hideTask != null) {
						hideTask.cancel();
					}
					if (hideTimer != null) {
						hideTimer.cancel();
					}
					break;

				case 16388: // info
					break;

				case 16389: // prepared
					Object obj = msg.obj;
					int xduration = msg.arg2;
					// A player of any other class never sets prepared, so resumePlayback will not
					// start it.
					if (isDefMediaPlayer(obj) || isVlcMediaPlayer(obj)) {
						prepared = true;
					}

					// Runs only on the first valid duration, e.g. 65000 ms sets the seek-bar
					// maximum to 65.0 s, and a zero trimEnd becomes 65000.
					if (duration <= 0 && xduration > 0) {
						seekBar.setMax((float) xduration / 1000);

						duration = xduration;
						if (trimEnd == 0) {
							trimEnd = duration;
						}
						if (!durationShown) {
							trimEndText.setText(SystemUtility
									.getTimeMinSecFormt(duration));
							durationShown = true;
						}
						trimStartText.setText(SystemUtility
								.getTimeMinSecFormt(duration));
					}

					// A positive trimStart is sought to before playback starts.
					if (trimStart > 0 && player != null) {
						player.seekTo(trimStart);
					}
					resumePlayback();
					volumeRestore = true;
					break;

				case 16390: { // progress update
					if (!durationShown) {
						trimEndText.setText(SystemUtility
								.getTimeMinSecFormt(duration));
						seekBar.setMax((float) duration / 1000);
						durationShown = true;
					}
					// Updates only when the position is at or past trimStart and the trim range is
					// positive.
					if ((currentPos - trimStart) >= 0
							&& (trimEnd - trimStart) > 0) {
						if (!seeking) {
							trimStartText.setText(SystemUtility
									.getTimeMinSecFormt(currentPos));
						}
						seekBar.setProgress((float) currentPos / 1000);
					}
					boolean completed = (Boolean) msg.obj;
					if (completed) {
						seekBar.setProgress(0);
						playButton
								.setBackgroundResource(R.drawable.ic_play_play);
						trimStartText.setText(SystemUtility
								.getTimeMinSecFormt(0));
						controlView.setVisibility(View.VISIBLE);
						if (hideTask != null) {
							hideTask.cancel();
						}
						if (hideTimer != null) {
							hideTimer.cancel();
						}
						// The completed flag from ProgressTask resets the UI like the completed
						// case and may offer the purchase dialog.
						showCompleteDialog();
					}

					// One-time volume restore after prepare, because the player was started muted.
					if (volumeRestore) {
						volumeRestore = false;
						if (player != null) {
							player.setVolume(1.0f, 1.0f);
						}
					}
					break;

				}

				case 16391: { // video size changed
					AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
					// The SurfaceView argument is null, so only the TextureView is resized.
					adjustVideoSize(mp, null, aspectMode);
					break;
				}

				case 10: {
					break;
				}

				}
			}
		};

	}

	protected void resumePlayback() {
		// After the first start this only shows the controls and schedules their hide. The first
		// start needs prepared and a player, and it starts the progress poller as well.
		if (playbackStarted) {
			controlView.setVisibility(View.VISIBLE);
			scheduleHide();
		}
		if (!playbackStarted && prepared && player != null) {
			// Start playback
			player.start();
			playbackStarted = true;
			scheduleProgress();
			playButton.setBackgroundResource(R.drawable.ic_play_stop);
			controlView.setVisibility(View.VISIBLE);
			scheduleHide();
		}
	}

	/**
	 * Destroy current mediaplayer
	 * 
	 * @param isDefPlayer
	 *            flag to specify if current player is the default
	 */
	protected void destroyMediaPlayer(boolean isDefPlayer) {
		Logger.info("TEST", "$$$ destroyMediaPlayer");
		if (player == null) {
			return;
		}
		// The player's timer is stopped first, whatever its type.
		player.setTimerStop(true);
		// Release happens only when the flag matches the type: called with true, a DefMediaPlayer
		// is released and nulled, while a Vlc player is kept.
		if (isDefPlayer == isDefMediaPlayer(player)) {
			player.setDisplay(null);
			player.release();
			player = null;

		}
	}

	private static boolean isDefMediaPlayer(Object mp) {
		// Compares exact class names, so a subclass of DefMediaPlayer does not match.
		return (mp.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0);
	}

	/**
	 * Play with surface
	 * 
	 */
	protected void playWithSurface(boolean isDefPlayer, String uri,
			Surface surface) {
		preparePlayer(isDefPlayer, uri, null, surface);
	}

	/**
	 * Play with surface holder
	 * 
	 */
	protected void preparePlayer(boolean isDefPlayer, String uri,
			SurfaceHolder holder, Surface surface) {

		// Create the appropriate media player
		player = AbsMediaPlayer.getMediaPlayer(isDefPlayer);
		// Listeners are registered and the player is reset before the data source is set, so the
		// asynchronous prepare cannot report before this activity listens.
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnProgressUpdateListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.reset();

		if (holder != null) {
			player.setDisplay(holder);
		}
		if (surface != null) {
			player.setDisplaySurface(surface);
		}

		player.setDataSource(uri);
		player.prepareAsync();
		player.setFrameGrabMode(0);
		// Starts muted; startPlayback, or the progress message after prepare, sets full volume
		// again.
		player.setVolume(0.0f, 0.0f);
	}

	private static boolean isVlcMediaPlayer(Object mp) {
		// Matches either of the two Vlc player classes by exact class name.
		return (mp.getClass().getName()
				.compareTo(VlcMediaPlayer.class.getName()) == 0 || mp
				.getClass().getName()
				.compareTo(VlcMediaPlayerv6.class.getName()) == 0);
	}

	/**
	 * Show the preview TextureView
	 */

	protected void showTextureView(String uri, boolean isDefPlayer) {
		// Only makes the view visible; both parameters are ignored.
		textureView.setVisibility(View.VISIBLE);
	}

	/**
	 * Adjust the video size to the screen according to the aspect ratio mode
	 * 
	 */
	protected void adjustVideoSize(AbsMediaPlayer mp, SurfaceView surface,
			int aspectMode) {
		// Scale aspect ratio
		int mVideoWidth = mp.getVideoWidth();
		int mVideoHeight = mp.getVideoHeight();

		// Nothing is resized until the player reports positive dimensions.
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			if (surface != null) {
				surface.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			}

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Get the width of the screen
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;

			// Set the aspect ratio mode
			int sar_den = -1;
			int sar_num = -1;
			// Mode 0 keeps the video's own ratio, mode 1 fills the screen, mode 2 uses the video's
			// pixel size, and modes 3, 4 and 5 force 4:3, 16:9 and 16:10.
			switch (aspectMode) {
			case 0: {
				sar_den = mVideoHeight;
				sar_num = mVideoWidth;
				break;
			}
			case 1: {
				sar_den = -1;
				sar_num = -1;
				break;
			}
			case 2:
				screenHeight = mVideoHeight;
				screenWidth = mVideoWidth;
				sar_den = -1;
				sar_num = -1;
				break;
			case 3:
				sar_den = 3;
				sar_num = 4;
				break;
			case 4:
				sar_den = 9;
				sar_num = 16;
				break;
			case 5:
				sar_den = 10;
				sar_num = 16;
				break;
			}

			if (sar_num > 0 && sar_den > 0) {
				// Fits the ratio inside the screen with integer division. For example, a 1080x1920
				// screen and a 1920x1080 video: 0.5625 < 1.777, so height = 1080 * 1080 / 1920 =
				// 607, giving 1080x607.
				if ((double) screenWidth / screenHeight > (double) sar_num
						/ sar_den) {
					screenWidth = screenHeight * sar_num / sar_den;
				} else {
					screenHeight = screenWidth * sar_den / sar_num;
				}
			}

			if (surface != null) {
				// Set the surface view size
				ViewGroup.LayoutParams lp = surface.getLayoutParams();
				int viewHeight = surface.getBottom() - surface.getTop();
				// If the view is shorter than the computed height, both sides are scaled to fit
				// it, e.g. 1080x607 in a 500 px view becomes 889x500.
				if (viewHeight < screenHeight) {
					screenWidth = (screenWidth * viewHeight) / screenHeight;
					screenHeight = viewHeight;
				}
				lp.width = screenWidth;
				lp.height = screenHeight;
				surface.setLayoutParams(lp);
				surface.invalidate();
			}

			if (textureView != null) {
				// Set the texture view size
				ViewGroup.LayoutParams lp = textureView.getLayoutParams();
				int viewHeight = textureView.getBottom() - textureView.getTop();
				// Same fit against the TextureView's current height, so the ratio is kept when the
				// view is shorter.
				if (viewHeight < screenHeight) {
					screenWidth = (screenWidth * viewHeight) / screenHeight;
					screenHeight = viewHeight;
				}
				lp.width = screenWidth;
				lp.height = screenHeight;
				textureView.setLayoutParams(lp);
				textureView.invalidate();
			}

		}
	}

	/**
	 * Returns a horizontal, cancelable dialog with its progress at 100; it is not shown here.
	 */
	public static ProgressDialog createProgressDialog(Activity activity,
			String message) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(message);
		progressDialog.setIcon(android.R.drawable.ic_menu_upload);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgress(100);
		progressDialog.setCancelable(true);
		return progressDialog;
	}
}
