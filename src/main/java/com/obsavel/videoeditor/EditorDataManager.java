/*
 * Converts the editor's MediaDatabase, which stores times in milliseconds, into an EditProject
 * that uses seconds and current view coordinates, then hands that project to a RenderView and to
 * VideoCreator. The project holds clips, effects, texts, stickers, 3D items and sound lists.
 * setMediaDatabase, or getMediaData while the clip list is still null, runs initData to fill every
 * list. The update methods adopt a new database, refill only the lists they touch, then push the
 * result with refreshData or resetData and VideoCreator.setProject. Order matters: fillClipList
 * must run before fillEffectList, which lays clips on the timeline and sets the total duration the
 * sound fills clamp against, and mergeSoundRanges must come after the music, voice and
 * sound-effect lists it reads. The static FxConfig flags squareMode and motionEnabled are also set
 * here from the database.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.activity.ConfigTextActivity;
import com.obsavel.videoeditor.activity.PaletteRenderer;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.common.TapMusicManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EditProject;
import com.obsavel.videoeditor.entity.EffectEntity;
import com.obsavel.videoeditor.entity.FxMusicEntity;
import com.obsavel.videoeditor.entity.FxSoundEntity;
import com.obsavel.videoeditor.entity.FxU3DEntity;
import com.obsavel.videoeditor.entity.MusicEntity;
import com.obsavel.videoeditor.entity.SoundEntity2;
import com.obsavel.videoeditor.entity.SubtitleEntity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Mosaic;
import com.obsavel.videoeditor.util.ClipComparator;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.SerializeUtil;

import app.render.RenderView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * Keeps the source database and the converted project side by side, so each update method replaces
 * mediaDatabase first and then rebuilds the affected lists from it.
 */
public class EditorDataManager {

	/**
	 * 当前编辑框视图
	 */
	RenderView editorView = null;
	/**
	 * The render-side project built here; it is created in the constructor and recreated by
	 * getMediaData or setMediaDatabase if it is ever null.
	 */
	private EditProject mediaData = null;

	/**
	 * Source data in milliseconds, replaced by setMediaDatabase and by every update method before
	 * any refill; while it is null the fill methods leave their lists empty or unchanged.
	 */
	MediaDatabase mediaDatabase = null;
	/**
	 * Receives message 37 from fillStickerList and is passed on to VideoCreator.setProject.
	 */
	Handler handler;
	/**
	 * When 2, fillClipList reads each clip's temporary trim points instead of its saved start and
	 * end.
	 */
	private int trimMode = 0;

	/**
	 * 选中某一片段
	 */
	boolean selectMediaClip = false;
	/**
	 * 选中某一片段
	 */
	boolean selectClip = false;

	/**
	 * 视图的尺寸
	 */
	private int viewWidth;
	/**
	 * Together with viewWidth, a value above zero overrides the render view's own size in every
	 * scaling step; zero or less falls back to the view.
	 */
	private int viewHeight;

	/***
	 * @param context
	 * @param editorView
	 * @param mHandler
	 */
	public EditorDataManager(Context context, RenderView editorView,
			Handler mHandler) {
		VideoEditorApplication.getInstance().getApplicationContext();
		this.editorView = editorView;
		handler = mHandler;
		this.mediaData = new EditProject();
		// Hands this manager to the view through setTestClass; skipped when no view is given.
		if (this.editorView != null) {
			this.editorView.setTestClass(this);
		}
	}

	/**
	 * initialize data from mediaDatabase object
	 * 
	 */
	private void initData() {
		Logger.info("TestClass", "Init TestClass.initData()");
		Logger.info("TimeTag", "TestClass.initData begin");
		// Returns before touching any list when a view exists but its render view is not ready, so
		// getMediaData calls initData again while the clip list is null; a null editorView does
		// not stop the build.
		if (editorView != null && editorView.getRenderView() == null) {
			return;
		}

		// Existing lists are read first and refilled in place; any null list is replaced by a new
		// empty one before its fill method runs.
		ArrayList<ClipEntity> fxMediaClipEntities = mediaData.getClipList();
		ArrayList<SubtitleEntity> fxTextEntities = mediaData.getTextList();
		ArrayList<EffectEntity> baseEffects = mediaData.getEffectList();
		ArrayList<EffectEntity> transEffectList = mediaData.getTransEffectList();
		ArrayList<FxStickerEntity> fxPipList = mediaData.getPipList();
		ArrayList<FxStickerEntity> fxBlurList = mediaData.getBlurList();
		ArrayList<FxStickerEntity> fxVideoWaterEntities = mediaData.getVideoWaterList();
		ArrayList<SubtitleEntity> fxScribbleEntities = mediaData.getScribbleList();
		ArrayList<MusicEntity> soundList = mediaData.getMusicList();
		ArrayList<MusicEntity> cmbList = mediaData.getCombinedSoundList();
		ArrayList<FxMusicEntity> fxMusicEntities = mediaData.getVoiceList();
		ArrayList<FxSoundEntity> fxSoundEntities = mediaData.getFxSoundList();
		ArrayList<FxStickerEntity> fxU3dEntityNGs = mediaData.getTimelineThemeList();
		mediaData.getThemeId();
		List<FxU3DEntity> fxU3DEntities = mediaData.getU3DList();

		if (fxMediaClipEntities == null) {
			fxMediaClipEntities = new ArrayList<ClipEntity>();
		}
		// Clips come first because fillEffectList reads this list and sets the total duration that
		// the sound fills below clamp against.
		fillClipList(fxMediaClipEntities);

		mediaData.setClipList(fxMediaClipEntities);

		if (transEffectList == null) {
			transEffectList = new ArrayList<EffectEntity>();
		}
		// Transition effects are cleared here, so the effect list built next holds only entries
		// derived from the clips.
		clearEffectList(transEffectList);
		mediaData.setTransEffectList(transEffectList);

		if (baseEffects == null) {
			baseEffects = new ArrayList<EffectEntity>();
		}
		// Type 0 builds clip and transition entries and then appends the transition list, which is
		// empty at this point.
		fillEffectList(baseEffects, 0);

		mediaData.setEffectList(baseEffects);

		if (fxTextEntities == null) {
			fxTextEntities = new ArrayList<SubtitleEntity>();
		}
		fillTextList(fxTextEntities);
		mediaData.setTextList(fxTextEntities);

		if (fxScribbleEntities == null) {
			fxScribbleEntities = new ArrayList<SubtitleEntity>();
		}
		// Texts are split by effectMode: mode 0 goes to the text list above, mode 1 to this
		// scribble list.
		fillSubtitleList(fxScribbleEntities, 0X7E0, true);
		mediaData.setScribbleList(fxScribbleEntities);

		if (fxPipList == null) {
			fxPipList = new ArrayList<FxStickerEntity>();
		}
		// fillStickerList reads database sticker group 5 here; the calls below use groups 0x30,
		// 0x14, 21 and 22, each into its own project list.
		fillStickerList(fxPipList, 5);
		mediaData.setPipList(fxPipList);

		if (fxBlurList == null) {
			fxBlurList = new ArrayList<FxStickerEntity>();
		}
		fillStickerList(fxBlurList, 0x30);
		mediaData.setBlurList(fxBlurList);

		if (fxVideoWaterEntities == null) {
			fxVideoWaterEntities = new ArrayList<FxStickerEntity>();
		}
		fillStickerList(fxVideoWaterEntities, 0x14);
		mediaData.setVideoWaterList(fxVideoWaterEntities);

		if (fxU3dEntityNGs == null) {
			fxU3dEntityNGs = new ArrayList<FxStickerEntity>();
		}
		fillStickerList(fxU3dEntityNGs, 21);
		mediaData.setTimelineThemeList(fxU3dEntityNGs);

		// The GIF list is always a fresh list rather than one read back from the project.
		ArrayList<FxStickerEntity> fxGifList = new ArrayList<FxStickerEntity>();
		fillStickerList(fxGifList, 22);
		mediaData.setGifList(fxGifList);

		// Null when there is no database or no mosaics, and that null is stored in the project as
		// is.
		ArrayList<Mosaic> mosaicInfos = buildMosaicList();
		mediaData.setMosaicList(mosaicInfos);

		if (fxU3DEntities == null) {
			fxU3DEntities = new ArrayList<FxU3DEntity>();
		}
		fillU3DList(fxU3DEntities, 0x2F, true);
		mediaData.setU3DList(fxU3DEntities);

		if (soundList == null) {
			soundList = new ArrayList<MusicEntity>();
		}
		fillSoundList(soundList);
		mediaData.setMusicList(soundList);

		if (fxMusicEntities == null) {
			fxMusicEntities = new ArrayList<FxMusicEntity>();
		}
		fillVoiceList(fxMusicEntities);
		mediaData.setVoiceList(fxMusicEntities);

		if (fxSoundEntities == null) {
			fxSoundEntities = new ArrayList<FxSoundEntity>();
		}
		fillFxSoundList(fxSoundEntities);
		mediaData.setFxSoundList(fxSoundEntities);

		if (cmbList == null) {
			cmbList = new ArrayList<MusicEntity>();
		}
		// Must run after the music, voice and sound-effect lists are filled because it merges
		// their time ranges.
		mergeSoundRanges(cmbList);
		mediaData.setCombinedSoundList(cmbList);
		// Title, square mode and theme are refreshed only when a database is present; otherwise
		// the previous values stay. Square mode is on when the flag is set or videoMode is 1.
		if (mediaDatabase != null) {
			mediaData.setTitleEntity(mediaDatabase.getTitleEntity());
			FxConfig.squareMode = mediaDatabase.squareModeEnabled
					|| mediaDatabase.videoMode == 1;
			mediaData.setThemeU3DEntity(mediaDatabase.getFxThemeU3DEntity());
		}
		// 主题或标题有移动时打开移动渲染
		if (mediaData.getThemeU3DEntity() != null
				&& mediaData.getThemeU3DEntity().moveType != 0) {
			FxConfig.motionEnabled = true;
		} else {
			FxConfig.motionEnabled = false;
			if (mediaData.getTitleEntity() != null
					&& mediaData.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
				FxConfig.motionEnabled = true;
			} else {
				FxConfig.motionEnabled = false;
			}
		}
		Logger.info("TimeTag", "TestClass.initData end");

	}

