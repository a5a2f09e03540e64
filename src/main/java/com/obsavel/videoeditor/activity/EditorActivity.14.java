package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.BackgroundColorEntity;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.event.EventMessage;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import app.render.RenderView;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements
		View.OnTouchListener,

		SeekBar.OnSeekBarChangeListener, MaterialDownloadListener, View.OnClickListener {
	public static boolean autoFxPending = true;
	public Context context;
	
	boolean isWaitingForSave;

	int exportState = 0;

	float offsetValue = 0;

	private RelativeLayout trimPanel;
	private HorizontalListView musicList;
	private HorizontalListView effectList;
	private HorizontalListView bottomListView;
	private HorizontalListView advanceList;
	private RadioGroup modeRadioGroup;
	private RadioButton editToggle;
	private RadioButton presetMusicToggle;
	private RadioButton radioOptionEight;
	private RadioButton radioOptionNine;
	private ImageView navIndicator;
	private LinearLayout bottomBarLayout;
	private boolean isPaused;
	private Button actionButton;
	private LinearLayout controlBar;

	// 适配器
	private ThemeFilterAdapter fxAdapter;

	// 导航指示器当前的横向位置
	private int currentFxIndex = 0;

	private RenderView player = null;
	private RelativeLayout topLayout;
	private RelativeLayout markerLayout;

	private EditorDataManager mediaController = null;
	private MediaDatabase mediaDatabase = null;

	private MediaClip currentClip = null;

	private float totalDuration = 0;

	private boolean isFirstLoad = false;
	private boolean hasPendingClip = false;
	private boolean fullscreenLocked = false;
	private int lastSeekTarget = -1;
	private boolean filterChanged = false;
	private boolean isRotating = false;

	private boolean needsRefresh;

	public void emptyPublicHook() {
	}

	/**
	 * 初始化工具栏和各个listView
	 */
	private void initViews(String responseBody) {
		navIndicator = (ImageView) findViewById(R.id.editor_nav_indicator_cloud_eye);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams animLp = (LinearLayout.LayoutParams) navIndicator
				.getLayoutParams();
		animLp.width = screenWidth / 4;
		navIndicator.setLayoutParams(animLp);
		initSettingsPanel();

		// 主题列表
		bottomListView = (HorizontalListView) findViewById(R.id.ln_editor_theme_cloud_eye);
		
		// 设置编辑总面版
		LinearLayout editLayout = (LinearLayout) findViewById(R.id.ln_editor_settings_cloud_eye);

		// 新的滤镜控制面板layout
		trimPanel = (RelativeLayout) findViewById(R.id.ln_editor_music_new_cloud_eye);

		// 设置滤镜列表
		effectList = (HorizontalListView) findViewById(R.id.ln_editor_fx_cloud_eye);
		musicList = (HorizontalListView) findViewById(R.id.ln_editor_music_cloud_eye);

		advanceList = (HorizontalListView) findViewById(R.id.ln_editor_advance_cloud_eye);

		ImageView indicatorView = (ImageView) findViewById(R.id.editor_nav_indicator_cloud_eye);
		radioOptionEight = (RadioButton) findViewById(R.id.toolbox_theme_cloud_eye);
		presetMusicToggle = (RadioButton) findViewById(R.id.toolbox_preset_music_cloud_eye);
		editToggle = (RadioButton) findViewById(R.id.toolbox_edit_cloud_eye);
		radioOptionNine = (RadioButton) findViewById(R.id.toolbox_setting_cloud_eye);
		markerLayout = (RelativeLayout) findViewById(R.id.rl_marker_editor_cloud_eye);
		markerLayout.setVisibility(View.VISIBLE);

			initMusicToolbox();

		modeRadioGroup = (RadioGroup) findViewById(R.id.toolbox_group_cloud_eye);

		editToggle.setTextColor(getResources().getColor(R.color.theme_color));
		presetMusicToggle.setTextColor(getResources()
				.getColor(R.color.toolbox_edit_text_color));
		radioOptionEight.setTextColor(getResources()
				.getColor(R.color.toolbox_edit_text_color));
		radioOptionNine.setTextColor(getResources()
				.getColor(R.color.toolbox_edit_text_color));
		editToggle.setChecked(true);
		presetMusicToggle.setChecked(false);
		radioOptionEight.setChecked(false);
		radioOptionNine.setChecked(false);
		modeRadioGroup.setVisibility(View.GONE);
		markerLayout.setVisibility(View.GONE);

		navIndicator.setVisibility(View.GONE);
		updateSecondaryPanels(3, true);

		modeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						isRotating = false;
						TranslateAnimation animation;
						// index of the checked button among the group's children
						int mode = 0;
						switch (checkedId) {
						case R.id.toolbox_theme_cloud_eye:
							radioOptionEight.setTextColor(getResources()
									.getColor(R.color.theme_color));
							presetMusicToggle.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							radioOptionNine.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editToggle.setTextColor(getResources().getColor(
									R.color.toolbox_edit_text_color));
							updateSecondaryPanels(0, true);
							mode = 2;
							AnalyticsEvents
									.logEvent(context, "CLICK_EDITOR_SCREEN_THEME");
							break;
						case R.id.toolbox_edit_cloud_eye:
							radioOptionEight.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							presetMusicToggle.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editToggle.setTextColor(getResources().getColor(
									R.color.theme_color));
							radioOptionNine.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							updateSecondaryPanels(3, true);
							AnalyticsEvents
									.logEvent(context, "CLICK_EDITOR_SCREEN_ADVACNE");
							mode = 0;
							break;
						case R.id.toolbox_preset_music_cloud_eye:
							radioOptionEight.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							presetMusicToggle.setTextColor(getResources()
									.getColor(R.color.theme_color));
							radioOptionNine.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editToggle.setTextColor(getResources().getColor(
									R.color.toolbox_edit_text_color));
							updateSecondaryPanels(2, true);
							mode = 1;
							break;
						case R.id.toolbox_setting_cloud_eye:
							radioOptionEight.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							presetMusicToggle.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editToggle.setTextColor(getResources().getColor(
									R.color.toolbox_edit_text_color));
							radioOptionNine.setTextColor(getResources()
									.getColor(R.color.theme_color));
							updateSecondaryPanels(8, true);
							mode = 3;
							break;
						}
						isWaitingForSave = false;
						lastSeekTarget = mode;
						if (mode == -1) {
							return;
						}
						animation = new TranslateAnimation(currentFxIndex,
								modeRadioGroup.getChildAt(mode).getLeft(), 0, 0);
						animation
								.setInterpolator(new AccelerateDecelerateInterpolator());
						animation
								.setDuration(getResources()
										.getInteger(
												R.integer.slider_anim_duration));
						animation.setFillAfter(true);
						navIndicator.startAnimation(animation);
						currentFxIndex = modeRadioGroup.getChildAt(mode)
								.getLeft();

					}
				});

		// 主题列表
		bottomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onCloudThemeItemClick(parent, view, position, id);
					}
				});
		// 滤镜列表
		effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (player == null) {
					return;
				}
				if (fullscreenLocked) {
					return;
				}
				fxAdapter.setSelectedPosition(position);
				AnalyticsEvents.logEvent(EditorActivity.this,
						FxManager.getFxValueString(FxManager.fxIdToIndex(position),
								3));
				applyFxFilter(position,
						FxManager.SetValuesMode.SET_ALL_SELECT_VALUES, false, true);
			}
		});
		// 配乐列表
		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onSoundItemClick(parent, view, position, id);
			}
		});
		// 高级列表
		advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onAdvanceItemClick(parent, view, position, id);
			}
		});

	}
	private class PlaybackEventHandler implements EventListener{
		/**
		 * 接受事件
		 */
		@Override
		public void onEvent(EventMessage message) {
			switch (message.getCode()) {
			case 6:
			case 7:
			case 8:
			case 9:
				refreshThemeAdapters();
				break;

			default:
				break;
			}
		}
	}

	private void emptyPrivateHook() {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void setPlayPauseState(boolean needsRefresh, boolean showFx) {
		Logger.info("VIDEOSHOW", "$$$ click play/pause button");
		if (player == null || mediaController == null) {
			return;
		}
		if (isPaused) {
			return;
		}
		if (needsRefresh) {
			controlBar.setVisibility(View.VISIBLE);
			resumeEditing();
			return;
		}
		controlBar.setVisibility(View.GONE);
		player.togglePlay();
		if (filterChanged) {
			filterChanged = false;
			isRotating = true;
		} else {
			player.resumeAllPins();
		}
		if (player.getRenderStartTime() != -1) {
			player.setRenderStartTime(-1);
		}
		if (totalDuration <= 0) {
			totalDuration = mediaController.getMediaData().getTotalTime();
		}
		if (player.getRenderTime() < totalDuration - 0.1f) {
			bindAllServices();
		}
	}

	//  滤镜
	public void applyFxFilter(int index, FxManager.SetValuesMode mode,
			boolean isTheme, boolean needRefresh) {
		if (mode == FxManager.SetValuesMode.SET_ONE_SELECT_VALUES) {
			FxFilterEntity fxFilterEntity = new FxFilterEntity();
			fxFilterEntity.index = index;
			fxFilterEntity.startTime = 0;
			fxFilterEntity.endTime = 10000000000f;
			fxFilterEntity.filterId = FxManager.fxIdToIndex(index);
			fxFilterEntity.isTheme = isTheme;
			if (currentClip == null) {
				currentClip = mediaDatabase.getCurrentClip();
				if (currentClip == null) {
					return;
				}
			}
			currentClip.setFxFilter(fxFilterEntity);
			autoFxPending = false;
			mediaDatabase.setFX_CURRENT_VALUES(fxFilterEntity.filterId);
		} else if (mode == FxManager.SetValuesMode.SET_ALL_AUTO_VALUES) {
			int autoValues[];
			autoValues = FxManager.generateFxOrder(mediaDatabase.getClipArray()
					.size(), FxManager.AutoKind.FX_AUTO, isTheme);
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				if (isTheme) {
					if (!needRefresh && clip.fxFilterEntity != null
							&& clip.fxFilterEntity.index > -1) {
						continue;
					}
				}
				Logger.debug("autoValues by FX", autoValues[i] + "");
				FxFilterEntity fxFilterEntity = new FxFilterEntity();
				fxFilterEntity.index = autoValues[i];
				fxFilterEntity.startTime = getClipsStartTime(i) / 1000;
				fxFilterEntity.endTime = fxFilterEntity.startTime
						+ mediaDatabase.getCurrentClip().duration / 1000;
				fxFilterEntity.filterId = FxManager
						.fxIdToIndex(autoValues[i]);
				fxFilterEntity.isTheme = isTheme;
				clip.setFxFilter(fxFilterEntity);
			}
		} else if (mode == FxManager.SetValuesMode.SET_ALL_SELECT_VALUES) {
			FxFilterEntity fxFilterEntity = new FxFilterEntity();
			fxFilterEntity.index = index;
			fxFilterEntity.startTime = 0;
			fxFilterEntity.endTime = 10000000000f;
			fxFilterEntity.isTheme = isTheme;
			if (isTheme) {
				fxFilterEntity.filterId = index;
			} else {
				fxFilterEntity.filterId = FxManager.fxIdToIndex(index);
			}
			ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
			if (clips != null) {
				for (int i = 0; i < clips.size(); i++) {
					MediaClip clip = mediaDatabase.getClipArray().get(i);
					if (isTheme) {
						if (!needRefresh && clip.fxFilterEntity != null
								&& clip.fxFilterEntity.index > -1) {
							continue;
						}
					}
					clip.setFxFilter(fxFilterEntity);
				}
			}
		} else if (mode == FxManager.SetValuesMode.SET_ALL_NULL) {
			FxFilterEntity fxFilterEntity = new FxFilterEntity();
			fxFilterEntity.index = 0;
			fxFilterEntity.filterId = FxManager.fxIdToIndex(0);
			fxFilterEntity.startTime = 0;
			fxFilterEntity.endTime = 10000000000f;
			fxFilterEntity.isTheme = isTheme;
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				clip.setFxFilter(fxFilterEntity);
			}
			mediaDatabase.setFX_CURRENT_VALUES(-1);
		}
		mediaDatabase.setmFilterMode(index);
		if (isTheme) {
			return;
		}
		if (player.isRenderActive()) {
			player.resumeRender();
			player.pauseAllPins();
			releaseClipServices();
		}

		player.seekRender(0f);
		MediaClip clip = mediaDatabase.getClip(0);
		if (clip != null) {
			player.seekTo(clip.getTrimStartTime());
		}
		filterChanged = true;
		if (messageHandler != null) {
			Message msg = messageHandler
					.obtainMessage(10);
			/* 通知处理器 */
			messageHandler.sendMessage(msg);
		}
		saveMediaDatabase();
	}

	private void applyBackgroundColor(FxThemeU3DEntity themeInfo) {
		if (themeInfo == null) {
			if (!FxConfig.enableS) {
				mediaDatabase.background_color = 2;
				FxConfig.graphicsMode = 2;
				FxConfig.defaultIndex = Color.BLACK;
				Prefs.setVideoBackground(context, FxConfig.graphicsMode);

			}

		} else {
			if (!FxConfig.enableS) {

				FxConfig.graphicsMode = mediaDatabase.background_color = themeInfo.backgroundColor;
				FxConfig.enableS = false;

				if (FxConfig.graphicsMode == 1) {
					FxConfig.defaultIndex = Color.WHITE;
				} else if (FxConfig.graphicsMode == 2) {
					FxConfig.defaultIndex = Color.BLACK;
				} else if (FxConfig.graphicsMode == 3) {
					FxConfig.defaultIndex = Color.BLACK;
					FxConfig.enableS = true;
					if (!FxConfig.enableU2) {
						FxConfig.graphicsMode = 2;
						FxConfig.defaultIndex = Color.BLACK;
						FxConfig.enableS = false;
					}

				} else {
					FxConfig.enableS = false;
					FxConfig.defaultIndex = getResources()
							.getColor(
									((BackgroundColorEntity) VideoEditorApplication
											.getInstance()
											.getBackgroundColors()
											.get(FxConfig.graphicsMode - 4))
											.colorResId);

				}
				Prefs.setVideoBackground(context, FxConfig.graphicsMode);
			} else {
				if (!FxConfig.enableU2) {
					FxConfig.graphicsMode = 2;
					FxConfig.defaultIndex = Color.BLACK;
					FxConfig.enableS = false;
				}
			}
		}

	}


	public void selectClip(int index, boolean unselect) {
		if (mediaDatabase != null && index < mediaDatabase.getClipArray().size()) {
			mediaDatabase.setCurrentClip(index);
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
			}
			if (!unselect) {
				syncServicesPosition(-1);
			}
			mediaDatabase.isExecution = true;
		}
	}


	private void updateImageDurations(int imageDuration, int lastSoundSeconds, int totalOriginSeconds , boolean hardCut){
		if(mediaController == null || player == null){
			return;
		}
		int totalSeconds = (int) (mediaController.getMediaData().getTotalTime() * 1000);
		if (totalSeconds == 0) {
			mediaDatabase.getTotalDuration();
		}
	
		ArrayList<MediaClip> clips =  mediaDatabase.getClipArray();
		FxTransEntityNew fxTransEntityNew = null;
		if(clips != null){
			if(hardCut){
				fxTransEntityNew = new FxTransEntityNew();
				int lookUpId = FxManager.fxIdToLookup(0)  ;
				fxTransEntityNew.index = 0;
				fxTransEntityNew.transId = lookUpId;
				mediaDatabase.setTR_CURRENT_VALUES(lookUpId);
			}
			for (MediaClip o : clips) {
				if(!o.isAppendClip && o.mediaType == VideoEditData.IMAGE_TYPE ){
					o.duration = imageDuration;
					o.durationTmp = 0;
					mediaDatabase.isUpDurtion = true;
					if(hardCut){
						o.fxTransEntityNew = fxTransEntityNew;
					}
				
				}
			}
		}
		if(mediaDatabase.getFxThemeU3DEntity() !=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0){
			if(mediaDatabase.getSoundList()!=null && mediaDatabase.getSoundList().size() == 1&& mediaDatabase.getSoundList()
					.get(0).isCamera == false&& mediaDatabase.getSoundList()
							.get(0).isTheme == true) {
				int lastSoundTimeLine = mediaDatabase.getSoundList()
						.get(0).gVideoEndTime;
				if( lastSoundTimeLine >= (totalSeconds-150)){
	
					mediaDatabase.getSoundList()
							.get(0).gVideoEndTime = lastSoundSeconds;

				}
			}
	
		}
		autoFxPending = false;

		player.seekRender(0f);
		MediaClip clip = mediaDatabase.getClip(0);
		if (clip != null) {
			player.seekTo(clip.getTrimStartTime());
		}
		Logger.info("FX_STATE_PLAY_RESET_MEDIABASE","updateBathDuration");
		Message message = new Message();
		message.what = 8;
		if (messageHandler != null) {
			messageHandler.sendMessage(message);
		}
		saveMediaDatabase();

	}

}
