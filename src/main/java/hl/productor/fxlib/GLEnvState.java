/*
 * Holds process-wide OpenGL state in static fields: the EGL display, draw and read surfaces and
 * context captured by saveRenderState, the current viewport size, and the scale factors that
 * RenderTarget.applyViewport writes. restoreRenderState rebinds whatever saveRenderState last
 * captured, so a save must come before the matching restore. Both methods return at once when the
 * SDK level is below 18.
 */
package hl.productor.fxlib;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.tool.Logger;

import java.nio.IntBuffer;

public class GLEnvState {
	public static EGLDisplay eglDisplay;
	public static EGLSurface eglDrawSurface;
	public static EGLSurface eglReadSurface;
	public static EGLContext eglContext;
	public static int viewportWidth = 1;
	public static int viewportHeight = 1;
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;
	public static String glVersionName;
	public static String glExtensions;
	public static int sampleCount = 1;
	
	public static void readViewport() {
		// GL_VIEWPORT yields four integers (x, y, width, height), and only indices 2 and 3 are
		// kept.
		IntBuffer vp = IntBuffer.allocate(16);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp);
		
		viewportWidth = vp.get(2);
		viewportHeight = vp.get(3);
	}
	
	public static void release() {
	}
	
	public static void restoreRenderState() {
		if(DeviceUtil.getSdkInt() < 18){
			return ;
		}
		
		// Rebinds the last captured display, surfaces and context; a failure is only logged, not
		// thrown.
		if (!EGL14.eglMakeCurrent(eglDisplay, eglDrawSurface, eglReadSurface, eglContext)) {
			Logger.error(null, "OpenGLEnvVariables.restoreRenderState eglMakeCurrent failed");
		}
	}
	
	public static void saveRenderState() {
		if(DeviceUtil.getSdkInt() < 18){
			return ;
		}
		
		eglDisplay = EGL14.eglGetCurrentDisplay();
		eglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		eglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		eglContext = EGL14.eglGetCurrentContext();
	}
}
