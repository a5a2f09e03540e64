package hl.productor.fxlib;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTransActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;

import app.support.checks.ContextChecker;

public class FxConfig
{

	public static int cacheWidth = 2176;
	public static int cacheMaxWidth = 3840;
	public static int cacheHeight = 1088;
	public static int cacheTier = 2;
	private static boolean supportFlag = true;

	public static int previewWidth = 1280;
	public static int previewHeight = 1088;
	public static int previewWidthSmall= 720;
	public static final int maxTransitionIndex = ConfigTransActivity.transIds.length - 1;

	public static boolean disableA = false;

	public static boolean disableB = false;

	public static boolean disableC = false;
	public static boolean enableD = true;
	public static boolean enableF = true;
	
	public static boolean enableG = true;
	public static int modeH = 0;
	public static boolean enableI = true;
	
	public static int modeE = 0;
	public static boolean enableM = true;
	public static boolean disableN = false;
	public static boolean enableO = true;
	public static boolean disableP = false;
	public static int defaultQuality = 50;
	public static boolean disableT = false;
	public static boolean enableU = true;
	public static boolean disableV = false;
	public static boolean useV = disableV;

	public static boolean disableZ = false;
	public static boolean disableY = false;
	public static boolean disableR = false;

	public static boolean enableR0 = false;
	public static boolean enableS0 = false;

	public static int modeW = 0;

	public static String defaultTag = null;

	public static int graphicsMode = 3;
	public static int maxWidth = 1920;
	public static int thumbWidth = 480;
	public static int thumbHeight = 480;
	public static int lowWidth = 360;
	public static boolean disableK = false;
	public static boolean enableM2 = true;
	public static boolean enableU2 = true;
	public static boolean enableN = true;
	public static boolean disableO = false;
	public static boolean disableP2 = false;

	public static boolean disableZ2 = false;

	public static int defaultIndex = -1;
	public static boolean disableR1 = false;
	public static boolean enableS = true;
	public static int modeT = 256;
	public static boolean enableV = true;

	public static int modeM0 = 0;
	public static boolean enableC0 = true;
	public static boolean disableD0 = false;

	public static int modeA0 = 0;
	public static int modeB0 = 0;
	public static float defaultScaleE = 30;
	public static float defaultScaleF = 40;
	public static float defaultScaleH = 23;
	public static float defaultScaleI = 40;
	public static float defaultScaleJ = 55;
	public static float defaultScaleK = 23;

	public static float defaultScaleG = 18;
	public static float defaultScaleL = 36;

	public static int screenWidth = 2176;
	public static int screenMaxWidth = 3840;
	public static boolean disableN0 = false;
	public static boolean disableO0 = false;
	public static boolean enableX = false;
	public static int seedP0 = 1211250229;
	public static int seedQ0 = 1330664787;

	public static void setSupportFlag(Context context,boolean flag) 
	{
		if(Tools.isDebuggable(context)){
			supportFlag =flag;
		}
	}

	public static boolean isSupported(Context context) 
	{
		return  (ContextChecker.check(context));
	}

	public static boolean isEnabled() 
	{
		return Tools.isDebuggable(null);
	}

	private static int videoRateControlId = 0x01;

	public static int getVideoRateControlId() 
	{
		int tempIndex = Prefs.getRateControlId(
				VideoEditorApplication.getInstance(), 0);
		Logger.info("FxConfig",	"getVideoRateControlId videoRateControlId:"+ tempIndex);
		return tempIndex;
	}

	// the flag only applies to debuggable builds
	public static boolean getSupportFlag(Context context) 
	{
		if(Tools.isDebuggable(context)){
			return supportFlag;
		}
		return false;
	}
		
	public static boolean setVideoRateControlId(int videoClipCount)
	{
		Logger.info("FxConfig","setVideoRateControlId videoRateControlId:"+ videoClipCount);
		return Prefs.setRateControlId(VideoEditorApplication.getInstance(), videoClipCount);
	}
		
	public static void setQ(int q)
	{
		if(q > 0) {
			videoRateControlId = q;
		}
	}
	public static int getQ()
	{
		return videoRateControlId;
	}
		
	/**
	 * Returns the maximum cached picture width (1920) or height (1080),
	 * limited by the screen size when it is known.
	 * @param isWidth true for the width, false for the height
	 */
	public static int getDefaultCachePictureMaxWH(boolean isWidth)
	{
		int tampMaxWH = 1920;
        if(!isWidth) {
        	tampMaxWH = 1080;
        }
		if(isWidth) {
			int appScreenW = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
			if(appScreenW>0) {
				tampMaxWH = Math.min(tampMaxWH,appScreenW);
			}
		}
		else {
			int appScreenW = Math.min(VideoEditorApplication.screenWidth,VideoEditorApplication.screenHeight);
			if(appScreenW >0) {
				tampMaxWH = Math.min(tampMaxWH, appScreenW);
			}
		}
		Logger.info(null, "FxConfig.getDefaultCachePictrueMaxWH  isWidth:"+isWidth+" size:"+tampMaxWH);
		return tampMaxWH;
	}


	public static int getDefaultCacheSize(boolean isWidth)
	{
		int size = 50;
		if(isWidth)
		{
			size = 5;
		}
		return size;
	}

}