	/**
	 * Returns null when there is no database or it holds no mosaics; otherwise the list returned
	 * by SerializeUtil.deepCopyList for the database's mosaics.
	 */
	private ArrayList<Mosaic> buildMosaicList() {
		if (mediaDatabase == null)
			return null;

		ArrayList<Mosaic> mediaDataMosaicInfoList = mediaDatabase
				.getMosaicList();
		ArrayList<Mosaic> renderViewMosaicInfoList = null;
		if (mediaDataMosaicInfoList != null
				&& mediaDataMosaicInfoList.size() >= 1) {
			renderViewMosaicInfoList = SerializeUtil
					.deepCopyList(mediaDataMosaicInfoList);
		}

		return renderViewMosaicInfoList;
	}

	/**
	 * Fill all the media-clips from the media database
	 * 
	 * @param entityList
	 */
	private void fillClipList(ArrayList<ClipEntity> entityList) {
		// Leaves the list untouched when there is no database or no clip array; otherwise it is
		// cleared and rebuilt with one ClipEntity per non-null MediaClip, in database order.
		if (entityList == null || mediaDatabase == null) {
			return;
		}
		ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
		if (mediaClips == null) {
			return;
		}
		entityList.clear();
		int size = mediaClips.size();
		for (int i = 0; i < size; i++) {
			ClipEntity fxMediaClipEntity = new ClipEntity();
			MediaClip mediaClip = mediaClips.get(i);
			if (mediaClip != null) {
				// Every clip gets a transition entity here, so the transition fields read below
				// never come from a null; this writes into the database clip.
				if (null == mediaClip.fxTransEntityNew) {
					mediaClip.fxTransEntityNew = new FxTransEntityNew();
				}
				// mediaType 1 maps to Image; every other value maps to Video.
				if (mediaClip.mediaType == 1) {
					fxMediaClipEntity.type = MediaType.Image;
				} else {
					fxMediaClipEntity.type = MediaType.Video;
				}
				fxMediaClipEntity.path = mediaClip.path;
				fxMediaClipEntity.cacheImagePath = mediaClip.cacheImagePath;
				fxMediaClipEntity.isAppendClip = mediaClip.isAppendClip;
				fxMediaClipEntity.u3dEffectEntityPinP = mediaClip.u3dEffectEntityPinP;

				// -1 is not set
				if (mediaClip.startTime < 0) {
					// These normalisations are written back into the database clip, not only into
					// the entity.
					mediaClip.startTime = 0;
				}
				if (mediaClip.endTime < 0) {
					mediaClip.endTime = mediaClip.duration;
				}
				// trim mode 2 uses the temporary trim points
				if (trimMode == 2) {
					// Milliseconds become seconds: a trimTempstartTime of 1500 gives 1.5.
					fxMediaClipEntity.trimStartTime = ((float) mediaClip.trimTempstartTime) / 1000;
					fxMediaClipEntity.trimEndTime = ((float) mediaClip.trimTempendTime) / 1000;
				} else {
					// Example: startTime 2000 and endTime 5500 give trimStartTime 2.0 and
					// trimEndTime 5.5.
					fxMediaClipEntity.trimStartTime = ((float) mediaClip.startTime) / 1000;
					fxMediaClipEntity.trimEndTime = ((float) mediaClip.endTime) / 1000;
				}

				// The duration is the trimmed span, 3.5 s in the example above; if the end is not
				// after the start, for example when both are 0, the full untrimmed duration in
				// seconds is used instead.
				if (fxMediaClipEntity.trimEndTime > fxMediaClipEntity.trimStartTime) {
					fxMediaClipEntity.duration = fxMediaClipEntity.trimEndTime
							- fxMediaClipEntity.trimStartTime;
				} else {
					fxMediaClipEntity.duration = ((float) mediaClip.duration) / 1000;
				}
				FxTransEntityNew fxTransEntity = mediaClip.fxTransEntityNew;

				// region clip转换效果设定
				fxMediaClipEntity.effectDuration = fxTransEntity.duration;
				fxMediaClipEntity.effectID = fxTransEntity.transId;
				fxMediaClipEntity.effectPath = fxTransEntity.effectPath;
				fxMediaClipEntity.effectMode = fxTransEntity.effectMode;
				// The first clip never has an incoming transition; later clips have one unless the
				// id is -1 and the path is null together.
				if (i == 0
						|| (fxMediaClipEntity.effectID == -1 && fxMediaClipEntity.effectPath == null)) {
					fxMediaClipEntity.hasEffect = false;
				} else {
					fxMediaClipEntity.hasEffect = true;
				}

				// endregion

				// region 滤镜效果设定
				fxMediaClipEntity.fiterEffectID = mediaClip.fxFilterEntity.filterId;
				// A filter id of -1 means no filter is applied to the clip.
				if (fxMediaClipEntity.fiterEffectID == -1) {
					fxMediaClipEntity.hasFiterEffect = false;
				} else {
					fxMediaClipEntity.hasFiterEffect = true;
				}
				// endregion

				// region 宽高设定
				if (fxMediaClipEntity.type == MediaType.Image) { // 如果是图片的话

					{
						int picWidth;
						int picHeight;
						// Image size comes from the cropped cache image when its file exists, else
						// from the original; a zero width or height triggers a read of the file,
						// whose entries 1 and 2 are taken as width and height.
						if (mediaClip.cacheImagePath == null
								|| !FileUtil.fileExists(mediaClip.cacheImagePath)) {
							picWidth = mediaClip.getWidthReal();
							picHeight = mediaClip.getHeightReal();
							if (picWidth == 0 || picHeight == 0) {// 如果都是0，获取一下试试
								int[] piclibpix = BitmapRotator
										.getImageInfo(mediaClip.path);
								picWidth = piclibpix[1];
								picHeight = piclibpix[2];
							}

						} else { // 有裁剪过的图片
							{
								int[] piclibpix = null;
								picWidth = mediaClip.getCachePictrueRealWidth();
								picHeight = mediaClip
										.getCachePictrueRealHeight();
								if (picWidth == 0 || picHeight == 0) { // 如果都是0，获取一下试试
									piclibpix = BitmapRotator
											.getImageInfo(mediaClip.cacheImagePath);
									picWidth = piclibpix[1];
									picHeight = piclibpix[2];
									// If the cache image still yields no size, its path is dropped
									// from the database clip and the original size is used; if it
									// does yield a size, that size is stored on the clip so later
									// passes skip the file read.
									if (picWidth == 0 || picHeight == 0) { // 还是0，意味着删除得以裁剪出来的图片
										mediaClip.cacheImagePath = null;
										picWidth = mediaClip.getWidthReal();
										picHeight = mediaClip.getHeightReal();

									} else { // 相反，裁剪出来的图片，设定一下到mediaclip里面去
										mediaClip.video_w_real_cache_image = piclibpix[1];
										mediaClip.video_h_real_cache_image = piclibpix[2];
									}
								}
							}
						}
						fxMediaClipEntity.width = picWidth;
						fxMediaClipEntity.height = picHeight;
					}
					fxMediaClipEntity.topleftXLoc = mediaClip.topleftXLoc;
					fxMediaClipEntity.topleftYLoc = mediaClip.topleftYLoc;
					fxMediaClipEntity.adjustWidth = mediaClip.adjustWidth;
					fxMediaClipEntity.adjustHeight = mediaClip.adjustHeight;
					fxMediaClipEntity.picWidth = mediaClip.picWidth;
					fxMediaClipEntity.picHeight = mediaClip.picHeight;
					// rotationNew adds video_rotate and the complement of lastRotation without
					// wrapping: video_rotate 90 with lastRotation 90 gives 360, and with
					// lastRotation 0 gives 450.
					fxMediaClipEntity.rotationNew = mediaClip.video_rotate
							+ (360 - mediaClip.lastRotation);
					Logger.info(
							"MediaPin",
							"pic mediaClip.topleftXLoc="
									+ mediaClip.topleftXLoc
									+ "mediaClip.topleftYLoc="
									+ mediaClip.topleftYLoc + "adjustWidth="
									+ mediaClip.adjustWidth + "adjustHeight="
									+ mediaClip.adjustHeight
									+ "fxMediaClipEntity.rotationNew = "
									+ fxMediaClipEntity.rotationNew);
				} else {
					// Videos take both size and picture size from the clip's real dimensions, and
					// also keep the raw video_rotate in video_rotation.
					fxMediaClipEntity.width = mediaClip.getWidthReal();
					fxMediaClipEntity.height = mediaClip.getHeightReal();
					fxMediaClipEntity.topleftXLoc = mediaClip.topleftXLoc;
					fxMediaClipEntity.topleftYLoc = mediaClip.topleftYLoc;
					fxMediaClipEntity.adjustWidth = mediaClip.adjustWidth;
					fxMediaClipEntity.adjustHeight = mediaClip.adjustHeight;
					fxMediaClipEntity.picWidth = mediaClip.getWidthReal();
					fxMediaClipEntity.picHeight = mediaClip.getHeightReal();
					fxMediaClipEntity.rotationNew = mediaClip.video_rotate
							+ (360 - mediaClip.lastRotation);
					fxMediaClipEntity.video_rotation = mediaClip.video_rotate;
					Logger.info(
							"MediaPin",
							"video mediaClip.topleftXLoc="
									+ mediaClip.topleftXLoc
									+ "mediaClip.topleftYLoc="
									+ mediaClip.topleftYLoc + "adjustWidth="
									+ mediaClip.adjustWidth + "adjustHeight="
									+ mediaClip.adjustHeight
									+ "fxMediaClipEntity.rotationNew = "
									+ fxMediaClipEntity.rotationNew
									+ "fxMediaClipEntity.video_rotation = "
									+ fxMediaClipEntity.video_rotation);
				}
				// endregion

				// region fxMediaClipEntity.rotation设定
				fxMediaClipEntity.rotation = mediaClip.video_rotate;
				// userRotation starts equal to the clip's raw rotation.
				fxMediaClipEntity.userChangeRotation = mediaClip.rotate_changed;
				fxMediaClipEntity.userRotation = fxMediaClipEntity.rotation;
				// endregion

				entityList.add(fxMediaClipEntity);
			}
		}

		// The theme entity is set here as well, so callers such as updateMosaicData, which never
		// set it themselves, still test the current theme.
		mediaData.setThemeU3DEntity(mediaDatabase.getFxThemeU3DEntity());

		mediaData.setClipList(entityList);
		// TapMusicManager gets speed 1 and is then applied to the project and database, after the
		// new clip list has been stored.
		TapMusicManager.getInstance().setSpeed(1);
		TapMusicManager.getInstance().applyTapMusic(mediaData, mediaDatabase);
	}

