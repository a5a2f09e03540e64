/*
 * Declares native video entry points for size, rotation, frame rate, frame reads into a caller
 * buffer, trim-point lookups, start and end times, and aborting encoding. The static block loads
 * the ffmpeg-based library through Tools.loadFfmpegLibrary before any instance or static method is
 * used.
 */
package hl.productor.fxlib;

import com.obsavel.videoeditor.activity.Tools;

import java.nio.ByteBuffer;

public class VideoProvider
{

	public native int getWidth();

	public native int getHeight();

	public native static float getFPS();

	public native int[] nextFrame(ByteBuffer buffer, int length);

	public native static boolean loadFromFile(String filename);

	public native int getVideoRotation();

	public native boolean SetStartTime(float startTime);

	public native void SetEndTime(float entTime);

	public native static void AbortEncoding();

	public native static int getRealTrimSpotFwd(String inFile, int time);

	public native static int getRealTrimSpotPrev(String inFile, int time);

	static
	{
		Tools.loadFfmpegLibrary();
	}

}
