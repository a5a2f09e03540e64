package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.ExportBackgroundConfig;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.FontListResponse;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.common.SubtitleEffect3D;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import app.render.RenderView;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements
		TextTimelineView.TimelineListener, MaterialDownloadListener {
	private static int screenWidth;
	private static int screenHeight;
	public static int glViewWidth;
	public static int glViewHeight;
	private TextView lengthText;
	private TextTimelineView timeline;
	private String editorType;
	private ImageButton playButton;
	private int currentIndex;
	private RelativeLayout rootLayout;
	private FrameLayout commonPreviewContainer;
	private RenderView player;
	private EditorDataManager player2;
	Handler handler;
	private ConfigTextActivity context;
	private PuzzleItem selectedItem;
	FreePuzzleView puzzleView;
	private Button leftButton;
	private Button rightButton;
	private boolean isPuzzleViewReady;
	TextEntity currentText;
	List<String> fontNames;
	private TextView titleTextView;
	Messenger messenger;
	private Handler delayHandler;
	private boolean isEditing;
	List<View> viewList;
	private int[] borderValues;
	RadioGroup radioGroup;
	private MediaDatabase mediaDatabase;
	private FrameLayout container;
	private Button previewButton;
	float currentTime = 0.0F;
	List<String> subtitlePaths = new ArrayList<String>();
	int exportTag = 0;
	boolean hasChanges = false;
	ArrayList<String> pathList = new ArrayList<String>();
	int fallbackHeight = 0;
	int fallbackWidth = 0;
	private FxSoundService soundService = null;
	private float startPosition = 0.0F;
	private int startIndex = 0;

	// Picks the preview size from the clip types, the theme and the title settings.
	private int[] computeVideoSize() {
		if (mediaDatabase == null) {
			return new int[]{0, glViewWidth, glViewHeight};
		}
		ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
		if (mediaClips == null) {
			return new int[]{0, glViewWidth, glViewHeight};
		}
		int width = glViewWidth;
		int height = glViewHeight;
		Object[] VideoLengthSize = mediaDatabase.getClipType();
		int typeS = (Integer) VideoLengthSize[0];
		ArrayList<MediaClipBean> MediaClip = (ArrayList<MediaClipBean>) VideoLengthSize[1];
		int videoMode = mediaDatabase.videoMode;

		if (videoMode == -1
				|| (mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase
						.getIsThemeSupportSize(3))) {
			switch (typeS) {
			case 0:
				videoMode = 0;
				break;
			case 1:
				videoMode = 0;
				break;
			case 2:
				videoMode = 2;
				break;
			case 3:
				videoMode = 1;
				break;
			default:
				break;
			}
		}
		if (mediaDatabase.getFxThemeU3DEntity() == null
				|| mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
			mediaDatabase.videoMode = videoMode;
		}

		System.out.println("videoMode:"+mediaDatabase.videoMode);
		switch (videoMode) {
		case 0:
			if(typeS==2){
				width = screenWidth;
				height = width * 9 / 16;
			}
			else{
				FxConfig.enableU = true;
				width = fallbackWidth;
				int clipCount = MediaClip.size();
				if (clipCount != 0) {
					int maxIndex = 0;
					float maxVideoArea = 0;
					for (int i = 0; i < clipCount; i++) {
						MediaClipBean clip = MediaClip.get(i);
						int currentW = clip.width;
						if (currentW != 0 && clip.orientationType == 0) {
							float tempArea = currentW * 1.0f / clip.height;
							if (tempArea > maxVideoArea) {
								maxVideoArea = tempArea;
								maxIndex = i;
							}
						}
					}
					MediaClipBean widestClip = MediaClip.get(maxIndex);
					if (widestClip.width != 0) {
						height = widestClip.height * width / widestClip.width;
					}
					if((float)height/width<0.5625f){
						height = screenWidth * 9 / 16;
					}
				}
			}
			break;
		case 1:
			width = screenWidth;
			FxConfig.enableU = false;
			FxConfig.disableN = true;
			height = width;
			break;
		case 2:
			FxConfig.enableU = true;
			height = fallbackHeight;
			int clipCount = MediaClip.size();
			if (clipCount != 0) {
				int maxIndex = 0;
				float maxVideoArea = 0;
				for (int i = 0; i < clipCount; i++) {
					MediaClipBean clip = MediaClip.get(i);
					int currentH = clip.height;
					if (currentH != 0) {
						float tempArea = clip.width * 1.0f / currentH;
						if (tempArea > maxVideoArea) {
							maxVideoArea = tempArea;
							maxIndex = i;
						}
					}
				}
				MediaClipBean widestClip = MediaClip.get(maxIndex);
				if (widestClip.width != 0) {
					width = widestClip.width * height / widestClip.height;
				}
			}
			break;
		}
		int matchParent = screenWidth;
		if (width > matchParent) {
			width = matchParent;
		}
		if (height > screenHeight) {
			height = screenHeight;
		}
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			double scaleVideo = width / (float) height;
			width = screenWidth;
			if (scaleVideo <= 10d / 9d) {
				if (!mediaDatabase.getIsThemeSupportSize(3)) {
					height = (int) (width * 3.0 / 4.0);
					FxConfig.disableN = true;
				} else {
					FxConfig.disableN = true;
					height = width;
				}
			} else if (scaleVideo <= 14d / 9d) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.disableN = true;
			} else {
				height = (int) (width * 9.0 / 16.0);
				FxConfig.disableN = true;
			}
		} else if (!mediaDatabase.squareModeEnabled
				&& mediaDatabase.videoMode != 1
				&& mediaDatabase.titleEntity != null
				&& mediaDatabase.titleEntity.foldSize > 0) {
			double scaleVideo = width / (float) height;
			width = screenWidth;
			if (mediaDatabase.titleEntity.foldSize == 1 && width != height) {
				FxConfig.disableN = true;
				height = width;
			} else if (scaleVideo <= 10d / 9d) {
				FxConfig.disableN = true;
				height = width;
			} else if (scaleVideo <= 14d / 9d) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.disableN = true;
				if (!new File(mediaDatabase.titleEntity.themeFilePath + "4")
						.isDirectory()) {
					height = width;
				}
			} else {
				height = (int) (width * 9.0 / 16.0);
				FxConfig.disableN = true;
				if (!new File(mediaDatabase.titleEntity.themeFilePath + "16")
						.isDirectory()) {
					height = width;
				}
			}
		} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
			double scaleVideo = width / (float) height;
			width = screenWidth;
			if (scaleVideo <= 10d / 9d) {
				FxConfig.disableN = true;
				height = width;
			} else if (scaleVideo <= 14d / 9d) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.disableN = true;
			} else {
				height = (int) (width * 9.0 / 16.0);
				FxConfig.disableN = true;
			}
		}
		System.out.println("after videoMode:"+mediaDatabase.videoMode);
		return new int[]{typeS,width, height};
	}

	private void setupPreview() {
		if(editorType!=null&&
				(editorType.equalsIgnoreCase("gif_photo_activity")||
				editorType.equalsIgnoreCase("gif_video_activity"))){
		int[] videosize=computeVideoSize();
		int videoMode=videosize[0];
		 glViewWidth=videosize[1];
		 glViewHeight=videosize[2];
		}
		if (player != null) {
            rootLayout.removeView(player.getRenderView());
			player.releaseBackground();
			player = null;
		}

		FxManager.init();

		if (player2 != null) {
			player2 = null;
		}

        player = new RenderView(this,handler);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        player.getRenderView().setLayoutParams(layoutParams);
		FxManager.setScreenSize(glViewWidth, glViewHeight);
        player.getRenderView().setVisibility(View.VISIBLE);
		rootLayout.removeAllViews();
        rootLayout.addView(player.getRenderView());
		rootLayout.setVisibility(View.VISIBLE);
		puzzleView.setVisibility(View.VISIBLE);
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                glViewWidth, glViewHeight,Gravity.CENTER));

		if (player2 == null) {
			player.seekRender(startPosition);
			player.setExportRange(startIndex,startIndex+1);
            player2 = new EditorDataManager(this,player,handler);
            Message msgVal = new Message();
            msgVal.what = 8;
            if (handler != null)
            {
                handler.sendMessage(msgVal);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player2.getMediaData() != null) {
                            currentTime = player2.getMediaData().getCurrentTime();
                            currentIndex = (int) (currentTime * 1000);
                            timeline.setData(mediaDatabase, currentIndex);
                            timeline.setMEventHandler(delayHandler);
                            lengthText.setText(""+ SystemUtility.getTimeMinSecFormt((int) (currentTime * 1000)));
                            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + currentTime);
                        }
                        playButton.setEnabled(true);
                    }
                });
            }
		}
	}

	private void initPuzzleView() {
		if (handler != null) {
			handler.post(new Thread() {
				@Override
				public void run() {
					currentText.matrix_value = new float[9];
					final PuzzleItem item = puzzleView.addText(currentText.title,
							currentText.border, 0, currentText.effectMode,
							currentText.offset_x, currentText.offset_y);
					puzzleView.setOnItemChangedListener(new FreePuzzleView.OnItemChangedListener() {
						@Override
						public void onItemChanged(PuzzleItem changedItem) {
							onPuzzleItemSelected(changedItem);
						}
					});
					puzzleView.setOnItemClickListener(new FreePuzzleView.OnItemClickListener() {
						@Override
						public void onItemClick(PuzzleItem clickedItem) {
							Log.d("scl", "-----------1111111-------3183");
							toggleMirror();
						}
					});
					currentText.hightLines = item.highLines;
					item.setTextSize(currentText.size);
					item.setTextColor(currentText.color);
					item.setFont(null, currentText.font_type);
					item.setTimeRange((int) (currentText.startTime * 1000.0F),
							(int) (currentText.endTime * 1000.0F));
					puzzleView.setVisibility(View.VISIBLE);
					item.setEditable(false);
					item.setTextId(currentText.TextId);
					item.setOnMatrixChangedListener(new PuzzleItem.OnMatrixChangedListener() {
						@Override
						public void onMatrixChanged(float[] values, Matrix matrix) {
							if (currentText == null) {
								return;
							}
							item.setPosition(currentText.offset_x, currentText.offset_y);
							if (isPuzzleViewReady && (int) item.getCenter().y != currentText.offset_y) {
								isPuzzleViewReady = false;
								Logger.debug("xxw2",
										"OnInitCell centerY:" + item.getCenter().y + "  | textPosY:"
										+ currentText.offset_y);
								puzzleView.updatePosition((float) (int) currentText.offset_x,
										(float) (int) currentText.offset_y);
							}
							item.getMatrix().getValues(currentText.matrix_value);
							PointF center = item.getCenter();
							currentText.offset_x = center.x;
							currentText.offset_y = center.y;
							Message message = new Message();
							message.obj = currentText.effectMode;
							message.what = 13;
							if (handler != null) {
								handler.sendMessage(message);
							}
						}
					});
				}
			});
		}
	}

	private List<SimpleInf> buildSimpleInfList(){
        List<SimpleInf> list = new ArrayList<SimpleInf>();
        pathList = new ArrayList<String>();
        SimpleInf simpleinf = new SimpleInf();
        simpleinf.drawable = R.drawable.theme_down;
        simpleinf.text = getResources().getString(R.string.download_so_ok);
        simpleinf.id = -2;
        list.add(simpleinf);
        pathList.add(SubtitleEffect3D.getString(0, 6));

        SimpleInf simpleinf1 = new SimpleInf();
        simpleinf1.drawable = SubtitleEffect3D.getIntValue(0, 1);
        simpleinf1.text = getResources().getString(
                FxManager.getFxValueInt(0, 2).intValue());
        list.add(simpleinf1);
        pathList.add(SubtitleEffect3D.getString(0, 6));

        List<Material> newMateriallist = VideoEditorApplication.getInstance()
                .getDataManager().materialDao.getMaterialListByType(8);

        int len = newMateriallist.size();
        for(int i=0;i<len;i++){
            Material tempMaterial = newMateriallist.get(i);
            SimpleInf tem = new SimpleInf();
            tem.id = tempMaterial.getId();
            tem.drawable = 0;
            tem.path = tempMaterial.getSave_path();
            if (!tem.path.endsWith(File.separator)) {
                tem.path += File.separator;
            }
            tem.text = tempMaterial.getMaterial_name();
            list.add(tem);
            pathList.add(tem.path);
        }

        // Built-in subtitle effects use the ids for indexes 3 to 23.
        ArrayList<Material> subMaterials = new ArrayList<Material>();
        for (int i = 2; i < 23; i++) {
            SimpleInf simpleinf2 = new SimpleInf();
            int sid = SubtitleEffect3D.toSubtitleId(i + 1);
            simpleinf2.id = sid;
            simpleinf2.drawable = SubtitleEffect3D.getIntValue(sid, 1);
            simpleinf2.text = getResources().getString(SubtitleEffect3D.getIntValue(sid, 2).intValue());

            String subPath = SubtitleEffect3D.getString(sid, 6);
            int needDownload = SubtitleEffect3D.getIntValue(sid, 5);
            if (needDownload == 1 && FileUtil.isFileExist(subPath + "config.json")) {
                needDownload = 0;
            }
            if (needDownload == 1) {
                Material mtemp = new Material();
                mtemp.setId(simpleinf2.id);
                mtemp.setMaterial_name(simpleinf2.text);
                mtemp.setMaterial_type(11);
                mtemp.setMusic_id(simpleinf2.musicId);
                subMaterials.add(mtemp);
                simpleinf2.setMaterial(mtemp);
            }
            simpleinf2.progress = 0;
            simpleinf2.downloadState = needDownload;
            simpleinf2.path = subPath;
            list.add(simpleinf2);
            pathList.add(subPath);
        }

        MaterialDownloadManager.addMaterials(context, subMaterials);
        return list;
    }

    private int[] loadFontIds(){
        if(UserPrefs.getFontList(context).isEmpty()){
            return borderValues;
        }else {
            FontListResponse fontListResponse = new Gson().fromJson(UserPrefs.getFontList(context), FontListResponse.class);
            List<Material>list=fontListResponse.getMateriallist();
            for(Material material:list){
                for(int i=0;i<=ExportBackgroundConfig.emptyStringArray.length-1;i++){

                    if((material.getMaterial_name()!=null&&material.getMaterial_name().equalsIgnoreCase(ExportBackgroundConfig.emptyStringArray[i]))
                            ||((material.getFont_name()!=null&&material.getFont_name().equalsIgnoreCase(ExportBackgroundConfig.emptyStringArray[i])))){
                        borderValues[i]=material.getId();
                        break;
                    }
                }
            }
            return borderValues;
        }
    }

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		delayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					timeline.invalidate();
					break;

				default:
					break;
				}
			}
		};
	}

	private void initButtons(){
        ((Button) findViewById(R.id.bt_add_font)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddFontTipDialog();
            }
        });
        rightButton = (Button)findViewById(R.id.bt_duration_selection);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              showTimeRangeDialog();
            }
        });
        leftButton = (Button)findViewById(R.id.bt_text_set);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(v);
                AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
	}

	public void loadFontList2() {
		fontNames = new ArrayList<String>();
		for (String fontKey : VideoEditorApplication.getFontMap().keySet()) {
			if(isMaterialIdUnused(fontKey)){
				fontNames.add(fontKey);
			}
		}

		Collections.reverse(fontNames);
	}
}
