/*
 * Integer codes that tell a video clip apart from an image clip.
 */
package org.dradelor.videoeditor.database;

public class VideoEditData {
	public static final int VIDEO_TYPE = 0;
	public static final int IMAGE_TYPE = 1;
}
