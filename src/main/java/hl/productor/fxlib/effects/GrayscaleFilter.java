/*
 * Renders the first input layer in grey. It averages red, green and blue with equal weights of
 * 0.333, writes that value to all three channels and forces alpha to 1.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class GrayscaleFilter extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh quad = null;

	public GrayscaleFilter() {
		quad = new QuadMesh(2, 2);
		// An input of (0.9, 0.3, 0.0) gives a grey level of 1.2 × 0.333 ≈ 0.4. Any transparency in
		// the source is dropped because alpha is written as 1.
		shader = new ShaderProgram(
				"",
				"uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "void main(){\n" 
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color=texture2D(hl_images[0],uv);\n" 
				+ "float l=(color.x+color.y+color.z)*float(0.333);\n"
				+ "gl_FragColor=vec4(l,l,l,1);\n" 
				+ "}\n");
		
		new FxFrame();
		new FxFrame();
	}

	@Override
	protected void render(float progress) {
		shader.applyUniforms();
		shader.setDuration(time);
		shader.setTime(progress);

		shader.bindTexture(0, layers[0]);
		quad.draw();
		shader.unbind();
	}

	/**
	 * Ignores its arguments, so this filter takes no named sources.
	 */
	@Override
	public void bindSource(String uniformName, String source) {

	}

}
