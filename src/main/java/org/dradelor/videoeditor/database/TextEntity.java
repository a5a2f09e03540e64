/*
 * Serializable record of one on-screen text: its content, styling, timeline span and placement,
 * plus a list of move steps. Placement is kept both as offsets, rotation and scale and as a
 * nine-value matrix. Fields are public and set directly; setBorder is the only method.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** a text (subtitle) on the timeline; startTime/endTime in s, the other times in ms */
public class TextEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int TextId = 0;
	public String id = null;
	public int sort = 0;
	public String title = null;
	public float size = 0;
	public float freeTextSize = 0;
	public int color = 0;
	public String font_type = null;
	public int effectMode = 0;
	public float startTime = 0;
	public float endTime = 0;
	public int start_time = 0;
	public int end_time = 0;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public float offset_x = 0;
	public float offset_y = 0;
	public float rotate_rest = 0;
	public float rotate_init = 0;
	/**
	 * A scale of 1 on both axes means the text is unscaled.
	 */
	public float scale_sx = 1;
	public float scale_sy = 1;
	public float config_offset_x = 0;
	public float config_offset_y = 0;
	public float config_size = 0;
	public float textModifyViewWidth = 0;
	public float textModifyViewHeight = 0;
	public float textModifyViewPosX = 0;
	public float textModifyViewPosY = 0;
	public int text_width = 0;
	public int text_height = 0;
	public int cellWidth = 0;
	public int cellHeight = 0;
	public int hightLines = 0;
	public boolean isBold = false;
	public boolean isSkew = false;
	public boolean isShadow = false;
	public boolean isNotOpgl = false;
	/**
	 * 255 is the top of an 8-bit alpha range.
	 */
	public int textAlpha = 255;
	public int subtitleTextAlign = 0;
	public int subtitleTextAlignInit = 0;
	public int mirrorType = 0;
	public int subtitleIsFadeShow = 0;
	public int subtitleInitGravity = 0;
	public int subtitleInitIsGravity = 0;
	public int subtitleU3dId = 0;
	public String subtitleU3dPath = null;
	public String subtitleTextPath = null;
	public float subtitleDuration = 0;
	public float subtitleEditorTime = 0;
	public float subtitleWidth = 0;
	public float subtitleHeight = 0;
	public float subtitleTextWidth = 0;
	public float subtitleTextHeight = 0;
	public float subtitleInitScale = 1;
	public float subtitleScale = 1;
	/**
	 * Allocated up front so it can be read before setBorder runs.
	 */
	public int[] border = new int[4];
	/**
	 * Nine floats, the size of a 3x3 transform matrix.
	 */
	public float[] matrix_value = new float[9];
	/**
	 * Starts as an empty list rather than null, so steps can be added straight away.
	 */
	public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

	/**
	 * Stores the caller's array itself, so later changes the caller makes show here; a null
	 * argument leaves border null.
	 */
	public void setBorder(int[] border) {
		this.border = border;
	}
}
