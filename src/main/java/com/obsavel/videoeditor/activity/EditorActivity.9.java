package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.entity.TextMaterial;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.util.FileUtil;
import app.render.RenderView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener, MaterialDownloadListener,
        View.OnTouchListener, View.OnClickListener
{
    public Context context;
    private String loadType;
    private Dialog loadingDialog;
    private boolean needsRefresh;
	private int clipCount;
	private int appendDurationTotal;
	private int totalTransDuration;
	private int batchClipDuration;
	private int durationBatchType;
	public static int [] iconResIds = {R.drawable.icon_music_local,R.drawable.icon_effect_none};
    public static int [] labelResIds = {R.string.music_preload_loacal,R.string.effectnone};
    public static final String [] advanceClickTags = {
    													"CLICK_ADVACNE_EDIT",
    													"CLICK_ADVACNE_TEXT",
    													"CLICK_ADVACNE_MUSIC_BASIC",
    													"CLICK_ADVACNE_SPEED",
    													"CLICK_ADVANCE_RESOLUTION",
    													"CLICK_ADVANCE_ROTATE"
    												};
	

    private RelativeLayout mHeadLy;

    private RelativeLayout bottomBar;
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    private boolean hasPendingDuration;
    private Button actionButton;
    private LinearLayout durationSettingsLayout;
    private TextView durationText;
    private SeekBar durationSeekBar;
    private int durationProgress;
    private String editorMode;
    private TextView durationLabel;
    private ProgressWheelDialog fxThemeHelper;
    public boolean isBusy = false;
    
    boolean initialized = false;
    
    int pendingCount = 0;
    
    private int currentPosition = 0;
    private ThemeFilterAdapter themeAdapter;
    private ThemeFilterAdapter secondaryThemeAdapter;

   
    boolean hasSpecialEffect = false;
    private AudioClipService audioClipService= null;
    private VoiceClipService voiceClipService= null;
    private FxSoundService fxSoundService = null;
    private RenderView player = null;
    private boolean autoPlayEnabled = true;
    private EditorDataManager mediaController = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    public static boolean autoFxPending = true;
    private boolean hasPendingClip = false;
    private int currentThemeId = 0;
  
    private boolean isInitialized = false;
    private boolean isDraggingClip = false;
   
    private boolean filterChanged = false;
    private boolean isGlSizeSet = false;

    private void resetGlViewSize()
    {
        changeGlViewSizeDynamic(false);
    }

    private void dismissProgressDialog()
    {
        try
        {
            if (!isFinishing() && this.fxThemeHelper != null && this.fxThemeHelper.isShowing())
            {
                this.fxThemeHelper.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 显示添加的图片时长设置弹窗
     */
    protected void showDurationDialog() {

        final Dialog dialog = DialogUtils.showInputDurationDialog(this, null, null);
        final EditText durationEdit = (EditText) dialog
                .findViewById(R.id.dialog_edit);
		final ImageView ivMinus = (ImageView) dialog.findViewById(R.id.iv_minus); 
		final ImageView ivPlus = (ImageView) dialog.findViewById(R.id.iv_plus); 
		final Button btnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        durationProgress = 100;
         

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	float  duration=10.0f;
                //判断时长输入框是否编辑过，若没编辑则取默认值10.0，若编辑了则取编辑后的值
                if (!TextUtils.isEmpty(durationEdit.getText().toString()) && !durationEdit.getText().toString().trim().equals(".")) {

                    duration = Float.parseFloat(durationEdit.getText().toString());
                }
                Logger.error("EditorActivity", "onClick duration为"+duration);
                if (duration > 3600 || duration <0.1f) {
                	ToastManager.showResource(R.string.dialog_duration_more_setting_tip);
                }else {
                	durationProgress = (int) (duration * 10);
                	batchClipDuration = durationProgress * 1000 / 10;
                	
                 	int totalDuration=clipCount*batchClipDuration+totalTransDuration+appendDurationTotal;
                	
                	updateImageDurations(batchClipDuration, totalDuration, durationBatchType, false);
    				mediaDatabase.durationBatchType = durationBatchType;
                    durationText.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
                    durationLabel.setText(EaseUtils.formatSeconds(batchClipDuration / 1000.0f) + "s");
                    if (durationProgress <= 100+1) {
                    	durationSeekBar.setProgress(durationProgress - 1);
                    }
                	dialog.dismiss();
				}
            }
        });

        ivMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Float duration = 10.0f;
				if (!TextUtils.isEmpty(durationEdit.getText().toString())) {
					duration = Float.parseFloat(durationEdit.getText()
							.toString());
				}
				if (duration >= 1.2f) {
					duration -= 1;
					durationEdit.setText(String.valueOf(duration));
				}

			}
		});
        ivPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Float duration = 10.0f;
				if (!TextUtils.isEmpty(durationEdit.getText().toString())) {
					duration = Float.parseFloat(durationEdit.getText()
							.toString());
				}
				duration += 1;
				durationEdit.setText(String.valueOf(duration));
			}

		});
  
    }

    /**
     * 根据是否有视频文件设置下方添加图片时长布局是否显示
     */
    public void updateEmptyTrackVisibility() {

    	if (mediaDatabase == null) {
            return;
        }
    	
        if (mediaDatabase.hasVideo()) {
        	durationSettingsLayout.setVisibility(View.GONE);
        	
        } else {
        	durationSettingsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存工程
     */
    public void saveMediaDatabase() {

        new Thread() {

            @Override
            public void run() {

                VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
            }
        }.start();
    }

    // Applies the theme on a background thread, then either restarts the preview
    // or asks for the GL view to be resized when the output size changed
    private void applyTheme(int themeId)
    {
        if (!autoPlayEnabled && this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId)
        {
            if (this.player != null && !this.player.isRenderActive())
            {
                setPlayPauseState(this.player.isRenderActive(), true);
            }
            return;
        }

        if (this.themeAdapter != null)
        {
            this.themeAdapter.setSelectedId(themeId);
        }
        if (this.secondaryThemeAdapter != null)
        {
            this.secondaryThemeAdapter.setSelectedId(themeId);
        }
        if (this.fxThemeHelper == null)
        {
            this.fxThemeHelper = ProgressWheelDialog.createProgressDialog(this);
        }
        this.fxThemeHelper.show();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                loadThemeMusic(themeId);
                if (EditorActivity.this.player != null)
                {
                    int initialWidth = EditorActivity.glViewWidth;
                    int initialHeight = EditorActivity.glViewHeight;
                    int[] sizelist = EditorActivity.this.computeOutputSize();
                    int desWidth = sizelist[1];
                    int desHeight = sizelist[2];
                    if (EditorActivity.glViewWidth == desWidth && EditorActivity.glViewHeight == desHeight)
                    {
                        if (EditorActivity.this.player.isRenderActive())
                        {
                            EditorActivity.this.player.resumeRender();
                            EditorActivity.this.player.pauseAllPins();
                            EditorActivity.this.releaseClipServices();
                        }
                        EditorActivity.this.filterChanged = true;

                        EditorActivity.this.player.seekRender(0.0f);
                        MediaClip clip = EditorActivity.this.mediaDatabase.getClip(0);
                        if (clip != null)
                        {
                            EditorActivity.this.player.seekTo(clip.getTrimStartTime());
                        }
                        if (EditorActivity.this.messageHandler != null)
                        {
                            EditorActivity.this.messageHandler.sendEmptyMessage(47);
                        }
                        VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(EditorActivity.this.mediaDatabase);
                    }
                    else
                    {
                        EditorActivity.this.isInitialized = true;
                        if (EditorActivity.this.messageHandler != null)
                        {
                            EditorActivity.this.messageHandler.sendEmptyMessage(45);
                        }
                        VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(EditorActivity.this.mediaDatabase);
                    }
                }
            }
        }).start();
    }

    private void loadThemeMusic(int themeId)
    {
        if (this.mediaDatabase == null)
        {
            return;
        }
        this.mediaDatabase.titleEntity = null;
        this.currentThemeId = themeId;

        FxThemeU3DEntity fxThemeEntity = FxManager.buildFxThemeEntity(themeId, 0, this.editorMode, this.mediaDatabase,
                        this.context);
        boolean imageLoadType = (this.loadType != null) && (this.loadType.equals("image"));
        this.mediaDatabase.initThemeU3D(fxThemeEntity, true, imageLoadType, false);
        applyBackgroundColor(fxThemeEntity);
        this.mediaDatabase.setThemeU3dEntity(fxThemeEntity);
        List<SoundEntity> list = this.mediaDatabase.getSoundList();
        // Theme music is only added when no other music is set and the theme has a music config
        if (((list != null) && (list.size() != 0) && ((list.size() != 1) || (!((SoundEntity) list.get(0)).isTheme)))
                || (fxThemeEntity == null) || TextUtils.isEmpty(fxThemeEntity.musicConfig))
        {
            if ((list != null) && (list.size() > 0))
            {
                if ((list.size() == 1) && (list.get(0).isTheme))
                {
                    this.mediaDatabase.getSoundList().clear();
                }
                else if (((list.size() != 1) || (list.get(0).isCamera)))
                {
                    this.mediaDatabase.addCameraClipAudio();

                }
                else
                {
                    ((SoundEntity) this.mediaDatabase.getSoundList().get(0)).gVideoEndTime = this.mediaDatabase.getTotalDuration();

                }
            }
        }
        else
        {
            int videoMusicSetValue = 50;
            try
            {
                if (list != null)
                {
                    if ((list.size() >= 1) && (!((SoundEntity) list.get(0)).isCamera))
                    {
                        videoMusicSetValue = ((SoundEntity) list.get(0)).musicset_video;
                    }
                    list.clear();
                    this.mediaDatabase.upCameraClipAudio();
                }
                if (this.mediaDatabase.isVideosMuteExceptSoundArea)
                {
                    videoMusicSetValue = 0;
                }

                int duration = this.mediaDatabase.getTotalDuration();
                if (!fxThemeEntity.musicConfig.startsWith("{") || !fxThemeEntity.musicConfig.endsWith("}"))
                {
                    Map<String, String> musicMap = (Map) VideoEditorApplication.getMusicMap().get(fxThemeEntity.musicConfig);
                    if (musicMap != null)
                    {
                        String musicPath = FileManager.getMusicPreloadDir() + (String) musicMap.get("fileName");
                        if (new File(musicPath).exists())
                        {
                            int musicDuration = Integer.valueOf((String) musicMap.get("duration"));
                            this.mediaDatabase.addClipAudio((String) musicMap.get("musicName"), musicPath, 0,
                                            musicDuration, musicDuration, true, 0, duration, false, true);
                            ((SoundEntity) this.mediaDatabase.getSoundList().get(0)).musicset_video = videoMusicSetValue;
                            if (this.audioClipService != null)
                            {
                                this.audioClipService.setSoundClips(this.mediaDatabase.getSoundList());
                            }
                            return;
                        }

                    }
                    return;
                }

                JSONObject musicObject = new JSONObject(fxThemeEntity.musicConfig);
                String musicPath = fxThemeEntity.u3dThemePath + musicObject.getString("path");
                if (!new File(musicPath).exists())
                {
                    return;
                }
                String currentLocaleString = DeviceUtil.getLocaleTag();
                String systemLanguage = DeviceUtil.getLanguage();
                String musicTitle;
                if (!musicObject.isNull(currentLocaleString))
                {
                    musicTitle = musicObject.getString(currentLocaleString);
                }
                else if (!musicObject.isNull(systemLanguage))
                {
                    musicTitle = musicObject.getString(systemLanguage);
                }
                else if (!musicObject.isNull("en"))
                {
                    musicTitle = musicObject.getString("en");
                }
                else
                {
                    musicTitle = "";
                }
                int musicDuration = 0;
                try
                {
                    MediaPlayer localMediaPlayer = MediaPlayer.create(this.context, Uri.parse(musicPath));
                    musicDuration = localMediaPlayer.getDuration();
                    localMediaPlayer.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    try
                    {
                        MediaPlayer mp = new MediaPlayer();
                        mp.setDataSource(musicPath);
                        mp.prepare();
                        musicDuration = mp.getDuration();
                        mp.release();
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
                if (musicDuration > 0)
                {
                    this.mediaDatabase.addClipAudio(musicTitle, musicPath, 0, musicDuration, musicDuration,
                                    true, 0, duration, false, true);
                    ((SoundEntity) this.mediaDatabase.getSoundList().get(0)).musicset_video = videoMusicSetValue;
                    if (this.audioClipService != null)
                    {
                        this.audioClipService.setSoundClips(this.mediaDatabase.getSoundList());
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

    }

    // Build the item list for the editor menu/theme carousel based on tab
    // type
    private List<SimpleInf> buildEditorItems(int type)
    {
        List<SimpleInf> list = new ArrayList<SimpleInf>();
        int[] items = null;
        int[] labels = null;
        switch (type)
        {
            case 3:
            {
                items = toolIconResIds;
                labels = toolLabelResIds;
                break;
            }
            case 2:
            {
                items = iconResIds;
                labels = labelResIds;
                break;
            }
            case 1:
            {
                items = new int[32];
                labels = new int[32];
                for (int i = 0; i < items.length; i++)
                {
                    int filterId = FxManager.getFilterIdByIndex(i);
                    items[i] = FxManager.getFilterValueInt(filterId, 1);
                    labels[i] = FxManager.getFilterValueInt(filterId, 2);
                }
                break;
            }
            case 0:
            {
                // More
                SimpleInf inf1 = new SimpleInf();
                inf1.drawable = R.drawable.ic_theme_download;
                inf1.text = getResources().getString(R.string.editor_theme_more);
                inf1.id = -2;
                list.add(inf1);

                SimpleInf inf2 = new SimpleInf();
                inf2.drawable = FxManager.getFxValueInt(0, 1);
                inf2.text = getResources().getString(FxManager.getFxValueInt(0, 2));
                list.add(inf2);

                List<Material> materials = VideoEditorApplication.getInstance().getDatabaseHelper()
                                .materialDao.queryByType(5);
                List<Material> downloadedMaterials = VideoEditorApplication.getInstance().getDatabaseHelper()
                                .materialDao.queryByType(14);
                if (materials == null)
                {
                    materials = downloadedMaterials;
                }
                else
                {
                    materials.addAll(downloadedMaterials);
                }

                ArrayList<SimpleInf> tmpList = new ArrayList<SimpleInf>();
                Map<Integer, SimpleInf> downloadedMaterialsMap = new HashMap<Integer, SimpleInf>();
                ArrayList<Material> needDownloadMaterialList = new ArrayList<Material>();
                int size = materials.size();
                if (size > 0)
                {
                    for (int i = 0; i < size; i++)
                    {
                        Material material = materials.get(i);
                        SimpleInf inf = new SimpleInf();
                        inf.id = material.getId();
                        inf.musicId = material.getMusic_id();
                        inf.drawable = 0;
                        inf.path = material.getSave_path();
                        if (!inf.path.endsWith(File.separator))
                        {
                            inf.path = inf.path + File.separator;
                        }

                        File file = new File(inf.path + "icon.png");
                        if (!file.exists())
                        {
                            file = new File(inf.path + "_icon.png");
                        }
                        if (!file.exists())
                        {
                            inf.path = material.getMaterial_icon();
                        }
                        inf.text = material.getMaterial_name();
                        inf.verCode = material.getVer_code();
                        tmpList.add(inf);
                        downloadedMaterialsMap.put(inf.id, inf);
                        Logger.debug("DownMaterial", "material: " + material.getMaterial_name() + " | inf.verCode: " + inf.verCode);
                    }
                }

                // 从配置接口json中读取需要在APP列表上端推荐的合成主题
                String exportThemes = Prefs.getThemeRecommendMaterialList(context);
                Map<Integer, Integer> recommendId = new HashMap<Integer, Integer>();
                if (!TextUtils.isEmpty(exportThemes))
                {
                    try
                    {
                    	
                        JSONArray array = new JSONArray(exportThemes);
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject obj = array.getJSONObject(i);
                            int id = obj.getInt("id");
                            SimpleInf inf;
                            if (downloadedMaterialsMap.containsKey(id))
                            {
                                inf = downloadedMaterialsMap.get(id);
                            }
                            else
                            {
                                inf = new SimpleInf();
                                inf.id = id;
                                inf.musicId = obj.getInt("music_id");
                                inf.drawable = 0;
                                inf.path = obj.getString("material_icon");
                                inf.text = obj.getString("material_name");
								inf.verCode = obj.getInt("ver_code");
                                inf.isPro = obj.getInt("is_pro");
                                inf.setDownZipUrl(obj.getString("down_zip_url"));
                                inf.setDownZipMusicUrl(obj.getString("down_zip_music_url"));
                                inf.downloadState = 1;
                            }
                            if (inf.downloadState == 1)
                            {
                                Material material = new Material();
                                material.setId(inf.id);
                                material.setMaterial_name(inf.text);
                                material.setMaterial_icon(inf.path);
                                material.setMaterial_type(5);
                                material.setMusic_id(inf.musicId);
                                material.setIs_pro(inf.isPro);
                                material.setDown_zip_url(inf.getDownZipUrl());
                                material.setDown_zip_music_url(inf.getDownZipMusicUrl());
                                needDownloadMaterialList.add(material);
                                inf.setMaterial(material);
                            }
                            list.add(inf);
                            recommendId.put(inf.id, inf.id);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                SimpleInf inf3 = new SimpleInf();
                inf3.id = 1;
                inf3.drawable = FxManager.getFxValueInt(1, 1);
                inf3.text = getResources().getString(FxManager.getFxValueInt(1, 2));
                inf3.downloadState = 0;
                list.add(inf3);

                // Other downloaded themes
                if (size > 0)
                {
                    for (SimpleInf inf : tmpList)
                    {
                        if (!recommendId.containsKey(inf.id))
                        {
                            list.add(inf);
                        }
                    }
                    tmpList.clear();
                }

                // FX (3 items)
                for (int i = 0; i < 3; i++)
                {
                    SimpleInf inf = new SimpleInf();
                    int fxType = FxManager.transToThemeType(i + 1);
                    inf.id = fxType;
                    inf.musicId = FxManager.getFxValueInt(fxType, 7);
                    inf.drawable = FxManager.getFxValueInt(fxType, 1);
                    inf.text = getResources().getString(FxManager.getFxValueInt(fxType, 2));
                    String path = FxManager.getFxValueText(fxType, 6);
                    int state = FxManager.getFxValueInt(fxType, 5);
                    if (state == 1 && FileUtil.isFileExist(path + "config.json"))
                    {
                        state = 0;
                    }

                    if (state == 1)
                    {
                        Material material = new Material();
                        material.setId(inf.id);
                        material.setMaterial_name(inf.text);
                        material.setMaterial_type(6);
                        material.setMusic_id(inf.musicId);

                        needDownloadMaterialList.add(material);
                        inf.setMaterial(material);
                    }
                    inf.progress = 0;
                    inf.downloadState = state;
                    inf.path = path;
                    list.add(inf);
                }
                // 主题和fx添加到下载管理器
                MaterialDownloadManager.registerMaterials(context, needDownloadMaterialList);
                return list;
            }
            default:
            {
                break;
            }
        }

        for (int i = 0; i < items.length; i++)
        {
            SimpleInf inf = new SimpleInf();
            inf.drawable = items[i];
            inf.text = getResources().getString(labels[i]);
            inf.setClickEvent(advanceClickTags[i]);
            list.add(inf);
        }
        return list;
    }

    // Passes the render mode on; mode 4 shows the bottom bar and may start playback from the beginning
    private void switchRenderMode(int mode)
    {
        if (this.mediaController != null)
        {
            this.mediaController.setRenderMode(mode);
        }
        if (this.player != null)
        {
            this.player.setRenderMode(mode);
        }
        if (this.currentClip == null)
        {
            return;
        }
        if (this.player != null && this.mediaController != null && mode != 0 && mode != 10 && mode != 12 && mode == 4)
        {
            this.bottomBar.setVisibility(View.VISIBLE);
            if (autoFxPending && !this.isDraggingClip && this.isGlSizeSet && !this.player.isRenderActive())
            {
                this.player.startRender();
                this.player.seekRender(0.0f);
                selectClip(0, false);
                setPlayPauseState(this.player.isRenderActive(), false);
            }
            autoFxPending = true;
        }
    }

    /**
     * 获取已添加到列表中的剪辑的开始时间
     */
    private int getClipsStartTime(int clickIndex)
    {
        int startTime = 0;
        if (clickIndex == 0)
        {
            return startTime;
        }
        for (int i = 0; i < clickIndex; i++)
        {
            startTime = startTime + mediaDatabase.getClip(i).duration;
        }
        return startTime;
    }

    /**
     * 同步所有服务的播放位置以及状态。
     */
    private synchronized void syncServicesPosition(int state) {
		
        if (audioClipService != null) {
        	audioClipService.seekAudio2((int) (player.getRenderTime() * 1000), player.isRenderActive());
            
        }
        if (voiceClipService != null) {
        	voiceClipService.seekAudio((int) (player.getRenderTime() * 1000), player.isRenderActive());
            
        }
        if (fxSoundService != null) {
        	fxSoundService.seekAudio((int) (player.getRenderTime() * 1000), player.isRenderActive());
            
        }
		switch (state)
		{
		    case -1:
		    {
		        break;
		    }
		
		    case 0:
		    {
		    	bindAllServices();
		        break;
		    }
		
		    case 1:
		    {
		        releaseClipServices();
		        break;
		    }
		
		    default:
		    {
		        break;
		    }
			
		}
    }

    /**
     * 确保 currentClip 已设置。 如果为空，从数据库加载。
     */
    private void ensureCurrentClip(int clickIndex)
    {
        if (currentClip != null)
        {
            return;
        }
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null)
        {
            return;

        }
    }

    /**
     * 检查是否有特殊效果
     */
    public boolean hasSpecialEffectType()
    {
        hasSpecialEffect = false;
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
        {
            for (TextMaterial textMaterial : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr)
            {
                if (textMaterial.type == 3)
                {
                    hasSpecialEffect = true;
                }
                else if (textMaterial.type == 4)
                {
                    hasSpecialEffect = true;
                }
                if (hasSpecialEffect)
                {
                    break;
                }
            }
        }
        return hasSpecialEffect;
    }
}
