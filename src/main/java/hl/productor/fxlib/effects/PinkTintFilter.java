/*
 * Lightens one layer toward a fixed pink by scaling each texel by 0.8 and adding a quarter of a
 * constant colour.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class PinkTintFilter extends FxLayer {
	@Override
	public void bindSource(String value, String source) {

	}

	ShaderProgram shader = null;
	QuadMesh quad = null;

	public PinkTintFilter() {
		quad = new QuadMesh(2.f, 2.f);
		// The constant is given in the 0..255 range and divided by 255, so black becomes about
		// (0.25, 0.194, 0.219). Alpha gets the same scale and offset.
		shader = new ShaderProgram(
		// vertex shader
				"",
				// fragment shader
				"void main(){\n" 
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 originColor = texture2D(hl_images[0], uv);\n"
				+ "vec4 to_add = vec4(255.0, 198.0, 223.0, 255.0)\n"
				+ ";to_add = to_add / 255.0;\n"
				+ "gl_FragColor = originColor * 0.8 + to_add / 4.0;\n" + "}");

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
