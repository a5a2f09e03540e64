package com.obsavel.videoeditor.bean;

/** what the export notification shows */
public class ExportNotifyBean {
	public String title;
	public String tip;
	public String speedStr;
	public String exportInfo;
	public String clsName;
	/**
	 * The progress value that the notification shows.
	 */
	public int progress;
}
