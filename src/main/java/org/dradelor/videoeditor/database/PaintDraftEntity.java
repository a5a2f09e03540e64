/*
 * Serializable bean for a saved paint draft, holding the draft path, a long time value, a
 * background color int, and paths to the background, foreground and thumbnail pictures. All state
 * is private and reached through plain getters and setters with no checks, so null paths and any
 * color value pass through unchanged.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class PaintDraftEntity implements Serializable{

	/**
	 * Fixed at 1, so drafts serialized earlier still load as long as field names and types stay
	 * the same; renaming a field such as froegroundPciturePath would drop its value on read.
	 */
	private static final long serialVersionUID = 1L;

	private String paintDraftPath;
	
	private long time;
	
	private int backgroundColor;
	
	private String backgroundPicturePath;
	
	private String froegroundPciturePath;
	
	private String thumbnailPciturePath;
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	public String getBackgroundPicturePath() {
		return backgroundPicturePath;
	}
	public String getFroegroundPciturePath() {
		return froegroundPciturePath;
	}
	public String getPaintDraftPath() {
		return paintDraftPath;
	}
	public String getThumbnailPciturePath() {
		return thumbnailPciturePath;
	}
	public long getTime() {
		return time;
	}
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setBackgroundPicturePath(String backgroundPicturePath) {
		this.backgroundPicturePath = backgroundPicturePath;
	}
	public void setFroegroundPciturePath(String froegroundPciturePath) {
		this.froegroundPciturePath = froegroundPciturePath;
	}
	public void setPaintDraftPath(String paintDraftPath) {
		this.paintDraftPath = paintDraftPath;
	}
	public void setThumbnailPciturePath(String thumbnailPciturePath) {
		this.thumbnailPciturePath = thumbnailPciturePath;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	
}
