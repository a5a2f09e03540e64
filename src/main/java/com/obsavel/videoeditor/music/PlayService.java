/*
 * Plays one audio item at a time through a single MediaPlayer, driven by intent actions in
 * onStartCommand, and reports events to a static PlayCallback. A state value tracks the player: 0
 * idle, 1 preparing, 2 playing, 3 paused. prepareMusic resets and prepares the player,
 * asynchronously for online items; onPrepared records the duration and calls startPlayback, which
 * starts audio, posts progressTask every 100 ms and requests audio focus. pause, stopPlayback,
 * onCompletion and focus loss each remove progressTask and abandon focus, and release frees the
 * player and stops the service. onCreate must run before any playback, because audioManager is
 * only assigned there.
 */
package com.obsavel.videoeditor.music;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;

import java.io.IOException;

/**
 * 播放service
 */
public class PlayService extends Service implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;
    /**
     * Static, so it is shared by every instance; each notification checks it for null first, so
     * playback works without a listener.
     */
    private static PlayCallback callback;                                    //播放器回调借口
    private MediaPlayer mediaPlayer = new MediaPlayer();                    //音频播放器
    /**
     * The current item, updated in place with progress, duration and buffering and passed as is to
     * the callback; it is set to null on stop, completion and a failed prepare.
     */
    private MusicInfoBean musicInfo;                                       //当前播放音乐的相关信息

    /**
     * Registered in prepareMusic before either prepare call.
     */
    private MediaPlayer.OnPreparedListener preparedListener;                //网络音频需要，监听音乐准备好后播放
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;        //音频的缓冲进度回调
    private Runnable progressTask;                                          //播放进度
    private int state;                                                      //播放器状态（0无播放，1准备中，2播放，3暂停）

    private Handler handler = new Handler();

    public PlayService() {
        new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        state = 0;                                                          //无播放

        //初始化音频准备监听
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Ignores a preparation that finishes after a stop or a failure has already moved
                // state away from 1 or cleared musicInfo.
                if (musicInfo != null && isPreparing()) {
                    // Duration is in milliseconds, stored before playback starts.
                    musicInfo.setMusic_duration(mp.getDuration());
                    startPlayback();
                }
            }
        };

        //初始化音频缓冲监听
        bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
                // MediaPlayer reports percent as 0 to 100.
                if (callback != null && musicInfo != null) {
                    musicInfo.setMusic_buffering_progress(percent);
                    callback.onBufferingUpdate(mp, musicInfo);
                }
            }
        };

        //音乐播放进程
        progressTask = new Runnable() {
            @Override
            public void run() {
                // The task reposts itself only while these hold, so once state leaves 2 the loop
                // ends and only startPlayback posts it again.
                if (isPlaying() && callback != null && mediaPlayer != null) {
                    if (musicInfo == null) {
                        return;
                    }
                    int duration = mediaPlayer.getDuration();
                    // An unknown duration ends the loop without reposting, which also avoids
                    // dividing by zero.
                    if (duration <= 0) {
                        return;
                    }
                    // Integer percent, for example position 45000 of duration 180000 gives 4500000
                    // / 180000 = 25.
                    int progress = (mediaPlayer.getCurrentPosition() * 100 / duration);

                    musicInfo.setMusic_progress(progress);
                    musicInfo.setMusic_duration(duration);
                    callback.onProgress(musicInfo);
                    handler.postDelayed(this, 100);
                }

            }
        };
    }

    /**
     * 暂停
     */
    private void pause() {
        // Pausing is accepted while preparing as well as while playing; either way state becomes
        // 3.
        if (!isPlaying() && !isPreparing()) {
            return;
        }
        mediaPlayer.pause();
        state = 3;                                                          //暂停

        handler.removeCallbacks(progressTask);
        audioManager.abandonAudioFocus(this);
        if (callback != null) {
            callback.onMusicPause(musicInfo);
        }

    }

    /**
     * Resumes only from the paused state and reports onMusicStart only if the player really
     * started.
     */
    private void resume() {
        if (!isPaused()) {
            return;
        }
        if (startPlayback()) {
            if (callback != null) {
                callback.onMusicStart(musicInfo);
            }
        }
    }

    /**
     * 开始播放音频
     */
    private boolean startPlayback() {
        // State becomes 2, the progress loop starts and focus is requested only if the player
        // reports it is playing; the same check is returned.
        mediaPlayer.start();
        if (mediaPlayer.isPlaying()) {
            state = 2;                                                      //播放

            handler.post(progressTask);
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * 释放音频播放器
     */
    public void release() {
        // Stops first so the listener gets onMusicStop and musicInfo is cleared; the null check
        // stops a second release from touching a freed player.
        stopPlayback(musicInfo);

        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        stopSelf();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent and transient focus loss both stop playback completely rather than pausing;
        // every other focus change is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (musicInfo != null) {
                    stopPlayback(musicInfo);
                }
                break;
            default:
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a fresh binder on each bind; it exposes no methods.
        return new PlayBinder();
    }

    /**
     * 播放完毕
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Acts only if playback was in state 2; the id is read before musicInfo is cleared.
        if (state == 2) {
            if (callback != null && musicInfo != null) {
                int materialID = musicInfo.getMaterialID();
                callback.onMusicComplete(materialID);
            }
            musicInfo = null;
            mediaPlayer.stop();
            state = 0;                                                      //无播放

            handler.removeCallbacks(progressTask);
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * 音频播放初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer.setOnCompletionListener(this);
        // With looping off, onCompletion fires at the end of each item.
        mediaPlayer.setLooping(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Service", "onDestroy: " + PlayService.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions without an intent or an action string are ignored; START_NOT_STICKY keeps the
        // system from recreating the service on its own after killing it.
        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY":
                        MusicInfoBean musicInfoBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                        // Same id with isItemClick true does nothing; same id with isItemClick
                        // false stops; any other id, or nothing current, switches. Example: item 7
                        // playing, intent for 9 sends onMusicStop(7) and then prepares 9.
                        boolean isItemClick = intent.getBooleanExtra("isItemClick", false);
                        //判断是否是同一个音频
                        if ((musicInfo == null || musicInfo.getMaterialID() != musicInfoBean.getMaterialID() || !isItemClick)) {
                            //相同音频停止
                            if (musicInfo != null && musicInfo.getMaterialID() == musicInfoBean.getMaterialID()) {
                                stopPlayback(musicInfo);
                            } else {
                                //不在同一个播放状态时,先关闭前一个，发送前一个关闭信息
                                if (callback != null && musicInfo != null) {
                                    callback.onMusicStop(musicInfo.getMaterialID());
                                }
                                //音频播放
                                musicInfo = musicInfoBean;
                                prepareMusic(musicInfo);
                            }
                        }
                        break;
                    case "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP":
                        // With a bean, only a matching current item is stopped; without one,
                        // whatever is current is stopped.
                        if (intent.getSerializableExtra("musicInfoBean") != null) {
                            MusicInfoBean stopInfoBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                            if (musicInfo != null && musicInfo.getMaterialID() == stopInfoBean.getMaterialID()) {
                                stopPlayback(musicInfo);
                            }
                        } else {
                            if (musicInfo != null) {
                                stopPlayback(musicInfo);
                            }
                        }
                        break;
                    case "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK":
                        // The bean replaces musicInfo and its music_progress is taken as a
                        // percent.
                        musicInfo = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                        seekTo(musicInfo.getMusic_progress());
                        break;
                    case "com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE":
                        release();
                        break;
                    case "com.xvideos.music.ACTION_MEDIA_PLAY_PAUSE":
                        // A matching id toggles play and pause; any other id switches straight to
                        // the new item without sending onMusicStop for the previous one.
                        MusicInfoBean info = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                        if (musicInfo != null && musicInfo.getMaterialID() == info.getMaterialID()) {
                            togglePlayback(info);
                        } else {
                            musicInfo = info;
                            prepareMusic(musicInfo);
                        }

                        break;

                    default:
                        break;
                }
            }
        }
        return Service.START_NOT_STICKY;
    }


    /**
     * 准备播放音频
     */
    public void prepareMusic(MusicInfoBean info) {
        // musicInfo is switched before the reset; a null path returns after the reset without
        // changing state.
        this.musicInfo = info;
        try {
            mediaPlayer.reset();
            if (info.getMusic_path() == null) {
                return;
            }
            mediaPlayer.setDataSource(info.getMusic_path());
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

            // Online items prepare asynchronously and start later in onPrepared; local items
            // prepare on the calling thread.
            if (info.isOnline) {
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.prepare();
            }
            state = 1;                                                      //准备中

        } catch (IOException e) {
            // A failed data source or prepare returns to idle and sends onMusicStop with the
            // failed item's id.
            e.printStackTrace();
            state = 0;                                                      //无播放
            musicInfo = null;
            handler.removeCallbacks(progressTask);
            audioManager.abandonAudioFocus(this);
            if (callback != null) {
                callback.onMusicStop(info.getMaterialID());
            }
        }
    }

    /**
     * 播放暂停切换
     */
    public void togglePlayback(MusicInfoBean info) {
        // Playing pauses, paused resumes, and anything else prepares the given item again.
        if (isPlaying()) {
            //开始播放状态，切换为暂停
            pause();

        } else if (isPaused()) {
            //为暂停状态，切换为恢复播放
            if (isPreparing()) {
                return;
            }
            resume();

        } else {
            //该音频未播放，重新播放音频
            if (isPreparing()) {
                // A toggle during preparation is ignored, so repeated taps do not restart loading.
                return;
            }
            prepareMusic(info);
        }
    }

    /**
     * 音频是否处于准备状态（还未开始播放）
     */
    public boolean isPreparing() {
        return state == 1;
    }

    /**
     * 音频是否处于idle状态（准备，播放，暂停以外的其他状态）
     */
    public boolean isIdle() {
        // 0 is also the state after a stop, a completion or a failed prepare.
        return state == 0;
    }

    /**
     * 音频是否处于播放状态
     */
    public boolean isPlaying() {
        return state == 2;
    }

    /**
     * 音频是否处于暂停状态
     */
    public boolean isPaused() {
        return state == 3;
    }

    /**
     * 播放停止
     */
    public void stopPlayback(MusicInfoBean info) {
        // A no-op when idle, so a repeated stop does not send onMusicStop twice.
        if (isIdle()) {
            return;
        }

        // Reports the id of the bean passed in, which may differ from musicInfo.
        if (callback != null && info != null) {
            callback.onMusicStop(info.getMaterialID());
        }

        musicInfo = null;
        // The stopped player is reset by the next prepareMusic before it is reused.
        mediaPlayer.stop();
        state = 0;                                                          //无播放

        handler.removeCallbacks(progressTask);
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Seek到指定的进度条位置
     */
    public synchronized void seekTo(final int progress) {
        if (mediaPlayer == null) {
            return;
        }

        // Seeking is allowed only when playing or paused.
        if (!isPlaying() && !isPaused()) {
            return;
        }

        // Converts percent to milliseconds, for example duration 200000 and progress 30 seek to
        // 60000.
        int duration = mediaPlayer.getDuration();
        mediaPlayer.seekTo(duration * progress / 100);
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // After the seek completes, playback restarts only if state is still 2, so a
                // paused player stays paused.
                if (isPlaying()) {
                    mediaPlayer.start();
                }
            }
        });
        // Reports the requested percent right away, before the seek completes.
        if (callback != null) {
            musicInfo.setMusic_progress(progress);
            callback.onProgress(musicInfo);
        }
    }

    /**
     * 绑定服务用的Binder
     */
    public class PlayBinder extends Binder {
    }

}
