/*
 * Holds one MediaPlayer in a bindable service whose behaviour is steered by static flags that
 * other code can read and write. onCreate makes an empty player and clears playing. When
 * onPrepared is called while recording and seeking are both set, it seeks to the current clip's
 * start and starts only if playing is true. stopPlayback, also reached from onDestroy, cancels the
 * timer and releases the player.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.Logger;

import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.SoundEntity;

public class CaptureAudioService extends Service implements
		MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {


	private MediaPlayer mediaPlayer;
	private Timer timer=null;
	private CaptureTimerTask timerTask=null;
	/**
	 * Static, so every instance and any other class share these flags; only playing is written in
	 * this class.
	 */
	public static boolean playing;
	public static boolean seeking;
	public static boolean recording;
	// 当前播放的音乐

	private SoundEntity currentEntity;

	/**
	 * Has no methods, so a bound client gets a handle but no way to reach the service instance.
	 */
	public class CaptureBinder extends Binder {
	}

	// 绑定服务时才会调用
	@Override
	public IBinder onBind(Intent intent) {
		// 返回IBinder对象，方法中可以通过这个对象和服务进行通信
		return binder;
	}

	// 播放完成时触发
	@Override
	public void onCompletion(MediaPlayer player) {
		Logger.info("CaptureAudioService", "CaptureAudioService.onCompletion entry player1:"+player+" | playState:"+playing);
	}

	// 当ServiceConnection调用bindService方法时，服务创建
	@Override
	public void onCreate() {
		super.onCreate();
		playing=false;
		// Created once per service; after releasePlayer it stays null until the service is created
		// again.
		mediaPlayer =new MediaPlayer();
	}

	// 服务不在被使用时，就销毁
	@Override
	public synchronized void onDestroy() {
		Logger.info("CaptureAudioService", "onDestroy");
		playing=false;
		stopPlayback();
	}

	// 出现错误时调用
	// 服务在播放音频时发生错误会调用该方法
	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		Logger.info("CaptureAudioService", "CaptureAudioService.onError entry player:"+mediaPlayer+" what:"+arg1+" extra:"+arg2+" | playState:"+playing);
		// Returning false reports the error as unhandled to MediaPlayer.
		return false;
	}

	// 当前音频文件资源准备结束时，调用
	@Override
	public void onPrepared(MediaPlayer player) {
		Logger.info("CaptureAudioService", "CaptureAudioService.onPrepared entry player1:"+mediaPlayer+" | playState:"+playing);
		try {
			if (mediaPlayer!=null&&!mediaPlayer.isPlaying()) {
				Logger.info("CaptureAudioService", "CaptureAudioService.onPrepared entry player2:"+mediaPlayer+" | playState:"+playing);
				Logger.info(null, "TestTime onPrepared 3333");
				if (recording) {
					if (seeking) {
						if (currentEntity != null) {
							mediaPlayer.seekTo(currentEntity.start_time);
						}
						if (playing) {
							Logger.info(null, "TestTime onPrepared 4444");
							mediaPlayer.start();
						}else{
							Logger.info(null, "TestTime onPrepared 5555");
						}
					}
				}
			}

		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	// 服务启动时调用
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system recreates the service after killing it, passing a null intent.
		return START_STICKY;
	}

	// 定位完成后调用的方法
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// 如果播放进行时间定位完成之后会调用此方法
		try {
			Logger.info("CaptureAudioService", "CaptureAudioService.onSeekComplete entry player:"+mediaPlayer+" mp:"+mp+" pos:"+mp.getCurrentPosition());
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	// 当服务取消绑定时调用
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.info("CaptureAudioService", "onUnbind");
		stopTimer();
		return super.onUnbind(intent);
	}

	// 创建Binder对象，当activity绑定当前服务时，返回给Activity
	private final IBinder binder = new CaptureBinder();
	
	/**
	 * Unlike the release in AudioClipService, there is no try/catch here, so an exception from
	 * stop() propagates to stopPlayback.
	 */
	private synchronized void releasePlayer() {
		Logger.info("CaptureAudioService", "stopMediaPlayer");
		if (mediaPlayer != null) {
			currentEntity = null;
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public synchronized void stopPlayback() {
		Logger.info("CaptureAudioService", "stopPlay");
		playing=false;
		stopTimer();
		releasePlayer();
	}

	/**
	 * Cancels both the Timer and its task and drops the references so they can be created again.
	 */
	public synchronized void stopTimer() {
		Logger.info("CaptureAudioService", "stopTimerTask");
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask=null;
		}
	}

	/**
	 * Its run method does nothing, so a scheduled instance has no effect.
	 */
	private class CaptureTimerTask extends TimerTask {
		@Override
		public void run() {
		}
	}
}
