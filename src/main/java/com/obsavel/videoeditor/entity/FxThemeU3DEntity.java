package com.obsavel.videoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A serializable set of theme settings: id and name, a music config with timestamps, a theme path,
 * transition, background, size, move and filter values, per-clip durations and start and end
 * flags, plus a list of TextMaterial effects. toString prints the music config, the theme path and
 * each TextMaterial's own toString joined together.
 */
public class FxThemeU3DEntity implements Serializable {
	public static final long serialVersionUID = 1L;
	public int fxThemeId;
	public String fxThemeName;
	public String musicConfig;
	public int[] musicTimeStamp;
	public String u3dThemePath;
	public int isTransRand;
	public int backgroundColor = 3;
	public int[] supportSize;
	public int moveType = 0;
	/**
	 * -1 is the default filter id before one is assigned.
	 */
	public int filterId = -1;
	/**
	 * The list starts empty, so toString adds nothing for effects until entries are added.
	 */
	public ArrayList<TextMaterial> u3dThemeEffectArr = new ArrayList<TextMaterial>();
	public float[] clipDuration;
	public boolean clipStartFlag = true;
	public boolean clipEndFlag = true;

	public String toString() {
		String ret = "FxThemeU3DEntity Object Info:\n";
		ret += "musicConfig:" + musicConfig + "\n";
		ret += "u3dThemePath:" + u3dThemePath + "\n";
		for (TextMaterial i : u3dThemeEffectArr) {
			ret = ret + i.toString();
		}
		return ret;
	}
}
