/*
 * Performs a mask-driven dissolve whose mask coordinates are corrected for the target's aspect
 * ratio, so the mask keeps its proportions. render logs each frame and retries the mask upload
 * until it succeeds, clearing maskPending. It then binds both layers and the mask to units 0 to 2
 * and draws the quad.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import com.obsavel.videoeditor.tool.Logger;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class DissolveMosaicFilter extends FxLayer {

	@Override
	public void bindSource(String value, String source) {

	}

	QuadMesh quad = null;
	ShaderProgram shader = null;
	FxFrame maskTexture = null;
	Bitmap mask = null;
	boolean maskPending = true;

	public DissolveMosaicFilter() {
		quad = new QuadMesh(2.f, 2.f);

		// hl_target_size.x/y scales the mask coordinate around 0.5 on one axis. At a ratio of 0.5,
		// a muv.x of 1 becomes (1-0.5)*0.5+0.5 = 0.75, so only the middle half of the mask's width
		// spans the frame. The pixel then switches to the second layer once the mask value drops
		// below time/duration.
		shader = new ShaderProgram("", 
				"varying vec2 screenPosition;\n"
				+ "void main(){\n" + "float t=time;\n" + "t=t/duration;\n"
				+ "vec2 uv1=hlf_texcoord;\n"
				+ "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
				+ "float width_divide_height = hl_target_size.x / hl_target_size.y;\n"
				+ "if(width_divide_height < 1.0){"
				+ "muv.x = (muv.x - 0.5) * width_divide_height + 0.5; \n"
				+ "}else if(width_divide_height > 1.0){ \n"
				+ "muv.y = (muv.y - 0.5) / width_divide_height + 0.5; \n"
				+ "}"
				+ "vec4 color1=texture2D(hl_images[0],uv1);\n"
				+ "vec4 color2=texture2D(hl_images[1],uv1);\n"
				+ "float d=texture2D(hl_images[2],muv).x;\n"
				+ "vec4 color=vec4(0,0,0,1);\n"
				+ "if(d<t)\n"
				+ "color=color2;\n"
				+ "else\n"
				+ "color=color1;\n"
				+ "gl_FragColor=color;\n" 
				+ "}\n");

		maskTexture = new FxFrame();

	}

	@Override
	protected void render(float t) {
		shader.applyUniforms();

		Logger.info("DissolveMosaic", "DissolveMosaicsEffect OnRender begin!");
		// upload the mask once, then release the bitmap
		if (maskPending) {
			if (mask == null) {
				Logger.info("DissolveMosaic",
						"DissolveMosaicsEffect load datamap begin!");
			}
			if (maskTexture.updateFromBitmap(mask, false)) {
				Logger.info("DissolveMosaic",
						"DissolveMosaicsEffect updateFromBitmap success!");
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
