/*
 * Holds every list that makes up one project for playback, along with mute flags, theme, title and
 * timing. Getters and setters pass list references straight through, so a change to a returned
 * list changes this project. refresh places each clip on the timeline from its duration and
 * recomputes the total. copy gives new list containers that hold the same element objects, so
 * adding to or removing from a copy's list leaves this project alone, but editing an element is
 * seen by both.
 */
package com.obsavel.videoeditor.entity;

import com.obsavel.videoeditor.tool.Mosaic;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.MediaType;

/**
 * The copy of a project the renderer plays, built by EditorDataManager from the MediaDatabase; times in s.
 */
public class EditProject {
	public boolean isVideosMute = false;
	public boolean isVideosMuteExceptSoundArea = false;
	public boolean isVideosMuteAdjustVolume = false;
	/**
	 * Null until set; refresh then returns early and copy keeps it null.
	 */
	private ArrayList<ClipEntity> clipList;
	private ArrayList<SubtitleEntity> textList;
	private ArrayList<SubtitleEntity> scribbleList;
	private ArrayList<EffectEntity> effectList;
	private ArrayList<EffectEntity> transEffectList;
	private ArrayList<FxStickerEntity> pipList;
	private ArrayList<FxStickerEntity> blurList;
	private ArrayList<FxStickerEntity> videoWaterList;
	private ArrayList<FxStickerEntity> timelineThemeList;
	private ArrayList<FxStickerEntity> gifList;
	private ArrayList<MusicEntity> musicList;
	private ArrayList<MusicEntity> combinedSoundList;
	private ArrayList<FxMusicEntity> voiceList;
	private ArrayList<FxSoundEntity> fxSoundList;
	private List<FxU3DEntity> u3DList;
	private ArrayList<Mosaic> mosaicList;
	private FxThemeU3DEntity themeU3DEntity;
	private FxTitleEntity titleEntity;
	/**
	 * Set directly through setTotalDuration or recomputed by refresh from the clip list.
	 */
	private float totalDuration = 0;
	/**
	 * This class has no setter for it; copy carries the value over.
	 */
	private float currentTime = 0;
	/**
	 * Stays at -1 unless something outside this class's setters changes it; copy carries it over.
	 */
	private int defaultEffectId = -1;

	/**
	 * Returns the stored list itself, so callers share it with this project.
	 */
	public ArrayList<ClipEntity> getClipList() {
		return clipList;
	}

	public void setClipList(ArrayList<ClipEntity> clipList) {
		this.clipList = clipList;
	}

	public ArrayList<SubtitleEntity> getTextList() {
		return textList;
	}

	public void setTextList(ArrayList<SubtitleEntity> textList) {
		this.textList = textList;
	}

	public ArrayList<SubtitleEntity> getScribbleList() {
		return scribbleList;
	}

	public void setScribbleList(ArrayList<SubtitleEntity> scribbleList) {
		this.scribbleList = scribbleList;
	}

	public ArrayList<EffectEntity> getEffectList() {
		return effectList;
	}

	public void setEffectList(ArrayList<EffectEntity> effectList) {
		this.effectList = effectList;
	}

	public ArrayList<EffectEntity> getTransEffectList() {
		return transEffectList;
	}

	public void setTransEffectList(ArrayList<EffectEntity> transEffectList) {
		this.transEffectList = transEffectList;
	}

	public ArrayList<FxStickerEntity> getPipList() {
		return pipList;
	}

	public void setPipList(ArrayList<FxStickerEntity> pipList) {
		this.pipList = pipList;
	}

	public ArrayList<FxStickerEntity> getBlurList() {
		return blurList;
	}

	public void setBlurList(ArrayList<FxStickerEntity> blurList) {
		this.blurList = blurList;
	}

	public ArrayList<FxStickerEntity> getVideoWaterList() {
		return videoWaterList;
	}

	public void setVideoWaterList(ArrayList<FxStickerEntity> videoWaterList) {
		this.videoWaterList = videoWaterList;
	}

	public ArrayList<FxStickerEntity> getTimelineThemeList() {
		return timelineThemeList;
	}

	public void setTimelineThemeList(ArrayList<FxStickerEntity> timelineThemeList) {
		this.timelineThemeList = timelineThemeList;
	}

	public ArrayList<FxStickerEntity> getGifList() {
		return gifList;
	}

	public void setGifList(ArrayList<FxStickerEntity> gifList) {
		this.gifList = gifList;
	}

	public ArrayList<MusicEntity> getMusicList() {
		return musicList;
	}

	public void setMusicList(ArrayList<MusicEntity> musicList) {
		this.musicList = musicList;
	}

