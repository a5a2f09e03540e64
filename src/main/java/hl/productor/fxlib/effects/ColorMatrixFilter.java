/*
 * Recolours a single layer by multiplying each texel by a fixed 4x4 colour matrix in one
 * full-screen quad pass; render binds only hl_images[0].
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class ColorMatrixFilter extends FxLayer {
	@Override
	public void bindSource(String value, String source) {

	}

	ShaderProgram shader = null;
	QuadMesh quad = null;

	public ColorMatrixFilter() {
		quad = new QuadMesh(2.f, 2.f);

		// GLSL mat4 takes columns, so the red output is 1.438r - 0.122g - 0.016b - 0.03a, and
		// opaque white becomes about (1.27, 1.35, 1.28). The fourth entry of every column is zero,
		// so the product's alpha is zero and is copied back from the texel.
		shader = new ShaderProgram(
		// vertex shader
				""
				,
				// fragment shader
				"uniform sampler2D hltex1;\n" 
		+ "uniform sampler2D hltex2;\n"
		+ "void main(){\n"
		+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
		+ "vec4 color = vec4(1, 1, 1, 1);\n" 
		+ "color = texture2D(hl_images[0], uv);\n"
		+ "const mat4 mat = mat4(1.438, -0.062, -0.062, 0.0,\n"
		+ "-0.122, 1.378, -0.122, 0.0,\n"
		+ "-0.016, -0.016, 1.483, 0.0,\n"
		+ "-0.03, 0.05, -0.02, 0.0);\n"
		+ "gl_FragColor = mat*color;\n"
		+ "gl_FragColor.a = color.a;\n" 
		+ "}\n");

		new FxFrame();
		new FxFrame();
	}

	@Override
	protected void render(float t) {
		shader.applyUniforms();
		shader.setDuration(this.time);
		shader.setTime(t);
		shader.bindTexture(0, layers[0]);
		quad.draw();
		shader.unbind();
	}
}
