/*
 * Plays several trimmed ranges of one video as a single continuous preview, and passes the choice
 * on to ShareActivity for export. onCreate loads the clip list, sums the clip durations, builds
 * the seek bar, toolbar and handler, and reads the playlist. It then shows one of two surfaces,
 * and creating that surface opens the media with a matching player. Player callbacks, the 50 ms
 * progress timer and seek-bar drags all post Messages to messageHandler, which runs on the main
 * thread and updates the UI. clipIndex and clipElapsed are the shared state that maps a position
 * in the source file to a position on the combined timeline. The timer thread and the handler both
 * write them.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.StringUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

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
import org.dradelor.videoeditor.database.MediaClipTrim;

public class TrimMultiClipPreviewActivity extends BaseActivity
		implements
			AbsMediaPlayer.OnBufferingUpdateListener,
			AbsMediaPlayer.OnCompletionListener,
			AbsMediaPlayer.OnErrorListener,
			AbsMediaPlayer.OnInfoListener,
			AbsMediaPlayer.OnPreparedListener,
			AbsMediaPlayer.OnProgressUpdateListener,
			AbsMediaPlayer.OnVideoSizeChangedListener,
			View.OnTouchListener,
			View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static String logTag = "TrimClipPreviewActivity";
	public static TrimMultiClipPreviewActivity instance = null;
	/**
	 * Holds only filePath, added in initControls, and is passed to ShareActivity under
	 * "inputPathList".
	 */
	private ArrayList<String> inputPathList = new ArrayList<String>();// 带转换的文件路径列表
	/**
	 * Built in startExport just before startShareActivity puts it in the trim bundle.
	 */
	private String outputFilePath;// 最终合成输出的路径
	private String fileName;// 编辑文件在查询数据库的名称
	private String filePath;// 编辑文件的路径
	
	/**
	 * Never assigned in this class, so it stays 0. Both the space estimate and the export duration
	 * subtract it.
	 */
	private int trimStart;// 视频裁剪的开始位置
	/**
	 * Stays 0 until the prepared message or the timer fills it with the source duration.
	 */
	private int trimEnd;// 视频裁剪的结束位置
	/**
	 * When 0, startExport sets it to trimEnd - trimStart. exportStart is raised to 0 if negative.
	 */
	private int exportDuration;// 导出片段持续时间ms
	private int exportStart;// 导出片段起始时间ms
	private String editorType;
	private Context context;
	private SurfaceView defSurface;
	private SurfaceHolder defHolder;
	private SurfaceView vlcSurface;
	private SurfaceHolder vlcHolder;
	private mSeekbar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;

	/**
	 * Created in openMedia when a surface is created, and nulled by destroyMediaPlayer, stopPlayer
	 * and onDestroy. The timer thread also reads it, so each use checks it or runs under a try.
	 */
	private AbsMediaPlayer mediaPlayer = null;
	private ArrayList<String> playlist = null;
	private int selectedIndex = -1;
	private boolean playerReady;
	/**
	 * Makes autoPlayIfReady start playback once. onResume clears it after ShareActivity was left
	 * with back, so the next prepared message autoplays again.
	 */
	private boolean exportStarted = false;
	private boolean hasDuration = false;
	private Button playButton;
	private Toolbar toolbar;

	private static String PATH_KEY = "path";

	/**
	 * -1 marks "unknown". The prepared handler replaces totalDuration only while it is <= 0 and
	 * the player reports a positive length.
	 */
	private int currentPosition = -1;
	private int totalDuration = -1;

	/**
	 * Mode 0 gives the surface the video's own aspect ratio in resizeSurface.
	 */
	private int videoSizeMode = 0;

	/* 文件路径 */
	File outputDir;
	File cacheDir;

	/**
	 * Each entry gives startTime, endTime and duration in ms of the source file. Clips are played
	 * in list order.
	 */
	private ArrayList<MediaClipTrim> clipList = null;
	/**
	 * Sum of all clip durations, computed in onCreate. It is both the seek-bar maximum and the
	 * displayed total time.
	 */
	private int totalClipDuration = 0;
	private Handler messageHandler; // 事件处理
	private Timer timer = null;
	private VideoPlayerTimerTask timerTask = null; // to monitor video playing
													// progress
	// 当前播放的片段
	private int clipIndex = 0;
	/**
	 * Played time of the clips before clipIndex. Timeline position = clipElapsed + (player
	 * position - current clip startTime).
	 */
	private int clipElapsed = 0; // ms, other clips duration

	// 视频播放进度监听TimerTask
	private class VideoPlayerTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs every 50 ms on the daemon Timer thread, scheduled by startProgressTimer.
			Logger.info(logTag, "VideoPlayerTimerTask running~");
            // An exception escaping TimerTask.run would end the Timer's thread, so everything is
            // caught here.
            try{
			if (mediaPlayer == null) {
				return;
			}
			// While paused, no progress messages are sent, so the seek bar holds its last value.
			if (mediaPlayer.isPlaying()) {
				int time = mediaPlayer.getCurrentPosition();
				if (totalDuration == 0)
					totalDuration = mediaPlayer.getDuration();
				// A negative position falls back to trimStart when it is non-negative, otherwise
				// to 0.
				if (time < 0) {
					if (trimStart >= 0)
						time = trimStart;
					else
						time = 0;
				}
				currentPosition = time;
				lastPosition = currentPosition;

				Logger.info(logTag, "VideoPlayerTimerTask time:" + time);
				if (trimEnd <= 0) {
					trimEnd = totalDuration;
					Logger.info(logTag, "VideoPlayerTimerTask trim_end:" + trimEnd);
				}
				// Example: clips 2000–5000 and 8000–10000 ms (total 5000). At clipIndex 1,
				// clipElapsed is 3000, and position 9000 gives current_time 1000, so progress is
				// 4000. A position before the clip start leaves progress at 0.
				int start_time = clipList.get(clipIndex).startTime;
				int end_time = clipList.get(clipIndex).endTime;
				int current_time = time - start_time; // ms, current clip
				int progress = 0;
				if (current_time >= 0) {
					progress = clipElapsed + current_time;
					if (progress >= totalClipDuration) {
						progress = totalClipDuration;
					}
				}
				// 检测播放是否到裁剪点
				boolean finished = false;
				// The 50 ms margin equals the timer period, so the end of a clip is caught within
				// one tick. With endTime 5000, time 4960 already switches. clipElapsed then gains
				// the played part, which can be up to 50 ms less than the clip duration.
				if (time + 50 >= end_time) {
					clipElapsed += current_time;
					clipIndex++;
					// Pause, seek to the next clip start, then start again, so the gap between
					// ranges is skipped.
					if (clipIndex < clipList.size()) {
						// go to next clip start time
						mediaPlayer.pause();
						mediaPlayer.seekTo(clipList.get(clipIndex).startTime);
						mediaPlayer.start();
					} else {
						// After the last clip it rewinds to the first clip start, pauses and
						// resets the counters. finished tells the handler to reset the play button
						// and seek bar.
						if (mediaPlayer != null){
                            mediaPlayer.seekTo(clipList.get(0).startTime);
                        }
						mediaPlayer.pause();
						clipIndex = 0;
						clipElapsed = 0;
						finished = true;
					}
				}
				int triming_progress = progress;
				// Code 16390: obj is the finished flag, arg1 the raw file position, arg2 the
				// timeline progress. Sending it through messageHandler moves the UI work onto the
				// main thread.
				Message message = new Message();
				message.obj = finished;
				message.what = 16390;
				message.arg1 = time;
				message.arg2 = triming_progress;
				messageHandler.sendMessage(message);
			}
            }catch (Exception e){
                e.printStackTrace();
            }
		}
	}

	/**
	 * Left empty. The play button has its own listener, and the seek bar reports through
	 * mSeekbar.OnSeekListener.
	 */
	public void onClick(View v) {

	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		// Code 16387 makes the handler show an error toast and finish the activity.
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16387;
		msg.arg1 = what;
		msg.arg2 = extra;
		messageHandler.sendMessage(msg);
		return true;
	}

	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		// Code 16385 has no effect in the handler.
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16385;
		msg.arg1 = percent;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		// Code 16386 makes the handler move on to the next clip, or rewind after the last one.
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16386;
		messageHandler.sendMessage(msg);
	}

	@Override
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		// Code 16388 is ignored by the handler.
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16388;
		msg.arg1 = what;
		msg.arg2 = extra;
		messageHandler.sendMessage(msg);
		return true;
	}

	@Override
	public void onPrepared(AbsMediaPlayer mp) {

		// Code 16389 carries the media duration in arg2. The handler records it and may start
		// autoplay.
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16389;
		msg.arg2 = mp.getDuration();
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer mp, int time, int duration) {
		// Only logs. Progress comes from VideoPlayerTimerTask instead.
		Logger.info(logTag, "onProgressUpdate time:" + time + " length:" + duration);

	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
			int height) {
		// Code 16391 carries the video size. The handler uses it to resize whichever surface
		// belongs to this player.
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16391;
		msg.arg1 = width;
		msg.arg2 = height;
		messageHandler.sendMessage(msg);
	}

	// ===========================播放器部分======================================
	protected void initSurfaces() {

		// VLC player surface
		vlcSurface = (SurfaceView) findViewById(R.id.player_surface_vlc);
		// Both surfaces get callbacks, but updateSurfaceVisibility shows only one of them. The
		// visible one's surfaceCreated opens the media, and its surfaceDestroyed releases the
		// player.
		vlcHolder = vlcSurface.getHolder();
		// SurfaceHolder.setType is deprecated and ignored from API 11 on. It matters only on older
		// devices.
		vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		vlcHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder surfaceholder, int i,
					int j, int k) {
				vlcSurface.getVisibility();
				// Relies on surfaceCreated having already assigned mediaPlayer through openMedia.
				mediaPlayer.setDisplay(surfaceholder);
			}

			@Override
			public void surfaceCreated(SurfaceHolder surfaceholder) {
				// Passes false so AbsMediaPlayer.getMediaPlayer is not forced to the default
				// player. selectedIndex and playlist come from readPlaylist, which must run before
				// this surface exists.
				openMedia(false, playlist.get(selectedIndex), vlcHolder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceholder) {
				Logger.debug("emmaplayer", "destroyMediaPlayer" + "\n");
				// With false, the player is released only when it is not a DefMediaPlayer.
				destroyMediaPlayer(false);
			}

		});

		vlcSurface.setOnTouchListener(this);

		// Default player surface
		defSurface = (SurfaceView) findViewById(R.id.player_surface_def);
		defSurface.setOnTouchListener(this);
		defHolder = defSurface.getHolder();
		defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		defHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder surfaceholder, int i,
					int j, int k) {
				mediaPlayer.setDisplay(surfaceholder);
			}

			@Override
			public void surfaceCreated(SurfaceHolder surfaceholder) {
				// Passes true to force the default player for this surface.
				openMedia(true, playlist.get(selectedIndex), defHolder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceholder) {
				destroyMediaPlayer(true);
			}

		});
	}

	protected void openMedia(boolean force_default, String path,
			SurfaceHolder holder) {
		// Registers every listener before prepareAsync, so the prepared or error callback is not
		// missed. The prepared callback then leads to autoPlayIfReady through message 16389.
		mediaPlayer = AbsMediaPlayer.getMediaPlayer(force_default);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnProgressUpdateListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.reset();
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepareAsync();
		mediaPlayer.setFrameGrabMode(0);

	}

	private static boolean isDefPlayer(Object player) {
		// Compares exact class names, so a subclass of DefMediaPlayer would not match.
		return player.getClass().getName()
				.compareTo(DefMediaPlayer.class.getName()) == 0;
	}

	private static boolean isVlcPlayer(Object player) {
		// True for either of the two VLC player classes.
		return player.getClass().getName()
				.compareTo(VlcMediaPlayer.class.getName()) == 0
				|| player.getClass().getName()
						.compareTo(VlcMediaPlayerv6.class.getName()) == 0;
	}

	protected void destroyMediaPlayer(boolean def) {
		Logger.info("TEST", "$$$ destroyMediaPlayer");
		if (mediaPlayer == null) {
			return;
		}
		// The timer stop is requested even when the type check below keeps the player alive.
		mediaPlayer.setTimerStop(true);
		// The player is released only when the def flag matches its type. A callback from the
		// other surface leaves it alone.
		if (def == isDefPlayer(mediaPlayer)) {
			mediaPlayer.setDisplay(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	protected void resizeSurface(AbsMediaPlayer mp, SurfaceView surface,
			int sizemode) {
		// Example with mode 0: a 1280×720 video on a 1080×1920 screen. The screen ratio 0.5625 is
		// below the video ratio 1.78, so height becomes 1080*720/1280 = 607. Mode 2 uses the
		// video's pixel size with no fitting. Modes 3–5 fit 4:3, 16:9 or 16:10. Any other mode
		// keeps the full screen size.
		int video_width = mp.getVideoWidth();
		int video_height = mp.getVideoHeight();
		if (video_width > 0 && video_height > 0) {
			surface.getHolder().setFixedSize(video_width, video_height);

			DisplayMetrics met = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(met);
			int screen_width = met.widthPixels;
			int screen_height = met.heightPixels;
			int frame_width = -1;
			int frame_height = -1;
			switch (sizemode) {
			case 0:
				frame_width = video_width;
				frame_height = video_height;
				break;
			case 2:
				screen_width = video_width;
				screen_height = video_height;
				break;
			case 3:
				frame_width = 4;
				frame_height = 3;
				break;
			case 4:
				frame_width = 16;
				frame_height = 9;
				break;
			case 5:
				frame_width = 16;
				frame_height = 10;
				break;
			default:
				break;
			}
			// fit the frame aspect ratio into the screen
			if (frame_width > 0 && frame_height > 0) {
				double screen_rate = screen_width * 1d / screen_height;
				double video_rate = frame_width * 1d / frame_height;
				if (screen_rate > video_rate) {

					screen_width = screen_height * frame_width / frame_height;
				} else {

					screen_height = screen_width * frame_height / frame_width;
				}
			}

			ViewGroup.LayoutParams lp = surface.getLayoutParams();
			// When the surface is shorter than the computed height, both sides are scaled to its
			// height with the same ratio. For example, a height of 500 turns 1080×607 into
			// 889×500.
			int surfaceheight = surface.getBottom() - surface.getTop();
			if (surfaceheight < screen_height) {
				screen_width = surfaceheight * screen_width / screen_height;
				screen_height = surfaceheight;
			}

			lp.width = screen_width;
			lp.height = screen_height;
			surface.setLayoutParams(lp);

			surface.invalidate();
		}
	}

	// progressDialog
	public static ProgressDialog createProgressDialog(Activity activity,
			String message) {
		// Makes a horizontal, determinate, cancelable dialog with progress preset to 100. The
		// caller must show it.
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.setIcon(android.R.drawable.ic_menu_upload);
		dialog.setIndeterminate(false);
		dialog.setProgress(100);
		dialog.setCancelable(true);
		return dialog;
	}

	protected void autoPlayIfReady() {
		// Runs only once per exportStarted cycle, and only after the prepared message set
		// playerReady.
		if (!exportStarted && playerReady) {
			if (mediaPlayer != null) {

				// Seeks to the current clip start first, so playback begins inside the first
				// trimmed range and not at 0 in the file.
				mediaPlayer.seekTo(clipList.get(clipIndex).startTime);

				mediaPlayer.start();
				startProgressTimer();

				exportStarted = true;
				playButton
						.setBackgroundResource(R.drawable.btn_preview_pause_select);
			}
		}
	}

	// 底部按钮
	public void initControls() {
		// Intent extras "name", "path" and "editor_type" give the file name for output naming, the
		// input file, and the editor type passed on to ShareActivity.
		fileName = getIntent().getStringExtra("name");
		filePath = getIntent().getStringExtra(PATH_KEY);
		editorType = getIntent().getStringExtra("editor_type");

		inputPathList.add(filePath);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmm");
		dateFormat.format(new Date());
		// 初始化进度对话框
		createProgressDialog(
				this,
				getString(R.string.editor_triming));

		/* 文件路径 */
		outputDir = new File(FileManager.ensureVideoEditDir(3));
		// Creates the output and cache directories when they are missing.
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		cacheDir = new File(FileManager.getVideoEditDir(3));
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.title_preview));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing until a surface has created a player.
				if (mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playButton
							.setBackgroundResource(R.drawable.btn_preview_play_select);
				} else {
					mediaPlayer.start();
					// startProgressTimer cancels any earlier task, so resuming never leaves two
					// progress tasks running.
					startProgressTimer();
					playButton
							.setBackgroundResource(R.drawable.btn_preview_pause_select);
				}
			}
		});
	}

	/**
	 * 预览拖动条初始化设置
	 */
	public void initSeekBar() {

		RelativeLayout rl_seekbar = (RelativeLayout) findViewById(R.id.rl_seekbar);
		currentTimeView = (TextView) findViewById(R.id.tx_bar_1);
		totalTimeView = (TextView) findViewById(R.id.tx_bar_2);
        // Depends on onCreate having summed totalClipDuration before calling initSeekBar.
        totalTimeView.setText(""+ SystemUtility.getTimeMinSecFormt(totalClipDuration));
		seekBar = (mSeekbar) findViewById(R.id.editor_seekbar);
		seekBar.setTouchable(true);

		seekBar.setProgress(0);
		// Dragging posts message 5 with state "move", and releasing posts it with "up". The float
		// value is read by the handler as ms on the combined timeline.
		seekBar.setmOnSeekBarChangeListener(new mSeekbar.OnSeekListener() {

			@Override
			public void onStopTracking(float value) {
				Message message = new Message();
				message.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("state", "up");
				message.setData(bundle);
				message.obj = value;
				messageHandler.sendMessage(message);
			}

			@Override
			public void onStartTracking(float value) {

			}

			@Override
			public void onProgressChanged(float value) {
				Logger.info("cxs", "OnSeekBarChange value=" + value);
				Message message = new Message();
				message.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("state", "move");
				message.setData(bundle);
				message.obj = value;
				messageHandler.sendMessage(message);

			}
		});

	}

	protected void readPlaylist() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// A VIEW intent plays its data URI alone. Otherwise the "selected" index and the
		// "playlist" extras are used.
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			String uri = intent.getDataString();
			if (TextUtils.isEmpty(uri))
				return;
			selectedIndex = 0;
			playlist = new ArrayList<String>();
			playlist.add(uri);
		} else {
			selectedIndex = intent.getIntExtra("selected", 0);
			playlist = intent.getStringArrayListExtra("playlist");
		}

		// Finishes when no playlist was supplied or it is empty.
		if (playlist == null || playlist.size() == 0) {
			finish();
			return;
		}
	}

	protected void createHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it. That is the
		// main thread, because onCreate calls this method.
		messageHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 16389:
					// playerReady is set only for the known player classes. For any other class,
					// autoplay never starts.
					if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
						playerReady = true;
					}
					int time_length = msg.arg2;
					// The duration is recorded only the first time. The same value is also written
					// into currentTimeView.
					if (totalDuration <= 0 && time_length > 0) {
						totalDuration = time_length;
						if (trimEnd == 0) {
							trimEnd = totalDuration;
						}
						if (!hasDuration) {
							hasDuration = true;
						}

						currentTimeView.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
					}
					autoPlayIfReady();
					break;

				case 16386:

					// The player reached the end of the file. Unlike the timer path, the full clip
					// duration is added here before moving on.
					clipElapsed += clipList.get(clipIndex).duration;
					clipIndex++;
					if (clipIndex < clipList.size()) {
						// go to next clip start time
						mediaPlayer.pause();
						mediaPlayer.seekTo(clipList.get(clipIndex).startTime);
						mediaPlayer.start();
					} else {
						// After the last clip it pauses, resets the button, time and seek bar, and
						// rewinds to the first clip start, ready to replay.
						mediaPlayer.pause();

						playButton
								.setBackgroundResource(R.drawable.btn_preview_play_select);
						currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (mediaPlayer != null){
                            mediaPlayer.seekTo(clipList.get(0).startTime);
                        }
						seekBar.setProgress(0f);
						clipIndex = 0;
						clipElapsed = 0;
					}

					break;

				case 16385:

					if (playerReady) {

					}
					break;

				case 16388:

					break;

				case 16391:
					AbsMediaPlayer player = (AbsMediaPlayer) msg.obj;
					// Chooses the surface by the class of the player that reported the size.
					SurfaceView surface = isDefPlayer(player) ? defSurface
							: vlcSurface;
					int mode = videoSizeMode;
					resizeSurface(player, surface, mode);
					break;

				case 16390:
					if (!hasDuration) {
						hasDuration = true;
					}

					int progress = msg.arg2;
					boolean finished = (Boolean) msg.obj;
					currentTimeView.setText(SystemUtility.getTimeMinSecFormt(progress));
					// The maximum is reset to totalClipDuration on every tick, before the progress
					// is applied.
					seekBar.setMax(totalClipDuration);
					seekBar.setProgress(progress);
					if (finished) {
						playButton
								.setBackgroundResource(R.drawable.btn_preview_play_select);

						currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));

						seekBar.setProgress(0f);

					}
					break;
				case 5:
					String state = msg.getData().getString("state");
					float value = (Float) msg.obj;
					// Maps a timeline time to a clip and an offset. With clip durations 3000 and
					// 2000 and starts 2000 and 8000, value 4000 gives clipIndex 1, clipElapsed
					// 3000 and offset 1000, so the seek goes to 9000. Value 1000 gives clip 0 and
					// a seek to 3000. A value equal to the total never breaks out of the loop, so
					// clipIndex keeps its previous value and offset is 0.
					int currentTime = Math.round(value);
                    int temp = currentTime;
                    int elapsed = 0;
                    // position inside the target clip
                    int offset = 0;

                    for (int i = 0; i < clipList.size(); i++) {
                        int clipDuration = clipList.get(i).duration;
                        temp -= clipDuration;
                        if (temp >= 0) {
                            elapsed += clipDuration;
                            clipElapsed = elapsed;
                            offset = temp;
                        } else {
                            if (i > 0) {
                                clipIndex = i;
                            } else {
                                clipIndex = 0;
                                clipElapsed = 0;
                                offset = currentTime;
                            }

                            break;
                        }
                    }

                    currentTimeView.setText(SystemUtility.getTimeMinSecFormt(currentTime));

                    mediaPlayer.seekTo(clipList.get(clipIndex).startTime + offset);

                    // While dragging, playback is paused so the frame follows the thumb. Releasing
                    // resumes playback.
                    if (state.equals("move")) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        }
                    } else {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            playButton
                                    .setBackgroundResource(R.drawable.btn_preview_pause_select);
                        }
                    }
					break;
				case 16387:
					// Any player error ends the preview after a toast.
					ToastManager.show(getResources().getString(
							R.string.openvideo_error), -1, 1);
					finish();
					break;
				default:
					break;
				}
			}

		};
	}

	// 开启一个循环任务，监听视频播放进度
	private void startProgressTimer() {
		// Reuses the Timer and purges tasks that were cancelled. The daemon Timer does not keep
		// the process alive.
		if (timer != null) {
			timer.purge();
		} else {
			timer = new Timer(true);
		}
		if (timerTask != null) {
			try {
				timerTask.cancel();
				timerTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		timerTask = new VideoPlayerTimerTask();
		// The 50 ms period with no initial delay matches the 50 ms end-of-clip margin in
		// VideoPlayerTimerTask.run.
		timer.schedule(timerTask, 0, 50);
	}

	private void stopPlayer() {
        try{
		// The timer keeps firing afterwards, but its task returns at once while mediaPlayer is
		// null.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * 开始导出操作
	 * 
	 */
	private void startExport() {
        //预估需要的存储空间
        long inputFileSize = FileUtil.getFileSize(filePath);
        // Scales 110% of the input size by the trimmed share of the duration, then converts bytes
        // to KB. Example: a 104857600-byte file with 30000 of 60000 ms needs 56320 KB.
        long needFreeSpace = (long) ((inputFileSize * 1.1) * (((trimEnd - trimStart) * 1.0f) / totalDuration)) / 1024;

		int storageType;
		// Storage type 2 is used when the application uses external storage, 1 otherwise. The
		// other branch checks the remaining type.
		if (VideoEditorApplication.useExternalStorage()) {
			storageType = 2;
		} else {
			storageType = 1;
		}
		long rightSize = Tools.getFreeSpaceKb(storageType);
		long inputFileSizeKb = inputFileSize / 1024;
		int changeConfig = 1;
		Tools.showExportSpaceInfo(rightSize, needFreeSpace, 0, 0, inputFileSizeKb);
		// With one card, too little space stops the export with a toast. With two cards, the other
		// storage is checked. If it has room, a tip is shown and the export continues;
		// changeConfig is 1 when switching from type 1 and 0 otherwise.
		if (needFreeSpace > rightSize) {
			if (!VideoEditorApplication.hasTwoSdCards) {
				String message = getResources().getString(R.string.share_no_enough_space)
						+ getResources().getString(R.string.noenough_space_ex) + ", "
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " " + needFreeSpace + " KB. "
						+ getResources().getString(R.string.noenough_space_ex_cur)
						+ " " + rightSize + " KB. ";
				AnalyticsEvents.logEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + message);
				ToastManager.show(message, -1, 6000);
				return;
			}
			// try the other storage
			long otherSize;
			int tipResId;
			if (storageType == 1) {
				otherSize = Tools.getFreeSpaceKb(2);
				tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
			} else {
				otherSize = Tools.getFreeSpaceKb(1);
				tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
				changeConfig = 0;
			}
			if (needFreeSpace >= otherSize) {
				String message = "Have two sd card~"
						+ getResources().getString(R.string.noenough_space_ex) + ", "
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " " + needFreeSpace + " KB, "
						+ getResources().getString(R.string.noenough_space_ex_cur)
						+ " " + otherSize + " KB ";
				AnalyticsEvents.logEventWithValue(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + message);
				ToastManager.show(message, -1, 6000);
				return;
			}
			EditorActivity.showMessage(this, tipResId, changeConfig);
		}

		outputDir = new File(FileManager.ensureVideoEditDir(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		// A valid base name gives a trim-style output name. Otherwise a generic export name is
		// built. Both keep fileName's extension.
		if (StringUtil.isValidFileName(FileUtil.removeExtension(fileName))) {
			outputFilePath = outputDir
					+ "/"
					+ FileManager.buildTrimFileName(context, "." + TextFileUtils.getFileExtension(fileName),
					fileName, 0);
		} else {
			outputFilePath = outputDir
					+ "/"
					+ FileManager.buildExportFileName(context, "."
							+ TextFileUtils.getFileExtension(fileName), "");

		}
		Logger.info("FileManager", "410outFilePath = " + outputFilePath);

		AnalyticsEvents.logEvent(context,
				"OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
		Logger.info("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart
				+ ",trim_end:" + trimEnd);
		if (exportDuration == 0) {
			exportDuration = trimEnd - trimStart;
		}
		if (exportStart < 0) {
			exportStart = 0;
		}
		// The last argument is an end position, start + duration. It reaches the bundle as
		// "endTime".
		startShareActivity(5,0,0, exportStart, exportStart + exportDuration);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (resultCode) {
			case Activity.RESULT_OK :

				// For request code 1, the returned path and times are only logged.
				if ((1 == requestCode) && (intent != null)) {

					Bundle musicBundle = intent.getExtras();
					if(musicBundle!=null){
					String musicPath = musicBundle.getString("path");
					String startTimeString = musicBundle.getString("starttime");
					String endTimeString = musicBundle.getString("endtime");
					Logger.info("cxs", "musicPath=" + musicPath + "---startTimeString=" + startTimeString + "---endTimeString=" + endTimeString);
					}
				}
				break;

			default :
				break;
		}

	}
	@Override
	public void onBackPressed() {
		// Releases the player before finishing, so the surface callback finds mediaPlayer already
		// null.
		stopPlayer();
		setResult(Activity.RESULT_OK);
		this.finish();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_trim_multiclip_preview_activity,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_trim_multi_export) {
			AnalyticsEvents.logEvent(context,
					"Ultracut_preview_click_save");
			// Pauses before exporting. startShareActivity then stops and releases the player.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			startExport();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoEditorApplication.getInstance().pendingData = null;
		Tools.loadFfmpegLibrary();
		setContentView(R.layout.trim_clip_preview_activity);
		context = this;
		instance = this;
		//=============接收片段列表=================
		clipList = VideoEditorApplication.trimClipList;
		if (clipList == null) {
			clipList = getIntent()
					.getParcelableArrayListExtra("clipList");
		}
		if (clipList == null) {
			ToastManager.show(context.getResources()
							.getString(R.string.no_add_video_trim_clip_toast),
					-1, 1);
			finish();
			return;
		}
		for (int i = 0; i < clipList.size(); i++) {
			totalClipDuration += clipList.get(i).duration;
		}

		// The order matters. initSeekBar needs totalClipDuration, and the handler must exist
		// before player callbacks post to it. The playlist must be read before a surface callback
		// calls openMedia.
		initSeekBar();
		initControls();
		createHandler();
		readPlaylist();
		initSurfaces();

		String uri = playlist.get(selectedIndex);
		Logger.info("cxs", "uri=" + uri);
		// Showing one surface is what leads to its creation, and so to opening the media.
		updateSurfaceVisibility(uri, false);
	}
	protected void updateSurfaceVisibility(String path, boolean def_force) {
		/* - 1.mkv 2.flv 3.rm */
		/* - 4.hlv 5.rmvb 6.m3u8 */
		boolean default_player = true;
		// Example: "clip.MKV" gives ".mkv", so the VLC surface is shown. A path without a dot
		// keeps the default surface. def_force true also picks the VLC surface.
		int dotPos = path.lastIndexOf('.');
		if (dotPos != -1) {
			String ext = path.substring(dotPos).toLowerCase();
			if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0
					|| ext.compareTo(".m3u8") == 0 || ext.compareTo(".mkv") == 0
					|| ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0) {
				default_player = false;

			}
		}
		if (def_force)
			default_player = false;
		defSurface.setVisibility(default_player ? View.VISIBLE : View.GONE);
		vlcSurface.setVisibility(default_player ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
        try{
		// Releases the player before cancelling the timer. The catch makes sure super.onDestroy
		// still runs.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
        }catch (Exception e){
            e.printStackTrace();
        }
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
		AnalyticsEvents.stop(TrimMultiClipPreviewActivity.this);

	}

	protected void startShareActivity(int editType, int compressW, int compressH,int exportPosTime, int exportDuration) {
        // An idle ShareActivity is finished before a new one starts. One that is exporting is left
        // running.
        if (ShareActivity.instance != null
                && !ShareActivity.instance.isExporting) {
            ShareActivity.instance.finish();
        }
        stopPlayer();
        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        intent.putExtra("editorType", editorType);
        // The top-level path is empty. The real input and output paths travel in "trim_bundle".
        intent.putExtra("path", "");
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", 0);
        intent.putExtra("tag", 2);
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);

        Bundle trimBundle = new Bundle();
        trimBundle.putInt("editType", editType);
        trimBundle.putInt("ultraCutClipSize", clipList.size());
        trimBundle.putStringArrayList("inputPathList", inputPathList);
        trimBundle.putString("outputPath", outputFilePath);
        trimBundle.putString("outputPath2", "");
        trimBundle.putInt("startTime", exportPosTime);
        trimBundle.putInt("endTime", exportDuration);
        trimBundle.putInt("compressWidth", compressW);
        trimBundle.putInt("compressHeight", compressH);
        intent.putExtra("trim_bundle", trimBundle);
        // Resets the shared export status before ShareActivity starts.
        VideoEditorApplication.exportStatus = 0;

		context.startActivity(intent);
	}

	@Override
	public void onStop() {
		// 退出预览界面如果还是播放状态则暂停
		super.onStop();
        if (mediaPlayer != null){
            // Pauses when the activity is no longer visible. Playback resumes only through the
            // play button or a seek release.
            mediaPlayer.pause();
        }
	}

	/**
	 * Written by the timer task and not read anywhere in this class.
	 */
	private int lastPosition = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touches unconsumed for the surfaces.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After ShareActivity was closed with back, the clip counters and the autoplay guard are
		// reset. The next prepared message then restarts from the first clip.
		if(ShareActivity.finishedByBackPress){
			exportStarted = false;
			clipIndex = 0;
			clipElapsed = 0;
			ShareActivity.finishedByBackPress = false;
		}
		AnalyticsEvents.start(TrimMultiClipPreviewActivity.this);
	}

}
