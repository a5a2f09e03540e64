/*
 * Recolours the input layer with a fragment shader that brightens it, raises its contrast, applies
 * fixed linear changes to green and blue and then scales each channel by a fixed factor. The
 * constructor builds the shader and a 2×2 quad, and render binds layers[0] to unit 0 and draws the
 * quad once.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

/**
 * 亮度对比度滤镜
 * 
 */
public class BrightnessContrastFilter extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh quad = null;

	public BrightnessContrastFilter()

	{
		super();
		quad = new QuadMesh(2.0f, 2.0f);
		// brightness() halves 0.4724 to 0.2362 and, because the result is positive, moves each
		// channel toward 1, so 0.5 becomes 0.5 + 0.5·0.2362 ≈ 0.618. contrast() scales around 0.5
		// by tan((c+1)·π/4), which equals 1 at c = 0, and min caps the result at 1.
		shader = new ShaderProgram(
				"",
				"uniform sampler2D hltex1;\n"
						+ "uniform sampler2D hltex2;\n"
						+ "vec3 brightness(vec3 color, float brightness) {\n"
						+ "float scaled = brightness / 2.0;\n"
						+ "if (scaled < 0.0) {\n"
						+ "return color * (1.0 + scaled);\n"
						+ "} else {\n"
						+ "return color + ((1.0 - color) * scaled);\n"
						+ "}\n"
						+ "}\n"
						+ "vec3 contrast(vec3 color, float contrast) {\n"
						+ "const float PI = 3.14159265;\n"
						+ "return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n"
						+ "}\n"
						+ "void main(){\n"
						+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
						+ "vec4 color = vec4(1, 1, 1, 1);\n"
						+ "vec3 color1;\n"
						+ "color = texture2D(hl_images[0], uv);\n"
						+ "color1=color.rgb;\n"
						+ "color1 = brightness(color1, 0.4724);\n"
						+ "color1 = contrast(color1, 0.3149);\n"
						+ "color1.g = color1.g * 0.87 + 0.13;\n"
						+ "color1.b = color1.b * 0.439 + 0.561;\n"
						+ "color1 *= vec3(0.981, 0.862, 0.686);\n"
						+ "gl_FragColor = vec4(color1,color.a);\n" + "}\n");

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
