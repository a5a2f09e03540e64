/*
 * Runs an OpenGL ES render loop on its own thread around native calls from the MobileFXV2 library,
 * driving the FxRenderer of an HLGraphicsView. run creates the native device first. Each pass then
 * waits for a surface, rebinds it when a change was flagged, picks preview or output mode from the
 * renderer, resizes, draws and, in preview, swaps and sleeps to the view's frame rate. quit and
 * renderOffline run on other threads and spin until the loop signals back through exited, offline
 * and frameReady.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;
import android.view.Surface;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;

public class HLRenderThread implements Runnable
{
	String TAG = "HLRenderThread";

	/**
	 * Static, so shared by all instances: the surface bound to the native context, and a change
	 * flag that setSurface and requestSurfaceChange raise and run clears after switching.
	 */
	static Surface currentSurface = null;
	static boolean surfaceChanged = false;
	/**
	 * Idle wait in milliseconds while there is no surface or the view is suspended.
	 */
	static int sleepInterval = 20;

	HLGraphicsView view;
	Surface surface;

	int viewWidth = 1;
	int viewHeight = 1;

	boolean running; // run flag
	boolean offline; // offline rendering flag
	/**
	 * Cleared at the start of each loop pass and set once that pass has drawn; renderOffline waits
	 * on it.
	 */
	boolean frameReady;
	boolean exited; // render thread has left run()

	static
	{
		// load opengl libraries
		Logger.info("HLRenderThread", "Load OpenGLES2 lib");
		System.loadLibrary("MobileFXV2");
	}

	public void renderOffline()
	{
		// Waits for a finished frame, but gives up if the view is gone or suspended, the surface
		// is null or the loop has exited.
		while (frameReady == false)
		{
			if (view == null || view.isSuspended() || surface == null || exited)
			{
				break;
			}
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		if (exited)
		{
			return;
		}
		// With the surface null, the run loop takes its idle branch, which sets offline to false
		// and ends the wait below. The surface is cleared again on every pass in case setSurface
		// restored it meanwhile.
		surface = null;
		offline = true;
		Logger.info(TAG, "Beging offline.");
		while (offline)
		{
			setMode(999);

			// clear surface
			surface = null;
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// Zero sizes differ from any real size, so the next drawn frame calls onSurfaceChanged
		// again.
		resetSize();
		Logger.info(TAG, "offline quit.");
	}

	public HLRenderThread(HLGraphicsView v)
	{
		view = null;
		surface = null;

		viewWidth = 1;
		viewHeight = 1;

		running = true;
		offline = false;
		frameReady = false;

		view = v;
	}

	// make the context current now.
	public native void makeCurrent();

	// set render mode.
	public native void setMode(int mode);

	// resize buffers.
	public native void resize(int width, int height);

	// swap buffers.
	public native void swapBuffers();

	// free graphics device.
	public native void freeGraphics();

	// change render surface.
	public native void changeSurface(Surface surface);

	// begin output process.
	public native void beginOutput();

	// end output process.
	public native void endOutput();

	// create graphics device (RGB565).
	public native int createGraphicsRGB565();

	// create graphics device (RGBA8888).
	public native int createGraphicsRGBA8888();

	// set output byte array.
	public native void setOutputBuffer(ByteBuffer buffer);

	// detect graphics informations.
	public native static int detectGraphicsPerformance();

	// query graphics value.
	public native static int queryValue(int id);

	public void setView(HLGraphicsView view)
	{
		Logger.info(TAG, "setView = " + view);
		this.view = view;
	}

	private void resetSize()
	{
		viewWidth = 0;
		viewHeight = 0;
	}

	@Override
	public void run()
	{
		Logger.info(TAG, "start render---------------------------------------");
		if (view == null)
		{
			Logger.error(TAG, "view is null!!!");
			exited = true;
			return;
		}
		if (surface == null)
		{
			Logger.error(TAG, "surface is null!!!");
			exited = true;
			return;
		}

		FxRenderer r = (FxRenderer) view.getRenderer();
		if (r == null)
		{
			Logger.error(TAG, "renderer of view is null!!!");
			exited = true;
			return;
		}
		int initResult = 0;
		// pixel_format 2 selects RGBA8888 and 1 selects RGB565; any other value creates neither
		// device and leaves initResult at 0.
		if (FxFrame.pixel_format == 2)
		{
			initResult = createGraphicsRGBA8888();
		}
		else if (FxFrame.pixel_format == 1)
		{
			initResult = createGraphicsRGB565();
		}

		// A nonzero native result means failure. exited is set so that quit and renderOffline stop
		// waiting.
		if (initResult != 0)
		{
			Logger.error(TAG, "to create graphics device is failed!");
			exited = true;
			return;
		}

		// Forgets any earlier binding, so the first flagged surface counts as new.
		currentSurface = null;

		r.onSurfaceCreated(null, null);

		viewWidth = 0;
		viewHeight = 0;
		int clearCount = 0;
		int resized = 0;
		while (running)
		{
			frameReady = false;

			// With no surface or a suspended view, the thread only sleeps. It also clears offline
			// and the cached size, so drawing restarts with a fresh onSurfaceChanged.
			if (surface != null)
			{
				if (view != null && view.isSuspended()) 
				{
					try
					{
						Thread.sleep(sleepInterval);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					offline = false;
					resetSize();
					continue;
				}
			}
			else
			{
				try
				{
					Thread.sleep(sleepInterval);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				offline = false;
				resetSize();
				continue;
			}
			
			// Switches only when a change was flagged and the surface is a different, valid one.
			// The renderer is fetched again and its onSurfaceCreated runs again for the new
			// surface.
			if (surfaceChanged && surface != null
					&& surface != currentSurface && surface.isValid())
			{
				Logger.info(TAG, "change surface begin");
				changeSurface(surface);
				currentSurface = surface;
				r = (FxRenderer) view.getRenderer();
				r.onSurfaceCreated(null, null);
				surfaceChanged = false;
				Logger.info(TAG, "create new surface!");
			}

			boolean saving = (r.getRenderMode() == RenderMode.Output);
			// In output mode, the first four passes (clearCount 0 to 3) clear and swap before
			// drawing.
			if (saving && clearCount <= 3)
			{
				// clear color buffer for the first frames of output
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				swapBuffers();
				clearCount += 1;
			}

			if (saving)
			{
				setOutputBuffer(view.getBuffer());
				setMode(1);

				int width = r.getOutWidth();
				int height = r.getOutHeight();
				Logger.info(TAG, "resize:" + width + "x" + height);
				// The native buffers are resized once per output session. resized and clearCount
				// reset whenever a preview pass runs.
				if (resized == 0 && width != 0 && height != 0)
				{
					resize(width, height);
					resized = 1;
				}
			}
			else
			{
				if (view.isToBack())
					setMode(1);
				else
					setMode(0);
				
				clearCount = 0;
				resized = 0;
			}

			// Frame budget in milliseconds; for example, 1000 / 25 fps = 40.
			long delta = (long) (1000.f / view.getFPS());
			long startTime = System.currentTimeMillis();

			// render -----------------------------------------------------------------
			makeCurrent();

			if (saving)
				beginOutput();

			if (saving)
			{
				int w = r.getOutWidth();
				int h = r.getOutHeight();
				// Output draws at the renderer's output size and preview at the view size.
				// onSurfaceChanged is called only when the size differs from the last one.
				if (w != viewWidth || h != viewHeight)
				{
					viewWidth = w;
					viewHeight = h;
					r.onSurfaceChanged(null, viewWidth, viewHeight);
				}
			}
			else
			{
				int w = view.getWidth();
				int h = view.getHeight();
				if (w != viewWidth || h != viewHeight)
				{
					viewWidth = w;
					viewHeight = h;
					r.onSurfaceChanged(null, viewWidth, viewHeight);
				}
			}

			r.onDrawFrame(null);

			if (saving)
			{
				Logger.info(TAG,".");
				endOutput();
			}

			// end render -----------------------------------------------------------------

			if (!saving)
			{
				swapBuffers();

				// Sleeps for what is left of the budget, clamped to 1..500 ms: a 40 ms budget with
				// 15 ms spent sleeps 25 ms, while an overrun still sleeps 1 ms. Output passes skip
				// the sleep and run back to back.
				delta = delta - (System.currentTimeMillis() - startTime);
				Logger.info(TAG, "delta is caculated to be " + delta);
				delta = Math.min(Math.max(delta, 1), 500);
			}
			frameReady = true;

			if (!saving)
			{
				try
				{
					Thread.sleep(delta);
					Logger.info(TAG, "delta:" + delta);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			Logger.info(TAG, "run");
		}// while
		
		// Reached after quit clears running. Freeing the device before setting exited lets quit
		// return only after cleanup.
		freeGraphics();
		offline = false;
		exited = true;
	}

	public void quit()
	{
		// Blocks the caller, calling setMode(999) repeatedly, until run has exited or its idle
		// branch has cleared offline.
		offline = true;
		running = false;
		Logger.info(TAG, "Beging quit.");
		while (offline && !exited)
		{
			setMode(999);
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		Logger.info(TAG, "End quit.");
	}

	public void setSurface(Surface surface)
	{
		// Only stores the surface and flags the change; the switch happens on the render thread at
		// its next pass.
		this.surface = surface;
		surfaceChanged = true;
	}

	public static void clearSurface()
	{
		// Makes the next flagged surface count as new, even if it is the same object.
		currentSurface = null;
	}

	public static void requestSurfaceChange()
	{
		// Flags a change without supplying a surface, so run rebinds only if its stored surface
		// differs from currentSurface.
		surfaceChanged = true;
	}
}
