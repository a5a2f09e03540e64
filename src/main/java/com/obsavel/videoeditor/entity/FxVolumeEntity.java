/*
 * A serializable volume change over a time range in milliseconds. The volume starts at 50 and both
 * fade times start at 2000, and the default range is 0 to 2000 ms, since endTime starts at
 * DEFAULT_START_GRADUAL_CHANGE_TIME. The two length checks return false whenever FxConfig.enableN
 * is off.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

import hl.productor.fxlib.FxConfig;

public class FxVolumeEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int volume = 50;
	public final static int DEFAULT_START_GRADUAL_CHANGE_TIME = 2000;
	public final static int DEFAULT_END_GRADUAL_CHANGE_TIME = 2000;
	/**
	 * 音量调节开始时间点
	 */
	public int startTime = 0;
	/**
	 * 音量调节结束时间点
	 */
	public int endTime = DEFAULT_START_GRADUAL_CHANGE_TIME;
	/**
	 * 音量调节开始渐变时间
	 */
	public int startGradualChangeTime = DEFAULT_START_GRADUAL_CHANGE_TIME;
	/**
	 * 音量调节结束渐变时间
	 */
	public int endGradualChangeTime = DEFAULT_END_GRADUAL_CHANGE_TIME;
	public String path = null;

	/**
	 * 当前音量调节是否不少于4S时长
	 * @return 开关开启且 >=4s return true, or return false
     */
	public boolean isDurationAtLeast4s() {
		if (FxConfig.enableN) {
			// With startTime 1000 and endTime 5500, the span is 4500 ms and 4500 >= 4000 gives
			// true; the default 0 to 2000 range gives false.
			return (endTime - startTime) >= 4 * 1000;
		}
		return false;
	}

	/**
	 * 当前音量调节是否不少于2S时长
	 * @return 开关开启且 >=2s return true, or return false
     */
	public boolean isDurationAtLeast2s() {
		if (FxConfig.enableN) {
			// The default 0 to 2000 range gives exactly 2000 ms, so this returns true while the
			// flag is on.
			return (endTime - startTime) >= 2 * 1000;
		}
		return false;
	}

	/**
	 * path is left out of this dump.
	 */
	public String toString() {
		String ret = "FxVolumeEntity Object Info:\n";
		ret += "volume:" + volume + "\n";
		ret += "startTime:" + startTime + "\n";
		ret += "endTime:" + endTime + "\n";
		ret += "startGradualChangeTime:" + startGradualChangeTime + "\n";
		ret += "endGradualChangeTime:" + endGradualChangeTime + "\n";
		return ret;
	}
}