	private void fillSoundList(ArrayList<MusicEntity> fxMusicList) {
		// The three mute flags are copied before anything else, so they update even when the
		// database has no sound list.
		if (fxMusicList == null || mediaDatabase == null)
			return;
		mediaData.isVideosMute = mediaDatabase.isVideosMute;
		mediaData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
		mediaData.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;
		ArrayList<SoundEntity> soundEntityList = mediaDatabase.getSoundList();
		if (soundEntityList == null) {
			return;
		}
		fxMusicList.clear();
		int size = soundEntityList.size();
		for (int i = 0; i < size; i++) {
			SoundEntity soundEntity = soundEntityList.get(i);
			// Ranges whose start is not before their end are dropped.
			if (soundEntity.gVideoStartTime < soundEntity.gVideoEndTime) {
				MusicEntity fxMusicEntity = new MusicEntity();
				fxMusicEntity.musicId = soundEntity.soundId;
				fxMusicEntity.dstPath = soundEntity.path;
				fxMusicEntity.srcPath = soundEntity.local_path;
				fxMusicEntity.loop = soundEntity.isLoop;
				fxMusicEntity.trimStartTime = ((float) soundEntity.start_time) / 1000;
				// trimEndTime 0 marks an untrimmed sound: duration 30000 with start 0 and end
				// 30000 gives 0, while end 20000 gives 20.0 seconds.
				if (soundEntity.duration == (soundEntity.end_time - soundEntity.start_time)) {
					fxMusicEntity.trimEndTime = 0;
				} else {
					fxMusicEntity.trimEndTime = ((float) soundEntity.end_time) / 1000;
				}

				fxMusicEntity.gVideoStartTime = ((float) soundEntity.gVideoStartTime) / 1000;
				fxMusicEntity.gVideoEndTime = ((float) soundEntity.gVideoEndTime) / 1000;
				fxMusicEntity.videoVolume = soundEntity.musicset_video;
				// Music and video volume always add up to 100: videoVolume 30 gives musicVolume
				// 70.
				fxMusicEntity.musicVolume = 100 - fxMusicEntity.videoVolume;
				fxMusicEntity.musicDuration = ((float) soundEntity.duration) / 1000;
				// The total is set by fillEffectList, so this relies on the clip and effect lists
				// having been rebuilt first.
				float clipDuration = getMediaData().getTotalDuration();
				// A sound starting at or after the end of the video is skipped; one running past
				// it is cut to the total, and that cut is written back to the database entity in
				// milliseconds.
				if (fxMusicEntity.gVideoStartTime >= clipDuration) {
					continue;
				}
				if (fxMusicEntity.gVideoEndTime > clipDuration) {
					fxMusicEntity.gVideoEndTime = clipDuration;
					soundEntity.gVideoEndTime = (int) (clipDuration * 1000);
				}
				// Anything left shorter than 0.01 s after the cut is dropped.
				if (fxMusicEntity.gVideoEndTime - fxMusicEntity.gVideoStartTime < 0.01) {
					continue;
				}
				fxMusicList.add(fxMusicEntity);
			}
		}
	}

	private void fillTextList(ArrayList<SubtitleEntity> fxTextList) {
		// Only texts with effectMode 0 and a positive span end up here, and nothing is added until
		// the render view exists.
		if (mediaDatabase == null || fxTextList == null) {
			return;
		}

		fxTextList.clear();
		if (mediaDatabase == null) {
			return;
		}
		ArrayList<TextEntity> mediaDatabaseTextEntities = mediaDatabase
				.getTextList();
		if (mediaDatabaseTextEntities == null
				|| mediaDatabaseTextEntities.size() < 1) {
			return;
		}

		if (editorView == null || editorView.getRenderView() == null)
			return;

		// The current view size is viewWidth and viewHeight when positive, else the render view's
		// own size.
		int modifyViewWidth = viewWidth;
		int modifyViewHeight = viewHeight;
		if (modifyViewWidth <= 0) {
			modifyViewWidth = editorView.getRenderView().getWidth();
		}
		if (modifyViewHeight <= 0) {
			modifyViewHeight = editorView.getRenderView().getHeight();
		}
		float modifyViewPosX = editorView.getRenderView().getX();
		float modifyViewPosY = editorView.getRenderView().getY();
		// Conversion works on the list returned by SerializeUtil.deepCopy; the view stamps and
		// drag scaling below are applied to those returned entities.
		ArrayList<TextEntity> textEntities = (ArrayList<TextEntity>) SerializeUtil
				.deepCopy(mediaDatabaseTextEntities);
		if (textEntities.size() > 0) {
			// When the first clip is an append clip, its length in seconds is added to every
			// text's start and end: a 3000 ms append clip gives trimTime 3.0, so a start of 1.0
			// becomes 4.0.
			float trimTime = 0;
			if (mediaDatabase.getClipArray().size() > 0
					&& mediaDatabase.getClipArray().get(0).isAppendClip) {
				trimTime = ((float) mediaDatabase.getClipArray().get(0).duration) / 1000;
			}
			for (TextEntity textEntity : textEntities) {
				if (textEntity.effectMode == 0
						&& textEntity.endTime > textEntity.startTime) {

					SubtitleEntity subtitleBean = new SubtitleEntity();
					subtitleBean.content = textEntity.title;
					subtitleBean.textColor = textEntity.color;
					// Colors 1 to 36 are treated as palette indexes and replaced by the palette
					// entry; any other value is kept as the color itself.
					if (subtitleBean.textColor <= 36
							&& subtitleBean.textColor > 0) {
						subtitleBean.textColor = PaletteRenderer.palette[subtitleBean.textColor];
					}
					subtitleBean.textFontType = textEntity.font_type;
					subtitleBean.textSize = 1.0f;
					subtitleBean.textRotation = Math
							.round(textEntity.rotate_rest);
					subtitleBean.scale = 1.0f;

					// A text without a recorded view size is stamped with the current one, which
					// makes its scale 1.
					if (textEntity.textModifyViewWidth == 0) {
						textEntity.textModifyViewWidth = modifyViewWidth;
						textEntity.textModifyViewHeight = modifyViewHeight;

						textEntity.textModifyViewPosX = modifyViewPosX;
						textEntity.textModifyViewPosY = modifyViewPosY;
					}
					// Positions keep their fraction of the view and size uses the smaller axis
					// scale: recorded at 720x1280 and shown at 1080x1920 gives scale 1.5, so
					// offset_x 360 becomes 540 and size 20 becomes 30.
					float scaleViewPortX = (float) modifyViewWidth
							/ textEntity.textModifyViewWidth;
					float scaleViewPortY = (float) modifyViewHeight
							/ textEntity.textModifyViewHeight;
					float ratioX = textEntity.offset_x
							/ textEntity.textModifyViewWidth;
					float ratioY = textEntity.offset_y
							/ textEntity.textModifyViewHeight;
					float scaleRatio = Math.min(scaleViewPortX, scaleViewPortY);
					subtitleBean.textPosX = modifyViewWidth * ratioX;
					subtitleBean.textPosY = modifyViewHeight * ratioY;

					subtitleBean.textFontSize = textEntity.size * scaleRatio;

					// Drag path points are multiplied by the same factor only when it differs from
					// 1, and the scaled list is then shared with the subtitle.
					if (scaleRatio != 1) {
						List<FxMoveDragEntity> moveDragList = textEntity.moveDragList;
						if (moveDragList != null && moveDragList.size() > 0) {
							for (FxMoveDragEntity fxMoveDragEntity : textEntity.moveDragList) {
								if (fxMoveDragEntity != null) {
									fxMoveDragEntity.posX *= scaleRatio;
									fxMoveDragEntity.posY *= scaleRatio;
								}
							}
						}
					}

					subtitleBean.startTime = trimTime + textEntity.startTime;
					subtitleBean.endTime = trimTime + textEntity.endTime;
					subtitleBean.moveDragList = textEntity.moveDragList;
					subtitleBean.effectMode = textEntity.effectMode;
					subtitleBean.isBold = textEntity.isBold;
					subtitleBean.isShadow = textEntity.isShadow;
					subtitleBean.isSkew = textEntity.isSkew;
					subtitleBean.textAlpha = textEntity.textAlpha;
					subtitleBean.textAlign = textEntity.subtitleTextAlign;
					subtitleBean.mirrorType = textEntity.mirrorType;
					fxTextList.add(subtitleBean);
				}
			}
		}
	}

