/*
 * Adapts android.media.MediaPlayer to AbsMediaPlayer. The constructor routes each native callback
 * to the matching stored listener, with this wrapper as the source. A prepared flag guards calls
 * that MediaPlayer rejects outside the prepared state. The flag turns true in the prepared
 * callback and false on reset, stop and release, so position and duration read 0 until
 * preparation. start launches a Timer that polls every 100 ms and reports progress only while
 * playing; it keeps running until setTimerStop(true) or release.
 */
package org.melvetor.danmaku.player;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obsavel.videoeditor.tool.Logger;

import java.util.Timer;
import java.util.TimerTask;

/** AbsMediaPlayer on android.media.MediaPlayer; reports progress every 100 ms while playing. */
public class DefMediaPlayer extends AbsMediaPlayer {
	private static final String TAG = "DefMediaPlayer";

	private final MediaPlayer player = new MediaPlayer();
	private Timer timer;
	private boolean prepared;

	public DefMediaPlayer() {
		player.setOnBufferingUpdateListener((mp, percent) -> {
			if (bufferingUpdateListener != null) bufferingUpdateListener.onBufferingUpdate(this, percent);
		});
		player.setOnCompletionListener(mp -> {
			if (completionListener != null) completionListener.onCompletion(this);
		});
		// Returns false when no error listener is set, so MediaPlayer treats the error as
		// unhandled.
		player.setOnErrorListener((mp, what, extra) ->
				errorListener != null && errorListener.onError(this, what, extra));
		player.setOnInfoListener((mp, what, extra) ->
				infoListener != null && infoListener.onInfo(this, what, extra));
		player.setOnPreparedListener(mp -> {
			// Set before the listener runs, so the listener can already seek or read the duration.
			prepared = true;
			if (preparedListener != null) preparedListener.onPrepared(this);
		});
		player.setOnVideoSizeChangedListener((mp, w, h) -> {
			if (videoSizeChangedListener != null) videoSizeChangedListener.onVideoSizeChangedListener(this, w, h);
		});
	}

	@Override
	public void reset() {
		prepared = false;
		player.reset();
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	@Override
	public void setDisplaySurface(Surface surface) {
		player.setSurface(surface);
	}

	@Override
	public void setDataSource(String path) {
		try {
			player.setDataSource(path);
		} catch (Exception e) {
			Logger.error(TAG, "setDataSource " + path + ": " + e);
			// A failed setDataSource is reported through the error listener with unknown/IO codes
			// instead of throwing, and the player stays unprepared.
			if (errorListener != null) errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	@Override
	public void prepareAsync() {
		try {
			player.prepareAsync();
		} catch (IllegalStateException e) {
			Logger.error(TAG, "prepareAsync: " + e);
		}
	}

	@Override
	public void start() {
		player.start();
		// startTimer keeps a timer that is already running, so repeated starts add no second
		// poller.
		startTimer();
	}

	@Override
	public void pause() {
		if (prepared) player.pause();
	}

	@Override
	public void stop() {
		if (prepared) player.stop();
		// The timer keeps running after stop but reports nothing, since isPlaying now returns
		// false.
		prepared = false;
	}

	@Override
	public void release() {
		// Cancels the timer first so no further ticks are scheduled against the released player.
		setTimerStop(true);
		prepared = false;
		player.release();
	}

	@Override
	public void seekTo(int msec) {
		if (prepared) player.seekTo(msec);
	}

	@Override
	public boolean isPlaying() {
		// Checks prepared first so MediaPlayer is not queried before preparation.
		return prepared && player.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	@Override
	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	@Override
	public void setVolume(float left, float right) {
		player.setVolume(left, right);
	}

	/** MediaPlayer has a single decode mode: nothing to set. */
	@Override
	public void setFrameGrabMode(int mode) {
	}

	@Override
	public void setTimerStop(boolean stop) {
		// A false argument goes through startTimer, which leaves an existing timer in place.
		if (stop && timer != null) {
			timer.cancel();
			timer = null;
		} else if (!stop) {
			startTimer();
		}
	}

	private void startTimer() {
		if (timer != null) return;
		timer = new Timer();
		// Delay 0 and period 100 ms: the first tick is immediate, then about ten per second. run
		// executes on the Timer's background thread, so progress arrives off the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (progressUpdateListener != null && isPlaying()) {
					progressUpdateListener.onProgressUpdate(DefMediaPlayer.this, getCurrentPosition(), getDuration());
				}
			}
		}, 0, 100);
	}
}
