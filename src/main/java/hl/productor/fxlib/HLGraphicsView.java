/*
 * A SurfaceView that hands its Surface to one render thread, shared by every instance through
 * static fields. surfaceCreated starts an HLRenderThread on first use. Later calls only give the
 * existing runnable the new surface and view. release takes the runnable offline and clears
 * ShaderRegistry programs but keeps the thread. releaseRenderThread quits the thread and forgets
 * it. The suspended, to_back, fps and buffer fields are plain values exposed through accessors.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;

public class HLGraphicsView extends SurfaceView implements SurfaceHolder.Callback2 {

	String tag = "HLGraphicsView";
	GLSurfaceView.Renderer renderer = null;
	Surface surface = null;
	/**
	 * Static, so the thread outlives any single view and a later view reuses it rather than
	 * starting a second one.
	 */
	static Thread render_thread = null;
	static HLRenderThread      render_runable = null;
	boolean suspended = false;
	boolean to_back   = false;
	float   fps = 120.0f;
	ByteBuffer buffer = null;

	public HLGraphicsView(Context context) {
		super(context);
		Logger.info(tag, "onCreate");
		SurfaceHolder sh = getHolder();
		sh.addCallback(this);
	}

	/**
	 * Calls quit on the shared runnable and drops both references, so the next surfaceCreated
	 * builds a fresh thread. Does nothing if no runnable exists.
	 */
	public static void releaseRenderThread() {
		if(render_runable != null) {
			Logger.info("HLGraphicView", "render_runable.exitAndWait");
			render_runable.quit();
			render_runable = null;
			render_thread = null;
		}
	}

	public boolean isToBack() {
		return to_back;
	}

	/**
	 * The thread stays alive for reuse; only the runnable is switched offline before the programs
	 * are cleared.
	 */
	public void release() {
		if(render_runable != null) {
			Logger.info(tag, "render_runable offline");
			render_runable.renderOffline();
		}
		ShaderRegistry.clearPrograms();
		Logger.info(tag, "Graphic View release");
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void suspend() {
		suspended = true;
	}

	public void resume() {
		suspended = false;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public float getFPS() {
		return fps;
	}

	public int getPixelSize() {
		// queried value is in bits; convert to bytes
		int size = HLRenderThread.queryValue(3)/8;

		return size;
	}

	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}

	public Surface getSurface() {
		return surface;
	}

	public void setBuffer(ByteBuffer b) {
		buffer = b;
	}

	public void setFPS(float fps) {
		this.fps = fps;
	}

	public void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
	}

	public void setToBack(boolean flag) {
		to_back = flag;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Logger.info(tag, "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Logger.info(tag, "surfaceCreated");
		surface = holder.getSurface();
		// The surface is set before start so the new thread has a target when it first runs. After
		// releaseRenderThread both references are null, so this branch runs again.
		if (render_thread == null) {
			render_runable = new HLRenderThread(this);
			render_thread = new Thread(render_runable);
			// Priority 2 is below Thread.NORM_PRIORITY (5).
			render_thread.setPriority(2);
			render_runable.setSurface(surface);
			Logger.info(tag, "render_runable.setSurface");

			render_thread.start();
			Logger.info(tag, "created render thread.");
		}else if(render_runable != null){
            render_runable.setSurface(surface);
			Logger.info(tag, "render_runable.setSurface");
			render_runable.setView(this);
			Logger.info(tag, "render_runable.setView");
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void surfaceRedrawNeeded(SurfaceHolder holder) {
	}
}
