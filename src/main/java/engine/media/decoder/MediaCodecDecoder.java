/*
 * Callers load a clip on a GL thread, set the time window, then call requestFrame() repeatedly
 * until hasFrame() is true, read getVideoPts(), use the texture and call releaseFrame() before
 * asking for the next frame. Decoder output and the SurfaceTexture callback meet through
 * frameLock, since the callback can come on another thread. stop() frees the codec, extractor,
 * surfaces and texture.
 */
package engine.media.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.Surface;

import com.obsavel.videoeditor.tool.Logger;

import hl.productor.fxlib.FxFrame;

/**
 * Hardware decoding of one video clip for the export: MediaExtractor feeds a MediaCodec decoder that renders into a
 * SurfaceTexture on an OES texture of the calling GL thread. requestFrame() decodes until a frame inside
 * [startTime, endTime] is on the texture; getVideoPts() is then its time, or -1 once the clip is done.
 */
public class MediaCodecDecoder implements SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = "MediaCodecDecoder";
	private static final int ERROR_MSG = 23;

	/** Rotation of the loaded clip: 0, 90, 180 or -90. */
	public static int rotation;

	public int width, height;
	/**
	 * These start equal to width and height and shrink to the crop rectangle when the decoder
	 * reports one.
	 */
	public int outWidth, outHeight;

	private MediaExtractor extractor;
	private MediaCodec codec;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	private FxFrame frame;
	private int textureId;
	private Handler uiHandler;
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	private long startTimeUs, endTimeUs = Long.MAX_VALUE;
	private long videoPts = -1;
	private boolean inputDone, outputDone, frameReady;
	private final Object frameLock = new Object();
	private boolean frameAvailable;

	public void setUiHandler(Handler handler) {
		uiHandler = handler;
	}

	/**
	 * Needs a current GL context on the calling thread for the texture calls, and decodes only the
	 * first video track. On any failure outputDone is set, so requestFrame() reports the end (-1)
	 * at once, and ERROR_MSG reaches the handler only if setUiHandler ran first.
	 */
	public boolean loadVideo(String path) {
		try {
			extractor = new MediaExtractor();
			extractor.setDataSource(path);
			MediaFormat format = null;
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat f = extractor.getTrackFormat(i);
				if (f.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
					extractor.selectTrack(i);
					format = f;
					break;
				}
			}
			if (format == null) {
				throw new IllegalArgumentException("no video track in " + path);
			}
			width = outWidth = format.getInteger(MediaFormat.KEY_WIDTH);
			height = outHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
			int r = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
			rotation = r == 270 ? -90 : r;
			int[] tex = new int[1];
			GLES20.glGenTextures(1, tex, 0);
			textureId = tex[0];
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			surfaceTexture = new SurfaceTexture(textureId);
			surfaceTexture.setOnFrameAvailableListener(this);
			surface = new Surface(surfaceTexture);
			codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			codec.configure(format, surface, null, 0);
			codec.start();
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "loadVideo " + path + " failed", e);
			outputDone = true;
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(ERROR_MSG);
			}
			return false;
		}
	}

	public void setStartTime(long us) {
		startTimeUs = us;
		if (extractor != null) {
			// Seeking to the previous sync frame lets decoding start on a key frame; frames before
			// the start are decoded but not rendered, so a start of 5,000,000 us with a key frame
			// at 4,000,000 us drops one second. Called before loadVideo, it only stores the time.
			extractor.seekTo(us, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
		}
	}

	public void setEndTime(long us) {
		endTimeUs = us;
	}

	/** Feeds the decoder and renders the next frame at or after the start time (or marks the end). */
	public void requestFrame() {
		// frameReady latches: further calls do nothing until releaseFrame(), so a ready frame is
		// not overwritten.
		if (frameReady) {
			return;
		}
		if (outputDone || codec == null) {
			videoPts = -1;
			frameReady = true;
			return;
		}
		// Each call feeds at most one sample and takes at most one output buffer, waiting up to 10
		// ms for each, so callers loop until hasFrame().
		if (!inputDone) {
			int in = codec.dequeueInputBuffer(10000);
			if (in >= 0) {
				int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
				long pts = extractor.getSampleTime();
				// A sample past the end time closes the input just as a real end of file does.
				if (size < 0 || pts > endTimeUs) {
					codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					inputDone = true;
				} else {
					codec.queueInputBuffer(in, 0, size, pts, 0);
					extractor.advance();
				}
			}
		}
		int out = codec.dequeueOutputBuffer(info, 10000);
		if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			MediaFormat f = codec.getOutputFormat();
			if (f.containsKey("crop-right")) {
				// Crop bounds are inclusive, hence the +1: left 0 and right 1919 give 1920.
				outWidth = f.getInteger("crop-right") - f.getInteger("crop-left") + 1;
				outHeight = f.getInteger("crop-bottom") - f.getInteger("crop-top") + 1;
			}
		} else if (out >= 0) {
			boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
			// Frames outside the window are released without rendering, so they never reach the
			// texture.
			boolean render = info.size > 0 && info.presentationTimeUs >= startTimeUs && info.presentationTimeUs <= endTimeUs;
			codec.releaseOutputBuffer(out, render);
			if (render) {
				awaitFrame();
				// A rendered frame that also carries end of stream is still returned, and the next
				// call then reports -1.
				outputDone = eos;
				videoPts = info.presentationTimeUs;
				frameReady = true;
			} else if (eos) {
				outputDone = true;
				videoPts = -1;
				frameReady = true;
			}
		}
	}

	private void awaitFrame() {
		synchronized (frameLock) {
			// Waits at most 2.5 s in 100 ms slices; on timeout or interrupt it goes on as if the
			// frame had come, and clearing the flag makes the next frame wait afresh.
			long until = System.currentTimeMillis() + 2500;
			while (!frameAvailable && System.currentTimeMillis() < until) {
				try {
					frameLock.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			frameAvailable = false;
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		synchronized (frameLock) {
			frameAvailable = true;
			frameLock.notifyAll();
		}
	}

	public boolean hasFrame() {
		return frameReady;
	}

	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	public FxFrame getFxFrame() {
		if (frame == null) {
			frame = new FxFrame(textureId);
		}
		return frame;
	}

	public void releaseFrame() {
		frameReady = false;
	}

	public long getVideoPts() {
		return videoPts;
	}

	/**
	 * Has to run on the GL thread that made the texture; every resource is nulled or zeroed, so a
	 * second call releases nothing.
	 */
	public void stop() {
		try {
			if (codec != null) {
				codec.stop();
				codec.release();
			}
		} catch (Exception e) {
			Logger.error(TAG, "stop: " + e);
		}
		codec = null;
		if (extractor != null) extractor.release();
		extractor = null;
		if (surface != null) surface.release();
		if (surfaceTexture != null) surfaceTexture.release();
		surface = null;
		surfaceTexture = null;
		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}
}
