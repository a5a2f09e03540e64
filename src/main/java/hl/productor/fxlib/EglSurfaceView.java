/*
 * Builds a GL view whose constructor creates one FxRenderer, registers it as the view's renderer
 * and hands it a fresh VideoTrack as its timeline. The same object can also act as the EGL config
 * chooser, asking for a 16-bit RGB565 surface with no alpha or depth buffer.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressLint("NewApi")
public class EglSurfaceView extends HLGraphicsView implements
		GLSurfaceView.EGLConfigChooser
{

	// ----------effect system-------
	FxRenderer renderer2;
	/**
	 * 时间轴
	 */
	VideoTrack videoTrack;

	public FxRenderer getRender()
	{
		return renderer2;
	}

	public VideoTrack getVideoTrack()
	{
		return videoTrack;
	}

	public EglSurfaceView(Context context)
	{
		super(context);
		renderer2 = null;
		videoTrack = null;

		renderer2 = new FxRenderer();
		setRenderer(renderer2);

		videoTrack = new VideoTrack();
		renderer2.setTrack(videoTrack);
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		final EGLConfig[] configs = new EGLConfig[1];
		final int[] numConfigs = new int[1];
		// Sizes are minimums under EGL matching rules, so the first config returned may carry more
		// bits than 5-6-5.
		final int[] attribList = new int[] { EGL10.EGL_RED_SIZE, 5,
				EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE};
		// Only the first match is kept; if nothing matches, configs[0] stays null and null is
		// returned.
		egl.eglChooseConfig(display, attribList, configs, 1, numConfigs);

		return configs[0];
	}

}
