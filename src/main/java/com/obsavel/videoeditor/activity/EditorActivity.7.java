package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.BgSelectAdapter;
import com.obsavel.videoeditor.entity.PositionEntity;
import com.obsavel.videoeditor.entity.TextMaterial;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.AdaptiveDialog;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import app.render.RenderView;
import hl.productor.fxlib.FxConfig;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener,
		MaterialDownloadListener, View.OnClickListener {
	public static int glViewWidth  = 0;
	public static int glViewHeight = 0;
	int      exportState  = 0;
	int      pendingCount = 0;
	Dialog   exportDialog = null;
	SeekBar  exportProgressBar  = null;
	TextView exportProgressText = null;
	boolean  isExporting        = false;
	private FxSoundService      fxSoundService          = null;
	private RenderView          player                  = null;
	private MSeekbarNew         timelineSeekBar;
	private int lastVideoIndex   = -1;
	private TextView currentTimeText;
	private TextView durationText;
	private MediaDatabase mediaDatabase = null;
	private RadioGroup backgroundColorGroup;
	private ProgressWheelDialog fxThemeHelper;
	private float themeStartOffset = 0.0F;
	private float themeEndOffset   = 0.0F;
	private boolean editorFlag;
	private BgSelectAdapter backgroundAdapter;
	private Dialog          loadingDialog;
	private PositionEntity  sceneEntity;
	private RadioGroup modeRadioGroup;
	private LinearLayout exportPanel;
	private LinearLayout alphaPanel;
	private LinearLayout backgroundPanel;
	private boolean filterChanged    = false;
	private boolean isPaused;
	private boolean isMediaChanged;
	private boolean isClearingCheck;
	private int     clipIndexCache;
	private RelativeLayout bottomBar;
	public  Context        context;
	private TextView musicVolumeText;

	// update Theme title dialog
	private void showThemeTitleDialog() {
		if (null == player || null == mediaDatabase.getFxThemeU3DEntity()) {
			return;
		}
		if (themeStartOffset < 0 && themeEndOffset < 0) {
			return;
		}
		if (player.isRenderActive()) {
			resumeEditing();
		}
		TextMaterial titleMat = null;
		TextMaterial tailMat  = null;
		for (TextMaterial mat : mediaDatabase.getFxThemeU3DEntity()
		                                     .u3dThemeEffectArr) {
			// type 3 is the theme title, type 4 the theme tail
			if (3 == mat.type) {
				titleMat = mat;
			} else if (4 == mat.type) {
				tailMat = mat;
			}
		}
		final boolean startFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
		final boolean endFlag   = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
		final TextMaterial titleMaterial = titleMat;
		final TextMaterial tailMaterial  = tailMat;
		View.OnClickListener dialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object[] obj = (Object[]) v.getTag();
				boolean titleChanged = false;
				boolean hasFlagChanged = false;
				if (null != titleMaterial) {
					boolean isModified = (Boolean) obj[2];
					if (startFlag != isModified) {
						hasFlagChanged = true;
						mediaDatabase.getFxThemeU3DEntity().clipStartFlag = isModified;
					}
					String text = obj[0].toString();
					if (!text.equals(titleMaterial.textTitle)) {
						titleChanged = true;
						titleMaterial.textTitle = text;
						BitmapUtils.writeTextBitmap(mediaDatabase
								.getFxThemeU3DEntity()
								.u3dThemePath, titleMaterial);
						mediaDatabase.themeTitle = titleMaterial.textTitle;
					}
				}
				if (null != tailMaterial) {
					boolean isModified = (Boolean) obj[3];
					if (endFlag != isModified) {
						hasFlagChanged = true;
						mediaDatabase.getFxThemeU3DEntity().clipEndFlag = isModified;
					}
					String text = obj[1].toString();
					if (!text.equals(tailMaterial.textTitle)) {
						titleChanged = true;
						tailMaterial.textTitle = text;
						BitmapUtils.writeTextBitmap(mediaDatabase
								.getFxThemeU3DEntity()
								.u3dThemePath, tailMaterial);
						mediaDatabase.themeTail = tailMaterial.textTitle;
					}
				}

				if (titleChanged || hasFlagChanged) {
					if (hasFlagChanged) {
						mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), titleChanged);
					}
					filterChanged = true;
					player.seekRender(0.0F);
					MediaClip clip = mediaDatabase.getClip(0);
					if (null != clip) {
						player.seekTo(clip.getTrimStartTime());
					}
					if (null != messageHandler) {
						messageHandler.sendEmptyMessage(47);
					}
					AnalyticsEvents.logEvent(context, "THEME_TITLE_CHANGED");
				}

			}
		};

		String title = null;
		if (null != titleMat && titleMat.textWhRatio > 0) {
			title = titleMat.textTitle;
			if (null == title) {
				title = "";
			}
		}
		String tail = null;
		if (null != tailMat && tailMat.textWhRatio > 0) {
			tail = tailMat.textTitle;
			if (null == tail) {
				tail = "";
			}
		}
		AnalyticsEvents.logEvent(context, "CLICK_THEME_TITLE");
		DialogUtils.showThemeTitleInputDialog(context,
				dialogListener,
				null,
				title,
				tail,
				startFlag,
				endFlag);
	}

	private void showBackgroundColorDialog() {
		int seletedIndex = -1;

		int mode = mediaDatabase.background_color;
		if (mode == 1) {
			seletedIndex = 1;
		} else if (mode == 2) {
			seletedIndex = 2;
		} else if (mode == 3) {
			seletedIndex = 0;
		}
		VideoEditorApplication.getInstance().selectBackground(mode);

		backgroundAdapter = new BgSelectAdapter(context, VideoEditorApplication.getInstance().getBackgroundList());
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sceneEntity = VideoEditorApplication.getInstance().getBackgroundList().get(position);
				if (sceneEntity.selected) {
					return;
				}
				VideoEditorApplication.getInstance().selectBackground(position + 4);
				backgroundAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundList());
				isClearingCheck = true;
				backgroundColorGroup.clearCheck();
				isClearingCheck = false;
			}
		};
		RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!isClearingCheck) {
					VideoEditorApplication.getInstance().selectBackground(0);
					backgroundAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundList());
				}
			}
		};
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (Integer.valueOf(v.getTag().toString())) {
				case R.id.rb_0:
					if (FxConfig.graphicsMode != 3) {
						AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
						Prefs.setVideoBackground(context, 3);
						FxConfig.enableS = true;
						FxConfig.graphicsMode = 3;
						applyBackgroundColor2();
					}
					break;
				case R.id.rb_1:
					if (FxConfig.graphicsMode != 1) {
						AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
						Prefs.setVideoBackground(context, 1);
						FxConfig.enableS = false;
						FxConfig.graphicsMode = 1;
						applyBackgroundColor2();
					}
					break;
				case R.id.rb_2:
					if (FxConfig.graphicsMode != 2) {
						AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
						Prefs.setVideoBackground(context, 2);
						FxConfig.enableS = false;
						FxConfig.graphicsMode = 2;
						applyBackgroundColor2();
					}
					break;
				default:
					if (null == sceneEntity) {
						sceneEntity = VideoEditorApplication.getInstance().findBackground(FxConfig.graphicsMode);
					}
					if (FxConfig.graphicsMode != sceneEntity.colorMode) {
						Prefs.setVideoBackground(context, sceneEntity.colorMode);
						FxConfig.enableS = false;
						FxConfig.graphicsMode = sceneEntity.colorMode;
						applyBackgroundColor2();
					}
					break;
				}
				saveMediaDatabase();
			}
		};

		loadingDialog = DialogUtils.showBackgroundColorDialog(context,
				seletedIndex,
				backgroundAdapter,
				onItemClickListener,
				null,
				onClickListener);
		backgroundColorGroup = (RadioGroup) loadingDialog.findViewById(R.id.rg_group);
		backgroundColorGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	private void showExportDialog2() {
		if(exportDialog != null && exportDialog.isShowing()) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_export, null);
		exportDialog = null;
		exportDialog = new AdaptiveDialog(this, R.style.fade_dialog_style);
		exportDialog.setContentView(view);

		exportDialog.setCanceledOnTouchOutside(false);

		exportProgressBar = (SeekBar) view.findViewById(R.id.progressBar1);
		exportProgressBar.setClickable(false);
		exportProgressBar.setEnabled(false);
		exportProgressBar.setFocusableInTouchMode(false);

		exportProgressText = (TextView) view.findViewById(R.id.textView1);
		exportProgressBar.setMax(100);
		exportProgressBar.setProgress(0);

		Button closebtn = (Button) view.findViewById(R.id.bt_dialog_ok);
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abortExport();
			}
		});
		exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_UP) {
					abortExport();
				}

				return false;
			}
		});
		exportDialog.setCancelable(false);
		exportDialog.show();
	}

	/**
	 * show loading dialog
	 */
	private void showLoadingDialog() {
		try {
			if (!isFinishing()) {
				if (null != fxThemeHelper && !fxThemeHelper.isShowing()) {
					fxThemeHelper.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Editor video resolution setting interface with sizes of their respective.
	 */
	private void showVideoSizeDialog() {
		final Dialog dialog = DialogUtils.showProgressDialog(context);
		exportPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_wide_mode);
		alphaPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_square_mode);
		backgroundPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_vertical_mode);
		ImageView iv_square_mode = (ImageView) dialog.findViewById(R.id.iv_settings_square_mode);
		TextView tv_square_mode = (TextView) dialog.findViewById(R.id.tv_settings_square_mode);
		ImageView iv_vertical_mode = (ImageView) dialog.findViewById(R.id.iv_settings_vertical_mode);
		TextView tv_vertical_mode = (TextView) dialog.findViewById(R.id.tv_settings_vertical_mode);
		Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		if (glViewHeight == glViewWidth) {
			alphaPanel.setSelected(true);
		} else if (glViewHeight > glViewWidth) {
			backgroundPanel.setSelected(true);
		} else if (glViewHeight < glViewWidth) {
			exportPanel.setSelected(true);
		}

		int clipType = (Integer) mediaDatabase.getClipType()[0];
		if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
				&& !mediaDatabase.getIsThemeSupportSize(3)) {
			exportPanel.setSelected(true);
			alphaPanel.setEnabled(false);
			iv_square_mode.setImageResource(R.drawable.resolution_btn_squaremode_unable);
			tv_square_mode.setTextColor(getResources().getColor(R.color.unable_gray));
			backgroundPanel.setEnabled(false);
			iv_vertical_mode.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			tv_vertical_mode.setTextColor(getResources().getColor(R.color.unable_gray));
		} else {
			if (clipType == 2) {
				if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
						&& mediaDatabase.getIsThemeSupportSize(3)) {
					iv_vertical_mode.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
					tv_vertical_mode.setTextColor(getResources().getColor(R.color.unable_gray));
					backgroundPanel.setEnabled(false);
				}
			} else {
				iv_vertical_mode.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
				tv_vertical_mode.setTextColor(getResources().getColor(R.color.unable_gray));
				backgroundPanel.setEnabled(false);
			}
		}

		lastVideoIndex = -1;
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_settings_wide_mode:
					lastVideoIndex = 0;
					exportPanel.setSelected(true);
					alphaPanel.setSelected(false);
					backgroundPanel.setSelected(false);
					break;
				case R.id.ll_settings_square_mode:
					lastVideoIndex = 1;
					exportPanel.setSelected(false);
					alphaPanel.setSelected(true);
					backgroundPanel.setSelected(false);
					break;
				case R.id.ll_settings_vertical_mode:
					lastVideoIndex = 2;
					exportPanel.setSelected(false);
					alphaPanel.setSelected(false);
					backgroundPanel.setSelected(true);
					break;
				case R.id.bt_dialog_ok:
					dialog.dismiss();
					// 0 = widescreen, 1 = square, 2 = vertical
					switch (lastVideoIndex) {
					case 0:
						if (mediaDatabase.videoMode != 0) {
							AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
							mediaDatabase.videoMode = 0;
							resetPlaybackState();
						}
						break;
					case 1:
						if (mediaDatabase.videoMode != 1) {
							AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE");
							mediaDatabase.videoMode = 1;
							resetPlaybackState();
						}
						break;
					case 2:
						if (mediaDatabase.videoMode != 2) {
							AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
							mediaDatabase.videoMode = 2;
							resetPlaybackState();
						}
						break;
					default:
						break;
					}
					saveMediaDatabase();
					break;
				default:
					break;
				}
			}
		};
		exportPanel.setOnClickListener(onClickListener);
		alphaPanel.setOnClickListener(onClickListener);
		backgroundPanel.setOnClickListener(onClickListener);
		okButton.setOnClickListener(onClickListener);
		dialog.show();
	}

}
