package app.screenrecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.encode.EncoderSurface;

/**
 * Records the screen: MediaProjection → VirtualDisplay → SurfaceTexture, drawn with GL (rotation, zoom and the
 * watermark overlay) into VideoEncoder2's input surface; the encoder muxes it, with the microphone, to the output path.
 */
public class ScreenRecorder {
	private static final String TAG = "ScreenRecorder";
	private static final String VERTEX = "attribute vec4 aPos;attribute vec2 aTex;uniform mat4 uMvp;uniform mat4 uTexM;"
			+ "varying vec2 vTex;void main(){gl_Position=uMvp*aPos;vTex=(uTexM*vec4(aTex,0.0,1.0)).xy;}";
	private static final String FRAG_OES = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;"
			+ "varying vec2 vTex;uniform samplerExternalOES sTex;void main(){gl_FragColor=texture2D(sTex,vTex);}";
	private static final String FRAG_2D = "precision mediump float;varying vec2 vTex;uniform sampler2D sTex;"
			+ "void main(){gl_FragColor=texture2D(sTex,vTex);}";
	private static final float[] QUAD = { -1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1 };

	private final Context context;
	private MediaProjection projection;
	private String outputPath;
	private boolean audioEnabled;
	private int width = 720, height = 1280, bitrate = 4000000, fps = 30;
	private volatile int rotation;
	private volatile boolean swapped;
	private volatile float zoom = 1f;
	private Bitmap overlay;
	private volatile boolean overlayEnabled;
	private int overlayX, overlayY, overlayW, overlayH;
	private VideoEncoder2.EncoderListener listener;
	private VideoEncoder2 encoder;
	private volatile boolean running;
	private Thread thread;
	private final Object frameLock = new Object();
	private boolean frameAvailable;

	public ScreenRecorder(Context context) {
		this.context = context;
	}

	public void setOverlayBitmap(Bitmap bitmap) {
		overlay = bitmap;
	}

