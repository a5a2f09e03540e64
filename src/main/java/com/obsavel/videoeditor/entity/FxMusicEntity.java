/*
 * A serializable record of a voice clip placed over a video: the trim range inside the source, its
 * start and end on the video track, the source path, its total length and separate volumes for
 * video and voice. Both trim times start at 0. toString writes most fields one per line for
 * logging.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class FxMusicEntity implements Serializable {
	/**
	 * A fixed serialVersionUID lets stored objects be read back as long as the fields stay
	 * compatible.
	 */
	public static final long serialVersionUID = 1L;

	/* 裁剪语音的起始时间 */
	public float trimStartTime = 0.0f;

	/* 裁剪语音的结束时间 */
	public float trimEndTime = 0.0f;

	/* 语音在视频轨道上的起始时间 */
	public float gVideoStartTime;

	/* 语音在视频轨道上的结束时间 */
	public float gVideoEndTime;
	public String srcPath;// 语音片段
	public float voiceDuration;// 语音总时长
	public int videoVolume;// 视频音量
	public int voiceVolume;// 语音音量

	/**
	 * The trim times are left out of this dump.
	 */
	public String toString() {
		String ret = "FxMusicEntity Object Info:\n";
		ret += "srcPath:" + srcPath + "\n";
		ret += "voiceDuration:" + voiceDuration + "\n";
		ret += "gVideoStartTime:" + gVideoStartTime + "\n";
		ret += "gVideoEndTime:" + gVideoEndTime + "\n";
		ret += "videoVolume:" + videoVolume + "\n";
		ret += "voiceVolume:" + voiceVolume + "\n";
		return ret;
	}
}
