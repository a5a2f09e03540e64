/*
 * A serializable clip record that MediaDatabase builds and edits. addClip fills in the path, type,
 * size and metadata, the theme code sets the effect, transition and filter fields, and updateIndex
 * keeps index equal to the clip's list position. The getters turn the stored trim and speed into a
 * timeline length.
 */
package org.dradelor.videoeditor.database;

import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.FxTransEntity;
import com.obsavel.videoeditor.entity.TextMaterial;

import java.io.Serializable;
import java.util.List;

/** one clip (image or video) of a project; times in ms, startTime/endTime -1 while untrimmed */
public class MediaClip implements Serializable {
	private static final long serialVersionUID = 1L;
	public String path;
	public String clipType;
	public String cacheImagePath = null;
	public int mediaType = VideoEditData.VIDEO_TYPE;
	/**
	 * Position in the project's clip list, rewritten by MediaDatabase.updateIndex after each
	 * change.
	 */
	public int index = 0;
	public long fileSize = 0;
	public int duration = 0;
	public int durationTmp = 0;
	public int startTime = -1;
	public int endTime = -1;
	public int trimTempstartTime = 0;
	public int trimTempendTime = 0;
	public int addMadiaClip = 0;
	/**
	 * Marks a theme title or tail clip that MediaDatabase adds and removes itself; getClipsSize
	 * and getClipType skip these clips.
	 */
	public boolean isAppendClip = false;
	public boolean isOperateZoneClip = false;
	public int video_w_real = 0;
	public int video_h_real = 0;
	public int video_w_real_cache_image = 0;
	public int video_h_real_cache_image = 0;
	public int video_rotate = 0;
	public int lastRotation = 0;
	public boolean rotate_changed = false;
	public boolean isFFRotation = false;
	public int topleftXLoc = 0;
	public int topleftYLoc = 0;
	public int adjustWidth = 0;
	public int adjustHeight = 0;
	public int picWidth = 0;
	public int picHeight = 0;
	public int clipVideoWidth = 0;
	public int clipVideoHeight = 0;
	public float f_voice = 1.0f;
	/** playback speed chosen on the clip's SPEED screen (1 normal); the video's length on the timeline follows it */
	public float videoPlaySpeed = 1.0f;
	public int filterMode = 0;
	public FxFilterEntity fxFilterEntity = new FxFilterEntity();
	public FxTransEntity fxTransEntity = null;
	public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
	public TextMaterial u3dEffectEntityPinP = null;
	/** per-clip lists of drafts of old versions, moved into the project by DraftBoxHandler */
	public List<TextEntity> textList = null;
	public List<FxStickerEntity> stickerList = null;
	public List<VoiceEntity> voiceList = null;

	public MediaClip(String path, String clipType) {
		this.path = path;
		this.clipType = clipType;
	}

	public int getTrimStartTime() {
		// -1 (untrimmed) reads as the start of the clip.
		return startTime < 0 ? 0 : startTime;
	}

	public int getTrimEndTime() {
		// -1 reads as the full duration.
		return endTime < 0 ? duration : endTime;
	}

	/** the length the clip takes on the timeline */
	public int getClipDuration() {
		// An image's length is its duration as set; speed does not change it.
		if (mediaType == VideoEditData.IMAGE_TYPE) {
			return duration;
		}
		int len = getTrimEndTime() - getTrimStartTime();
		// A trimmed length of zero or less falls back to the full duration, and the division
		// truncates. A 10000 ms video trimmed to 2000–8000 takes 3000 ms at speed 2 and 12000 ms
		// at speed 0.5.
		return (int) ((len > 0 ? len : duration) / videoPlaySpeed);
	}

	public int getWidthReal() {
		return video_w_real;
	}

	public int getHeightReal() {
		return video_h_real;
	}

	public int getCachePictrueRealWidth() {
		return video_w_real_cache_image;
	}

	public int getCachePictrueRealHeight() {
		return video_h_real_cache_image;
	}

	public int getVideoRotation() {
		return video_rotate;
	}

	public void setFxFilter(FxFilterEntity fxFilterEntity) {
		this.fxFilterEntity = fxFilterEntity;
	}

	public void setFilterMode(int filterMode) {
		this.filterMode = filterMode;
	}

	public List<TextEntity> getTextList() {
		return textList;
	}

	public List<FxStickerEntity> getStickerList() {
		return stickerList;
	}

	public List<VoiceEntity> getVoiceList() {
		return voiceList;
	}
}