	/** The watermark: centre (x, y) from the top left of the video, and its size. */
	public void setOffsetAndScale(int x, int y, int w, int h) {
		overlayX = x;
		overlayY = y;
		overlayW = w;
		overlayH = h;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setOverlayEnabled(boolean enabled) {
		overlayEnabled = enabled;
	}

	public void setMediaProjection(MediaProjection projection) {
		this.projection = projection;
	}

	public MediaProjection getMediaProjection() {
		return projection;
	}

	public void setOutputPath(String path) {
		outputPath = path;
	}

	public void setAudioEnabled(boolean enabled) {
		audioEnabled = enabled;
	}

	/** Degrees the screen picture is turned by in the video. */
	public void setRotation(int degrees) {
		rotation = degrees;
	}

	/** The screen is in the other orientation than the video (its width is the video's height). */
	public void setSwapped(boolean swapped) {
		this.swapped = swapped;
	}

	public void setSourceSize(int width, int height, int bitrate, int fps) {
		this.width = width & ~1;
		this.height = height & ~1;
		this.bitrate = bitrate;
		this.fps = fps;
	}

	public void setEncoderListener(VideoEncoder2.EncoderListener listener) {
		this.listener = listener;
	}

	public void start2() {
		running = true;
		encoder = new VideoEncoder2(outputPath, width, height, bitrate, fps, audioEnabled, listener);
		thread = new Thread(this::record, TAG);
		thread.start();
	}

	public void pause() {
		if (encoder != null) encoder.setPaused(true);
	}

	public void resume() {
		if (encoder != null) encoder.setPaused(false);
	}

	/** Ends the recording; the listener hears onStopped once the file is closed. */
	public void stop() {
		running = false;
		synchronized (frameLock) {
			frameLock.notifyAll();
		}
	}

	private void record() {
		EncoderSurface egl = null;
		SurfaceTexture texture = null;
		Surface input = null;
		VirtualDisplay display = null;
		boolean started = false;
		try {
			egl = new EncoderSurface(encoder.prepare());
			egl.makeCurrent();
			int oes = program(FRAG_OES), plain = program(FRAG_2D);
			int[] tex = new int[2];
			GLES20.glGenTextures(2, tex, 0);
			texture = new SurfaceTexture(tex[0]);
			boolean sw = swapped;
			int srcW = sw ? height : width, srcH = sw ? width : height;
			texture.setDefaultBufferSize(srcW, srcH);
			texture.setOnFrameAvailableListener(st -> {
				synchronized (frameLock) {
					frameAvailable = true;
					frameLock.notifyAll();
				}
			});
			input = new Surface(texture);
			display = projection.createVirtualDisplay(TAG, srcW, srcH, context.getResources().getDisplayMetrics().densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, input, null, null);
			if (overlay != null) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[1]);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
			}
			encoder.start();
			started = true;
			float[] texM = new float[16], mvp = new float[16], flip = new float[16];
			Matrix.setIdentityM(flip, 0);
			Matrix.translateM(flip, 0, 0, 1, 0);
			Matrix.scaleM(flip, 0, 1, -1, 1);
			while (running) {
				synchronized (frameLock) {
					while (!frameAvailable && running) frameLock.wait(500);
					frameAvailable = false;
				}
				if (!running) break;
				texture.updateTexImage();
				if (encoder.isPaused()) continue;
				texture.getTransformMatrix(texM);
				Matrix.setIdentityM(mvp, 0);
				Matrix.rotateM(mvp, 0, -rotation, 0, 0, 1);
				Matrix.scaleM(mvp, 0, zoom, zoom, 1);
				GLES20.glViewport(0, 0, width, height);
				GLES20.glClearColor(0, 0, 0, 1);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				draw(oes, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0], mvp, texM);
				if (overlayEnabled && overlay != null) {
					Matrix.setIdentityM(mvp, 0);
					GLES20.glViewport(overlayX - overlayW / 2, height - overlayY - overlayH / 2, overlayW, overlayH);
					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					draw(plain, GLES20.GL_TEXTURE_2D, tex[1], mvp, flip);
					GLES20.glDisable(GLES20.GL_BLEND);
				}
				egl.swap(encoder.toRecordTimeNs(texture.getTimestamp()));
				encoder.drainVideo(false);
			}
		} catch (Exception e) {
			Logger.error(TAG, "screen recording failed", e);
		} finally {
			if (display != null) display.release();
			if (started) {
				encoder.stop();
			} else if (listener != null) {
				listener.onStopped();
			}
			if (input != null) input.release();
			if (texture != null) texture.release();
			if (egl != null) egl.release();
		}
	}

	private static void draw(int program, int target, int texture, float[] mvp, float[] texM) {
		GLES20.glUseProgram(program);
		FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
		int pos = GLES20.glGetAttribLocation(program, "aPos"), uv = GLES20.glGetAttribLocation(program, "aTex");
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(pos);
		quad.position(2);
		GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(uv);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexM"), 1, false, texM, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(target, texture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTex"), 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static int program(String fragment) {
		int p = GLES20.glCreateProgram();
		int[] types = { GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER };
		String[] sources = { VERTEX, fragment };
		for (int i = 0; i < 2; i++) {
			int s = GLES20.glCreateShader(types[i]);
			GLES20.glShaderSource(s, sources[i]);
			GLES20.glCompileShader(s);
			GLES20.glAttachShader(p, s);
		}
		GLES20.glLinkProgram(p);
		return p;
	}

	/** Takes one picture of the screen through the projection and saves it as a PNG in DCIM/Screenshots. */
	public static void captureScreenshot(MediaProjection projection, Context context, int width, int height) {
		if (projection == null || width <= 0 || height <= 0) {
			return;
		}
		HandlerThread ht = new HandlerThread("ScreenCapture");
		ht.start();
		ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		VirtualDisplay display = projection.createVirtualDisplay("ScreenCapture", width, height,
				context.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				reader.getSurface(), null, null);
		reader.setOnImageAvailableListener(r -> {
			Image image;
			try {
				image = r.acquireLatestImage();
			} catch (IllegalStateException e) {
				return; // closed after the first picture
			}
			if (image == null) return;
			try {
				Image.Plane plane = image.getPlanes()[0];
				int rowPixels = plane.getRowStride() / plane.getPixelStride();
				Bitmap padded = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888);
				padded.copyPixelsFromBuffer(plane.getBuffer());
				Bitmap shot = Bitmap.createBitmap(padded, 0, 0, width, height);
				File dcim = FileManager.getDcimDir();
				File dir = new File(dcim != null ? dcim : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Screenshots");
				dir.mkdirs();
				File file = new File(dir, "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".png");
				try (FileOutputStream out = new FileOutputStream(file)) {
					shot.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				Logger.info(TAG, "screenshot saved: " + file);
			} catch (Exception e) {
				Logger.error(TAG, "screenshot failed", e);
			} finally {
				image.close();
				display.release();
				r.close();
				ht.quitSafely();
			}
		}, new Handler(ht.getLooper()));
	}
}
