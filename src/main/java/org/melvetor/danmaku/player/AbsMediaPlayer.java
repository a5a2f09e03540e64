/*
 * Defines the playback interface the editor's screens call, plus a factory that picks an
 * implementation by one flag. Subclasses own the decoding. This base only stores the seven
 * callback listeners, and subclasses read the protected fields to fire them. Callers register
 * listeners, set a data source and display, prepare asynchronously, then start, seek or pause once
 * the prepared callback arrives.
 */
package org.melvetor.danmaku.player;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The player the preview and trim screens drive: the default one wraps android.media.MediaPlayer,
 * the VLC ones play the formats MediaPlayer was not chosen for (flv, hlv, m3u8, mkv, rm, rmvb).
 */
public abstract class AbsMediaPlayer {

	/**
	 * True gives a DefMediaPlayer; false gives a VlcMediaPlayer.
	 */
	public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
		return useDefault ? new DefMediaPlayer() : new VlcMediaPlayer();
	}

	/**
	 * Each setter replaces the previous listener and null clears it, so implementations must
	 * null-check before each call.
	 */
	protected OnBufferingUpdateListener bufferingUpdateListener;
	protected OnCompletionListener completionListener;
	protected OnErrorListener errorListener;
	protected OnInfoListener infoListener;
	protected OnPreparedListener preparedListener;
	protected OnProgressUpdateListener progressUpdateListener;
	protected OnVideoSizeChangedListener videoSizeChangedListener;

	public abstract void reset();
	public abstract void setDisplay(SurfaceHolder holder);
	public abstract void setDisplaySurface(Surface surface);
	public abstract void setDataSource(String path);
	public abstract void prepareAsync();
	public abstract void start();
	public abstract void pause();
	public abstract void stop();
	public abstract void release();
	/**
	 * The position is in milliseconds, as in getCurrentPosition and getDuration.
	 */
	public abstract void seekTo(int msec);
	public abstract boolean isPlaying();
	public abstract int getCurrentPosition();
	public abstract int getDuration();
	public abstract int getVideoWidth();
	public abstract int getVideoHeight();
	public abstract void setVolume(float left, float right);
	/**
	 * DefMediaPlayer ignores this.
	 */
	public abstract void setFrameGrabMode(int mode);
	/**
	 * In DefMediaPlayer, true cancels the progress timer and false starts it if none is running.
	 */
	public abstract void setTimerStop(boolean stop);

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		bufferingUpdateListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		infoListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnProgressUpdateListener(OnProgressUpdateListener l) {
		progressUpdateListener = l;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		videoSizeChangedListener = l;
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(AbsMediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(AbsMediaPlayer mp);
	}

	/**
	 * DefMediaPlayer hands this result back to MediaPlayer as whether the error was handled.
	 */
	public interface OnErrorListener {
		boolean onError(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(AbsMediaPlayer mp);
	}

	/**
	 * In DefMediaPlayer, time and length are in ms, taken from getCurrentPosition and getDuration.
	 */
	public interface OnProgressUpdateListener {
		void onProgressUpdate(AbsMediaPlayer mp, int time, int length);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
	}
}
