/*
 * Classifies files: audio by file extension, and playable media by probing the file through
 * Tools.getVideoRealWidthHeight.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.activity.Tools;

/**
 * 文件类型判断类
 */
public class MediaFileUtil
{
	/**
	 * 使用文件名后缀判断文件是否为音频文件
	 * 
	 * @param filename
	 *            文件路径名
	 */
	public static boolean isAudioFile(String filename)
	{
		if (filename == null)
		{
			return false;
		}
		// Only the text from the last dot onward counts, and case is ignored. "a.MP3" passes,
		// while "mp3" with no dot or "a.mp3.bak" does not.
		int index = filename.lastIndexOf(".");
		if (index > -1)
		{
			String prefix = filename.substring(index);
			if (prefix.equalsIgnoreCase(".mp3") || prefix.equalsIgnoreCase(".aac") || prefix.equalsIgnoreCase(".3ga")
					|| prefix.equalsIgnoreCase(".m4a") || prefix.equalsIgnoreCase(".3gp"))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据获取到的视频信息判断文件是否可用
	 * @param filename 视频文件路径名
	 */
	public static boolean isValidVideo(String filename){
		if(filename == null){
			return false;
		}
		try
		{
			// The file is accepted when the array has exactly five entries or its sixth entry
			// equals one of two listed codes. Other arrays shorter than six throw on the index,
			// which is caught and returns false.
			int[] widthAndHeight = Tools.getVideoRealWidthHeight(filename);
			if(widthAndHeight.length==5||widthAndHeight[5]==86017||widthAndHeight[5]==86018){
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
