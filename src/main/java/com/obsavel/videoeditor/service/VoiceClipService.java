/*
 * Plays voice-over clips in step with a render timeline that the caller advances through
 * setRenderTime or seekAudio. After setClips and setRenderView, startPlay runs a VoicePlaybackTask
 * every 50 ms. Each tick finds the clip whose timeline window covers renderTime and prepares it
 * through initPlayer. Unlike the effect player, initPlayer reuses one MediaPlayer by resetting it,
 * and sets the volume from the clip's music share. The tick then starts, pauses, loops or releases
 * that player, and stops it as soon as the timeline leaves the clip. onPrepared moves a prepared
 * player to the offset matching renderTime. The initializing flag, shared between the timer
 * thread, seeks and player callbacks, keeps preparations from overlapping. playMode records
 * whether the last preparation came from a seek.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.common.FxVolumeManager;
import com.obsavel.videoeditor.tool.Logger;

import app.render.RenderView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.SoundEntity;

public class VoiceClipService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {
    private enum VoicePlayMode {
        NORMAL, SEEK
    }

    ;

    /**
     * A single instance is reset and reused for each clip by initPlayer; stopMediaPlayer releases
     * it and sets it to null, and the next initPlayer then creates a new one.
     */
    private MediaPlayer mediaPlayer;
    private ArrayList<SoundEntity> clips;
    private Timer timer = null;
    private VoicePlaybackTask timerTask = null;
    /**
     * Timeline position in milliseconds, written by the caller and read by each tick and by
     * onPrepared.
     */
    private int renderTime;
    private boolean playing;
    /**
     * Set at the start of initPlayer and cleared by onPrepared, onError, a failed setup, or any
     * stop; while it is set, ticks and initPlayer do not begin another preparation.
     */
    private boolean initializing = false;
    private RenderView renderView;
    private SoundEntity currentClip;
    /**
     * Written by initPlayer; onPrepared reads it to decide whether a prepared player may start.
     */
    private VoicePlayMode playMode = VoicePlayMode.NORMAL;

    private final IBinder binder = new VoiceClipBinder();

    /**
     * Returned from onBind so that a client in the same process can call the service directly
     * through getService.
     */
    public class VoiceClipBinder extends Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Logger.info("VoiceClipService", "VoiceClipService.onCompletion entry player1:"
                + player);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public synchronized void onDestroy() {
        Logger.info("VoiceClipService", "onDestroy");
        this.stopPlay();
    }

    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        Logger.info("VoiceClipService", "VoiceClipService.onError entry player:"
                + mediaPlayer + " what:" + arg1 + " extra:" + arg2);
        // Clearing the flag lets a later tick prepare again; returning false makes MediaPlayer
        // also call onCompletion.
        initializing = false;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.info("VoiceClipService", "VoiceClipService.onPrepared entry player1:"
                + mediaPlayer);
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                Logger.info("VoiceClipService",
                        "VoiceClipService.onPrepared entry player2:"
                                + mediaPlayer);

                if (currentClip != null) {
                    int clipDura = (int) (currentClip.end_time - currentClip.start_time);
                    // The offset wraps modulo the clip length: start_time 1000, end_time 4000,
                    // gVideoStartTime 2000 and renderTime 9500 give 7500 % 3000 = 1500, so the
                    // seek goes to 2500.
                    int clipOffset = clipDura > 0 ? (int) ((renderTime - currentClip.gVideoStartTime) % clipDura) : 0;
                    mediaPlayer.seekTo(currentClip.start_time + clipOffset);
                }
                // Only a seek made while paused holds the player. In NORMAL mode it starts
                // whenever the render view allows, and a later tick pauses it if playing is false.
                if (playMode == VoicePlayMode.SEEK && !playing) {
                    initializing = false;
                    return;
                }

                if (renderView != null && !renderView.isRenderBlock
                        && renderView.isRenderActive()) {
                    mediaPlayer.start();
                }
                initializing = false;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            initializing = false;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            Logger.info("VoiceClipService",
                    "VoiceClipService.onSeekComplete entry player:"
                            + mediaPlayer + " mp:" + mp + " pos:"
                            + mp.getCurrentPosition());
        } catch (Exception localException) {
            localException.printStackTrace();
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("VoiceClipService", "onUnbind");
        // Unbinding stops only the timer; the player stays until stopPlay or onDestroy releases
        // it.
        this.stopTimerTask();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void setRenderTime(int renderTime) {
        this.renderTime = renderTime;
    }

    /**
     * stop render audio
     */
    public synchronized void stopMediaPlayer() {
        Logger.info("VoiceClipService", "stopMediaPlayer");
        this.initializing = false;
        if (mediaPlayer != null) {
            currentClip = null;
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    public synchronized void stopPlay() {
        Logger.info("VoiceClipService", "stopPlay");
        this.stopTimerTask();
        this.stopMediaPlayer();
    }

    public synchronized void stopTimerTask() {
        Logger.info("VoiceClipService", "stopTimerTask");
        this.initializing = false;
        if (timer != null) {
            // Both the timer and its task are dropped, so startPlay always schedules on a new
            // Timer.
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public synchronized void startPlay() {
        Logger.info("VoiceClipService", "startPlay");
        // setClips must come first; without clips nothing is scheduled and playing keeps its old
        // value.
        if (clips == null) {
            return;
        }
        playing = true;
        this.stopTimerTask();
        timer = new Timer(true);
        timerTask = new VoicePlaybackTask();
        // A daemon timer ticks every 50 ms; stopTimerTask above makes sure only one tick loop runs
        // at a time.
        timer.schedule(timerTask, 0, 50);
    }

    public synchronized void setClips(ArrayList<SoundEntity> clips) {
        this.clips = clips;
        // A new clip list always starts the timeline at 0.
        renderTime = 0;
        if (this.clips != null) {
            Logger.info("VoiceClipService", "mSoundClips--->" + this.clips.size());
            for (SoundEntity tem : this.clips) {
                Logger.info("VoiceClipService", "mSoundClips--->" + tem.gVideoStartTime
                        + "--" + tem.start_time + "--" + tem.gVideoEndTime
                        + "---" + tem.isLoop);
            }
        }
    }

    /**
     * @param myView the myView to set
     */
    public void setRenderView(RenderView myView) {
        this.renderView = myView;
    }

    /**
     * @param seekPlaying the playing to set
     */
    public synchronized boolean seekAudio(int seekTo, boolean seekPlaying) {
        // Unlike the effect service, a paused seek still looks up the clip, and a seek to a gap
        // releases the player and returns false.
        this.playing = seekPlaying;
        renderTime = seekTo;
        SoundEntity newClip = this.findClipAt(renderTime);
        if (newClip == null) {
            this.stopMediaPlayer();
            return false;
        }
        // If the clip stays the same, the player is repositioned with the same modulo offset as
        // onPrepared, and paused first when playback is off.
        if (newClip.equals(currentClip)) {
            if (mediaPlayer != null) {
                int clipDura = (int) (newClip.end_time - newClip.start_time);
                int clipOffset = 0;
                if (clipDura > 0) {
                    clipOffset = (int) ((renderTime - newClip.gVideoStartTime) % clipDura);
                    Logger.info("VoiceClipService", "offset:" + clipOffset);
                }
                try {
                    if (!playing && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    mediaPlayer.seekTo(newClip.start_time + clipOffset);
                } catch (Exception localException) {
                    // The broken player is dropped; the next tick rebuilds it for the clip under
                    // renderTime.
                    mediaPlayer.reset();
                    mediaPlayer = null;
                    localException.printStackTrace();
                }
            }
        } else {
            this.currentClip = newClip;
            // initPlayer records SEEK mode, so onPrepared leaves the new player unstarted when the
            // seek was made while paused.
            initPlayer(currentClip, VoicePlayMode.SEEK);
        }
        return playing;
    }

    public SoundEntity findClipAt(int cur_time) {
        // A local copy keeps the scan on one list even if setClips runs meanwhile. Windows include
        // the start time but not the end time.
        ArrayList<SoundEntity> currentClips = clips;
        if (currentClips == null) {
            return null;
        }
        for (SoundEntity sc : currentClips) {
            if (cur_time >= sc.gVideoStartTime
                    && cur_time < sc.gVideoEndTime) {
                return sc;
            }
        }
        return null;
    }

    public synchronized void pausePlay() {
        Logger.info("VoiceClipService", "pausePlay");
        // The timer is stopped before pausing, so no tick can start the player again after the
        // pause.
        this.stopTimerTask();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param clip
     * @return
     */
    private synchronized int initPlayer(SoundEntity clip, VoicePlayMode mode) {
        // A request made while a player is being prepared is dropped and returns 0; the tick loop
        // retries once the flag clears.
        if (this.initializing) {
            // Wait for the last initialization of audio is performed
            return 0;
        }
        this.initializing = true;
        playMode = mode;
        Logger.info("VoiceClipService", "initPlayer");
        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            currentClip = clip;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // reset returns the existing player to its idle state, so setDataSource can be
                // called again without building a new object.
                mediaPlayer.reset();
            }

            mediaPlayer.setDataSource(clip.path);

            // reset volume
            FxVolumeManager.resetPlayerVolume(mediaPlayer);

            // Voice volume is the remainder of the video's music share
            mediaPlayer.setVolume(((float) (100 - clip.musicset_video)) / 100f,
                    ((float) (100 - clip.musicset_video)) / 100f);

            mediaPlayer.setLooping(clip.isLoop);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            // prepare blocks; if any setup step throws, the flag is cleared and 0 is returned so
            // that a later tick can retry.
            mediaPlayer.prepare();

        } catch (Exception localException) {
            localException.printStackTrace();
            initializing = false;
            return 0;
        }
        return 1;
    }

    /**
     * @param leftVolume
     * @param rightVolume
     * @return
     */
    public boolean setVolume(float leftVolume, float rightVolume) {
        // Returns false when there is no player or the player rejects the call, and true once the
        // volume was applied.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(leftVolume, rightVolume);

            } catch (Exception localException) {
                localException.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * VoiceClipService thread
     */
    private class VoicePlaybackTask extends TimerTask {

        @Override
        public void run() {
            Logger.info("VoiceClipService", "Timeline--->" + renderTime
                    + " | seekPlaying:" + playing + " myView:"
                    + String.valueOf(renderView));
            try {
                if (renderView == null) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    // Without a render view the loop also cancels itself, so playback resumes only
                    // after another startPlay.
                    VoiceClipService.this.stopTimerTask();
                    return;
                }

                SoundEntity newClip = VoiceClipService.this
                        .findClipAt(renderTime);
                // Because windows end before gVideoEndTime, this catches a timeline that jumped
                // past the clip end before the lookup below runs.
                if (currentClip != null && renderTime > currentClip.gVideoEndTime){
                    //the timeline has passed the end of the current clip, stop the voice
                    stopMediaPlayer();
                    return;
                }

                if(newClip == null){
                    stopMediaPlayer();
                    return;
                }

                if (!renderView.isRenderBlock && mediaPlayer != null
                        && !mediaPlayer.isPlaying()
                        && !VoiceClipService.this.initializing
                        && newClip != null && currentClip != null && renderView.isRenderActive()) {
                    mediaPlayer.start();
                }

                // With no running player, the clip under renderTime is prepared straight away;
                // unlike the effect service, no end margin is checked first.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    if (newClip == null || VoiceClipService.this.initializing) {
                        return;
                    }
                    currentClip = newClip;
                    initPlayer(currentClip, VoicePlayMode.NORMAL);
                    return;
                }
                if (!playing || renderView.isRenderBlock
                        || !renderView.isRenderActive()) {
                    mediaPlayer.pause();
                    return;
                }
                int playPos = mediaPlayer.getCurrentPosition();
                int length = mediaPlayer.getDuration();
                int maxTimeline = (int) currentClip.end_time;
                int clipDura = (int) (currentClip.end_time - currentClip.start_time);
                int axisDura = (int) (currentClip.gVideoEndTime - currentClip.gVideoStartTime);

                // A clip longer than its window stops early. For example, start_time 500, end_time
                // 6000 and a 2000 ms window give maxTimeline 2500.
                if (axisDura < clipDura) {
                    //Clip length is more than axis length, take up axis position to continue to play axis duration
                    maxTimeline = (int) (currentClip.start_time + axisDura);
                }
                Logger.info("VoiceClipService", "seekPlaying: " + playing + " playPos:"
                        + playPos + "---end_time:" + currentClip.end_time + "|" + maxTimeline
                        + "---start_time:" + currentClip.start_time
                        + "---length:" + length + "---axisDura:" + axisDura
                        + "---clipDura:" + clipDura + "---gStart:"
                        + currentClip.gVideoStartTime + " | gVideoStartTimeLine:"
                        + renderTime + "---gEnd:" + currentClip.gVideoEndTime);

                // The position is moved ahead by one 50 ms tick, and the end counts as reached
                // within a further 10 ms, so at most 60 ms remain.
                playPos += 50;
                if (playPos + 10 >= maxTimeline) {
                    Logger.info("VoiceClipService", "reach end_time"
                            + currentClip.end_time);
                    if (currentClip.isLoop) {
                        // Looping clip reached its end: seek back to start_time
                        if (playPos + 10 >= currentClip.duration) {
                            mediaPlayer.seekTo((int) currentClip.start_time);
                        } else if ((renderTime - currentClip.gVideoStartTime) > clipDura) {
                            Logger.info("VoiceClipService", "reach maxTimeline" + renderTime);
                            mediaPlayer.seekTo((int) currentClip.start_time);
                        }
                    } else {
                        Logger.info("VoiceClipService", "不执行循环");
                    }
                } else {
                    if (newClip == null) {
                        return;
                    }
                    if (VoiceClipService.this.initializing) {
                        return;
                    }
                    // This is a reference comparison, so only a different list entry causes the
                    // player to be released and a new one prepared.
                    if (newClip != currentClip) {
                        VoiceClipService.this.stopMediaPlayer();
                        currentClip = newClip;
                        initPlayer(currentClip, VoicePlayMode.NORMAL);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