	public ArrayList<MusicEntity> getCombinedSoundList() {
		return combinedSoundList;
	}

	public void setCombinedSoundList(ArrayList<MusicEntity> combinedSoundList) {
		this.combinedSoundList = combinedSoundList;
	}

	public ArrayList<FxMusicEntity> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(ArrayList<FxMusicEntity> voiceList) {
		this.voiceList = voiceList;
	}

	public ArrayList<FxSoundEntity> getFxSoundList() {
		return fxSoundList;
	}

	public void setFxSoundList(ArrayList<FxSoundEntity> fxSoundList) {
		this.fxSoundList = fxSoundList;
	}

	public List<FxU3DEntity> getU3DList() {
		return u3DList;
	}

	public void setU3DList(List<FxU3DEntity> u3DList) {
		this.u3DList = u3DList;
	}

	public ArrayList<Mosaic> getMosaicList() {
		return mosaicList;
	}

	public void setMosaicList(ArrayList<Mosaic> mosaicList) {
		this.mosaicList = mosaicList;
	}

	public FxThemeU3DEntity getThemeU3DEntity() {
		return themeU3DEntity;
	}

	public void setThemeU3DEntity(FxThemeU3DEntity themeU3DEntity) {
		this.themeU3DEntity = themeU3DEntity;
	}

	public FxTitleEntity getTitleEntity() {
		return titleEntity;
	}

	public void setTitleEntity(FxTitleEntity titleEntity) {
		this.titleEntity = titleEntity;
	}

	public float getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(float totalDuration) {
		this.totalDuration = totalDuration;
	}

	public float getCurrentTime() {
		return currentTime;
	}

	public int getThemeId() {
		// Without a theme entity the id is 0.
		return themeU3DEntity == null ? 0 : themeU3DEntity.fxThemeId;
	}

	public int getDefaultEffectId() {
		return defaultEffectId;
	}

	/** lays the clips out again on the timeline after their durations changed */
	public void refresh() {
		if (clipList == null) {
			return;
		}
		float time = 0;
		// When the first clip is an append clip, the second clip is treated like the first and
		// gets no transition gap in front of it.
		boolean isAppendClip = clipList.size() > 0 && clipList.get(0).isAppendClip;
		for (int i = 0; i < clipList.size(); i++) {
			ClipEntity clip = clipList.get(i);
			// Example: an image of 3 s, then an image with hasEffect, effectDuration 1 and
			// duration 4. The first spans 0–3, time becomes 4 before the second starts, so it
			// spans 4–8 and the total is 8.
			if (clip.hasEffect && (isAppendClip ? i > 1 : i > 0) && clip.type == MediaType.Image) {
				time += clip.effectDuration;
			}
			clip.gVideoClipStartTime = time;
			time += clip.duration;
			clip.gVideoClipEndTime = time;
		}
		// An empty list gives 0.
		totalDuration = time;
	}

	/** a copy whose lists can be changed without touching this one */
	public EditProject copy() {
		// Shallow copy: lists are new containers, elements and the theme and title objects are
		// shared.
		EditProject p = new EditProject();
		p.isVideosMute = isVideosMute;
		p.isVideosMuteExceptSoundArea = isVideosMuteExceptSoundArea;
		p.isVideosMuteAdjustVolume = isVideosMuteAdjustVolume;
		p.clipList = copyOf(clipList);
		p.textList = copyOf(textList);
		p.scribbleList = copyOf(scribbleList);
		p.effectList = copyOf(effectList);
		p.transEffectList = copyOf(transEffectList);
		p.pipList = copyOf(pipList);
		p.blurList = copyOf(blurList);
		p.videoWaterList = copyOf(videoWaterList);
		p.timelineThemeList = copyOf(timelineThemeList);
		p.gifList = copyOf(gifList);
		p.musicList = copyOf(musicList);
		p.combinedSoundList = copyOf(combinedSoundList);
		p.voiceList = copyOf(voiceList);
		p.fxSoundList = copyOf(fxSoundList);
		// u3DList is declared as a List, not an ArrayList, so copyOf cannot take it and it is
		// copied inline the same way.
		p.u3DList = u3DList == null ? null : new ArrayList<FxU3DEntity>(u3DList);
		p.mosaicList = copyOf(mosaicList);
		p.themeU3DEntity = themeU3DEntity;
		p.titleEntity = titleEntity;
		p.totalDuration = totalDuration;
		p.currentTime = currentTime;
		p.defaultEffectId = defaultEffectId;
		return p;
	}

	/**
	 * Passes null through, so a list that was never set stays unset in the copy.
	 */
	private static <T> ArrayList<T> copyOf(ArrayList<T> list) {
		return list == null ? null : new ArrayList<T>(list);
	}
}
