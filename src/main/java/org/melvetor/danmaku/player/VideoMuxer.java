package org.melvetor.danmaku.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The export's audio split, audio lay-out and audio/video mux, done by copying compressed samples with
 * MediaExtractor and MediaMuxer. Mixing several sources into one or changing their volume needs decoding:
 * that part is AudioMixer's (a stand-in for the native library that hands on to the served FFmpeg).
 * Progress is counted in 40 ms units of output (one video frame at 25 fps), shared by the audio process factor.
 */
public class VideoMuxer {
	private static final String TAG = "VideoMuxer";
	/**
	 * Length of the blank audio file; gaps are filled with pieces of it, e.g. a 150 s gap takes 60
	 * s, 60 s and 30 s.
	 */
	private static final long BLANK_US = 60000000L;

	/**
	 * Volatile so a write on one thread is seen by the copy loops and progress reads on another.
	 */
	private static volatile boolean aborted;
	private static volatile int doneUnits;
	private static int processFactor = 1;
	private static String lastMergePath;
	private static String preMuxAudioPath;

	/** Starts an export: number of passes over the timeline the progress is shared by. */
	public static void nativeSetAudioProcessFactor(int factor) {
		// Kept at least 1 so the progress division never divides by zero; progress and abort are
		// reset for the new export.
		processFactor = Math.max(factor, 1);
		doneUnits = 0;
		aborted = false;
	}

	public static int nativeGetTranscodingRunningInfo() {
		// E.g. factor 2 and 500 units counted give 250, i.e. 10 s of output at 40 ms a unit.
		return doneUnits / processFactor;
	}

	public static void nativeAbortTranscodingRunningInfo() {
		aborted = true;
	}

	/** The file the last audio merge wrote. */
	public static String nativeSetAudioMergePath() {
		return lastMergePath;
	}

	/** Writes the audio track of each video clip (its trimmed part) to outputAudioClipPath; silence for a clip without audio. */
	public static void nativeAVSplit(DemuxedAVInfo info) {
		// An abort stops between clips; clips not reached get no output file.
		for (int i = 0; i < info.mediaClipTotalNum && !aborted; i++) {
			String src = info.inputMediaClipPath.get(i);
			boolean trim = "1".equals(info.mediaClipNeedTrim.get(i));
			long from = trim ? us(info.startTime.get(i)) : 0;
			long to = trim ? us(info.endTime.get(i)) : from + us(info.vidClipsRealTime.get(i));
			ArrayList<Seg> segs = new ArrayList<Seg>();
			if (trackOf(src, "audio/") != null) {
				segs.add(new Seg(src, from, to, 0));
			} else {
				// A clip with no audio track gets silence of its own length, so each output keeps
				// its clip's duration.
				fillBlank(segs, info.oneMinueBlankAudioPath, 0, to - from);
			}
			writeAudio(info.outputAudioClipPath.get(i), segs);
		}
	}

	/**
	 * Lays the sources on a timeline of totoalMergeAudioTime: each one from its startTime (its trimmed part, cut at
	 * its endTime), silence from the blank audio between them. Returns false when the file could not be written or
	 * when AudioMixer could not apply a volume other than 50 that was asked for.
	 */
	public static boolean nativeAudioMerge(MergeAudioInfo info) {
		ArrayList<Seg> segs = new ArrayList<Seg>();
		long t = 0;
		boolean volumeOk = true;
		// Stops at the shorter of the path and start lists.
		for (int i = 0; i < info.inputMediaClipPath.size() && i < info.startTime.size(); i++) {
			// E.g. a clip starting at 1000 ms after one that ended at 3000 ms is placed at 3000
			// ms.
			long at = Math.max(us(info.startTime.get(i)), t), end = us(info.endTime.get(i));
			boolean trim = "1".equals(info.audioTrimOrNot.get(i));
			long from = trim ? us(info.trimStartTime.get(i)) : 0;
			long to = trim ? us(info.trimEndTime.get(i)) : Long.MAX_VALUE;
			// The source plays no longer than its slot: trim 2000..10000 ms, placed at 3000 and
			// ending at 6000 gives 2000..5000 ms.
			to = Math.min(to, from + end - at);
			// A clip with nothing left adds no blank; the gap is filled before the next clip or by
			// the tail.
			if (to <= from) {
				continue;
			}
			fillBlank(segs, info.oneMinueBlankAudioPath, t, at);
			segs.add(new Seg(info.inputMediaClipPath.get(i), from, to, at));
			t = Math.max(t, end);
			if (info.InputMediaClipVol != null && i < info.InputMediaClipVol.size()
					&& Double.parseDouble(info.InputMediaClipVol.get(i)) != 50) {
				volumeOk = false;
			}
		}
		// Silence up to the project duration; nothing is added when the clips already reach it.
		fillBlank(segs, info.oneMinueBlankAudioPath, t, us(String.valueOf(info.totoalMergeAudioTime)));
		boolean ok = writeAudio(info.mergedAudioClipPath, segs);
		if (ok) {
			// Recorded before the volume step, so it is set even when that step then fails.
			lastMergePath = info.mergedAudioClipPath;
		}
		if (ok && !volumeOk) {
			ok = AudioMixer.applyVolumes(info.mergedAudioClipPath, info.InputMediaClipVol, info.startTime, info.endTime);
		}
		return ok;
	}

