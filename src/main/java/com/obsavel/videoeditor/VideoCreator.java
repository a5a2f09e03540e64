/*
 * Turns an edited project into a finished export by preparing every audio track and muxing it with
 * the rendered video, with an optional conversion of the result to GIF. Video clips are split into
 * per-clip AAC files by demuxAudio and rejoined by mergeOriginAudio, while background music,
 * voice-over, sound effects and a silent fallback each get a MergeAudioInfo from their own merge
 * method before one native mux call combines them. All state is static: setProject must come
 * first, each merge step leaves its result in a static field that preMux or muxAudioVideo reads
 * later, and audioPaths gathers every intermediate path. On the hardware route startHwMux runs
 * prepareAudioOnly and then preMux, raises readyForMux, waits for the encoded video and lets
 * exportMain call nativeAudioVideoPostMux. On the other route exportMain demuxes, merges and calls
 * muxAudioVideo itself. Background threads poll the native frame counter and post percentages to
 * eventHandler.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxVolumeManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EditProject;
import com.obsavel.videoeditor.entity.FxMusicEntity;
import com.obsavel.videoeditor.entity.FxSoundEntity;
import com.obsavel.videoeditor.entity.MusicEntity;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.util.FileUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import app.render.RenderView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.melvetor.danmaku.player.DemuxedAVInfo;
import org.melvetor.danmaku.player.MergeAudioInfo;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.SerializeEditData;

public class VideoCreator {
	/**
	 * Caps the three per-clip timing arrays; once outputClipCount reaches 60, recordClipStart and
	 * recordClipEnd stop writing, so clips past the sixtieth get no timing entry.
	 */
	public static final int MAX_CLIP_NUM = 60;
	/**
	 * Built by preMux or by muxAudioVideo; the hardware branch of exportMain hands the
	 * preMux-built instance to nativeAudioVideoPostMux, so preMux must have run before that
	 * branch.
	 */
	private static AudioVideoMuxInfo muxInfo;
	/**
	 * When true, prepareAudioOnly and preMux skip the native demux, merge and premux calls but
	 * still read demuxInfo and the merge-info fields, so those must already hold values from an
	 * earlier pass.
	 */
	public static boolean skipAudioSteps;
	/**
	 * Result of mergeOriginAudio; preMux and muxAudioVideo take its mergedAudioClipPath as the
	 * original soundtrack, or an empty string when it is null.
	 */
	public static MergeAudioInfo originMergeInfo;
	/**
	 * Rebuilt by mergeBgMusic; its volume and originAudioVolume hold the values of the last track
	 * in the music list and win over voice and effect volumes when original audio is present.
	 */
	public static MergeAudioInfo bgMusicMergeInfo;
	/**
	 * Rebuilt by mergeBgVoice; its volumes are used only when there is original audio and no
	 * background music.
	 */
	public static MergeAudioInfo bgVoiceMergeInfo;
	/**
	 * Rebuilt by mergeFxSound; its volumes are used only when there is original audio and neither
	 * music nor voice, and preMux checks it for null before reading.
	 */
	public static MergeAudioInfo fxSoundMergeInfo;
	/**
	 * Rebuilt by mergeBlankAudio; supplies a silent track as originalAudioPath when the project
	 * has no other sound or is muted.
	 */
	public static MergeAudioInfo blankAudioMergeInfo;

	/**
	 * Set only through setExportMode. When true, muxAudioVideo takes the first clip's source file
	 * and its trim range instead of the rendered video, and the original-audio demux and merge are
	 * skipped.
	 */
	public static boolean fastExportMode;

	/**
	 * Assigned by setProject; almost every method dereferences it, so setProject has to run before
	 * any export step.
	 */
	public static EditProject editProject;
	// 最大清晰度
	public static int maxVideoArea = 8;
	/**
	 * Index of the timing slot currently being filled; only recordClipEnd advances it.
	 */
	public static int outputClipCount;

	/**
	 * Current output position that recordClipStart and recordClipEnd copy into the slot arrays;
	 * this class only reads it, apart from resetCounters setting it to zero.
	 */
	public static int outputCounter;
	/**
	 * Per-slot clip length in ms, computed by recordClipEnd from the start and end counters.
	 */
	public static int[] vidCLipsRealTime = new int[MAX_CLIP_NUM];
	/**
	 * Value of outputCounter when each slot's clip started.
	 */
	public static int[] vidOutputClipsStartCntr = new int[MAX_CLIP_NUM];
	/**
	 * Value of outputCounter when each slot's clip ended.
	 */
	public static int[] vidOutputClipsEndCntr = new int[MAX_CLIP_NUM];

	/**
	 * Created by demuxAudio; exportMain, prepareAudioOnly, preMux and muxAudioVideo read its
	 * mediaClipTotalNum whenever audio processing is needed and the project is not muted, so it
	 * must be non-null in that case.
	 */
	public static DemuxedAVInfo demuxInfo;
	/**
	 * Collects the paths of the split, merged and video files produced during an export.
	 * exportMain's software branch and prepareAudioOnly replace it with a new list; demuxAudio,
	 * the merge methods, preMux and muxAudioVideo append to it without a null check.
	 */
	public static ArrayList<String> audioPaths;
	/**
	 * 3 by default; change it through setExportMode so that fastExportMode stays in step with it.
	 */
	static int mode = 3;

	/**
	 * Zeroes both counters and all 60 slots so that a new export starts filling at slot 0 with no
	 * stale timings.
	 */
	public static void resetCounters() {
		outputClipCount = 0;
		outputCounter = 0;
		for (int i = 0; i < MAX_CLIP_NUM; i++) {
			vidCLipsRealTime[i] = 0;
			vidOutputClipsStartCntr[i] = 0;
			vidOutputClipsEndCntr[i] = 0;
		}
	}

	public static int getExportMode() {
		return mode;
	}

	/**
	 * Last result of computeConquerRatio: the share of the project's duration covered by video
	 * clips.
	 */
	public static float conquerRatio;
	/**
	 * exportMain's hardware branch sleeps in 100 ms steps until this is true; startHwMux clears it
	 * before preparing audio and sets it once preMux returns.
	 */
	public static boolean readyForMux;
	/**
	 * watchMuxProgress's thread keeps polling while this is not 1, so exportMain sets it to 1 when
	 * muxing ends to stop the poller.
	 */
	static int muxDone;// 0:初始值，1：混音操作完成
	/**
	 * Same role as muxDone for the GIF poller started by watchGifProgress.
	 */
	static int gifDone;
	/**
	 * Milliseconds since the last progress-0 message reached progressStatsHandler.
	 */
	static long passTime;
	/**
	 * Receives every progress message; while it is null updateProgress does nothing and both
	 * pollers exit as soon as they start.
	 */
	static Handler eventHandler;

	/**
	 * Runs on the main looper and builds a diagnostic text from each progress value: elapsed time,
	 * an export rate, free memory and free storage. The text is shown as a toast only when
	 * FxConfig.getSupportFlag is true.
	 */
	static Handler progressStatsHandler = new Handler(Looper.getMainLooper()) {
		// Kept between messages because the handler is one static instance; every later message
		// measures from it.
		long start = 0;

		@Override
		public void handleMessage(Message msg) {
			// updateProgress sends the bare percentage, 0 to 100, as the message code.
			int progress = msg.what;
			// A progress of 0 marks the start of a stage and restarts the clock.
			if (0 == progress) {
				start = DateUtils2.now();
			}
			passTime = DateUtils2.now() - start;
			// When external storage is in use, Tools.getFreeSpace is asked about two storage areas
			// instead of one.
			boolean isChecked = VideoEditorApplication.useExternalStorage();
			// 当前记录剩余空间的rom类型个数，不同的手机支持2个或者1个,默认支持1个
			int ramRomNum = 1;
			// rom类型的名称
			String ramRomTypeText = "\nRomType:Internal Storage";
			// 判断是否需要额外记录external内部空间
			if (isChecked) {
				// The storage label gains a second line to match the count of 2.
				ramRomNum = 2;
				ramRomTypeText+="\nRomType:External Storage";
			}
			// Returned in bytes; formatted below with a 1 GiB unit.
			long romSpace = Tools.getFreeSpace(ramRomNum);// 单位byte
			// Elapsed ms divided by progress times 10 times RenderView.output_video_time, with
			// each zero replaced by 1 so the result stays finite. Example: passTime 6000, progress
			// 50 and output_video_time 12 give 6000 / (50 × 10 × 12) = 1.0.
			float exportRate = passTime
					/ ((0 == progress ? 1 : progress) * 10f
							* (RenderView.output_video_time == 0 ? 1
									: RenderView.output_video_time));
			// Elapsed time is shown in seconds to two decimals, added to RenderView.passedTime to
			// give a combined total.
			String flagStr = "progress:" + progress + "/100" + "\npassTime:"
					+ EaseUtils.roundFloat(passTime / 1000f, 2,0) + " + "
					+ EaseUtils.roundFloat(RenderView.passedTime,2,0) + " = "
					+ EaseUtils.roundFloat(
							passTime / 1000f + RenderView.passedTime, 2,0)
					+ "\nrate:" + "1-" + EaseUtils.roundFloat(exportRate, 2,0)
					+ "\nRamAvaiMem:"
					+ DeviceUtil.getAvailableMemoryText(VideoEditorApplication.getInstance())
					+ ramRomTypeText
					+ "\nRomFreeSize:"
					+ FileUtil.formatFileSize(romSpace,
							1024 * 1024 * 1024);
			// Without this flag the text is built but never shown.
			if (FxConfig.getSupportFlag(VideoEditorApplication.getInstance())) {
				ToastManager.show(flagStr);
			}
		}

	}; // 统计信息

	/**
	 * Copies a raw application resource to path in 32 KiB chunks; mergeOriginAudio calls it to
	 * create the blank audio file when that file is missing, and any IOException goes to the
	 * caller.
	 */
	private static void writeTestAudio(Context context, String path)
			throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(path));
		in = new BufferedInputStream(context.getResources().openRawResource(
				R.raw.test_audio));
		// 32 KiB per read, so a 100 KiB resource takes four writes.
		byte[] buffer = new byte[1024 * 32];
		int len = -1;

		// read returns -1 at end of stream, which ends the loop.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}

		out.flush();
		// Closing the buffered stream also closes the FileOutputStream beneath it.
		out.close();
	}

	/**
	 * Collects every video clip with its trim flag, trim range and durations in ms, assigns
	 * numbered output files for the split audio and trimmed media, and passes everything to
	 * nativeAVSplit. Image clips are skipped, so all lists in demuxInfo are indexed by video clips
	 * only.
	 */
	public static void demuxAudio(String soundDirectory,
			String defaultMergeAudioPath) {
		// A new object on each call, so lists from a previous export never carry over.
		demuxInfo = new DemuxedAVInfo();
		demuxInfo.inputMediaClipPath = new ArrayList<String>();
		demuxInfo.outputAudioClipPath = new ArrayList<String>();
		demuxInfo.outputTrimMediaClipPath = new ArrayList<String>();
		// Counts video clips only; stays 0 for a project made of images.
		demuxInfo.mediaClipTotalNum = 0;
		demuxInfo.oneMinueBlankAudioPath = FileManager.getBlankAudioPath();
		demuxInfo.tmpFileDir = FileManager.getTmpRootDir();
		demuxInfo.mediaClipNeedTrim = new ArrayList<String>();
		demuxInfo.startTime = new ArrayList<String>();
		demuxInfo.endTime = new ArrayList<String>();
		demuxInfo.vidClipsRealTime = new ArrayList<String>();
		demuxInfo.vidClipsUnCutTime = new ArrayList<String>();

		ClipEntity clip;
		for (int i = 0; i < editProject.getClipList().size(); i++) {
			clip = editProject.getClipList().get(i);

			// Only video clips are split; the log below still uses i, the index in the full clip
			// list, not the video-only index.
			if (clip.type == MediaType.Video) {
				String mediaPath = clip.path;
				demuxInfo.mediaClipTotalNum = demuxInfo.mediaClipTotalNum + 1;
				demuxInfo.inputMediaClipPath.add(mediaPath);
				// Both trim times at zero mean an untrimmed clip: flag "0", times "0" and the full
				// length as real time. Example: a 4.25 s clip gives "4250".
				if (clip.trimEndTime == 0 && clip.trimStartTime == 0) {
					// 如果trimEndTime时间设置为0，直接使用原始文件时长即可
					demuxInfo.mediaClipNeedTrim.add("0");
					demuxInfo.startTime.add("0");
					demuxInfo.endTime.add("0");
					String VidClipRealTimeTmp = String.valueOf((int) (1000.0 * clip.duration));
					demuxInfo.vidClipsRealTime.add(VidClipRealTimeTmp);
					Logger.info("JNIMsg",
							"demux VideoCreator.vidCLipsRealTime[" + i + "] = "
									+ VidClipRealTimeTmp + " ms");

				} else {
					// A trimmed clip gets flag "1" and its range in ms. Example: trim 1.0 to 3.5 s
					// gives start "1000", end "3500" and real time "2500".
					demuxInfo.mediaClipNeedTrim.add("1");
					demuxInfo.startTime.add(String
							.valueOf((int) (clip.trimStartTime * 1000.0)));
					demuxInfo.endTime.add(String
							.valueOf((int) (clip.trimEndTime * 1000.0)));
					String VidClipRealTimeTmp = String
							.valueOf((int) (1000.0 * (clip.trimEndTime - clip.trimStartTime)));
					demuxInfo.vidClipsRealTime.add(VidClipRealTimeTmp);
					Logger.info("JNIMsg",
							"demux VideoCreator.vidClipsRealTime[" + i + "] = "
									+ VidClipRealTimeTmp + " ms");
				}
				// The uncut length is always the full clip duration, whether or not the clip is
				// trimmed.
				String VidClipUnCutTimeTmp = String
						.valueOf((int) (1000.0 * (clip.duration)));
				demuxInfo.vidClipsUnCutTime.add(VidClipUnCutTimeTmp);
			}
		}

		// With no video clips the method returns before any output paths, the total time or the
		// native call, leaving mediaClipTotalNum at 0 for later checks.
		if (demuxInfo.mediaClipTotalNum == 0) {
			// 没有添加任何媒体文件
			return;
		} else {
			String outputAudioPath, outputTrimMediaPath;
			// Numbering starts at 1: two video clips give root/1.aac, root/1_trim.aac, root/2.aac
			// and root/2_trim.aac, all four also appended to audioPaths.
			for (int i = 1; i <= demuxInfo.mediaClipTotalNum; i++) {
				outputAudioPath = FileManager.getAppRootDir() + i + ".aac";
				demuxInfo.outputAudioClipPath.add(outputAudioPath);
				audioPaths.add(outputAudioPath);
				outputTrimMediaPath = FileManager.getAppRootDir() + i
						+ Constant.TRIM_AUDIO_SUFFIX;
				demuxInfo.outputTrimMediaClipPath.add(outputTrimMediaPath);
				audioPaths.add(outputTrimMediaPath);
			}
		}
		// Project length in whole ms, truncated: 12.3456 s becomes 12345.
		demuxInfo.totoalMergeAudioTime = ((int) (editProject.getTotalDuration() * 1000));

		Logger.info("JNIMsg",
				"dataDemux totoalMergeAudioTime =" + demuxInfo.totoalMergeAudioTime
						+ "ms");
		Logger.info("JNIMsg", "nativeAVSplit start");

		// Blocks until the native split returns, so the per-clip AAC files are ready when
		// mergeOriginAudio reads outputAudioClipPath.
		VideoMuxer.nativeAVSplit(demuxInfo);
		Logger.info("JNIMsg", "nativeAVSplit end");
	}

	/**
	 * Compute the conquer ratio of Videos
	 * 
	 * @return video time divided by the total project duration
	 */
	public static float computeConquerRatio() {
		// In seconds; if it is 0 the float division below yields Infinity or NaN rather than an
		// exception.
		float totalTime = editProject.getTotalDuration();// 取出来的是秒为单位

		// video total time
		int clipCount = editProject.getClipList().size();
		float videoTime = 0;
		ClipEntity clipEntity = null;

		for (int i = 0; i < clipCount; i++) {
			clipEntity = editProject.getClipList().get(i);
			if (clipEntity.type == MediaType.Video) {
				// An untrimmed video counts with its full duration; a trimmed one with trimEnd
				// minus trimStart. Example: a 4 s untrimmed video, a 3 s image and a video trimmed
				// 1 to 3 s give 6 s of video; with a 9 s project the ratio is 0.667.
				if (clipEntity.trimEndTime == 0 && clipEntity.trimStartTime == 0) {
					videoTime += clipEntity.duration;
					continue;
				}
				videoTime += clipEntity.trimEndTime - clipEntity.trimStartTime;
			}
		}

		// Also stored in the static field, so the last ratio stays readable after the call.
		conquerRatio = videoTime / totalTime;

		Logger.info("JNIMsg", " VideoConquerRatio = " + conquerRatio);

		return conquerRatio;
	}

	/**
	 * Besides answering whether the project lacks video, this resets maxVideoArea to the default
	 * of 8 and raises it to the largest width × height among video clips, so every caller
	 * refreshes that field as a side effect. Example: clips of 640×360 and 1280×720 leave 921600.
	 */
	public static boolean hasNoVideoClips() {
		maxVideoArea = Constant.maxVideoDefaultArea;
		int clipCount = editProject.getClipList().size();
		ClipEntity clipEntity = null;
		int videoTotalNum = 0;
		int videoArea = 0;
		for (int i = 0; i < clipCount; i++) {
			clipEntity = editProject.getClipList().get(i);
			if (clipEntity.type == MediaType.Video) {
				videoTotalNum++;
				// int product of the clip's width and height; image clips do not take part.
				videoArea = clipEntity.width * clipEntity.height;
				if (videoArea > maxVideoArea) {
					maxVideoArea = videoArea;
				}
			}
		}

		// true only when the loop found no video clip at all.
		return (videoTotalNum > 0 ? false : true);
	}

	public static boolean needsAudioProcessing() {
		// a single bg music or voice that mutes the video and covers the
		// whole project needs no audio processing
		int bgMusicNum = editProject.getMusicList().size();
		// Sound effects are not considered here; only music and voice can make the method return
		// false.
		Logger.info("JNIMsg", "bgMusicNum = " + bgMusicNum);
		// Only a project with exactly one music track can qualify; with two or more the check
		// falls through to the voice list.
		if (1 == bgMusicNum) {
			MusicEntity bgMusic = editProject.getMusicList().get(0);
			float tmpBgMusicStartTime = bgMusic.gVideoStartTime;
			float tmpBgMusicEndTime = bgMusic.gVideoEndTime;
			// The track must set the original video sound to 0, start at 0 and end at least 0.05 s
			// past the project end. Example: for a 10 s project gVideoEndTime must be 10.05 or
			// more.
			if (0 == bgMusic.videoVolume) {
				if (0 == tmpBgMusicStartTime
						&& tmpBgMusicEndTime >= (editProject.getTotalDuration() + 0.05)) {
					return false;
				}
			}
		}

		// The voice test runs even when the music test did not qualify, and applies the same three
		// conditions to a single voice track.
		int bgVoiceNum = editProject.getVoiceList().size();
		Logger.info("JNIMsg", "bgVoiceNum = " + bgVoiceNum);
		if (1 == bgVoiceNum) {
			FxMusicEntity bgVoice = editProject.getVoiceList().get(0);
			float tmpBgVoiceStartTime = bgVoice.gVideoStartTime;
			float tmpBgVoiceEndTime = bgVoice.gVideoEndTime;
			if (0 == bgVoice.videoVolume) {
				if (0 == tmpBgVoiceStartTime
						&& tmpBgVoiceEndTime >= (editProject.getTotalDuration() + 0.05)) {
					return false;
				}
			}
		}

		// Any other arrangement, including no music and no voice at all, needs the demux and merge
		// steps.
		return true;
	}

	/**
	 * Closes the current slot: stores outputCounter as its end and the length in ms as (end -
	 * start + 1) × 40, then moves to the next slot. Example: start 100 and end 174 give 75 × 40 =
	 * 3000 ms. Calls must pair with recordClipStart for the same slot.
	 */
	public static void recordClipEnd() {
		if (outputClipCount < MAX_CLIP_NUM) {
			vidOutputClipsEndCntr[outputClipCount] = outputCounter;
			// 1000 × 1/25 is 40 ms per counted unit; the +1 counts both the first and the last
			// unit.
			vidCLipsRealTime[outputClipCount] = (int) ((vidOutputClipsEndCntr[outputClipCount]
					- vidOutputClipsStartCntr[outputClipCount] + 1)
					* 1000 * (1 / 25f));

			Logger.info("JNIMsg",
					"setVidOutputClipsEndCntr " + outputClipCount + ":"
							+ outputCounter);
			Logger.info("JNIMsg", "vidCLipsRealTime["
					+ VideoCreator.outputClipCount + "] = "
					+ vidCLipsRealTime[outputClipCount]);

			// Only this method advances the slot, so a second recordClipStart before it overwrites
			// the same slot's start.
			outputClipCount++;
		}
	}

	/**
	 * Opens the current slot by storing outputCounter as its start and zeroing
	 * MediaPin.latestPicOutputCount; past slot 60 it does nothing.
	 */
	public static void recordClipStart() {
		if (outputClipCount < VideoCreator.MAX_CLIP_NUM) {
			vidOutputClipsStartCntr[outputClipCount] = outputCounter;
			MediaPin.latestPicOutputCount = 0;
			Logger.info(
					"JNIMsg",
					"setVidOutputClipsStartCntr " + outputClipCount + ":"
							+ outputCounter);
		}
	}

	/**
	 * Runs the final stage. With hardware encode and decode on and fast export off it waits for
	 * readyForMux and post-muxes the muxInfo that preMux built; otherwise it demuxes and merges
	 * audio itself and calls muxAudioVideo. Afterwards it optionally converts to GIF. The argument
	 * named defaultMergeAudioPath reaches muxAudioVideo as its videoClipPath.
	 */
	public static void exportMain(Context context,
			String soundDirectory, String defaultMergeAudioPath,
			int output_frameCnt, String dstVideoName) {
		Logger.info("JNIMsg",
				"VideoCreator.mainExportEntry Begin~");

		// In GIF-only mode the whole mux stage is skipped and the GIF step works from whatever
		// outputPath already holds.
		if (!gifOnly) {
			if (FxConfig.video_hw_encode_enable && FxConfig.video_hw_decode_enable && !fastExportMode) {
				// 等待预混数据准备完成
				while (!readyForMux) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}

				// Reset before the poller starts, otherwise it would see 1 from a previous export
				// and stop at once.
				muxDone = 0;
				// Sending 0 first also restarts the clock in progressStatsHandler.
				updateProgress(0, 1);
				// The poller compares the native frame count with output_frameCnt to derive the
				// percentage.
				watchMuxProgress(output_frameCnt, 1);

				Logger.info("JNIMsg","hello EnableGradualVolume = "+ muxInfo.EnableGradualVolume);

				// Uses the muxInfo prepared by preMux; it blocks until the native side finishes.
				VideoMuxer.nativeAudioVideoPostMux(muxInfo);
				updateProgress(100, 1);

			} else {

				// How many native audio steps will run; the native side uses it to scale split
				// progress and final mixing.
				int audioProcessFactor = computeAudioProcessFactor();
				Logger.info("JNIMsg", "audioProcessFactor = " + audioProcessFactor);
				// 设置音频参数，用于计算源视频文件分割进度和混合最终audio数据
				Logger.info("JNIMsg","VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~");
				VideoMuxer.nativeSetAudioProcessFactor(audioProcessFactor);
				Logger.info("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~");
				// New list for this export; the demux, merge and mux steps below append to it.
				audioPaths = new ArrayList<String>();

				muxDone = 0;
				updateProgress(0, 1);
				// 混音线程
				Logger.info("JNIMsg", "VideoCreator.mainExportEntry FastExportModeIsEnabled:" + fastExportMode);
				// In normal mode progress is measured against the rendered frame count; in fast
				// mode against frames estimated from the first clip.
				if (!fastExportMode) {
					Logger.info("JNIMsg","VideoCreator.mainExportEntry output_frameCnt:"+ output_frameCnt);
					watchMuxProgress(output_frameCnt, 1);
				} else {
					// 快速导出模式,以第一个截取部分的视频时长为准,调整进度条的进度
					ClipEntity clipEntity = editProject.getClipList().get(0);
					int adjustCnt = 0;
					// Estimated frames are the first clip's frame rate times its trimmed length,
					// or times the whole project length when it is untrimmed. Example: 30 fps with
					// a trim of 2 to 7 s gives 150 frames.
					if (clipEntity.trimEndTime > clipEntity.trimStartTime) {
						adjustCnt = (int) (Tools
								.getVideoFPS(clipEntity.path) * (clipEntity.trimEndTime - clipEntity.trimStartTime));
					} else {
						adjustCnt = (int) (Tools
								.getVideoFPS(clipEntity.path) * editProject.getTotalDuration());
					}
					watchMuxProgress(adjustCnt, 1);
					Logger.info("JNIMsg",
							"VideoCreator.mainExportEntry output_frameCnt adjusted to "
									+ adjustCnt + "frames");

				}

				// Fast export, a single full-length track that mutes the video, or a muted project
				// all skip the original-audio demux and merge.
				if (fastExportMode
						|| !needsAudioProcessing()
						|| editProject.isVideosMute) {
					// 快速导出或无需处理音频时，以下步骤不操作。
				} else {
					Logger.info("JNIMsg",
							"VideoCreator.mainExportEntry startDemux Begin~");
                    demuxAudio(soundDirectory, defaultMergeAudioPath);// 读取源视频文件音频信息
					Logger.info("JNIMsg",
							"VideoCreator.mainExportEntry startDemux End~");

					// The origin merge needs demuxed clips; hasNoVideoClips also refreshes
					// maxVideoArea here.
					if (demuxInfo.mediaClipTotalNum > 0 // 不包含视频片段或MV导出不需要视频数据
							&& hasNoVideoClips() == false) {
						Logger.info("JNIMsg","VideoCreator.mainExportEntry startOriginAudioMerge Begin~");
						mergeOriginAudio(context,soundDirectory,defaultMergeAudioPath);
						Logger.info("JNIMsg","VideoCreator.mainExportEntry startOriginAudioMerge End~");
					}

				}

				Logger.info("JNIMsg", "VideoCreator.mainExportEntry startAvMux Begin~");
				// muxAudioVideo also runs the music, voice, effect and blank merges before the
				// native mux.
				muxAudioVideo(context, soundDirectory, defaultMergeAudioPath, output_frameCnt, dstVideoName);// 将1阶段生成的h264和AAC文件混合成MP4

				Logger.info("JNIMsg", "VideoCreator.mainExportEntry startAvMux End~");
				// The final 100 is sent only after the native mux returns.
				updateProgress(100, 1);

			}// end else muxAudioVideo
		}// end if(!gifOnly){

		// Set on every route, including GIF-only, so any mux poller still running stops.
		muxDone = 1;
		// GIF conversion follows the MP4 export when exportGif is set, or replaces it when gifOnly
		// is set.
		if (exportGif || gifOnly) {
			// Reset before the GIF poller starts, for the same reason as muxDone.
			gifDone = 0;
			updateProgress(0, 2);

			// Expected GIF frames are project seconds × 8, truncated, matching toGifFrame below.
			// Example: 12.5 s gives 100 frames.
			watchGifProgress((int) (editProject.getTotalDuration() * 8), 2);
			// 组装需要转换的视频输出路径
			ArrayList<String> gifVideoList = new ArrayList<String>();
			gifVideoList.add(outputPath);
			// The target keeps the MP4's folder and base name with a .gif extension, so /x/a.mp4
			// becomes /x/a.gif and outputPath now names the GIF.
			outputPath = FileUtil.getParentPath(outputPath) + File.separator + FileUtil.removeExtension(FileUtil.getFileName(outputPath)) + ".gif";
			// Requests the range from 0 to the project length in ms at gifWidth × gifHeight.
			SerializeEditData videoToGif = Tools.buildEditData(context, 0,
					gifVideoList, outputPath, outputPath, 0,
					(int) (editProject.getTotalDuration() * 1000), gifWidth, gifHeight, 0);
			// Same value as the multiplier used for the poller's expected frame count.
			videoToGif.toGifFrame = 8;
			// 提取gif
			Tools.nativeVideoToGIF(videoToGif);

			// Stops the GIF poller before the final 100 is sent.
			gifDone = 1;
			updateProgress(100, 2);
		}
		Logger.info("JNIMsg",
				"VideoCreator.mainExportEntry End~");

	}

	/**
	 * First step of the hardware route: tells the native side the factor, creates a new
	 * audioPaths, and demuxes and merges the original audio when that is needed and skipAudioSteps
	 * is false.
	 */
	public static void prepareAudioOnly(Context context,
			String soundDirectory, String defaultMergeAudioPath,
			int output_frameCnt, String dstVideoName) {
		// Fixed at 1 here, unlike the computed factor on the software route.
		int audioProcessFactor = 1;
		Logger.info("JNIMsg", "audioProcessFactor = " + audioProcessFactor);
		// 设置音频参数，用于计算源视频文件分割进度和混合最终audio数据
		Logger.info("JNIMsg",
				"VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~");
		VideoMuxer.nativeSetAudioProcessFactor(audioProcessFactor);
		Logger.info("JNIMsg",
				"VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~");

		// Must exist before preMux, which appends to it without a check.
		audioPaths = new ArrayList<String>();

		// Same skip rule as exportMain's software branch, minus the fast-mode test.
		if (!needsAudioProcessing()
				|| editProject.isVideosMute) {
			// 无需处理音频时，以下步骤不操作。
		} else {
			Logger.info("JNIMsg",
					"VideoCreator.mainExportEntry startDemux Begin~");
			if (!skipAudioSteps)
				demuxAudio(soundDirectory, defaultMergeAudioPath);// 读取源视频文件音频信息
			Logger.info("JNIMsg",
					"VideoCreator.mainExportEntry startDemux End~");
			// With skipAudioSteps set, demuxInfo here is the one left by an earlier demuxAudio
			// call.
			if (demuxInfo.mediaClipTotalNum > 0 // 不包含视频片段或MV导出不需要视频数据
					&& hasNoVideoClips() == false) {
				Logger.info("JNIMsg",
						"VideoCreator.mainExportEntry startOriginAudioMerge Begin~");
				if (!skipAudioSteps)
					mergeOriginAudio(context, soundDirectory,
							defaultMergeAudioPath);
				Logger.info("JNIMsg",
						"VideoCreator.mainExportEntry startOriginAudioMerge End~");
			}
		}
	}

	/**
	 * Estimates how many native audio steps the export will run. It starts at 1, becomes 2 or 3
	 * when there is a video clip, fast export is off and audio processing is needed, then adds one
	 * for several music tracks or for one partial track, and one for voice unless a single long
	 * voice covers a one-clip project.
	 */
	public static int computeAudioProcessFactor() {
		// 计算已经添加的视频片段中包含视频文件的数量
		int vidClipCnt = 0;
		ClipEntity clip;
		for (int i = 0; i < editProject.getClipList().size(); i++) {
			clip = editProject.getClipList().get(i);

			if (clip.type == MediaType.Video) {
				vidClipCnt = vidClipCnt + 1;
			}
		}

		int aF = 1;
		// Example: one video clip alone gives 2; one video plus any other clip gives 3, since the
		// size below counts clips of every type.
		if ((vidClipCnt > 0) && (fastExportMode == false)
				&& (needsAudioProcessing())) {
			if (editProject.getClipList().size() > 1) {
				aF = 3;
			} else {
				aF = 2;
			}
		}
		// Project length in whole ms, compared with the voice length below.
		int totoalMergeAudioTime = ((int) (editProject.getTotalDuration() * 1000));
		Logger.info("JNIMsg", "totoalMergeAudioTime = "
				+ totoalMergeAudioTime + "ms");

		int bgMusicNum = editProject.getMusicList().size();
		Logger.info("JNIMsg", "bgMusicNum = " + bgMusicNum);
		// Two or more music tracks always add one step.
		if (bgMusicNum > 1) {
			aF = aF + 1;
		}

		if (bgMusicNum == 1) {
			MusicEntity bgMusic = editProject.getMusicList().get(0);
			Logger.info("JNIMsg", "bgMusic.gVideoStartTime = "
					+ bgMusic.gVideoStartTime + " second");
			Logger.info("JNIMsg","bgMusic.gVideoEndTime = "+ bgMusic.gVideoEndTime + " second");
			Logger.info("JNIMsg","totoal media duration = "+editProject.getTotalDuration()+" second");

            // A single track that starts late or ends early adds a step. Unlike
            // needsAudioProcessing there is no 0.05 s tolerance: 9.99 s on a 10 s project adds
            // one.
            if ((bgMusic.gVideoStartTime > 0)//背景音乐开始时间大于0,另外分支线程处理
					|| (bgMusic.gVideoEndTime < editProject.getTotalDuration())){// 背景音乐结束时间小于编辑界面工程总时长,另外分支线程处理
						aF = aF + 1;
			}
		}

		// 除非配音声音等于视频总时长,否则需要增加一个线程处理
		int bgVoiceNum = editProject.getVoiceList().size();
		if (bgVoiceNum > 0) {
			// Only a single voice on a single-clip project can avoid the extra step. Example: a
			// 9.5 s voice on a 10 s project gives 9500 < 10000 and adds one. Any other voice setup
			// adds one.
			if (bgVoiceNum == 1 && editProject.getClipList().size() == 1) {
				FxMusicEntity bgVoice = editProject.getVoiceList().get(0);
				int voiceDuration = (int) (bgVoice.voiceDuration * 1000);
				Logger.info("JNIMsg", "voiceDur = "
						+ voiceDuration + "ms");
				if (voiceDuration >= totoalMergeAudioTime) {
					aF = aF;
				} else {
					aF = aF + 1;
				}
			} else {
				aF = aF + 1;
			}
		}
		return aF;

	}

	/**
	 * Builds the merge request for sound effects: one entry per effect with placement, trim and
	 * volume in parallel lists, merged into FXSoundMerged.aac. It reads effect 0 without a size
	 * check, so callers invoke it only when the list is non-empty.
	 */
	public static void mergeFxSound(String soundDirectory,
			String defaultMergeAudioPath) {

		fxSoundMergeInfo = new MergeAudioInfo();
		fxSoundMergeInfo.inputMediaClipPath = new ArrayList<String>();
		fxSoundMergeInfo.mergedAudioClipPath = FileManager.getAppRootDir()
				+ "FXSoundMerged.aac";
		fxSoundMergeInfo.oneMinueBlankAudioPath = FileManager
				.getBlankAudioPath();
		// The native side gets 1 or 0 rather than a boolean.
		fxSoundMergeInfo.FastExportModeIsEnabled = (fastExportMode == true) ? 1
				: 0;

		String FxSoundSrcPath = null;
		int fxSoundNum = editProject.getFxSoundList().size();
		// 添加FxSound的输入源路径
		for (int i = 0; i < fxSoundNum; i++) {
			FxSoundSrcPath = editProject.getFxSoundList().get(i).srcPath;
			fxSoundMergeInfo.inputMediaClipPath.add(FxSoundSrcPath);
		}
		fxSoundMergeInfo.tmpFileDir = FileManager.getTmpRootDir();
		fxSoundMergeInfo.soundedAudioClipTotalNum = fxSoundNum;
		// Starts as the first effect; the loop reassigns it, so after the loop it holds the last
		// one, which is the only one in the single-effect pass-through test.
		FxSoundEntity fxSound = editProject.getFxSoundList().get(0);		
		// Length of the first effect in ms, used only in the pass-through test.
		int fxSoundDuration = (int) (fxSound.soundDuration * 1000);
		fxSoundMergeInfo.totoalMergeAudioTime = (int) (editProject.getTotalDuration() * 1000);		
		fxSoundMergeInfo.startTime = new ArrayList<String>();
		fxSoundMergeInfo.endTime = new ArrayList<String>();
		fxSoundMergeInfo.audioClipDuration = new ArrayList<String>();
		fxSoundMergeInfo.audioTrimOrNot = new ArrayList<String>();
		fxSoundMergeInfo.trimStartTime = new ArrayList<String>();
		fxSoundMergeInfo.trimEndTime = new ArrayList<String>();
		fxSoundMergeInfo.InputMediaClipVol = new ArrayList<String>();

		for (int i = 0; i < fxSoundNum; i++) {
			fxSound = editProject.getFxSoundList().get(i);
			Logger.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound srcPath =" + fxSound.srcPath);
			Logger.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound origin audio Volume =" + fxSound.videoVolume);
			Logger.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound Volume =" + fxSound.soundVolume);
			Logger.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound trimStartTime =" + fxSound.trimStartTime);
			Logger.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound trimEndTime =" + fxSound.trimEndTime);
			Logger.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound gVideoStartTime =" + fxSound.gVideoStartTime);
			Logger.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound gVideoEndTime =" + fxSound.gVideoEndTime);
			Logger.info("JNIMsg", "FxSound:the " + (i + 1) + " th FxSound musicDuration =" + fxSound.soundDuration);

			// Overwritten on each pass, so the merge info keeps the last effect's volumes scaled
			// from 0–100 to 0.0–1.0. Example: 80 becomes 0.8.
			fxSoundMergeInfo.volume = fxSound.soundVolume * 1.0 / 100;
			fxSoundMergeInfo.originAudioVolume = fxSound.videoVolume * 1.0 / 100;

			// Length of the effect's slot on the project timeline, in seconds.
			float tmpFxSoundDuration = fxSound.gVideoEndTime
					- fxSound.gVideoStartTime;
			fxSoundMergeInfo.startTime.add(String.valueOf((int) (fxSound.gVideoStartTime * 1000)));
			fxSoundMergeInfo.endTime.add(String.valueOf((int) (fxSound.gVideoEndTime * 1000)));
			// Each effect keeps its own volume when it is the only one or when FxVolumeManager
			// reports consistent volumes; otherwise every entry is sent as 50.
			if (fxSoundNum == 1 || FxVolumeManager.getInstance().checkVolumeConsistent()) {
				fxSoundMergeInfo.InputMediaClipVol.add(String.valueOf(fxSound.soundVolume));
			} else {
				fxSoundMergeInfo.InputMediaClipVol.add(String.valueOf(50));
			}
			// Untrimmed effect: it plays whole when its slot is at least as long as the sound,
			// otherwise it is cut to the slot length. Example: a 6 s sound placed 2 to 5 s gets
			// flag "1", trim end "3000" and duration "6000".
			if (fxSound.trimStartTime == 0 && fxSound.trimEndTime == 0) {
				Logger.info("JNIMsg", "soundDurtmp = "+tmpFxSoundDuration+" FxSound.soundDuration = "+fxSound.soundDuration);
				if(tmpFxSoundDuration >= fxSound.soundDuration ){
					fxSoundMergeInfo.audioTrimOrNot.add("0");
					fxSoundMergeInfo.trimStartTime.add("0");
					fxSoundMergeInfo.trimEndTime.add("0");
					fxSoundMergeInfo.audioClipDuration.add(String.valueOf((int) (fxSound.soundDuration * 1000)));
				}else{
					fxSoundMergeInfo.audioTrimOrNot.add("1");
					fxSoundMergeInfo.trimStartTime.add(String.valueOf(0));
					fxSoundMergeInfo.trimEndTime.add(String.valueOf((int) (1000 * (tmpFxSoundDuration))));
					Logger.info("JNIMsg", "FXSoundMerge:the " + (i + 1)
							+ " th fx sound trimEndTime is adjusted to "
							+ tmpFxSoundDuration);
					fxSoundMergeInfo.audioClipDuration.add(String.valueOf((int) (fxSound.soundDuration * 1000)));
				}
			} else {
				// 裁减片段的非完全时长片段的默认处理
				fxSoundMergeInfo.audioTrimOrNot.add("1");
				// Trimmed effect: the start always comes from the entity.
				fxSoundMergeInfo.trimStartTime.add(String.valueOf((int) (fxSound.trimStartTime * 1000)));
				float trimDurtmp = fxSound.trimEndTime - fxSound.trimStartTime;
				Logger.info("JNIMsg", "trimDurtmp =" + trimDurtmp
						+ " soundDurtmp = " + tmpFxSoundDuration);
				// The end is moved to trimStart plus the slot length when the trimmed part is
				// longer than the slot or less than 0.15 s shorter. Example: trim 1 to 5.9 s (4.9
				// s) in a 5 s slot gives 4.9 + 0.15 > 5, so the end becomes 6.0 s, i.e. "6000"; a
				// 1 to 4.9 s trim keeps "4900".
				if((trimDurtmp > tmpFxSoundDuration)
						|| ((trimDurtmp <= tmpFxSoundDuration) && (trimDurtmp + 0.15f > tmpFxSoundDuration))
						){					
					Logger.info("JNIMsg",
							"FxSoundInfo:the " + (i + 1)
									+ " th sound trimEndTime is adjusted to "
									+ (fxSound.trimStartTime + tmpFxSoundDuration + 0.0005f));					
					// The new end goes through EaseUtils.roundFloat before conversion to ms.
					fxSoundMergeInfo.trimEndTime.add(String.valueOf((int) (1000 * EaseUtils.roundFloat((fxSound.trimStartTime + tmpFxSoundDuration),3, 4))));
				}else{
					fxSoundMergeInfo.trimEndTime.add(String.valueOf((int) (fxSound.trimEndTime * 1000)));
				}
				fxSoundMergeInfo.audioClipDuration.add((String.valueOf((int) (1000 * (fxSound.soundDuration )))));
			}
		}//end for
		
		// Pass-through when a single effect is untrimmed or trimmed to its full length, at least
		// as long as the project, spans 0 to the project end and sits at volume 50. Its source
		// file is used directly, no merge runs and nothing is appended to audioPaths.
		if (fxSoundNum == 1 && fxSound.trimStartTime == 0
				&& (fxSound.trimEndTime == 0 || fxSound.trimEndTime == fxSound.soundDuration)// 完整配音时长
				&& (fxSoundDuration >= fxSoundMergeInfo.totoalMergeAudioTime)// FxSound时长长于等于工程时长
				&& fxSound.gVideoStartTime == 0// 从工程开头开始
				&& fxSound.gVideoEndTime >= editProject.getTotalDuration()// 持续到工程文件结尾,单位是second 
				&& fxSound.soundVolume == 50// 默认音量
				) {
			fxSoundMergeInfo.mergedAudioClipPath = fxSoundMergeInfo.inputMediaClipPath.get(0);
			return;
		} else {
			Logger.info("JNIMsg", "fx sound -> nativeAudioMerge start");
			boolean rc = VideoMuxer.nativeAudioMerge(fxSoundMergeInfo);
			Logger.info("JNIMsg", "fx sound -> nativeAudioMerge end");

			// When the native merge reports failure, the output path is replaced by whatever
			// nativeSetAudioMergePath returns.
			if (!rc) {
				fxSoundMergeInfo.mergedAudioClipPath = VideoMuxer
						.nativeSetAudioMergePath();
				Logger.info("JNIMsg", "FXSoundMerge mergedAudioClipPath Changed to "+ fxSoundMergeInfo.mergedAudioClipPath);
			}
		}
		// Reached only after a native merge; the pass-through case returned earlier.
		audioPaths.add(fxSoundMergeInfo.mergedAudioClipPath);
	}

	/**
	 * Builds the voice-over merge request in the same shape as mergeFxSound, written to
	 * BgVoicemerged.aac, and reads voice 0 without a size check. Each voice keeps its own volume
	 * only when FxVolumeManager reports consistent volumes, even when there is just one voice.
	 */
	public static void mergeBgVoice(String soundDirectory,
			String defaultMergeAudioPath) {

		bgVoiceMergeInfo = new MergeAudioInfo();
		bgVoiceMergeInfo.inputMediaClipPath = new ArrayList<String>();
		bgVoiceMergeInfo.mergedAudioClipPath = FileManager.getAppRootDir()
				+ "BgVoicemerged.aac";
		bgVoiceMergeInfo.oneMinueBlankAudioPath = FileManager
				.getBlankAudioPath();
		bgVoiceMergeInfo.FastExportModeIsEnabled = (fastExportMode == true) ? 1
				: 0;

		String BgVoiceSrcPath = null;
		int BgVoiceNum = editProject.getVoiceList().size();
		// 添加BgVoice的输入源路径
		for (int i = 0; i < BgVoiceNum; i++) {
			BgVoiceSrcPath = editProject.getVoiceList().get(i).srcPath;
			bgVoiceMergeInfo.inputMediaClipPath.add(BgVoiceSrcPath);
		}
		bgVoiceMergeInfo.tmpFileDir = FileManager.getTmpRootDir();
		bgVoiceMergeInfo.soundedAudioClipTotalNum = BgVoiceNum;
		FxMusicEntity bgVoice = editProject.getVoiceList().get(0);		
		// Length of the first voice in ms, used only in the pass-through test.
		int BgVoiceDuration = (int) (bgVoice.voiceDuration * 1000);
		bgVoiceMergeInfo.totoalMergeAudioTime = ((int) (editProject.getTotalDuration() * 1000));		
		bgVoiceMergeInfo.startTime = new ArrayList<String>();
		bgVoiceMergeInfo.endTime = new ArrayList<String>();
		bgVoiceMergeInfo.audioClipDuration = new ArrayList<String>();
		bgVoiceMergeInfo.audioTrimOrNot = new ArrayList<String>();
		bgVoiceMergeInfo.trimStartTime = new ArrayList<String>();
		bgVoiceMergeInfo.trimEndTime = new ArrayList<String>();
		bgVoiceMergeInfo.InputMediaClipVol = new ArrayList<String>();

		for (int i = 0; i < editProject.getVoiceList().size(); i++) {
			bgVoice = editProject.getVoiceList().get(i);
			Logger.info("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice srcPath =" + bgVoice.srcPath);
			Logger.info("JNIMsg", "BgVoiceInfo:the " + (i + 1)+ " th voice origin audio Volume =" + bgVoice.videoVolume);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1)+ " th voice Volume =" + bgVoice.voiceVolume);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1)+ " th music gVideoStartTime =" + bgVoice.gVideoStartTime);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1)+ " th music gVideoEndTime =" + bgVoice.gVideoEndTime);
			Logger.info("JNIMsg", "BgVoiceInfo:the " + (i + 1)+ " th voiceDuration =" + bgVoice.voiceDuration);

			// Overwritten on each pass; the last voice's volumes, scaled to 0.0–1.0, are what
			// preMux and muxAudioVideo read.
			bgVoiceMergeInfo.volume = bgVoice.voiceVolume * 1.0 / 100;
			bgVoiceMergeInfo.originAudioVolume = bgVoice.videoVolume * 1.0 / 100;

			// Slot length on the timeline, in seconds.
			float tmpBgVoiceDuration = bgVoice.gVideoEndTime
					- bgVoice.gVideoStartTime;
			bgVoiceMergeInfo.startTime.add(String.valueOf((int) (bgVoice.gVideoStartTime * 1000)));
			bgVoiceMergeInfo.endTime.add(String.valueOf((int) (bgVoice.gVideoEndTime * 1000)));
			if(FxVolumeManager.getInstance().checkVolumeConsistent()){
				bgVoiceMergeInfo.InputMediaClipVol.add(String.valueOf(bgVoice.voiceVolume));
			}else{
				bgVoiceMergeInfo.InputMediaClipVol.add(String.valueOf(50));
			}
			// Writes zero trim times back into the project's voice entities, so every voice is
			// handled as untrimmed from here on.
			bgVoice.trimStartTime = 0;
			bgVoice.trimEndTime = 0;
			if (bgVoice.trimStartTime == 0 && bgVoice.trimEndTime == 0) {
				// Example: an 8 s voice placed 0 to 5 s gets flag "1", trim end "5000" and
				// duration "8000"; placed 0 to 10 s it plays whole with flag "0".
				if(tmpBgVoiceDuration >= bgVoice.voiceDuration ){
					bgVoiceMergeInfo.audioTrimOrNot.add("0");
					bgVoiceMergeInfo.trimStartTime.add(String.valueOf(0));
					bgVoiceMergeInfo.trimEndTime.add(String.valueOf(0));
					bgVoiceMergeInfo.audioClipDuration.add(String.valueOf((int) (bgVoice.voiceDuration * 1000)));
				}else{
					bgVoiceMergeInfo.audioTrimOrNot.add("1");
					bgVoiceMergeInfo.trimStartTime.add(String.valueOf(0));
					bgVoiceMergeInfo.trimEndTime.add(String.valueOf((int) (1000 * (tmpBgVoiceDuration))));
					Logger.info("JNIMsg", "BgVoiceInfo:the " + (i + 1)
							+ " th voice trimEndTime is adjusted to "
							+ tmpBgVoiceDuration);
					bgVoiceMergeInfo.audioClipDuration.add(String.valueOf((int) (bgVoice.voiceDuration * 1000)));
				}
			} else {
				// 裁减片段的非完全时长片段的默认处理
				bgVoiceMergeInfo.audioTrimOrNot.add("1");
				bgVoiceMergeInfo.trimStartTime.add(String.valueOf((int) (bgVoice.trimStartTime * 1000)));
				float trimDurtmp = (bgVoice.trimEndTime - bgVoice.trimStartTime); // 单位为秒
				Logger.info("JNIMsg", "trimDurtmp =" + trimDurtmp+ " musicDurtmp = " + tmpBgVoiceDuration);
				if(trimDurtmp > tmpBgVoiceDuration
						&& (trimDurtmp <= tmpBgVoiceDuration) && (trimDurtmp + 0.15f > tmpBgVoiceDuration) ){
					Logger.info("JNIMsg","BgVoiceInfo:the " + (i + 1)+ " th voice trimEndTime is adjusted to "+ (bgVoice.trimStartTime + tmpBgVoiceDuration));
					bgVoiceMergeInfo.trimEndTime.add(String.valueOf((int) (1000 * EaseUtils.roundFloat((bgVoice.trimStartTime + tmpBgVoiceDuration),3, 4))));
				}else{
					bgVoiceMergeInfo.trimEndTime.add(String.valueOf((int) (bgVoice.trimEndTime * 1000)));
				}
				bgVoiceMergeInfo.audioClipDuration.add(String.valueOf((int) (1000 * (bgVoice.voiceDuration))));
			}
		}//end for
		// Pass-through rules match the effect case except there is no volume requirement.
		if(BgVoiceNum == 1 && bgVoice.trimStartTime == 0
				&& (bgVoice.trimEndTime == 0 || bgVoice.trimEndTime == bgVoice.voiceDuration )		
				&& (BgVoiceDuration >= bgVoiceMergeInfo.totoalMergeAudioTime)
				&& bgVoice.gVideoStartTime == 0
				&& bgVoice.gVideoEndTime >= editProject.getTotalDuration() ){
			bgVoiceMergeInfo.mergedAudioClipPath = bgVoiceMergeInfo.inputMediaClipPath.get(0);
			return;
		}else{
			
			Logger.info("JNIMsg", "bg voice -> nativeAudioMerge start");
			boolean rc = VideoMuxer.nativeAudioMerge(bgVoiceMergeInfo);
			Logger.info("JNIMsg", "bg voice -> nativeAudioMerge end");
			if (!rc) {
				bgVoiceMergeInfo.mergedAudioClipPath = VideoMuxer
						.nativeSetAudioMergePath();
				Logger.info("JNIMsg", "BgVoiceMerge mergedAudioClipPath Changed to "+ bgVoiceMergeInfo.mergedAudioClipPath);
			}
		}

		// Reached only after a native merge.
		audioPaths.add(bgVoiceMergeInfo.mergedAudioClipPath);
	}

	/**
	 * When true exportMain converts the exported MP4 to GIF, and a 100 in state 1 is then sent as
	 * code 22 instead of 24 so the GIF stage can follow.
	 */
	public static boolean exportGif = false;
	/**
	 * Passed with gifHeight to Tools.buildEditData as the GIF frame size.
	 */
	public static int gifWidth = 0;
	public static int gifHeight = 0;

	// 仅仅导出Gif
	public static boolean gifOnly = false;

	/**
	 * @param setMode
	 *            3 or 4 for the normal export, any other value enables fast export
	 */
	public static void setExportMode(int setMode) {
		// The raw value stays readable through getExportMode.
		mode = setMode;
		if (3 != mode && 4 != mode) {
			fastExportMode = true;
		} else {
			fastExportMode = false;
		}
	}

	/**
	 * Second step of the hardware route: fills muxInfo for nativeAudioVideoPreMux using the audio
	 * prepared by prepareAudioOnly. It runs the music, voice and effect merges unless
	 * skipAudioSteps is set, decides whether an original or blank track is present, picks the mix
	 * volumes and publishes outputPath. The video is always the rendered file and the rotation
	 * flag is always 0.
	 */
	public static void preMux(Context context,
			String soundDirectory, String videoClipPath,
			int output_frameCnt, String dstVideoName) {

		muxInfo = new AudioVideoMuxInfo();
		// Per-segment trim and volume lists start empty; only FxVolumeManager.fillMuxInfo, under
		// FxConfig.enableM2, is handed muxInfo afterwards.
		muxInfo.BMTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BMTrimMultiStartTime = new ArrayList<String>();
		muxInfo.BVTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BVTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiEndTime = new ArrayList<String>();

		muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<String>();
		muxInfo.BGMusicMultiVolume = new ArrayList<String>();
		muxInfo.BGVoiceMultiVolume = new ArrayList<String>();
		muxInfo.FXSoundMultiVolume = new ArrayList<String>();
		muxInfo.tmpFileDir = FileManager.getTmpRootDir();

		muxInfo.videoEncodeType = FxConfig.modeE;
		// The rendered video file is appended to audioPaths, so prepareAudioOnly must have created
		// the list first.
		audioPaths.add(videoClipPath);
		muxInfo.videoClipPath = videoClipPath;
		// soundDirectory is joined to the file name by plain concatenation, so it must end with a
		// separator for the file to land inside that folder.
		muxInfo.outputFilePath = soundDirectory + FileManager.buildExportFileName(context, ".mp4", dstVideoName);

		// Takes the origin merge result only when original audio is processed and there were
		// demuxed clips; a null originMergeInfo gives an empty path.
		if ((needsAudioProcessing())
				&& (!editProject.isVideosMute)
				&& (demuxInfo.mediaClipTotalNum > 0)) {
			muxInfo.originalAudioPath = VideoCreator.originMergeInfo == null ? "" : originMergeInfo.mergedAudioClipPath;
		}

		muxInfo.haveBGMusicOrNot = 0;
		muxInfo.haveBGVoiceOrNot = 0;
		muxInfo.haveFXSoundOrNot = 0;
		int bgMusicNum = editProject.getMusicList().size();
		if (bgMusicNum > 0) {
			muxInfo.haveBGMusicOrNot = 1;
			Logger.info("JNIMsg", "startBgMusicMerge begin");

			// With skipAudioSteps set, bgMusicMergeInfo from an earlier pass is read directly
			// below.
			if(!skipAudioSteps)
				mergeBgMusic(soundDirectory, videoClipPath);
			muxInfo.bgMusicPath = bgMusicMergeInfo.mergedAudioClipPath;

		}

		int BgVoiceNum = editProject.getVoiceList().size();
		Logger.info("JNIMsg", "VoiceNum =  " + BgVoiceNum);
		muxInfo.haveBGVoiceOrNot = 0;
		if (BgVoiceNum > 0) {
			muxInfo.haveBGVoiceOrNot = 1;
			if(!skipAudioSteps)
				 mergeBgVoice(soundDirectory, videoClipPath);
			 muxInfo.bgVoicePath = bgVoiceMergeInfo.mergedAudioClipPath;
		}
		
		int FXSoundNum = editProject.getFxSoundList().size();
		Logger.info("JNIMsg", "FXSoundNum =  " + FXSoundNum);
		if (FXSoundNum > 0) {
			muxInfo.haveFXSoundOrNot = 1;
			if(!skipAudioSteps)
				 mergeFxSound(soundDirectory, videoClipPath);
			// Only the effect result is null-checked before use.
			if(fxSoundMergeInfo != null)
				muxInfo.fxSoundPath = fxSoundMergeInfo.mergedAudioClipPath;
		}
		
		// 是否有主音频声
		if (needsAudioProcessing()
				&& !editProject.isVideosMute) {
			// Demuxed video clips give an original track; a project of images only has none.
			if (demuxInfo.mediaClipTotalNum > 0) {
				muxInfo.haveOriginAudioOrNot = 1;
			} else {
				// 添加ImageClip的时候，分离工作为0，此处做特殊处理
				muxInfo.haveOriginAudioOrNot = 0;
			}
		} else {
			// 没有音频需要处理的时候，主音频轨空，导出空音频
			muxInfo.haveOriginAudioOrNot = 1;
		}
		// 以上处理都没有
		if ((muxInfo.haveOriginAudioOrNot == 0) && (muxInfo.haveBGMusicOrNot == 0)
				&& (muxInfo.haveBGVoiceOrNot == 0) || (editProject.isVideosMute)) {
			// Grouping is (no original and no music and no voice) or muted, so a muted project
			// always gets the blank track, and effects alone do not prevent it.
			if(!skipAudioSteps)
				mergeBlankAudio(soundDirectory, videoClipPath);
			muxInfo.originalAudioPath = (blankAudioMergeInfo == null) ? "" : blankAudioMergeInfo.mergedAudioClipPath;
			muxInfo.haveOriginAudioOrNot = 1;
		}

		Logger.info("JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath);
		
		// Published for the GIF step in exportMain.
		outputPath = muxInfo.outputFilePath;
		// All four volumes default to 1.0; the first matching case below overrides one pair.
		muxInfo.originalAudioVolume = 1.0;
		muxInfo.bgMusicVolume = 1.0;
		muxInfo.bgVoiceVolume = 1.0;
		muxInfo.fxSoundVolume = 1.0;

		if (editProject.isVideosMute) {
			muxInfo.isVideoMuted = 1;
		} else {
			muxInfo.isVideoMuted = 0;
		}

		// Music wins over voice and effects. Example: music with videoVolume 30 and musicVolume 80
		// gives original 0.3 and music 0.8, while voice and effects stay at 1.0.
		if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 1) {
			muxInfo.originalAudioVolume = bgMusicMergeInfo.originAudioVolume;
			muxInfo.bgMusicVolume = bgMusicMergeInfo.volume;
		}else if(muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 0 && muxInfo.haveBGVoiceOrNot == 1){
			muxInfo.originalAudioVolume = bgVoiceMergeInfo.originAudioVolume;
			muxInfo.bgVoiceVolume = bgVoiceMergeInfo.volume;
		}else if(muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGVoiceOrNot == 0 && muxInfo.haveFXSoundOrNot == 1){
			if(fxSoundMergeInfo != null){
				muxInfo.originalAudioVolume = fxSoundMergeInfo.originAudioVolume;
				muxInfo.fxSoundVolume = fxSoundMergeInfo.volume;
			}
		}

		Logger.info("JNIMsg", "haveOriginAudioOrNot = "
				+ muxInfo.haveOriginAudioOrNot);
		Logger.info("JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot);
		Logger.info("JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot);
		Logger.info("JNIMsg", "haveFXSoundOrNot = " + muxInfo.haveFXSoundOrNot);
		Logger.info("JNIMsg", "originalAudioVolume = "
				+ muxInfo.originalAudioVolume);
		Logger.info("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
		Logger.info("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);
		Logger.info("JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume);

		Logger.info("JNIMsg", "nativeAudioVideoMux start");

		// Always 0 here; only muxAudioVideo can set it to 1.
		muxInfo.outputRotateOrNot = 0;

		// 判断是不是增加了新功能
		if (FxConfig.enableM2) {
			// Nothing is filled when the manager holds no entries.
			FxVolumeManager fxVolumeManager = FxVolumeManager.getInstance();
			int volumeCnt = fxVolumeManager.getTotalCount();
			Logger.info("JNIMsg", "volumeCnt =" + volumeCnt);
			if (volumeCnt > 0) {
				Logger.info("JNIMsg", "setMultiVolumeInfo begin");
				fxVolumeManager.fillMuxInfo(muxInfo);
				Logger.info("JNIMsg", "setMultiVolumeInfo end");
			}
		}

		// 混音文件的保存路径
		muxInfo.tmpFileDir = FileManager.getTmpRootDir();
		// Project length in whole ms for the native side.
		muxInfo.TotoalMergeAudioTime = (int) (editProject.getTotalDuration() * 1000);
		// 创建predata

		if(!skipAudioSteps)
			VideoMuxer.nativeAudioVideoPreMux(muxInfo);

	}

	/**
	 * Software and fast-export route: fills muxInfo and calls nativeAudioVideoMux, running the
	 * music, voice, effect and blank merges every time, regardless of skipAudioSteps. In fast mode
	 * the video comes from the first clip's source file with its trim range, trimmed to a
	 * temporary copy.
	 */
	public static void muxAudioVideo(Context context,
			String soundDirectory, String videoClipPath,
			int output_frameCnt, String dstVideoName) {

		muxInfo = new AudioVideoMuxInfo();
		muxInfo.BMTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BMTrimMultiStartTime = new ArrayList<String>();
		muxInfo.BVTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BVTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiEndTime = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<String>();
		muxInfo.BGMusicMultiVolume = new ArrayList<String>();
		muxInfo.BGVoiceMultiVolume = new ArrayList<String>();
		muxInfo.FXSoundMultiVolume = new ArrayList<String>();
		muxInfo.tmpFileDir = FileManager.getTmpRootDir();
		muxInfo.videoEncodeType = FxConfig.modeE;
		// Normal mode muxes the rendered video file passed in.
		if (!fastExportMode) {
			muxInfo.videoClipPath = videoClipPath;
			audioPaths.add(videoClipPath);
		} else {
			// Fast mode reads clip 0 without a size check, so the project needs at least one clip.
			muxInfo.videoClipPath = editProject.getClipList().get(0).path;
			Logger.info("JNIMsg", "data.videoClipPath = " + muxInfo.videoClipPath);
			// Trim times go to the native side in whole ms: 2.5 s becomes 2500.
			muxInfo.trimStartTime = (int) (editProject.getClipList().get(0).trimStartTime*1000);
			Logger.info("NEW_TRIM_EDBUG", "trimStartTime:"+editProject.getClipList().get(0).trimStartTime+",data.trimStartTime:"+muxInfo.trimStartTime);
			muxInfo.trimEndTime = (int) (editProject.getClipList().get(0).trimEndTime*1000);
			Logger.info("JNIMsg", "data.trimStartTime = " + muxInfo.trimStartTime +"ms");
			Logger.info("JNIMsg", "data.trimEndTime = " + muxInfo.trimEndTime +"ms");

			// 设定裁减的地址
			muxInfo.trimVideoClipPath = FileManager.getTmpRootDir() + "trimVideoClip." + TextFileUtils.getFileExtension(muxInfo.videoClipPath);
			Logger.info("JNIMsg", "data.trimVideoClipPath = "+ muxInfo.trimVideoClipPath);
			// The trimmed copy keeps the source extension, so a .mov source gives
			// tmp/trimVideoClip.mov, and its path is appended to audioPaths.
			audioPaths.add(muxInfo.trimVideoClipPath);

		}
		// Same concatenation rule for soundDirectory as in preMux.
		muxInfo.outputFilePath = soundDirectory+ FileManager.buildExportFileName(context, ".mp4", dstVideoName);
		// Fast export never uses the origin merge result.
		if (fastExportMode == false && needsAudioProcessing()
				&& !editProject.isVideosMute
				&& demuxInfo.mediaClipTotalNum > 0) {

			muxInfo.originalAudioPath = VideoCreator.originMergeInfo == null ? "" : VideoCreator.originMergeInfo.mergedAudioClipPath;
		}

		muxInfo.haveBGMusicOrNot = 0;
		muxInfo.haveBGVoiceOrNot = 0;
		muxInfo.haveFXSoundOrNot = 0;
		int bgMusicNum = editProject.getMusicList().size();
		if (bgMusicNum > 0) {
			muxInfo.haveBGMusicOrNot = 1;
			Logger.info("JNIMsg", "startBgMusicMerge begin");
			// Always merges here, unlike preMux, so bgMusicMergeInfo is fresh.
			mergeBgMusic(soundDirectory, videoClipPath);
			muxInfo.bgMusicPath = VideoCreator.bgMusicMergeInfo.mergedAudioClipPath;
		}

		int BgVoiceNum = editProject.getVoiceList().size();
		Logger.info("JNIMsg", "VoiceNum =  " + BgVoiceNum);
		muxInfo.haveBGVoiceOrNot = 0;
		if (BgVoiceNum > 0) {
			muxInfo.haveBGVoiceOrNot = 1;
			mergeBgVoice(soundDirectory, videoClipPath);

			muxInfo.bgVoicePath = VideoCreator.bgVoiceMergeInfo.mergedAudioClipPath;

		}

		//FxSound部分的处理
		int FXSoundNum = editProject.getFxSoundList().size();
		Logger.info("JNIMsg", "FXSoundNum =  " + FXSoundNum);
		if (FXSoundNum > 0) {
			muxInfo.haveFXSoundOrNot = 1;
			mergeFxSound(soundDirectory, videoClipPath);
			// mergeFxSound has just assigned the field, so no null check is made here.
			muxInfo.fxSoundPath = VideoCreator.fxSoundMergeInfo.mergedAudioClipPath;

		}

		// 是否有主音频声
		if (!fastExportMode && (needsAudioProcessing() && !editProject.isVideosMute)) {
			// Same original-track rule as preMux, with fast mode added to the else case.
			if (demuxInfo.mediaClipTotalNum > 0) {
				muxInfo.haveOriginAudioOrNot = 1;
			} else {
				// 添加ImageClip的时候，分离工作为0，此处做特殊处理
				muxInfo.haveOriginAudioOrNot = 0;
			}
		} else {
			// 快速模式导出或者没有音频需要处理的时候，主音频轨空，导出空音频、	
			muxInfo.haveOriginAudioOrNot = 1;
		}
		// The blank track is never added in fast mode.
		if (!fastExportMode) {// 音频空 且 没有背景声音 或 禁止视频有声音，需要提供一个空声音混合来匹配
			if (((muxInfo.haveOriginAudioOrNot == 0)
					&& (muxInfo.haveBGMusicOrNot == 0) && (muxInfo.haveBGVoiceOrNot == 0)) || editProject.isVideosMute) {

				mergeBlankAudio(soundDirectory, videoClipPath);
				muxInfo.originalAudioPath = blankAudioMergeInfo == null ? ""
						: blankAudioMergeInfo.mergedAudioClipPath;
				muxInfo.haveOriginAudioOrNot = 1;
			}
		}

		Logger.info("JNIMsg", "data.outputFilePath: "
				+ muxInfo.outputFilePath);


		// Published for the GIF step in exportMain.
		outputPath = muxInfo.outputFilePath;
		muxInfo.originalAudioVolume = 1.0;
		muxInfo.bgMusicVolume = 1.0;
		muxInfo.bgVoiceVolume = 1.0;
		muxInfo.fxSoundVolume = 1.0;

		if (editProject.isVideosMute) {
			muxInfo.isVideoMuted = 1;
		} else {
			muxInfo.isVideoMuted = 0;
		}

		/*
		 * 音频权重确定
		 * 有原始音频使用bg_music的 origin_volume bg_volume
		 * 。。。。。fxsound的 origin_volume  fx_volume
		 */
		if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 1) {
			muxInfo.originalAudioVolume = bgMusicMergeInfo.originAudioVolume;
			muxInfo.bgMusicVolume = bgMusicMergeInfo.volume;
		}else if(muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 0 && muxInfo.haveBGVoiceOrNot ==1){
			muxInfo.originalAudioVolume = bgVoiceMergeInfo.originAudioVolume;
			muxInfo.bgVoiceVolume = bgVoiceMergeInfo.volume;
		}else if(muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGVoiceOrNot == 0 && muxInfo.haveFXSoundOrNot ==1){
			if(fxSoundMergeInfo != null){
				muxInfo.originalAudioVolume = fxSoundMergeInfo.originAudioVolume;
				muxInfo.fxSoundVolume = fxSoundMergeInfo.volume;			
			}

		}

		Logger.info("JNIMsg", "haveOriginAudioOrNot = "
				+ muxInfo.haveOriginAudioOrNot);
		Logger.info("JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot);
		Logger.info("JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot);
		Logger.info("JNIMsg", "haveFXSoundOrNot = " + muxInfo.haveFXSoundOrNot);
		Logger.info("JNIMsg", "originalAudioVolume = "+ muxInfo.originalAudioVolume);
		Logger.info("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
		Logger.info("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);
		Logger.info("JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume);

		 Logger.info("JNIMsg", "nativeAudioVideoMux start");

		// Rotation is requested from the native mux only when the renderer marks output as rotated
		// and hardware encoding is off.
		if (FxRenderer.outputRotate
				&& !FxConfig.video_hw_encode_enable) {
			muxInfo.outputRotateOrNot = 1;
		} else {
			muxInfo.outputRotateOrNot = 0;
		}

		// 判断是不是增加了新功能
		if (FxConfig.enableM2) {
			// Same multi-volume filling as preMux.
			FxVolumeManager fxVolumeManager = FxVolumeManager.getInstance();
			int volumeCnt = fxVolumeManager.getTotalCount();
			Logger.info("JNIMsg", "volumeCnt =" + volumeCnt);
			if (volumeCnt > 0) {
				Logger.info("JNIMsg", "setMultiVolumeInfo begin");
				fxVolumeManager.fillMuxInfo(muxInfo);
				Logger.info("JNIMsg", "setMultiVolumeInfo end");
			}
		}

		// 混音文件的保存路径
		muxInfo.tmpFileDir = FileManager.getTmpRootDir();	
		muxInfo.TotoalMergeAudioTime = ((int) (editProject.getTotalDuration() * 1000));
		Logger.info("JNIMsg",
				"hello EnableGradualVolume = " + muxInfo.EnableGradualVolume);

		// Blocks until the native mux returns; exportMain then sends 100.
		VideoMuxer.nativeAudioVideoMux(muxInfo);

		Logger.info("JNIMsg", "nativeAudioVideoMux end");
	}

	public static String outputPath;

	/**
	 * Builds a silent track as long as the project from the 60-second blank file. Shorter projects
	 * trim it, an exact 60 s project uses the file as is, and longer ones pass the full 60 s clip
	 * with the project length as total so the native side covers the whole span.
	 */
	public static void mergeBlankAudio(String soundDirectory,
			String defaultMergeAudioPath) {

		blankAudioMergeInfo = new MergeAudioInfo();
		blankAudioMergeInfo.inputMediaClipPath = new ArrayList<String>();
		blankAudioMergeInfo.mergedAudioClipPath = FileManager.getAppRootDir()
				+ "blankaudiomerged.aac";
		blankAudioMergeInfo.oneMinueBlankAudioPath = FileManager
				.getBlankAudioPath();
		blankAudioMergeInfo.FastExportModeIsEnabled = (fastExportMode == true) ? 1
				: 0;

		Logger.info("JNIMsg",
				"oneMinueBlankAudioPath = "
						+ FileManager.getBlankAudioPath());
		// The blank file is the only input.
		blankAudioMergeInfo.inputMediaClipPath.add(blankAudioMergeInfo.oneMinueBlankAudioPath);
		// 混音文件的保存路径放在这里
		blankAudioMergeInfo.tmpFileDir = FileManager.getTmpRootDir();

		blankAudioMergeInfo.soundedAudioClipTotalNum =1;

		blankAudioMergeInfo.startTime = new ArrayList<String>();
		blankAudioMergeInfo.endTime = new ArrayList<String>();
		blankAudioMergeInfo.audioClipDuration = new ArrayList<String>();

		// The slot always spans the whole project, from 0 to its length in ms.
		blankAudioMergeInfo.startTime.add("0");
		blankAudioMergeInfo.endTime.add(String.valueOf((int) (editProject.getTotalDuration() * 1000)));
		blankAudioMergeInfo.audioTrimOrNot = new ArrayList<String>();
		blankAudioMergeInfo.trimStartTime = new ArrayList<String>();
		blankAudioMergeInfo.trimEndTime = new ArrayList<String>();
		blankAudioMergeInfo.InputMediaClipVol = new ArrayList<String>();
		// Default volume 50 for the single input.
		blankAudioMergeInfo.InputMediaClipVol.add(String.valueOf(50));

		blankAudioMergeInfo.totoalMergeAudioTime = ((int) (editProject.getTotalDuration() * 1000));
		// 空白音频文件时长为60000毫秒
		if (blankAudioMergeInfo.totoalMergeAudioTime < 60000) {
			// Example: a 45.2 s project gets trim "1" ending at "45200" with duration "45200".
			blankAudioMergeInfo.audioTrimOrNot.add("1");
			blankAudioMergeInfo.trimStartTime.add("0");
			blankAudioMergeInfo.trimEndTime.add(""+ blankAudioMergeInfo.totoalMergeAudioTime);
			blankAudioMergeInfo.audioClipDuration.add(""+ blankAudioMergeInfo.totoalMergeAudioTime);
			Logger.info("JNIMsg", "startBlankAudioMerge start");
			boolean rc = VideoMuxer.nativeAudioMerge(blankAudioMergeInfo);
			Logger.info("JNIMsg", "startBlankAudioMerge end");

			if (!rc) {
				blankAudioMergeInfo.mergedAudioClipPath = VideoMuxer
						.nativeSetAudioMergePath();
				Logger.info("JNIMsg",
						"defaultAudioMerge mergedAudioClipPath Changed to "
								+ blankAudioMergeInfo.mergedAudioClipPath);
			}
			// Appended only after a native merge; the exact-60 s case below returns the source
			// path and appends nothing.
			audioPaths.add(blankAudioMergeInfo.mergedAudioClipPath);
		} else if (blankAudioMergeInfo.totoalMergeAudioTime == 60000) {
			blankAudioMergeInfo.mergedAudioClipPath = blankAudioMergeInfo.inputMediaClipPath.get(0);
		} else {
			blankAudioMergeInfo.audioTrimOrNot.add("0");
			blankAudioMergeInfo.trimStartTime.add("0");
			blankAudioMergeInfo.trimEndTime.add("0");
			// Longer projects keep the clip untrimmed at its full 60000 ms.
			blankAudioMergeInfo.audioClipDuration.add("60000");
			Logger.info("JNIMsg", "startBlankAudioMerge start");
			boolean rc = VideoMuxer.nativeAudioMerge(blankAudioMergeInfo);
			Logger.info("JNIMsg", "startBlankAudioMerge end");

			if (!rc) {
				blankAudioMergeInfo.mergedAudioClipPath = VideoMuxer
						.nativeSetAudioMergePath();
				Logger.info("JNIMsg",
						"defaultAudioMerge mergedAudioClipPath Changed to "
								+ blankAudioMergeInfo.mergedAudioClipPath);
			}
			audioPaths.add(blankAudioMergeInfo.mergedAudioClipPath);
		}
	}

	/**
	 * Posts the percentage and stage to eventHandler in a Bundle under "state" and "progress", and
	 * does nothing when no handler is set. Below 100 the code is 22. At 100 the code is 24 for
	 * stage 1 without GIF, 22 for stage 1 with GIF, and 24 for stage 2.
	 */
	public static void updateProgress(int progress, int state) {
		if (eventHandler != null) {
			Logger.info("VideoCreator", "updateProgress progress:" + progress);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (progress == 100) {
				if (!exportGif && 1 == state) {
					msg.what = 24;
				} else if (exportGif && 1 == state) {
					msg.what = 22;
				} else if (2 == state) {
					msg.what = 24;
				}
			} else {
				msg.what = 22;
			}
			bundle.putInt("state", state);
			bundle.putInt("progress", progress);
			msg.setData(bundle);
			eventHandler.sendMessage(msg);
			if (FxConfig.getSupportFlag(VideoEditorApplication.getInstance())
					|| FxConfig.isSupported(VideoEditorApplication.getInstance())) {
				// The bare percentage also goes to progressStatsHandler when either support check
				// passes.
				progressStatsHandler.sendEmptyMessage(progress);
			}
		}
	}

	// 轮询GIF转换进度
	public static void watchGifProgress(final int frameCount, final int state) {
		Logger.info("VideoCreator", "VideoCreator.updateMuxUI begin ~ output_frameCnt:" + frameCount);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (VideoCreator.eventHandler != null) {
						while (VideoCreator.gifDone != 1) {
							int progress = VideoMuxer.nativeGetTranscodingRunningInfo();
							Logger.info("JNIMsg",
									"VideoCreator.updateToGifUI mProgress:" + progress
											+ " output_frameCnt:" + frameCount);
							// A count of 0 posts nothing but keeps polling; with frameCount 0 any
							// non-negative count ends the thread.
							if (progress > 0 && progress < frameCount) {
								VideoCreator.updateProgress(progress * 100 / frameCount, state);
							} else if (progress >= frameCount) {
								return;
							}
							Thread.sleep(200);
						}
					}
				} catch (Exception e) {
					// Any exception, including an interrupted sleep, ends the poller after
					// printing its trace.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Rebuilds the original soundtrack from the split per-clip AAC files, placing each at its
	 * clip's position on the timeline untrimmed at volume 50, and merges them into
	 * originmerged.aac. It writes the blank audio file from a resource if it is missing.
	 * demuxAudio must have run first.
	 */
	public static void mergeOriginAudio(Context context,
			String soundDirectory, String defaultMergeAudioPath) {
		originMergeInfo = new MergeAudioInfo();
		originMergeInfo.inputMediaClipPath = new ArrayList<String>();
		originMergeInfo.mergedAudioClipPath = FileManager.getAppRootDir()
				+ "originmerged.aac";
		originMergeInfo.oneMinueBlankAudioPath = FileManager
				.getBlankAudioPath();
		originMergeInfo.FastExportModeIsEnabled = (fastExportMode == true) ? 1
				: 0;

		// One input for each split audio file that demuxAudio listed.
		int audioClipNum = demuxInfo.outputAudioClipPath.size();
		for (int i = 0; i < audioClipNum; i++) {
			originMergeInfo.inputMediaClipPath.add(demuxInfo.outputAudioClipPath.get(i));
		}
		// 空白音频文件不存在时从资源中写出
		String blankAudioPath = originMergeInfo.oneMinueBlankAudioPath;
		// A write failure is only printed; the merge goes ahead without the file.
		if (!new File(blankAudioPath).exists()) {
			try {
				writeTestAudio(context, blankAudioPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		originMergeInfo.tmpFileDir = FileManager.getTmpRootDir();
		originMergeInfo.soundedAudioClipTotalNum = audioClipNum;
		originMergeInfo.startTime = new ArrayList<String>();
		originMergeInfo.endTime = new ArrayList<String>();
		originMergeInfo.audioClipDuration = new ArrayList<String>();
		for (ClipEntity clip : editProject.getClipList()) {
			String mediaPath = clip.path;
			if (clip.type == MediaType.Video) {
				demuxInfo.inputMediaClipPath.add(mediaPath);
				// Placement comes from the clip's timeline position. Example: a clip at 3.0 to 7.5
				// s gives start "3000", end "7500" and duration "4500".
				originMergeInfo.startTime.add(String.valueOf((int) (clip.gVideoClipStartTime * 1000.0)));
				originMergeInfo.endTime.add(String.valueOf((int) (clip.gVideoClipEndTime * 1000.0)));
				originMergeInfo.audioClipDuration.add(String.valueOf((int) ((clip.gVideoClipEndTime - clip.gVideoClipStartTime) * 1000.0)));
			}
		}
		originMergeInfo.audioTrimOrNot = new ArrayList<String>();
		originMergeInfo.trimStartTime = new ArrayList<String>();
		originMergeInfo.trimEndTime = new ArrayList<String>();
		originMergeInfo.InputMediaClipVol = new ArrayList<String>();
		// No input is trimmed and each is sent at volume 50.
		for (int i = 0; i < audioClipNum; i++) {
			originMergeInfo.audioTrimOrNot.add("0");
			originMergeInfo.trimStartTime.add("0");
			originMergeInfo.trimEndTime.add("0");
			originMergeInfo.InputMediaClipVol.add(String.valueOf(50));
		}
		originMergeInfo.totoalMergeAudioTime = ((int) (editProject.getTotalDuration() * 1000));
		Logger.info("JNIMsg", "totoalMergeAudioTime =" + originMergeInfo.totoalMergeAudioTime + "ms");
		int clipNum = editProject.getClipList().size();
		Logger.info("JNIMsg", "totoalClipnum =" + clipNum);
		// With one video clip and no other clips the split file is used directly and no merge
		// runs.
		if (audioClipNum == 1 && clipNum == 1) {
			// 只有一个视频片段时直接使用分离出的音频
			originMergeInfo.mergedAudioClipPath = demuxInfo.outputAudioClipPath.get(0);
		} else {
			// The merged path is appended before the merge runs, and the merge result is not
			// checked.
			audioPaths.add(originMergeInfo.mergedAudioClipPath);
			Logger.info("JNIMsg", "origin audio nativeAudioMerge start");
			originMergeInfo.isOriginAudioMergeOrNot = 1;
			VideoMuxer.nativeAudioMerge(originMergeInfo);
			Logger.info("JNIMsg", "nativeAudioMerge end");
		}
	}

	public static EditProject getProject() {
		return editProject;
	}

	/**
	 * Builds the background-music merge request in the same shape as mergeFxSound, written to
	 * BgMusicmerged.aac, and reads track 0 without a size check. Its pass-through test also
	 * depends on whether the project has video.
	 */
	public static void mergeBgMusic(String soundDirectory,
			String defaultMergeAudioPath) {

		bgMusicMergeInfo = new MergeAudioInfo();
		bgMusicMergeInfo.inputMediaClipPath = new ArrayList<String>();
		bgMusicMergeInfo.mergedAudioClipPath = FileManager.getAppRootDir()
				+ "BgMusicmerged.aac";
		bgMusicMergeInfo.oneMinueBlankAudioPath = FileManager
				.getBlankAudioPath();
		bgMusicMergeInfo.FastExportModeIsEnabled = (fastExportMode == true) ? 1
				: 0;

		int bgMusicNum = editProject.getMusicList().size();
		// 添加背景音乐的输入源路径
		for (int i = 0; i < bgMusicNum; i++) {
			bgMusicMergeInfo.inputMediaClipPath.add(editProject.getMusicList().get(i).srcPath);
		}
		bgMusicMergeInfo.tmpFileDir = FileManager.getTmpRootDir();
		bgMusicMergeInfo.soundedAudioClipTotalNum = bgMusicNum;
		MusicEntity bgMusic = editProject.getMusicList().get(0);
		// Length of the first track in ms, used only in the pass-through test.
		int bgMusicDuration = (int) (bgMusic.musicDuration * 1000);
		bgMusicMergeInfo.totoalMergeAudioTime = (int) (editProject.getTotalDuration() * 1000);
		bgMusicMergeInfo.startTime = new ArrayList<String>();
		bgMusicMergeInfo.endTime = new ArrayList<String>();
		bgMusicMergeInfo.audioClipDuration = new ArrayList<String>();
		bgMusicMergeInfo.audioTrimOrNot = new ArrayList<String>();
		bgMusicMergeInfo.trimStartTime = new ArrayList<String>();
		bgMusicMergeInfo.trimEndTime = new ArrayList<String>();
		bgMusicMergeInfo.InputMediaClipVol = new ArrayList<String>();

		for (int i = 0; i < bgMusicNum; i++) {
			MusicEntity music = editProject.getMusicList().get(i);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music srcPath =" + music.srcPath);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music origin audio Volume =" + music.videoVolume);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music Volume =" + music.musicVolume);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimStartTime =" + music.trimStartTime);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimEndTime =" + music.trimEndTime);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoStartTime =" + music.gVideoStartTime);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoEndTime =" + music.gVideoEndTime);
			Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music musicDuration =" + music.musicDuration);

			// Overwritten on each pass; the last track's volumes, scaled to 0.0–1.0, are what
			// preMux and muxAudioVideo read.
			bgMusicMergeInfo.volume = music.musicVolume * 1.0 / 100;
			bgMusicMergeInfo.originAudioVolume = music.videoVolume * 1.0 / 100;

			float tmpBgMusicDuration = music.gVideoEndTime - music.gVideoStartTime;
			bgMusicMergeInfo.startTime.add(String.valueOf((int) (music.gVideoStartTime * 1000)));
			bgMusicMergeInfo.endTime.add(String.valueOf((int) (music.gVideoEndTime * 1000)));
			// Each track keeps its own volume when it is alone or volumes are consistent;
			// otherwise every entry is 50.
			if (bgMusicNum == 1 || FxVolumeManager.getInstance().checkVolumeConsistent()) {
				bgMusicMergeInfo.InputMediaClipVol.add(String.valueOf(music.musicVolume));
			} else {
				bgMusicMergeInfo.InputMediaClipVol.add(String.valueOf(50));
			}
			if (music.trimStartTime == 0 && music.trimEndTime == 0) {
				// Example: a 30 s song placed 0 to 12 s gets trim end "12000" and duration
				// "30000".
				if (tmpBgMusicDuration >= music.musicDuration) {
					bgMusicMergeInfo.audioTrimOrNot.add("0");
					bgMusicMergeInfo.trimStartTime.add("0");
					bgMusicMergeInfo.trimEndTime.add("0");
					bgMusicMergeInfo.audioClipDuration.add(String.valueOf((int) (music.musicDuration * 1000)));
				} else {
					bgMusicMergeInfo.audioTrimOrNot.add("1");
					bgMusicMergeInfo.trimStartTime.add(String.valueOf(0));
					bgMusicMergeInfo.trimEndTime.add(String.valueOf((int) (1000 * (tmpBgMusicDuration))));
					Logger.info("JNIMsg", "BgMusicInfo:the " + (i + 1)
							+ " th music trimEndTime is adjusted to "
							+ tmpBgMusicDuration);
					bgMusicMergeInfo.audioClipDuration.add(String.valueOf((int) (music.musicDuration * 1000)));
				}
			} else {
				// 裁减片段的非完全时长片段的默认处理
				bgMusicMergeInfo.audioTrimOrNot.add("1");
				bgMusicMergeInfo.trimStartTime.add(String.valueOf((int) (music.trimStartTime * 1000)));
				float trimDurtmp = music.trimEndTime - music.trimStartTime;
				Logger.info("JNIMsg", "trimDurtmp =" + trimDurtmp
						+ " musicDurtmp = " + tmpBgMusicDuration);
				// Same end adjustment as for effects: a trim longer than the slot, or less than
				// 0.15 s shorter, ends at trimStart plus the slot length.
				if ((trimDurtmp > tmpBgMusicDuration)
						|| ((trimDurtmp <= tmpBgMusicDuration) && (trimDurtmp + 0.15f > tmpBgMusicDuration))) {
					Logger.info("JNIMsg",
							"BgMusicInfo:the " + (i + 1)
									+ " th music trimEndTime is adjusted to "
									+ (music.trimStartTime + tmpBgMusicDuration + 0.0005f));
					bgMusicMergeInfo.trimEndTime.add(String.valueOf((int) (1000 * EaseUtils.roundFloat((music.trimStartTime + tmpBgMusicDuration), 3, 4))));
				} else {
					bgMusicMergeInfo.trimEndTime.add(String.valueOf((int) (music.trimEndTime * 1000)));
				}
				bgMusicMergeInfo.audioClipDuration.add(String.valueOf((int) (1000 * (music.musicDuration))));
			}
		}//end for

		// Pass-through needs one full-length track from 0 to the project end that is at least as
		// long as the project; with video clips present any volume passes, while a project without
		// video also needs volume 50. hasNoVideoClips here also refreshes maxVideoArea.
		if (bgMusicNum == 1 && bgMusic.trimStartTime == 0
				&& (bgMusic.trimEndTime == 0 || bgMusic.trimEndTime == bgMusic.musicDuration)
				&& (bgMusicDuration >= bgMusicMergeInfo.totoalMergeAudioTime)
				&& bgMusic.gVideoStartTime == 0
				&& bgMusic.gVideoEndTime >= editProject.getTotalDuration()
				&& (!hasNoVideoClips() || hasNoVideoClips() && bgMusic.musicVolume == 50)) {
			bgMusicMergeInfo.mergedAudioClipPath = bgMusicMergeInfo.inputMediaClipPath.get(0);
			return;
		}

		Logger.info("JNIMsg", "bg music -> nativeAudioMerge start");
		boolean rc = VideoMuxer.nativeAudioMerge(bgMusicMergeInfo);
		Logger.info("JNIMsg", "bg music -> nativeAudioMerge end");
		if (!rc) {
			bgMusicMergeInfo.mergedAudioClipPath = VideoMuxer
					.nativeSetAudioMergePath();
			Logger.info("JNIMsg", "BgMusicMerge mergedAudioClipPath Changed to " + bgMusicMergeInfo.mergedAudioClipPath);
		}
		// Reached only after a native merge.
		audioPaths.add(bgMusicMergeInfo.mergedAudioClipPath);
	}

	// 轮询混音进度
	public static void watchMuxProgress(final int frameCount, final int state) {
		Logger.info("VideoCreator", "VideoCreator.updateMuxUI begin ~ output_frameCnt:" + frameCount);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (VideoCreator.eventHandler != null) {
						while (VideoCreator.muxDone != 1) {
							int progress = VideoMuxer.nativeGetTranscodingRunningInfo();
							Logger.info("JNIMsg",
									"VideoCreator.updateMuxUI mProgress:" + progress
											+ " output_frameCnt:" + frameCount);
							if (progress > 0 && progress < frameCount) {
								// Example: 250 of 1000 frames posts 25.
								VideoCreator.updateProgress(progress * 100 / frameCount, state);
							} else if (progress >= frameCount) {
								return;
							}
							Thread.sleep(200);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Must run before any export step: stores the project every method reads and the handler that
	 * receives progress messages.
	 */
	public static void setProject(EditProject project, Handler reset) {
		editProject = project;

		eventHandler = reset;
	}

	/**
	 * Set true only after startHwMux's exportMain returns; a stopped export leaves it unchanged.
	 */
	public static volatile boolean hwMuxDone;
	public static volatile boolean muxFinished;

	// hardware export, run beside the encoder: lays the audio out meanwhile, then exports once the video is encoded
	public static void startHwMux(Context context, String soundDirectory, String videoClipPath,
			int output_frameCnt, String dstVideoName) {
		// exportMain's hardware branch waits while this is false, so it is cleared before any
		// preparation starts.
		readyForMux = false;
		// Must come before preMux, which appends to the audioPaths created here and reads
		// demuxInfo and originMergeInfo.
		prepareAudioOnly(context, soundDirectory, videoClipPath, output_frameCnt, dstVideoName);
		preMux(context, soundDirectory, videoClipPath, output_frameCnt, dstVideoName);
		readyForMux = true;
		// If the export stops before the video is written, exportMain is skipped and hwMuxDone is
		// left unchanged.
		if (waitForEncodedVideo(videoClipPath)) {
			exportMain(context, soundDirectory, videoClipPath, output_frameCnt, dstVideoName);
			hwMuxDone = true;
		}
	}

	/**
	 * Does no audio preparation itself; it only waits for the encoded file and hands over to
	 * exportMain.
	 */
	public static void startMuxFallback(Context context, String soundDirectory, String videoClipPath,
			int output_frameCnt, String dstVideoName) {
		if (waitForEncodedVideo(videoClipPath)) {
			exportMain(context, soundDirectory, videoClipPath, output_frameCnt, dstVideoName);
		}
	}

	// false when the export stopped before the encoder finished its file
	private static boolean waitForEncodedVideo(String path) {
		// Waits until the renderer reports the export finished and VideoMuxer.trackOf finds a
		// "video/" track in the file, checking every 100 ms. exportMode is checked only while
		// waiting, so a completed file returns true even after the mode is cleared.
		while (!RenderView.exportFinished || VideoMuxer.trackOf(path, "video/") == null) {
			if (!RenderView.exportMode) {
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with false; catching InterruptedException clears the
				// thread's interrupt status.
				return false;
			}
		}
		return true;
	}

}

/**
 * Package-private holder: maxVideoDefaultArea is the floor hasNoVideoClips resets maxVideoArea to,
 * and TRIM_AUDIO_SUFFIX ends the trimmed outputs of demuxAudio, as in 3_trim.aac.
 */
final class Constant {
	public static final int maxVideoDefaultArea = 8;
	public static final String TRIM_AUDIO_SUFFIX = "_trim.aac";
}
