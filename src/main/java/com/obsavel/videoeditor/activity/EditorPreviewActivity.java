/*
 * Plays back an edit project full screen on an OpenGL RenderView, with a seek bar, a play/pause
 * button and three bound audio services (music, voice, sound effects) kept in step with the video.
 * The project arrives either as a serialized MediaDatabase from the editor or is built in
 * handleLaunchIntent from a shared or viewed file. onCreate sizes the view area and picks the
 * orientation; the first window focus then builds the RenderView and an EditorDataManager through
 * rebuildGlView. From then on the RenderView, the timeline and the seek bar post messages to one
 * Handler whose switch drives clip changes, seeks, the time display and service sync. Services are
 * bound when playback starts or resumes, and unbound on stop, back or destroy.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.render.RenderView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.io.File;
import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorPreviewActivity extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Copied from glWidth on first focus and read by computeGlSize as a base length for the
	 * clip-ratio modes 0 and 2.
	 */
	int initialGlWidth = 0;
	int initialGlHeight = 0;
	/**
	 * Display size in pixels, captured in onCreate and static, so it is shared by every instance;
	 * all later size fits read these values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private boolean firstFocusPending = false;

	/**
	 * Static flag read by message 8 after the view is built; when true, the preview starts playing
	 * and binds the audio services on its own.
	 */
	public static boolean isPlayingOnStart = true;
	private int glWidth = 0;
	private int glHeight = 0;
	/**
	 * Start position in seconds on the project timeline, taken from the launching intent.
	 */
	private float renderTime = 0;
	private int initialClipIndex = 0;

	private AudioClipService audioService = null;
	private VoiceClipService voiceService = null;
	private FxSoundService fxSoundService = null;

	private RenderView player = null;
	private EditorDataManager timeline = null;
	/**
	 * Set by onPause when rendering was active, so onResume restarts rendering and the services
	 * after a delay.
	 */
	private boolean resumePlayOnStart = false;


	private MediaDatabase mediaDatabase = null;
	private MediaClip currentClip = null;
	/**
	 * Seconds on the timeline, updated by message 3 and by seek bar drags; lastSeekTime holds the
	 * value seen at the last prepared event, so repeats at the same position are skipped.
	 */
	private float currentTime = 0;
	private float lastSeekTime = 0;
	private float totalTime = 0;
	/**
	 * -1 means no clip has been matched to the play time yet; the handlers then derive the index
	 * from the render time.
	 */
	private int currentClipIndex = -1;
	/**
	 * Set when a drag ends on a different video clip, and consumed by the next prepared message to
	 * seek inside that clip.
	 */
	private boolean needSeekVideo = false;

	/**
	 * Static reference to the most recently created activity, used as the Context for intents,
	 * analytics, toasts and animations.
	 */
	public static EditorPreviewActivity instance = null;

	private RelativeLayout container;
	private RelativeLayout glViewContainer; // OpenGL View 容器

	private RelativeLayout controlView;
	private mSeekbar seekbar;
	private TextView currentTimeTV;
	private TextView totalTimeTV;
	private Button play;
	private Toolbar toolbar;

	/**
	 * Render time in milliseconds, pushed to all three services on each time update.
	 */
	private int playTimeMs;

	private String loadType;
	/**
	 * True when launched by a share or view intent instead of the editor; it forces full-screen
	 * sizing, shows the edit menu item and leaves through the home screen on back.
	 */
	private boolean isFromOutside = false;

	/**
	 * Set true while paused by setPlayState; the delayed control-bar hide only runs while it is
	 * still false.
	 */
	private boolean isPlayingFlag = false;
	/**
	 * Set by the message 8 startup runnable; until then, the first finishWithResult call only sets
	 * it and returns without setting a result or finishing.
	 */
	private boolean loadedOnce = false;

	/**
	 * On connect, gives the music service the project volume and sound list, starts it at the
	 * render time in milliseconds and links it to the player. On disconnect the field is cleared,
	 * so bindAudioService binds again instead of restarting a dead reference.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = ((AudioClipService.AudioClipBinder) service).getService();
			if (audioService != null) {
				audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
				audioService.setSoundClips(mediaDatabase.getSoundList());
				if (player != null) {

					audioService.setCurrentTime(
							(int) (player.getRenderTime() * 1000));
				}
				audioService.startPlayback();
				audioService.setView(player);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			audioService = null;
		}
	};

	/**
	 * Same setup as the music connection but for recorded voice clips, which also use the f_music
	 * volume.
	 */
	private ServiceConnection voiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			voiceService = ((VoiceClipService.VoiceClipBinder) service)
					.getService();
			if (voiceService != null) {
				voiceService.setVolume(mediaDatabase.f_music,
						mediaDatabase.f_music);
				voiceService.setClips(mediaDatabase.getVoiceList());
				if (player != null) {
					voiceService.setRenderTime(
							(int) (player.getRenderTime() * 1000));
				}
				voiceService.startPlay();
				voiceService.setRenderView(player);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			voiceService = null;
		}
	};

	/**
	 * Setup for the sound-effect service; unlike the other two it receives no volume, only the
	 * effect list and the start time.
	 */
	private ServiceConnection fxSoundConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			fxSoundService = ((FxSoundService.FxSoundBinder) service)
					.getService();
			if (fxSoundService != null) {
				fxSoundService.setClips(mediaDatabase
						.getFxSoundEntityList());
				if (player != null) {
					fxSoundService.setRenderTime(
							(int) (player.getRenderTime() * 1000));
				}
				fxSoundService.startPlay();
				fxSoundService.setRenderView(player);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			fxSoundService = null;
		}
	};

	/**
	 * Reads the launch extras, then decides where the project comes from and how large the GL area
	 * may be. The load type comes from the database when it has one, else from the intent. If no
	 * database arrived, handleLaunchIntent must build one, or the activity finishes before any
	 * layout is set. The GL view itself is built later, on first focus.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the application's cached editor data before this project is loaded.
		VideoEditorApplication.getInstance().cachedEditorData = null;
		instance = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final Handler handler = new Handler();

		Intent oldintent = this.getIntent();
		renderTime = oldintent.getFloatExtra("editorRenderTime", 0);
		initialClipIndex = oldintent.getIntExtra("editorClipIndex", 0);
		isPlayingOnStart = oldintent.getBooleanExtra("isPlaying", false);

		mediaDatabase = (MediaDatabase) oldintent
				.getSerializableExtra("serializableImgData");
		if (mediaDatabase != null) {
			if (!TextUtils.isEmpty(mediaDatabase.load_type)) {
				loadType = mediaDatabase.load_type;
			} else {
				loadType = getIntent().getStringExtra("load_type");
			}
		} else {
			loadType = getIntent().getStringExtra("load_type");
		}

		// With no database from the editor, the intent is treated as an outside share or view and
		// must yield at least one clip.
		if (mediaDatabase == null) {
			if (!handleLaunchIntent()) {
				this.isFromOutside = true;
				finish();
				return;
			}

			// A project built from an outside file starts playing and uses the whole screen.
			isPlayingOnStart = true;
			this.isFromOutside = true;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		glWidth = oldintent.getIntExtra("glWidthEditor", screenWidth);
		glHeight = oldintent.getIntExtra("glHeightEditor", screenHeight);

		// A zero size from the intent falls back to the whole screen, which also keeps the
		// divisions below from dividing by zero.
		if (glWidth == 0 || glHeight == 0) {
			glWidth = screenWidth;
			glHeight = screenHeight;
		}

		if (this.isFromOutside) {
			glWidth = screenWidth;
			glHeight = screenHeight;
		} else {
			// Editor launches keep the requested ratio and fit it to the screen. In landscape, a
			// 1280x720 request on a 2340x1080 screen gives 720*2340/1280 = 1316, which is more
			// than 1080, so the area becomes 1280*1080/720 = 1920 wide by 1080 high.
			if (glWidth > glHeight) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				if (((glHeight * screenWidth) / glWidth) > screenHeight) {
					glWidth = (glWidth * screenHeight) / glHeight;
					glHeight = screenHeight;
				} else {
					glHeight = (glHeight * screenWidth) / glWidth;
					glWidth = screenWidth;
				}
			} else {
				// Portrait fit: a 720x1280 request on a 1080x2340 screen gives 2340*720/1280 =
				// 1316, which is more than 1080, so the height becomes 1280*1080/720 = 1920 and
				// the width 1080.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (((screenHeight * glWidth) / glHeight) > screenWidth) {
					glHeight = (glHeight * screenWidth) / glWidth;
					glWidth = screenWidth;
				} else {
					glWidth = (glWidth * screenHeight) / glHeight;
					glHeight = screenHeight;
				}
			}
		}

		setContentView(R.layout.activity_editor_preview);
		initViews();

		// The seek bar receives the project; then the clip at editorClipIndex is made current, so
		// later handlers start from the clip that was open in the editor.
		seekbar.setList(mediaDatabase);

		mediaDatabase.setCurrentClip(initialClipIndex);
		currentClip = mediaDatabase.getCurrentClip();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_editpreview_activity, menu);
		return true;
	}

	/**
	 * Removes the GL view and releases its background resources before dropping the player, then
	 * unbinds the services and clears all MediaPin state, so nothing keeps playing after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (player != null) {
			if (glViewContainer != null) {
				glViewContainer.removeView(player.getRenderView());
			}
			player.releaseBackground();
			player = null;
		}
		unbindAllServices();
		Logger.debug("ClearVideoPath", "EditorActivity.onDestroy");
		MediaPin.clearAll();
	}

	/**
	 * The edit action hands the project to EditorActivity in pro mode with a playlist holding only
	 * the first clip path (empty when there are no clips). It then releases the player and
	 * finishes, so only the editor owns playback.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.onBackPressed();
			return true;
		} else if (id == R.id.action_edit) {
			Intent intent = new Intent(instance, EditorActivity.class);
			Bundle data = new Bundle();

			data.putString("load_type", loadType);
			data.putString("editor_type", "editor_preview");
			data.putString("editor_mode", "editor_mode_pro");
			data.putSerializable("serializableImgData", mediaDatabase);
			intent.putExtras(data);

			ArrayList<String> playList = new ArrayList<String>();

			if (mediaDatabase.getClipArray().size() > 0) {
				playList.add(mediaDatabase.getClipArray().get(0).path);
			}

			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playList);
			intent.putExtra("is_from_editor_choose", false);

			startActivity(intent);
			if (player != null) {
				glViewContainer.removeView(player.getRenderView());
				player.releaseBackground();
				player = null;
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Remembers whether rendering was active; if so, it pauses rendering, the pins and all
	 * services so audio does not continue in the background. When the activity is finishing, the
	 * player's background resources are released here as well.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug("VIDEOEDIT", "EditorPreviewActivity onPause");
		AnalyticsEvents.stop(this);
		if (player != null && player.isRenderActive()) {
			resumePlayOnStart = true;

			player.pauseRenderer();
			player.pauseAllPins();
			pauseServices();
		} else {
			resumePlayOnStart = false;
		}
		if (player != null) {
			player.setBackgroundPaused(false);
			if (this.isFinishing()) {
				player.releaseBackground();
			}
		}

	}

	/**
	 * The edit item is offered only for outside launches; editor launches get an up arrow instead,
	 * which onOptionsItemSelected routes to onBackPressed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isFromOutside) {
			// 隐藏 actionbar 返回键
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			menu.findItem(R.id.action_edit).setVisible(true);
		} else {
			// 显示 actionbar 返回键
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			menu.findItem(R.id.action_edit).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * When onPause found playback running, rendering and all three services restart 800 ms later.
	 * The services must be bound again because onStop unbinds them.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Logger.debug("EditorPreviewActivity", "onResume=====");

		AnalyticsEvents.start(this);

		if (this.resumePlayOnStart) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (player != null) {
						player.resumeRender();
					}
					bindAllServices();
				}
			}, 800);

		}

		if (player != null) {
			player.setBackgroundPaused(true);
		}

	}

	/**
	 * Unbinds every service so none keeps running while hidden; onResume rebinds them only if
	 * playback was active at pause time.
	 */
	@Override
	public void onStop() {
		super.onStop();
		SystemRuntimeInfo
				.logRuntimeInfo("EditorActivity onStop before:");
		Logger.debug("VIDEOEDIT",
				"EditorActivity onStop");
		this.unbindAllServices();
		Logger.debug("ClearVideoPath", "EditorActivity.onStop");
		SystemRuntimeInfo
				.logRuntimeInfo("EditorActivity onStop after:");
	}

	/**
	 * Touch events are not consumed, so taps still reach the click listeners set in initViews.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		return false;
	}

	/**
	 * Pauses first if rendering is active, through setPlayState with isSelected and isPlaying both
	 * true. Outside launches also call the application exit path before the result is set.
	 */
	@Override
	public void onBackPressed() {
		if (player != null && player.isRenderActive()) {
			setPlayState(player.isRenderActive(), true, false);
		}
		if (!this.isFinishing()) {
			if (isFromOutside) {
				exitToHomeActivity();
			}
			finishWithResult();
		}
	}

	/**
	 * Only the first focus after initViews builds the GL view, once the layout is attached.
	 * pendingPlayAfterSeek is set after rebuildGlView, which still works: rebuildGlView only
	 * queues message 8, and the handler reads the flag later on the main loop. After 800 ms, if
	 * the initial clip is a video, the player seeks to the clip's trim start plus the offset of
	 * renderTime into that clip in milliseconds. For renderTime 12.5 s and a clip starting at 10
	 * s, that is the trim start plus 2500.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.debug("EditorPreviewActivity", "onWindowFocusChanged=============="
				+ hasFocus);

		if (firstFocusPending) {
			firstFocusPending = false;

			initialGlWidth = glWidth;
			initialGlHeight = glWidth;

			rebuildGlView();

			pendingPlayAfterSeek = true;

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MediaClip clip = mediaDatabase.getClip(initialClipIndex);
					if (player != null && clip != null
							&& clip.mediaType == VideoEditData.VIDEO_TYPE) {
						float tmp_clip_start_time = timeline
								.getClipStartTimeAt(initialClipIndex);
						player.seekTo(clip.getTrimStartTime()
								+ (int) ((renderTime - tmp_clip_start_time) * 1000));
					}
					currentTimeTV.setText(SystemUtility
							.getTimeMinSecNoMilliFormt((int) (renderTime * 1000)));

				}
			}, 800);
		}
	}

	/**
	 * Gate for message 8, so the media data is loaded and playback started only after the first
	 * focus has built the view.
	 */
	private boolean pendingPlayAfterSeek = false;

	/**
	 * Central dispatcher for messages from the RenderView, the timeline and the seek bar. Every
	 * case needs both player and timeline, so messages that arrive before rebuildGlView creates
	 * them are dropped.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (player == null)
				return;
			if (timeline == null) {
				return;
			}

			switch (msg.what) {
			// Message 0 rewinds: the player is paused through setPlayState, the clip index is
			// forgotten and clip 0 made current. The seek bar and all three services go back to
			// zero, and the player's play state is reset.
			case 0:

				isPlayingFlag = true;
				setPlayState(true, true, false);
				currentTime = 0;
				currentClipIndex = -1;
				setCurrentClip(0, true);
				seekbar.setProgress(0);
				if (audioService != null) {
					audioService
							.seekAudio2(0, false);
				}
				if (voiceService != null) {
					voiceService
							.seekAudio(0, false);
				}
				if (fxSoundService != null) {
					fxSoundService
							.seekAudio(0, false);
				}
				player.resetPlayState();
				break;
			case 26: // 视频准备完成

				// The prepared message carries a "state" boolean. Work is done only when a seek is
				// pending, the time has moved since the last prepared event, or state is true;
				// otherwise the repeat is logged and ignored.
				boolean isplay = msg.getData().getBoolean("state");

				if (needSeekVideo == true
						|| lastSeekTime != currentTime
						|| isplay == true) {

					lastSeekTime = currentTime;
					// The clip is found from the player's own render time rather than from
					// currentTime; image clips skip the seek and the pin resume below.
					int tmp_cur_clip_index = timeline.getClipIndexByTime(player.getRenderTime());

					ArrayList<ClipEntity> clipList = timeline
							.getMediaData().getClipList();

					Logger.debug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
							+ tmp_cur_clip_index);
					if (clipList != null) {
						ClipEntity clipCur = clipList
								.get(tmp_cur_clip_index);
						if (clipCur.type != MediaType.Image) {
							// Position inside the source video in seconds: timeline time minus the
							// clip's timeline start plus its trim start. For example, currentTime
							// 12.5, clip start 10 and trim 3 give 5.5, and the player seeks to
							// 5510 ms.
							float local_time = currentTime
									- clipCur.gVideoClipStartTime
									+ clipCur.trimStartTime;

							Logger.debug("Seek",
									"prepared: fx_play_cur_time:" + currentTime
											+ " clipCur1.gVideoClipStartTime:" + clipCur.gVideoClipStartTime
											+ " clipCur1.trimStartTime:" + clipCur.trimStartTime);
							Logger.debug("Seek",
									"prepared: local_time:" + local_time + " needSeekVideo:"
											+ needSeekVideo);
							// A seek is needed only when the clip does not start at the file's
							// beginning or a drag asked for one; positions within the first 0.1 s
							// are left alone unless forced.
							if (clipCur.trimStartTime > 0
									|| needSeekVideo) {
								// 如果片段开始时间在视频内容的中间则要处理seek
								if (local_time > 0.1 || needSeekVideo) {

									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											Logger.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
											if (player != null) {
												player.seekTo((int) (local_time * 1000) + 10);
											}
										}
									},0);

								}
								needSeekVideo = false;
							}

							// Media pins resume on the next loop pass for each prepared video
							// clip, after any seek queued above.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (player != null) {
										player.resumeAllPins();
									}
								}
							}, 0);

						}

					}

				} else {
					Logger.debug("Seek",
							"prepared: break; fx_play_cur_time:" + currentTime);
				}
				break;
			case 3: // 更新当前播放时间

				// Message 3 carries "cur_time" and "total_time" in seconds. The services are
				// synced to the player's render time in milliseconds, not to cur_time.
				Bundle bundle = msg.getData();

				currentTime = bundle.getFloat("cur_time");

				totalTime = bundle.getFloat("total_time");

				if (player != null) {

					playTimeMs = (int) (player.getRenderTime() * 1000);
					if (audioService != null) {
						audioService.setCurrentTime(
								playTimeMs);

						audioService
								.setTimeline(timeline, playTimeMs);
					}

					if (voiceService != null) {
						voiceService.setRenderTime(
								playTimeMs);
					}
					if (fxSoundService != null) {
						fxSoundService.setRenderTime(
								playTimeMs);
					}
					// 如果要显示的时间比实际总时长少50ms，显示实际时长
					if ((totalTime - currentTime) * 1000 < 50) {
						currentTimeTV.setText(SystemUtility
								.getTimeMinSecNoMilliFormt((int) (totalTime * 1000)));
					} else {
						currentTimeTV.setText(SystemUtility
								.getTimeMinSecNoMilliFormt((int) (currentTime * 1000)));
					}

					// The seek bar works in seconds and is rescaled on each update in case the
					// total has changed.
					seekbar.setMax(totalTime);
					seekbar.setProgress(currentTime);
					int index = Integer.valueOf(timeline
							.getClipIndexByTime(currentTime));
					timeline.setSelectClipState(false);

					// When the play time crosses into another clip, the first match (index -1)
					// resyncs the services through setCurrentClip, and later changes skip that.
					// The type check below still uses the old currentClipIndex, which is replaced
					// only afterwards.
					if (currentClipIndex != index) {
						Logger.debug("ClearVideoPath","EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + currentClipIndex + "index:" + index + "fx_play_cur_time:" + currentTime);


						if (currentClipIndex == -1) {
							setCurrentClip(index, false);
						} else {

							setCurrentClip(index, true);

						}

						ArrayList<ClipEntity> clipList = timeline
								.getMediaData().getClipList();

						if (currentClipIndex >= 0
								&& clipList != null
								&& (clipList.size() - 1) >= currentClipIndex
								&& index >= 0
								&& (clipList.size() - 1) >= index) {

							ClipEntity clipCur = clipList.get(currentClipIndex);

							ClipEntity clipNext = clipList.get(index);
							// Leaving a video clip for an image stops video playback and resets
							// the video path, so the next video clip loads its file again.
							if (clipCur.type == MediaType.Video
									&& clipNext.type == MediaType.Image) {
								EditorPreviewActivity.this.player.stopPlayback();
								EditorPreviewActivity.this.player.resetVideoPath();

							} else if (clipCur.type == MediaType.Image) {
								if (clipNext.type == MediaType.Video) {


								}
							}
						}
						currentClipIndex = index;
					}

					Logger.debug("handler", "index:" + index);
				}
				break;
			case 5: // 拖动进度条

				Bundle data = msg.getData();

				// Message 5 comes from the seek bar, with the new time in seconds as obj and
				// "move" or "up" in the data.
				player.setPlayState(-1);

				int sum = (int) (totalTime * 1000);
				int division = (int) (((float) (currentTime = (Float) msg
						.obj)) * 1000);

				Logger.debug("Seek", "mag: curTime==0");
				// Ratio of total to target time in whole milliseconds; a zero target is skipped so
				// nothing divides by zero. A target at or below one fiftieth of the total snaps to
				// 0: with a 100 s total, dragging to 1.5 s gives 100000/1500 = 66 and jumps to 0,
				// while 2.5 s gives 40 and stays.
				if (division != 0) {
					// 比率
					int magnification = sum / division;
					Logger.debug("Seek", "mag:" + magnification);
					if (magnification >= 50) {
						currentTime = 0;

					}
				} else {
					Logger.debug("Seek", "mag: curTime==0");
				}

				currentTimeTV.setText(SystemUtility
						.getTimeMinSecNoMilliFormt((int) (currentTime) * 1000));

				// The render position moves first, then updatePlayback(-1) reseeks the three
				// services to the new render time without changing their play state.
				float last_play_time = player.getRenderTime();
				player.seekRender(currentTime);
				updatePlayback(-1);
				Logger.debug("EDITORACTIVITY",
						"last_play_time:" + last_play_time + ",fx_play_cur_time:"
								+ currentTime);

				// While the finger moves, only the position and the label change; clip switching
				// and video seeks wait for the "up" message.
				if (data.getString("state").equals("move") == false) {
					int index = Integer.valueOf(timeline
							.getClipIndexByTime(currentTime));
					ArrayList<ClipEntity> clipList = timeline
							.getMediaData().getClipList();
					if (clipList != null) {

						if (currentClipIndex < 0) {
							currentClipIndex = timeline
									.getClipIndexByTime(player.getRenderTime());
						}

						if (currentClipIndex < clipList.size()
								&& index < clipList.size()) {
							ClipEntity clipCur = clipList
									.get(currentClipIndex);
							ClipEntity clipNext = clipList.get(index);

							if (data.getInt("state") == 2) {

								if (player != null) {
									player.setSeekMoving(true);
								}

							} else {

								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										if (player != null) {
											player.setSeekMoving(false);
										}
									}
								}, 200);
							}

							Logger.debug("EDITORACTIVITY",
									"cur_clip_index:" + currentClipIndex + ","
											+ "index:" + index + "clipCur.type="
											+ clipCur.type.toString());

							// A move within the same video clip seeks inside its file, using the
							// same trim offset formula as the prepared case. A move from a video
							// clip to an image stops video playback.
							if (currentClipIndex != index
									&& clipCur.type == MediaType.Video
									&& clipNext.type == MediaType.Image) {
								player.stopPlayback();

								// 如果当前所在的片段序号等于与请求的片段序号
							} else if (currentClipIndex == index
									&& clipCur.type == MediaType.Video) {

								float tmp_clip_start_time = clipCur.trimStartTime;

								float seekTime = currentTime
										- clipCur.gVideoClipStartTime
										+ tmp_clip_start_time;
								Logger.debug("Seek",
										"seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
								player.seekTo((int) (seekTime * 1000));
							}

							// On a clip change, MediaPin.stopVideoStatic is called. A video target
							// then sets needSeekVideo and resets the path, so the prepared message
							// seeks once the new file is ready; an image target clears the player
							// buffers instead.
							if (currentClipIndex != index) {
								Logger.debug("ClearVideoPath","FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + currentClipIndex + " index" + index);

								MediaPin.stopVideoStatic();

								if (clipNext.type == MediaType.Video) {
									if(data.getString("state").equals("up")){
										needSeekVideo = true;
										Logger.debug(
												"ClearVideoPath",
												"FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
										player.resetVideoPath();
									}

								} else {
									player.requestBufferClear();
								}

								currentClipIndex = index;

								setCurrentClip(index, true);
							}
							Logger.debug("handler", "index:" + index);
						}
					}
				}
				break;
			case 8: // 重置媒体数据
				// Message 8 loads the project into the timeline, refreshes it from time 0 and sets
				// the player state to 1. 800 ms later it binds the services and starts playback
				// when isPlayingOnStart is set. setPlayState runs there with isChangeClip true, so
				// the services are not bound a second time.
				if (pendingPlayAfterSeek) {
					timeline.setMediaDatabase(mediaDatabase);

					timeline.refreshData(true, 0);
					player.setPlayState(1);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isPlayingOnStart) {
								bindAllServices();

								if (player != null
										&& !player.isRenderActive()) {
									setPlayState(
											player.isRenderActive(),
											true, true);
								}

							}
							loadedOnce = true;
						}
					}, 800);
				}
				break;
			case 27: // 视频 seek 完成
				// Message 27 reports the seek position inside the video file in milliseconds and
				// maps it back to timeline seconds as clip start plus position minus trim; for a
				// clip start of 10, 5500 ms and a trim of 3, that is 12.5. The index is recomputed
				// from the render time when it is unknown or past the end of the list, and the
				// result is written only to the log.
				if (currentClipIndex < 0) {
					currentClipIndex = timeline
							.getClipIndexByTime(player.getRenderTime());
				}
				int seek_complete = msg.getData().getInt("cur_time_seek_complete");
				ArrayList<ClipEntity> clipList = timeline
						.getMediaData().getClipList();
				if (clipList != null) {
					if (currentClipIndex >= clipList.size()) {
						currentClipIndex = timeline
								.getClipIndexByTime(player.getRenderTime());
					}
					ClipEntity clipCur = clipList.get(currentClipIndex);
					float trimStartTime = clipCur.trimStartTime;
					float new_time_float = timeline.getClipStartTimeAt(currentClipIndex) + (seek_complete / 1000f - trimStartTime);
					Logger.debug(
							"Seek",
							"seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trimStartTime  +" new_time_float=" + new_time_float);
				}
				break;
			}

		}
	};


	/**
	 * Each unbind method returns early when its service is null, otherwise stops playback and
	 * unbinds. Exceptions from either step are caught and printed, so teardown of the other
	 * services still runs.
	 */
	private synchronized void unbindVoiceService() {
		if (voiceService == null)
			return;
		try {
			voiceService.stopPlay();
			voiceService = null;
			unbindService(voiceConnection);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * With no service held, binding starts one through the connection callback. A service still
	 * held is just restarted and relinked to the current player, which may be a new RenderView
	 * after rebuildGlView.
	 */
	private synchronized void bindFxSoundService() {
		if (fxSoundService == null) {
			Intent audioServiceIntent = new Intent(this, FxSoundService.class);
			bindService(audioServiceIntent, fxSoundConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			fxSoundService.startPlay();
			fxSoundService.setRenderView(player);
		}
	}

	private synchronized void bindVoiceService() {
		if (voiceService == null) {
			Intent voiceServiceIntent = new Intent(this,
					VoiceClipService.class);
			bindService(voiceServiceIntent, voiceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			voiceService.startPlay();
			voiceService.setRenderView(player);
		}
	}

	/**
	 * Pauses whichever services are connected without unbinding them, so a resume can restart them
	 * over the same binding.
	 */
	private synchronized void pauseServices() {
		if (audioService != null) {
			audioService.pausePlayback();
		}
		if (voiceService != null) {
			voiceService.pausePlay();
		}
		if (fxSoundService != null) {
			fxSoundService.pausePlay();
		}
	}

	private synchronized void bindAudioService() {
		if (audioService == null) {
			Intent audioServiceIntent = new Intent(this, AudioClipService.class);
			bindService(audioServiceIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			audioService.startPlayback();
			audioService.setView(player);
		}
	}

	/**
	 * Synchronized on the activity, like the other bind, unbind, pause and update methods, so
	 * these calls do not interleave.
	 */
	private synchronized void bindAllServices() {
		bindAudioService();
		bindVoiceService();
		bindFxSoundService();
	}

	private synchronized void unbindFxSoundService() {
		if (fxSoundService == null)
			return;
		try {
			fxSoundService.stopPlay();
			unbindService(fxSoundConnection);
			fxSoundService = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private synchronized void unbindAudioService() {
		if (audioService == null)
			return;
		try {
			audioService.stopPlayback();
			audioService = null;
			unbindService(audioConnection);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private synchronized void unbindAllServices() {
		unbindAudioService();
		unbindVoiceService();
		unbindFxSoundService();
	}

	/**
	 * Reseeks every connected service to the player's render time in milliseconds and tells it
	 * whether rendering is active. State 0 then starts or binds all services, state 1 pauses them,
	 * and any other value (callers pass -1) only seeks.
	 */
	private synchronized void updatePlayback(int state) {

		if (audioService != null) {
			audioService
					.seekAudio2((int) (player.getRenderTime() * 1000),
							player.isRenderActive());
		}

		if (voiceService != null) {
			voiceService
					.seekAudio((int) (player.getRenderTime() * 1000),
							player.isRenderActive());
		}
		if (fxSoundService != null) {
			fxSoundService
					.seekAudio((int) (player.getRenderTime() * 1000),
							player.isRenderActive());
		}

		switch (state) {
		case 0:
			bindAllServices();
			break;
		case 1:
			pauseServices();
			break;
		}

	}

	/**
	 * Derives the GL size for outside launches and returns {type code, first length, second
	 * length}; rebuildGlView uses the last two as width and height. With no database or no clip
	 * array, it returns code 0 with the current glWidth and glHeight.
	 */
	private int[] computeGlSize() {
		if (mediaDatabase == null) {
			return new int[]{0, glWidth, glHeight};
		}

		ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
		if (clipArray == null){
			return new int[]{0, glWidth, glHeight};
		}

		int clipOrientation = glWidth;
		int clipMaxWidth = glHeight;

		// getClipType returns {int type code, list of MediaClipBean, boolean}; the code selects
		// the mode below when the database has none.
		Object[] objs = mediaDatabase.getClipType();
		int types = (int) objs[0];
		@SuppressWarnings("unchecked")
		ArrayList<MediaClipBean> clipList = (ArrayList<MediaClipBean>) objs[1];

		boolean is43 = (boolean) objs[2];
		int videoMode = mediaDatabase.videoMode;

		// An unset mode (-1) or a theme id above 1 derives the mode from the type code: 0 or 1
		// give mode 0, 2 gives mode 2, 3 gives mode 1. The derived mode is stored back only when
		// there is no theme or its id is 0 or less.
		if (videoMode == -1||(mediaDatabase.getFxThemeU3DEntity()!=null&&mediaDatabase.getFxThemeU3DEntity().fxThemeId>1)) {
			if (types == 0 || types == 1) {
				videoMode = 0;
			} else if (types == 2) {
				videoMode = 2;
			} else if (types == 3) {
				videoMode = 1;
			}
		}

		if((mediaDatabase.getFxThemeU3DEntity()==null)||mediaDatabase.getFxThemeU3DEntity().fxThemeId<=0){
			mediaDatabase.videoMode = videoMode;
		}
		System.out.println("videoMode:"+mediaDatabase.videoMode);
		clipArray.size();
		switch (videoMode) {
			case 0:
				// In mode 0, type 2 uses the screen width with a 16:9 height, so a width of 1080
				// gives 607. Otherwise the width is initialGlHeight, and the height follows the
				// widest clip with orientationType 0; a 1920x1080 clip with initialGlHeight 1080
				// gives 1080*1080/1920 = 607.
				if (types == 2) {
					clipOrientation = screenWidth;
					clipMaxWidth = clipOrientation * 9 / 16;
				} else {
					FxConfig.useClipRatio = true;
					clipOrientation = initialGlHeight;

					int count = clipList.size();
					if (count != 0) {
						float max_value = 0;
						int max_index = 0;
						for (int i = 0; i < count; ++i) {
							MediaClipBean bean = clipList.get(i);
							if (bean.width != 0 && bean.orientationType == 0) {
								float width_height = bean.width * 1.0f / bean.height;
								if (width_height > max_value) {
									max_value = width_height;
									max_index = i;
								}
							}
						}

						MediaClipBean bean = clipList.get(max_index);
						if (bean.width != 0) {
							clipMaxWidth = bean.height * clipOrientation / bean.width;
						}
					}

				}
				break;


			// Mode 1 is a fixed square of screen width.
			case 1:
				clipOrientation = screenWidth;
				FxConfig.useClipRatio = false;
				FxConfig.fixedRatio = true;
				clipMaxWidth = clipOrientation;
				break;

			// Mode 2 takes initialGlWidth as the height and derives the width from the widest
			// clip's ratio; a 1080x1920 clip with height 1080 gives 1080*1080/1920 = 607.
			case 2:
				FxConfig.useClipRatio = true;
				clipMaxWidth = initialGlWidth;
				int count = clipList.size();
				if (count != 0) {
					float max_value = 0;
					int max_index = 0;
					for (int i = 0; i < count; ++i) {
						MediaClipBean bean = clipList.get(i);
						if (bean.height != 0) {
							float width_height = bean.width * 1.0f / bean.height;
							if (width_height > max_value) {
								max_index = i;
								max_value = width_height;
							}
						}
					}

					MediaClipBean bean = clipList.get(max_index);
					if (bean.width != 0) {
						clipOrientation = bean.width * clipMaxWidth / bean.height;
					}
				}
				break;
		}

		// Both values are capped to the screen size captured in onCreate.
		if (clipOrientation > screenWidth) {
			clipOrientation = screenWidth;
		}

		if (clipMaxWidth > screenHeight) {
			clipMaxWidth = screenHeight;
		}

		// A theme id above 1 replaces the size with the screen width and a fixed ratio: 16:9 when
		// width over height exceeds 1.5555555555555556, 4:3 otherwise. A 1080x607 area has a ratio
		// of 1.78 and gets 16:9.
		if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			float wh = clipOrientation * 1.0f / clipMaxWidth;
			clipOrientation = screenWidth;
			if (!(wh <= 1.1111111111111112) && !(wh <= 1.5555555555555556)) {
				clipMaxWidth = (int) (clipOrientation * 9.0d / 16.0d);
				FxConfig.fixedRatio = true;
			} else {
				clipMaxWidth = (int) (clipOrientation * 3.0d / 4.0d);
				FxConfig.fixedRatio = true;
			}
		} else if(!mediaDatabase.squareModeEnabled&&mediaDatabase.videoMode!=1&&mediaDatabase.titleEntity!=null&&mediaDatabase.titleEntity.foldSize > 0){
			// With no theme, square mode off, a mode other than 1 and a title foldSize above 0,
			// the area snaps to a fixed ratio. foldSize 1 forces a screen-width square unless the
			// height already equals the screen width. Otherwise a ratio up to 1.1111111111111112
			// gives a square, up to 1.5555555555555556 gives 4:3, and anything above gives 16:9.
			// The 4:3 and 16:9 choices fall back to a square when the title's themeFilePath with
			// "4" or "16" appended is not a directory.
			float wh = clipOrientation * 1.0f / clipMaxWidth;
			if(mediaDatabase.titleEntity.foldSize == 1 &&  screenWidth != clipMaxWidth){
				//强制方形
				clipOrientation = clipMaxWidth = screenWidth;
				FxConfig.fixedRatio = true;
			}else {
				if (wh <= 1.1111111111111112) {
					clipOrientation = clipMaxWidth = screenWidth;
					FxConfig.fixedRatio = true;
				} else if (wh <= 1.5555555555555556) {
					clipOrientation = screenWidth;
					clipMaxWidth = (int) (clipOrientation * 3.0d / 4.0d);
					FxConfig.fixedRatio = true;
					if (!new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory()) {
						clipOrientation = clipMaxWidth = screenWidth;
					}
				} else {
					clipOrientation = screenWidth;
					clipMaxWidth = (int) (clipOrientation * 9.0d / 16.0d);
					FxConfig.fixedRatio = true;
					if (!new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory()) {
						clipOrientation = clipMaxWidth = screenWidth;
					}
				}
			}

		}
		System.out.println("after videoMode:"+mediaDatabase.videoMode);
		return new int[]{types, clipOrientation, clipMaxWidth};
	}

	/**
	 * For outside launches, the size comes from computeGlSize and is fitted to the screen with the
	 * same ratio-keeping rule as onCreate. Any previous player is detached and released, FxManager
	 * is reset, and a new RenderView is created on this handler so its messages reach the switch.
	 * The view is sized, the surface size set to match, and the container emptied before the view
	 * is added.
	 */
	private void rebuildGlView() {
		if (isFromOutside) {
			int[] data = computeGlSize();
			int types = data[0];
			glWidth = data[1];
			glHeight = data[2];
			if (glWidth > glHeight) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				if (((glHeight * screenWidth) / glWidth) > screenHeight) {
					glWidth = (glWidth * screenHeight) / glHeight;
					glHeight = screenHeight;
				} else {
					glHeight = (glHeight * screenWidth) / glWidth;
					glWidth = screenWidth;
				}
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (((screenHeight * glWidth) / glHeight) > screenWidth) {
					glHeight = (glHeight * screenWidth) / glWidth;
					glWidth = screenWidth;
				} else {
					glWidth = (glWidth * screenHeight) / glHeight;
					glHeight = screenHeight;
				}
			}
		}

		// 播放器不为空，删除上一个view
		if (player != null) {
			if (glViewContainer != null) {
				glViewContainer.removeView(player.getRenderView());
			}
			player.releaseBackground();
			player = null;
		}
		FxManager.init();

		// 释放时间线
		timeline = null;

		// 重新创建新的View
		player = new RenderView(this, this.handler);

		// 将生成的OpenGL View加入布局中
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				glWidth, glHeight);
		player.getRenderView().setLayoutParams(params);

		FxManager.setSurfaceSize(glWidth, glHeight);

		player.getRenderView().setVisibility(View.VISIBLE);
		glViewContainer.removeAllViews();
		glViewContainer.addView(player.getRenderView());
		glViewContainer.setVisibility(View.VISIBLE);

		// Create activity timeline.
		if (timeline == null) {
			// The player is placed at the start time and its export range is set from the initial
			// clip index to the last clip before the timeline is created. Message 8 then loads the
			// data, and the posted runnable fills the total time label once the timeline has media
			// data.
			player.seekRender(renderTime);
			player.setExportRange(initialClipIndex, mediaDatabase.getClipArray()
					.size() - 1);

			timeline = new EditorDataManager(this,
					player, handler);
			Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE",
					"changeGlViewSizeDynamic");
			Message message = new Message();
			message.what = 8;
			handler.sendMessage(message);

			handler.post(new Runnable() {

				@Override
				public void run() {
					if (timeline.getMediaData() != null) {
						totalTime = timeline
								.getMediaData().getTotalDuration();
						totalTimeTV
								.setText(SystemUtility
										.getTimeMinSecNoMilliFormt((int) (totalTime * 1000))
										+ "");
						Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE",
								"changeGlViewSizeDynamic--->" + totalTime);
					}
				}
			});

		}

	}

	/**
	 * Builds a new project from an outside intent and returns true only if it ends up with clips.
	 * SEND and SEND_MULTIPLE use EXTRA_STREAM, a SEND without it falls back to the data URI, and
	 * VIEW uses the data URI. Each import gets a new project folder and name, rejected files leave
	 * through exitToHomeActivity, and the addClip result code picks the message shown. Any other
	 * action, or none, fails.
	 */
	protected boolean handleLaunchIntent() {

		Intent intent = getIntent();
		String action = intent.getAction();

		// Replaces any load type read in onCreate; every import is added as image/video.
		loadType = "image/video";

		if (action == null) {
			return false;
		}

		// send single or multiple
		if (action.equals(Intent.ACTION_SEND)
				|| action.equals(Intent.ACTION_SEND_MULTIPLE)) {
			if (action.equals(Intent.ACTION_SEND)) {
				AnalyticsEvents.logEvent(instance,
						"EDITOR_ACTIVITY_ACTION_SEND_ALL");
			} else {
				AnalyticsEvents.logEvent(instance, "EDITOR_ACTIVITY_ACTION_EDIT");
			}
			Bundle extras = intent.getExtras();

			// Without EXTRA_STREAM, only an intent with a data path and no EXTRA_TEXT is tried;
			// anything else ends at the unavailable-video toast.
			if (extras == null
					|| !extras.containsKey(Intent.EXTRA_STREAM) == true) {
				if ((extras == null
						|| !extras.containsKey(Intent.EXTRA_TEXT) == true)
						&& intent.getData() != null
						&& intent.getData().getPath() != null) {
					String sendPath = FileUtil.getPathFromUri(instance, intent.getData());

					if (sendPath == null) {
						return false;
					}

					if (Tools.isOtherVideoFile(sendPath)) {
						ToastManager.show(getResources().getString(
								R.string.unregnizeformat), -1, 1);
						AnalyticsEvents.logEvent(instance,
								"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
						return false;

					}
					String path = FileManager.ensureVideoEditDir(3);
					String title = VideoEditorApplication.newProjectName();
					File dirfile = new File(path);
					if (!dirfile.exists()) {
						dirfile.mkdirs();
					}
					mediaDatabase = new MediaDatabase(path, title);

					if (FileUtil.isFileRejected(instance,
							sendPath, false)) {
						return exitToHomeActivity();
					}
					// addClip codes: 0 adds the clip, 1 means too big, 2 and 3 an unrecognised
					// format, 4 and 5 a clip limit, 6 a format message, and 7 calls
					// onImportRejected. Any other code falls through to the unavailable-video
					// toast.
					switch (mediaDatabase.addClip(sendPath,
							loadType, true)) {
						case 0:
							return true;
						case 1:
							ToastManager
									.showResource(R.string.too_big_video);
							return false;
						case 2:
							ToastManager.showResource(R.string.unregnizeformat);
							return false;
						case 3:
							ToastManager.showResource(R.string.unregnizeformat);
							return false;
						case 5:
							ToastManager.showResourceWithOptions(
									R.string.exceed_cliplimit_video,
									-1, 1);
							return false;
						case 6:
							if ("image".equals(loadType)) {
								ToastManager
										.showResourceWithOptions(R.string.add_video_format,
												-1, 1);
							} else if ("video".equals(loadType)) {
								ToastManager
										.showResourceWithOptions(R.string.add_video_format,
												-1, 1);
							}
							return false;
						case 4:
							ToastManager
									.showResourceWithOptions(R.string.exceed_cliplimit,
											-1, 1);
							return false;
						case 7:
							this.onImportRejected();
							return false;
					}

				}
				ToastManager.show(
						getResources().getString(R.string.unvailable_video),
						-1, 1);
				return false;
			}

			try {
				ArrayList<Uri> paths = new ArrayList<Uri>();
				// SEND_MULTIPLE reads a URI list and SEND reads one URI; an empty or missing list
				// fails before any project is created.
				if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
					AnalyticsEvents.logEvent(instance,
							"EDITOR_PREVIEW_ACTIVITY_ACTION_SEND_MULTIPLE");
					paths = extras
							.getParcelableArrayList(Intent.EXTRA_STREAM);
				} else {
					AnalyticsEvents.logEvent(instance,
							"EDITOR_PREVIEW_ACTIVITY_ACTION_SEND");
					Uri uri = extras
							.getParcelable(Intent.EXTRA_STREAM);
					if (uri != null) {
						paths.add(uri);
					}
				}

				if (paths == null || paths.size() == 0) {
					return false;
				}
				String path = FileManager.ensureVideoEditDir(3);
				String title = VideoEditorApplication.newProjectName();
				File dirfile = new File(path);
				if (!dirfile.exists()) {
					dirfile.mkdirs();
				}
				mediaDatabase = new MediaDatabase(path, title);

				// Each URI is resolved to a file path. If that fails, file URIs use their own path
				// and content URIs are queried, and URIs still without a path are skipped.
				for (Uri uri : paths) {
					String sendPath = FileUtil.getPathFromUri(instance, uri);
					Logger.debug("VIDEO EDITOR", "sendPath-->" + sendPath);
					if (sendPath == null) {
						Logger.error("VIDEO EDITOR",
								"intent.getDataString is null!222");
						if (uri.toString().contains("file://")) {
							sendPath = uri.getPath();
						} else if (uri.toString().contains("content://")) {
							sendPath = uri.getPath();
							if (sendPath != null) {
								sendPath = FileUtil.queryContentPath(this, uri);
							}
						}
						if (sendPath == null) {
							continue;
						}
					}

					if (FileUtil.isFileRejected(instance,
							sendPath, false)) {
						return exitToHomeActivity();
					}
					// Unlike the single-file case, error codes only show a toast and the loop
					// moves on to the next file; only code 7 stops the import. The result is true
					// when at least one clip was added.
					switch (mediaDatabase.addClip(sendPath,
							loadType, true)) {
						case 1:
							ToastManager
									.showResource(R.string.too_big_video);
							break;
						case 2:
							ToastManager.showResource(R.string.unregnizeformat);
							break;
						case 3:
							ToastManager.showResource(R.string.unregnizeformat);
							break;
						case 5:
							ToastManager.showResourceWithOptions(
									R.string.exceed_cliplimit_video,
									-1, 1);
							break;
						case 6:
							if ("image".equals(loadType)) {
								ToastManager
										.showResourceWithOptions(R.string.add_video_format,
												-1, 1);
							} else if ("video".equals(loadType)) {
								ToastManager
										.showResourceWithOptions(R.string.add_video_format,
												-1, 1);
							}
							break;
						case 4:
							ToastManager
									.showResourceWithOptions(R.string.exceed_cliplimit,
											-1, 1);
							break;
						case 7:
							this.onImportRejected();
							return false;
					}

				}

				if (mediaDatabase.getClipArray().size() > 0) {
					return true;
				}
				return false;
			} catch (Exception e) {
				Logger.error("VIDEO EDITOR", e.toString());
			}
		}

		else if (action.equals(Intent.ACTION_VIEW)) {
			Uri uri = intent.getData();
			if (uri == null) {
				return false;
			}

			AnalyticsEvents.logEvent(instance,
					"EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");
			// The data URI is resolved the same way as in the multi-send loop, but here a missing
			// path fails the whole import.
			String filePath = FileUtil.getPathFromUri(instance, uri);
			if (filePath == null) {
				Logger.error("VIDEO EDITOR", "intent.getDataString is null!222");
				if (filePath == null) {
					if (uri.toString().contains("file://")) {
						filePath = uri.getPath();
					} else if (uri.toString().contains("content://")) {
						filePath = uri.getPath();
						if (filePath != null) {
							filePath = FileUtil.queryContentPath(this,
									uri);
						}
					}
				}
				if (filePath == null) {
					return false;
				}
			}

			if (Tools.isOtherVideoFile(filePath)) {
				ToastManager.show(getResources().getString(
						R.string.unregnizeformat), -1, 1);
				AnalyticsEvents.logEvent(instance,
						"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
				return false;

			}
			String path = FileManager.ensureVideoEditDir(3);
			String title = VideoEditorApplication.newProjectName();
			File dirfile = new File(path);
			if (!dirfile.exists()) {
				dirfile.mkdirs();
			}
			mediaDatabase = new MediaDatabase(path, title);
			if (FileUtil.isFileRejected(instance,
					filePath, false)) {
				return exitToHomeActivity();
			}
			switch (mediaDatabase.addClip(filePath, loadType,
					true)) {
				case 0:
					return true;
				case 1:
					ToastManager.showResource(R.string.too_big_video);
					return false;
				case 2:
					ToastManager.showResource(R.string.unregnizeformat);
					return false;
				case 3:
					ToastManager.showResource(R.string.unregnizeformat);
					return false;
				case 5:
					ToastManager.showResourceWithOptions(R.string.exceed_cliplimit_video,
							-1, 1);
					return false;
				case 6:
					if ("image".equals(loadType)) {
						ToastManager.showResourceWithOptions(R.string.add_video_format,
								-1, 1);
					} else if ("video".equals(loadType)) {
						ToastManager.showResourceWithOptions(R.string.add_video_format,
								-1, 1);
					}
					return false;
				case 4:
					ToastManager.showResourceWithOptions(R.string.exceed_cliplimit,
							-1, 1);
					return false;
				case 7:

					this.onImportRejected();
					return false;
			}

			ToastManager.show(
					getResources().getString(R.string.unvailable_video),
					-1, 1);
			return false;
		}
		ToastManager.show(
				getResources().getString(R.string.unvailable_video),
				-1, 1);
		return false;
	}

	/**
	 * Leaves through the application's exit call and returns false, so callers can return its
	 * value as a failed import.
	 */
	private boolean exitToHomeActivity() {
		VideoEditorApplication.exitActivity(this);
		return false;
	}

	/**
	 * Hands the possibly changed project back with result code 15, after stopping and releasing
	 * the player, emptying the GL container and unbinding the services.
	 */
	private void finishWithResult() {

		Logger.info("EditorPreviewActivity",
				"isLoadPlayReset:" + loadedOnce);
		if (!loadedOnce) {
			loadedOnce = true;
			return;
		}
		if (player != null) {
			player.stopPlayback();
			player.releaseBackground();
		}
		if (glViewContainer != null) {
			glViewContainer.removeAllViews();
		}

		unbindAllServices();

		Intent intent = new Intent();

		intent.putExtra("serializableImgData", mediaDatabase);
		setResult(15, intent);

		this.finish();
	}

	/**
	 * Needs a player; shows the play button after pausing rendering, the pins and the services.
	 */
	private void pausePlayback() {
		player.pauseRenderer();
		player.pauseAllPins();
		pauseServices();
		play.setVisibility(View.VISIBLE);
	}

	/**
	 * Hook run when addClip returns code 7; empty here.
	 */
	public void onImportRejected() {}

	/**
	 * isSelected tells whether rendering is active. Active with isPlaying true pauses and keeps
	 * the control bar shown through isPlayingFlag. Active with isPlaying false only shows the
	 * controls and hides them after delay_control_view_time unless a pause happens in between.
	 * Inactive resumes rendering and the pins, sets the player state to -1 and, unless
	 * isChangeClip, binds or restarts the services, then hides the controls after the same delay.
	 */
	public void setPlayState(boolean isSelected, boolean isPlaying,
			boolean isChangeClip) {
		Logger.debug("VIDEOSHOW", "$$$ click play/pause button");

		if (player == null || timeline == null) {
			return;
		}

		if (isSelected) {
			if (isPlaying) {
				isPlayingFlag = true;

				play.setVisibility(View.VISIBLE);
				play.setBackgroundResource(R.drawable.btn_preview_play_select);
				controlView.setVisibility(View.VISIBLE);
				pausePlayback();
			} else {
				isPlayingFlag = false;
				play.setVisibility(View.VISIBLE);

				play.setBackgroundResource(R.drawable.btn_preview_pause_normal);
				controlView.setVisibility(View.VISIBLE);
				// 显示控制区域，延时后隐藏
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isPlayingFlag == false) {

							Animation animation = AnimationUtils
									.loadAnimation(instance,
											R.anim.anim_alpha_out);
							controlView.setAnimation(animation);
							controlView.setVisibility(View.GONE);
						}
					}
				}, getResources().getInteger(R.integer.delay_control_view_time));
			}
		} else {
			isPlayingFlag = false;
			play.setBackgroundResource(R.drawable.btn_preview_pause_normal);
			player.resumeRender();
			player.resumeAllPins();
			player.setPlayState(-1);
			if (!isChangeClip) {
				bindAllServices();
			}
			// 显示控制区域，延时后隐藏
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isPlayingFlag == false) {
						controlView.setVisibility(View.GONE);
						Animation animation = AnimationUtils.loadAnimation(
								instance, R.anim.anim_alpha_out);
						controlView.setAnimation(animation);
					}
				}
			}, getResources().getInteger(R.integer.delay_control_view_time));

		}
	}

	/**
	 * An index with no clip falls back to clip 0. With isChangeClip false, the services are
	 * resynced to the render time through updatePlayback.
	 */
	public void setCurrentClip(int clipIndex, boolean isChangeClip) {
		mediaDatabase.setCurrentClip(clipIndex);
		currentClip = mediaDatabase.getCurrentClip();
		if (currentClip == null) {
			mediaDatabase.setCurrentClip(0);
			currentClip = mediaDatabase.getCurrentClip();
		}

		if (!isChangeClip) {
			updatePlayback(-1);
		}
		mediaDatabase.isExecution = true;
	}

	/**
	 * Arms firstFocusPending, so the GL view is created on first focus. A tap on the view area
	 * shows the controls while playing, and the play button toggles playback through setPlayState.
	 */
	public void initViews() {

		controlView = (RelativeLayout) findViewById(R.id.rl_control_view);
		glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
		firstFocusPending = true;


		container = (RelativeLayout) findViewById(R.id.fm_editor);
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isRenderActive()) {
					setPlayState(player.isRenderActive(), false, false);
				}

			}
		});
		//底部进度条区域
		RelativeLayout seekBarRl = (RelativeLayout) findViewById(R.id.rl_seekbar);
		currentTimeTV = (TextView) findViewById(R.id.tx_bar_1);
		totalTimeTV = (TextView) findViewById(R.id.tx_bar_2);

		seekbar = (mSeekbar) findViewById(R.id.editor_seekbar);
		seekbar.setTouchable(true);
		seekbar.setProgress(0);

		// Both dragging and release send message 5 with the value in seconds; "move" only moves
		// the position, while "up" also handles clip changes.
		seekbar.setmOnSeekBarChangeListener(new mSeekbar.OnSeekListener() {

			@Override
			public void onStartTracking(float value) {

			}

			@Override
			public void onProgressChanged(float value) {
				Logger.debug("cxs",
						"OnSeekBarChange value=" + value);
				Message msg = new Message();
				msg.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("state", "move");
				msg.setData(bundle);
				msg.obj = value;
				handler.sendMessage(msg);


			}

			@Override
			public void onStopTracking(float value) {
				Message msg = new Message();
				msg.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("state", "up");

				msg.setData(bundle);
				msg.obj = value;
				handler.sendMessage(msg);
			}
		});

		play = (Button) findViewById(R.id.bt_video_play);
		play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				if (player == null) {
					return;
				}
				setPlayState(player.isRenderActive(), true, false);


				// The play button is enabled again after delay_response_time.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						play.setEnabled(true);
					}
				}, getResources().getInteger(R.integer.delay_response_time));

			}
		});

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		this.findViewById(R.id.appbar_layout).setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
		toolbar.setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));

	}

	/**
	 * The SeekBar callbacks from the interface are empty; the seek bar here reports through its
	 * own OnSeekListener.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

}
