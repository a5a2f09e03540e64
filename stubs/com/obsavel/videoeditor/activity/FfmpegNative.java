// Stand-in for the native ffmpeg library (files/libffmpeg.so, libffmpegv6.so) that the first commit wrapped, which
// can't be had here. It hands on to the served FFmpeg (org.bytedeco:ffmpeg through JavaCV's FFmpegFrameGrabber and
// FFmpegFrameRecorder) for the jobs Android's media APIs don't do: reverse export and audio tone (rate) change.
// Video to GIF is reached by no job: it still reports false.
package com.obsavel.videoeditor.activity;

import com.obsavel.videoeditor.tool.Logger;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.ffmpeg.global.swresample;
import org.bytedeco.ffmpeg.global.swscale;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.dradelor.videoeditor.database.SerializeEditData;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.function.IntConsumer;

final class FfmpegNative {
	private static final int RATE = 44100, CHANNELS = 2;
	private static volatile boolean aborted;

	/** Whether FFmpeg's libraries (codecs, formats, scaler, resampler) load; the path of the app's own is not needed. */
	static boolean load(String libraryPath) {
		try {
			Loader.load(avformat.class);
			Loader.load(swscale.class);
			Loader.load(swresample.class);
			avutil.av_log_set_level(avutil.AV_LOG_ERROR);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	static boolean videoToGif(SerializeEditData data) {
		return false;
	}

	/**
	 * Writes startMs..endMs of the inputs (one after the other; endMs 0: to the end) to output at width x height (as
	 * shown), its frames and, withAudio, its audio in reverse order. The decoded frames wait in tmpDir. mode: the one
	 * mode the app asks for (1, frames and audio reversed together).
	 */
	static boolean reverse(ArrayList<String> inputs, String output, int startMs, int endMs, int mode, int width,
			int height, String tmpDir, boolean withAudio, IntConsumer progress) {
		if (!load(null)) return false;
		aborted = false;
		File video = null, audio = null;
		try {
			new File(tmpDir).mkdirs();
			video = File.createTempFile("reverse", ".bgr", new File(tmpDir));
			audio = File.createTempFile("reverse", ".pcm", new File(tmpDir));
			long from = startMs * 1000L, to = endOf(inputs, endMs), offset = 0;
			double rotation = 0, fps = 0;
			int w = width, h = height;
			ArrayList<Long> times = new ArrayList<Long>();
			long samples = 0;
			try (RandomAccessFile v = new RandomAccessFile(video, "rw"); RandomAccessFile a = new RandomAccessFile(audio, "rw")) {
				for (String in : inputs) {
					FFmpegFrameGrabber g = new FFmpegFrameGrabber(in);
					g.start();
					if (fps == 0) {
						rotation = g.getDisplayRotation();
						fps = g.getFrameRate() > 0 ? g.getFrameRate() : 25;
						if (Math.round(rotation) % 180 != 0) {
							w = height;
							h = width;
						}
					}
					g.stop();
					g.setImageWidth(w);
					g.setImageHeight(h);
					g.setPixelFormat(avutil.AV_PIX_FMT_BGR24);
					g.setSampleRate(RATE);
					g.setAudioChannels(CHANNELS);
					g.setSampleMode(FrameGrabber.SampleMode.SHORT);
					g.start();
					byte[] row = new byte[w * 3];
					for (Frame f; !aborted && (f = g.grab()) != null; ) {
						long t = offset + f.timestamp;
						// the decoder's pictures come out behind the audio: only a picture past the end ends the range
						if (t >= to && f.image != null) break;
						if (t < from || t >= to) continue;
						if (f.image != null) {
							ByteBuffer img = (ByteBuffer) f.image[0];
							for (int y = 0; y < h; y++) {
								img.position(y * f.imageStride);
								img.get(row);
								v.write(row);
							}
							times.add(t);
						} else if (f.samples != null && withAudio) {
							ShortBuffer s = (ShortBuffer) f.samples[0];
							ByteBuffer b = ByteBuffer.allocate(s.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN);
							b.asShortBuffer().put(s);
							a.write(b.array());
							samples += b.capacity() / 2 / CHANNELS;
						}
						progress.accept((int) ((t - from) * 50 / Math.max(1, to - from)));
					}
					offset += g.getLengthInTime();
					g.stop();
					g.release();
				}
				if (times.isEmpty() || aborted) return false;
				FFmpegFrameRecorder r = new FFmpegFrameRecorder(output, w, h, samples > 0 ? CHANNELS : 0);
				r.setFormat("mp4");
				r.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
				r.setVideoQuality(2);
				r.setFrameRate(fps);
				r.setDisplayRotation(rotation);
				r.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
				r.setSampleRate(RATE);
				r.start();
				long last = times.get(times.size() - 1), audioEnd = samples;
				Frame frame = new Frame(w, h, Frame.DEPTH_UBYTE, 3, w * 3);
				byte[] bgr = new byte[w * h * 3];
				for (int i = times.size() - 1; i >= 0 && !aborted; i--) {
					long ts = last - times.get(i);
					// the audio, from its end, up to this frame (all that is left with the last)
					for (int n; audioEnd > 0 && (i == 0 || (samples - audioEnd) * 1000000L / RATE <= ts); audioEnd -= n) {
						n = (int) Math.min(1024, audioEnd);
						byte[] b = new byte[n * CHANNELS * 2];
						a.seek((audioEnd - n) * CHANNELS * 2);
						a.readFully(b);
						short[] s = new short[n * CHANNELS];
						ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
						short[] back = new short[s.length];
						for (int k = 0; k < n; k++) System.arraycopy(s, (n - 1 - k) * CHANNELS, back, k * CHANNELS, CHANNELS);
						r.recordSamples(RATE, CHANNELS, ShortBuffer.wrap(back));
					}
					v.seek((long) i * bgr.length);
					v.readFully(bgr);
					((ByteBuffer) frame.image[0]).clear();
					((ByteBuffer) frame.image[0]).put(bgr);
					if (ts * fps / 1000000 >= r.getFrameNumber()) r.setTimestamp(ts);
					r.record(frame);
					progress.accept(50 + (times.size() - i) * 50 / times.size());
				}
				r.stop();
				r.release();
			}
			return !aborted && new File(output).length() > 0;
		} catch (Exception e) {
			Logger.error("FfmpegNative", "reverse failed", e);
			return false;
		} finally {
			if (video != null) video.delete();
			if (audio != null) audio.delete();
		}
	}

	/** Writes the audio of startMs..endMs of the inputs (endMs 0: to the end) played at rate: pitch and tempo. */
	static boolean changeTone(ArrayList<String> inputs, String output, int startMs, int endMs, double rate,
			IntConsumer progress) {
		if (!load(null)) return false;
		aborted = false;
		try {
			long from = startMs * 1000L, to = endOf(inputs, endMs), offset = 0;
			FFmpegFrameRecorder r = new FFmpegFrameRecorder(output, CHANNELS);
			r.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
			r.setSampleRate(RATE);
			r.start();
			for (String in : inputs) {
				FFmpegFrameGrabber g = new FFmpegFrameGrabber(in);
				g.setSampleRate(RATE);
				g.setAudioChannels(CHANNELS);
				g.setSampleMode(FrameGrabber.SampleMode.SHORT);
				g.start();
				for (Frame f; !aborted && (f = g.grabSamples()) != null; ) {
					long t = offset + f.timestamp;
					if (t >= to) break;
					if (t < from) continue;
					// the samples, said to be at RATE * rate, are resampled to RATE: faster and higher, or slower and lower
					r.recordSamples((int) Math.round(RATE * rate), CHANNELS, f.samples);
					progress.accept((int) ((t - from) * 100 / Math.max(1, to - from)));
				}
				offset += g.getLengthInTime();
				g.stop();
				g.release();
			}
			r.stop();
			r.release();
			return !aborted && new File(output).length() > 0;
		} catch (Exception e) {
			Logger.error("FfmpegNative", "tone change failed", e);
			return false;
		}
	}

	static void abort() {
		aborted = true;
	}

	/** endMs in µs, or the inputs' whole length when 0. */
	private static long endOf(ArrayList<String> inputs, int endMs) throws Exception {
		if (endMs > 0) return endMs * 1000L;
		long total = 0;
		for (String in : inputs) {
			FFmpegFrameGrabber g = new FFmpegFrameGrabber(in);
			g.start();
			total += g.getLengthInTime();
			g.stop();
			g.release();
		}
		return total;
	}
}
