/*
 * Plays one video from the launching intent, lets the user mark a start and end time, and collects
 * up to ten such ranges as MediaClipTrim entries shown in a storyboard before handing them to a
 * preview screen. Player callbacks, and a Timer task that polls the position every 50 ms, never
 * touch views themselves: they post Messages whose what code selects a case in the Handler built
 * by createHandler, which updates labels and the seek bar. The fields trimStart, trimEnd and
 * duration, all in milliseconds, are shared by the seek-bar listener, the timer task, the handler,
 * the duration dialog and the key-frame thread. onCreate must bind views (initTrim) before reading
 * the intent, create the handler before any player exists, and load the playlist before the
 * surfaces are wired, because creating a surface opens the player on playlist.get(selectedIndex).
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.view.StoryBoardViewTrim;
import com.obsavel.videoeditor.view.TrimToolSeekBar;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaClipTrim;

/**
 * Its player callbacks only wrap their arguments in a Message for the handler, so the UI work runs
 * on the thread that built the handler; the view-click, touch, item-click, delete-clip and SeekBar
 * callbacks at the end of the class do nothing.
 */
public class TrimMultiSelectClipActivity extends BaseActivity
        implements AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener,
        AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener,
        View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemClickListener, StoryBoardViewTrim.DeleteClipListener {

    private static String TAG = "TrimMultiSelectClipActivity";
    /**
     * Holds the most recently created instance; the confirm button of showSaveDialog exits through
     * it.
     */
    public static TrimMultiSelectClipActivity instance = null;
    private Context context;

    private static String PATH_KEY = "path";

    private RelativeLayout playerContainer;
    private StoryBoardViewTrim storyBoard;
    private Toolbar toolbar;
    private SurfaceView surfaceVideo;
    private TextView addClipButton;
    /**
     * Set in onCreate before initTrim, which sizes the player container as a square of this width,
     * so the assignment must come first.
     */
    public static int screenWidth;
    private String videoPath;

    private TextView startTimeText;
    private TextView endTimeText;
    private TextView durationText;

    private String editorType;
    private String clipName;

    private Button playButton;

    private TrimToolSeekBar seekBar;
    private ArrayList<String> pathList = new ArrayList<>();

    private SurfaceHolder videoHolder;
    private SurfaceHolder defHolder;
    private SurfaceView defSurface;

    private Handler handler;

    // 对视频进行截取 视频起始时间 和 结束时间
    private int trimStart;
    /**
     * Millisecond end of the range being marked; 0 or less means the end of the video and is
     * replaced by duration in the timer task, the prepared case and the add-clip handler.
     */
    private int trimEnd;

    /**
     * Thumb index (0 start, 1 end) captured on ACTION_DOWN, so ACTION_UP updates the edge the drag
     * began on.
     */
    private int seekThumb;
    /**
     * True only when ACTION_DOWN reported a real thumb (not -1); gates the work done on ACTION_UP
     * or ACTION_CANCEL.
     */
    private boolean seekDragging;

    private boolean isSeeking = false;// 进度条发生操作时不刷新lable
    /**
     * Ensures endTimeText gets the total duration once, from whichever of the prepared message or
     * the first progress message arrives first.
     */
    private boolean durationLabelSet;

    private AbsMediaPlayer player = null;
    private ArrayList<String> playlist = null;
    /**
     * Index into playlist of the video to open; stays -1 until readPlaylistFromIntent runs, so
     * every playlist.get(selectedIndex) depends on that call having run.
     */
    private int selectedIndex = -1;

    /**
     * 当前播放位置
     */
    private int lastPosition;

    /**
     * Set only when the prepared message comes from a DefMediaPlayer, VlcMediaPlayer or
     * VlcMediaPlayerv6 instance; startPlaybackIfReady does nothing until then.
     */
    private boolean prepared = false;
    /**
     * Makes automatic start after prepare happen once; reset in onRestart and before opening the
     * preview so a newly opened player starts again.
     */
    private boolean startedPlayback = false;
    /**
     * Last position written by the timer task; the progress case of the handler reads this field
     * rather than msg.arg1.
     */
    private int currentPosition = -1;
    /**
     * -1 until the prepared message supplies a positive duration; any value of 0 or less counts as
     * unknown there.
     */
    private int duration = -1;

    /**
     * Passed to resizeSurface; 0 selects the video's own width-to-height ratio.
     */
    private int aspectMode = 0;

    /**
     * Limits the drag tip to the first clip added in this activity's lifetime.
     */
    private boolean firstClipFlag = true;

    /**
     * Capped at ten entries by the add-clip handler and given to the preview both through a static
     * field and as an intent extra.
     */
    private ArrayList<MediaClipTrim> clips = new ArrayList<>();
    /**
     * Set right after an automatic start; the next progress message pauses the player at
     * trimStart, so the video starts only long enough to produce a frame and then waits.
     */
    private Boolean pendingSeekAfterPrepare = false;
    /**
     * Set in onRestart so the pause that follows the next prepare keeps the seek bar at the
     * current position instead of resetting it to zero.
     */
    private Boolean restartFromStart = false;

    /**
     * Becomes true on the first added clip; from then on a back press asks for confirmation
     * instead of leaving at once.
     */
    private boolean clipAdded = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled child, is ignored.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // Request 1 only logs the returned extras; request 2 is the preview started from
        // onOptionsItemSelected.
        if (1 == requestCode) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String musicPath = bundle.getString("path");
                    String startTimeString = bundle.getString("starttime");
                    String endTimeString = bundle.getString("endtime");
                    Logger.info("cxs", "musicPath=" + musicPath + "---" + "startTimeString=" + startTimeString + "---" + "endTimeString=" + endTimeString);
                }
            }
        } else if (requestCode == 2) {
            // Once the surfaces are wired this call returns at once, so on return from the preview
            // this branch mainly reapplies which surface is visible; a new player is opened by a
            // surfaceCreated callback.
            initPlayerSurfaces();
            String str = playlist.get(selectedIndex);
            Logger.info("cxs", "uri=" + str);
            updateSurfaceVisibility(str, false);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.info("-------------", clipAdded + "");
        // Without added clips there is nothing to lose and the activity exits directly.
        if (!clipAdded) {
            VideoEditorApplication.exitActivity(this);
        } else {
            showSaveDialog();
        }
    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16385;
        msg.arg1 = percent;
        handler.sendMessage(msg);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16386;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any Tools call made later by this screen.
        Tools.loadFfmpegLibrary();
        setContentView(R.layout.trim_select_clip_activity);
        instance = this;
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Must precede initIntentAndToolbar, which calls seekBar.setVideoPath and therefore needs
        // the seek bar found here; it also uses screenWidth assigned just above.
        initTrim();
        initIntentAndToolbar();
        initPlaceholder();
        createHandler();//创建 视频进度捕捉 服务  和  video 播放状态 监听服务
        // Must precede initPlayerSurfaces and the next line, both of which index playlist with
        // selectedIndex.
        readPlaylistFromIntent();
        initPlayerSurfaces();//初始化播放器surface
        String str = playlist.get(selectedIndex);
        Logger.info("cxs", "uri=" + str);
        // Passing false lets the file suffix alone choose the surface and therefore the player
        // kind.
        updateSurfaceVisibility(str, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_select_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Frames, player, timer task and timer are released in that order; an exception stops the
        // remaining steps but super.onDestroy still runs.
        try {
            if (seekBar != null) {
                seekBar.recycleFrames();
            }
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16387;
        msg.arg1 = what;
        msg.arg2 = extra;

        handler.sendMessage(msg);
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16388;
        msg.arg1 = what;
        msg.arg2 = extra;
        handler.sendMessage(msg);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.action_preview) {
            // Preview needs at least one added clip; otherwise a toast is shown and the item is
            // consumed.
            AnalyticsEvents.logEvent(context, "Ultracut_click_preview");
            if (clips.size() == 0) {
                String strNoAdd = context.getResources().getString(R.string.no_add_video_trim_clip_toast);
                ToastManager.show(strNoAdd, -1, 1);
                return true;
            }
            // This screen's player is paused, stopped and released before the preview starts, and
            // player becomes null so onRestart knows to rebuild it.
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    player.stop();
                    player.release();
                    player = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Assigns the same list object, so the preview and this screen share one list rather
            // than copies.
            VideoEditorApplication.trimClipList = this.clips;
            Intent intent = new Intent(context, TrimMultiClipPreviewActivity.class);
            // This local list shadows the playlist field and holds only the source video path.
            ArrayList<String> playlist = new ArrayList<>();
            playlist.add(videoPath);
            intent.putExtra("editor_type", this.editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", playlist);
            intent.putExtra("name", this.clipName);
            intent.putExtra("path", this.videoPath);
            intent.putExtra("clipList", clips);
            startActivityForResult(intent, 2);
            // Cleared so the player opened on return starts and then pauses at trimStart as on
            // first launch.
            startedPlayback = false;
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        msg.arg2 = mp.getDuration();
        handler.sendMessage(msg);
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer player, int delta, int length) {
        Logger.info(TAG, "onProgressUpdate time:" + delta + " length:" + length);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (player == null) {
            startedPlayback = false;
            restartFromStart = true;

            initPlayerSurfaces();
            String str = playlist.get(selectedIndex);
            Logger.info("cxs", "uri=" + str);
            updateSurfaceVisibility(str, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.pause();
            seekBar.setTriming(true);
        }
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;
        handler.sendMessage(msg);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!pendingLayout) {
            return;
        }
        pendingLayout = false;

        Resources rs = getResources();
        int height = rs.getDimensionPixelSize(R.dimen.actionbar_title_height);
        LinearLayout lbClipTools = (LinearLayout) findViewById(R.id.lb_clip_tools);
        // 获取底部布局
        height = VideoEditorApplication.screenHeight - height - lbClipTools.getHeight();
        if (height >= 25) {

        } else {
            height = 25;
        }

        // -1 is MATCH_PARENT and rule 12 is ALIGN_PARENT_BOTTOM, so the storyboard spans the width
        // and sits at the bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, height);
        layoutParams.addRule(12);
        storyBoard.setAllowLayout(true);
        storyBoard.setLayoutParams(layoutParams);
        storyBoard.setVisibility(View.VISIBLE);
    }

    /**
     * The confirm button leaves through the static instance; the cancel button only closes the
     * dialog, and the key listener dismisses it on any key and returns false.
     */
    private void showSaveDialog() {

        String dialog_title = getString(R.string.save_operation);
        DialogUtils.showConfirmDialog(TrimMultiSelectClipActivity.this, "", getString(R.string.save_operation)
                , false, false
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(instance);
                    }
                }
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
                , new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * Needs a player and a known duration; playback is paused first so the dialog edits a still
     * range.
     */
    private void showDurationPicker() {
        if (player == null || duration <= 0) {
            return;
        }

        if (player.isPlaying()) {
            seekBar.setProgress((float) 0.0);
            player.pause();
            seekBar.setTriming(true);
            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
        }

        View.OnClickListener ok = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's tag holds the new start in index 0 and the new end in index 1, both
                // in milliseconds.
                int[] tags = (int[]) v.getTag();
                boolean timeChanged = false;

                if (tags[0] != trimStart) {
                    timeChanged = true;
                    trimStart = tags[0];
                    // The start shown and stored is the value Tools.getKeyFrameTime returns for
                    // tags[0] in mode_closer, so it can differ from what was typed; the end is
                    // kept as entered.
                    trimStart = Tools.getKeyFrameTime(videoPath, trimStart, Tools.KeyFrameMode.mode_closer);
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                }

                if (tags[1] != trimEnd) {
                    timeChanged = true;
                    trimEnd = tags[1];
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                }

                // Only a real change redraws the range, resets progress and seeks, so confirming
                // unchanged values leaves playback where it was.
                if(timeChanged){
                    AnalyticsUtil.trackEvent("使用FastSetting", new JSONObject());
                    durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                    seekBar.setTrimRange(trimStart, trimEnd, duration);
                    seekBar.setProgress((float) 0.0);
                    player.seekTo(trimStart);
                    onTrimUpdated();
                    seekThumb = 0;
                }
            }
        };

        DialogUtils.showDurationInputDialogShort(context, ok, null
                , duration
                , lastPosition
                , trimStart, trimEnd
                , 1);
    }

    /**
     * Created as a daemon timer and reused across play presses; onDestroy cancels it.
     */
    private Timer timer = null;
    private PlayerProgressTask timerTask = null;

    /**
     * Keeps at most one scheduled task: an existing one is cancelled and purged before a new one
     * runs immediately and then every 50 ms.
     */
    private void startProgressTimer() {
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
        timerTask = new PlayerProgressTask();
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * Runs on the Timer's thread, reads the player and writes the shared position fields, and
     * leaves all view work to the handler's 16390 case; it posts nothing while the player is
     * paused.
     */
    private class PlayerProgressTask extends TimerTask {
        @Override
        public void run() {
            Logger.info(TAG, "VideoPlayerTimerTask running~");
            try {
                if (player == null) {
                    return;
                }
                if (!player.isPlaying()) {
                    return;
                }
                int time = player.getCurrentPosition();
                // Only exactly 0 is refreshed here; the initial -1 is replaced only by the
                // prepared message.
                if (duration == 0) {
                    duration = player.getDuration();
                }
                boolean end = false;

                // A negative position is treated as the start of the range, or as 0 when trimStart
                // is negative.
                if (time < 0) {
                    time = trimStart >= 0 ? trimStart : 0;
                }

                currentPosition = time;
                lastPosition = currentPosition;
                Logger.info(TAG, "VideoPlayerTimerTask time:" + time);

                if (trimEnd <= 0) {
                    trimEnd = duration;
                    Logger.info(TAG, "VideoPlayerTimerTask trim_end:" + trimEnd);
                }
                // The 50 ms margin equals the polling period: with trimEnd 10000, a tick at 9960
                // gives 10010 ≥ 10000, so the player rewinds to trimStart and pauses instead of
                // playing past the end.
                if (time + 50 >= trimEnd) {//快到终点了
                    Logger.info(TAG, "VideoPlayerTimerTask reach trim_end:" + trimEnd + " seekto trim_start:" + trimStart);
                    player.seekTo(trimStart);
                    player.pause();
                    end = true;
                }

                Message msg = new Message();
                // The flag is autoboxed into obj; the handler unboxes it to decide whether to
                // reset the controls.
                msg.obj = end;
                msg.what = 16390;
                msg.arg1 = time;
                msg.arg2 = duration;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last accepted thumb fractions; moves under 0.005 are ignored, which on a 60000 ms video is
     * 300 ms.
     */
    private float lastMinValue = 0;
    private float lastMaxValue = 0;

    /**
     * Relies on initTrim having bound seekBar; reads editor type, name and path from the intent,
     * prepares output folders, sets up the toolbar and the play/pause button.
     */
    public void initIntentAndToolbar() {
        this.editorType = getIntent().getStringExtra("editor_type");
        this.clipName = getIntent().getStringExtra("name");
        this.videoPath = getIntent().getStringExtra(PATH_KEY);

        seekBar.setVideoPath(this.videoPath);
        pathList.add(this.videoPath);

        new SimpleDateFormat("MMddHHmm").format(new Date());

        createProgressDialog(this, getString(R.string.editor_triming));
        // The folders are created when missing so later writes find them.
        tempDir = new File(FileManager.ensureVideoEditDir(3));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        outputDir = new File(FileManager.getVideoEditDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.title_trim_select_clip));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        this.playButton = (Button) findViewById(R.id.img_video);
        // Toggles playback: pausing locks the seek bar into trim mode, starting unlocks it and
        // restarts the progress timer.
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (player == null) {
                    return;
                }

                if (player.isPlaying()) {
                    player.pause();
                    seekBar.setTriming(true);
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                } else {
                    if (player != null) {

                        Logger.info(TAG, "bt_start onClick getCurrentPosition:" + player.getCurrentPosition() + " trim_end:" + trimEnd);
                        //如果播放到结束位置，则再次播放需要重置播放起始位置
                        if (Math.abs(player.getCurrentPosition() - trimEnd) <= 50) {
                            player.seekTo(trimStart);
                        }
                        // openMediaPlayer mutes the player, so automatic starts are silent and
                        // only a start from this button has sound.
                        player.setVolume(1.0f, 1.0f);
                        player.start();
                        startProgressTimer();
                        seekBar.setTriming(false);
                        playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
                    }
                }
            }
        });
    }

    /**
     * Set at the end of initTrim and consumed by the first onWindowFocusChanged.
     */
    boolean pendingLayout = false;

    public void initTrim() {
        this.playerContainer =
                (RelativeLayout) findViewById(R.id.conf_rl_trans_openglview);
        // A square of screen width keeps the preview area the same on every video.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        this.playerContainer.setLayoutParams(layoutParams);
        this.storyBoard = (StoryBoardViewTrim) findViewById(R.id.choose_storyboard_view);

        this.addClipButton = (TextView) findViewById(R.id.btn_next_editor_choose);
        this.addClipButton.setText(R.string.bt_trim_clip_add);
        this.addClipButton.setVisibility(View.VISIBLE);
        this.addClipButton.setOnClickListener(new View.OnClickListener() {
            // Checks run in order: a range still covering the whole video, a range of 100 ms or
            // less, an inverted range and a list already holding ten clips each show a toast and
            // add nothing.
            @Override
            public void onClick(View view) {
                //判断是否需要添加剪切
                if (trimStart == 0 &&
                        (trimEnd == 0 || trimEnd == duration)) {
                    String strNoCut = context.getResources().getString(R.string.video_no_trim_clip_toast);
                    ToastManager.show(strNoCut, -1, 1);
                    return;
                }
                if (trimEnd - trimStart <= 100) {
                    String strTrimTime = context.getResources().getString(R.string.video_trim_clip_duration_toast);
                    ToastManager.show(strTrimTime, -1, 1);
                    return;
                }
                if (null != player && player.isPlaying()) {
                    player.pause();
                    seekBar.setTriming(true);
                }

                // A start-only range, with trimEnd still 0, is stored as running to the end of the
                // video.
                if (trimEnd == 0) {
                    trimEnd = duration;
                }
                if (trimStart >= trimEnd) {
                    String strTrimTime = context.getResources().getString(R.string.video_trim_clip_duration_toast);
                    ToastManager.show(strTrimTime, -1, 1);
                    return;
                }
                if (clips.size() >= 10) {
                    String strNoCut = context.getResources().getString(R.string.video_clip_count_toast);
                    ToastManager.show(strNoCut, -1, 1);
                    return;
                }
                clipAdded = true;
                MediaClipTrim clip = new MediaClipTrim();
                clip.startTime = trimStart;
                clip.endTime = trimEnd;
                clip.duration = trimEnd - trimStart;
                // The thumbnail is the frame at the clip start; when extraction fails the clip is
                // added without a bitmap.
                Bitmap bitmap = extractFrame(videoPath, trimStart);
                if (null != bitmap) {
                    clip.bitmap = bitmap;
                }
                clips.add(clip);
                // The storyboard gets the whole list again after each add.
                storyBoard.setData(clips);

                // After an add the range resets to the whole video so the next clip starts fresh;
                // the third argument is trimEnd because it now equals duration.
                trimStart = 0;
                trimEnd = duration;
                startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                seekBar.setProgress((float) 0.0);
                seekBar.setTrimRange(trimStart, trimEnd, trimEnd);
                player.seekTo(0);
                // The tip appears only after the first clip, when Prefs allows it, after the
                // slider animation delay, and not if the activity is finishing.
                if (firstClipFlag && clips.size() == 1 && Prefs.shouldShowDragAxisTip(context)) {
                    int delay = getResources().getInteger(R.integer.slider_anim_duration);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                TipsPopupHelper.showTipsBelow(context, addClipButton, R.string.bt_trim_clip_add_tips, 0, 0, 3, null);
                            }
                        }
                    }, delay);
                }
                firstClipFlag = false;
            }
        });

        this.storyBoard.setOnDeleteClipListener(this);

        storyBoard.getSortClipGridView().setOnItemClickListener(this);

        this.startTimeText = (TextView) findViewById(R.id.tx_trim_1);
        this.endTimeText = (TextView) findViewById(R.id.tx_trim_2);
        this.durationText = (TextView) findViewById(R.id.tv_touch_tip);

        this.seekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);

        this.seekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(TrimToolSeekBar seekBar, float progress) {
                // progress is a fraction of the selected range, not of the video: trimStart 2000,
                // trimEnd 12000 and progress 0.25 give delta 2500 and a seek to 4500.
                int delta = (int) ((trimEnd - trimStart) * progress);
                int seekPos = trimStart + delta;
                if (player != null) {
                    player.seekTo(seekPos);
                }
            }

            @Override
            public void onRangeChanged(TrimToolSeekBar bar, float minValue, float maxValue, int thumb, MotionEvent motionEvent) {
                if (player == null) {
                    return;
                }

                // minValue and maxValue are fractions of the whole duration: with duration 60000,
                // minValue 0.1 gives trimStart 6000; a start past the end drags the end along.
                if (thumb == 0) {
                    //忽略过小的拖动距离
                    if (Math.abs(lastMinValue - minValue) < 0.005F) {
                        return;
                    }
                    Logger.info(null, "TrimMultiSelectClipActivity.initTrim.onSeekBar minValueLast:" + lastMinValue + " minValue:" + minValue);
                    lastMinValue = minValue;
                    trimStart = (int) (duration * minValue);
                    if (trimStart > trimEnd) {
                        trimEnd = trimStart;
                    }
                } else {
                    if (Math.abs(lastMaxValue - maxValue) < 0.005F) {
                        return;
                    }
                    Logger.info(null, "TrimMultiSelectClipActivity.initTrim.onSeekBar maxValueLast:" + lastMaxValue + " maxValue:" + maxValue);
                    lastMaxValue = maxValue;
                    trimEnd = (int) (duration * maxValue);
                    // An end dragged before the start is held at the start, so the range never
                    // inverts.
                    if (trimEnd < trimStart) {
                        trimEnd = trimStart;
                    }
                }

                // trimStart and trimEnd were already updated above; the action only decides which
                // labels refresh, whether playback pauses and where the player seeks.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));

                        // -1 means no thumb was hit, so later UP or CANCEL events make no change.
                        if (thumb != -1) {
                            if (player.isPlaying()) {
                                seekBar.setProgress((float) 0.0);
                                player.pause();
                                seekBar.setTriming(true);
                                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            }
                            seekThumb = thumb;
                            seekDragging = true;
                        } else {
                            seekDragging = false;
                        }
                        break;
                    // The player follows the moving edge so the user sees the frame at the new
                    // boundary.
                    case MotionEvent.ACTION_MOVE:
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (thumb == 0) {
                            startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                            player.seekTo(trimStart);
                        } else if (thumb == 1) {
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                            player.seekTo(trimEnd);
                        }
                        // lastPosition, later given to the duration dialog, follows trimStart
                        // whichever thumb moves.
                        lastPosition = trimStart;
                        Logger.info("TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The final values are applied to the edge recorded at ACTION_DOWN, not
                        // the thumb reported in this event.
                        if (seekDragging) {
                            durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                            if (seekThumb == 0) {
                                startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                                player.seekTo(trimStart);
                            } else if (seekThumb == 1) {
                                endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                                player.seekTo(trimEnd);
                            }

                            onTrimUpdated();
                            Logger.info("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
                        }
                        break;
                }
            }

            @Override
            public void onTouchReleased() {
                if (!trimThread.isAlive()) {
                    if (!trimThreadStarted) {
                        trimThread.start();
                        trimThreadStarted = true;
                    } else {
                        trimThread.run();
                    }
                }
            }
        });

        this.seekBar.setProgress((float) 0.0);

        Button bt_duration_selection = (Button) findViewById(R.id.bt_duration_selection);
        bt_duration_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationPicker();
            }
        });

        // Defers sizing the storyboard to onWindowFocusChanged, when the surrounding views have
        // measured sizes.
        this.pendingLayout = true;
    }

    public void initPlaceholder() {

    }

    /**
     * A VIEW intent supplies one URI as its data; any other intent supplies extras "selected" and
     * "playlist". An empty data string returns early, leaving playlist unset and skipping the
     * finish check.
     */
    protected void readPlaylistFromIntent() {
        Intent mppingIntent = getIntent();

        //-- if it's a view intent then
        String action = mppingIntent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            //-- get the URI
            String uri = mppingIntent.getDataString();
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(uri);
        } else {
            selectedIndex = mppingIntent.getIntExtra("selected", 0);
            playlist = mppingIntent.getStringArrayListExtra("playlist");
        }

        if (playlist == null || playlist.size() == 0) {
            finish();
        }
    }

    protected void createHandler() {

        // Created in onCreate, so messages are handled on the main thread; each what code set by
        // the player callbacks, the timer task or the seek bar picks a case below.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 16390:
                        if (!durationLabelSet) {
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
                            seekBar.setTrimRange(trimStart, trimEnd, duration);
                            durationLabelSet = true;
                        }
                        // Example: currentPosition 4500, trimStart 2000, trimEnd 12000 give
                        // progress 2500 / 10000 = 0.25; a position before trimStart or an empty
                        // range leaves the bar unchanged.
                        int delta = currentPosition - trimStart;
                        if (delta >= 0 && trimEnd - trimStart > 0) {
                            if (!isSeeking) {
                                durationText.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
                            }
                            float progress = ((float) (currentPosition - trimStart)) / (trimEnd - trimStart);
                            seekBar.setProgress(progress);
                        }

                        //-- if the update was at the end, regardless, we can assume
                        //-- the current mp is stopped at the end of the video
                        boolean end = (boolean) msg.obj;
                        if (end) {
                            seekBar.setTriming(true);
                            seekBar.setProgress((float) 0.0);
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        }

                        // First tick after an automatic start: the player is paused and rewound to
                        // trimStart, and the seek bar goes back into trim mode.
                        if (pendingSeekAfterPrepare) {
                            pendingSeekAfterPrepare = false;
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            if (player != null) {
                                player.pause();
                                player.seekTo(trimStart);
                            }

                            if (restartFromStart) {
                                restartFromStart = false;
                                durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                                delta = currentPosition - trimStart;
                                if (delta >= 0 && trimEnd - trimStart > 0) {
                                    float progress = ((float) (currentPosition - trimStart)) / (trimEnd - trimStart);
                                    seekBar.setProgress(progress);
                                }
                            } else {
                                durationText.setText(SystemUtility.getTimeMinSecFormt(0));
                                seekBar.setProgress((float) 0);
                            }
                            seekBar.setTriming(true);
                        }
                        break;
                    case 16385:
                        if (!prepared) {

                        }
                        break;
                    case 16389:
                        if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {

                            prepared = true;
                        }
                        // Only the first positive duration is taken; it starts thumbnail
                        // extraction on the seek bar with this handler, whose case 10 redraws the
                        // seek bar.
                        int newDuration = msg.arg2;
                        if (duration <= 0 && newDuration > 0) {
                            seekBar.startFrameExtraction(newDuration, handler);
                            duration = newDuration;
                            if (trimEnd == 0) {
                                trimEnd = duration;
                            }
                            if (!durationLabelSet) {
                                endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
                                durationLabelSet = true;
                            }
                            durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
                            seekBar.setTrimRange(trimStart, trimEnd, duration);
                        }

                        // When the range start has moved before this prepare, as after a restart,
                        // playback resumes from it instead of from 0.
                        if (trimStart > 0 && null != player) {
                            player.seekTo(trimStart);
                        }
                        // Starts playback once; the flag set next makes the following progress
                        // tick pause it at trimStart.
                        startPlaybackIfReady();
                        pendingSeekAfterPrepare = true;
                        seekBar.setTriming(false);
                        break;
                    case 16391:
                        AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
                        // The DefMediaPlayer renders on defSurface, the other players on
                        // surfaceVideo.
                        SurfaceView view = isDefMediaPlayer(mp) ? defSurface : surfaceVideo;
                        resizeSurface(mp, view, aspectMode);
                        break;
                    case 16387:
                        ToastManager.show(getResources().getString(R.string.openvideo_error), -1, 1);
                        finish();
                        break;
                    case 16386:
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (null != player) {
                            player.seekTo(trimStart);
                        }
                        seekBar.setProgress((float) 0);
                        seekBar.setTriming(true);
                        break;
                    case 10:
                        seekBar.invalidate();
                        break;
                }
            }
        };
    }

    /**
     * Starts only once per opened player, after a supported player reported prepare, and starts
     * the timer that drives progress and the stop at trimEnd.
     */
    protected void startPlaybackIfReady() {
        if (startedPlayback) {
            return;
        }
        if (!prepared) {
            return;
        }
        if (player == null) {
            return;
        }
        player.start();

        // Timer task
        startProgressTimer();

        startedPlayback = true;
        playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
    }

    /**
     * Compares exact class names, so a subclass of DefMediaPlayer does not match.
     */
    private static boolean isDefMediaPlayer(Object player) {
        return (player.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0);
    }

    private static boolean isVlcMediaPlayer(Object player) {
        return (player.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0 ||
                player.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0);
    }

    /**
     * Releases the player only when the destroyed surface belongs to the current player's kind;
     * setTimerStop(true) is called in either case.
     */
    protected void destroyMediaPlayer(boolean useDef) {
        Logger.info("TEST", "$$$ destroyMediaPlayer");
        if (this.player == null) {
            return;
        }

        player.setTimerStop(true);

        if (useDef == isDefMediaPlayer(player)) {
            player.setDisplay(null);
            player.release();
            player = null;
        }
    }

    protected void openMediaPlayer(boolean useDef, String uri, SurfaceHolder holder) {
        // useDef true asks the factory for the default player, false for the other kind; listeners
        // are attached before preparing so no event is missed.
        player = AbsMediaPlayer.getMediaPlayer(useDef);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnProgressUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.reset();

        player.setDisplay(holder);
        player.setDataSource(uri);
        // Preparation is asynchronous; onPrepared later posts 16389, which records duration and
        // starts playback.
        player.prepareAsync();

        player.setFrameGrabMode(0);
        // Opens muted; the play button raises the volume to full.
        player.setVolume(0f, 0f);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Example: "clip.MKV" gives ".mkv" after lowercasing, so useDef becomes false and surfaceVideo
     * is shown. Only the visible SurfaceView gets a surface, and its surfaceCreated callback opens
     * the matching player kind.
     */
    protected void updateSurfaceVisibility(String uri, boolean forceVlc) {
        boolean useDef = true;
        // The last dot anywhere in the URI is used, so a path without an extension yields a suffix
        // matching none of the listed ones and keeps the default player.
        int idx = uri.lastIndexOf('.');
        if (idx != -1) {
            String suffix = uri.substring(idx).toLowerCase();
            if (suffix.compareTo(".flv") == 0) {
                useDef = false;
            } else if (suffix.compareTo(".rm") == 0) {
                useDef = false;
            } else if (suffix.compareTo(".rmvb") == 0) {
                useDef = false;
            } else if (suffix.compareTo(".mkv") == 0) {
                useDef = false;
            } else if (suffix.compareTo(".hlv") == 0) {
                useDef = false;
            } else if (suffix.compareTo(".m3u8") == 0) {
                useDef = false;
            }
        }

        if (forceVlc) {
            useDef = false;
        }

        defSurface.setVisibility(useDef ? View.VISIBLE : View.GONE);
        surfaceVideo.setVisibility(useDef ? View.GONE : View.VISIBLE);
    }

    protected void initPlayerSurfaces() {
        // Runs its wiring only once; later calls return at once because surfaceVideo is already
        // set.
        if (surfaceVideo != null) {
            return;
        }
        //播放器layout
        surfaceVideo = (SurfaceView) findViewById(R.id.player_surface_vlc);

        videoHolder = surfaceVideo.getHolder();
        videoHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        videoHolder.addCallback(new SurfaceHolder.Callback() {

            // A resized or recreated surface is handed to the current player again.
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                surfaceVideo.getVisibility();
                player.setDisplay(holder);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openMediaPlayer(false, playlist.get(selectedIndex), videoHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                Logger.verbose("emmaplayer", "destroyMediaPlayer\n");
                destroyMediaPlayer(false);
            }
        });

        surfaceVideo.setOnTouchListener(this);

        defSurface = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurface.setOnTouchListener(this);
        defHolder = defSurface.getHolder();
        defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defHolder.addCallback(new SurfaceHolder.Callback() {

            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openMediaPlayer(true, playlist.get(selectedIndex), defHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                destroyMediaPlayer(true);
            }
        });
    }

    /**
     * Fits the surface to the window at the ratio picked by aspect, then shrinks it to the view's
     * current height. Example for mode 0: window 1080×1920 and video 1920×1080 give display ratio
     * 0.5625 < 1.78, so sw = 1080 and sh = 1080 × 1080 / 1920 = 607.
     */
    protected void resizeSurface(AbsMediaPlayer mp, SurfaceView sv, int aspect) {
        int videoW = mp.getVideoWidth();
        int videoH = mp.getVideoHeight();
        int dw = -1;
        int dh = -1;
        int sw;
        int sh;

        if (videoW <= 0 || videoH <= 0) {
            return;
        }

        //-- set surface size to the video size
        SurfaceHolder holder = sv.getHolder();
        // The buffer matches the video's pixel size; the layout parameters below only scale how it
        // is shown.
        holder.setFixedSize(videoW, videoH);

        //-- get the window's dimension to determine the video zoom
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int windowWidth = displaymetrics.widthPixels;
        int windowHeight = displaymetrics.heightPixels;

        switch (aspect) {
            case 0://原始大小
                dw = videoW;
                dh = videoH;
                break;
            // Mode 1 leaves dw and dh at -1, so the surface takes the full window size.
            case 1:
                break;
            case 2://原始大小
                // Mode 2 treats the video size as the window, so the surface is the video's own
                // size.
                windowWidth = videoW;
                windowHeight = videoH;
                break;
            case 3://4:3
                dw = 4;
                dh = 3;
                break;
            case 4://16:9
                dw = 16;
                dh = 9;
                break;
            case 5://16:10
                dw = 16;
                dh = 10;
                break;
            default:
                break;
        }

        sw = windowWidth;
        sh = windowHeight;
        if (dw > 0 && dh > 0) {

            double display_ratio = (double) windowWidth / windowHeight;
            double defined_ratio = (double) dw / dh;
            if (display_ratio > defined_ratio) {
                sw = dw * windowHeight / dh;
                sh = windowHeight;
            } else {
                sw = windowWidth;
                sh = dh * windowWidth / dw;
            }
        }

        //-- finally set the size of the surface

        ViewGroup.LayoutParams lp = sv.getLayoutParams();
        int dbh = sv.getBottom() - sv.getTop();
        // Example: sw 1080, sh 1920 and a current height of 1080 give sw = 1080 × 1080 / 1920 =
        // 607 and sh = 1080, keeping the ratio while fitting the height.
        if (dbh < sh) {
            sw = sw * dbh / sh;
            sh = dbh;
        }
        lp.width = sw;
        lp.height = sh;

        sv.setLayoutParams(lp);
        sv.invalidate();
    }

    /**
     * Tells onTouchReleased whether trimThread was ever started, since a started thread cannot be
     * started again.
     */
    private boolean trimThreadStarted = false;
    // 将起始时间对齐到最近的关键帧
    private Thread trimThread = new Thread(new Runnable() {
        // Replaces trimStart with the Tools.getKeyFrameTime result in mode_closer, clamps it to at
        // least 0 and pushes trimEnd up if the start passed it.
        public void run() {
            trimStart = Tools.getKeyFrameTime(videoPath, trimStart, Tools.KeyFrameMode.mode_closer);
            if (trimStart < 0) {
                trimStart = 0;
            }
            if (trimStart > trimEnd) {
                trimEnd = trimStart;
            }
        }
    });

    /**
     * Both folders are created when missing in initIntentAndToolbar.
     */
    File tempDir;
    File outputDir;

    /**
     * Builds a horizontal, determinate, cancelable dialog with progress 100 but does not show it;
     * callers must call show().
     */
    public static ProgressDialog createProgressDialog(Activity ctx, String title) {
        ProgressDialog xProgressDialog = new ProgressDialog(ctx);
        //设置进度条风格，风格为长形，有刻度的
        xProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置ProgressDialog 标题
        xProgressDialog.setTitle("提示");
        //设置ProgressDialog 提示信息
        xProgressDialog.setMessage(title);
        //设置ProgressDialog 标题图标
        xProgressDialog.setIcon(android.R.drawable.ic_menu_upload);
        //设置ProgressDialog 的进度条是否不明确
        xProgressDialog.setIndeterminate(false);
        //设置ProgressDialog 进度条进度
        xProgressDialog.setProgress(100);
        //设置ProgressDialog 是否可以按退回按键取消
        xProgressDialog.setCancelable(true);
        return xProgressDialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touches on the video surfaces unconsumed.
        return false;
    }

    private void onTrimUpdated() {
    }

    @Override
    public void onDeleteClip(MediaClipTrim clip) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * startMs is in milliseconds and getFrameAtTime takes microseconds, so 6000 ms becomes
     * 6,000,000; any exception yields null, which the caller treats as no thumbnail.
     */
    private Bitmap extractFrame(String videoPath, int startMs) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime(startMs * 1000);
            retriever.release();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
