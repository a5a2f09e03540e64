/*
 * Mutable, serializable record of one text: its content, style flags, font and size, position,
 * rotation, timing and file paths, all in public fields.
 */
package com.obsavel.videoeditor.entity;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

import java.io.Serializable;
import java.util.List;

/** a text as the renderer draws it; times in s */
public class SubtitleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content;
	public int textColor;
	public String textFontType;
	/**
	 * Size and scale start at 1.0 rather than 0, so an unset text is not drawn at zero size.
	 */
	public float textSize = 1.0f;
	public float textFontSize;
	public int textRotation;
	public float textPosX;
	public float textPosY;
	public float scale = 1.0f;
	public float startTime;
	public float endTime;
	public int effectMode = 0;
	public boolean isBold;
	public boolean isShadow;
	public boolean isSkew;
	public int textAlpha = 255;
	public int textAlign;
	public int mirrorType;
	public float subtitleEditorTime;
	public String subtitleU3dPath;
	public String subtitleTextPath;
	public int subtitleIsFadeShow;
	/**
	 * Left null until assigned; no list is created here.
	 */
	public List<FxMoveDragEntity> moveDragList;
}
