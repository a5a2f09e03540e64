/*
 * Serializable draft record that bundles three project snapshots (preview, add and trim) with a
 * time, a show time, a path and two flags. Every part is set and read through plain accessors, and
 * toString gives a readable dump.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class DraftBoxEntity implements Serializable{
	private final String TAG = "DraftBoxEntity";
	/**
	 * Fixed version id, so drafts saved earlier keep deserializing after the class is recompiled;
	 * changing it makes stored drafts unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Java serialization writes these three objects along with the entity when they are non-null,
	 * so their types must be serializable for writeObject to succeed.
	 */
	private MediaDatabase previewProjectDatabase = null;
    private ProjectDatabase addProjectDatabase = null;
    private SerializeEditData trimProjectDatabase = null;

	private long time;
	private String path;
	private long showtime;
	public boolean isNewDirs=true;
	public boolean isNotMixFx=true;

	
	public DraftBoxEntity(){		
	}

	public ProjectDatabase getAddProjectDatabase() {
		return addProjectDatabase;
	}

	public String getPath() {
		return path;
	}

	public MediaDatabase getPreviewProjectDatabase() {
		return previewProjectDatabase;
	}

	public long getShowtime() {
		return showtime;
	}

	public long getTime() {
		return time;
	}

	public SerializeEditData getTrimProjectDatabase() {
		return trimProjectDatabase;
	}

	public void setAddProjectDatabase(ProjectDatabase addProjectDatabase) {
		this.addProjectDatabase = addProjectDatabase;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPreviewProjectDatabase(MediaDatabase previewProjectDatabase) {
		this.previewProjectDatabase = previewProjectDatabase;
	}

	public void setShowtime(long showtime) {
		this.showtime = showtime;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTrimProjectDatabase(SerializeEditData trimProjectDatabase) {
		this.trimProjectDatabase = trimProjectDatabase;
	}
	
	
	/**
	 * Builds a multi-line dump that skips null parts and a zero time. Showtime and both flags are
	 * never included, and with nothing set only the header line comes back.
	 */
	@Override
	public String toString(){
		String str="DraftBoxEntity Object Info:"+"\n";
		if(previewProjectDatabase != null)
			str=str+previewProjectDatabase.toString()+"\n";
		if(addProjectDatabase != null)
			str=str+addProjectDatabase.toString()+"\n";
		if(trimProjectDatabase != null)
			str=str+trimProjectDatabase.toString()+"\n";
		if(time != 0)
			str=str+String.valueOf(time)+"\n";
		if(path != null)
			str=str+path+"\n";
		return str;
	}
	
}
