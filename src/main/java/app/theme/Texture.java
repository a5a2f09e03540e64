/*
 * Decodes an image file into a Bitmap, then uploads it as a GL texture. load picks a decode
 * strategy by sample mode, trading color depth and resolution for memory. upload must run on the
 * GL thread; it creates the texture once and then recycles the bitmap. release only queues the id,
 * and deleteTextures frees every queued id on the GL thread.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;

import hl.productor.fxlib.MediaPin;

import java.util.Vector;

public class Texture {
	
	/**
	 * Ids queued by release from all instances, stored boxed and freed together by deleteTextures.
	 */
	static Vector pendingIds = new Vector ();
	static String logTag = "FxTexture";
	
	// 正在解码的数量
	static int decodingCount = 0;
	/**
	 * Must run with the GL context current. It returns at once when nothing is queued, and clears
	 * the queue after deleting.
	 */
	public static void deleteTextures()
	{
		int pendingIdSize = pendingIds.size();
		if (pendingIdSize <= 0)
		{
		return;
		}
		
		int[] ids = new int[pendingIdSize];
		Object[] objs = pendingIds.toArray();
		for(int i=0;i<pendingIdSize;++i)
		{
			           
			// The Vector holds boxed Integers, so each id is read back through its string form.
			ids[i]=Integer.parseInt(objs[i].toString());
		}
		android.opengl.GLES20.glDeleteTextures (ids.length, ids, 0);		
		pendingIds.clear();		

	}

	public int slot = -1;
	public String path = "";
	public int wrapMode = GLES20.GL_CLAMP_TO_EDGE;
	public Bitmap bitmap = null;
	/**
	 * -1 until upload creates the GL texture; release and upload both test for it.
	 */
	int textureId = -1;
	int  sampleMode = 0;
	
	public Texture ()
	{

	}
	
	/**
	 * Modes 2 and 3 take the first branch. Any other mode, or an exception there, falls through to
	 * the general decode below.
	 */
	public void load (int sampleModeParam)
	{
		sampleMode = sampleModeParam;
		if (sampleMode == 2 || sampleMode == 3) {
			try {
				// Counted for modes 2 and 3, but release decrements only for mode 2.
				decodingCount++;
				boolean sampleEnabled=sampleMode==2;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				// The shorter screen side, used as the target size.
				final int outHeight = Math.min(VideoEditorApplication.screenWidth,VideoEditorApplication.screenHeight);
				// Mode 2 halves color depth on screens under 720, when getTotalMemoryGb returns
				// less than 1024, or when the heap is below 256 MB.
				if(sampleEnabled&&(outHeight<720||DeviceUtil.getTotalMemoryGb(VideoEditorApplication.getInstance())< 1024||SystemRuntimeInfo.getMaxHeapMegabytes()<256)){
					opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				}
				int[] sampleScale = { 1 };
				if(sampleMode == 3){
					opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
					int imageWidth = 0;
					try {
						int[] imageSize = BitmapRotator.getImageInfo(path);
						imageWidth = imageSize[0];
						int imageHeight1 = imageSize[1];
						Logger.info(logTag,"imageWidth:" + imageWidth + " | " +imageHeight1 + " * " +path );
						// On short sides up to 720, the render size is twice the side, capped at
						// 1024. A 4000-wide image with side 720 gives 4000 / 1024 = 3, and a width
						// under 1024 gives 0, which is raised to 1.
						if(outHeight<=720){
							int renderHeight=outHeight*2;
							if(renderHeight>1024)
								renderHeight = 1024;
							sampleScale[0]=imageWidth/renderHeight;
							
							if (sampleScale[0] == 0) {
								sampleScale[0] = 1;
							}
						}else{
							// Otherwise the scale is rounded: width 4000 on side 1080 gives 3.7,
							// so 4. BitmapFactory treats values below 1 as 1.
							sampleScale[0] = (int) Math.round((float)imageWidth / (float) outHeight);
							opt.inSampleSize = sampleScale[0];
							bitmap = BitmapFactory.decodeFile(path, opt);
							Logger.info(logTag,"bitmap Width=" + bitmap.getWidth() + " | "+ bitmap.getHeight() + " | opt.inSampleSize= "+ opt.inSampleSize+" | bitmap.getByteCount= "+bitmap.getByteCount());
							if(null != bitmap && bitmap.getWidth() != outHeight){
								// Rescales to width outHeight and keeps the aspect: 1000x750 with
								// side 1080 becomes 1080x810.
								int scaledHeight = Math.max(1, Math.round((float) bitmap.getHeight() * outHeight / bitmap.getWidth()));
								Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, outHeight, scaledHeight, true);
								if(!bitmap.isRecycled())
									bitmap.recycle();
								bitmap = scaledBitmap;
							}
							// Returning here skips the shared decode below.
							return;
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Mode 2 always reaches here with scale 1.
				opt.inSampleSize = sampleScale[0];
				bitmap = BitmapFactory.decodeFile(path, opt);
				Logger.info(logTag,"decodeFile bitmap Width=" + bitmap.getWidth() + " | "+ bitmap.getHeight() + " | opt.inSampleSize= "+ opt.inSampleSize+" | bitmap.getByteCount= "+bitmap.getByteCount()+" | opt.inPreferredConfig: "+opt.inPreferredConfig+" | "+decodingCount);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		int imageWidth = 0;
		int imageHeight = 0;
		try {
			// If reading the size fails, width and height stay 0 for computeScale.
			int[] imageSize = BitmapRotator.getImageInfo(path);
			imageWidth = imageSize[0];
			int imageHeight1 = imageSize[1];
			imageHeight = imageHeight1;
			Logger.info(logTag,"imageWidth:" + imageWidth + " | " +imageHeight1 + " * " +path );
		} catch (Exception e) {
			e.printStackTrace();
		}
		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			/**
			 * 开启DecodeFile的缩放功能
			 */
			int[] sampleScale = MediaPin.computeScale(imageWidth,imageHeight , 1);
			opt.inSampleSize = sampleScale[0];
			bitmap = BitmapFactory.decodeFile(this.path, opt);
			
			Logger.info(logTag,"bitmap Width=" + bitmap.getWidth() + " | "
						+ bitmap.getHeight() + " | opt.inSampleSize= "
						+ opt.inSampleSize+" | bitmap.getByteCount= "+bitmap.getByteCount());
			
		}catch (Exception e) 
		{
			e.printStackTrace();
			// Falls back to a full-size decode without options.
			try
			{
				bitmap = BitmapFactory.decodeFile(this.path);
			}
			catch (Exception e2) {
				e2.printStackTrace();
				
			}
			
		}
		catch (OutOfMemoryError e)
		{
			Logger.error(logTag,e.toString());
			// On OutOfMemoryError, bitmap keeps its previous value.
			System.gc();
		}
	}
	
	/**
	 * Only queues the id, so this can run without a GL context. The texture is freed at the next
	 * deleteTextures.
	 */
	public void release()
	{
		if(textureId>=0)
		pendingIds.add(textureId);
		if(sampleMode==2){
			decodingCount--;
		}
	}
	
	public int getTextureId()
	{
		return textureId;
	}
	
	/**
	 * Needs a current GL context. Once textureId is set, later calls do nothing.
	 */
	public void upload ()
	{
		if (bitmap == null) {
		
			return;
		}
		if(textureId >=0) return;
		int glBuffer[] = new int[1];
		GLES20.glGenTextures (1, glBuffer, 0);
		textureId = glBuffer[0];
		
		int filter = GLES20.GL_LINEAR;
		
		GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, textureId);
		// Linear filtering both ways, and wrapMode on both axes.
		GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapMode);
		GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapMode);
		if (bitmap != null) {
			GLUtils.texImage2D (GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		} else {
			Logger.warn(logTag, "The bitmap is null!!!");
		}
		if(null != bitmap && !bitmap.isRecycled()){
			// The GL texture keeps its own copy, so the CPU bitmap is freed.
			bitmap.recycle();
			bitmap =null;
		}
	}
};