	private void fillVoiceList(ArrayList<FxMusicEntity> fxMusicList) {
		// Mirrors fillSoundList for recorded voices, with the same mute-flag copy, clamp to the
		// total duration and 0.01 s minimum, but the clamp is not written back to the database.
		if (fxMusicList == null || mediaDatabase == null)
			return;
		mediaData.isVideosMute = mediaDatabase.isVideosMute;
		mediaData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
		mediaData.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;
		ArrayList<SoundEntity> voiceEntityList = mediaDatabase.getVoiceList();
		if (voiceEntityList == null) {
			return;
		}
		fxMusicList.clear();
		int size = voiceEntityList.size();
		for (int i = 0; i < size; i++) {
			SoundEntity voiceEntity = voiceEntityList.get(i);
			if (voiceEntity.gVideoStartTime < voiceEntity.gVideoEndTime) {
				FxMusicEntity musicEntity = new FxMusicEntity();
				musicEntity.srcPath = voiceEntity.path;
				musicEntity.gVideoStartTime = ((float) voiceEntity.gVideoStartTime) / 1000;
				musicEntity.gVideoEndTime = ((float) voiceEntity.gVideoEndTime) / 1000;
				musicEntity.voiceDuration = ((float) voiceEntity.duration) / 1000;
				musicEntity.videoVolume = voiceEntity.musicset_video;
				// voiceVolume is the remainder of 100 after videoVolume.
				musicEntity.voiceVolume = 100 - musicEntity.videoVolume;
				float clipDuration = getMediaData().getTotalDuration();
				if (musicEntity.gVideoStartTime >= clipDuration) {
					continue;
				}
				if (musicEntity.gVideoEndTime > clipDuration) {
					musicEntity.gVideoEndTime = clipDuration;
				}
				if (musicEntity.gVideoEndTime - musicEntity.gVideoStartTime < 0.01) {
					continue;
				}
				fxMusicList.add(musicEntity);
			}
		}
	}

	/**
	 * 设置界面的大小
	 * 
	 * @param width
	 * @param height
	 */
	public void setViewSize(int width, int height) {
		// Zero or negative values make the fills fall back to the render view's size; the values
		// are only read during the next fill.
		this.viewWidth = width;
		this.viewHeight = height;
	}

	public void updateClipData(MediaDatabase mediaDBNew) {
		// Does nothing before the project exists; otherwise adopts the new database and rebuilds
		// clips, effects, music and merged ranges, and rebuilds texts and overlays only when the
		// append clip changed.
		if (mediaData == null) {
			return;
		}
		mediaDatabase = mediaDBNew;
		boolean isChangeText = false;
		ArrayList<ClipEntity> fxMediaClipEntities = mediaData.getClipList();
		ArrayList<EffectEntity> baseEffects = mediaData.getEffectList();
		ArrayList<MusicEntity> soundList = mediaData.getMusicList();
		ArrayList<MusicEntity> cmbList = mediaData.getCombinedSoundList();
		if (fxMediaClipEntities == null) {
			fxMediaClipEntities = new ArrayList<ClipEntity>();
		}
		// The old append-clip state and length are captured before the refill, because texts and
		// stickers are offset by that length.
		boolean isAppendClipOld = false;

		float appendTime = 0;
		if (fxMediaClipEntities.size() > 0) {
			isAppendClipOld = fxMediaClipEntities.get(0).isAppendClip;
			if (isAppendClipOld) {
				appendTime = fxMediaClipEntities.get(0).duration;
			}
		}
		fillClipList(fxMediaClipEntities);

		mediaData.setClipList(fxMediaClipEntities);

		// Texts, group 5 stickers and group 20 stickers are rebuilt when the first clip became or
		// stopped being an append clip, or its length changed, for example from 3.0 s to 4.0 s.
		if (fxMediaClipEntities.size() > 0) {
			if (fxMediaClipEntities.get(0).isAppendClip != isAppendClipOld
					|| (fxMediaClipEntities.get(0).isAppendClip && fxMediaClipEntities
							.get(0).duration != appendTime)) {
				isChangeText = true;
			}
		}

		if (baseEffects == null) {
			baseEffects = new ArrayList<EffectEntity>();
		}
		fillEffectList(baseEffects, 0);

		mediaData.setEffectList(baseEffects);
		if (soundList == null) {
			soundList = new ArrayList<MusicEntity>();
		}
		fillSoundList(soundList);
		mediaData.setMusicList(soundList);
		if (cmbList == null) {
			cmbList = new ArrayList<MusicEntity>();
		}
		mergeSoundRanges(cmbList);
		mediaData.setCombinedSoundList(cmbList);
		if (isChangeText) {
			ArrayList<SubtitleEntity> fxTextEntities = mediaData.getTextList();
			if (fxTextEntities == null) {
				fxTextEntities = new ArrayList<SubtitleEntity>();
			}
			fillTextList(fxTextEntities);
			mediaData.setTextList(fxTextEntities);
			ArrayList<FxStickerEntity> fxPipList = mediaData.getPipList();
			if (fxPipList == null) {
				fxPipList = new ArrayList<FxStickerEntity>();
			}
			fillStickerList(fxPipList, 5);
			mediaData.setPipList(fxPipList);
			ArrayList<FxStickerEntity> fxVideoWaterEntities = mediaData.getVideoWaterList();
			if (fxVideoWaterEntities == null) {
				fxVideoWaterEntities = new ArrayList<FxStickerEntity>();
			}
			fillStickerList(fxVideoWaterEntities, 20);
			mediaData.setVideoWaterList(fxVideoWaterEntities);

		}

		// Timeline theme stickers are always rebuilt, and the theme entity and motion flag are
		// refreshed from the new database.
		ArrayList<FxStickerEntity> fxU3dEntityNGs = mediaData.getTimelineThemeList();
		if (fxU3dEntityNGs == null) {
			fxU3dEntityNGs = new ArrayList<FxStickerEntity>();
		}
		fillStickerList(fxU3dEntityNGs, 21);
		mediaData.setTimelineThemeList(fxU3dEntityNGs);
		mediaData.setThemeU3DEntity(mediaDatabase.getFxThemeU3DEntity());
		if (mediaData.getThemeU3DEntity() != null
				&& mediaData.getThemeU3DEntity().moveType != 0) {
			FxConfig.motionEnabled = true;
		} else {
			FxConfig.motionEnabled = mediaData.getTitleEntity() != null
					&& mediaData.getTitleEntity().getMove() != FxTitleEntity.Move.NONE;
		}
		// resetData with type 10 and keepCurTime true pushes the project to the view; VideoCreator
		// then receives the same project and handler.
		this.resetData(true, 10, true);
		VideoCreator.setProject(mediaData, handler);
	}

	public void updateSoundData(MediaDatabase mediaDBNew) {
		// Rebuilds music, voice and merged ranges; the sound-effect list is not refilled, so
		// mergeSoundRanges uses the one already in the project.
		if (mediaData == null) {
			return;
		}
		mediaDatabase = mediaDBNew;
		ArrayList<MusicEntity> soundList = mediaData.getMusicList();
		ArrayList<MusicEntity> cmbList = mediaData.getCombinedSoundList();
		ArrayList<FxMusicEntity> fxMusicEntities = mediaData.getVoiceList();
		if (soundList == null) {
			soundList = new ArrayList<MusicEntity>();
		}
		fillSoundList(soundList);
		mediaData.setMusicList(soundList);
		if (fxMusicEntities == null) {
			fxMusicEntities = new ArrayList<FxMusicEntity>();
		}
		fillVoiceList(fxMusicEntities);
		mediaData.setVoiceList(fxMusicEntities);
		if (cmbList == null) {
			cmbList = new ArrayList<MusicEntity>();
		}
		mergeSoundRanges(cmbList);
		mediaData.setCombinedSoundList(cmbList);
		this.refreshData(true, 5);
		VideoCreator.setProject(mediaData, handler);
	}

	/**
	 * true returns the width and false the height; each uses the stored size when positive, else
	 * asks the render view, so a view is needed when no size has been set.
	 */
	public int getViewSize(boolean flag) {
		if (flag) {
			return viewWidth > 0 ? viewWidth : editorView.getRenderView()
					.getWidth();
		}
		return viewHeight > 0 ? viewHeight : editorView.getRenderView().getHeight();
	}

	private void clearEffectList(ArrayList<EffectEntity> arrayList) {
		// Empties the list in place so the same list object can be stored back into the project.
		if (arrayList == null) {
			return;
		}
		arrayList.clear();
	}

	public float getSelectedClipStartTime(int index) {
		// Returns the clip's timeline start set by fillEffectList, or 0 for a negative or too
		// large index or missing data; once the clip list exists it also clears selectMediaClip
		// and sets selectClip, even for an index out of range.
		if (index < 0 || mediaData == null) {
			return 0;
		}
		ArrayList<ClipEntity> clipList = mediaData.getClipList();
		if (clipList == null) {
			return 0;
		}
		selectMediaClip = false;
		selectClip = true;
		if (index >= clipList.size()) {
			return 0;
		}
		return clipList.get(index).gVideoClipStartTime;
	}

