/*
 * All state is static, so one export runs at a time, in the order newEncFile, setWidth, setHeight
 * and setFPS, then prepareEncode, then one encodeFrame call per frame, then endEncode. Each frame
 * is converted into the yuv array and copied into the codec's input image. After each frame, drain
 * moves any finished output into the muxer, whose track is only added once the codec reports its
 * output format. A failure in prepareEncode leaves codec null, so every later frame is refused
 * with false.
 */
package hl.productor.fxlib;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * The software-path export encoder: frames read back from GL (RGB565 or RGBA, bottom row first) are turned into
 * YUV 4:2:0 in the encoding buffer and encoded to H.264 with MediaCodec into an MP4 file written by MediaMuxer.
 */
public class VideoEncoder {
	private static final String TAG = "JNIMsg";

	private static String path;
	private static int width, height;
	/**
	 * Frames per second, 25 until setFPS; it sets the bit rate, the frame rate in the format and
	 * each frame's timestamp.
	 */
	private static float fps = 25.0f;
	private static byte[] yuv;
	private static MediaCodec codec;
	private static MediaMuxer muxer;
	/**
	 * -1 until the codec reports its output format and drain adds the track; writing samples and
	 * muxer.stop both wait for it.
	 */
	private static int track = -1;
	private static long frameIndex;
	/**
	 * volatile, so an AbortEncode made on another thread is seen by the next encodeFrame.
	 */
	private static volatile boolean aborted;
	/**
	 * Reused by every dequeueOutputBuffer call; it holds the flags and size of the buffer just
	 * taken.
	 */
	private static final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

	public static void newEncFile(String file) {
		path = file;
	}

	public static void setWidth(int w) {
		width = w;
	}

	public static void setHeight(int h) {
		height = h;
	}

	public static void setFPS(float f) {
		fps = f;
	}

	public static void AllocEncodingBuffer(int size) {
		// Grows only: an existing buffer of at least size bytes is kept.
		if (yuv == null || yuv.length < size) {
			yuv = new byte[size];
		}
	}

	public static boolean isEncodingBufferAllocated() {
		return yuv != null;
	}

	public static void ReleaseEncodingBuffer() {
		yuv = null;
	}

