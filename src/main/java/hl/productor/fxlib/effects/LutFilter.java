/*
 * Applies a two-stage colour lookup to one layer. Three lookup bitmaps are uploaded into textures
 * during the first frames and sampled on units 1 to 3, alongside the layer on unit 0. A successful
 * upload clears that bitmap's own pending flag.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class LutFilter extends FxLayer {
	@Override
	public void bindSource(String value, String source) {

	}

	ShaderProgram shader = null;
	QuadMesh quad = null;
	FxFrame lutTexture1 = null;
	FxFrame lutTexture2 = null;
	FxFrame lutTexture3 = null;
	Bitmap lutBitmap1 = null;
	Bitmap lutBitmap2 = null;
	Bitmap lutBitmap3 = null;
	boolean pending1 = true;
	boolean pending2 = true;
	boolean pending3 = true;

	public LutFilter() {
		quad = new QuadMesh(2.f, 2.f);
		// For each channel, the texel from hl_images[1] at the same uv gives the x coordinate into
		// hl_images[2], and the source channel gives the y coordinate. That result then indexes
		// hl_images[3] at heights 1/6, 1/2 and 5/6, the centres of three equal bands, one per
		// channel. Alpha passes through from the layer.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n" 
		+ "uniform sampler2D hltex2;\n"
		+ "void main(){\n"
		+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
		+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
		+ "textureColor = texture2D(hl_images[0], uv);\n"
		+ "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"
		+ "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"
		+ "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"
		+ "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"
		+ "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"
		+ "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"
		+ "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"
		+ "gl_FragColor = textureColor;\n" 
		+ "}\n");

		lutTexture1 = new FxFrame();
		lutTexture2 = new FxFrame();
		lutTexture3 = new FxFrame();
		pending1 = true;
		pending2 = true;
		pending3 = true;
		
	}

	@Override
	protected void render(float t) {
		shader.applyUniforms();
		// upload the lookup bitmaps once, then release them
		if (pending1 || pending2 || pending3) {
			// lutBitmap1 feeds lutTexture1, which is bound below as hl_images[1]. A successful
			// upload frees the bitmap.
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
			if (lutTexture3.updateFromBitmap(lutBitmap3, false)) {
				pending3 = false;
				if (!lutBitmap3.isRecycled()) {
					lutBitmap3.recycle();
					lutBitmap3 = null;
				}
			}

		}

		shader.setDuration(this.time);
		shader.setTime(t);
		shader.bindTexture(3, lutTexture3);
		shader.bindTexture(2, lutTexture2);
		shader.bindTexture(1, lutTexture1);
		shader.bindTexture(0, layers[0]);
		quad.draw();
		shader.unbind();
	}
}
