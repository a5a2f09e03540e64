/*
 * Owns the download DAO; loadTaskList replaces the application's siteInfoMap with the records the
 * DAO reads from the database.
 */
package com.obsavel.videoeditor.materialdownload;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.database.FileDownloadDao;

//下载任务拥有者
public class SiteInfoLoader {
	public FileDownloadDao siteStore;//一个下载类的实例
	//构造函数
	public SiteInfoLoader(Context context) {
		siteStore = new FileDownloadDao(context);
	}

	//加载待下载的任务列表
	public void loadTaskList(){
		VideoEditorApplication.getInstance().siteInfoMap = siteStore.getSiteInfoMap();// 获取数据库中保存的下载列表
	}
}
