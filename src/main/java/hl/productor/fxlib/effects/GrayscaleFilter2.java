/*
 * Renders the input video layer in grayscale. The fragment shader samples the first bound image
 * and replaces each pixel's RGB with its Rec. 601 luma (0.299 R + 0.587 G + 0.114 B), leaving
 * alpha unchanged. The constructor builds the quad and shader once, and render binds the layer and
 * draws it.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class GrayscaleFilter2 extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh mesh = null;
	
	public GrayscaleFilter2() {
		mesh = new QuadMesh(2,2);
		shader = new ShaderProgram("",
			"uniform sampler2D hltex1;\n" +
	        "uniform sampler2D hltex2;\n" +
			"void main(){\n" +
		    "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
		    "vec4 color = vec4(1, 1, 1, 1);\n" +
		    "vec3 color1;\n" +
		    "color = texture2D(hl_images[0], uv);\n" +
		    "color1=color.rgb;\n" +
		    "float luma = dot(color1, vec3(0.299, 0.587, 0.114));\n" +
		    "color.rgb=vec3(luma,luma,luma);\n" +
		    "gl_FragColor = color;\n" +
		    "}\n"
		);
		new FxFrame();
		new FxFrame();
	}
	
	@Override
	protected void render(float renderTime) {
		shader.applyUniforms();
		shader.setDuration(time);
		shader.setTime(renderTime);
		shader.bindTexture(0, layers[0]); // input video
		mesh.draw();
		shader.unbind();
	}

	/**
	 * Takes no parameters, so every bindSource call is ignored.
	 */
	@Override
	public void bindSource(String params, String value) { }
}
