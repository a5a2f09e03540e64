/*
 * Mutable, serializable record of one clip: its source path and media type, trim window, place on
 * the timeline, effect choice, and size, position and rotation values, all held in public fields.
 * EditProject.refresh writes gVideoClipStartTime and gVideoClipEndTime from duration and
 * effectDuration.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

import hl.productor.fxlib.MediaType;

/** a clip as the renderer plays it; times in s */
public class ClipEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public MediaType type = MediaType.Video;
	public String path;
	public String cacheImagePath;
	public boolean isAppendClip = false;
	public TextMaterial u3dEffectEntityPinP;
	public float trimStartTime = 0;
	public float trimEndTime = 0;
	public float duration = 0;
	/**
	 * Both are overwritten by EditProject.refresh whenever the clip layout is recomputed.
	 */
	public float gVideoClipStartTime = 0;
	public float gVideoClipEndTime = 0;
	public float gVideoEffectStartTime = 0;
	public float gVideoEffectEndTime = 0;
	/**
	 * Together with effectDuration and an Image type, this pushes the clip's start later in
	 * EditProject.refresh.
	 */
	public boolean hasEffect = false;
	public int effectID = -1;
	public String effectPath;
	public int effectMode = 0;
	public float effectDuration = 0;
	public boolean hasFiterEffect = false;
	public int fiterEffectID = -1;
	public int width;
	public int height;
	public int topleftXLoc;
	public int topleftYLoc;
	public int adjustWidth;
	public int adjustHeight;
	public int picWidth;
	public int picHeight;
	public int rotationNew;
	public int video_rotation;
	public int rotation;
	public int userRotation;
	public boolean userChangeRotation = false;
}
