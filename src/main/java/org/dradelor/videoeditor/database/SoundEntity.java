/*
 * Serializable record of a sound track's source file, timeline span and mix settings, with a
 * static factory that fills one from editor values. The factory turns a single 0–100 volume into
 * both a track gain and a complementary video level.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/** a music, voice or sound track on the timeline; times in ms */
public class SoundEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int index = -1;
	public int soundId = 0;
	public String name = null;
	public String path = null;
	public String local_path = null;
	public String soundColorPath = null;
	public String musicTimeStamp = null;
	public int start_time = 0;
	public int end_time = 0;
	public int duration = 0;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public boolean isLoop = false;
	public boolean isCamera = false;
	public boolean isTheme = false;
	public boolean isVoice = false;
	public boolean isVoiceChanged = false;
	public boolean isAdjust = false;
	public boolean isHasShow = false;
	public boolean isImport = false;
	public boolean deletable = true;
	public float volume = 1;
	public int musicset_video = 50;
	public int musicset_video_tmp = 50;

	public static SoundEntity createSoundEntity(String name, String path, boolean isAdjust, boolean isHasShow,
			String soundColorPath, int gVideoStartTime, int start_time, int gVideoEndTime, int end_time,
			boolean isImport, int volume) {
		SoundEntity sound = new SoundEntity();
		sound.name = name;
		sound.path = path;
		sound.isAdjust = isAdjust;
		sound.isHasShow = isHasShow;
		sound.soundColorPath = soundColorPath;
		sound.gVideoStartTime = gVideoStartTime;
		sound.start_time = start_time;
		sound.gVideoEndTime = gVideoEndTime;
		sound.end_time = end_time;
		// Duration is taken as end_time itself, not end_time minus start_time, so it equals the
		// end offset.
		sound.duration = end_time;
		sound.isImport = isImport;
		// Example: volume 80 gives a gain of 0.8 and a video level of 20; dividing by 100f keeps
		// the fraction, which integer division would drop.
		sound.volume = volume / 100f;
		sound.musicset_video = 100 - volume;
		// The tmp copy starts equal to the computed video level.
		sound.musicset_video_tmp = sound.musicset_video;
		return sound;
	}
}
