package org.melvetor.danmaku.player;

import java.util.ArrayList;

/** One audio layer (origin, bg music, voice, fx sound, blank) to lay on the project timeline; times in ms. */
public class MergeAudioInfo {
	public ArrayList<String> inputMediaClipPath; // audio source of each clip
	public String mergedAudioClipPath; // output
	public String oneMinueBlankAudioPath; // 60 s of silence, fills the gaps
	public String tmpFileDir;
	public int FastExportModeIsEnabled;
	public int soundedAudioClipTotalNum;
	public int totoalMergeAudioTime; // project duration
	public int isOriginAudioMergeOrNot;
	/**
	 * Entries are laid in list order; a start before the previous clip's end is moved to that end,
	 * so clips never overlap.
	 */
	public ArrayList<String> startTime; // clip start on the timeline
	public ArrayList<String> endTime; // clip end on the timeline
	public ArrayList<String> audioClipDuration;
	public ArrayList<String> audioTrimOrNot; // "1": play trimStartTime..trimEndTime of the source
	public ArrayList<String> trimStartTime;
	public ArrayList<String> trimEndTime;
	public ArrayList<String> InputMediaClipVol; // 0..100, 50 = unchanged
	public double volume;
	public double originAudioVolume;
}
