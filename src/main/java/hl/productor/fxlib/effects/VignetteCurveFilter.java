/*
 * Colour-grades the input video with a tone curve and then a vignette, both read from textures.
 * The curve map remaps each channel, sampling one horizontal row per channel. The vignette map is
 * looked up by the squared distance from the frame centre together with the curved channel value.
 * Bitmaps assigned to the fields are uploaded lazily on the first render that can load them, after
 * which they are recycled.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class VignetteCurveFilter extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh mesh = null;
	FxFrame curveMap = null;
	FxFrame vignetteMap = null;
	Bitmap curveBitmap = null;
	Bitmap vignetteBitmap = null;
	/**
	 * These flags are set only in the constructor. Once an upload succeeds the flag is cleared, so
	 * later bitmaps are not uploaded.
	 */
	boolean curveNeedsLoad = true;
	boolean vignetteNeedsLoad = true;
	
	public VignetteCurveFilter() {
		mesh = new QuadMesh(2,2);
		// The curve rows sampled are at the centres of the map's thirds for red, green and blue.
		// The vignette x coordinate runs from 0 at the centre to 2 in the corners.
		shader = new ShaderProgram("",
		    "uniform sampler2D hltex1;\n" +
		    "uniform sampler2D hltex2;\n" +
			"void main(){\n" +
			"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
		    "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
			"textureColor = texture2D(hl_images[0], uv);\n" +
		    "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
		    "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
		    "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n" +
		    "vec2 tc = (2.0 * uv) - 1.0;\n" +
		    "float d = dot(tc, tc);\n" +
		    "vec2 lookup = vec2(d, textureColor.r);\n" +
		    "textureColor.r = texture2D(hl_images[2], lookup).r;\n" +
		    "lookup.y = textureColor.g;\n" +
		    "textureColor.g = texture2D(hl_images[2], lookup).g;\n" +
		    "lookup.y = textureColor.b;\n" +
		    "textureColor.b = texture2D(hl_images[2], lookup).b;\n" +
		    "gl_FragColor = textureColor;\n" +
			"}\n"
		);
		
		curveMap = new FxFrame();
		vignetteMap = new FxFrame();
		curveNeedsLoad = true;
		vignetteNeedsLoad = true;
	}
	
	@Override
	protected void render(float renderTime) {
		shader.applyUniforms();
		// Load bitmaps to fxframes if necessary
		if (curveNeedsLoad || vignetteNeedsLoad) {
			// Each map is uploaded independently, so a failed upload is retried on the next render
			// while the other map is left alone.
			if (curveMap.updateFromBitmap(curveBitmap, false)) {
				curveNeedsLoad = false;
				if (!curveBitmap.isRecycled()) {
					curveBitmap.recycle();
					curveBitmap = null;
				}
			}
			if (vignetteMap.updateFromBitmap(vignetteBitmap, false)) {
				vignetteNeedsLoad = false;
				if (!vignetteBitmap.isRecycled()) {
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
		}
		
		shader.setDuration(time);
		shader.setTime(renderTime);
		shader.bindTexture(2, vignetteMap);
		shader.bindTexture(1, curveMap);
		shader.bindTexture(0, layers[0]); // input video
		mesh.draw();
		shader.unbind();
	}

	/**
	 * No parameters are read, and the maps come only from the bitmap fields.
	 */
	@Override
	public void bindSource(String params, String value) {
	}

}
