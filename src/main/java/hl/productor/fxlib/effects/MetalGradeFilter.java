/*
 * Gives the input layer a metallic grade by passing each pixel through lookups in three extra
 * textures, each held in its own FxFrame. render uploads the bitmaps for these frames lazily: each
 * dirty flag stays set until updateFromBitmap returns true for its frame, and then the bitmap is
 * recycled. On every frame render binds the three frames to units 3, 2 and 1, binds the input to
 * unit 0 and draws the 2×2 quad.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

/**
 * 金属滤镜
 * 
 * 
 * 
 */
public class MetalGradeFilter extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh quad = null;
	FxFrame edgeLayer = null;
	FxFrame gradientLayer = null;
	FxFrame metalLayer = null;
	/**
	 * Source bitmaps for the three lookup frames. Each one is recycled and set to null once
	 * updateFromBitmap accepts it.
	 */
	Bitmap edgeBitmap = null;
	Bitmap gradientBitmap = null;
	Bitmap metalBitmap = null;
	boolean edgeDirty = true;
	boolean gradientDirty = true;
	boolean metalDirty = true;

	public MetalGradeFilter()

	{
		super();
		quad = new QuadMesh(2.0f, 2.0f);

		// First the input is multiplied by hl_images[1], sampled with y scaled into 0–0.4961. Each
		// channel then indexes its own row of hl_images[2], and the luma of the result picks a
		// colour from a fourth row. Two later passes look values up in hl_images[1] at y = 0.5 +
		// 0.5·v, which stays in 0.5–1 for v in 0–1; the second of these passes is keyed by the
		// metal texture in hl_images[3].
		shader = new ShaderProgram(
				"",
				"uniform sampler2D hltex1;\n"
						+ "uniform sampler2D hltex2;\n"
						+ "void main(){\n"
						+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
						+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
						+ "textureColor = texture2D(hl_images[0], uv);\n"
						+ "vec3 texel = textureColor.rgb;\n"
						+ "vec3 edge = texture2D(hl_images[1], vec2(uv.x,0.4961*uv.y)).rgb;\n"
						+ "texel = texel * edge;\n"
						+ "texel.r = texture2D(hl_images[2], vec2(texel.r, 0.08333)).r;\n"
						+ "texel.g = texture2D(hl_images[2], vec2(texel.g, 0.25)).g;\n"
						+ "texel.b = texture2D(hl_images[2], vec2(texel.b, 0.41666)).b;\n"
						+ "vec3 luma = vec3(0.30, 0.59, 0.11);\n"
						+ "vec3 gradSample = texture2D(hl_images[2], vec2(dot(luma, texel), 0.75)).rgb;\n"
						+ "vec3 final = vec3(1.0,1.0,1.0);\n"
						+ "final.r = texture2D(hl_images[1], vec2(gradSample.r, 0.5+0.5*texel.r)).r;\n"
						+ "final.g = texture2D(hl_images[1], vec2(gradSample.g, 0.5+0.5*texel.g)).g;\n"
						+ "final.b = texture2D(hl_images[1], vec2(gradSample.b, 0.5+0.5*texel.b)).b;\n"
						+ "vec3 metal = texture2D(hl_images[3], uv).rgb;\n"
						+ "vec3 metaled = vec3(1.0,1.0,1.0);\n"
						+ "metaled.r = texture2D(hl_images[1], vec2(metal.r, 0.5+0.5*final.r)).r;\n"
						+ "metaled.g = texture2D(hl_images[1], vec2(metal.g, 0.5+0.5*final.g)).g;\n"
						+ "metaled.b = texture2D(hl_images[1], vec2(metal.b, 0.5+0.5*final.b)).b;\n"
						+ "gl_FragColor = vec4(metaled, textureColor.a);\n"
						+ "}\n");

		edgeLayer = new FxFrame();
		gradientLayer = new FxFrame();
		metalLayer = new FxFrame();
		edgeDirty = true;
		gradientDirty = true;
		metalDirty = true;
	}

	@Override
	protected void render(float frameTime) {

		shader.applyUniforms();

		// This block is skipped entirely once all three dirty flags are clear, so no upload work
		// runs after the frames are filled.
		if(edgeDirty || gradientDirty || metalDirty){
			if (edgeLayer.updateFromBitmap(edgeBitmap, false)) {
				edgeDirty = false;
				if (!edgeBitmap.isRecycled()) {
					edgeBitmap.recycle();
					edgeBitmap = null;
				}
			}
			if (gradientLayer.updateFromBitmap(gradientBitmap, false)) {
				gradientDirty = false;
				if (!gradientBitmap.isRecycled()) {
					gradientBitmap.recycle();
					gradientBitmap = null;
				}
			}
			if (metalLayer.updateFromBitmap(metalBitmap, false)) {
				metalDirty = false;
				if (!metalBitmap.isRecycled()) {
					metalBitmap.recycle();
					metalBitmap = null;
				}
			}
		}

		shader.setDuration(time);
		shader.setTime(frameTime);
		shader.bindTexture(3, metalLayer);
		shader.bindTexture(2, gradientLayer);
		shader.bindTexture(1, edgeLayer);
		shader.bindTexture(0, layers[0]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void bindSource(String name, String value) {

	}

}
