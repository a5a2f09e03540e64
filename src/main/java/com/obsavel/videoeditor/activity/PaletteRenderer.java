/*
 * Implements GLSurfaceView.Renderer with all three callbacks left empty, so a surface using it
 * draws nothing of its own. The class mainly exposes one shared static table of 38 int values.
 */
package com.obsavel.videoeditor.activity;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PaletteRenderer implements GLSurfaceView.Renderer {
	/**
	 * Public, static and not final, so any class can read or overwrite these 38 entries, and every
	 * reader sees the change.
	 */
	public static int[] palette = {
		-1, -1206377, -1546393, -2014654, -1835008, -6351338, -9306112, -1347, -1055115, -1910962,
		-3687639, -5726956, -8752629, -9253539, -11152328, -15354862, -15431889, -13515134, -14440310, -16614047,
		-7087635, -10762524, -15357486, -13929274, -16102243, -15261761, -16249471, -4422931, -6073114, -8116524,
		-8844377, -1289595, -1299105, -3405508, -16777216, -2631721, -5658199, -8750470
	};
	
	/**
	 * Called on the GL thread for each frame; it issues no GL calls.
	 */
	public void onDrawFrame(GL10 gl) {

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {

	}

}
