/*
 * Plays the sound clips of an edit in step with a video timeline position, held in milliseconds in
 * currentTime. A client binds, then hands over the clip list, the render view and optionally an
 * EditorDataManager, and calls startPlayback. That starts a daemon Timer whose task runs every 50
 * ms. Each tick finds the clip covering currentTime, loads it into the single MediaPlayer through
 * initPlayer, starts or pauses it to follow the view and seekPlaying, wraps looping clips, and for
 * camera clips reseeks audio that has drifted from the video. seekAudio2 moves the position, and
 * the preparing flag keeps a second prepare from starting while one is pending.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.common.FxVolumeManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.tool.Logger;

import app.render.RenderView;

import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.SoundEntity;

public class AudioClipService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {
	/**
	 * The Timer task never advances this value; only setCurrentTime, setTimeline, setSoundClips
	 * and seekAudio2 change it. checkAudioSync divides it by 1000 because getClipIndexByTime takes
	 * seconds.
	 */
	private int currentTime;//当前时间，用来定位是否是进行时间
	private Timer timer=null;
	private PlaybackTimerTask playTask=null;
	private RenderView view;
	private MediaPlayer mediaPlayer;
	private enum PlayMode {
		NORMAL,
		SEEK
	}
	/**
	 * Set by initPlayer and cleared by onPrepared, onError, a failed init, releasePlayer and
	 * stopTimer. While it is true, initPlayer returns 0 and the timer task neither starts nor
	 * swaps the player.
	 */
	private boolean preparing=false;
	private EditorDataManager timeline=null;
	/**
	 * Whether audio should be heard. startPlayback sets it true and seekAudio2 copies
	 * playAfterSeek into it; the timer task pauses a playing player while it is false.
	 */
	private boolean seekPlaying;
	/**
	 * Holds the path last given to setDataSource, which checkAudioSync compares before it reseeks.
	 */
	private String currentPath=null;
	/**
	 * SEEK when seekAudio2 loaded the clip; onPrepared then leaves the player unstarted unless
	 * seekPlaying is set.
	 */
	private PlayMode	playMode = PlayMode.NORMAL;
	/**
	 * The clip currently loaded into mediaPlayer; releasePlayer resets it to null.
	 */
	private SoundEntity currentEntity;
	private ArrayList<SoundEntity> soundClips;
	private final IBinder binder = new AudioClipBinder();
	/**
	 * Handed out by onBind so a bound client can call getService and reach this instance directly.
	 */
	public class AudioClipBinder extends Binder {//Service的内部类，用来提供后与Activity的通道，方便参数的交互和属性的调用
		public AudioClipService getService() {
			return AudioClipService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	//当前播放完毕后调用
	@Override
	public void onCompletion(MediaPlayer player) {
		Logger.info("AudioClipService", "AudioClipService.onCompletion entry player1:"+player);
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public synchronized void onDestroy() {
		Logger.info("AudioClipService", "onDestroy");
		stopPlayback();
	}
	//在播放音频过程中出现错误会返回的值
	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) {
		Logger.info("AudioClipService", "AudioDebug AudioClipService.onError entry player:"+mediaPlayer+" what:"+arg1+" extra:"+arg2);
		preparing=false;
		return false;
	}
	//当前音频准备完毕后开始播放
	@Override
	public void onPrepared(MediaPlayer player) {
		Logger.info("AudioClipService", "AudioDebug AudioClipService.onPrepared entry player1:"+mediaPlayer);
		try {
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				Logger.info("AudioClipService", "AudioClipService.onPrepared entry player2:"+mediaPlayer);
				if (currentEntity != null) {
					// The offset wraps around the trimmed clip length. Example: start 2000, end
					// 5000 gives sdura 3000; with gVideoStartTime 10000 and currentTime 17500,
					// (7500 % 3000) = 1500, so the player seeks to 3500.
					int sdura=(currentEntity.end_time-currentEntity.start_time);
					int poss1 = 0;
					// A zero or negative length skips the modulo and seeks to start_time.
					if (sdura > 0) {
						poss1 = (currentTime-currentEntity.gVideoStartTime)%sdura;
					}
					mediaPlayer.seekTo(currentEntity.start_time+poss1);
				}
				// A seek with playback off leaves the player prepared and positioned but not
				// started.
				if (playMode== PlayMode.SEEK && !seekPlaying) {
					preparing = false;
					return;
				}
				// While the view is blocked or inactive, the player is not started here; a later
				// timer tick starts it once the view allows.
				if (view != null && !view.isRenderBlock && view.isRenderActive()) {
					Logger.info("AudioClipService", "AudioDebug player.start() pos:"+mediaPlayer.getCurrentPosition());
					mediaPlayer.start();
				}
				preparing = false;
			}
		} catch (Exception er) {
			er.printStackTrace();
			preparing = false;
		}
	}
	//定位完成后调用的方法
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		//如果播放进行时间定位完成之后会调用此方法
		try {
			Logger.info("AudioClipService", "AudioClipService.onSeekComplete entry player:"+mediaPlayer+" mp:"+mp+" pos:"+mp.getCurrentPosition());
		} catch (Exception er) {
			er.printStackTrace();
		}
	}
	//当前服务解除绑定的时候调用
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.info("AudioClipService", "onUnbind");
		// Only the timer stops here; the player and currentEntity stay loaded.
		stopTimer();
		return super.onUnbind(intent);
	}
	//设置当前时间
	public void setCurrentTime(int time) {
		currentTime = time;
	}
	//叫mediaPlayer播放器停止播放
	public synchronized void  releasePlayer() {
		Logger.info("AudioClipService", "stopMediaPlayer");
		 preparing=false;
		if (mediaPlayer != null) {
			currentEntity = null;
			try{
				mediaPlayer.stop();
				mediaPlayer.release();
			}catch(Exception er){
				er.printStackTrace();
			}
		 mediaPlayer=null;
		}
		FxVolumeManager.getInstance().setVolumeEnabled(1, false);
	}
	//停止播放音频
	public synchronized void stopPlayback() {
		Logger.info("AudioClipService", "stopPlay");

		stopTimer();
		releasePlayer();
	}
	//停止计时器
	 public synchronized void stopTimer(){
		 Logger.info("AudioClipService", "AudioDebug AudioClipService.stopTimerTask");
		 preparing=false;
		 if(timer!=null){
			 timer.purge();
			 timer.cancel();
			 timer=null;
		 }
		if(playTask!=null){
			playTask.cancel();
			playTask=null;
		}
	 }
	//对音频片段进行逐个同步
	public void checkAudioSync() {
		if (timeline == null) {
			return;
		}
		int index1 = Integer.valueOf(timeline.getClipIndexByTime(
				currentTime / 1000.0f));
		if (timeline.getMediaData().getClipList() == null) {
			return;
		}
		ClipEntity videoClip = (ClipEntity) timeline.getMediaData()
				.getClipList().get(index1);
		if (videoClip.type!=MediaType.Video) {
			return;
		}
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				if (MediaPin.hasVideoDataTimes < 5) {
					return;
				}
				SoundEntity sound = findEntityAt(currentTime);
				if(!sound.isCamera)return;
				// Video position on the timeline in ms: the clip's timeline start, plus MediaPin's
				// playback position, minus the trimmed head.
				int videoTs = (int)(videoClip.gVideoClipStartTime*1000)+ MediaPin
				.getCurrentPositionStatic()-(int)(videoClip.trimStartTime*1000);
				int sduration = sound.end_time - sound.start_time;
				// Uses the full source duration when the trim end is not after the trim start.
				if(sduration<=0){
					sduration=sound.duration;
				}
				int calc_videoTs = videoTs-sound.gVideoStartTime;
				
				// Integer division floors to whole loops played. Example: gVideoStartTime 10000,
				// sduration 3000 and videoTs 17500 give 7500 / 3000 = 2, so poss0 is 6000.
				int poss0 = calc_videoTs / sduration*sduration;
				// Continuing the example with start_time 2000 and a player position of 3900:
				// audioTs = 10000 + 6000 + 1900 = 17900, so the gap is 400 ms and
				// seekAudio2(17500, true) moves the player to 3500.
				int audioTs = sound.gVideoStartTime + poss0+ (mediaPlayer.getCurrentPosition()- sound.start_time);
				int interval = videoTs - audioTs;
				Logger.info(null, "AudioClipService-11 gap:"+interval+" videoTs:"+videoTs+" audioTs:"+audioTs+" audioTrimDuration:"+sduration+" audioClipsTime:"+poss0);
				Logger.info(null, "AudioClipService-22 gap:"+(videoTs-sound.gVideoStartTime)+" audioClipNum:"+(videoTs-sound.gVideoStartTime)/sduration);
				Logger.info(null, "AudioClipService-33 gap:"+(mediaPlayer.getCurrentPosition()- sound.start_time)+" playPos:"+mediaPlayer.getCurrentPosition());
				Logger.info(null, "AudioClipService-44 gap:"+"("+sound.end_time+"-"+sound.start_time+")="+(sound.end_time - sound.start_time)+" audioDuration:"+sound.duration);
				// Replaces the signed gap with its absolute value for the 200 ms threshold.
				interval = audioTs>=videoTs?audioTs-videoTs:videoTs-audioTs;
				Logger.info(null, "AudioClipService-55 interval:"+interval);
				if (interval>= 200) {
					if(audioTs>sound.gVideoStartTime+poss0){
						Logger.info("MUSIC_VIDEO_DEBUG",
								"WOWO sync interval:" + interval+",audioTs:"+audioTs+",videoTs:"+videoTs);
						Logger.debug("MUSIC_VIDEO_DEBUG","WOWO sync the music? :path:"+sound.path);
						Logger.debug("MUSIC_VIDEO_DEBUG","WOWO sync the music? :mCurrentPath:"+currentPath);
						// Compares references, so the reseek happens only when sound.path is the
						// same String object that initPlayer stored.
						if(sound.path==currentPath){
						seekAudio2(videoTs, true);
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}
	//开启音频播放
	public synchronized void startPlayback() {
		Logger.info("AudioClipService", "startPlay");
		if(soundClips==null)return;

		//如果播放标识为false，表示，需要启动音频播放
		seekPlaying = true;
		//停止上一次音频播放
		stopTimer();
		timer = new Timer(true);//重新交给后台线程来控制时间
		playTask = new PlaybackTimerTask();
		timer.schedule(playTask, 0, 50);
	}
	//放入音频片段
	public synchronized void setSoundClips(ArrayList<SoundEntity> soundClips) {
		this.soundClips = soundClips;
		//每次放入新的音频片段就重置当前时间为0
		currentTime = 0;
		if(this.soundClips!=null){
			Logger.info("AudioClipService","mSoundClips--->"+ this.soundClips.size());
			for(SoundEntity tmpEntity:this.soundClips){
				Logger.info("AudioClipService","mSoundClips--->"+tmpEntity.gVideoStartTime+
						 "--"+tmpEntity.start_time+"--"+tmpEntity.gVideoEndTime);
			}
		}
	}
	//放入当前所属的渲染view
	public void setView(RenderView myView) {
		this.view = myView;
	}
	//定位音频播放位置
	public synchronized boolean seekAudio2(int pos, boolean playAfterSeek) {
		Logger.info("AudioClipService", "seekAudio()player:android.media.MediaPlayer@43aacd48 render_time: "+pos+" | isPlaying: "+playAfterSeek);
		//直接赋值
		seekPlaying = playAfterSeek;
		//运算
		currentTime = pos;
		SoundEntity sound = findEntityAt(currentTime);
		//过滤掉不相关的音频，释放之前的音频资源
		if (sound == null) {
			releasePlayer();
			return false;
		} else{
			if (sound.equals(currentEntity)) {
				//更换当前需要播放的音频片段
				if (mediaPlayer != null) {
					//依然是之前的音频，跳到音频同步部位，继续播放
					int judge=sound.end_time-sound.start_time;
					int poss_offset=0;
					if (judge>0) {
						// round robin within the audio clip
						poss_offset = currentTime-sound.gVideoStartTime;
						poss_offset= poss_offset%judge;
					}
					try {
						if (!seekPlaying&&mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
						}
						mediaPlayer.seekTo(sound.start_time+poss_offset);
					} catch (Exception er) {
						// A failed seek resets and drops the player, so the next timer tick
						// creates a new one through initPlayer.
						mediaPlayer.reset();
						mediaPlayer=null;
						er.printStackTrace();
					}
				}
				return playAfterSeek;
			}else{
				//获取到了一个新的音频
				currentEntity = sound;
				initPlayer(currentEntity, PlayMode.SEEK);
				return playAfterSeek;
			}
		}

	}
		
	/**
	 * Returns the first clip in list order whose half-open range [gVideoStartTime, gVideoEndTime)
	 * holds the time, or null when none does or no list is set.
	 */
	public SoundEntity findEntityAt(int time) {
		if (soundClips == null)return null;
		for (SoundEntity entity : soundClips) {
			if (time >= entity.gVideoStartTime && time < entity.gVideoEndTime) {
				return entity;
			}
		}
		return null;
	}
	//暂停播放音频片段
	public synchronized void pausePlayback() {
		Logger.info("AudioClipService", "pausePlay");
		//停止上一次音频播放
		stopTimer();
		if (mediaPlayer != null) {
			try {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	//内部类，用来处理时间同步和重定位
	private class PlaybackTimerTask extends TimerTask {
		@Override
		public void run() {
			Logger.info("AudioClipService", "Timeline--->"
					+ currentTime + " | seekPlaying:"
					+ seekPlaying + " myView:" + view);
			try
			{
				if(view==null)
				{
					//启动播放器的事件源是 View
					//view已销毁，则停止音频播放
					if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					stopTimer();
					return;
				}
				SoundEntity entity = AudioClipService.this.findEntityAt(currentTime);
				// Releases 75 ms before the clip's timeline end. Example: with gVideoEndTime
				// 20000, a currentTime of 19930 gives 20005, which is past the end.
				if (currentEntity!=null&&currentTime+75 > currentEntity.gVideoEndTime) {
					releasePlayer();
					return;
				}

				if (entity == null) {
					AudioClipService.this.releasePlayer();
					return;
				}
				// Resumes a prepared but idle player once the view is active and unblocked.
				if (!view.isRenderBlock && mediaPlayer != null && !mediaPlayer.isPlaying() && !preparing && entity != null
						&& view.isRenderActive()) {
					mediaPlayer.start();
				}

				checkAudioSync();
				//若播放标识已暂停，就叫音频播放器暂停播放
				if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
					// A playing player is paused while seeking is off or the view cannot render.
					if (!seekPlaying||view.isRenderBlock||!view.isRenderActive()) {
						mediaPlayer.pause();
						return;
					}
					int pos = mediaPlayer.getCurrentPosition();
					int dura=mediaPlayer.getDuration();
					int endtime = currentEntity.end_time;
					int sdura=(currentEntity.end_time-currentEntity.start_time);
					int axisDura=(currentEntity.gVideoEndTime-currentEntity.gVideoStartTime);
					// Clamps the end when the timeline span is shorter than the trimmed source.
					// Example: start 2000, end 8000 (sdura 6000) placed on 10000–14000 (axisDura
					// 4000) gives endtime 6000.
					if(axisDura<sdura){
						endtime=currentEntity.start_time+axisDura;
					}
					Logger.info("AudioClipService", "seekPlaying: "+seekPlaying+" playPos:"+pos+"---" + "end_time:"
							+ currentEntity.end_time+"|"+endtime+"---" + "start_time:"
							+ currentEntity.start_time +"---"+"length:"
							+dura+"---"+"axisDura:"
							+axisDura+"---"+"clipDura:"
							+sdura+"---"+"gStart:"
							+ currentEntity.gVideoStartTime +" | gVideoStartTimeLine:"+ currentTime +"---" +"gEnd:"+ currentEntity.gVideoEndTime);
					// Looks 60 ms ahead, one 50 ms tick plus 10, so the end is caught before the
					// next tick passes it.
					pos += 50;
					pos += 10;
					if(pos>=endtime){
						//arrived
						Logger.info("AudioClipService", "reach end_time"+currentEntity.end_time);
						if (currentEntity.isLoop) {
							// Past the file's duration, the player jumps back to the trim start;
							// before that, it jumps back only when more than one clip length of
							// timeline has passed.
							if(pos>=currentEntity.duration){
								// loop to start
								mediaPlayer.seekTo(currentEntity.start_time);
							}else{
								int tail=currentTime-currentEntity.gVideoStartTime;
								if(tail>sdura){
									//仅仅是最大运行结束时间，还有剩余音频，则定位到音频的起点
									Logger.info("AudioClipService", "reach maxTimeline"+currentTime);
									mediaPlayer.seekTo(currentEntity.start_time);
								}
							}
							
						} else {
							Logger.info("AudioClipService", "不执行循环");
						}
					}else {
						if (entity==null) {
							return;
						}
						if (preparing) {
							return;
						}
						// Compares references; a different clip under currentTime replaces the
						// loaded one in NORMAL mode.
						if (entity != currentEntity) {
							AudioClipService.this.releasePlayer();
							currentEntity = entity;
							AudioClipService.this.initPlayer(currentEntity, PlayMode.NORMAL);
						}
					}
				} else {
					// This branch handles a player that is missing or not playing, with no prepare
					// pending; it loads the clip under currentTime again.
					if (entity==null) {
						return;
					}
					if (preparing) {
						return;
					}
					currentEntity = entity;
					AudioClipService.this.initPlayer(currentEntity, PlayMode.NORMAL);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * Returns 1 when prepare() completes without throwing, and 0 when a prepare is already pending
	 * or any step throws. It reuses an existing player through stop and reset, and prepare()
	 * blocks the calling thread. playMode is set before preparing so that onPrepared sees it.
	 */
	private synchronized int initPlayer(SoundEntity entity, PlayMode flag) {
		Logger.info("AudioClipService", "AudioDebug AudioClipService.initPlayer---1");
		if (preparing) {
			return 0;
		}
		preparing=true;
		playMode = flag;
		Logger.info("AudioClipService", "AudioDebug AudioClipService.initPlayer---2");
		try {
			//stop player
			if (mediaPlayer!=null) {
				try{
					mediaPlayer.stop();
				}catch(Exception er){er.printStackTrace();}
			}

			currentEntity=entity;
			//init and prepare player
			if (mediaPlayer==null) {
				mediaPlayer = new MediaPlayer();
			}else{
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(entity.path);
			FxVolumeManager.resetPlayerVolume(mediaPlayer);

			currentPath = entity.path;
			if (!FxVolumeManager.getInstance().startGradualVolume(
					mediaPlayer,entity, 1, 1)) {
				// Used only when FxVolumeManager does not start a gradual volume. Example:
				// musicset_video 30 gives 0.7 on both channels.
				mediaPlayer.setVolume(
						(float) (100 - entity.musicset_video) / 100,
						(float) (100 - entity.musicset_video) / 100);
				Logger.info(null,"AudioTest AudioCLipService setVolume volume1:"+(float) (100 - entity.musicset_video) / 100);
			}
			mediaPlayer.setLooping(entity.isLoop);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.prepare();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			preparing = false;
			return 0;
		}
	}

	/**
	 * Clamps each channel to 0–1, so 1.4 becomes 1 and -0.2 becomes 0. Returns false when there is
	 * no player or setVolume throws.
	 */
	public boolean  setVolume(float vl,float vr){
		if (mediaPlayer!=null) {
			if (vl<0) {
				vl=0;
			}else if (vl>1) {
				vl=1f;
			}
			if (vr<0) {
				vr=0;
			}else if (vr>1) {
				vr=1f;
			}
			try{
				Logger.info(null,"AudioTest AudioCLipService setVolume volume2:"+vl);
				mediaPlayer.setVolume(vl, vr);
				return true;
			}catch(Exception er){
				er.printStackTrace();
				return false;
			}
		}else{
			return false;
		}
	}
	//设置混合器，让当前的服务知道混合器包含有哪些视频和音频片段
	public void setTimeline(EditorDataManager timeline2, int curTime) {
		currentTime = curTime;
		timeline = timeline2;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// 1 is the value of Service.START_STICKY.
		return 1;
	}
}
