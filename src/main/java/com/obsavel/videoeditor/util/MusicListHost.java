/*
 * Shows a full-screen music trimming panel as a window over the current activity. The user picks a
 * start and end point in a track played by a MediaPlayer the caller supplies, and results go to a
 * MusicListListener. Callers set the track with setMusicInfo, then openDialog adds the view, and
 * bindViews wires the range bar and the play, OK, cancel and duration buttons. start_time and
 * end_time are milliseconds shared by the range bar, the duration dialog, updateProgress and
 * confirmMusic. Results use type 3 for a range change carrying music_start and music_end, type 2
 * for a confirmed SoundEntity under item, and type 0 for dismissal.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.database.MusicHistoryDao;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.SoundEntity;

public class MusicListHost
{
	private Context context;
	private WindowManager wm;
	private  Button dialogOkBtn;
	private  LinearLayout dialogCancelBtn;
	/**
	 * The same LayoutParams object is reused and rewritten on every showDialog.
	 */
	private LayoutParams wmParams = new LayoutParams();
	private LayoutInflater layoutInflater;
	private View mView;
	private   TextView dialogMusicName, startTime, endTime;
	private  Button playBtn, durationBtn;
	private   ImageView loopBtn;
	private   MusicRangeSeekBar mRangeSeekBarView;
	/**
	 * Supplied by the caller and only read, paused, started, seeked or stopped here.
	 * setMediaPlayer never replaces a player already set.
	 */
	private MediaPlayer mPlayer;
	private  String TAG = "MusicSetHelper";
	private  MusicInfo info;
	private  MusicListHost.MusicListListener listener;
	private boolean isLoop = true;
	/**
	 * Milliseconds into the track. Both bounds are reset to the whole track each time the views
	 * are bound.
	 */
	private int start_time = 0;
	private  int end_time = 0;
	/**
	 * Copied into the confirmed SoundEntity as musicset_video, and set to 50 on every bind.
	 */
	private  int videoVolume = 50;
	/**
	 * Set by openDialog and cleared by dismiss. It reflects the request to open, not whether the
	 * window was actually added.
	 */
	private   boolean mIsDilaogOpen = false;
	/**
	 * Compared case-insensitively with "editor_mode_easy" when OK is pressed, to log a separate
	 * event.
	 */
	private String editorClipMode="";
	/**
	 * 历史记录数据库操作类
	 */
	private MusicHistoryDao musicStore;
	
	public interface MusicListListener
	{
		/**
		 * Every call here passes choice 0; type and the intent extras tell the events apart.
		 */
		public  void onResult(int choice, int type, Intent intent);
	}

	public MusicListHost(Context c, MediaPlayer player, MusicListListener listener, MusicHistoryDao musicHistoryDao)
	{
		this.context = c;
		this.mPlayer = player;
		this.listener = listener;
		this.musicStore = musicHistoryDao;
	}
	/**
	 * 打开window窗口
	 */
	private void showDialog()
	{
		// The context must be an Activity, since the cast throws otherwise, and that activity must
		// be neither finishing nor destroyed. If not, only an error toast is shown.
		if (context != null && mPlayer != null && !((Activity) context).isFinishing()&&!VideoEditorApplication.isActivityDestroyed((Activity) this.context))
		{
			// The view is inflated once and reused, so later opens rebind the same view.
			if (layoutInflater == null)
			{
				layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
				mView = layoutInflater.inflate(R.layout.dialog_bottom_music_setting, null);
			}
			if (wm == null)
			{
				wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
			}
			wmParams.type = LayoutParams.TYPE_APPLICATION;
			wmParams.format = PixelFormat.TRANSLUCENT;
			// Not focusable, so key input such as the back button goes to the activity behind the
			// panel.
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.flags |= LayoutParams.FLAG_FULLSCREEN;
			wmParams.gravity = Gravity.CENTER;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams.width = LayoutParams.MATCH_PARENT;
			wmParams.height = LayoutParams.MATCH_PARENT;
			// Adding only when the view has no parent keeps an already shown panel from being
			// added twice. bindViews still runs and resets the range.
			if (mView.getParent() == null)
			{
				try
				{
					wm.addView(mView, wmParams);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ToastManager.show("Open Error!", Toast.LENGTH_SHORT);
					return;
				}
			}
			bindViews(mView);
		}
		else
		{
			ToastManager.show("Open Error!", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 展示时长选择窗口
	 */
	private void showDurationSelector()
	{
		MediaPlayer player = mPlayer;
        if(player == null){
            return;
        }
		// The dialog gets the current playback position, derived from the bar's fractional
		// progress across the selected range, plus the bounds 0 to the track length and the
		// current start and end. Example: progress 0.5 over 2000 to 6000 ms passes 4000.
		DialogUtils.showDurationInputDialog(context, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	boolean isChange = false;
                // The dialog returns the chosen start and end in milliseconds through the clicked
                // view's tag.
                int[] durations = (int[]) v.getTag();
                if(durations[0] != start_time){
                	start_time = durations[0];
                	startTime.setText(SystemUtility.getTimeMinSecFormt(start_time));
					// The bar takes normalized positions, so times are divided by the track
					// length. Example: 3000 ms of a 12000 ms track becomes 0.25.
					mRangeSeekBarView.setNormalizedMinValue((float) start_time / mPlayer.getDuration());
                    isChange = true;
                }
                if(durations[1] != end_time){
                	end_time = durations[1];
                    mRangeSeekBarView.setNormalizedMaxValue((float) end_time / mPlayer.getDuration());
                	endTime.setText(SystemUtility.getTimeMinSecFormt(end_time));
                    isChange = true;
                }
                // Only an actual change seeks the player back to the new start, resets the bar
                // progress and notifies the listener with type 3.
                if(isChange){
					//进行FastSetting时间设置统计
					AnalyticsUtil.trackEvent("使用FastSetting", new JSONObject());
                	mPlayer.seekTo(start_time);
                	mRangeSeekBarView.setProgress(0);
					if(listener !=null)
					{
						Intent intent = new Intent();
						intent.putExtra("music_start", start_time);
						intent.putExtra("music_end", end_time);
						listener.onResult(0, 3, intent);
					}
					// While paused, the tip shows the selected length instead of a playback time.
					if(!mPlayer.isPlaying()){
						tv_tipText.setText(SystemUtility.getTimeMinSecFormt(end_time-start_time));
					}
                }
            }
        }, null, (int) (mRangeSeekBarView.getProgress() * (end_time - start_time))
                + start_time, 0, mPlayer.getDuration(), start_time, end_time,
        		false, 0, 7);
	}
	
	/**
	 * 打开自定义Dialog
	 */
	public void openDialog()
	{
		// Nothing opens without a track path, so setMusicInfo must be called first.
		if (info != null && info.path != null)
		{
			mIsDilaogOpen = true;
			showDialog();
		}
	}

	public boolean isDialogShowing()
	{
		return mIsDilaogOpen;
	}

	public void setMusicInfo(MusicInfo info,String editorClipMode)
	{
		this.info = info;
		this.editorClipMode= editorClipMode;
	}

	public void setMediaPlayer(MediaPlayer player)
	{
		// Only the first non-null player is kept; later calls cannot swap it.
		if (player != null && mPlayer == null)
		{
			mPlayer = player;
		}
	}


	/**
	 * Records whether playback was running when a thumb was pressed, so it can resume after
	 * release.
	 */
	private boolean musicSetIsPlayer;

	private TextView tv_tipText;
	/**
	 * 绑定自定义View事件
	 * 
	 * @param vi
	 */
	private void bindViews(View vi)
	{
		startTime = (TextView) vi.findViewById(R.id.tx_music_starttime);
		endTime = (TextView) vi.findViewById(R.id.tx_music_endtime);
		dialogMusicName = (TextView) vi.findViewById(R.id.tv_musicsetting_name);
		tv_tipText = (TextView) vi.findViewById(R.id.tv_touch_tip);
		playBtn = (Button) vi.findViewById(R.id.bt_musicsetting_item_play);
		dialogOkBtn = (Button) vi.findViewById(R.id.bt_dialog_ok);
		dialogCancelBtn = (LinearLayout) vi.findViewById(R.id.bt_dialog_cancel);
		mRangeSeekBarView = (MusicRangeSeekBar) vi.findViewById(R.id.music_rangeseekbar);
		View.OnClickListener clickListener = new ButtonClickListener();
		dialogCancelBtn.setOnClickListener(clickListener);
		dialogOkBtn.setOnClickListener(clickListener);
		playBtn.setOnClickListener(clickListener);
		
		playBtn.setSelected(true);

		if (info != null)
		{

			dialogMusicName.setText(info.name);
			try
			{
				end_time = mPlayer.getDuration();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			videoVolume = 50;
		}

		// The bar reports values as percentages from 0 to 100, which are converted to milliseconds
		// of the track.
		mRangeSeekBarView
				.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>()
				{
					@Override
					public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int pressedThumbIndex,
															Number minValue, Number maxValue, int type)
					{		
						// -1 means no thumb is pressed, so there is nothing to update.
						if(pressedThumbIndex == -1){
							return;
						}
						// On press the player pauses and its prior state is saved. On move, up or
						// cancel the times are recomputed.
						if (type == MotionEvent.ACTION_DOWN)
						{
							musicSetIsPlayer = mPlayer.isPlaying();
							mPlayer.pause();
							mRangeSeekBarView.setProgress(0);
						}else{
							int duration = 0;
							try
							{
								duration = mPlayer.getDuration();
							}
							catch (Exception e1)
							{
								Logger.error(TAG, e1.toString());
								return;
							}
							// Example: min 25 and max 50 on a 12000 ms track give 3000 to 6000 ms.
							start_time = (int) (minValue.floatValue() / 100 * duration);
							end_time = (int) (maxValue.floatValue() / 100 * duration);
							Float f = maxValue.floatValue();
							// A range under one second is widened to one second. Dragging the left
							// thumb pushes the end right, and dragging the right thumb pulls the
							// start left. Hitting either end of the track pins the range to its
							// first or last second. Example: start 11800 and end 12000 of 12000
							// with the left thumb gives end 12800, which is clamped to 12000 with
							// start 11000.
							if(end_time-start_time<1000){
								if(pressedThumbIndex==0){//滑动嘀油标为最左
									end_time +=1000;
									if(end_time > duration){
										end_time = duration;
										start_time = duration -1000;
										mRangeSeekBarView.setNormalizedMinValue(start_time / (float)duration);
									}
									mRangeSeekBarView.setNormalizedMaxValue(end_time / (float) duration);
								}else{//嘀油标为最右
									start_time -= 1000;
									if(start_time<0){
										start_time = 0;
										end_time = 1000;
										mRangeSeekBarView.setNormalizedMaxValue(end_time / (float) duration);
									}
									mRangeSeekBarView.setNormalizedMinValue(start_time / (float) duration);
								}
								
							}
							
							startTime.setText(SystemUtility.getTimeMinSecFormt(start_time));
							endTime.setText(SystemUtility.getTimeMinSecFormt(end_time));
							tv_tipText.setText(SystemUtility.getTimeMinSecFormt(end_time-start_time));
							// Only release or cancel notifies the listener; moves just update the
							// labels.
							if (type == MotionEvent.ACTION_UP || type == MotionEvent.ACTION_CANCEL)
							{
								// Seeking and resuming sit inside the listener check, so with no
								// listener the player stays paused.
								if (listener != null)
								{
									Intent intent = new Intent();
									intent.putExtra("music_start", start_time);
									intent.putExtra("music_end", end_time);
									listener.onResult(0, 3, intent);
									mPlayer.seekTo(start_time);
									if(musicSetIsPlayer)
									{
										tv_tipText.setText(SystemUtility.getTimeMinSecFormt(start_time));
										mPlayer.start();
									}
								}
							}
						}
					}
				});

		// Each bind resets the bar and the times to the whole track, discarding any earlier
		// selection on screen.
		mRangeSeekBarView.setNormalizedMinValue(0d);
		mRangeSeekBarView.setNormalizedMaxValue(1d);
		start_time = 0;
		end_time = mPlayer.getDuration();
		startTime.setText(SystemUtility.getTimeMinSecFormt(start_time));
		endTime.setText(SystemUtility.getTimeMinSecFormt(end_time));
		
		durationBtn = (Button) vi.findViewById(R.id.bt_duration_selection);
        durationBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showDurationSelector();
            }
        });
	}

	public void dismiss()
	{
		mIsDilaogOpen = false;
		// Only a playing player is stopped; a paused one is left as it is.
		if (mPlayer != null && mPlayer != null && mPlayer.isPlaying())
		{
			mPlayer.stop();
		}
		if (wm != null && mView != null)
		{
			try
			{
				// removeViewImmediate throws if the view is not attached, for example after OK has
				// already removed it. The error is only logged.
				wm.removeViewImmediate(mView);
			}
			catch (Exception e)
			{
				Logger.error(TAG, e.toString());
			}
		}
		// Reports type 0 with no intent, whether or not the view was shown.
		listener.onResult(0, 0, null);
	}

	private void confirmMusic(MusicInfo info, boolean isAdd)
	{
		//判断是否为音频文件
		if(MediaFileUtil.isAudioFile(info.path) && MediaFileUtil.isValidVideo(info.path)){
			SoundEntity item = new SoundEntity();
			item.gVideoStartTime = 0;
			item.name = info.name;
			item.local_path = item.path = info.path;
			item.start_time = start_time;
			// An empty or inverted range falls back to the track length as the end.
			if (end_time <= start_time)
			{
				item.end_time = mPlayer.getDuration();
			}
			else
			{
				item.end_time = end_time;
			}
			item.duration = mPlayer.getDuration();
			item.isLoop = this.isLoop;
			item.musicset_video = videoVolume;
			item.musicTimeStamp = info.musicTimeStamp;
			Intent intent = new Intent();
			intent.putExtra("item", item);
			
			// 添加到数据库
			info.last_time = System.currentTimeMillis();
			// Entries with songId 0 get their duration and formatted time filled from the player
			// before saving.
			if(info.songId == 0){
				info.duration = item.duration;
				info.time = SystemUtility.getTimeMinSecFormt(info.duration);
			}
			// Saved with the current time as last_time, after which the listener receives type 2.
			musicStore.saveMusic(info);

			listener.onResult(0, 2, intent);
			
			//记录手动选择音乐名称
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("音乐名称", info.name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AnalyticsUtil.trackEvent("添加音乐", jsonObject);
		}else{
			mPlayer.stop();
			ToastManager.show(context.getResources().getString(R.string.unsupport_audio_format), -1, 1);
		}

	}

	/**
	 * 刷新播放进度视图信息
	 */
	public void updateProgress(int progress)
	{
		// Progress at or before the start, past the end, or with an empty range is ignored, which
		// also avoids dividing by zero. Example: progress 4000 within 2000 to 6000 sets the bar to
		// 0.5.
		if (progress - start_time > 0 && end_time - start_time > 0)
		{
			if (progress <= end_time)
			{
				tv_tipText.setText(SystemUtility.getTimeMinSecFormt(progress));
				mRangeSeekBarView.setProgress((float) (progress - start_time) / (end_time - start_time));
			}
		}
	}
	
	/**
	 * 按钮监听器
	 */
	public class ButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Logs events and confirms the track, then removes the window directly rather than
			// through dismiss, so no type 0 result follows the type 2 one.
			case R.id.bt_dialog_ok:
				if(editorClipMode.equalsIgnoreCase("editor_mode_easy")){
					AnalyticsEvents.logEventWithValue(context,
							"DUMMY_MUSIC_CHOOSE",info.name);	
				}
				if(MusicActivityNew.isCamera){
					//拍摄时统计选择音乐名称
					AnalyticsEvents.logEventWithValue(context,
							"SHOOT_MUSIC_CHOOSE",info.name);
				}
				confirmMusic(info, false);
				wm.removeViewImmediate(mView);
				break;
			case R.id.bt_dialog_cancel:
				dismiss();
				break;
			case R.id.bt_musicopen_loop:
				isLoop = !isLoop;
				if (isLoop)
				{
					loopBtn.setBackgroundResource(R.drawable.music_setting_loop_open);
				}
				else
				{
					loopBtn.setBackgroundResource(R.drawable.music_setting_loop_close);
				}
				break;
			case R.id.bt_musicsetting_item_play:
				// Pausing keeps the position, but starting always seeks back to the selected start
				// first.
				if (mPlayer.isPlaying())
				{
					mPlayer.pause();
					playBtn.setSelected(false);
					
				}
				else
				{
					mPlayer.seekTo(start_time);
					mPlayer.start();
					playBtn.setSelected(true);
				}
				break;

			default:
				break;
			}
		}

	}
}
