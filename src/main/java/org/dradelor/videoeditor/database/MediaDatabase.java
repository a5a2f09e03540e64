package org.dradelor.videoeditor.database;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.entity.FxU3DEntity;
import com.obsavel.videoeditor.entity.SoundEntity2;
import com.obsavel.videoeditor.entity.TextMaterial;
import com.obsavel.videoeditor.tool.Mosaic;

import org.melvetor.danmaku.helper.SystemUtility;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The project document: clips, music, voice, texts, stickers, mosaics and the theme. Times in ms except where noted.
 * Saved as Java serialization (DraftBoxHandler) and as Gson JSON (DraftManager), and sent in intents.
 */
public class MediaDatabase implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Image clip length in ms.
	 */
	public static final int IMAGE_DURATION = 2000;
	/** the shortest room, in ms, a new track item needs on the timeline */
	public static final int MIN_SPACE = 500;
	/** as many clips as VideoCreator.MAX_CLIP_NUM keeps */
	public static final int MAX_CLIP_NUM = 60;
	/** the largest video side the editor decodes (FxConfig.cacheMaxWidth) */
	public static final int MAX_VIDEO_SIDE = 3840;

	public boolean isVideosMute = false;
	public boolean isVideosMuteExceptSoundArea = false;
	public boolean isVideosMuteAdjustVolume = false;
	public boolean isComplete = false;
	public boolean isDraft = false;
	public boolean isDraftNewOpgl = true;
	public boolean isDraftMultEditor = true;
	public boolean isEditorClipUI = false;
	public boolean isExecution = false;
	public boolean isUpDurtion = false;
	public boolean isEditorModeEasy = false;
	public boolean isSWDecodeMode = false;
	public boolean isSWEncodeMode = false;
	public boolean squareModeEnabled = false;
	public int videoMode = -1;
	public int background_color = 0;
	public int durationBatchType = 0;
	public int isDraftExportSuccessful = -1;
	public int textCount = 0;
	public int textSort = 0;
	public float f_music = 1.0f;
	public String load_type = null;
	public String themeTitle = null;
	public String themeTail = null;
	public FxTitleEntity titleEntity = null;

	private String projectDir;
	private String projectName;
	private int currentClipIndex = 0;
	private int stickerCount = 0;
	private int stickerSort = 0;
	private int mosaicCount = 0;
	/**
	 * -1 until set.
	 */
	private int FX_CURRENT_VALUES = -1;
	private int TR_CURRENT_VALUES = -1;
	private int mFilterMode = 0;
	/**
	 * The lists start empty, but their setters accept any list, null included.
	 */
	private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
	private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
	private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
	private ArrayList<SoundEntity2> fxSoundEntityList = new ArrayList<SoundEntity2>();
	private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
	private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
	private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
	private ArrayList<FxStickerEntity> themeStickerList = new ArrayList<FxStickerEntity>();
	private ArrayList<FxStickerEntity> blurStickerList = new ArrayList<FxStickerEntity>();
	private ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
	private ArrayList<Mosaic> mosaicList = new ArrayList<Mosaic>();
	private ArrayList<FxU3DEntity> fxU3DEntityList = new ArrayList<FxU3DEntity>();
	private FxThemeU3DEntity fxThemeU3DEntity = null;

	public MediaDatabase(String projectDir, String projectName) {
		this.projectDir = projectDir;
		this.projectName = projectName;
	}

	// region clips

	public ArrayList<MediaClip> getClipArray() {
		return clipArray;
	}

	public void setClipArray(ArrayList<MediaClip> clipArray) {
		this.clipArray = clipArray;
	}

	public MediaClip getClip(int index) {
		// Out of range or no list gives null rather than an exception.
		if (clipArray == null || index < 0 || index >= clipArray.size()) {
			return null;
		}
		return clipArray.get(index);
	}

	public MediaClip getCurrentClip() {
		return getClip(currentClipIndex);
	}

	public void setCurrentClip(int index) {
		currentClipIndex = index;
	}

	/**
	 * Adds a clip for the file at the end of the project.
	 *
	 * @param loadType "image", "video" or "image/video": the kinds of file the caller accepts
	 * @param checkSize refuse videos larger than the editor plays
	 * @return 0 added, 1 video too big, 2 image unreadable, 3 video unreadable, 4 clip limit (image), 5 clip limit
	 *         (video), 6 kind of file not accepted, 7 no such file
	 */
	public int addClip(String path, String loadType, boolean checkSize) {
		File file = path == null ? null : new File(path);
		// A missing file, a directory or an empty file gives 7 before anything is decoded.
		if (file == null || !file.isFile() || file.length() == 0) {
			return 7;
		}
		// The kind comes from this check alone; anything that isn't a video is probed as an image.
		boolean isVideo = SystemUtility.isSupVideoFormatPont(path);
		BitmapFactory.Options opts = null;
		if (!isVideo) {
			opts = new BitmapFactory.Options();
			// Reads only the bounds and type, without decoding pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outMimeType == null && opts.outWidth <= 0) {
				// Unreadable: 2 when the name looks like an image, else 6.
				return Tools.isImageFile(path) ? 2 : 6;
			}
		}
		// Null accepts both kinds; the check is a substring match, so "image/video" accepts both.
		if (loadType != null && !loadType.contains(isVideo ? "video" : "image")) {
			return 6;
		}
		// Title and tail clips count towards the limit.
		if (clipArray.size() >= MAX_CLIP_NUM) {
			return isVideo ? 5 : 4;
		}
		MediaClip clip = new MediaClip(path, isVideo ? "video" : "image");
		clip.fileSize = file.length();
		if (isVideo) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(path);
				// A missing or non-numeric value reads as 0, which the check below turns into 3.
				clip.duration = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				clip.video_w_real = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				clip.video_h_real = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				clip.video_rotate = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			} catch (Exception e) {
				// A failure leaves the fields at 0 and also ends in 3.
				e.printStackTrace();
			} finally {
				try {
					mmr.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (clip.duration <= 0 || clip.video_w_real <= 0 || clip.video_h_real <= 0) {
				return 3;
			}
			// The longer side is compared: 4096x2160 is refused, 3840x2160 kept.
			if (checkSize && Math.max(clip.video_w_real, clip.video_h_real) > MAX_VIDEO_SIDE) {
				return 1;
			}
			clip.mediaType = VideoEditData.VIDEO_TYPE;
			// Videos start trimmed to their full length, 0 to duration, rather than -1.
			clip.startTime = 0;
			clip.endTime = clip.duration;
		} else {
			clip.mediaType = VideoEditData.IMAGE_TYPE;
			clip.duration = IMAGE_DURATION;
			clip.video_w_real = opts.outWidth;
			clip.video_h_real = opts.outHeight;
		}
		int tail = clipArray.size();
		// With a single clip the new one goes at the end even if that clip is appended.
		if (tail > 1 && clipArray.get(tail - 1).isAppendClip) {
			tail--;// before the theme's tail clip
		}
		clipArray.add(tail, clip);
		// The index fields are renumbered after every insert.
		updateIndex();
		return 0;
	}

	private static int parseInt(String s) {
		try {
			// Null or unparsable gives 0; spaces around the number are trimmed.
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void updateIndex() {
		for (int i = 0; i < clipArray.size(); i++) {
			clipArray.get(i).index = i;
		}
	}

	/** the number of clips of a kind: "image", "video" or "image/video" (title and tail clips not counted) */
	public int getClipsSize(String type) {
		int n = 0;
		for (MediaClip clip : clipArray) {
			// type is matched as a substring, so "image/video" counts both; null counts none.
			if (!clip.isAppendClip && type != null
					&& type.contains(clip.mediaType == VideoEditData.IMAGE_TYPE ? "image" : "video")) {
				n++;
			}
		}
		return n;
	}

	public boolean hasVideo() {
		return getClipsSize("video") > 0;
	}

	/** whether the export has any sound: a video clip that isn't muted, music, voice or sound effects */
	public boolean hasAudio() {
		// isVideosMute silences only the clips; music, voice and sound effects still count.
		return (hasVideo() && !isVideosMute) || soundList.size() > 0 || voiceList.size() > 0
				|| fxSoundEntityList.size() > 0;
	}

	/** the length of the transitions that add time: those into image clips, after the first clip */
	public int getTotalTransDuration() {
		int total = 0;
		// Starts at 1: clip 0 has no transition into it.
		for (int i = 1; i < clipArray.size(); i++) {
			MediaClip clip = clipArray.get(i);
			if (clip.mediaType == VideoEditData.IMAGE_TYPE && clip.fxTransEntityNew != null
					&& clip.fxTransEntityNew.transId > 0) {
				// Seconds to ms: 1.5 gives 1500. Transitions into video clips add no time.
				total += (int) (clip.fxTransEntityNew.duration * 1000);
			}
		}
		return total;
	}

	public int getTotalDuration() {
		int total = 0;
		for (MediaClip clip : clipArray) {
			// Trim and speed applied; title and tail clips included.
			total += clip.getClipDuration();
		}
		return total + getTotalTransDuration();
	}

	/**
	 * @return {Integer kind: 0 mixed or none, 1 all portrait, 2 all landscape, 3 all square;
	 *         ArrayList&lt;MediaClipBean&gt; the shown size of each clip; Boolean whether a clip is 1080p or more}
	 */
	public Object[] getClipType() {
		ArrayList<MediaClipBean> beans = new ArrayList<MediaClipBean>();
		boolean is1080p = false;
		int kind = -1;
		for (MediaClip clip : clipArray) {
			if (clip.isAppendClip) {
				continue;
			}
			MediaClipBean bean = new MediaClipBean();
			// Rotation 90 or 270 swaps the sides: a 1920x1080 video at 90 is 1080x1920, portrait.
			boolean turned = clip.video_rotate % 180 != 0;
			bean.width = turned ? clip.video_h_real : clip.video_w_real;
			bean.height = turned ? clip.video_w_real : clip.video_h_real;
			bean.orientationType = bean.width > bean.height ? 0 : bean.width < bean.height ? 1 : 2;
			beans.add(bean);
			// 1080p means the shorter side is at least 1080.
			if (Math.min(bean.width, bean.height) >= 1080) {
				is1080p = true;
			}
			// orientationType 0, 1, 2 maps to kind 2, 1, 3; the first differing clip sets 0, which
			// then stays 0.
			int k = bean.orientationType == 0 ? 2 : bean.orientationType == 1 ? 1 : 3;
			kind = kind == -1 || kind == k ? k : 0;
		}
		// No clips counted gives 0.
		return new Object[] { kind == -1 ? 0 : kind, beans, is1080p };
	}

	// endregion

	// region music, voice, sound effects

	public ArrayList<SoundEntity> getSoundList() {
		return soundList;
	}

	public void setSoundList(ArrayList<SoundEntity> soundList) {
		this.soundList = soundList;
	}

	public ArrayList<SoundEntity> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(ArrayList<SoundEntity> voiceList) {
		this.voiceList = voiceList;
	}

	public List<SoundEntity2> getFxSoundEntityList() {
		return fxSoundEntityList;
	}

	/** adds the music in timeline order */
	public void addSoundEntity(SoundEntity sound) {
		if (soundList == null) {
			soundList = new ArrayList<SoundEntity>();
		}
		insertByTime(soundList, sound);
	}

	/** adds the voice in timeline order */
	public void addVoiceEntity(SoundEntity sound) {
		if (voiceList == null) {
			voiceList = new ArrayList<SoundEntity>();
		}
		insertByTime(voiceList, sound);
	}

	private static void insertByTime(ArrayList<SoundEntity> list, SoundEntity sound) {
		int i = 0;
		// After the last entry with the same or an earlier start, so equal starts keep their
		// adding order.
		while (i < list.size() && list.get(i).gVideoStartTime <= sound.gVideoStartTime) {
			i++;
		}
		list.add(i, sound);
	}

	/** adds a music track of the file, placed from gVideoStartTime to gVideoEndTime */
	public SoundEntity addClipAudio(String name, String path, int start_time, int end_time, int duration,
			boolean isLoop, int gVideoStartTime, int gVideoEndTime, boolean isCamera, boolean isTheme) {
		SoundEntity sound = new SoundEntity();
		sound.name = name;
		sound.path = path;
		sound.local_path = path;
		sound.start_time = start_time;
		sound.end_time = end_time;
		sound.duration = duration;
		sound.isLoop = isLoop;
		sound.gVideoStartTime = gVideoStartTime;
		sound.gVideoEndTime = gVideoEndTime;
		sound.isCamera = isCamera;
		sound.isTheme = isTheme;
		addSoundEntity(sound);
		return sound;
	}

	/** the music picked while shooting (isCamera) plays along the whole project: stretch it to the clips' end */
	public void addCameraClipAudio() {
		// The length is taken once, before the tracks are changed.
		int total = getTotalDuration();
		for (SoundEntity sound : soundList) {
			if (sound.isCamera) {
				sound.gVideoStartTime = 0;
				sound.gVideoEndTime = total;
			}
		}
	}

	/** after the music was changed by hand it no longer follows the shooting: it becomes ordinary music */
	public void upCameraClipAudio() {
		if (soundList == null) {
			return;
		}
		for (SoundEntity sound : soundList) {
			sound.isCamera = false;
		}
	}

	/** whether a music track can start at startMs: false when there is no room before the next one or the end */
	public boolean requestMusicSpace(int startMs, int totalMs) {
		return hasSpace(soundList, startMs, totalMs);
	}

	/** whether a voice or sound can start at startMs */
	public boolean requestAudioSpace(int startMs, int totalMs) {
		return hasSpace(voiceList, startMs, totalMs);
	}

	/** whether a text, sticker or mosaic (which may overlap each other) can start at startMs */
	public boolean requestMultipleSpace(int startMs, int totalMs) {
		// Overlap is allowed; it only needs MIN_SPACE before the end.
		return totalMs - startMs >= MIN_SPACE;
	}

	private static boolean hasSpace(List<SoundEntity> list, int startMs, int totalMs) {
		int start = startMs;
		int end = totalMs;
		if (list != null) {
			for (SoundEntity sound : list) {
				// A start inside a track moves 100 ms past its end; the list is walked once in
				// order, so a moved start can still fall into a later track. Tracks 0–3000 and
				// 5000–8000, start 1000, total 10000: start 3100, end 5000, 1900 ms of room.
				if (start >= sound.gVideoStartTime && start < sound.gVideoEndTime) {
					start = sound.gVideoEndTime + 100;
				}
			}
			for (SoundEntity sound : list) {
				// The end is cut to the start of the first track after start.
				if (sound.gVideoStartTime >= start && sound.gVideoStartTime < end) {
					end = sound.gVideoStartTime;
				}
			}
		}
		return end - start >= MIN_SPACE;
	}

	// endregion

	// region texts

	public ArrayList<TextEntity> getTextList() {
		return textList;
	}

	public void setTextList(ArrayList<TextEntity> textList) {
		this.textList = textList;
	}

	/** adds a text shown from startTime to endTime (s); null when it has no title or no length */
	public TextEntity addText(int effectMode, String title, float size, int color, float offsetX, float offsetY,
			float rotate, float startTime, float endTime, String fontType, float viewPosX, float viewPosY,
			int viewWidth, int viewHeight, boolean isBold, boolean isSkew, boolean isShadow, int alpha,
			int textAlign) {
		// An empty title or a length of zero or less gives null and adds nothing.
		if (title == null || title.length() == 0 || endTime <= startTime) {
			return null;
		}
		TextEntity text = new TextEntity();
		// Ids come from the running textCount, so addText does not give a deleted text's id again.
		text.TextId = textCount++;
		text.id = String.valueOf(text.TextId);
		// The highest sort is drawn on top.
		text.sort = textSort++;
		text.effectMode = effectMode;
		text.title = title;
		text.size = size;
		// The config_ fields keep the values the text was made with.
		text.config_size = size;
		text.color = color;
		text.offset_x = offsetX;
		text.offset_y = offsetY;
		text.config_offset_x = offsetX;
		text.config_offset_y = offsetY;
		text.rotate_rest = rotate;
		text.rotate_init = rotate;
		text.startTime = startTime;
		text.endTime = endTime;
		text.font_type = fontType;
		text.textModifyViewPosX = viewPosX;
		text.textModifyViewPosY = viewPosY;
		text.textModifyViewWidth = viewWidth;
		text.textModifyViewHeight = viewHeight;
		text.isBold = isBold;
		text.isSkew = isSkew;
		text.isShadow = isShadow;
		text.textAlpha = alpha;
		text.subtitleTextAlign = textAlign;
		textList.add(text);
		updateText(text);
		return text;
	}

	/** stores the text's changes: replaces the entry of the same TextId and keeps the list in time order */
	public void updateText(TextEntity text) {
		if (text == null) {
			return;
		}
		// Seconds to ms, truncated: 1.2345 s gives 1234.
		text.gVideoStartTime = (int) (text.startTime * 1000);
		text.gVideoEndTime = (int) (text.endTime * 1000);
		for (int i = 0; i < textList.size(); i++) {
			// A copy with the same TextId replaces the stored entry; the same object stays as it
			// is.
			if (textList.get(i) != text && textList.get(i).TextId == text.TextId) {
				textList.set(i, text);
			}
		}
		// Stable insertion sort by startTime; an entry already in sorted (by equals) is skipped,
		// so one listed twice ends up once.
		ArrayList<TextEntity> sorted = new ArrayList<TextEntity>();
		for (TextEntity t : textList) {
			if (sorted.contains(t)) {
				continue;
			}
			int i = 0;
			while (i < sorted.size() && sorted.get(i).startTime <= t.startTime) {
				i++;
			}
			sorted.add(i, t);
		}
		textList.clear();
		textList.addAll(sorted);
	}

	/** brings the text to the top */
	public void updateTextSort(TextEntity text) {
		if (text != null) {
			text.sort = textSort++;
		}
	}

	public void deleteText(TextEntity text) {
		for (Iterator<TextEntity> it = textList.iterator(); it.hasNext();) {
			TextEntity t = it.next();
			// Removes the object and every entry with its TextId; null removes only null entries.
			if (t == text || (text != null && t.TextId == text.TextId)) {
				it.remove();
			}
		}
	}

	/** the topmost text shown at the time (s), or null */
	public TextEntity findTextByTime(float time) {
		TextEntity found = null;
		for (TextEntity t : textList) {
			// Start inclusive, end exclusive; on overlap the highest sort wins.
			if (time >= t.startTime && time < t.endTime && (found == null || t.sort > found.sort)) {
				found = t;
			}
		}
		return found;
	}

	// endregion

	// region stickers (type 5 sticker, 20 drawing, 21 theme, 22 GIF, 0x30 blur)

	public ArrayList<FxStickerEntity> getStickerList() {
		return stickerList;
	}

	public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
		this.stickerList = stickerList;
	}

	public ArrayList<FxStickerEntity> getDrawStickerList() {
		return drawStickerList;
	}

	public void setDrawStickerList(ArrayList<FxStickerEntity> drawStickerList) {
		this.drawStickerList = drawStickerList;
	}

	public ArrayList<FxStickerEntity> getGifStickerList() {
		return gifStickerList;
	}

	public ArrayList<FxStickerEntity> getStickerList(int type) {
		switch (type) {
		case 5:
			return stickerList;
		case 20:
			return drawStickerList;
		case 21:
			return themeStickerList;
		case 22:
			return gifStickerList;
		case 0x30:
			return blurStickerList;
		default:
			return null;
		}
	}

	/** adds a sticker of an image file (path) or a resource (resId) centred at (centerX, centerY) */
	public FxStickerEntity addSticker(String path, int resId, String resName, float startTime, float endTime,
			float centerX, float centerY, float width, float height, int mirrorType, int[] border, float viewPosX,
			float viewPosY, int viewWidth, int viewHeight) {
		// Needs a path or a resId above 0, and a length above zero.
		if ((path == null && resId <= 0) || endTime <= startTime) {
			return null;
		}
		FxStickerEntity sticker = new FxStickerEntity();
		sticker.id = stickerCount++;
		sticker.sort = stickerSort++;
		sticker.path = path;
		sticker.resId = resId;
		sticker.resName = resName;
		sticker.startTime = startTime;
		sticker.endTime = endTime;
		sticker.stickerPosX = centerX;
		sticker.stickerPosY = centerY;
		sticker.stickerWidth = width;
		sticker.stickerHeight = height;
		sticker.stickerInitWidth = width;
		sticker.stickerInitHeight = height;
		sticker.mirrorType = mirrorType;
		sticker.border = border;
		sticker.stickerModifyViewPosX = viewPosX;
		sticker.stickerModifyViewPosY = viewPosY;
		sticker.stickerModifyViewWidth = viewWidth;
		sticker.stickerModifyViewHeight = viewHeight;
		stickerList.add(sticker);
		updateStickerEntity(sticker);
		return sticker;
	}

	/** stores the sticker's changes; a copy replaces the sticker of its id */
	public void updateStickerEntity(FxStickerEntity sticker) {
		sticker.gVideoStartTime = (int) (sticker.startTime * 1000);
		sticker.gVideoEndTime = (int) (sticker.endTime * 1000);
		// Searches stickerList only; the loop ends once the sticker is in it, so at most one entry
		// is replaced, and none when the object is already stored.
		for (int i = 0; i < stickerList.size() && !stickerList.contains(sticker); i++) {
			if (stickerList.get(i).id == sticker.id) {
				stickerList.set(i, sticker);
			}
		}
	}

	/** brings the sticker to the top */
	public void updateStickerSort(FxStickerEntity sticker) {
		if (sticker != null) {
			sticker.sort = stickerSort++;
		}
	}

	public void deleteSticker(FxStickerEntity sticker) {
		// Removes it by equals from all five lists.
		for (ArrayList<FxStickerEntity> list : allStickerLists()) {
			list.remove(sticker);
		}
	}

	public void deleteSticker(String resName, int type) {
		ArrayList<FxStickerEntity> list = getStickerList(type);
		if (list != null) {
			removeByName(list, resName);
		}
	}

	public void deleteWaterMarkSticker(String resName) {
		for (ArrayList<FxStickerEntity> list : allStickerLists()) {
			removeByName(list, resName);
		}
	}

	private static void removeByName(ArrayList<FxStickerEntity> list, String resName) {
		for (Iterator<FxStickerEntity> it = list.iterator(); it.hasNext();) {
			String name = it.next().resName;
			// A null name matches stickers without one.
			if (name == null ? resName == null : name.equals(resName)) {
				it.remove();
			}
		}
	}

	private List<ArrayList<FxStickerEntity>> allStickerLists() {
		List<ArrayList<FxStickerEntity>> lists = new ArrayList<ArrayList<FxStickerEntity>>();
		// Null lists are skipped.
		for (ArrayList<FxStickerEntity> list : new ArrayList[] { stickerList, drawStickerList, themeStickerList,
				gifStickerList, blurStickerList }) {
			if (list != null) {
				lists.add(list);
			}
		}
		return lists;
	}

	// endregion

	// region mosaics

	public ArrayList<Mosaic> getMosaicList() {
		return mosaicList;
	}

	public void setMosaicList(ArrayList<Mosaic> mosaicList) {
		this.mosaicList = mosaicList;
	}

	public Mosaic addMosaic(Mosaic mosaic) {
		if (mosaic == null) {
			return null;
		}
		// Ids come from the running mosaicCount.
		mosaic.id = mosaicCount++;
		mosaicList.add(mosaic);
		updateMosaic(mosaic);
		return mosaic;
	}

	public void updateMosaic(Mosaic mosaic) {
		mosaic.gVideoStartTime = (int) (mosaic.startTime * 1000);
		mosaic.gVideoEndTime = (int) (mosaic.endTime * 1000);
		// Every entry with the same id is replaced, the object itself included.
		for (int i = 0; i < mosaicList.size(); i++) {
			if (mosaicList.get(i).id == mosaic.id) {
				mosaicList.set(i, mosaic);
			}
		}
	}

	public void deleteMosaic(Mosaic mosaic) {
		for (Iterator<Mosaic> it = mosaicList.iterator(); it.hasNext();) {
			Mosaic m = it.next();
			if (m == mosaic || (mosaic != null && m.id == mosaic.id)) {
				it.remove();
			}
		}
	}

	public boolean isHasMosaic() {
		return mosaicList != null && mosaicList.size() > 0;
	}

	// endregion

	// region theme, title, filters, 3D effects

	public FxThemeU3DEntity getFxThemeU3DEntity() {
		return fxThemeU3DEntity;
	}

	public void setThemeU3dEntity(FxThemeU3DEntity fxThemeU3DEntity) {
		this.fxThemeU3DEntity = fxThemeU3DEntity;
	}

	public FxTitleEntity getTitleEntity() {
		return titleEntity;
	}

	public ArrayList<FxU3DEntity> getFxU3DEntityList() {
		return fxU3DEntityList;
	}

	/** whether the theme can be made in the size (1 landscape, 2 portrait, 3 square); true without a theme */
	public boolean getIsThemeSupportSize(int size) {
		// No theme, or one without a size list, supports every size.
		if (fxThemeU3DEntity == null || fxThemeU3DEntity.supportSize == null) {
			return true;
		}
		for (int s : fxThemeU3DEntity.supportSize) {
			if (s == size) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the theme to the clips (its clip effects, transitions, filter, image durations, title and tail
	 * clips); null or theme 0 takes the theme off.
	 *
	 * @param resetDuration give the image clips the theme's durations
	 * @param isImageMode the project is made of images: the shorter, second theme duration is used
	 * @param resetFilter put the theme's filter also on clips that have a filter of their own
	 */
	public void initThemeU3D(FxThemeU3DEntity theme, boolean resetDuration, boolean isImageMode,
			boolean resetFilter) {
		// Title and tail clips go first, so the effect indices count only the real clips.
		removeAppendClips();
		boolean on = theme != null && theme.fxThemeId > 0;
		ArrayList<TextMaterial> effects = new ArrayList<TextMaterial>();
		ArrayList<TextMaterial> trans = new ArrayList<TextMaterial>();
		if (on) {
			for (TextMaterial mat : theme.u3dThemeEffectArr) {
				// Type 1 are clip effects, 2 transitions; title and tail types are handled in
				// initThemeU3DClipTitle.
				if (mat.type == 1) {
					effects.add(mat);
				} else if (mat.type == 2) {
					trans.add(mat);
				}
			}
		}
		for (int i = 0; i < clipArray.size(); i++) {
			MediaClip clip = clipArray.get(i);
			// Effects repeat in turn: 3 effects over 5 clips give 0, 1, 2, 0, 1. With the theme
			// off there is none.
			clip.u3dEffectEntityPinP = effects.isEmpty() ? null : effects.get(i % effects.size());
			// A theme without transitions leaves the clips' transitions as they are.
			if (!on || !trans.isEmpty()) {
				FxTransEntityNew t = new FxTransEntityNew();
				// Clip i gets transition (i-1) mod count; clip 0 gets none, as a transition leads
				// into its clip.
				if (on && i > 0) {
					TextMaterial mat = trans.get((i - 1) % trans.size());
					t.index = i;
					t.transId = mat.u3dEffectId;
					t.effectPath = mat.u3dEffectPath;
					t.effectMode = 1;
					t.duration = mat.duration;
				}
				// With the theme off only theme transitions (effectMode 1) are cleared; a
				// transition chosen by the user stays.
				if (on || clip.fxTransEntityNew == null || clip.fxTransEntityNew.effectMode == 1) {
					clip.fxTransEntityNew = t;
				}
			}
			// Theme filters are always replaced; a user's own only with resetFilter, or when it
			// has none (filterId < 0), and only if the theme has a filter.
			if (clip.fxFilterEntity == null || clip.fxFilterEntity.isTheme
					|| (on && theme.filterId >= 0 && (resetFilter || clip.fxFilterEntity.filterId < 0))) {
				FxFilterEntity filter = new FxFilterEntity();
				if (on && theme.filterId >= 0) {
					filter.filterId = theme.filterId;
					// An end far past any clip, so the filter covers the whole clip.
					filter.endTime = 10000000000f;
					filter.isTheme = true;
				}
				clip.fxFilterEntity = filter;
			}
			if (on && resetDuration && clip.mediaType == VideoEditData.IMAGE_TYPE && theme.clipDuration != null
					&& theme.clipDuration.length > 0) {
				// clipDuration is in seconds: 2.5 gives 2500 ms; index 1 only in image mode and
				// when there are two.
				int k = isImageMode && theme.clipDuration.length > 1 ? 1 : 0;
				clip.duration = (int) (theme.clipDuration[k] * 1000);
			}
		}
		// Theme 0 counts as off and is stored as null.
		fxThemeU3DEntity = on ? theme : null;
		if (on) {
			// titleChanged false keeps themeTitle and themeTail.
			initThemeU3DClipTitle(theme, false);
		}
		updateIndex();
	}

	/** adds the theme's title clip at the start and tail clip at the end, as its clipStartFlag / clipEndFlag say */
	public void initThemeU3DClipTitle(FxThemeU3DEntity theme, boolean titleChanged) {
		// Removed first, so repeated calls don't stack title and tail clips.
		removeAppendClips();
		// No theme or no clips: only the old title and tail clips go.
		if (theme == null || clipArray.isEmpty()) {
			updateIndex();
			return;
		}
		for (TextMaterial mat : theme.u3dThemeEffectArr) {
			boolean title = mat.type == 3;
			// Only type 3 (title) and 4 (tail) marked isAppendClip are added, each only when its
			// flag is on.
			if ((!title && mat.type != 4) || !mat.isAppendClip || !(title ? theme.clipStartFlag : theme.clipEndFlag)) {
				continue;
			}
			// The new clip takes the path and size of the first clip for a title, the last for a
			// tail.
			MediaClip near = clipArray.get(title ? 0 : clipArray.size() - 1);
			MediaClip clip = new MediaClip(near.path, "image");
			clip.isAppendClip = true;
			clip.mediaType = VideoEditData.IMAGE_TYPE;
			// Seconds to ms.
			clip.duration = (int) (mat.duration * 1000);
			clip.video_w_real = near.video_w_real;
			clip.video_h_real = near.video_h_real;
			clip.video_rotate = near.video_rotate;
			clip.u3dEffectEntityPinP = mat;
			clipArray.add(title ? 0 : clipArray.size(), clip);
			if (titleChanged) {
				if (title) {
					themeTitle = mat.textTitle;
				} else {
					themeTail = mat.textTitle;
				}
			}
		}
		updateIndex();
	}

	private void removeAppendClips() {
		for (Iterator<MediaClip> it = clipArray.iterator(); it.hasNext();) {
			if (it.next().isAppendClip) {
				it.remove();
			}
		}
	}

	public int getFX_CURRENT_VALUES() {
		return FX_CURRENT_VALUES;
	}

	public void setFX_CURRENT_VALUES(int value) {
		FX_CURRENT_VALUES = value;
	}

	public int getTR_CURRENT_VALUES() {
		return TR_CURRENT_VALUES;
	}

	public void setTR_CURRENT_VALUES(int value) {
		TR_CURRENT_VALUES = value;
	}

	public void setmFilterMode(int filterMode) {
		mFilterMode = filterMode;
	}

	// endregion
}