	/** Chooses (or has AudioMixer mix) the audio the mux will take, before the video is done. */
	public static void nativeAudioVideoPreMux(AudioVideoMuxInfo info) {
		// Kept in a static field: the post-mux takes whatever the latest pre-mux chose.
		preMuxAudioPath = chooseAudio(info);
	}

	/** Muxes the encoded video with the audio the pre-mux chose. */
	public static void nativeAudioVideoPostMux(AudioVideoMuxInfo info) {
		mux(info, preMuxAudioPath);
	}

	public static void nativeAudioVideoMux(AudioVideoMuxInfo info) {
		mux(info, chooseAudio(info));
	}

	private static String chooseAudio(AudioVideoMuxInfo info) {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<Double> volumes = new ArrayList<Double>();
		// With no extracted original audio and the video not muted, the video file itself is the
		// audio source.
		if (info.haveOriginAudioOrNot == 1) {
			// fast export without audio work: the clip's own audio
			add(paths, volumes, TextUtils.isEmpty(info.originalAudioPath) && info.isVideoMuted == 0
					? info.videoClipPath : info.originalAudioPath, info.originalAudioVolume);
		}
		if (info.haveBGMusicOrNot == 1) add(paths, volumes, info.bgMusicPath, info.bgMusicVolume);
		if (info.haveBGVoiceOrNot == 1) add(paths, volumes, info.bgVoicePath, info.bgVoiceVolume);
		if (info.haveFXSoundOrNot == 1) add(paths, volumes, info.fxSoundPath, info.fxSoundVolume);
		// Layers are added origin, music, voice, fx; if mixing fails the first of these is used
		// alone.
		if (paths.size() > 1) {
			String mixed = info.tmpFileDir + "mixed_audio.m4a";
			if (AudioMixer.mix(paths, volumes, mixed)) {
				return mixed;
			}
			Logger.error(TAG, "audio layers not mixed, the first one is used: " + paths.get(0));
		}
		// Null when no layer is usable; the mux then writes video only.
		return paths.isEmpty() ? null : paths.get(0);
	}

	private static void add(ArrayList<String> paths, ArrayList<Double> volumes, String path, double volume) {
		// A layer with volume 0 or no file on disk is dropped, which is how a layer is muted.
		if (!TextUtils.isEmpty(path) && volume > 0 && new File(path).exists()) {
			paths.add(path);
			volumes.add(volume);
		}
	}

