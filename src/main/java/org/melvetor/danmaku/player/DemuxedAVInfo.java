package org.melvetor.danmaku.player;

import java.util.ArrayList;

/** The video clips whose audio track is split out before the audio merge; times in ms. */
public class DemuxedAVInfo {
	public ArrayList<String> inputMediaClipPath;
	public ArrayList<String> outputAudioClipPath; // the split audio of each clip
	public ArrayList<String> outputTrimMediaClipPath;
	public ArrayList<String> mediaClipNeedTrim; // "1": keep startTime..endTime only
	public ArrayList<String> startTime;
	public ArrayList<String> endTime;
	/**
	 * Length of each clip in ms; an untrimmed clip is split from 0 to this length.
	 */
	public ArrayList<String> vidClipsRealTime;
	public ArrayList<String> vidClipsUnCutTime;
	/**
	 * Number of clips split; each list must hold at least this many entries.
	 */
	public int mediaClipTotalNum;
	public int totoalMergeAudioTime;
	public String oneMinueBlankAudioPath;
	public String tmpFileDir;
}
