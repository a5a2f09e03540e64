/*
 * Passes layer 0 straight through: render binds it to image unit 0 and draws the 2×2 quad with a
 * shader that copies each texel. No source keys are used.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

// Effect 0, "none": draws the input as it is.
public class FxType0Filter extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh quad = null;

	public FxType0Filter() {
		quad = new QuadMesh(2.0F, 2.0F);
		shader = new ShaderProgram("", "void main(){\n"
				+ "gl_FragColor=texture2D(hl_images[0],hlf_texcoord);\n"
				+ "}\n");
	}

	@Override
	public void bindSource(String name, String value) {
	}

	@Override
	protected void render(float t) {
		shader.applyUniforms();
		shader.setDuration(time);
		shader.setTime(t);
		shader.bindTexture(0, layers[0]);
		quad.draw();
		shader.unbind();
	}
}
