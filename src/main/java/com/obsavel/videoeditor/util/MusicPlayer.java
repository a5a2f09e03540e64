/*
 * One MediaPlayer is shared through a lazy singleton. play frees any earlier player, builds a new
 * one, reports onStart before preparing, and starts playback from the prepared callback. The
 * prepared flag gates start, pause and seekTo, so calls made before preparation ends are ignored.
 * A main-looper Handler runs progressTask, which reposts itself every 100 ms only while playing:
 * pause or completion ends the chain, and start begins it again. release clears the flag, the
 * pending task and the player.
 */
package com.obsavel.videoeditor.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.tool.Logger;

/** The one preview player of the music lists; reports progress as a fraction every 100 ms while playing. */
public class MusicPlayer {
    private static MusicPlayer instance;
    /**
     * The main looper makes progress callbacks arrive on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlaybackListener listener;
    private boolean prepared;

    public interface PlaybackListener {
        void onStart(MediaPlayer player);

        void onProgress(MediaPlayer player, float progress);

        void onCompletion(MediaPlayer player);

        void onBufferingUpdate(MediaPlayer player, int percent);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // When playback has paused, completed or been released, the task does not repost
            // itself, which ends the chain.
            if (player != null && prepared && player.isPlaying()) {
                int duration = player.getDuration();
                if (listener != null && duration > 0) {
                    // For example, position 30000 ms of a 120000 ms track gives 0.25.
                    listener.onProgress(player, player.getCurrentPosition() / (float) duration);
                }
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * synchronized so threads racing on the first call still share one instance.
     */
    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /** Starts playing the file as soon as it is prepared. */
    public void play(String path, boolean loop) {
        // Frees the previous player, removes its pending progress task and resets prepared, so the
        // old player's state cannot leak into the new one.
        release();
        final MediaPlayer mp = new MediaPlayer();
        // The player is stored before setDataSource so that release in the catch block can free it
        // if setup throws.
        player = mp;
        try {
            mp.setDataSource(path);
            mp.setLooping(loop);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    prepared = true;
                    if (listener != null) {
                        // a local file is wholly there once prepared
                        listener.onBufferingUpdate(p, 100);
                    }
                    // prepared is set before this call because start refuses to act until it is
                    // true.
                    start();
                }
            });
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer p, int percent) {
                    if (listener != null) {
                        listener.onBufferingUpdate(p, percent);
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (listener != null) {
                        listener.onCompletion(p);
                    }
                }
            });
            if (listener != null) {
                listener.onStart(mp);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Logger.error("MusicPlayer", "play " + e);
            // After a failure player is null, so later start, pause and seekTo calls do nothing.
            release();
        }
    }

    public void start() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            // Removing before posting keeps only one progress chain alive when start is called
            // repeatedly.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Seeks to a fraction (0..1) of the song and plays on. */
    public void seekTo(float fraction) {
        if (player != null && prepared) {
            // For example, fraction 0.5 of a 200000 ms track seeks to 100000 ms.
            player.seekTo((int) (player.getDuration() * fraction));
            start();
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
    }
}
