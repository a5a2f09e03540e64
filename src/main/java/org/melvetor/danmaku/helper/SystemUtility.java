package org.melvetor.danmaku.helper;

import java.util.Locale;

public class SystemUtility {

	private static final String[] VIDEO_FORMATS = { "mp4", "3gp", "3g2", "m4v", "mov", "mkv", "webm", "ts",
			"avi", "flv", "hlv", "f4v", "mpg", "mpeg", "wmv", "asf", "vob", "rm", "rmvb", "m3u8" };

	private static String minSec(int sec) {
		// Hours show only when nonzero: 3725 s gives 1:02:05, 125 s gives 02:05.
		int h = sec / 3600, m = sec / 60 % 60, s = sec % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.US, "%02d:%02d", m, s);
	}

	/** ms to mm:ss, rounded to the nearest second */
	public static String getTimeMinSecFormt(int ms) {
		// Negative input counts as 0; 1499 ms gives 00:01, 1500 ms gives 00:02.
		return minSec(Math.max(ms, 0) / 1000 + (Math.max(ms, 0) % 1000 >= 500 ? 1 : 0));
	}

	/** ms to mm:ss, the milliseconds dropped */
	public static String getTimeMinSecNoMilliFormt(int ms) {
		return minSec(Math.max(ms, 0) / 1000);
	}

	/** ms to mm:ss.d, rounded to tenths */
	public static String getTimeMinSecMsFormtRound(int ms) {
		// Adding 50 rounds to the nearest tenth: 1299 ms gives 00:01.2, 1300 ms gives 00:01.3.
		int tenths = (Math.max(ms, 0) + 50) / 100;
		return minSec(tenths / 10) + "." + tenths % 10;
	}

	/** ms to mm:ss.SSS */
	public static String formatMsecToMinuteAndMsec(int ms) {
		ms = Math.max(ms, 0);
		return minSec(ms / 1000) + String.format(Locale.US, ".%03d", ms % 1000);
	}

	/** "1.1.7" to 117 */
	public static int getVersionNameCastNum(String versionName) {
		// Every non-digit is dropped, so "1.10.2" and "11.0.2" both give 1102; null or no digits
		// gives 0, and a digit run beyond int range makes parseInt throw.
		String digits = versionName == null ? "" : versionName.replaceAll("[^0-9]", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	/** extension without the dot */
	public static boolean isSupVideoFormat(String ext) {
		if (ext == null) {
			return false;
		}
		// Locale.US keeps lowercasing independent of the device language.
		ext = ext.toLowerCase(Locale.US);
		for (String f : VIDEO_FORMATS) {
			if (f.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/** file name or path with a .ext */
	public static boolean isSupVideoFormatPont(String path) {
		int pos = path == null ? -1 : path.lastIndexOf('.');
		// Only the text after the last dot counts, so "a.mkv.tmp" is rejected; a path with no dot
		// gives false.
		return pos != -1 && isSupVideoFormat(path.substring(pos + 1));
	}

	/** a video format the editor reads, whose size Tools.getVideoRealWidthHeight could read */
	public static boolean isSupportVideoEnFormat(String path, int[] widthHeight) {
		return isSupVideoFormatPont(path) && widthHeight != null && widthHeight.length > 1
				&& widthHeight[0] > 0 && widthHeight[1] > 0;
	}
}
