/*
 * Cross-fades two layers through opaque white. The shader splits f = time/duration at 0.5: the
 * first half blends the first image toward white, and the second half blends white toward the
 * second image. render binds both layers to slots 0 and 1 and draws a quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class FadeToWhiteTransition extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh quad=null;

	public FadeToWhiteTransition() {
		quad=new QuadMesh(2, 2);
		// The mix factor is 2f in the first half and 2(f - 0.5) in the second. For example, f =
		// 0.1 gives 20% white over the first image, and f = 0.6 gives 20% of the second image over
		// white.
		shader = new ShaderProgram(
				// vertex shader
				"",
				// fragment shader
				"uniform int object_id;\n"
						+ "void main(){\n"
						+ "vec2 uv = hlf_texcoord;\n"
						+ "float f=time/duration;\n"
						+ "vec4 color = vec4(1, 1, 1, 1);\n"
						+ "vec4 color1=texture2D(hl_images[0], uv);\n"
						+ "vec4 color2=texture2D(hl_images[1], uv);\n"
						+ "vec4 midc=vec4(1,1,1,1);\n"
						+ "if(f<0.5){\n"
						+ "color=mix(color1,midc,f*2.0);\n"
						+ "}\n"
						+ "else{\n"
						+ "color=mix(midc,color2,(f-0.5)*2.0);\n"
						+ "}\n"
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
		shader.bindTexture(1, layers[1]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void bindSource(String uniformName, String source) {

	}

}
