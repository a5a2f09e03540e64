package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/** a clip span or a transition between two clips, as the renderer plays it; times in s */
public class EffectEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int effectID = -1;
	public int effectMode = 0;
	public int effectType = 0;
	public String effectPath;
	/**
	 * These are references. EditProject.copy() leaves them shared between both projects.
	 */
	public ClipEntity clipEntity0;
	public ClipEntity clipEntity1;
	public float startTime;
	public float endTime;
}
