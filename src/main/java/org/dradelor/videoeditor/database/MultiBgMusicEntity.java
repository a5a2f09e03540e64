/*
 * Serializable record of one background music clip placed over a video span.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class MultiBgMusicEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one value is shared by every entry and left out of serialization.
	 */
	public static int videoDuration;
	public String musicPath;
	public int atVideoStartTime;
	public int atVideoEndTime;
	public int musicTrimStartTime;
	public int musicTrimEndTime;
	public boolean musicFileIsACopy;
}
