/*
 * Android service that takes a download request carried in its start intent, wraps it in a
 * DownloadTask and runs it on a one-thread executor, so downloads queued here run one after
 * another. Before queuing it marks the bean with state -1, points its notification at this service
 * and attaches the application's UI listener if one is set. After queuing it records the bean in
 * the database (category 0 only), the application's task map and the downloaded-ID list. Each of
 * these is keyed by materialID for category 0 and materialGiphyId otherwise.
 */
package com.obsavel.videoeditor.materialdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载服务
 */
public class FileDownloaderService extends Service implements MaterialDownloadListener{
	// 文件下载线程池
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	
	/**
	 * Builds a handler that, for what 3, shows a toast joining the materialName and msg bundle
	 * strings, skipping a null or empty msg; what 1 and 2 do nothing.
	 */
	public FileDownloaderService(){
		Handler mHandler=new Handler(){
			 @Override
			 public void handleMessage(Message msg) {
				 String msgStr;
			     switch(msg.what)
			     {
				     case 1:
				          break;
				     case 2:
					      break;
				     case 3:
					      String materialName = msg.getData().getString("materialName");
					      msgStr = msg.getData().getString("msg");
					      if(msgStr!=null&&!msgStr.equals(""))ToastManager.show(materialName+msgStr,-1,0);
					      break;
			      }
			    }
		};
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called once per start request; a null intent is skipped. The intent must carry a
	 * SiteInfoBean under download_bean, because its fields are read at once for logging.
	 */
	public void onStart(Intent intent, int startId) {
		SiteInfoBean bean = null;
		if(intent!=null){
			bean = (SiteInfoBean)intent.getSerializableExtra("download_bean");
			Logger.info("FileDownloaderService","bean"
					+bean.state+(bean.materialCategory==0?bean.materialID:bean.materialGiphyId)+bean.materialIcon+bean.materialName+
			        bean.downloadLength+"  "+bean.downloadstateHeader+"  "+bean.fileSize+"  "+bean.nSplitter+"  "+
					bean.place+"  "+bean.sFileName+"  "+bean.sFilePath);
			bean.notification=this;
			// Set before the task is built, so every map and database entry written below starts
			// with state -1.
			bean.state=-1;
			if(VideoEditorApplication.getInstance().downloadListener!=null)bean.listener=VideoEditorApplication.getInstance().downloadListener;// 更新界面的监听器
			DownloadTask task = new DownloadTask(bean);
			// A task that failed while being constructed is dropped before anything is queued,
			// saved, logged or put in a map.
			if (task.failed) {// 出错
				return;
			}
			// 保存任务数据
			bean.siteFileFecth = task;
			//开始下载
			executor.execute(task);// 启动下载线程
			AnalyticsEvents.logEvent(this, "MATERIAL_DOWNLOAD_START");
			//保存到数据库
			if(bean.materialCategory==0)VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.saveSiteInfo(bean);
			VideoEditorApplication.getInstance().getTaskMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId, bean);
			// The contains check keeps each ID in the list at most once.
			if(!VideoEditorApplication.getInstance().getDownloadedMaterialIds().contains(bean.materialCategory==0?bean.materialID:bean.materialGiphyId))
				VideoEditorApplication.getInstance().getDownloadedMaterialIds().add(bean.materialCategory==0?bean.materialID:bean.materialGiphyId);
			} 
		super.onStart(intent, startId);
		}

}
