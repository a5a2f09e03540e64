/*
 * Produces an emboss look by convolving the input layer with a 3×3 kernel in a fragment shader
 * drawn over a 2×2 quad. render binds layers[0] to unit 0, and the shader reads that unit as
 * hl_images[0].
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

/**
 * 浮雕滤镜
 * 
 */
public class EmbossFilter extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh quad = null;

	public EmbossFilter()

	{
		super();
		quad = new QuadMesh(2.0f, 2.0f);
		// The kernel weights the (−x,−y) neighbour by 2 and both the centre and the (+x,+y)
		// neighbour by −1, so the weights sum to 0 and a flat region comes out as 0 + 0.5, mid
		// grey. Alpha goes through the same sum, so a flat opaque area ends with alpha 0.5. The
		// 0.001 step is in texture units, which is about one texel on an input 1000 texels wide.
		shader = new ShaderProgram(
				"",
				"vec4 emboss(sampler2D s1, vec2 tex, float offset_x, float offset_y)\n"
						+ "{\n"
						+ "\n"
						+ "  float step_w = offset_x;\n"
						+ "\tfloat step_h = offset_y;\n"
						+ "\t\n"
						+ "\tvec2 offset[9];\n"
						+ "\tvec4 sum = vec4(0.0, 0.0, 0.0, 0.0);\n"
						+ "\t\n"
						+ "\toffset[0] = vec2(-step_w, -step_h);\n"
						+ "\toffset[1] = vec2(0.0, -step_h);\n"
						+ "\toffset[2] = vec2(step_w, -step_h);\n"
						+ "\t\n"
						+ "\toffset[3] = vec2(-step_w, 0.0);\n"
						+ "\toffset[4] = vec2(0.0, 0.0);\n"
						+ "\toffset[5] = vec2(step_w, 0.0);\n"
						+ "\t\n"
						+ "\toffset[6] = vec2(-step_w, step_h);\n"
						+ "\toffset[7] = vec2(0, step_h);\n"
						+ "\toffset[8] = vec2(step_w, step_h);\n"
						+ "\t\n"
						+ "\tfloat kernel[9];\n"
						+ "\tkernel[0] = 2.0;\n"
						+ "\tkernel[1] = 0.0;\n"
						+ "\tkernel[2] = 0.0;\n"
						+ "\t\n"
						+ "\tkernel[3] = 0.0;\n"
						+ "\tkernel[4] = -1.0;\n"
						+ "\tkernel[5] = 0.0;\n"
						+ "\t\n"
						+ "\tkernel[6] = 0.0;\n"
						+ "\tkernel[7] = 0.0;\n"
						+ "\tkernel[8] = -1.0;\n"
						+ "\t\n"
						+ "  for(int i = 0; i < 9; i++){\n"
						+ "  \tvec4 tmp = texture2D(s1, vec2(tex.xy + offset[i]));\n"
						+ "  \ttmp *= kernel[i];\n"
						+ "  \tsum += tmp;\n"
						+ "  }\n"
						+ "  sum += 0.5;\n"
						+ "  return sum;\n"
						+ "}\n"
						+ "\n"
						+ "void main(){\n"
						+ "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
						+ "\tgl_FragColor = emboss(hl_images[0], textureCoordinates, 0.001, 0.001);\n"
						+ "}\n"

		);
		new FxFrame();
		new FxFrame();
	}

	@Override
	protected void render(float frameTime) {
		shader.applyUniforms();
		shader.setDuration(time);
		shader.setTime(frameTime);
		shader.bindTexture(0, layers[0]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void bindSource(String name, String value) {

	}

}
