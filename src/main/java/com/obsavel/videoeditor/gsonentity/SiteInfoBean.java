/*
 * Carries one material download task: what to fetch and where to save it, the material's
 * descriptive fields, how much has arrived, and the fetcher, listeners and Android Handler tied to
 * the task. Progress is derived from downloadLength and fileSize on two scales, per mille and per
 * cent, and tasks are ordered by state through compareTo. Its music path lookup mirrors
 * Material.getMusicPath but reads materialID and materialPic from this object.
 */
package com.obsavel.videoeditor.gsonentity;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.SiteFileFetcher;

import java.io.File;
import java.io.Serializable;

public class SiteInfoBean implements Comparable, Serializable
{
	private static final long serialVersionUID = 1L;
	public String zipUrl;
	public String sFilePath;
	public String sFileName;
	public int place;
	public String materialName;
	public String materialTag;
	public String materialIcon;
	public String materialID;
	public int materialOldVerCode;
	public int materialVerCode;
	public double materialPrice;
	public String materialDetail;
	public String materialPubTime;
	public int materialType;
	public int materialIsNew;
	public String materialPic;
	public String music_timeStamp;
	public int materialSort;
	public String itemList;
	public String materialPaper;
	public int is_pro;
	public int is_music;
	public int musicID;

	/** 文件的大小 **/
	public int fileSize;

	/** 已下载完成的长度 **/
	public int downloadLength;

	public int state;

	public Drawable dicon;

	public boolean isShowNotification = true;
	public int isFirstUrl = 1;
	public int materialCategory = 0;
	public String materialGiphyId = "";
	public int page_position;
	public String logId;
	public int downloadstateHeader = 1;
	public String musicTagName;
	public String musicCategoryName;
	/** 任务数 **/
	public int nSplitter;
	public int flagprocess = 1;
	/** 下载文件 **/
	public SiteFileFetcher siteFileFecth;
	/** 下载监听 **/
	public MaterialDownloadListener listener;

	/** 通知监听 **/
	public MaterialDownloadListener notification;

	public Handler handler;

	/**
	 * Delegates with zeros and empty strings except materialType 1 and nSplitter 1, passes null
	 * for listener, notification and handler, and leaves the varargs empty.
	 */
	public SiteInfoBean() {
		this(0, "", "", "", "", 0, "", "", "", 0, 1, 0, 0, 0.0, "", "", "",
				"", 0, "", 0, "", "", 0, 0, "", "", 1, null, null, null);
	}

	/**
	 * Copies each named argument into its field; fields that are not parameters, such as
	 * downloadLength, logId, isFirstUrl and flagprocess, keep their initial values.
	 */
	public SiteInfoBean(int materialCategory, String materialGiphyId,
			String zipUrl, String sFilePath, String sFileName, int place,
			String materialName, String materialIcon, String materialID,
			int musicID, int materialType, int materialOldVerCode,
			int materialVerCode, double materialPrice, String materialPaper,
			String materialTag, String materialDetail, String materialPubTime,
			int materialIsNew, String materialPic, int materialSort,
			String music_timeStamp, String itemList, int fileSize, int state,
			String musicTagName, String musicCategoryName, int nSplitter,
			MaterialDownloadListener listener,
			MaterialDownloadListener notification, Handler handler,
			String... tmLog) {

		this.materialCategory = materialCategory;
		this.materialGiphyId = materialGiphyId;
		this.zipUrl = zipUrl;
		this.sFilePath = sFilePath;
		this.sFileName = sFileName;
		this.place = place;
		this.materialName = materialName;
		this.materialIcon = materialIcon;
		this.materialID = materialID;
		this.musicID = musicID;
		this.materialType = materialType;
		this.materialOldVerCode = materialOldVerCode;
		this.materialVerCode = materialVerCode;
		this.materialPrice = materialPrice;
		this.materialPaper = materialPaper;
		this.materialTag = materialTag;
		this.materialDetail = materialDetail;
		this.materialPubTime = materialPubTime;
		this.materialIsNew = materialIsNew;
		this.materialPic = materialPic;
		this.materialSort = materialSort;
		this.music_timeStamp = music_timeStamp;
		this.itemList = itemList;
		this.fileSize = fileSize;
		this.state = state;
		this.musicTagName = musicTagName;
		this.musicCategoryName = musicCategoryName;
		this.nSplitter = nSplitter;
		this.listener = listener;
		this.notification = notification;
		this.handler = handler;
	}

