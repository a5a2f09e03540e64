/*
 * Applies a sepia tone to the first input layer. The fragment shader reduces each pixel to a
 * weighted luminosity, brightens that grey and overlays it with a fixed brown tint. It then adds
 * the tint, scaled by a mask that shrinks with brightness, to the cubed luminosity. Source alpha
 * is kept.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class SepiaFilter2 extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh quad = null;

	public SepiaFilter2() {
		quad = new QuadMesh(2, 2);
		// The luminosity weights 0.21, 0.72 and 0.07 sum to 1. brightness halves its positive
		// amount of 0.234375 to 0.1171875 and moves the grey that fraction of the way toward 1.
		// The tint is weighted by (1 - luminosity)(luminosity + 1). At luminosity 1 this weight is
		// zero, so only the cubed term remains and the pixel is white.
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
				+ "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"
				+ "vec3 underlay = underlayComponent * alpha;\n"
				+ "return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"
				+ "}\n"
				+ "void main(){\n" 
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "vec3 color1;\n"
				+ "color = texture2D(hl_images[0], uv);\n"
				
				+ "color1=color.rgb;\n" 
				+ "float luminosity = dot(color1, vec3(0.21, 0.72, 0.07));\n"
				+ "float brightGray = brightness(vec3(luminosity), 0.234375).r;\n"
				+ "vec3 tinted = overlay(vec3(0.419, 0.259, 0.047), vec3(brightGray), 1.0);\n"
				+ "float invertMask = 1.0 - luminosity;\n"
				+ "float luminosity3 = pow(luminosity, 3.0);\n"
				+ "color1=vec3(luminosity3) + (tinted * invertMask * (luminosity + 1.0));\n"
				+ "color.rgb=color1;\n" 
				+ "gl_FragColor = color;\n"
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
