// Stand-in for the native ffmpeg library (files/libffmpeg.so, libffmpegv6.so), which can't be had here.
// Tools does with Android's media APIs all it can; these jobs need ffmpeg's decoders, filters and GIF encoder:
// video to GIF, reverse export and audio tone (rate) change. This stand-in loads nothing and does none of them:
// each call reports false.
package com.obsavel.videoeditor.activity;

import org.dradelor.videoeditor.database.SerializeEditData;

import java.util.ArrayList;

final class FfmpegNative {

	static boolean load(String libraryPath) {
		return false;
	}

	static boolean videoToGif(SerializeEditData data) {
		return false;
	}

	static boolean reverse(ArrayList<String> inputs, String output, int startMs, int endMs, int mode, int width,
			int height, String tmpDir, boolean withAudio) {
		return false;
	}

	static boolean changeTone(ArrayList<String> inputs, String output, int startMs, int endMs, double rate) {
		return false;
	}

	static void abort() {
	}
}
