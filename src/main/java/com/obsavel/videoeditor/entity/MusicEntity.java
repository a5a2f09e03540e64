package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/** a music track as the renderer plays it; times in s */
public class MusicEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int musicId;
	public String srcPath;
	public String dstPath;
	public boolean loop = false;
	public float trimStartTime = 0;
	public float trimEndTime = 0;
	/**
	 * Placement on the project timeline in seconds. The trim times apply to srcPath, not the
	 * timeline.
	 */
	public float gVideoStartTime;
	public float gVideoEndTime;
	public float musicDuration;
	public int musicVolume;
	public int videoVolume;
}