	/** quality 1 doubles the bit rate; rotate 1 marks the picture to be shown turned by 90 degrees. */
	public static void prepareEncode(int quality, int rotate) {
		aborted = false;
		frameIndex = 0;
		track = -1;
		// I420 needs a full Y plane and two quarter-size planes: 1280×720 gives 921600 + 2 ×
		// 230400 = 1382400 bytes.
		AllocEncodingBuffer(width * height * 3 / 2);
		try {
			MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
			// 0.1 bits per pixel per frame, or 0.2 at quality 1: 1280×720 at 25 fps gives 2304000
			// or 4608000 bit/s.
			format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (width * height * fps * (quality == 1 ? 0.2f : 0.1f)));
			format.setFloat(MediaFormat.KEY_FRAME_RATE, fps);
			// One key frame every second.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			new File(path).getParentFile().mkdirs();
			muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			if (rotate == 1) {
				muxer.setOrientationHint(90);
			}
		} catch (Exception e) {
			Logger.error(TAG, "VideoEncoder.prepareEncode failed", e);
			// This leaves codec null, so encodeFrame refuses every frame that follows.
			release();
		}
	}

	public static boolean encodeFramefromRgb565(ByteBuffer rgb) {
		return encodeFrame(rgb, 2);
	}

	public static boolean encodeFramefromRgb32(ByteBuffer rgb) {
		return encodeFrame(rgb, 4);
	}

	private static boolean encodeFrame(ByteBuffer rgb, int bpp) {
		if (codec == null || aborted || yuv == null) {
			return false;
		}
		try {
			toYuv(rgb, bpp);
			// Waits up to 100 ms for an input buffer; without one, the frame is dropped and
			// frameIndex is not advanced.
			int in = codec.dequeueInputBuffer(100000);
			if (in < 0) {
				return false;
			}
			copyToImage(codec.getInputImage(in));
			// Timestamps are in microseconds and come from the frame count: frame 50 at 25 fps is
			// at 2000000.
			codec.queueInputBuffer(in, 0, width * height * 3 / 2, (long) (frameIndex++ * 1000000L / fps), 0);
			// A non-blocking drain after each frame, so finished output does not pile up inside
			// the codec.
			drain(false);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "VideoEncoder.encodeFrame failed", e);
			return false;
		}
	}

	/** I420 into yuv, rows flipped (GL reads the bottom row first). */
	private static void toYuv(ByteBuffer rgb, int bpp) {
		int cw = width / 2, uOff = width * height, vOff = uOff + cw * (height / 2);
		for (int y = 0; y < height; y++) {
			// Output row y reads input row height-1-y, so the first row in the buffer becomes the
			// bottom of the picture.
			int row = (height - 1 - y) * width * bpp;
			for (int x = 0; x < width; x++) {
				int i = row + x * bpp, r, g, b;
				if (bpp == 2) {
					// Two bytes, low byte first; the 5-6-5 fields are widened to 8 bits by a
					// shift, so 0xFFFF gives 248, 252, 248.
					int p = (rgb.get(i) & 0xff) | (rgb.get(i + 1) & 0xff) << 8;
					r = (p >> 11 & 0x1f) << 3;
					g = (p >> 5 & 0x3f) << 2;
					b = (p & 0x1f) << 3;
				} else {
					r = rgb.get(i) & 0xff;
					g = rgb.get(i + 1) & 0xff;
					b = rgb.get(i + 2) & 0xff;
				}
				// BT.601 integer formulas with studio range: white gives Y 235 with U and V at
				// 128, and black gives Y 16.
				yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				// One chroma sample per 2×2 block, taken from its top-left pixel; with an odd
				// width or height, the last column or row adds none. For example, width 5 gives cw
				// 2, so x 4 is skipped.
				if ((x & 1) == 0 && (y & 1) == 0 && x / 2 < cw && y / 2 < height / 2) {
					int c = y / 2 * cw + x / 2;
					yuv[uOff + c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					yuv[vOff + c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
	}

	private static void copyToImage(Image image) {
		Image.Plane[] planes = image.getPlanes();
		int cw = width / 2, ch = height / 2;
		int[] offsets = { 0, width * height, width * height + cw * ch };
		for (int p = 0; p < 3; p++) {
			int w = p == 0 ? width : cw, h = p == 0 ? height : ch;
			ByteBuffer dst = planes[p].getBuffer();
			int rowStride = planes[p].getRowStride(), pixelStride = planes[p].getPixelStride();
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Absolute puts follow each plane's row and pixel stride, which may differ
					// from the packed layout of yuv.
					dst.put(y * rowStride + x * pixelStride, yuv[offsets[p] + y * w + x]);
				}
			}
		}
	}

	private static void drain(boolean end) {
		while (true) {
			// At the end of the stream it waits 10 ms per try and loops until the end-of-stream
			// buffer arrives; mid-stream it returns as soon as nothing is ready.
			int out = codec.dequeueOutputBuffer(info, end ? 10000 : 0);
			if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!end) return;
			} else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				track = muxer.addTrack(codec.getOutputFormat());
				muxer.start();
			} else if (out >= 0) {
				// Codec config buffers are skipped, since the format passed to addTrack already
				// carries them; nothing is written before the track exists.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
					muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
				}
				codec.releaseOutputBuffer(out, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
			}
		}
	}

	public static void endEncode() {
		if (codec == null) {
			return;
		}
		try {
			// After an abort, no end-of-stream buffer is queued and the codec is only released.
			if (!aborted) {
				int in = codec.dequeueInputBuffer(100000);
				if (in >= 0) {
					codec.queueInputBuffer(in, 0, 0, (long) (frameIndex * 1000000L / fps), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					drain(true);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "VideoEncoder.endEncode failed", e);
		}
		release();
	}

	/** The next frame is refused, so the export ends (and endEncode closes the file). */
	public static void AbortEncode() {
		aborted = true;
	}

	private static void release() {
		try {
			if (codec != null) {
				codec.stop();
				codec.release();
			}
			if (muxer != null) {
				// MediaMuxer.stop throws if start was never called, which is the case while track
				// is still -1.
				if (track >= 0) muxer.stop();
				muxer.release();
			}
		} catch (Exception e) {
			Logger.error(TAG, "VideoEncoder.release: " + e);
		}
		codec = null;
		muxer = null;
	}
}