	public EditProject getMediaData() {
		// Builds the project lazily: initData runs only when a database is set and no clip list
		// has been stored yet, so later calls return the existing project.
		Logger.info("TestClass", "Init TestClass.getFxMediaDatabase entry");

		if (mediaData == null) {
			mediaData = new EditProject();
		}
		if (mediaDatabase != null && mediaData.getClipList() == null) {
			Logger.info("TestClass", "Init TestClass.getFxMediaDatabase ");
			initData();
		}
		return mediaData;
	}

	public void setSelectMediaClipState(boolean isSelectMediaClip) {
		Logger.info("TestClass",
				"TestClass.setSelectMediaClipState this.isSelectMediaClip:"
						+ this.selectMediaClip + " isSelectMediaClip:"
						+ isSelectMediaClip);
		this.selectMediaClip = isSelectMediaClip;
	}

	public void setMediaDatabase(MediaDatabase mDataBase) {
		// Always rebuilds every list from the new database, unlike the update methods, which
		// refill a subset.
		Logger.info("TestClass", "Init TestClass.initData(MediaDatabase)");
		mediaDatabase = mDataBase;

		if (mediaData == null) {
			mediaData = new EditProject();
		}
		initData();
	}

	public void updateMusicData(MediaDatabase mediaDBNew) {
		// Rebuilds only the music list and the merged ranges, then refreshes with type 5.
		if (mediaData == null) {
			return;
		}
		mediaDatabase = mediaDBNew;
		ArrayList<MusicEntity> soundList = mediaData.getMusicList();
		ArrayList<MusicEntity> cmbList = mediaData.getCombinedSoundList();
		if (soundList == null) {
			soundList = new ArrayList<MusicEntity>();
		}
		fillSoundList(soundList);
		mediaData.setMusicList(soundList);
		if (cmbList == null) {
			cmbList = new ArrayList<MusicEntity>();
		}
		mergeSoundRanges(cmbList);
		mediaData.setCombinedSoundList(cmbList);
		this.refreshData(true, 5);
		VideoCreator.setProject(mediaData, handler);
	}

	/**
	 * Passes the current media data to the render view.
	 * 
	 * @param renew
	 * @param type
	 *            refresh effect type
	 * @param keepCurTime
	 */
	public void resetData(boolean renew, int type, boolean keepCurTime) {
		// A no-op without a view; renew, type and keepCurTime are passed to resetMediaList
		// unchanged.
		Logger.info("TestClass", "Init TestClass.resetData refresh:" + renew
				+ " type:" + type + " isThread:" + keepCurTime);
		if (editorView != null) {
			editorView.resetMediaList(mediaData, renew, type, keepCurTime);
		}
	}

