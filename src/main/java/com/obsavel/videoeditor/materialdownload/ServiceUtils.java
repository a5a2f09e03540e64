/*
 * Static helpers for the material download flow. checkMaterialStates turns each saved download
 * record's state into a value in the application's material state map. The storage methods report
 * free bytes on external and internal storage through StatFs. The remaining methods read the saved
 * record map, a .size side file, file existence and network connectivity. Saved records live in
 * VideoEditorApplication.siteInfoMap, which checkMaterialStates loads from the database at most
 * once, when the task map is empty.
 */
package com.obsavel.videoeditor.materialdownload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ServiceUtils {
	/**
	 * Holds the value most recently returned by readSizeFile.
	 */
	private static int cachedSize;
	/**
	 * Set to -1 after the first load, so later calls never reload siteInfoMap from the database.
	 */
	private static int initFlag;
	/**
	 * Materials already marked 1 are skipped. For the others, the saved state maps as follows: 2
	 * to 2, 3 to 3 (or 4 when the server ver_code is newer), 6 to 5, 1 to 5, 4 to 4, and anything
	 * else to 1. A material with no saved bean is left unchanged.
	 */
	public static void checkMaterialStates(Context context, List<Material> apps){
		Logger.info("ServiceUtils","VideoEditorApplication.getInstance().taskList.size()"+VideoEditorApplication.getInstance().getTaskMap().size());
		if(VideoEditorApplication.getInstance().getTaskMap().size()==0&&initFlag==0){
			initFlag=-1;
			VideoEditorApplication.getInstance().siteInfoMap = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getSiteInfoMap();
		}
		if(apps!=null&&apps.size()>0){
			Map<String, Integer> materialMap = VideoEditorApplication.getInstance().getMaterialStateMap();
			for (Material item : apps) {
				if(!materialMap.containsKey(item.getId()+"") || materialMap.get(item.getId()+"")!=1){
					SiteInfoBean bean = ServiceUtils.getTask(item.getId());
					if(bean!=null){
						Logger.info("ServiceUtils","bean.materialVerCode"+bean.materialVerCode);
						Logger.info("ServiceUtils","item.getVer_code()"+item.getVer_code());
						Logger.info("ServiceUtils","bean.state"+bean.state);
					}
					Logger.info("ServiceUtils","bean为空");
					
					if(bean!=null&&bean.state == 2){
						materialMap.put(item.getId()+"", 2);
						continue;
					}else if(bean!=null&&bean.state == 3){
						// 有新版本时标记为可升级
						if(bean.materialVerCode!=0&&bean.materialVerCode<item.getVer_code()){
							materialMap.put(item.getId()+"", 4);
							VideoEditorApplication.getInstance().siteInfoMap.remove(item.getId()+"");
							VideoEditorApplication.getInstance().siteInfoMap.put(item.getId()+"", bean);
						}else{
							materialMap.put(item.getId()+"", 3);
						}
					}else if(bean!=null&&bean.state == 6){
						Logger.info("ServiceUtils","bean.state == 6,materialMap.put(item.getId(), 5)");
						materialMap.put(item.getId()+"", 5);
					}else if(bean!=null&&bean.state == 1){
						materialMap.put(item.getId()+"", 5);
						continue;
					}else if(bean!=null&&bean.state == 4){
						materialMap.put(item.getId()+"", 4);
					}else{
						if(bean!=null&&(bean.state == 0||bean.state == -1)){
							materialMap.put(item.getId()+"",1);
						}else if(bean!=null) {
							materialMap.put(item.getId()+"",1);
							continue;
						}
					}
					
					Logger.info("ServiceUtils", "Material_name="+item.getMaterial_name()+"  materialID="+item.getId()+"   下载materialID="+materialMap.get(item.getId()+""));
					if(bean!=null)Logger.info("ServiceUtils", "  bean.state"+bean.state);
				}
			}
		}
	}

	/**
	 * 获取SD可用块数量
	 * 
	 * @return
	 */
	public static long getExternalAvailableBlocks() {
		// Returns -1 when external storage is not mounted.
		long freeSpace = 0;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			freeSpace = stat.getAvailableBlocks();
		}else {
			freeSpace=-1;
		}
		
		return freeSpace;
	}

	/**
	 * 获取SD卡块大小
	 * 
	 * @return
	 */
	public static long getExternalBlockSize() {
		long blockSize = 0;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
		} else {
			blockSize = -1;
		}
		return blockSize;
	}

	/**
	 * 获取SD卡可用空间
	 * 
	 * @return
	 */
	public static long getExternalAvailableBytes() {
		// When storage is unmounted both factors are -1, so the product is 1 rather than a
		// negative number; when mounted, e.g. 1000 blocks of 4096 bytes give 4,096,000.
		long blockSize = getExternalBlockSize();
		long blockArray = getExternalAvailableBlocks();

		return blockArray * blockSize;
	}

	/**
	 * 获取手机内可用空间
	 * 
	 * @return
	 */
	public static long getInternalAvailableBytes() {
		File internalRootDir = Environment.getDataDirectory();
		StatFs internalStatFs = new StatFs(internalRootDir.getPath());
		long internalBlocks = internalStatFs.getAvailableBlocks();
		// The int block size is multiplied by a long count, so the product is computed in long and
		// does not overflow int on large volumes.
		long size = internalStatFs.getBlockSize() * internalBlocks;
		return size;
	}

	/**
	 * 获取下载状态
	 * 
	 * @param materialID
	 */
	public static synchronized SiteInfoBean getTask(int materialID) {
		// Keys are the ID as a decimal string, e.g. 42 looks up "42"; null is returned while the
		// map is not loaded.
		if (VideoEditorApplication.getInstance().siteInfoMap != null) {
			return (SiteInfoBean) VideoEditorApplication.getInstance().siteInfoMap.get(materialID+"");
		}
		return null;
	}

	/**
	 * 读取本地保存的文件大小
	 * 
	 * @param fileName
	 */
	public static int readSizeFile(String fileName) {
		// Reads a big-endian 4-byte int from fileName plus ".size"; an empty file or any I/O
		// failure, including a missing file, yields 0.
		DataInputStream dis;// 获取本地文件大小
		try {
			File file = new File(fileName + ".size");
			dis = new DataInputStream(new FileInputStream(file));
			if (dis.available() != 0) {
				cachedSize = dis.readInt();// 获取文件大小
				dis.close();
			} else {
				cachedSize = 0;
				dis.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			cachedSize = 0;
		}
		return cachedSize;
	}

	// 判断一个文件是否存在
	public static boolean fileExists(String strFile) {
		return new File(strFile).exists();
	}


	/**
	 * 获取当前可用网络信息，检测网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = null;
		if (cm != null)
			ni = cm.getActiveNetworkInfo();

		if (ni != null && ni.isAvailable()) {
			String subTypeName = ni.getSubtypeName();
			String netTypeName = ni.getTypeName();
			// A mobile network whose subtype is UNKNOWN counts as unavailable even when active.
			if (netTypeName.equals("mobile") && subTypeName.equals("UNKNOWN")) {
				return false;
			} else {
				// A CONNECTED state returns true at once; any other state defers to isConnected().
				return NetworkInfo.State.CONNECTED.compareTo(ni.getState()) == 0 ? true : ni.isConnected();
			}
		} else {
			return false;
		}
	}
}
