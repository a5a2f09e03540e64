/*
 * Answers media questions (shown size, rotation, frame rate, key frames, decodable audio, file
 * kind) and storage questions, and exports edits. trimVideo turns a SerializeEditData into parts
 * of {input index, fromUs, toUs} and either copies their samples into one MP4 with copyParts or,
 * for one resized or cropped video part, re-encodes it with transcode. The static trimProgress and
 * aborted fields link these jobs: trimVideo resets both, and the copy and encode loops update
 * progress and stop once nativeAbortTranscoding sets aborted. An instance holds one edit: its
 * constructor checks input and output, and showExportDialog runs trimVideo off the UI thread while
 * polling trimProgress into a dialog.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.StorageRootsUtil;

import app.encode.EncoderSurface;
import engine.media.decoder.MediaCodecDecoder;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.melvetor.danmaku.player.VideoMuxer;
import org.melvetor.danmaku.helper.SystemUtility;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

/**
 * Media tools: file, storage and format checks; metadata, key frames and lossless trim / cut / merge with
 * MediaMetadataRetriever, MediaExtractor and MediaMuxer; and, as an object, the trim export with its progress dialog.
 * GIF export, reverse export and tone change need the ffmpeg library: they go to FfmpegNative.
 */
public class Tools {
	private static final String TAG = "Tools";
	/**
	 * Extensions are compared after ext lowercases them, so entries must be lowercase.
	 */
	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp");
	private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "aac", "m4a", "wav", "ogg", "flac", "amr", "wma", "opus");

	/** No reverse / tone change / GIF job is running. */
	public static volatile boolean reverseIdle = true;
	private static boolean ffmpegLoaded;
	/**
	 * Shared stop flag: set by nativeAbortTranscoding, cleared at the start of each trimVideo, and
	 * polled by the copy and encode loops.
	 */
	private static volatile boolean aborted;
	/**
	 * Percent done of the running trimVideo, read every 200 ms by the dialog poll in
	 * showExportDialog; it is written from the worker thread, hence volatile.
	 */
	private static volatile int trimProgress;

	public enum KeyFrameMode {
		mode_closer
	}

	public interface ExportListener {
		void onExportFinished(String path, MediaDatabase mediaDatabase);
	}

	/**
	 * True only when the edit has a first input that exists on disk and an output path for its
	 * edit type.
	 */
	public boolean exportReady;
	private final SerializeEditData editData;
	private final MediaDatabase mediaDatabase;
	private ExportListener exportListener;

	public Tools(Activity activity, int exportMode, MediaDatabase mediaDatabase, SerializeEditData editData, String editorType) {
		this.mediaDatabase = mediaDatabase;
		this.editData = editData;
		exportReady = editData != null && editData.inputFilePath != null && !editData.inputFilePath.isEmpty()
				&& new File(editData.inputFilePath.get(0)).exists() && outputOf(editData) != null;
	}

	public void setExportListener(ExportListener listener) {
		exportListener = listener;
	}

	/** Runs the export on a thread behind a progress dialog; the listener hears the output file. */
	public void showExportDialog(final Activity activity) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(activity.getString(R.string.export_output_title));
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.show();
		final Handler handler = new Handler(Looper.getMainLooper());
		final Runnable poll = new Runnable() {
			@Override
			public void run() {
				dialog.setProgress(trimProgress);
				// Reposts itself every 200 ms until removeCallbacks in the completion post stops
				// it.
				handler.postDelayed(this, 200);
			}
		};
		handler.post(poll);
		new Thread(() -> {
			final int rc = trimVideo(editData);
			handler.post(() -> {
				handler.removeCallbacks(poll);
				// The poll is removed first, so no later setProgress runs; dismissing is skipped
				// on a finishing activity.
				if (!activity.isFinishing()) dialog.dismiss();
				if (rc != 0) {
					ToastManager.show(activity.getString(R.string.export_output_faild));
				} else if (exportListener != null) {
					// The listener is told the same output path that outputOf chose in the
					// constructor check.
					exportListener.onExportFinished(outputOf(editData), mediaDatabase);
				}
			});
		}).start();
	}

	private static String outputOf(SerializeEditData data) {
		// Join edits (type 2) write to mergeOutputFilePath and all others to trimFilePath; a null
		// or empty list gives null.
		List<String> out = data.editType == 2 ? data.mergeOutputFilePath : data.trimFilePath;
		return out == null || out.isEmpty() ? null : out.get(0);
	}

	/**
	 * Edit data for trimVideo: editType 0 keeps start..end of the first input, 3 cuts it out, 2 joins the inputs.
	 * width x height: the compress size (trimVideo re-encodes to it when it differs from the source's); the GIF path
	 * and flag go to the native GIF export only, which FfmpegNative stands for.
	 */
	public static SerializeEditData buildEditData(Context context, int editType, ArrayList<String> inputs, String outputPath,
			String gifPath, int startMs, int endMs, int width, int height, int flag) {
		SerializeEditData d = new SerializeEditData();
		d.editType = editType;
		d.inputFilePath = new ArrayList<String>(inputs);
		d.inputFileTotalNum = inputs.size();
		// Audio-only copying is chosen from the first input's extension; an empty list counts as
		// not audio.
		d.trimOnlyAudioOrNot = getMediaType(inputs.isEmpty() ? null : inputs.get(0)) == 1 ? 1 : 0;
		d.compressWidth = width;
		d.compressHeight = height;
		if (editType == 2) {
			d.mergeTotalNum = inputs.size();
			d.mergeOutputFilePath = new ArrayList<String>();
			d.mergeOutputFilePath.add(outputPath);
		} else {
			d.trimTotalNum = 1;
			// Slot 0 holds the range, e.g. startMs 2000 and endMs 5000 give start 2000 and
			// duration 3000; the four other slots stay 0.
			d.trimStartTime = new int[] { startMs, 0, 0, 0, 0 };
			d.trimDuration = new int[] { endMs - startMs, 0, 0, 0, 0 };
			d.trimFilePath = new ArrayList<String>();
			d.trimFilePath.add(outputPath);
		}
		return d;
	}

	/** Lossless trim (0), cut-out (3) or join (2; MediaMergeType 1: audio only) by copying samples. 0 on success. */
	public static int trimVideo(SerializeEditData d) {
		if (d == null) return -1;
		aborted = false;
		trimProgress = 0;
		try {
			boolean audioOnly = d.trimOnlyAudioOrNot == 1 || d.MediaMergeType == 1;
			List<long[]> parts = new ArrayList<long[]>(); // {input index, fromUs, toUs}
			String out;
			if (d.editType == 2) {
				// Each input joins whole: Long.MAX_VALUE as the end means every sample until the
				// extractor runs out.
				for (int i = 0; i < d.inputFilePath.size(); i++) parts.add(new long[] { i, 0, Long.MAX_VALUE });
				out = d.mergeOutputFilePath.get(0);
			} else {
				// Milliseconds to microseconds, e.g. start 2000 and duration 3000 give from
				// 2000000 and to 5000000.
				long from = d.trimStartTime[0] * 1000L, to = from + d.trimDuration[0] * 1000L;
				if (d.editType == 3) {
					// Cut-out keeps two parts of the first input, before from and after to, which
					// copyParts joins.
					parts.add(new long[] { 0, 0, from });
					parts.add(new long[] { 0, to, Long.MAX_VALUE });
				} else {
					parts.add(new long[] { 0, from, to });
					// A trimTotalNum above 1 adds further ranges of the same input from slot 1
					// onward, copied after the first.
					for (int i = 1; i < d.trimTotalNum; i++) // multi-cut (5): every range, joined
						parts.add(new long[] { 0, d.trimStartTime[i] * 1000L, (d.trimStartTime[i] + d.trimDuration[i]) * 1000L });
				}
				out = d.trimFilePath.get(0);
				int[] src = getVideoRealWidthHeight(d.inputFilePath.get(0));
				// Re-encodes only when a positive compress width is set, video is kept, there is
				// one part, and the size differs from the shown size or a crop zone is set;
				// otherwise samples are copied.
				if (d.compressWidth > 0 && !audioOnly && parts.size() == 1 && (d.compressWidth != src[0] || d.compressHeight != src[1] || d.cropZone != null)) {
					return transcode(d.inputFilePath.get(0), from, to, d.compressWidth, d.compressHeight, src, d.cropZone, out) ? 0 : -1;
				}
			}
			// Returns 0 only when the copy finished without abort; exceptions in either path are
			// logged and give -1.
			return copyParts(d.inputFilePath, parts, out, audioOnly) ? 0 : -1;
		} catch (Exception e) {
			Logger.error(TAG, "trimVideo failed", e);
			return -1;
		}
	}

	/**
	 * Copies the samples of each part into one MP4, shifting timestamps so the parts follow each
	 * other; tracks come from the first input, and a later input's track t goes to the muxer track
	 * of the first input's track t.
	 */
	private static boolean copyParts(List<String> inputs, List<long[]> parts, String out, boolean audioOnly) throws Exception {
		String first = inputs.get(0);
		MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		MediaExtractor probe = new MediaExtractor();
		probe.setDataSource(first);
		int[] muxTrack = new int[probe.getTrackCount()];
		boolean any = false;
		for (int t = 0; t < muxTrack.length; t++) {
			MediaFormat f = probe.getTrackFormat(t);
			String mime = f.getString(MediaFormat.KEY_MIME);
			// Audio tracks are always taken and video only when not audio-only; other mimes get -1
			// and are skipped.
			boolean take = mime.startsWith("audio/") || !audioOnly && mime.startsWith("video/");
			muxTrack[t] = take ? muxer.addTrack(f) : -1;
			any |= take;
			if (mime.startsWith("video/") && f.containsKey(MediaFormat.KEY_ROTATION)) muxer.setOrientationHint(f.getInteger(MediaFormat.KEY_ROTATION));
		}
		probe.release();
		// With no usable track, the muxer is released unstarted and false is returned.
		if (!any) {
			muxer.release();
			return false;
		}
		muxer.start();
		// One 2 MiB buffer serves every sample; 2 << 20 is 2097152 bytes.
		ByteBuffer buf = ByteBuffer.allocate(2 << 20);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		long offset = 0;
		for (int p = 0; p < parts.size() && !aborted; p++) {
			long[] part = parts.get(p);
			MediaExtractor ex = new MediaExtractor();
			ex.setDataSource(inputs.get((int) part[0]));
			for (int t = 0; t < Math.min(ex.getTrackCount(), muxTrack.length); t++) {
				if (muxTrack[t] >= 0) ex.selectTrack(t);
			}
			// Seeking to the previous sync sample makes the part start on a key frame at or before
			// fromUs.
			ex.seekTo(part[1], MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			// start is the first sample's time, so each part's timestamps begin at offset; total
			// is this input's duration, used for progress.
			long start = Math.max(ex.getSampleTime(), 0), end = offset, total = Math.max(1, durationUs(inputs.get((int) part[0])));
			while (!aborted) {
				int size = ex.readSampleData(buf, 0);
				long pts = ex.getSampleTime();
				// Stops at the end of the input or at the first sample at or after the part's end
				// time.
				if (size < 0 || pts >= part[2]) break;
				int t = ex.getSampleTrackIndex();
				// E.g. offset 5000000, start 8000000 and pts 8040000 give 5040000.
				info.set(0, size, offset + pts - start, (ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
						? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
				muxer.writeSampleData(muxTrack[t], buf, info);
				end = Math.max(end, info.presentationTimeUs);
				// Each part has an equal share of 100: part index 1 of 2, halfway through its
				// input, gives (100 + 50) / 2 = 75.
				trimProgress = (int) ((p * 100 + Math.min(pts, total) * 100 / total) / parts.size());
				ex.advance();
			}
			ex.release();
			// The next part starts 1000 µs after the latest written timestamp, so timestamps keep
			// increasing.
			offset = end + 1000;
		}
		muxer.stop();
		muxer.release();
		trimProgress = 100;
		return !aborted;
	}

	/**
	 * Re-encodes fromUs..toUs of in to H.264 at w x h (as shown) through a GL blit, the audio track copied; zone
	 * {x, y, w, h} (as shown) is the part of the source drawn, null the whole frame.
	 */
	private static boolean transcode(String in, long fromUs, long toUs, int w, int h, int[] src, int[] zone, String out) throws Exception {
		// Frame rate from slot 4 of getVideoRealWidthHeight, or 25 when that is zero.
		int fps = src[4] > 0 ? src[4] : 25;
		// The zone as fractions of the shown size, e.g. zone {100, 0, 360, 640} on 720x1280 gives
		// {0.139, 0, 0.5, 0.5}.
		float[] c = zone == null ? new float[] { 0, 0, 1, 1 }
				: new float[] { zone[0] / (float) src[0], zone[1] / (float) src[1], zone[2] / (float) src[0], zone[3] / (float) src[1] };
		// Each 90-degree step maps the fractions toward the stored orientation, e.g. at rotation
		// 90 {0.1, 0.2, 0.3, 0.4} becomes {0.2, 0.6, 0.4, 0.3}; at 270 the step runs three times.
		for (int r = src[2]; r % 360 > 0; r -= 90) c = new float[] { c[1], 1 - c[0] - c[2], c[3], c[2] }; // the zone in the stored frame
		// The encoder works in the stored orientation, so a 90 or 270 rotation swaps the target
		// size; the orientation hint rotates it back on playback.
		if (src[2] % 180 != 0) {
			int t = w;
			w = h;
			h = t;
		}
		// Both sides are rounded down to even, e.g. 721 becomes 720.
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w & ~1, h & ~1);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		// The bit rate is 0.1 bit per pixel per frame: 1280x720 at 30 fps gives 2764800.
		format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (w * h * fps * 0.1f));
		format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		MediaCodec enc = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		enc.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		EncoderSurface egl = new EncoderSurface(enc.createInputSurface());
		enc.start();
		egl.makeCurrent();
		MediaCodecDecoder dec = new MediaCodecDecoder();
		MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		muxer.setOrientationHint(src[2]);
		MediaFormat audio = VideoMuxer.trackOf(in, "audio/");
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int videoTrack = -1, audioTrack = -1;
		boolean muxing = false;
		try {
			int p = GLES20.glCreateProgram();
			// The vertex shader maps the full-screen quad into the zone and then through the
			// SurfaceTexture matrix; the fragment shader samples the decoder's external texture.
			String[] glsl = { "attribute vec4 pos;uniform mat4 st;uniform vec4 zone;varying vec2 uv;"
					+ "void main(){gl_Position=pos;uv=(st*vec4(zone.xy+(pos.xy*0.5+0.5)*zone.zw,0,1)).xy;}",
					"#extension GL_OES_EGL_image_external : require\nprecision mediump float;varying vec2 uv;uniform samplerExternalOES tex;"
							+ "void main(){gl_FragColor=texture2D(tex,uv);}" };
			for (int i = 0; i < 2; i++) {
				int s = GLES20.glCreateShader(i == 0 ? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER);
				GLES20.glShaderSource(s, glsl[i]);
				GLES20.glCompileShader(s);
				GLES20.glAttachShader(p, s);
			}
			GLES20.glLinkProgram(p);
			GLES20.glUseProgram(p);
			// The y origin is flipped, e.g. y 0.2 with height 0.3 becomes 0.5.
			GLES20.glUniform4f(GLES20.glGetUniformLocation(p, "zone"), c[0], 1 - c[1] - c[3], c[2], c[3]); // GL's y goes up
			FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
			quad.put(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 }).position(0);
			int a = GLES20.glGetAttribLocation(p, "pos");
			GLES20.glEnableVertexAttribArray(a);
			GLES20.glVertexAttribPointer(a, 2, GLES20.GL_FLOAT, false, 0, quad);
			float[] st = new float[16];
			// A video that fails to load starts with end set, so no frame is drawn and the encoder
			// is only drained.
			boolean end = !dec.loadVideo(in);
			dec.setStartTime(fromUs);
			dec.setEndTime(toUs);
			while (true) {
				if (!end) {
					while (!dec.hasFrame()) dec.requestFrame();
					long pts = dec.getVideoPts();
					// A negative pts ends the input, as does an abort; both signal end of stream
					// to the encoder.
					end = pts < 0 || aborted;
					if (end) {
						enc.signalEndOfInputStream();
					} else {
						dec.getSurfaceTexture().updateTexImage();
						dec.getSurfaceTexture().getTransformMatrix(st);
						GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(p, "st"), 1, false, st, 0);
						GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
						// Presentation time relative to fromUs, in nanoseconds, e.g. pts 2500000
						// with fromUs 2000000 gives 500000000.
						egl.swap((pts - fromUs) * 1000);
						trimProgress = (int) ((pts - fromUs) * 100 / Math.max(1, toUs - fromUs));
					}
					dec.releaseFrame();
				}
				for (int idle = 0; ; ) {
					// While frames still come in, the drain only polls; after end, it waits 10 ms
					// per try and gives up after 300 empty tries or at end of stream.
					int o = enc.dequeueOutputBuffer(info, end ? 10000 : 0);
					if (o == MediaCodec.INFO_TRY_AGAIN_LATER) {
						if (!end || ++idle > 300) break;
					} else if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						// The muxer starts once the encoder's output format is known, and the
						// audio track is added then too, since tracks can't be added after start.
						videoTrack = muxer.addTrack(enc.getOutputFormat());
						audioTrack = audio == null ? -1 : muxer.addTrack(audio);
						muxer.start();
						muxing = true;
					} else if (o >= 0) {
						// Codec config buffers, and anything before the muxer starts, are dropped;
						// every output buffer is still released.
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxing) {
							muxer.writeSampleData(videoTrack, enc.getOutputBuffer(o), info);
						}
						enc.releaseOutputBuffer(o, false);
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
					}
				}
				if (end) break;
			}
			// Audio is copied only after all video is written, over the same fromUs..toUs range.
			if (muxing && audioTrack >= 0 && !aborted) {
				VideoMuxer.copy(in, "audio/", fromUs, toUs, 0, muxer, audioTrack, null, ByteBuffer.allocate(1 << 18), false);
			}
		} finally {
			dec.stop();
			enc.stop();
			enc.release();
			egl.release();
			// stop is called only after start, since MediaMuxer.stop on an unstarted muxer throws.
			if (muxing) muxer.stop();
			muxer.release();
		}
		trimProgress = 100;
		return muxing && !aborted;
	}

	private static long durationUs(String path) {
		// The metadata duration in milliseconds, turned into microseconds; 0 when it can't be
		// read.
		return getVideoRealWidthHeight(path)[3] * 1000L;
	}

	/** {width, height (as shown), rotation, duration ms, frame rate, audio codec (86017 MP3, 86018 AAC, 0 other)}. */
	public static int[] getVideoRealWidthHeight(String path) {
		// A slot stays 0 when its value can't be read, and failures are logged, not thrown.
		int[] r = new int[6];
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(path);
			r[0] = parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			r[1] = parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			r[2] = parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			r[3] = parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			// Width and height swap at 90 or 270 degrees, so slots 0 and 1 give the size as shown.
			if (r[2] % 180 != 0) {
				int w = r[0];
				r[0] = r[1];
				r[1] = w;
			}
			r[4] = Math.round(getVideoFPS(path));
			MediaExtractor ex = new MediaExtractor();
			ex.setDataSource(path);
			for (int t = 0; t < ex.getTrackCount(); t++) {
				String mime = ex.getTrackFormat(t).getString(MediaFormat.KEY_MIME);
				// A later audio track of a listed type overwrites an earlier one's code.
				if (MediaFormat.MIMETYPE_AUDIO_MPEG.equals(mime)) r[5] = 86017;
				else if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) r[5] = 86018;
			}
			ex.release();
		} catch (Exception e) {
			Logger.error(TAG, "getVideoRealWidthHeight " + path + ": " + e);
		} finally {
			try {
				mmr.release();
			} catch (Exception ignored) {
			}
		}
		return r;
	}

	private static int parse(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Frame rate of the video track (frame count / duration when the file doesn't say); 25 when unknown. */
	public static float getVideoFPS(String path) {
		MediaExtractor ex = new MediaExtractor();
		try {
			ex.setDataSource(path);
			for (int t = 0; t < ex.getTrackCount(); t++) {
				MediaFormat f = ex.getTrackFormat(t);
				if (!f.getString(MediaFormat.KEY_MIME).startsWith("video/")) continue;
				// A stated rate wins; otherwise every sample is counted, e.g. 300 samples with the
				// last at 9900000 µs give about 30.3.
				if (f.containsKey(MediaFormat.KEY_FRAME_RATE)) return f.getNumber(MediaFormat.KEY_FRAME_RATE).floatValue();
				ex.selectTrack(t);
				int frames = 0;
				long last = 0;
				for (; ex.getSampleTime() >= 0; ex.advance(), frames++) last = ex.getSampleTime();
				// Only the first video track is used; a track with no sample past 0 gives 25.
				return last > 0 ? frames * 1000000f / last : 25f;
			}
		} catch (Exception e) {
			Logger.error(TAG, "getVideoFPS " + path + ": " + e);
		} finally {
			ex.release();
		}
		return 25f;
	}

	/** The key frame (ms) nearest to timeMs, so that a lossless trim starts where asked. */
	public static int getKeyFrameTime(String path, int timeMs, KeyFrameMode mode) {
		MediaExtractor ex = new MediaExtractor();
		try {
			ex.setDataSource(path);
			for (int t = 0; t < ex.getTrackCount(); t++) {
				if (ex.getTrackFormat(t).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
					ex.selectTrack(t);
					// SEEK_TO_CLOSEST_SYNC picks the sync sample nearest the time, before or after
					// it; with no sample, timeMs is returned unchanged.
					ex.seekTo(timeMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
					long us = ex.getSampleTime();
					return us < 0 ? timeMs : (int) (us / 1000);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "getKeyFrameTime " + path + ": " + e);
		} finally {
			ex.release();
		}
		return timeMs;
	}

	/** 1 when the file has an audio track the device can decode, 0 when not. */
	public static int AudioIsValidOrNot(String path, String tmpDir) {
		MediaExtractor ex = new MediaExtractor();
		try {
			ex.setDataSource(path);
			MediaCodecList codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
			for (int t = 0; t < ex.getTrackCount(); t++) {
				MediaFormat f = ex.getTrackFormat(t);
				// Any audio track with a matching decoder in the regular codec list is enough.
				if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/") && codecs.findDecoderForFormat(f) != null) {
					return 1;
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "AudioIsValidOrNot " + path + ": " + e);
		} finally {
			ex.release();
		}
		return 0;
	}

	/** Loads the ffmpeg library (FfmpegNative: the served FFmpeg). */
	public static void loadFfmpegLibrary() {
		if (!ffmpegLoaded) {
			ffmpegLoaded = FfmpegNative.load(FileManager.getFfmpegLibPath(0));
		}
	}

	public static void nativeVideoToGIF(SerializeEditData data) {
		// reverseIdle is false for the length of the call, which runs on the caller's thread.
		reverseIdle = false;
		if (!FfmpegNative.videoToGif(data)) Logger.error(TAG, "GIF export needs the ffmpeg library");
		reverseIdle = true;
	}

	public static void nativeAbortTranscoding() {
		// Sets the shared flag for the media-codec loops as well as aborting the native job.
		aborted = true;
		FfmpegNative.abort();
	}

	/** Plays the audio of the inputs at rate (pitch and tempo); reports to handler as what 5 (progress, max, done). */
	public static void startAudioChangeTone(Activity activity, Handler handler, ArrayList<String> inputs, String output,
			int startMs, int endMs, double rate) {
		runNative(handler, progress -> FfmpegNative.changeTone(inputs, output, startMs, endMs, rate, progress));
	}

	/** Writes the inputs' start..end played backwards to output; reports to handler as what 5 (progress, max, done). */
	public static void startReverseExport(Activity activity, Handler handler, ArrayList<String> inputs, String output,
			int startMs, int endMs, int mode, int width, int height, String tmpDir, boolean withAudio) {
		runNative(handler, progress -> FfmpegNative.reverse(inputs, output, startMs, endMs, mode, width, height, tmpDir, withAudio,
				progress));
	}

	private interface NativeJob {
		boolean run(IntConsumer progress);
	}

	/** Runs job on a thread; its progress (percent) and its end go to handler as what 5 (progress, 100, done). */
	private static void runNative(final Handler handler, final NativeJob job) {
		reverseIdle = false;
		new Thread(() -> {
			final int[] shown = { 0 };
			boolean done = job.run(p -> {
				// Only rising values below 100 are sent, e.g. 5, 5, 12 sends 5 and 12; arg1 is the
				// percent, arg2 is 100 and obj is false.
				if (handler != null && p > shown[0] && p < 100) handler.sendMessage(handler.obtainMessage(5, shown[0] = p, 100, false));
			});
			if (!done) Logger.error(TAG, "reverse / tone change failed");
			// reverseIdle is back to true before the final message, so the handler sees the job as
			// ended.
			reverseIdle = true;
			// The final message carries 100 and true on success, or 0 and false on failure.
			if (handler != null) handler.sendMessage(handler.obtainMessage(5, done ? 100 : 0, 100, done));
		}).start();
	}

	/** storageType 1: the device storage, 2: the removable SD card. */
	private static String storagePath(int storageType) {
		return storageType == 2 ? FileManager.getExternalSdCardDir() : FileManager.getExternalStorageRoot();
	}

	/** Free bytes on storageType. */
	public static long getFreeSpace(int storageType) {
		try {
			return new StatFs(storagePath(storageType)).getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getFreeSpaceKb(int storageType) {
		return getFreeSpace(storageType) / 1024;
	}

	/** Total bytes of storageType. */
	public static long getSdCardTotalSize(int storageType) {
		try {
			return new StatFs(storagePath(storageType)).getTotalBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Root of a removable SD card, or null. */
	public static String getExternalSdCardPath() {
		File card = StorageRootsUtil.getStorageRoots().get("externalSdCard");
		return card == null ? null : card.getAbsolutePath();
	}

	/** Logs the space check of an export (KB). */
	public static void showExportSpaceInfo(long freeKb, long needKb, int width, int height, long inputKb) {
		Logger.info(TAG, "export space: free " + freeKb + " KB, need " + needKb + " KB, size " + width + "x" + height
				+ ", input " + inputKb + " KB");
	}

	public static boolean isDebuggable(Context context) {
		Context c = context != null ? context : VideoEditorApplication.getInstance();
		return c != null && (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	private static String ext(String path) {
		int dot = path == null ? -1 : path.lastIndexOf('.');
		// The text after the last dot, lowercased, e.g. a.tar.GZ gives gz; a missing dot or a null
		// path gives no extension.
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static boolean isGif(String path) {
		return ext(path).equals("gif");
	}

	public static boolean isImageFile(String path) {
		return IMAGE_TYPES.contains(ext(path));
	}

	/** A file none of the editor's video, image or audio formats. */
	public static boolean isOtherVideoFile(String path) {
		// Video support is decided by SystemUtility.isSupVideoFormat on the extension.
		return !SystemUtility.isSupVideoFormat(ext(path)) && !isImageFile(path) && !AUDIO_TYPES.contains(ext(path));
	}

	/** 0 video, 1 audio, 2 image, -1 other. */
	public static int getMediaType(String path) {
		String e = ext(path);
		// Checks run video, then audio, then image, so an extension in more than one list takes
		// the first match.
		return SystemUtility.isSupVideoFormat(e) ? 0 : AUDIO_TYPES.contains(e) ? 1 : IMAGE_TYPES.contains(e) ? 2 : -1;
	}

	public static float scaleFontSize(float size, float scale) {
		return size * scale;
	}
}