	private static void mux(AudioVideoMuxInfo info, String audioPath) {
		// The trim applies only when its end is after its start; times are ms turned into µs.
		long from = info.trimEndTime > info.trimStartTime ? info.trimStartTime * 1000L : 0;
		long to = info.trimEndTime > info.trimStartTime ? info.trimEndTime * 1000L : Long.MAX_VALUE;
		// the clip's own audio is cut as its video; laid-out audio runs from 0
		long audioFrom = info.videoClipPath.equals(audioPath) ? from : 0;
		MediaMuxer muxer = null;
		try {
			new File(info.outputFilePath).getParentFile().mkdirs();
			muxer = new MediaMuxer(info.outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			MediaFormat vf = trackOf(info.videoClipPath, "video/");
			MediaFormat af = audioPath == null ? null : trackOf(audioPath, "audio/");
			// Tracks and the orientation hint must be set before MediaMuxer.start().
			int vt = muxer.addTrack(vf);
			int at = af == null ? -1 : muxer.addTrack(af);
			if (info.outputRotateOrNot == 1) {
				muxer.setOrientationHint(90);
			}
			muxer.start();
			// Reused for every sample; it must be large enough for the largest frame.
			ByteBuffer buf = ByteBuffer.allocate(1 << 20);
			// Video goes first: its copied length bounds the audio, so the audio never runs past
			// the video.
			long end = copy(info.videoClipPath, "video/", from, to, 0, muxer, vt, null, buf, true);
			if (at >= 0) {
				// Progress is counted on the video only, so the mux isn't counted twice.
				copy(audioPath, "audio/", audioFrom, audioFrom + end, 0, muxer, at, af, buf, false);
			}
		} catch (Exception e) {
			Logger.error(TAG, "mux " + info.outputFilePath + " failed", e);
		} finally {
			release(muxer);
		}
	}

	/**
	 * A piece fromUs..toUs of a source, placed at atUs on the output timeline.
	 */
	static class Seg {
		final String path;
		final long fromUs, toUs, atUs;

		Seg(String path, long fromUs, long toUs, long atUs) {
			this.path = path;
			this.fromUs = fromUs;
			this.toUs = toUs;
			this.atUs = atUs;
		}
	}

	private static void fillBlank(ArrayList<Seg> segs, String blank, long fromUs, long toUs) {
		for (long t = fromUs; t < toUs; t += BLANK_US) {
			segs.add(new Seg(blank, 0, Math.min(BLANK_US, toUs - t), t));
		}
	}

	/** Writes the segments as one AAC track in an MP4 container; a source in another audio format is left out. */
	static boolean writeAudio(String out, ArrayList<Seg> segs) {
		MediaFormat format = null;
		// The output format comes from the first segment that has an audio track; sources of
		// another rate or channel count are left out.
		for (Seg s : segs) {
			if ((format = trackOf(s.path, "audio/")) != null) break;
		}
		// Returns before creating any file when no segment has audio or the export was aborted.
		if (format == null || aborted) {
			return false;
		}
		MediaMuxer muxer = null;
		try {
			new File(out).getParentFile().mkdirs();
			muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int track = muxer.addTrack(format);
			muxer.start();
			ByteBuffer buf = ByteBuffer.allocate(1 << 18);
			for (Seg s : segs) {
				copy(s.path, "audio/", s.fromUs, s.toUs, s.atUs, muxer, track, format, buf, true);
			}
			// An aborted write returns false although the file was written up to that point.
			return !aborted;
		} catch (Exception e) {
			Logger.error(TAG, "write " + out + " failed", e);
			return false;
		} finally {
			release(muxer);
		}
	}

	/**
	 * Copies the samples of the first track of kind ("audio/", "video/") between fromUs and toUs, moved to start at atUs.
	 * A source whose format doesn't match want (sample rate, channels) is left out. Returns the length copied (µs).
	 */
	public static long copy(String path, String kind, long fromUs, long toUs, long atUs, MediaMuxer muxer, int track,
			MediaFormat want, ByteBuffer buf, boolean count) {
		MediaExtractor ex = new MediaExtractor();
		long last = 0;
		try {
			ex.setDataSource(path);
			int t = select(ex, kind);
			MediaFormat f = t < 0 ? null : ex.getTrackFormat(t);
			if (f == null || want != null && (get(f, MediaFormat.KEY_SAMPLE_RATE) != get(want, MediaFormat.KEY_SAMPLE_RATE)
					|| get(f, MediaFormat.KEY_CHANNEL_COUNT) != get(want, MediaFormat.KEY_CHANNEL_COUNT))) {
				Logger.error(TAG, "no matching " + kind + " track in " + path);
				return 0;
			}
			// Seeking to the previous sync sample lets video start on a key frame; earlier audio
			// samples are skipped below.
			ex.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			long countedUs = 0;
			while (!aborted) {
				int size = ex.readSampleData(buf, 0);
				long pts = ex.getSampleTime();
				// toUs is exclusive; a negative size is the end of the stream.
				if (size < 0 || pts >= toUs) break;
				// Video samples before fromUs are kept for decoding, their time clamped to atUs.
				if (pts >= fromUs || kind.equals("video/")) {
					last = Math.max(pts - fromUs, 0);
					info.set(0, size, atUs + last, (ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
							? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
					muxer.writeSampleData(track, buf, info);
					// One unit per 40 ms of copied length, counted from 0 in each call: a length
					// of 100 ms counts 3 units.
					for (; count && countedUs <= last; countedUs += 40000) doneUnits++;
				}
				ex.advance();
			}
		} catch (Exception e) {
			Logger.error(TAG, "copy " + path + " failed", e);
		} finally {
			ex.release();
		}
		// The time of the last sample copied, relative to fromUs, not counting that sample's own
		// duration.
		return last;
	}

	/** The format of the first track of kind in path, or null. */
	public static MediaFormat trackOf(String path, String kind) {
		// An empty or absent path gives null without opening anything.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) return null;
		MediaExtractor ex = new MediaExtractor();
		try {
			ex.setDataSource(path);
			int t = select(ex, kind);
			return t < 0 ? null : ex.getTrackFormat(t);
		} catch (Exception e) {
			// An unreadable file counts as having no such track.
			return null;
		} finally {
			ex.release();
		}
	}

	/**
	 * Also selects the track on the extractor, so reading after this returns its samples only.
	 */
	static int select(MediaExtractor ex, String kind) {
		for (int i = 0; i < ex.getTrackCount(); i++) {
			String mime = ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
			if (mime != null && mime.startsWith(kind)) {
				ex.selectTrack(i);
				return i;
			}
		}
		return -1;
	}

	private static int get(MediaFormat f, String key) {
		// An absent key reads 0, so two formats lacking it compare equal.
		return f.containsKey(key) ? f.getInteger(key) : 0;
	}

	private static long us(String ms) {
		// E.g. "1500" gives 1 500 000; text that isn't a number throws NumberFormatException.
		return Long.parseLong(ms.trim()) * 1000L;
	}

	private static void release(MediaMuxer muxer) {
		if (muxer == null) return;
		try {
			// stop() throws on a muxer that never started; it is caught so release() still runs.
			muxer.stop();
		} catch (Exception e) {
			Logger.error(TAG, "muxer stop: " + e);
		}
		muxer.release();
	}
}
