package app.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;

import org.melvetor.danmaku.player.VideoMuxer;

import java.io.File;
import java.nio.ByteBuffer;

import hl.productor.fxlib.FxRenderer;

/**
 * The hardware export: draws the renderer's frames, one per 1/fps of project time, into the input surface of a
 * MediaCodec H.264 encoder and muxes the stream (with the audio track of the audio path, if any) to the encode file.
 * Sends 22 (state 0, progress %) while encoding and 23 when the encoding fails.
 */
public class HwEncodeThread implements Runnable {
	private static final String TAG = "HwEncodeThread";
	private static volatile boolean aborted;

	private final FxRenderer renderer;
	private float fps = 25.0f;
	private int width, height;
	private Handler handler;
	private String audioPath;

	public HwEncodeThread(FxRenderer renderer) {
		this.renderer = renderer;
	}

	public void setFps(float fps) {
		this.fps = fps;
	}

	public void setSize(int width, int height) {
		this.width = width & ~1;
		this.height = height & ~1;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public static void abortEncoding() {
		aborted = true;
	}

	@Override
	public void run() {
		aborted = false;
		MediaCodec codec = null;
		MediaMuxer muxer = null;
		EncoderSurface egl = null;
		boolean muxing = false;
		try {
			MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (width * height * fps * 0.2f));
			format.setFloat(MediaFormat.KEY_FRAME_RATE, fps);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			egl = new EncoderSurface(codec.createInputSurface());
			codec.start();
			String out = FileManager.getEncodeVideoPath();
			new File(out).getParentFile().mkdirs();
			muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			MediaFormat audioFormat = VideoMuxer.trackOf(audioPath, "audio/");

			egl.makeCurrent();
			renderer.onSurfaceCreated(null, null);
			float total = VideoCreator.getProject().getTotalDuration();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int videoTrack = -1, audioTrack = -1, frames = (int) (total * fps), lastProgress = -1;
			for (int i = 0; i <= frames; i++) {
				boolean end = i == frames || aborted;
				if (end) {
					codec.signalEndOfInputStream();
				} else {
					renderer.setTime(i / fps);
					renderer.onDrawFrame(null);
					egl.swap((long) (i * 1000000000L / fps));
				}
				while (true) {
					int o = codec.dequeueOutputBuffer(info, end ? 10000 : 0);
					if (o == MediaCodec.INFO_TRY_AGAIN_LATER) {
						if (!end) break;
					} else if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						videoTrack = muxer.addTrack(codec.getOutputFormat());
						audioTrack = audioFormat == null ? -1 : muxer.addTrack(audioFormat);
						muxer.start();
						muxing = true;
					} else if (o >= 0) {
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxing) {
							muxer.writeSampleData(videoTrack, codec.getOutputBuffer(o), info);
						}
						codec.releaseOutputBuffer(o, false);
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
					}
				}
				int progress = frames == 0 ? 100 : i * 100 / frames;
				if (progress != lastProgress && handler != null) {
					lastProgress = progress;
					Message msg = handler.obtainMessage(22);
					Bundle data = new Bundle();
					data.putInt("state", 0);
					data.putInt("progress", progress);
					msg.setData(data);
					handler.sendMessage(msg);
				}
				if (end) break;
			}
			if (audioTrack >= 0 && !aborted) {
				VideoMuxer.copy(audioPath, "audio/", 0, (long) (total * 1000000L), 0, muxer, audioTrack, null,
						ByteBuffer.allocate(1 << 18), false);
			}
		} catch (Exception e) {
			Logger.error(TAG, "hardware encoding failed", e);
			if (handler != null) handler.sendEmptyMessage(23);
		} finally {
			try {
				if (codec != null) {
					codec.stop();
					codec.release();
				}
				if (muxer != null) {
					if (muxing) muxer.stop();
					muxer.release();
				}
			} catch (Exception e) {
				Logger.error(TAG, "release: " + e);
			}
			if (egl != null) egl.release();
			Logger.info(TAG, "encoding ended, aborted=" + aborted);
		}
	}
}
