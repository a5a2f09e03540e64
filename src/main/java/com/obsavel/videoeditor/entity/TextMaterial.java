package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/** a text or effect piece of a theme (type 1 effect, 3 title, 4 tail); times in s */
public class TextMaterial implements Serializable {
	private static final long serialVersionUID = 1L;
	public int type;
	public int u3dEffectId;
	public String u3dEffectPath;
	public float duration;
	public float gVideoStartTime;
	public float gVideoEndTime;
	public String textTitle;
	public String textPath;
	/**
	 * As a color int, -1 is 0xFFFFFFFF, which is opaque white.
	 */
	public int textColor = -1;
	public float textWhRatio;
	public boolean isAppendClip = false;
	public boolean isWater = false;

	/**
	 * Ends in a newline so several can be logged one per line.
	 */
	public String toString() {
		return "TextMaterial type:" + type + " u3dEffectPath:" + u3dEffectPath + " duration:" + duration + "\n";
	}
}
