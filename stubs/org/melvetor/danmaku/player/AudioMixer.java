// Stand-in for the PCM part of libffmpeg's audio chain (decode, mix, change volume, re-encode), a native library that
// can't be had here. VideoMuxer lays compressed samples on the timeline itself; mixing sources into one and changing
// a volume need decoding, which this stand-in hands on to the served FFmpeg (org.bytedeco:ffmpeg through JavaCV's
// FFmpegFrameGrabber and FFmpegFrameRecorder). Output: AAC in an MPEG-4 file, as VideoMuxer writes.
package org.melvetor.danmaku.player;

import com.obsavel.videoeditor.tool.Logger;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import java.io.File;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;

class AudioMixer {
	private static final int RATE = 44100, CHANNELS = 2, CHUNK = 2048;

	/** Mixes the sources, each at its volume (1 = unchanged), into output, as long as the longest. */
	static boolean mix(ArrayList<String> inputs, ArrayList<Double> volumes, String output) {
		int n = inputs.size();
		FFmpegFrameGrabber[] in = new FFmpegFrameGrabber[n];
		ShortBuffer[] pending = new ShortBuffer[n];
		try {
			for (int i = 0; i < n; i++) in[i] = grabber(inputs.get(i));
			FFmpegFrameRecorder out = recorder(output);
			float[] sum = new float[CHUNK];
			for (int len = 1; len > 0; ) {
				len = 0;
				Arrays.fill(sum, 0);
				for (int i = 0; i < n; i++) {
					int got = 0;
					while (got < CHUNK && (pending[i] != null && pending[i].hasRemaining() || (pending[i] = next(in[i])) != null)) {
						for (; got < CHUNK && pending[i].hasRemaining(); got++) sum[got] += pending[i].get() * volumes.get(i).floatValue();
					}
					len = Math.max(len, got);
				}
				if (len > 0) out.recordSamples(RATE, CHANNELS, ShortBuffer.wrap(clip(sum, len)));
			}
			out.stop();
			out.release();
			return new File(output).length() > 0;
		} catch (Throwable e) {
			Logger.error("AudioMixer", "mix to " + output + " failed", e);
			return false;
		} finally {
			for (FFmpegFrameGrabber g : in) close(g);
		}
	}

	/**
	 * Scales each laid-out source of path by its volume (0..100, 50 = unchanged), the source lying from its startMs to
	 * its endMs on path's timeline.
	 */
	static boolean applyVolumes(String path, ArrayList<String> volumes, ArrayList<String> startMs, ArrayList<String> endMs) {
		File tmp = new File(path + ".vol.m4a");
		FFmpegFrameGrabber in = null;
		try {
			in = grabber(path);
			FFmpegFrameRecorder out = recorder(tmp.getPath());
			int n = Math.min(volumes.size(), startMs.size());
			long[] from = new long[n], to = new long[n];
			float[] gains = new float[n];
			for (int i = 0; i < n; i++) {
				from[i] = Long.parseLong(startMs.get(i).trim());
				to[i] = Long.parseLong(endMs.get(i).trim());
				gains[i] = Float.parseFloat(volumes.get(i)) / 50;
			}
			long at = 0; // samples (per channel) read
			for (ShortBuffer s; (s = next(in)) != null; ) {
				float[] v = new float[s.remaining()];
				for (int k = 0; k < v.length; k++) {
					long ms = (at + k / CHANNELS) * 1000 / RATE;
					float gain = 1;
					for (int i = 0; i < n; i++) {
						if (ms >= from[i] && ms < to[i]) {
							gain = gains[i];
						}
					}
					v[k] = s.get() * gain;
				}
				out.recordSamples(RATE, CHANNELS, ShortBuffer.wrap(clip(v, v.length)));
				at += v.length / CHANNELS;
			}
			out.stop();
			out.release();
			close(in);
			in = null;
			return tmp.length() > 0 && tmp.renameTo(new File(path));
		} catch (Throwable e) {
			Logger.error("AudioMixer", "volumes not applied to " + path, e);
			tmp.delete();
			return false;
		} finally {
			close(in);
		}
	}

	private static FFmpegFrameGrabber grabber(String path) throws Exception {
		FFmpegFrameGrabber g = new FFmpegFrameGrabber(path);
		g.setSampleRate(RATE);
		g.setAudioChannels(CHANNELS);
		g.setSampleMode(FrameGrabber.SampleMode.SHORT);
		g.start();
		return g;
	}

	private static FFmpegFrameRecorder recorder(String path) throws Exception {
		FFmpegFrameRecorder r = new FFmpegFrameRecorder(path, CHANNELS);
		r.setFormat("mp4");
		r.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
		r.setSampleRate(RATE);
		r.start();
		return r;
	}

	/** The next samples of g (interleaved), or null at its end. */
	private static ShortBuffer next(FFmpegFrameGrabber g) throws Exception {
		Frame f = g.grabSamples();
		return f == null ? null : (ShortBuffer) f.samples[0];
	}

	private static short[] clip(float[] v, int len) {
		short[] s = new short[len];
		for (int k = 0; k < len; k++) s[k] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v[k])));
		return s;
	}

	private static void close(FFmpegFrameGrabber g) {
		try {
			if (g != null) g.release();
		} catch (Exception ignored) {
		}
	}
}