	/**
	 * Progress in tenths of a percent, 0 to 1000, computed in float and truncated; for example,
	 * 2500 of 10000 bytes gives 250. A fileSize of 0 or less returns 0 instead of dividing, and a
	 * downloadLength beyond fileSize is capped at 1000.
	 */
	public int getProgress() {
		int progress = 0;
		if (fileSize > 0) {
			progress = (int) (((float) downloadLength / fileSize) * 1000);
			if (progress > 1000) {
				progress = 1000;
			}
		}
		return progress;
	}

	/**
	 * Same ratio on a 0 to 100 scale: 2500 of 10000 bytes gives 25, and a fileSize of 0 or less
	 * gives 0.
	 */
	public int getProgressText() {
		int progress = 0;
		if (fileSize > 0) {
			progress = (int) (((float) downloadLength / fileSize) * 100);
			if (progress > 100) {
				progress = 100;
			}
		}
		return progress;
	}

	/**
	 * Sets flagprocess to one more than the per-mille progress divided by processCount using
	 * integer division; for example, progress 250 with processCount 100 gives 2 + 1 = 3.
	 * processCount must not be 0, or the division throws ArithmeticException.
	 */
	public void setFlagProcess(int processCount) {
		int processCountDivide = getProgress() / processCount;
		flagprocess = processCountDivide + 1;
	}

	/**
	 * Orders by ascending state: a smaller state sorts first, equal states return 0, and a null
	 * argument also returns 0. The argument is cast to SiteInfoBean, so any other type throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		if (another != null) {
			int pos = ((SiteInfoBean) another).state;
			if (pos > state) {
				return -1;
			} else if (pos < state) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Builds music dir/<materialID>material/music with the extension from getMusicExtension and
	 * returns it if present; otherwise it falls back through getMusicOrAudioPath.
	 */
	public String getMusicPath() {
		String extension = getMusicExtension();

		String audioDownloadDir = FileManager.getMusicDownloadDir()
				+ File.separator + materialID + "material"
				+ File.separator + "music";
		String pathString = audioDownloadDir + extension;
		if (new File(pathString).exists()) {
			return pathString;
		}
		return getMusicOrAudioPath(audioDownloadDir, extension);
	}

	/**
	 * Same logic as Material.getMusicOrAudioPath: it returns the first existing file among the
	 * other two extensions, or an empty string, and an unrecognised extension returns empty at
	 * once.
	 */
	public String getMusicOrAudioPath(String audioDownloadDir, String extension) {
		String pathString = "";
		if (".aac".equals(extension)) {
			pathString = audioDownloadDir + ".m4a";
			if (!new File(pathString).exists()) {
				pathString = audioDownloadDir + ".mp3";
				if (!new File(pathString).exists()) {
					return "";
				}
			}
		} else if (".mp3".equals(extension)) {
			pathString = audioDownloadDir + ".m4a";
			if (!new File(pathString).exists()) {
				pathString = audioDownloadDir + ".aac";
				if (!new File(pathString).exists()) {
					return "";
				}
			}
		} else if (".m4a".equals(extension)) {
			pathString = audioDownloadDir + ".aac";
			if (!new File(pathString).exists()) {
				pathString = audioDownloadDir + ".mp3";
				if (!new File(pathString).exists()) {
					return "";
				}
			}
		}
		return pathString;
	}

	/**
	 * Null or empty materialPic gives .aac; otherwise it takes the text from the last dot, so a
	 * value with no dot makes substring(-1) throw StringIndexOutOfBoundsException.
	 */
	public String getMusicExtension() {
		String mp3Url = materialPic;
		if (mp3Url == null || "".equals(mp3Url)) {
			return ".aac";
		}
		return mp3Url.substring(mp3Url.lastIndexOf("."));

	}
}
