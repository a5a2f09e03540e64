/*
 * Previews one video on a SurfaceView, lets the user pick a time range, then hands that range to
 * ShareActivity for export in the mode named by the editor_type extra. The range lives in
 * trimStart and trimEnd, in ms. It is changed by the TrimToolSeekBar handles or by the duration
 * dialog, and both go through setRange, which clamps it and seeks the player. The player exists
 * only between surfaceCreated and surfaceDestroyed, so each use checks it for null. uiHandler
 * message 1 polls playback every 50 ms to move the bar and stop at trimEnd; message 10 redraws the
 * bar. In video_clip mode a crop box over the preview fills cropZone, which also sets the export
 * size.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.view.TrimToolSeekBar;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;

import java.util.ArrayList;

/**
 * 工具页: 选取片段后压缩 (compress / compress_send)、转MP3 (mp3)、倒放 (video_reverse)、裁切画面 (video_clip) 或剪切,
 * 经 ShareActivity 导出
 */
public class TrimActivity extends BaseActivity implements AbsMediaPlayer.OnPreparedListener,
		AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener {
	/**
	 * Static handle to the live screen. onDestroy clears it only if it still points at this
	 * object, so an older screen's teardown never clears a newer one.
	 */
	public static TrimActivity instance = null;
	/**
	 * Becomes true once the finish override runs and never goes back to false.
	 */
	public boolean finishing = false;

	private String editorType;
	private String videoPath;
	private String videoName;
	/**
	 * Length in ms: the duration extra, else index 3 of videoSize, else the player's duration in
	 * onPrepared if it is still not positive.
	 */
	private int duration;
	/**
	 * setRange keeps 0 <= trimStart <= trimEnd <= duration. trimEnd starts at duration, so the
	 * whole video is selected at first.
	 */
	private int trimStart, trimEnd;
	/**
	 * Indexes 0 and 1 are used as width and height for the crop box and the export sizes; index 3
	 * is the fallback duration.
	 */
	private int[] videoSize;
	private AbsMediaPlayer mediaPlayer;
	private TrimToolSeekBar trimSeekBar;
	private TextView startText, endText, durationText;
	private Button playButton;
	/** 裁切比例: 图标, 宽, 高 (0: 自由) */
	private static final int[][] CROP_RATIOS = { { R.drawable.selector_crop_free, 0, 0 },
			{ R.drawable.selector_crop_one_ratio_one, 1, 1 }, { R.drawable.selector_crop_four_ratio_three, 4, 3 },
			{ R.drawable.selector_crop_three_ratio_four, 3, 4 }, { R.drawable.selector_crop_sixteen_ratio_nine, 16, 9 },
			{ R.drawable.selector_crop_nine_ratio_sixteen, 9, 16 } };
	/** 裁切区域 {x, y, w, h} (视频像素, 按显示方向) */
	private int[] cropZone;
	/**
	 * True while the free ratio (width 0 in CROP_RATIOS) is selected; only then can the box be
	 * resized.
	 */
	private boolean cropFree;
	private View cropView;

	/**
	 * Built with the no-argument Handler during activity construction on the main thread, so its
	 * messages run on the UI thread.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				trimSeekBar.invalidate();
			} else if (msg.what == 1 && mediaPlayer != null && mediaPlayer.isPlaying()) {
				int time = mediaPlayer.getCurrentPosition();
				// The 50 ms margin equals the poll interval, so playback is stopped at the last
				// poll before it would pass trimEnd. It then rewinds to trimStart and resets the
				// bar.
				if (time + 50 >= trimEnd) {
					pause();
					mediaPlayer.seekTo(trimStart);
					trimSeekBar.setProgress(0f);
				} else {
					// Skips the division when the range is empty. Example: for range 2000 to 6000
					// at time 3000, progress is 1000 / 4000 = 0.25.
					if (trimEnd > trimStart) {
						trimSeekBar.setProgress((time - trimStart) / (float) (trimEnd - trimStart));
					}
					durationText.setText(SystemUtility.getTimeMinSecFormt(time));
					// Re-arms the poll. The loop ends when playback stops, or when pause() or
					// releasePlayer() remove the pending message.
					sendEmptyMessageDelayed(1, 50);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();
		editorType = intent.getStringExtra("editor_type");
		if (editorType == null) {
			editorType = "trim";
		}
		ArrayList<String> playlist = intent.getStringArrayListExtra("playlist");
		videoPath = intent.getStringExtra("path");
		// With no direct path, takes the entry at the selected index of the playlist; the index
		// defaults to 0.
		if (videoPath == null && playlist != null && !playlist.isEmpty()) {
			videoPath = playlist.get(intent.getIntExtra("selected", 0));
		}
		// There is nothing to play, so the screen closes before any view is inflated.
		if (videoPath == null) {
			finish();
			return;
		}
		videoName = intent.getStringExtra("name");
		videoSize = Tools.getVideoRealWidthHeight(videoPath);
		duration = intent.getIntExtra("duration", 0);
		if (duration <= 0) {
			duration = videoSize[3];
		}
		trimEnd = duration;
		setContentView(R.layout.trim_quick_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (editorType.equals("mp3")) {
			toolbar.setTitle(R.string.main_mp3);
		} else if (editorType.startsWith("compress")) {
			toolbar.setTitle(R.string.main_video_compress);
		} else if (editorType.equals("video_reverse")) {
			toolbar.setTitle(R.string.main_reverse);
		} else if (editorType.equals("video_clip")) {
			toolbar.setTitle(R.string.main_crop);
		} else {
			toolbar.setTitle(R.string.editor_trim);
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.ll_show_option).setVisibility(View.GONE);
		findViewById(R.id.ll_show_option_too).setVisibility(View.GONE);
		findViewById(R.id.player_surface_vlc).setVisibility(View.GONE);

		startText = (TextView) findViewById(R.id.tx_trim_1);
		endText = (TextView) findViewById(R.id.tx_trim_2);
		durationText = (TextView) findViewById(R.id.tv_touch_tip);
		showRange();
		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.isPlaying()) {
					pause();
				} else {
					// Playing takes the seek bar out of trimming mode, and pause() puts it back.
					// It also starts the 50 ms polling loop.
					mediaPlayer.start();
					trimSeekBar.setTriming(false);
					playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
					uiHandler.sendEmptyMessage(1);
				}
			}
		});
		findViewById(R.id.bt_duration_selection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
				// The dialog returns the new range as {start, end} in ms in the clicked view's
				// tag. setRange clamps it, then the bar is moved to match.
				DialogUtils.showDurationInputDialogShort(TrimActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int[] times = (int[]) v.getTag();
						setRange(times[0], times[1]);
						trimSeekBar.setTrimRange(trimStart, trimEnd, duration);
					}
				}, null, duration, trimStart, trimStart, trimEnd, dialogMode());
			}
		});

		trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
		trimSeekBar.setVideoPath(videoPath);
		trimSeekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
			@Override
			public void onRangeChanged(TrimToolSeekBar seekBar, float minValue, float maxValue, int handle, MotionEvent event) {
				// Handle positions are fractions of the whole video. Example: 0.1 and 0.5 of 60000
				// ms give a range of 6000 to 30000.
				setRange((int) (duration * minValue), (int) (duration * maxValue));
			}

			@Override
			public void onProgressChanged(TrimToolSeekBar seekBar, float progress) {
				if (mediaPlayer != null) {
					// Progress is a fraction of the selected range, not of the whole video.
					// Example: 0.5 over 6000 to 30000 seeks to 18000.
					mediaPlayer.seekTo(trimStart + (int) ((trimEnd - trimStart) * progress));
				}
			}

			@Override
			public void onTouchReleased() {
			}
		});

		SurfaceView surface = (SurfaceView) findViewById(R.id.player_surface_def);
		surface.setVisibility(View.VISIBLE);
		surface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// A new player is made for each surface and released in surfaceDestroyed.
				// Preparation is asynchronous, and onPrepared finishes the setup.
				mediaPlayer = AbsMediaPlayer.getMediaPlayer(true);
				mediaPlayer.setOnPreparedListener(TrimActivity.this);
				mediaPlayer.setOnCompletionListener(TrimActivity.this);
				mediaPlayer.setOnErrorListener(TrimActivity.this);
				mediaPlayer.setDisplay(holder);
				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.prepareAsync();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				releasePlayer();
			}
		});
		// Outside crop mode cropZone stays null, and exportVideo relies on that null to tell the
		// modes apart.
		if (editorType.equals("video_clip")) {
			initCropZone(surface);
		}
	}

	/** 裁切: 比例选项和预览上的裁切框 (自由: 整个画面, 可移动, 拖右下角缩放; 其它比例: 居中, 可移动) */
	private void initCropZone(final View surface) {
		final LinearLayout ratios = (LinearLayout) findViewById(R.id.ll_crop_ratio);
		ratios.setVisibility(View.VISIBLE);
		// Adds one equally weighted icon per ratio to the ratio row.
		for (int i = 0; i < CROP_RATIOS.length; i++) {
			final int index = i;
			ImageView item = new ImageView(this);
			item.setImageResource(CROP_RATIOS[i][0]);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int k = 0; k < ratios.getChildCount(); k++) {
						ratios.getChildAt(k).setSelected(k == index);
					}
					int rw = CROP_RATIOS[index][1], rh = CROP_RATIOS[index][2];
					cropFree = rw == 0;
					// Picks the largest box of ratio rw:rh that fits, rounds both sides down to
					// even numbers with & ~1, and centres it. Example: 1920x1080 at 1:1 gives w =
					// min(1920, 1080) = 1080, h = 1080, origin (420, 0). Example: 1080x1920 at
					// 16:9 gives w = 1080, h = 607 & ~1 = 606, origin (0, 657).
					int w = cropFree ? videoSize[0] : Math.min(videoSize[0], videoSize[1] * rw / rh) & ~1;
					int h = cropFree ? videoSize[1] : (w * rh / rw) & ~1;
					cropZone = new int[] { (videoSize[0] - w) / 2, (videoSize[1] - h) / 2, w, h };
					showCropZone(surface);
				}
			});
			ratios.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		cropView = findViewById(R.id.crop_zone);
		cropView.setVisibility(View.VISIBLE);
		cropView.setOnTouchListener(new View.OnTouchListener() {
			private final int[] down = new int[4];
			private float downX, downY;
			private boolean resize;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Snapshots the zone at touch-down, so each move applies the total drag since
					// that point rather than a running sum.
					System.arraycopy(cropZone, 0, down, 0, 4);
					downX = event.getRawX();
					downY = event.getRawY();
					// Resizing starts only in free mode and only from the bottom-right quarter of
					// the box; any other drag moves the box.
					resize = cropFree && event.getX() > v.getWidth() * 3 / 4 && event.getY() > v.getHeight() * 3 / 4;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Converts the drag from screen pixels to video pixels using the preview's
					// scale. Example: a 100 px drag on a 960 px wide preview of a 1920 px video
					// moves the box by 200.
					int dx = Math.round((event.getRawX() - downX) * videoSize[0] / surface.getWidth());
					int dy = Math.round((event.getRawY() - downY) * videoSize[1] / surface.getHeight());
					if (resize) {
						// The size stays at least 32 and no larger than the room right of and
						// below the origin, then is made even.
						cropZone[2] = Math.max(32, Math.min(down[2] + dx, videoSize[0] - down[0])) & ~1;
						cropZone[3] = Math.max(32, Math.min(down[3] + dy, videoSize[1] - down[1])) & ~1;
					} else {
						// A move keeps the whole box inside the frame: the origin runs from 0 to
						// the frame size minus the box size.
						cropZone[0] = Math.max(0, Math.min(down[0] + dx, videoSize[0] - down[2]));
						cropZone[1] = Math.max(0, Math.min(down[1] + dy, videoSize[1] - down[3]));
					}
					showCropZone(surface);
				}
				// Returning true for ACTION_DOWN is what makes the following move events arrive.
				return true;
			}
		});
		// showCropZone depends on the preview's current width and height, so the box is placed
		// again after each layout.
		surface.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> showCropZone(surface));
		// Selects the free ratio at start, which also creates cropZone before any touch can read
		// it.
		ratios.getChildAt(0).performClick();
	}

	/** 裁切框放到预览上的对应位置 */
	private void showCropZone(View surface) {
		// Per-axis scale from video pixels to preview pixels. Example: zone {420, 0, 1080, 1080}
		// on a 960x540 preview of 1920x1080 gives sx = sy = 0.5, margins 210 and 0, and a 540x540
		// box.
		float sx = surface.getWidth() / (float) videoSize[0], sy = surface.getHeight() / (float) videoSize[1];
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cropView.getLayoutParams();
		lp.leftMargin = Math.round(cropZone[0] * sx);
		lp.topMargin = Math.round(cropZone[1] * sy);
		lp.width = Math.round(cropZone[2] * sx);
		lp.height = Math.round(cropZone[3] * sy);
		cropView.setLayoutParams(lp);
	}

	/**
	 * Gives the duration dialog its mode argument for each editor type. compress and compress_send
	 * share one value through startsWith.
	 */
	private int dialogMode() {
		return editorType.equals("mp3") ? 4 : editorType.startsWith("compress") ? 3
				: editorType.equals("video_reverse") ? 15 : 2;
	}

	private void setRange(int start, int end) {
		// Clamps start into [0, duration], then end into [start, duration]. A reversed pair
		// collapses to an empty range at start: (5000, 3000) gives 5000 to 5000.
		trimStart = Math.max(0, Math.min(start, duration));
		trimEnd = Math.max(trimStart, Math.min(end, duration));
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(trimStart);
		}
		showRange();
	}

	private void showRange() {
		startText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
		endText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
		durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
	}

	/**
	 * Works with no player or when already stopped. It still stops the poll, restores trimming
	 * mode and shows the play icon.
	 */
	private void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		uiHandler.removeMessages(1);
		if (trimSeekBar != null) {
			trimSeekBar.setTriming(true);
		}
		playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
	}

	/**
	 * Stops the poll and drops the player. It runs from surfaceDestroyed and from onDestroy; a
	 * second call finds no player and does nothing.
	 */
	private void releasePlayer() {
		uiHandler.removeMessages(1);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(AbsMediaPlayer mp) {
		// Takes the duration from the player only when neither the extra nor the file metadata
		// gave one.
		if (duration <= 0 && mp.getDuration() > 0) {
			duration = mp.getDuration();
			trimEnd = duration;
			showRange();
		}
		// Frame extraction receives uiHandler, whose message 10 redraws the bar.
		trimSeekBar.startFrameExtraction(duration, uiHandler);
		trimSeekBar.setTrimRange(trimStart, trimEnd, duration);
		// Shows the first frame of the selected range instead of the start of the file.
		mp.seekTo(trimStart);
	}

	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		pause();
		mp.seekTo(trimStart);
		trimSeekBar.setProgress(0f);
	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		// Any playback error closes the screen; returning true marks the error as handled.
		finish();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.action_video_export) {
			pause();
			exportVideo();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void exportVideo() {
		// Crop mode exports at the crop size. Other modes, except compress, keep the source size.
		if (cropZone != null) {
			startShareActivity(cropZone[2], cropZone[3]);
			return;
		} else if (!editorType.startsWith("compress")) {
			startShareActivity(videoSize[0], videoSize[1]);
			return;
		}
		// 压缩: 选择短边低于原视频的分辨率
		final ArrayList<int[]> sizes = new ArrayList<int[]>();
		ArrayList<String> items = new ArrayList<String>();
		int shortSide = Math.min(videoSize[0], videoSize[1]);
		// Offers each listed short side that is below the source's. Both sides are scaled by side
		// / shortSide and rounded down to a multiple of 8. Example: 1920x1080 skips 1080 and
		// offers 1280x720, 848x480 (853 rounded down) and 640x360.
		for (int side : new int[] {1080, 720, 480, 360}) {
			if (side < shortSide) {
				int w = videoSize[0] * side / shortSide / 8 * 8;
				int h = videoSize[1] * side / shortSide / 8 * 8;
				sizes.add(new int[] {w, h});
				items.add(w + "x" + h);
			}
		}
		// When the short side is already 360 or less, no size is offered, so the export keeps the
		// source size.
		if (sizes.isEmpty()) {
			startShareActivity(videoSize[0], videoSize[1]);
			return;
		}
		DialogUtils.showSingleOptionDialog(this, getString(R.string.main_video_compress), items.toArray(new String[0]), -1,
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Turns the checked button back into its position in the group, which
						// follows the order of sizes.
						int i = group.indexOfChild(group.findViewById(checkedId));
						if (i >= 0) {
							startShareActivity(sizes.get(i)[0], sizes.get(i)[1]);
						}
					}
				});
	}

	/** 导出所选片段: ShareActivity 按 editorType 交给 Tools 或倒放导出 */
	private void startShareActivity(int compressW, int compressH) {
		String outputPath = "";
		// Reverse export gets an empty output path. Other modes write into the edit directory,
		// with .m4a for mp3 and .mp4 otherwise.
		if (!editorType.equals("video_reverse")) {
			outputPath = FileManager.ensureVideoEditDir(3) + "/"
					+ FileManager.buildTrimFileName(this, editorType.equals("mp3") ? ".m4a" : ".mp4", videoName, 0);
		}
		ArrayList<String> inputs = new ArrayList<String>();
		inputs.add(videoPath);
		Bundle trimBundle = new Bundle();
		trimBundle.putInt("editType", 0);
		trimBundle.putStringArrayList("inputPathList", inputs);
		trimBundle.putString("outputPath", outputPath);
		trimBundle.putString("oldPath", videoPath);
		trimBundle.putInt("startTime", trimStart);
		trimBundle.putInt("endTime", trimEnd);
		trimBundle.putInt("duration", duration);
		trimBundle.putInt("compressWidth", compressW);
		trimBundle.putInt("compressHeight", compressH);
		// This is null outside crop mode.
		trimBundle.putIntArray("cropZone", cropZone);
		// Closes an idle ShareActivity before opening a new one, but leaves one that is exporting.
		if (ShareActivity.instance != null && !ShareActivity.instance.isExporting) {
			ShareActivity.instance.finish();
		}
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("editorType", editorType);
		intent.putExtra("path", "");
		intent.putExtra("exporttype", "1");
		intent.putExtra("tag", 2);
		intent.putExtra("trim_bundle", trimBundle);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses only when a player exists.
		if (mediaPlayer != null) {
			pause();
		}
	}

	@Override
	public void finish() {
		finishing = true;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		// Frees the frames the seek bar extracted.
		if (trimSeekBar != null) {
			trimSeekBar.recycleFrames();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
