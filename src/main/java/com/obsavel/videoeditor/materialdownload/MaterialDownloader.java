/*
 * Decides whether a material download may start, and starts it. checkDownloadState is the entry
 * point: it calls prepareDownload to reconcile the bean with the application's task map and to
 * check storage. It then turns any error code into a message, and, depending on the stored task's
 * state, launches a DownloadTask on a fresh thread and marks the material with 1 in the state map.
 * Tasks are keyed by materialID when materialCategory is 0, otherwise by materialGiphyId.
 */
package com.obsavel.videoeditor.materialdownload;

import android.content.Context;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.StorageRootsUtil;

public class MaterialDownloader {

	/**
	 * Returns -2 when the download may go ahead, or a storage error code (-3, -6, -7, -8). For a
	 * key with no stored task, it only compares free external bytes with fileSize and returns -2
	 * or -8; e.g. fileSize 5 MB with 3 MB free gives -8. Reassigning bean changes only the local
	 * reference; the caller's bean is untouched.
	 */
	public static int prepareDownload(SiteInfoBean bean, Context context) {
		// An empty task map makes the loader reload saved tasks before the lookup.
		if(VideoEditorApplication.getInstance().getTaskMap().size()==0){
			VideoEditorApplication.getInstance().getSiteInfoLoader().loadTaskList();;
		}
		
		SiteInfoBean item = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskMap().get(bean.materialCategory==0?bean.materialID:bean.materialGiphyId);
		if(item!=null){
			if(item.state==3){//如果状态是下载完成那么放入map的值为新传入的bean【界面的bean】
				VideoEditorApplication.getInstance().getTaskMap().remove(bean.materialCategory==0?bean.materialID:bean.materialGiphyId);
				VideoEditorApplication.getInstance().getTaskMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId, bean);
			}else{//如果不是下载完成状态则items中bean的值不空
				// A stored task that lacks a zipUrl takes the caller's URL, so the resumed
				// download still has a source.
				if(TextUtils.isEmpty(item.zipUrl)){
					item.zipUrl=bean.zipUrl;
				}
				bean = item;
			}
		}else{
			if(ServiceUtils.getExternalAvailableBytes()>bean.fileSize){//默认放入sd卡
				bean.place=0;
			}else{//存储空间不够，提示
				return -8;//存储空间已满
			}
			return -2;//任务未开始
		}
		
		if(bean.place==0){//当前选择存储在sd卡
			if(!StorageRootsUtil.hasSdCard()){//如果检测到没有sd卡
				return -3;//sd不存在，或插入不正确
			}else{//如果当前sd卡内存不够
				if(ServiceUtils.getExternalAvailableBytes()<bean.fileSize)
					return -6;//SD卡空间已满
			}
		}else{//当前选择存储在手机
			if(ServiceUtils.getInternalAvailableBytes()<bean.fileSize)
				return -7;//内存空间已满
		}
		
		return -2;
	}

	/**
	 * Each call starts a new, unpooled thread, so downloads started here can run alongside each
	 * other and alongside FileDownloaderService's queue.
	 */
	public static void startDownload(SiteInfoBean bean, Context context) {
		new Thread(new DownloadTask(bean)).start();
	}
	
	/**
	 * Returns a two-element array of message text and a code string. The code is -1 for no
	 * network, the storage error code, or 0 when the download already exists or was started.
	 */
	public static String[] checkDownloadState(SiteInfoBean bean, Context context){
		//判断当前网络是否可用等信息
		int taskState = MaterialDownloader.prepareDownload(bean,context);
		
		Logger.debug("DownloadUtils","taskState"+taskState);
		// The network check comes after prepareDownload, so the task map may already have changed
		// when the no-network message is returned.
		if(!ServiceUtils.isNetworkAvailable(context)){
			return new String[]{"网络错误，请检查网络状态","-1"};
		}
		if(taskState==-3){//sd不存在，或插入不正确
			return new String[]{"您的SD不存在，或插入不正确","-3"};
		}else if(taskState==-6){//空间已满
			return new String[]{"SD卡空间已满","-6"};
		}else if(taskState==-7){//空间已满
			return new String[]{"内存空间已满","-7"};
		}else if(taskState==-8){//存储空间已满
			return new String[]{"存储空间已满","-8"};
		}
		
		SiteInfoBean item = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskMap().get(bean.materialCategory==0?bean.materialID:bean.materialGiphyId);
		if(item!=null){
			if(item.state==3){//如果状态是下载完成那么放入map的值为新传入的bean【界面的bean】
				VideoEditorApplication.getInstance().getTaskMap().remove(bean.materialCategory==0?bean.materialID:bean.materialGiphyId);
				VideoEditorApplication.getInstance().getTaskMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId, bean);
			}else{//如果不是下载完成状态则items中bean的值不空
				bean = item;
			}
			Logger.debug("DownloadUtils","bean.state"+bean.state);
			int state = bean.state;
			// States 0 and -1 report the download as existing. State 1, and state 2 with its file
			// missing, get taskState 1 or 2 and are started below.
			if(state == 0 || state == -1){
				VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId,1);
				taskState=0;
			}else if(state == 1){
				VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId,1);
				taskState=1;
			}else if(state == 2){
				// 已下载的文件不存在时从头重新下载
				String fStr = item.sFilePath+"/"+bean.sFileName;
				// Drops the last four characters of the path before the existence check, e.g.
				// dir/x.zip becomes dir/x.
				fStr = fStr.substring(0, fStr.length()-4);
				if(!ServiceUtils.fileExists(fStr)){
					item.downloadLength=0;
					taskState=2;
				}else{
					VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId,1);
					taskState=0;
				}
			}
			// Excluding -2 here stops the block below from starting the same bean a second time.
			if(taskState!=0 && taskState!=-2){
				//开始下载
				startDownload(bean, context);
			}
		}
		
		// Reached both for a key with no stored task and for a stored task whose state matched
		// none of the branches above, e.g. state 3.
		if(taskState==-2){
			Logger.info("DownloadUtils", "bean.materialID"
					+(bean.materialCategory==0?bean.materialID:bean.materialGiphyId)+"bean.sFilePath"+bean.sFilePath);
			startDownload(bean, context);
			//加入下载列表中
			VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId,1);
		}
		
		// Both outcomes return code 0; only the text separates an existing download from a newly
		// started one.
		if(taskState==0){
			return new String[]{bean.materialName+"下载已存在!","0"};
		}else{
			return new String[]{bean.materialName+"已开始下载!","0"};
		}
	}
}
