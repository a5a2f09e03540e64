package com.obsavel.videoeditor.bean;

/** the size of a clip as shown; orientationType 0 landscape, 1 portrait, 2 square */
public class MediaClipBean {
	public int width;
	public int height;
	/**
	 * 0 landscape, 1 portrait, 2 square.
	 */
	public int orientationType;
}
