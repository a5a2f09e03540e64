/*
 * Wraps one theme picture: its file path, its display time and the FxFrame texture it is uploaded
 * to. renderPrepare decodes the file into a bitmap, uploads it to the frame and then frees the
 * bitmap. isModified stops the upload from repeating once it has succeeded.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.DeviceUtil;

import hl.productor.fxlib.FxFrame;

/**
 * 该类的主要用于描述主题播放器的主图片资源,以及将主题图片资源的路径转换生成图片以及将其转换成具体的纹理资源
 */
public class FxPictureEntity {
	public static final String DEBUG_TAG = "FxPictureEntity";                 // 定义的调试信息标记

	private float time = 0.0f;                    // 主题播放器图片对象的显示时间间隔,例如：01.png这个图片的时间显示时间就是1.0秒
	private Bitmap bitmap = null;                 // 主题播放器图片对象
	private FxFrame frame = null;                 // 片元 类	
	private boolean isModified = true;            // 标示图片是否需要加载
	private String path = "";                     // 主题播放器图片对象的路径，通过路径加载生成图片对象
	private String name = "";
	/**
	 * Static, so the theme preference below is written at most once per process, on the first
	 * decode failure of any picture.
	 */
	private static boolean isThemeRawFlag = false;

	public FxPictureEntity(String picPath,float time,String name){
		
		this.path = picPath;
		this.name = name;
		this.time = time;
		this.frame = new FxFrame();
	
	}
	
	/*分别返回片元、名称和显示时间*/
	public FxFrame getFrame() {
		return frame;
	}

	public String getName() {
		return name;
	}

	public float getTime(){
		return time;
	}
	
	/**
	 * 加载图片并将其转换为片元纹理
	 * @return 是否加载成功
	 */
	public boolean renderPrepare(){
		//标示图片是否需要加载,且将图片加载至片元中形成纹理
		if (isModified == true){

			if(bitmap==null){
				
				bitmap = FileManager.decodeBitmap(path);
				if (bitmap == null && !isThemeRawFlag) {
					isThemeRawFlag = true;
					// Stores false in the music theme raw flag preference, keyed with the app
					// version code.
					Prefs.setMusicThemeRawFlag(VideoEditorApplication.getInstance(), false, DeviceUtil.getVersionCode(VideoEditorApplication.getInstance()));
				}
			}
			if (bitmap != null) {//图片加载成功进行片元操作
				// When isInitialized() reports false, render() is called on the frame before the
				// upload; otherwise both branches do the same work.
				if(frame.isInitialized()==true){//片元已初始化
					if(frame.updateFromBitmap(bitmap,false)==true){
						isModified = false;
						Logger.info(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture success." );
						// The bitmap is recycled right after a successful upload, since the
						// texture now holds its pixels.
						if(!bitmap.isRecycled()){        //判断图片是否已经回收，以节约内存
							bitmap.recycle();
							bitmap=null;
						}	
					}else{
						Logger.error(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture Failed." );
						// On upload failure the bitmap is kept and isModified stays true, so a
						// later call retries without decoding again.
						return false;
					}
				}else{
					frame.render();
					if(frame.updateFromBitmap(bitmap,false)==true){
						isModified = false;
						Logger.info(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture success." );
						if(!bitmap.isRecycled()){        //判断图片是否已经回收，以节约内存
							bitmap.recycle();
							bitmap=null;
						}	
					}else{
						Logger.error(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture Failed." );
						return false;
					}
				}
				
				if(isModified==false){
					return true;
				}else{
					Logger.error(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture Failed." );	
					return false;
				}	
				
			}else{
				// A failed decode is logged and falls through to return false, and the next call
				// decodes again.
				Logger.error(DEBUG_TAG, "ThemeEffect FxPictureEntity Load Picture Failed." );
			}
		}else{
			// Once loaded, later calls return false without doing any work, so true means an
			// upload succeeded in this very call.
			return false;
		}
		return false;
		
	}

	public void setFrame(FxFrame frame) {
		this.frame = frame;
	}

	public void setTime(float time) {
		this.time = time;
	}

}
