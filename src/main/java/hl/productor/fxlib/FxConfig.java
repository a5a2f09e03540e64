/*
 * Holds process-wide static settings for the effect engine: cache and preview sizes, codec
 * switches, export, background, layout and render state, read and written directly by other
 * classes. A few helpers derive values from them. setCacheTier picks cacheSize, and
 * getDefaultCachePictureMaxWH caps picture sizes by the screen. The support flag works only in
 * debuggable builds, and the rate-control id lives either in preferences or in a private in-memory
 * field.
 */
package hl.productor.fxlib;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTransActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.DeviceUtil2;

import app.util.LogSettings;

public class FxConfig
{

	/**
	 * Normal and largest cache widths; setCacheTier chooses between these two for cacheSize, and
	 * cacheHeight pairs with the normal width.
	 */
	public static int cacheWidth = 2176;
	public static int cacheMaxWidth = 3840;
	public static int cacheHeight = 1088;
	public static int cacheTier = 2;
	/**
	 * Private, so it is read only through getSupportFlag and written only through setSupportFlag,
	 * and both act only when Tools.isDebuggable returns true.
	 */
	private static boolean supportFlag = true;

	public static int previewWidth = 1280;
	public static int previewHeight = 1088;
	public static int previewWidthSmall= 720;
	/**
	 * Derived once at class load from the length of ConfigTransActivity.transIds, so it is the
	 * last valid transition index. Because it is not a compile-time constant, initialising this
	 * class also initialises ConfigTransActivity, and an empty array gives -1.
	 */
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

	// hardware codecs, and their values saved while an export changes them
	public static boolean video_hw_encode_enable = true;
	public static boolean video_hw_decode_enable = true;
	public static boolean video_hw_encode_enable_bak = true;
	public static boolean video_hw_decode_enable_bak = true;
	public static boolean video_hw_decode_encode_asymutex_enable = false;
	public static int hardwareCodecMode = 0;
	public static boolean advancedProfileEncoding = true;
	public static boolean allowLargeHwEncode = false;
	public static boolean hwMuxEnabled = true;
	public static boolean muxThreadStarted = false;
	public static boolean swEncodeFallback = false;
	public static boolean encodeMode = false;
	public static boolean dumpFrames = false;
	public static int engineMode = 0;

	// export state
	public static boolean exportRunning = false;
	public static boolean outputRunning = false;
	public static boolean outputModeActive = false;
	public static boolean backgroundExport = false;
	public static boolean backgroundExportMode = false;
	public static boolean bgExportEnabled = false;
	public static boolean bgExportDisabled = false;
	public static boolean floatExportEnable = true;
	public static boolean floatExportRequested = false;
	public static boolean computeDuration = false;
	public static int previewWidthBak = 0;
	public static int previewWidthSmallBak = 0;

	// background of the clips: colour or blur
	public static int backgroundType = 0;
	public static int backgroundColor = -16777216;
	public static boolean backgroundChanged = false;
	public static boolean backgroundEffectEnabled = false;
	public static boolean blurBackground = false;
	public static boolean bgBlurAllowed = true;

	// layout of the video in the view
	public static boolean fixedRatio = false;
	public static boolean useClipRatio = false;
	public static boolean keepClipRatio = false;
	public static boolean needRelayout = false;
	public static boolean squareMode = false;
	public static boolean squareOutput = false;
	public static boolean squareCropEnabled = false;
	public static boolean fixedViewSize = false;
	public static boolean videoModeChanged = false;
	public static boolean videoMatrixNormal = true;
	public static int videoMatrixMode = 0;
	public static boolean rotationMatrixValid = true;
	public static int rotationMismatchCount = 0;

	// rendering
	public static boolean useBackgroundView = false;
	public static boolean useRenderThread = false;
	public static boolean renderThreadEnabled = false;
	public static boolean clearSurfaceOnStop = false;
	public static boolean holdRenderTime = false;
	public static boolean videoBuffering = false;
	public static boolean directDrawEnabled = false;
	public static boolean drawWithoutUpdate = false;
	public static boolean preallocBuffer = false;
	/**
	 * Copied from cacheWidth at class load, so later changes to cacheWidth do not reach it. It
	 * starts at the normal width even though cacheTier is 2, and it moves to cacheMaxWidth only
	 * when setCacheTier is called with a tier above 1.
	 */
	public static int cacheSize = cacheWidth;
	public static boolean transitionPreview = true;

	// which kinds of effects the project holds
	public static boolean motionEnabled = false;
	public static boolean hasStickerFx = false;
	public static boolean mosaicFxEnabled = false;
	public static boolean textRenderEnabled = false;
	public static boolean multiVolumeEnabled = false;
	public static boolean volumePerSegment = false;

	// tier 1 caches pictures at the normal width, higher tiers at the largest
	public static void setCacheTier(int tier)
	{
		// With the default widths, setCacheTier(2) gives 3840 and setCacheTier(1) or 0 gives 2176;
		// the cacheTier field itself is left unchanged.
		cacheSize = tier > 1 ? cacheMaxWidth : cacheWidth;
	}

	// 1 when the device has hardware H.264 encoding and decoding, else 0
	public static int checkVideoConfig()
	{
		// Passes a null argument to DeviceUtil2.supportsHardwareCodec and maps its boolean to 1 or
		// 0 for callers that expect an int.
		return DeviceUtil2.supportsHardwareCodec(null) ? 1 : 0;
	}

	public static void setSupportFlag(Context context,boolean flag) 
	{
		// In a non-debuggable build the call is ignored and supportFlag keeps its previous value.
		if(Tools.isDebuggable(context)){
			supportFlag =flag;
		}
	}

	public static boolean isSupported(Context context) 
	{
		// Depends only on LogSettings.isLoggingEnabled for the given context; supportFlag plays no
		// part here.
		return  (LogSettings.isLoggingEnabled(context));
	}

	public static boolean isEnabled() 
	{
		// Checks for a debuggable build by handing a null context to Tools.isDebuggable.
		return Tools.isDebuggable(null);
	}

	/**
	 * In-memory value behind getQ and setQ, kept apart from the persisted id that
	 * getVideoRateControlId and setVideoRateControlId read and write through Prefs. Nothing in
	 * this class copies one into the other.
	 */
	private static int videoRateControlId = 0x01;

	public static int getVideoRateControlId() 
	{
		// Reads the stored id from Prefs through the application instance, passing 0 as the
		// fallback, then logs it and returns it. The private field above is not touched.
		int tempIndex = Prefs.getVideoRateControlId(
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
		// Stores the argument as the rate-control id in Prefs and returns whatever Prefs reports
		// for the write.
		return Prefs.setVideoRateControlId(VideoEditorApplication.getInstance(), videoClipCount);
	}
		
	public static void setQ(int q)
	{
		// Zero and negative values are ignored. Since the field starts at 1 and only this setter
		// writes it, getQ always returns at least 1.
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
			// For the width, the longer screen side caps 1920: a 2400x1080 screen gives min(1920,
			// 2400) = 1920, and a 1280x720 screen gives 1280.
			int appScreenW = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
			if(appScreenW>0) {
				tampMaxWH = Math.min(tampMaxWH,appScreenW);
			}
		}
		else {
			// For the height, the shorter side caps 1080: 2400x1080 gives 1080 and 1280x720 gives
			// 720. A screen size of 0 leaves the default untouched.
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
		// Fixed values: 5 when asked for the width and 50 otherwise. No field of this class
		// affects the result.
		int size = 50;
		if(isWidth)
		{
			size = 5;
		}
		return size;
	}

}
