/*
 * Plays a list of sound-effect clips in step with a render timeline that the caller advances
 * through setRenderTime or seekAudio. After setClips and setRenderView, startPlay runs an
 * FxPlaybackTask every 10 ms. Each tick finds the clip whose timeline window covers renderTime. It
 * builds a fresh MediaPlayer for that clip through initPlayer2, then starts, pauses, loops or
 * releases the player. onPrepared moves a newly prepared player to the clip offset that matches
 * renderTime. The timer thread, the seek path and the player callbacks share the initializing
 * flag, which stops a second player from being built while one is still being prepared.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.common.FxVolumeManager;
import com.obsavel.videoeditor.entity.SoundEntity2;
import com.obsavel.videoeditor.tool.Logger;

import app.render.RenderView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FxSoundService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {
	private enum FxPlayMode {
		NORMAL, SEEK
	};

	/**
	 * initPlayer2 replaces this with a new instance for each clip, and stopMediaPlayer sets it to
	 * null, so every user checks for null first.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * findClipAt scans this list in order and returns the first match, so where clips overlap on
	 * the timeline the earlier entry wins.
	 */
	private List<SoundEntity2> clips;
	private Timer timer = null;
	private FxPlaybackTask timerTask = null;
	/**
	 * Timeline position in milliseconds, written by the caller and read by the timer task and
	 * onPrepared to choose the clip and the offset inside it.
	 */
	private int renderTime;
	private boolean playing;
	private RenderView renderView;
	private SoundEntity2 currentClip;
	/**
	 * Set at the start of initPlayer2 and cleared by onPrepared, onError, a failed prepare, or any
	 * stop; while it is set, ticks and initPlayer2 do not build another player.
	 */
	private boolean initializing = false;

	private final IBinder binder = new FxSoundBinder();

	/**
	 * Returned from onBind so that a client in the same process can reach the service object
	 * directly through getService.
	 */
	public class FxSoundBinder extends Binder {
		public FxSoundService getService() {
			return FxSoundService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		Logger.info("FxSoundService", "AudioClipService.onCompletion entry player1:"
				+ player);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
	}

	@Override
	public synchronized void onDestroy() {
		Logger.info("FxSoundService", "onDestroy");
		this.stopPlay();
	}

	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) {
		Logger.info("FxSoundService", "AudioClipService.onError entry player:"
				+ mediaPlayer + " what:" + arg1 + " extra:" + arg2);
		initializing = false;
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		Logger.info("FxSoundService", "AudioClipService.onPrepared entry player1:"
				+ mediaPlayer);
		try {
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				Logger.info("FxSoundService",
						"AudioClipService.onPrepared entry player2:"
								+ mediaPlayer);

				if (currentClip != null) {
					// The offset wraps modulo the clip length: start_time 2000, end_time 7000,
					// gVideoStartTime 10000 and renderTime 23000 give 13000 % 5000 = 3000, so the
					// seek goes to 5000.
					int clipDura = (int) (currentClip.end_time - currentClip.start_time);
					int clipOffset = clipDura > 0 ? (int) ((renderTime - currentClip.gVideoStartTime) % clipDura) : 0;
					mediaPlayer.seekTo(currentClip.start_time + clipOffset);
				}

				// While paused the player is positioned but not started, so a later resume begins
				// at the matching point.
				if (!playing) {
					return;
				}

                Logger.info("FxSoundService","onPrepared--->" + renderTime +
                        " | myView--->" + (renderView == null ? "=false" : renderView.isRenderBlock));
				// The player starts only when the render view is active and not blocked; otherwise
				// a later tick starts it once both conditions hold.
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
			Logger.info("FxSoundService",
					"AudioClipService.onSeekComplete entry player:"
							+ mediaPlayer + " mp:" + mp + " pos:"
							+ mp.getCurrentPosition());
		} catch (Exception localException) {
			localException.printStackTrace();
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.info("FxSoundService", "onUnbind");
		// Unbinding stops only the timer; the player stays until stopPlay or onDestroy releases
		// it.
		this.stopTimerTask();
		return super.onUnbind(intent);
	}

	private synchronized void stopMediaPlayer() {
		Logger.info("FxSoundService", "stopMediaPlayer");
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
		
		// volume control after stop audios
		FxVolumeManager.getInstance().setVolumeEnabled(1, false);
	}

	public void setRenderTime(int renderTime) {
		this.renderTime = renderTime;
	}

	public synchronized void stopPlay() {
		Logger.info("FxSoundService", "stopPlay");
		this.stopTimerTask();
		this.stopMediaPlayer();
	}

	public synchronized void stopTimerTask() {
		Logger.info("FxSoundService", "stopTimerTask");
		this.initializing = false;
		if (timer != null) {
			// Both the timer and its task are dropped, so the next startPlay schedules on a new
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

	/**
	 * execute render begin audio
	 * 
	 */
	public synchronized void startPlay() {
		Logger.info("FxSoundService", "startPlay");
		// setClips must come first; without clips nothing is scheduled and playing keeps its old
		// value.
		if (clips == null) {
			return;
		}
		playing = true;
		this.stopTimerTask();
		// A daemon timer is used, so it does not keep the process alive; stopTimerTask above makes
		// sure only one tick loop runs at a time.
		timer = new Timer(true);
		timerTask = new FxPlaybackTask();
		timer.schedule(timerTask, 0, 10);
	}

	public synchronized void setClips(List<SoundEntity2> clips) {
		this.clips = clips;
		renderTime = 0;
	}

	/**
	 * @param myView
	 *            the myView to set
	 */
	public void setRenderView(RenderView myView) {
		this.renderView = myView;
	}

	/**
	 * 
	 * @param seekTo
	 * @param seekPlaying
	 * @return the playing
	 */
	public synchronized boolean seekAudio(int seekTo, boolean seekPlaying) {
		Logger.info("FxSoundService", "seekAudio render_time: " + seekTo + " | isPlaying: " + seekPlaying + " | player: " + mediaPlayer);
		this.playing = seekPlaying;
		renderTime = seekTo;
		// A seek while paused only pauses the player, rewinding to the clip start when seeking to
		// 0; the clip is switched on a later playing seek or tick.
		if (!this.playing) {
			if (mediaPlayer != null) {
				if (seekTo == 0 && currentClip != null) {
					mediaPlayer.seekTo(currentClip.start_time);
				}
				if (mediaPlayer.isPlaying()) {
					Logger.info("FxSoundService", "seekAudio player.pause()");
					mediaPlayer.pause();
				}
			}
			return seekPlaying;
		}
		SoundEntity2 newClip = findClipAt(renderTime);
		if (newClip == null) {
			this.stopMediaPlayer();
			return false;
		}
		// If the clip stays the same, the player is repositioned with the same modulo offset that
		// onPrepared uses.
		if (newClip.equals(currentClip)) {
			// Only seek
			if (mediaPlayer != null) {
				int clipDura = (int) (newClip.end_time - newClip.start_time);
				int clipOffset = 0;
				if (clipDura > 0) {
					clipOffset = (int) ((renderTime - newClip.gVideoStartTime) % clipDura);
				}

				try {
					if (!playing && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					mediaPlayer.seekTo(newClip.start_time + clipOffset);
				} catch (Exception localException) {
					// The broken player is dropped; the next tick finds it null and rebuilds it
					// for the clip under renderTime.
					mediaPlayer.reset();
					mediaPlayer = null;
					localException.printStackTrace();
				}
			}
		} else {
			// Switch to the clip at the new position
			this.currentClip = newClip;
			// If another initialization is still running, initPlayer2 returns 0 without a player,
			// but currentClip already points at newClip.
			initPlayer2(currentClip, FxPlayMode.SEEK);
		}
		return playing;
	}

	/**
	 * find audio at cur_time
	 * 
	 * @param cur_time
	 * @return
	 */
	public SoundEntity2 findClipAt(int cur_time) {
		// A local copy keeps the scan on one list even if setClips runs meanwhile. Windows are
		// half-open, so a clip spanning 1000 to 3000 matches at 1000 and at 2999 but not at 3000.
		List<SoundEntity2> currentClips = clips;
		if (currentClips == null) {
			return null;
		}
		for (SoundEntity2 sc : currentClips) {
			if (cur_time >= sc.gVideoStartTime
                    && cur_time < sc.gVideoEndTime) {
				return sc;
			}
		}
		return null;
	}

	/**
	 * execute render pause audio
	 * 
	 */
	public synchronized void pausePlay() {
		Logger.info("FxSoundService", "pausePlay");
        playing = false;
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		this.stopTimerTask();
	}

	/**
	 * execute render audio
	 * 
	 */
	private synchronized int initPlayer2(SoundEntity2 clip, FxPlayMode mode) {
		// A second request while a player is being prepared is dropped and returns 0; the tick
		// loop retries once the flag clears.
		if (this.initializing) {
			// Wait for the last initialization of audio is performed
			return 0;
		}
		this.initializing = true;
		Logger.info("FxSoundService", "initPlayer");
		try {
			// The old player is stopped and released before its replacement is created.
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			
			// reset volume		
			FxVolumeManager.resetPlayerVolume(mediaPlayer);
			
			mediaPlayer.setDataSource(clip.path);
			String audioClipPath = clip.path;
			mediaPlayer.setVolume(clip.volume, clip.volume);
			Logger.info(null,"AudioTest AudioCLipService setVolume volume1:" + clip.volume);
			currentClip = clip;
			mediaPlayer.setLooping(clip.isLoop);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			// prepare blocks; if it or any setup step throws, the flag is cleared and 0 is
			// returned so that a later tick can retry.
			mediaPlayer.prepare();

		} catch (Exception localException) {
			localException.printStackTrace();
			initializing = false;
			return 0;
		}
		return 1;
	}
	
	/**
	 * render audio playback control
	 * 
	 */
	private class FxPlaybackTask extends TimerTask {

		/**
		 * Each tick resumes the player, builds a player for the clip under renderTime, ends the
		 * clip near its window end, or loops it, all from the shared fields.
		 */
		@Override
		public void run() {
			Logger.info("FxSoundService", "Timeline--->" + renderTime
					+ " | myView.isRenderBlock--->"
					+ (renderView == null?"=(false)":renderView.isRenderBlock));
			try {
				// Without a render view nothing can be synchronised, so the sound is paused and
				// the loop just waits.
				if(renderView == null){
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					return;
				}
				
				SoundEntity2 newClip = findClipAt(renderTime);
				if (!renderView.isRenderBlock && mediaPlayer != null
						&& !mediaPlayer.isPlaying()
						&& !FxSoundService.this.initializing
						&& newClip != null && currentClip != null
						&& renderView.isRenderActive()) {
					mediaPlayer.start();
				}
				// With no running player, one is built unless the clip ends within 110 ms (one 10
				// ms tick plus 100 ms). With gVideoEndTime 5000 and renderTime 4900, 5010 > 5000,
				// so nothing is built.
				if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
					if (newClip == null || FxSoundService.this.initializing) {
						return;
					}
					
					if(renderTime + 10 + 100 > newClip.gVideoEndTime){
						return;
					}
					currentClip = newClip;
					Logger.info("FxSoundService", "执行2 pase initPlayer()");
					initPlayer2(currentClip, FxPlayMode.NORMAL);
					return;
				}
				if (!playing || renderView.isRenderBlock) {
					mediaPlayer.pause();
					return;
				}
				// The same 110 ms margin ends a clip that is already playing: the player is
				// paused, then released.
				if((renderTime + 10 + 100) > currentClip.gVideoEndTime){
					//Over audio time, the audio is playing to stop this audio
					mediaPlayer.pause();
					stopMediaPlayer();
					return;
				}
				
				int playPos = mediaPlayer.getCurrentPosition();
				int length = mediaPlayer.getDuration();
				int maxTimeline = (int) currentClip.end_time;
				
				int clipDura = (int) (currentClip.end_time - currentClip.start_time);
				int axisDura = (int) (currentClip.gVideoEndTime - currentClip.gVideoStartTime);
				// Example: start_time 0, end_time 8000, fxDuration 3000 and a 12000 ms window give
				// maxTimeline 3000. A 4000 ms window on the same clip gives start_time + 4000
				// instead.
				if(clipDura > currentClip.fxDuration && axisDura > clipDura){
					//Clip is longer than the effect and the axis is longer than the clip: end at the effect duration
					maxTimeline = (int) currentClip.fxDuration;
				}
				if(axisDura < clipDura){
					//Clip length is more than axis length, take up axis position to continue to play axis duration
					maxTimeline = (int) (currentClip.start_time + axisDura);
				}
				
				Logger.info("FxSoundService", "playPos:" + playPos + "---end_time:"
						+ currentClip.end_time + "---start_time:"
						+ currentClip.start_time + "---length:" + length
						+ "---axisDura:" + axisDura 
						+ "---clipDura:" + clipDura
						+ "---gStart:" + currentClip.gVideoStartTime
						+ "---gEnd:" + currentClip.gVideoEndTime);

				
				// The position is moved ahead by one 10 ms tick, and the end counts as reached
				// when it is within a further 10 ms of maxTimeline.
				playPos += 10;
				if (playPos + 10 >= maxTimeline) {
					Logger.info("FxSoundService", "reach end_time" + currentClip.end_time);
					if (currentClip.isLoop) {

						// Looping clip reached its end: seek back to start_time or to the looped offset
						if (playPos + 10 >= currentClip.duration) {
							Logger.info("FxSoundService", "reach maxTimeline1:" + renderTime);
							mediaPlayer.seekTo((int) currentClip.start_time);
						}
						else if ((renderTime - currentClip.gVideoStartTime) > clipDura) {
							Logger.info("FxSoundService", "reach maxTimeline2:" + renderTime);
							mediaPlayer.seekTo((int) currentClip.start_time);
						}
						else if(playPos + 10 >= currentClip.fxDuration && axisDura > clipDura){
							//Play duration is less than length clip axis
							int offset = (renderTime + 10 + 10 - currentClip.gVideoStartTime)
                                    % (currentClip.fxDuration);

							Logger.info("FxSoundService", "reach maxTimeline3:" + renderTime + " | loopPos:");
							if(offset > 0 && currentClip.start_time + offset < currentClip.end_time 
                                    && offset < currentClip.duration){
								
								mediaPlayer.seekTo((int) (currentClip.start_time + offset));
							}
							else{
								mediaPlayer.seekTo((int) currentClip.start_time);
							}
						}
					}else{
						Logger.info("FxSoundService", "不执行循环");
					}
				} else {
					if (newClip == null) {
						return;
					}
					if (FxSoundService.this.initializing) {
						return;
					}
					// This is a reference comparison, so only a different list entry causes the
					// current player to be released and rebuilt.
					if (newClip != currentClip) {
						FxSoundService.this.stopMediaPlayer();
						currentClip = newClip;
						Logger.info("FxSoundService", "执行1 != initPlayer()");
						initPlayer2(currentClip, FxPlayMode.NORMAL);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

}
