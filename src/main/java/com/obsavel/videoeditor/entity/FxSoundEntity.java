package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/** a sound effect as the renderer plays it; times in s */
public class FxSoundEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String srcPath;
	public boolean loop = false;
	public float trimStartTime = 0;
	public float trimEndTime = 0;
	/**
	 * The gVideo times place the sound on the project timeline; the trim times apply to srcPath.
	 */
	public float gVideoStartTime;
	public float gVideoEndTime;
	public float soundDuration;
	public int soundVolume;
	public int videoVolume;
}
