/*
 * Applies a multi-step sepia grade with a centre-weighted vignette to one layer. Two lookup
 * bitmaps are uploaded into textures during early frames, each clearing its own pending flag on
 * success. They are bound as hl_images[1] and hl_images[2], next to the layer on unit 0. The
 * shader chains lookups in four bands of the first texture with a two-dimensional lookup in the
 * second.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class SepiaLutFilter extends FxLayer {
	@Override
	public void bindSource(String value, String source) {

	}

	ShaderProgram shader = null;
	QuadMesh quad = null;
	FxFrame lutTexture1 = null;
	FxFrame lutTexture2 = null;
	Bitmap lutBitmap1 = null;
	Bitmap lutBitmap2 = null;
	boolean pending1 = true;
	boolean pending2 = true;

	public SepiaLutFilter() {
		quad = new QuadMesh(2.f, 2.f);

		// Heights 0.125, 0.375, 0.625 and 0.875 are the centres of four equal bands of
		// hl_images[1]. The first band curves each channel. The second maps the grey
		// dot((0.3,0.59,0.11), texel); that result is mixed half and half with the curved colour
		// and multiplied by saturate. hl_images[2] is read at x = d = dot(2uv-1, 2uv-1), which is
		// 0 at the centre and 2 at the corners, with each channel as y. The weight smoothstep(0,
		// 1.25, d^1.35/1.65) is 0 at the centre, about 0.48 at edge midpoints and 1 at corners. It
		// keeps the third band's result at the centre and the hl_images[2] result toward the
		// corners. The fourth band is applied last.
		shader = new ShaderProgram(
				// vertex shader
				""
				,
				// fragment shader
				"uniform sampler2D hltex1;\n"
		+ "uniform sampler2D hltex2;\n"
		+ "mat3 saturate = mat3(\n"
		+ "1.210300,\n"
		+ "-0.089700,\n"
		+ "-0.091000,\n"
		+ "-0.176100,\n"
		+ "1.123900,\n"
		+ "-0.177400,\n"
		+ "-0.034200,\n"
		+ "-0.034200,\n"
		+ "1.265800);\n"
		+ "vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n"
		+ "vec3 desaturate = vec3(0.3, 0.59, 0.11);\n"
		+ " \n"
		+ "void main(){\n"
		+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
		+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
		+ "textureColor = texture2D(hl_images[0], uv);\n"
		+ "vec3 texel = textureColor.rgb;\n"
		+ "vec2 lookup;\n"
		+ "lookup.y = 0.125;\n"
		+ "lookup.x = texel.r;\n"
		+ "texel.r = texture2D(hl_images[1], lookup).r;\n"
		+ "lookup.x = texel.g;\n"
		+ "texel.g = texture2D(hl_images[1], lookup).g;\n"
		+ "lookup.x = texel.b;\n"
		+ "texel.b = texture2D(hl_images[1], lookup).b;\n"
		+ "float desaturatedColor;\n"
		+ "vec3 result = vec3(1.0,1.0,1.0);\n"
		+ "desaturatedColor = dot(desaturate, texel);\n"
		+ "\n"
		+ "lookup.x = desaturatedColor;\n"
		+ "lookup.y = 0.375;\n"
		+ "result.r = texture2D(hl_images[1], lookup).r;\n"
		+ "lookup.x = desaturatedColor;\n"
		+ "result.g = texture2D(hl_images[1], lookup).g;\n"
		+ "lookup.x = desaturatedColor;\n"
		+ "result.b = texture2D(hl_images[1], lookup).b;\n"
		+ "texel = saturate * mix(texel, result, 0.5);\n"
		+ "vec2 tc = (2.0 * uv) - 1.0;\n"
		+ "float d = dot(tc, tc);\n"
		+ "vec3 sampled= vec3(1.0, 1.0, 1.0);\n"
		+ "lookup.y = 0.5;\n"
		+ "lookup = vec2(d, texel.r);\n"
		+ "texel.r = texture2D(hl_images[2], lookup).r;\n"
		+ "lookup.y = texel.g;\n"
		+ "texel.g = texture2D(hl_images[2], lookup).g;\n"
		+ "lookup.y = texel.b;\n"
		+ "texel.b  = texture2D(hl_images[2], lookup).b;\n"
		+ "float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n"
		+ "lookup.x = texel.r;\n"
		+ "lookup.y = 0.625;\n"
		+ "sampled.r = texture2D(hl_images[1], lookup).r;\n"
		+ "lookup.x = texel.g;\n"
		+ "sampled.g = texture2D(hl_images[1], lookup).g;\n"
		+ "lookup.x = texel.b;\n"
		+ "sampled.b = texture2D(hl_images[1], lookup).b;\n"
		+ "texel = mix(sampled, texel, value);\n"
		+ "lookup.x = texel.r;\n"
		+ "lookup.y = 0.875;\n"
		+ "texel.r = texture2D(hl_images[1], lookup).r;\n"
		+ "lookup.x = texel.g;\n"
		+ "texel.g = texture2D(hl_images[1], lookup).g;\n"
		+ "lookup.x = texel.b;\n"
		+ "texel.b = texture2D(hl_images[1], lookup).b;\n"
		+ "gl_FragColor = vec4(texel, textureColor.a);\n" 
		+ "}\n");

		lutTexture1 = new FxFrame();
		lutTexture2 = new FxFrame();
		pending1 = true;
		pending2 = true;
	}

	@Override
	protected void render(float t) {
		shader.applyUniforms();
		// upload the lookup bitmaps once, then release them
		if (pending1 || pending2) {
			// lutBitmap1 feeds lutTexture1, which is bound as hl_images[1]. If the upload fails,
			// pending1 stays set and the upload is tried again on the next frame.
			if (lutTexture1.updateFromBitmap(lutBitmap1, false)) {
				pending1 = false;
				if (!lutBitmap1.isRecycled()) {
					lutBitmap1.recycle();
					lutBitmap1 = null;
				}
			}
			if (lutTexture2.updateFromBitmap(lutBitmap2, false)) {
				pending2 = false;
				if (!lutBitmap2.isRecycled()) {
					lutBitmap2.recycle();
					lutBitmap2 = null;
				}

			}

		}

		shader.setDuration(this.time);
		shader.setTime(t);
		shader.bindTexture(2, lutTexture2);
		shader.bindTexture(1, lutTexture1);
		shader.bindTexture(0, layers[0]);
		quad.draw();
		shader.unbind();
	}
}
