/*
 * Slides the first layer along the texture's y axis to uncover the second layer. The fragment
 * shader adds time/duration to the first image's y coordinate. Wherever the shifted coordinate
 * goes past 1, it shows the second image instead.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class ScrollWipeTransition extends FxLayer {
	QuadMesh quad=null;
	ShaderProgram shader = null;

	public ScrollWipeTransition() {
		quad=new QuadMesh(2, 2);
		// With t = 0.3, a pixel at y = 0.6 samples the first image at y = 0.9. A pixel at y = 0.8
		// reaches 1.1 and takes the second image, which is always sampled at its own unshifted
		// coordinate.
		shader = new ShaderProgram(
		// vertex shader
				"",
				
				// fragment shader
				"void main(){\n"
				+ "float t=time;\n"
				+ "t=t/duration;\n"
				+ "vec2 tuv1=hlf_texcoord;\n"
				+ "vec2 tuv2=hlf_texcoord;\n"
				+ "vec2 uv1=vec2(tuv1.x,tuv1.y+t);\n"
				+ "vec4 color1=texture2D(hl_images[0],uv1);\n"
				+ "vec4 color2=texture2D(hl_images[1],tuv2);\n"
				+ "vec4 color=color1;\n"
				+ "float c=float(1);\n"
				+ "if(uv1[1]>float(1))color=color2;\n"
				+ "gl_FragColor=color;\n"
				+ "}\n");

	}

	@Override
	protected void render(float progress) {
		shader.applyUniforms();
		shader.setDuration(time);
		shader.setTime(progress);

		shader.bindTexture(0, layers[0]);
		shader.bindTexture(1, layers[1]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void bindSource(String uniformName, String source) {

	}

}
