/*
 * Dissolves from one layer to another pixel by pixel, with a grey mask texture setting when each
 * pixel switches. render uploads the mask until an upload succeeds, then binds both layers and the
 * mask to units 0, 1 and 2 and draws.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class DissolveMaskFilter extends FxLayer {
	@Override
	public void bindSource(String value, String source) {

	}

	QuadMesh quad = null;
	ShaderProgram shader = null;
	FxFrame maskTexture = null;
	Bitmap mask = null;
	boolean maskPending = true;

	public DissolveMaskFilter() {
		quad = new QuadMesh(2.f, 2.f);
		// A pixel shows the second layer once the mask's red value drops below time/duration. With
		// a mask value of 0.3 it stays on the first layer at progress 0.25 and switches at 0.4.
		// The mask is read with y flipped.
		shader = new ShaderProgram(
		// vertex shader
				""
				,
				// fragment shader
				"" + "void main(){\n" + 
						  "float t=time;\n" + 
						  "t=t/duration;\n" + 
						  "vec2 uv1=hlf_texcoord;\n" + 
						  "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n" + 
						  "vec4 color1=texture2D(hl_images[0],uv1);\n" + 
						  "vec4 color2=texture2D(hl_images[1],uv1);\n" +
						  "float d=texture2D(hl_images[2],muv).x;\n" + 
						  "vec4 color=vec4(0,0,0,1);\n" + 
						  "if(d<t)\n" + 
						  "color=color2;\n" + 
						  "else\n" + 
						  "color=color1;\n" + 
						  "gl_FragColor=color;\n"+ "}\n");

		maskTexture = new FxFrame();
	}

	@Override
	protected void render(float t) {
		shader.applyUniforms();
		// upload the mask once, then release the bitmap
		if (maskPending) {
			if (maskTexture.updateFromBitmap(mask, false)) {
				maskPending = false;
				if (!mask.isRecycled()) {
					mask.recycle();
					mask = null;
				}
			}
		}

		shader.applyUniforms();
		shader.setDuration(this.time);
		shader.setTime(t);
		shader.bindTexture(0, layers[0]);
		shader.bindTexture(1, layers[1]);
		shader.bindTexture(2, maskTexture);
		quad.draw();
		shader.unbind();
	}
}