	private void mergeSoundRanges(ArrayList<MusicEntity> cmbList) {
		// The merged list is cleared and the mute flags copied first; it is refilled only when the
		// video is muted except in sound areas, so in every other mode it stays empty.
		if (cmbList == null || mediaDatabase == null) {
			return;
		}
		cmbList.clear();
		mediaData.isVideosMute = mediaDatabase.isVideosMute;
		mediaData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
		mediaData.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;
		if (mediaData.isVideosMuteExceptSoundArea) {
			// Start and end times of music, voice and sound-effect entries are collected into one
			// list of plain MusicEntity ranges.
			ArrayList<MusicEntity> mixSoundList = new ArrayList<MusicEntity>();
			ArrayList<MusicEntity> soundList = mediaData.getMusicList();
			if (soundList != null && soundList.size() > 0) {
				mixSoundList.addAll(soundList);
			}
			ArrayList<FxMusicEntity> fxMusicList = mediaData.getVoiceList();
			if (fxMusicList != null) {
				int fxMusicListSize = fxMusicList.size();
				for (int i = 0; i < fxMusicListSize; i++) {
					FxMusicEntity fxMusicEntity = fxMusicList.get(i);
					MusicEntity musicEntity = new MusicEntity();
					musicEntity.gVideoStartTime = fxMusicEntity.gVideoStartTime;
					musicEntity.gVideoEndTime = fxMusicEntity.gVideoEndTime;
					mixSoundList.add(musicEntity);
				}
			}
			ArrayList<FxSoundEntity> fxSoundList = mediaData.getFxSoundList();
			if (fxSoundList != null) {
				int fxSoundListSize = fxSoundList.size();
				for (int i = 0; i < fxSoundListSize; i++) {
					FxSoundEntity fxSoundEntity = fxSoundList.get(i);
					MusicEntity musicEntity = new MusicEntity();
					musicEntity.gVideoStartTime = fxSoundEntity.gVideoStartTime;
					musicEntity.gVideoEndTime = fxSoundEntity.gVideoEndTime;
					mixSoundList.add(musicEntity);
				}
			}
			// After sorting with ClipComparator(1), one sweep merges ranges: a range starting
			// after the current end closes the open group, one starting at or before it only
			// extends the end. Example: 0–5, 3–8, 8–9 and 10–12 give 0–9 and 10–12.
			Collections.sort(mixSoundList, new ClipComparator(1));
			int size = mixSoundList.size();
			float minGVideoStartTime = 0;
			float maxGVideoEndTime = 0;
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					minGVideoStartTime = mixSoundList.get(i).gVideoStartTime;
					maxGVideoEndTime = mixSoundList.get(i).gVideoEndTime;
				} else {
					if (mixSoundList.get(i).gVideoStartTime >maxGVideoEndTime) {
						MusicEntity musicEntity = new MusicEntity();
						musicEntity.gVideoStartTime = minGVideoStartTime;
						musicEntity.gVideoEndTime = maxGVideoEndTime;
						cmbList.add(musicEntity);
						minGVideoStartTime = mixSoundList.get(i).gVideoStartTime;
						maxGVideoEndTime = mixSoundList.get(i).gVideoEndTime;
					} else if (mixSoundList.get(i).gVideoEndTime>maxGVideoEndTime) {
						maxGVideoEndTime = mixSoundList.get(i).gVideoEndTime;
					}
				}
				// The last range always closes the open group; with an empty list the loop never
				// runs and nothing is added.
				if (i == size - 1){
					MusicEntity musicEntity = new MusicEntity();
					musicEntity.gVideoStartTime = minGVideoStartTime;
					musicEntity.gVideoEndTime = maxGVideoEndTime;
					cmbList.add(musicEntity);
				}
			}
		}
	}

	public void updateMosaicData(MediaDatabase mediaDBNew) {
		// Refills clips, effects, music, merged ranges, timeline theme stickers, title and square
		// mode; the mosaic list itself is rebuilt only by updateMosaicList.
		if (mediaData == null) {
			return;
		}
		mediaDatabase = mediaDBNew;
		ArrayList<ClipEntity> fxMediaClipEntities = mediaData.getClipList();
		ArrayList<EffectEntity> baseEffects = mediaData.getEffectList();
		ArrayList<MusicEntity> soundList = mediaData.getMusicList();
		ArrayList<MusicEntity> cmbList = mediaData.getCombinedSoundList();
		if (fxMediaClipEntities == null) {
			fxMediaClipEntities = new ArrayList<ClipEntity>();
		}
		fillClipList(fxMediaClipEntities);
		mediaData.setClipList(fxMediaClipEntities);
		if (baseEffects == null) {
			baseEffects = new ArrayList<EffectEntity>();
		}
		fillEffectList(baseEffects, 0);
		mediaData.setEffectList(baseEffects);
		if (soundList == null) {
			soundList = new ArrayList<MusicEntity>();
		}
		fillSoundList(soundList);
		mediaData.setMusicList(soundList);
		if (cmbList == null) {
			cmbList = new ArrayList<MusicEntity>();
		}
		mergeSoundRanges(cmbList);
		mediaData.setCombinedSoundList(cmbList);

		ArrayList<FxStickerEntity> fxU3dEntityNGs = mediaData.getTimelineThemeList();
		if (fxU3dEntityNGs == null) {
			fxU3dEntityNGs = new ArrayList<FxStickerEntity>();
		}
		fillStickerList(fxU3dEntityNGs, 21);
		mediaData.setTimelineThemeList(fxU3dEntityNGs);

		// Title and square mode come straight from mediaDBNew; the theme tested below was stored
		// by fillClipList.
		mediaData.setTitleEntity(mediaDBNew.getTitleEntity());
		FxConfig.squareMode = mediaDBNew.squareModeEnabled
				|| mediaDBNew.videoMode == 1;

		if (mediaData.getThemeU3DEntity() != null
				&& mediaData.getThemeU3DEntity().moveType != 0) {
			FxConfig.motionEnabled = true;
		} else {
			FxConfig.motionEnabled = false;
			if (mediaData.getTitleEntity() != null
					&& mediaData.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
				FxConfig.motionEnabled = true;
			} else {
				FxConfig.motionEnabled = false;
			}
		}
		this.refreshData(true, 8);
		VideoCreator.setProject(mediaData, handler);
	}

	public void updateTextEntities(MediaDatabase mdbNew) {
		// Rebuilds only the mode-0 texts and refreshes with type 1.
		if (mediaData == null) {
			return;
		}
		mediaDatabase = mdbNew;
		ArrayList<SubtitleEntity> fxTextEntities = mediaData.getTextList();
		if (fxTextEntities == null) {
			fxTextEntities = new ArrayList<SubtitleEntity>();
		}
		fillTextList(fxTextEntities);
		mediaData.setTextList(fxTextEntities);
		this.refreshData(true, 1);
		VideoCreator.setProject(mediaData, handler);
	}

	private void fillU3DList(List<FxU3DEntity> fxU3DEntityList, int type,
			boolean clearOld) {
		// Clears the list first, then leaves it empty when there is no database, no 3D items or no
		// render view.
		if (fxU3DEntityList == null) {
			return;
		}
		fxU3DEntityList.clear();
		if (mediaDatabase == null)
			return;

		ArrayList<FxU3DEntity> mediaDataU3dEntityList = mediaDatabase
				.getFxU3DEntityList();
		if (mediaDataU3dEntityList == null)
			return;

		if (mediaDataU3dEntityList.size() < 1)
			return;

		if (editorView == null)
			return;

		if (editorView.getRenderView() == null)
			return;

		int fxModifyViewWidth = viewWidth;
		int fxModifyViewHeight = viewHeight;
		if (fxModifyViewWidth <= 0) {
			fxModifyViewWidth = editorView.getRenderView().getWidth();
		}
		if (fxModifyViewHeight <= 0) {
			fxModifyViewHeight = editorView.getRenderView().getHeight();
		}

		editorView.getRenderView().getX();
		editorView.getRenderView().getY();

		if (mediaDataU3dEntityList.size() > 0) {
			for (FxU3DEntity u3dEntity : mediaDataU3dEntityList) {

				// Items whose end is not after their start are skipped.
				if (u3dEntity.endTime <= u3dEntity.startTime) {
					continue;
				} else {
					// The view-size stamp is written to the database item itself before copying,
					// so later passes see a recorded size; only the copy is rescaled.
					if (u3dEntity.fxModifyViewWidth == 0) {
						u3dEntity.fxModifyViewWidth = fxModifyViewWidth;
						u3dEntity.fxModifyViewHeight = fxModifyViewHeight;
					}
					u3dEntity = (FxU3DEntity) SerializeUtil.deepCopy(u3dEntity);
					float scaleViewPortX = (float) fxModifyViewWidth
							/ u3dEntity.fxModifyViewWidth;
					float scaleViewPortY = (float) fxModifyViewHeight
							/ u3dEntity.fxModifyViewHeight;

					float ratioX = u3dEntity.offset_x
							/ u3dEntity.fxModifyViewWidth;
					float ratioY = u3dEntity.offset_y
							/ u3dEntity.fxModifyViewHeight;
					// Offsets keep their fraction of the view and fxScale is multiplied by the
					// smaller axis scale, as with texts and stickers.
					float scaleRatio = Math.min(scaleViewPortX, scaleViewPortY);
					u3dEntity.offset_x = fxModifyViewWidth * ratioX;
					u3dEntity.offset_y = fxModifyViewHeight * ratioY;
					u3dEntity.fxScale = u3dEntity.fxScale * scaleRatio;

					fxU3DEntityList.add(u3dEntity);

				}
			}
		}
	}

	/**
	 * Builds the effect list from the clips
	 * 
	 * @param fxEntityList
	 * @param type
	 *            0:clip effect +transition effect 1:clip effect 2:transition
	 *            effect
	 */
	private void fillEffectList(ArrayList<EffectEntity> fxEntityList, int type) {
		if (fxEntityList == null) {
			return;
		}
		// The list is cleared in place; with type 2 only transitions are appended and the total
		// duration is left as it was.
		fxEntityList.clear();
		String test_string = "";
		if (type == 0 || 1 == type) {
			ArrayList<ClipEntity> clipList = mediaData.getClipList();
			if (clipList == null || clipList.size() == 0) {
				return;
			}
			// The clone is a shallow ArrayList copy, so the changes below to effectDuration and
			// the timeline fields land on the project's own clip entities.
			clipList = (ArrayList<ClipEntity>) clipList.clone();
			if (clipList == null || clipList.size() == 0) {
				return;
			}
			int size = clipList.size();
			// With an append clip first, transitions start only at index 2, so the append clip and
			// the clip after it are joined without one.
			boolean isAppendClip = clipList.get(0).isAppendClip;
			float gTotalEffectDuration = 0;
			for (int i = 0; i < size; i++) {
				ClipEntity fxMediaClipEntity = clipList.get(i);
				if (((isAppendClip && i > 1) || (!isAppendClip && i > 0))
						&& fxMediaClipEntity.hasEffect) {
					EffectEntity effectEntity = new EffectEntity();
					// A project-wide default effect id overrides each clip's own id.
					if (mediaData.getDefaultEffectId() != -1) {
						effectEntity.effectID = mediaData.getDefaultEffectId();
					} else if (-1 != fxMediaClipEntity.effectID) {
						effectEntity.effectID = fxMediaClipEntity.effectID;
					}
					if (fxMediaClipEntity.effectPath != null) {
						effectEntity.effectPath = fxMediaClipEntity.effectPath;
					}
					effectEntity.effectMode = fxMediaClipEntity.effectMode;
					if (-1 != effectEntity.effectID
							|| effectEntity.effectPath != null) {
						effectEntity.clipEntity0 = clipList.get(i - 1);
						effectEntity.clipEntity1 = fxMediaClipEntity;
						effectEntity.effectType = 2;
						// An image transition takes its own time slot and moves the running total
						// on, while a video transition overlaps the start of the clip and is
						// capped at the clip's duration.
						if (MediaType.Image == fxMediaClipEntity.type) {
							effectEntity.startTime = gTotalEffectDuration;
							gTotalEffectDuration += fxMediaClipEntity.effectDuration;
							effectEntity.endTime = gTotalEffectDuration;
						} else {
							effectEntity.startTime = gTotalEffectDuration;
							if (fxMediaClipEntity.effectDuration > fxMediaClipEntity.duration) {
								fxMediaClipEntity.effectDuration = fxMediaClipEntity.duration;
							}
							effectEntity.endTime = gTotalEffectDuration
									+ fxMediaClipEntity.effectDuration;
						}
						fxEntityList.add(effectEntity);
						fxMediaClipEntity.gVideoEffectStartTime = effectEntity.startTime;
						fxMediaClipEntity.gVideoEffectEndTime = effectEntity.endTime;
					}

					float gVideoEffectStartTime = fxMediaClipEntity.gVideoEffectStartTime;
					float gVideoEffectEndTime = fxMediaClipEntity.gVideoEffectEndTime;
					test_string += i + ":【" + gVideoEffectStartTime + ","
							+ gVideoEffectEndTime + "]";
				}
				// Every clip also gets a body entry with effectID 0.
				EffectEntity effectEntity = new EffectEntity();
				effectEntity.effectID = 0;
				effectEntity.clipEntity0 = fxMediaClipEntity;
				effectEntity.effectType = 2;
				effectEntity.effectMode = 0;
				if (MediaType.Image == fxMediaClipEntity.type) {
					effectEntity.startTime = gTotalEffectDuration;
				} else {
					// A video with a transition starts its body after the transition; an image's
					// body starts at the running total, which already includes its transition.
					if (((isAppendClip && i > 1) || (!isAppendClip && i > 0))
							&& fxMediaClipEntity.hasEffect) {
						effectEntity.startTime = gTotalEffectDuration
								+ fxMediaClipEntity.effectDuration;
					} else {
						effectEntity.startTime = gTotalEffectDuration;
					}
				}
				// Example: a 5 s video A, then a 4 s video B with a 1 s transition: A spans 0–5,
				// the transition 5–6, B's body 6–9, total 9. With images of 3 s and 2 s instead,
				// the transition spans 3–4, B 4–6, total 6.
				gTotalEffectDuration += fxMediaClipEntity.duration;
				effectEntity.endTime = gTotalEffectDuration;

				fxEntityList.add(effectEntity);

				float gVideoEffectStartTime = fxMediaClipEntity.gVideoEffectStartTime;
				// A clip with a transition reports the transition start as its timeline start, so
				// B above starts at 5.
				if (gVideoEffectStartTime > 0) {
					fxMediaClipEntity.gVideoClipStartTime = fxMediaClipEntity.gVideoEffectStartTime;
				} else {
					fxMediaClipEntity.gVideoClipStartTime = effectEntity.startTime;
				}
				fxMediaClipEntity.gVideoClipEndTime = effectEntity.endTime;
				float gVideoClipStartTime = fxMediaClipEntity.gVideoClipStartTime;
				float gVideoClipEndTime = fxMediaClipEntity.gVideoClipEndTime;
				test_string += "[" + gVideoClipStartTime + ","
						+ gVideoClipEndTime + "】\n";
			}
			// This total is what the music, voice and sound-effect fills clamp against.
			mediaData.setTotalDuration(gTotalEffectDuration);
		}
		Logger.info(VideoTrack.TAG, "TapMusicFunc clipTime-2:" + test_string);
		// Types 0 and 2 append the stored transition list after the clip entries.
		if (type == 0 || 2 == type) {
			ArrayList<EffectEntity> transEffectList = mediaData.getTransEffectList();
			if (transEffectList != null && transEffectList.size() > 0) {
				fxEntityList.addAll(transEffectList);
			}
		}

	}

	/**
	 * 设定是否需要跳跃到相应片断
	 * 
	 * @param isSelectClip
	 */
	public void setSelectClipState(boolean isSelectClip) {
		Logger.info("TestClass",
				"TestClass.setSelectClipState this.isSelectClip:"
						+ this.selectClip + " isSelectClip:" + isSelectClip);
		this.selectClip = isSelectClip;
	}

	public float getClipStartTimeAt(int index) {

		// While selectMediaClip is set, the call goes to getSelectedClipStartTime, which clears
		// the flag, so only the first call after setting it takes that path.
		if (selectMediaClip) {
			return getSelectedClipStartTime(index);
		} else if (index < 0 || mediaData == null) {
			return 0;
		}
		ArrayList<ClipEntity> clipList = mediaData.getClipList();
		if (clipList == null) {
			return 0;
		}
		if (index >= clipList.size()) {
			return 0;
		}
		return clipList.get(index).gVideoClipStartTime;
	}

	public void updateStickerData(MediaDatabase mediaDBNew) {
		// Rebuilds only sticker group 5 and refreshes with type 4.
		if (mediaData == null) {
			return;
		}
		mediaDatabase = mediaDBNew;
		ArrayList<FxStickerEntity> fxPipList = mediaData.getPipList();
		if (fxPipList == null) {
			fxPipList = new ArrayList<FxStickerEntity>();
		}
		fillStickerList(fxPipList, 5);
		mediaData.setPipList(fxPipList);
		this.refreshData(true, 4);
		VideoCreator.setProject(mediaData, handler);
	}

	private void fillStickerList(ArrayList<FxStickerEntity> fxPipList, int type) {
		// Clears the list, then fills it from the database group given by type; it needs a render
		// view and at least one clip in the database, whose append length offsets every sticker.
		if (fxPipList == null) {
			return;
		}
		fxPipList.clear();
		if (mediaDatabase == null) {
			return;
		}
		ArrayList<FxStickerEntity> stickerEntities = mediaDatabase
				.getStickerList(type);
		if (stickerEntities == null || stickerEntities.size() == 0) {
			return;
		}
		boolean hasDeleteSticker = false;
		if (editorView == null || editorView.getRenderView() == null)
			return;

		int fxModifyViewWidth = viewWidth;
		int fxModifyViewHeight = viewHeight;
		if (fxModifyViewWidth <= 0) {
			fxModifyViewWidth = editorView.getRenderView().getWidth();
		}
		if (fxModifyViewHeight <= 0) {
			fxModifyViewHeight = editorView.getRenderView().getHeight();
		}
		float fxModifyViewPosX = editorView.getRenderView().getX();
		float fxModifyViewPosY = editorView.getRenderView().getY();
		MediaClip firstClip = mediaDatabase.getClipArray().get(0);
		float trimTime = 0;
		if (firstClip.isAppendClip) {
			trimTime = ((float) firstClip.duration) / 1000;
		}
		// The entries converted below are those returned by SerializeUtil.deepCopy.
		stickerEntities = (ArrayList<FxStickerEntity>) SerializeUtil
				.deepCopy(stickerEntities);
		for (FxStickerEntity fxStickerEntity : stickerEntities) {
			if (fxStickerEntity.endTime <= fxStickerEntity.startTime) {
				continue;
			}
			FxStickerEntity sticker = new FxStickerEntity();
			sticker.path = fxStickerEntity.path;
			// A name is looked up for an id-only entry, an entry without a path gets its id from
			// its name, and a path-based entry gets id 0; the id-only case also sets
			// hasDeleteSticker, which triggers message 37 after the loop.
			if (fxStickerEntity.resName == null && fxStickerEntity.resId > 0) {
				fxStickerEntity.resName = VideoEditorApplication
						.getResName(fxStickerEntity.resId);
				sticker.resId = fxStickerEntity.resId;
				hasDeleteSticker = true;

			} else if (sticker.path == null) {
				sticker.resId = VideoEditorApplication
						.getResId(fxStickerEntity.resName);
			} else {
				sticker.resId = 0;
			}
			// A WaterMark entry keeps its stored id whenever it has one.
			if ("WaterMark".equals(fxStickerEntity.resName)) {
				// 水印动画
				if (fxStickerEntity.resId > 0) {
					sticker.resId = fxStickerEntity.resId;
				}
			}
			// Entries left with neither path nor id are deleted from the database by name and
			// type, then skipped.
			if (sticker.path == null && sticker.resId == 0) {
				mediaDatabase.deleteSticker(fxStickerEntity.resName, type);
				hasDeleteSticker = true;
				continue;
			}
			sticker.resName = fxStickerEntity.resName;
			sticker.startTime = trimTime + fxStickerEntity.startTime;
			sticker.endTime = trimTime + fxStickerEntity.endTime;
			sticker.stickerInitWidth = fxStickerEntity.stickerInitWidth;
			sticker.stickerInitHeight = fxStickerEntity.stickerInitHeight;
			if (fxStickerEntity.stickerModifyViewWidth == 0) {
				fxStickerEntity.stickerModifyViewWidth = fxModifyViewWidth;
				fxStickerEntity.stickerModifyViewHeight = fxModifyViewHeight;

				fxStickerEntity.stickerModifyViewPosX = fxModifyViewPosX;
				fxStickerEntity.stickerModifyViewPosY = fxModifyViewPosY;
			}
			// Width, height and drag points scale by the smaller axis factor and the position
			// keeps its fraction: recorded at 1080x1920 and shown at 540x960, a 200x100 sticker
			// becomes 100x50.
			float scaleViewPortX = (float) fxModifyViewWidth
					/ fxStickerEntity.stickerModifyViewWidth;
			float scaleViewPortY = (float) fxModifyViewHeight
					/ fxStickerEntity.stickerModifyViewHeight;

			float ratioX = fxStickerEntity.stickerPosX
					/ fxStickerEntity.stickerModifyViewWidth;
			float ratioY = fxStickerEntity.stickerPosY
					/ fxStickerEntity.stickerModifyViewHeight;
			float scaleRatio = Math.min(scaleViewPortX, scaleViewPortY);
			sticker.stickerWidth = fxStickerEntity.stickerWidth * scaleRatio;
			sticker.stickerHeight = fxStickerEntity.stickerHeight * scaleRatio;
			sticker.stickerPosX = fxModifyViewWidth * ratioX;
			sticker.stickerPosY = fxModifyViewHeight * ratioY;
			if (scaleRatio != 1) {
				List<FxMoveDragEntity> moveDragList = fxStickerEntity.moveDragList;
				if (moveDragList != null && moveDragList.size() > 0) {
					for (FxMoveDragEntity moveDrag : fxStickerEntity.moveDragList) {
						if (moveDrag != null) {
							moveDrag.posX *= scaleRatio;
							moveDrag.posY *= scaleRatio;
						}
					}
				}
			}
			sticker.stickerRotation = fxStickerEntity.stickerRotation;
			sticker.stickerInitRotation = fxStickerEntity.stickerInitRotation;
			sticker.themeName = fxStickerEntity.themeName;
			sticker.moveDragList = fxStickerEntity.moveDragList;
			sticker.mirrorType = fxStickerEntity.mirrorType;
			fxPipList.add(sticker);
		}
		// Message 37 is sent once per fill when any entry was deleted or had its name resolved.
		if (hasDeleteSticker) {
			handler.sendEmptyMessage(37);
		}
	}

	public void setTrimMode(int mode) {
		// Read only by fillClipList, so it takes effect on the next clip refill.
		this.trimMode = mode;
	}

	private void fillFxSoundList(ArrayList<FxSoundEntity> fxSoundEntityList) {
		// Unlike the music fill, the total duration is read once before the loop, and entries are
		// cut to it without writing back.
		if (fxSoundEntityList == null || mediaDatabase == null)
			return;
		fxSoundEntityList.clear();
		mediaData.isVideosMute = mediaDatabase.isVideosMute;
		mediaData.isVideosMuteExceptSoundArea = mediaDatabase.isVideosMuteExceptSoundArea;
		mediaData.isVideosMuteAdjustVolume = mediaDatabase.isVideosMuteAdjustVolume;
		List<SoundEntity2> soundEntityList = mediaDatabase.getFxSoundEntityList();
		if (soundEntityList == null) {
			return;
		}
		float clipDuration = getMediaData().getTotalDuration();
		int size = soundEntityList.size();
		for (int i = 0; i < size; i++) {
			SoundEntity2 soundEntity = soundEntityList.get(i);
			int gVideoStartTime = soundEntity.gVideoStartTime;
			int gVideoEndTime = soundEntity.gVideoEndTime;
			if (gVideoStartTime < gVideoEndTime) {
				FxSoundEntity fxSoundEntity = new FxSoundEntity();
				fxSoundEntity.srcPath = soundEntity.path;
				fxSoundEntity.gVideoStartTime = ((float) gVideoStartTime) / 1000;
				fxSoundEntity.gVideoEndTime = ((float) gVideoEndTime) / 1000;
				fxSoundEntity.soundDuration = ((float) soundEntity.duration) / 1000;
				fxSoundEntity.loop = soundEntity.isLoop;
				fxSoundEntity.trimStartTime = ((float) soundEntity.start_time) / 1000;
				if (soundEntity.duration == (soundEntity.end_time - soundEntity.start_time)) {
					fxSoundEntity.trimEndTime = 0;
				} else {
					fxSoundEntity.trimEndTime = ((float) soundEntity.end_time) / 1000;
				}
				// The volume fraction becomes a percent with truncation, so 0.755 gives 75;
				// videoVolume is taken before the cap, so a fixed-volume sound at 0.8 ends with
				// soundVolume 50 and videoVolume 20.
				fxSoundEntity.soundVolume = (int) (soundEntity.volume * 100);
				fxSoundEntity.videoVolume = 100 - fxSoundEntity.soundVolume;
				if (soundEntity.volume_fixed
						&& fxSoundEntity.soundVolume > 50) {
					fxSoundEntity.soundVolume = 50;
				}
				if (fxSoundEntity.gVideoStartTime >= clipDuration) {
					continue;
				}
				if (fxSoundEntity.gVideoEndTime > clipDuration) {
					fxSoundEntity.gVideoEndTime = clipDuration;
				}
				if (fxSoundEntity.gVideoEndTime - fxSoundEntity.gVideoStartTime < 0.01) {
					continue;
				}
				fxSoundEntityList.add(fxSoundEntity);
			}
		}
	}

	public void updateSubtitleData(MediaDatabase mediaDBNew) {
		// Passes clearOld false, so fade flags stored on texts are kept, then refreshes with type
		// 11.
		if (mediaData == null) {
			return;
		}
		mediaDatabase = mediaDBNew;
		ArrayList<SubtitleEntity> fxScribbleEntities = mediaData.getScribbleList();
		if (fxScribbleEntities == null) {
			fxScribbleEntities = new ArrayList<SubtitleEntity>();
		}
		fillSubtitleList(fxScribbleEntities, 0X7E0, false);
		mediaData.setScribbleList(fxScribbleEntities);
		this.refreshData(true, 11);
		VideoCreator.setProject(mediaData, handler);
	}

	private void fillSubtitleList(ArrayList<SubtitleEntity> fxScribbleList,
			int type, boolean clearOld) {
		// Converts mode-1 texts the same way as fillTextList, adding style paths, editor time, the
		// fade flag and a scale factor.
		if (fxScribbleList == null) {
			return;
		}
		fxScribbleList.clear();
		if (mediaDatabase == null) {
			return;
		}

		ArrayList<TextEntity> mediaDBTextEntities = mediaDatabase
				.getTextList();
		if (mediaDBTextEntities == null || mediaDBTextEntities.size() < 1) {
			return;
		}
		if (editorView == null || editorView.getRenderView() == null)
			return;

		int fxModifyViewWidth = viewWidth;
		int fxModifyViewHeight = viewHeight;
		if (fxModifyViewWidth <= 0) {
			fxModifyViewWidth = editorView.getRenderView().getWidth();
		}
		if (fxModifyViewHeight <= 0) {
			fxModifyViewHeight = editorView.getRenderView().getHeight();
		}
		float fxModifyViewPosX = editorView.getRenderView().getX();
		float fxModifyViewPosY = editorView.getRenderView().getY();
		ArrayList<TextEntity> textEntities = (ArrayList<TextEntity>) SerializeUtil
				.deepCopy(mediaDBTextEntities);
		if (textEntities.size() > 0) {
			if (mediaDatabase != null
					&& mediaDatabase.getClipArray() != null
					&& mediaDatabase.getClipArray().size() > 0) {
				MediaClip firstClip = mediaDatabase.getClipArray().get(0);
				float trimTime = 0;
				if (firstClip.isAppendClip) {
					trimTime = ((float) firstClip.duration) / 1000;
				}
				for (TextEntity textEntity : textEntities) {
					if (textEntity.effectMode == 1
							&& textEntity.endTime > textEntity.startTime) {
						// During initData the fade flag is reset to 0 unless ConfigTextActivity
						// has a selected text.
						if (clearOld && !ConfigTextActivity.hasSelectedText) {
							textEntity.subtitleIsFadeShow = 0;
						}

						SubtitleEntity subtitleBean = new SubtitleEntity();
						subtitleBean.content = textEntity.title;
						subtitleBean.textColor = textEntity.color;
						if (subtitleBean.textColor <= 36
								&& subtitleBean.textColor > 0) {
							subtitleBean.textColor = PaletteRenderer.palette[subtitleBean.textColor];
						}
						subtitleBean.textFontType = textEntity.font_type;
						subtitleBean.textSize = 1.0f;
						subtitleBean.textRotation = Math
								.round(textEntity.rotate_rest);
						if (textEntity.textModifyViewWidth == 0) {
							textEntity.textModifyViewWidth = fxModifyViewWidth;
							textEntity.textModifyViewHeight = fxModifyViewHeight;

							textEntity.textModifyViewPosX = fxModifyViewPosX;
							textEntity.textModifyViewPosY = fxModifyViewPosY;
						}
						float scaleViewPortX = (float) fxModifyViewWidth / textEntity.textModifyViewWidth;
						float scaleViewPortY = (float) fxModifyViewHeight / textEntity.textModifyViewHeight;

						float ratioX = textEntity.offset_x / textEntity.textModifyViewWidth;
						float ratioY = textEntity.offset_y / textEntity.textModifyViewHeight;
						float scaleRatio = Math.min(scaleViewPortX, scaleViewPortY);
						subtitleBean.textPosX = fxModifyViewWidth * ratioX;
						subtitleBean.textPosY = fxModifyViewHeight * ratioY;
						subtitleBean.textFontSize = textEntity.size * scaleRatio;
						if (scaleRatio != 1) {
							List<FxMoveDragEntity> moveDragList = textEntity.moveDragList;
							if (moveDragList != null && moveDragList.size() > 0) {
								for (FxMoveDragEntity moveDrag : textEntity.moveDragList) {
									moveDrag.posX *= scaleRatio;
									moveDrag.posY *= scaleRatio;
								}
							}
						}

						subtitleBean.startTime = trimTime + textEntity.startTime;
						subtitleBean.endTime = trimTime + textEntity.endTime;
						subtitleBean.moveDragList = textEntity.moveDragList;
						subtitleBean.effectMode = textEntity.effectMode;
						subtitleBean.subtitleEditorTime = textEntity.subtitleEditorTime;
						subtitleBean.subtitleU3dPath = textEntity.subtitleU3dPath;
						subtitleBean.subtitleTextPath = textEntity.subtitleTextPath;
						subtitleBean.subtitleIsFadeShow = textEntity.subtitleIsFadeShow;
						// The final scale multiplies the view factor by the text's own
						// subtitleScale: 1.5 times 0.8 gives 1.2.
						subtitleBean.scale = scaleRatio
								* textEntity.subtitleScale;

						Logger.info(
								"SubtitleByStyle",
								"xxw initSubtitleStyleListMult() textEntity.subtitleIsFadeShow:"
										+ subtitleBean.subtitleIsFadeShow);
						Logger.info(
								"SubtitleByStyle",
								"xxw initSubtitleStyleListMult() textEntity.textPosX:"
										+ subtitleBean.textPosX
										+ " | "
										+ subtitleBean.textPosY);
						fxScribbleList.add(subtitleBean);
					}
				}
			}
		}
	}

	/**
	 * 刷新渲染视图的数据
	 * 
	 * @param resetData
	 *            是否刷新各项数据
	 * @param fxThemeId
	 *            刷新数据的类型
	 */
	public void refreshData(boolean resetData, int fxThemeId) {
		// Same as resetData with keepCurTime false.
		resetData(resetData, fxThemeId, false);
	}

	/**
	 * 刷新特效
	 * 
	 * @param resetData
	 *            是否刷新各项数据
	 * @param fxThemeId
	 *            刷新数据的类型
	 */
	public void refreshEffects(boolean resetData, int fxThemeId) {
		// The second argument goes to fillEffectList as its build type (0, 1 or 2), while the view
		// refresh always uses type 0; nothing happens when resetData is false.
		if (resetData) {
			fillEffectList(mediaData.getEffectList(), fxThemeId);
			this.refreshData(true, 0);
		}
	}

	/**
	 * 删除clip
	 * 
	 * @param index
	 *            要删除的片段的索引
	 */
	public void removeClip(int index, boolean isResetData) {
		if (mediaData == null) {
			return;
		}
		ArrayList<ClipEntity> clipList = mediaData.getClipList();
		if (clipList == null) {
			return;
		}
		int size = clipList.size();
		// Only the project's clip list changes, not the database; type 1 rebuilds clip entries
		// without appending transitions, and an index out of range is ignored.
		if (index >= 0 && index < size) {
			clipList.remove(index);
			refreshEffects(isResetData, 1);
		}
	}

	public void updateMosaicList(MediaDatabase mediaDBNew) {
		if (mediaData == null) {
			return;
		}
		mediaDatabase = mediaDBNew;
		// Rebuilds the mosaic list, which may be null, and refreshes with type 17.
		ArrayList<Mosaic> mosaicInfos = buildMosaicList();
		mediaData.setMosaicList(mosaicInfos);
		this.refreshData(true, 17);
		VideoCreator.setProject(mediaData, handler);
	}

	public ClipEntity getClip(int index) {
		if (mediaData == null) {
			return null;
		}
		ArrayList<ClipEntity> clipList = mediaData.getClipList();
		// Returns null for a missing project or list, or for an index at or past the end.
		if (clipList == null || clipList.size() <= index) {
			return null;
		}
		return clipList.get(index);
	}

	public int getClipIndexByTime(float time) {
		int index = 0;
		// Negative times, missing data, times past the last clip and any exception all give index
		// 0.
		if (time < 0 || mediaData == null) {
			return index;
		}
		ArrayList<ClipEntity> clipList = mediaData.getClipList();
		if (clipList == null) {
			return 0;
		}
		int size = clipList.size();
		Logger.info("TestClass", "TestClass.getMediaClipIndexByTime time:"
				+ time + " size:" + size);
		int i = 0;
		float clipStartTime = 0;
		while (i < size) {
			try {
				ClipEntity clipEntity = clipList.get(i);
				// image clips after a transition start once the transition ends
				float startWithEffect = i > 0 && clipEntity.hasEffect
						&& MediaType.Image == clipEntity.type ? clipEntity.effectDuration
						+ clipStartTime
						: clipStartTime;
				float clipEndTime = clipEntity.duration + startWithEffect;
				if (time >= clipStartTime && time < clipEndTime) {
					return i;
				}
				i++;
				clipStartTime = clipEndTime;
			} catch (Exception e) {
				e.printStackTrace();
				return index;
			}
		}
		return index;
	}

}
