package org.dradelor.videoeditor.database;

import java.io.Serializable;

/** voice of a clip in drafts of old versions */
public class VoiceEntity implements Serializable {
	/**
	 * Keep at 1L so drafts saved by old versions still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String path;
	public int starttime;
	public int endtime;
}
