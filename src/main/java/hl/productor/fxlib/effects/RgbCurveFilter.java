/*
 * Applies one lookup texture as per-channel tone curves to the first input layer. render uploads
 * pendingBitmap into curveTexture until updateFromBitmap succeeds, then clears needsLoad and
 * recycles the bitmap. Every frame binds the layer to unit 0 and the curve to unit 1, then draws a
 * full-screen quad.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class RgbCurveFilter extends FxLayer {
	
	ShaderProgram shader = null;
	QuadMesh quad = null;
	FxFrame curveTexture = null;
	Bitmap pendingBitmap = null;
	boolean needsLoad = true;

    public RgbCurveFilter() {
        // Each channel value becomes the x coordinate into unit 1 at its own fixed y: 0.16666 for
        // red, 0.5 for green and 0.83333 for blue. Only that same channel is read back; for
        // example, red 0.25 reads the red channel at (0.25, 0.16666). Alpha passes through
        // unchanged.
        final String fragShader =
                "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 textureColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                "textureColor = texture2D(hl_images[0], uv);\n" +
                "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
                "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
                "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n" +
                "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" +
                "}\n";
        quad = new QuadMesh(2.0F, 2.0F);
        shader = new ShaderProgram("", fragShader);
        curveTexture = new FxFrame();
        needsLoad = true;
    }

    @Override
    public void bindSource(String layerName, String name) {
    }

    @Override
    protected void render(float pct) {
    	shader.applyUniforms();
    	
    	// upload the curve bitmap once, then release it
    	if (needsLoad) {
    		if (curveTexture.updateFromBitmap(pendingBitmap, false)) {
    			// A failed upload leaves needsLoad and pendingBitmap as they were, so the next
    			// frame tries again.
    			needsLoad = false;
    			
    			if (!pendingBitmap.isRecycled()) {
    				pendingBitmap.recycle();
    				pendingBitmap = null;
    			}
    		}
    	}
    	
    	shader.setDuration(this.time);
    	shader.setTime(pct);
    	
    	shader.bindTexture(1, curveTexture);
		shader.bindTexture(0, layers[0]);
        quad.draw();

        shader.unbind();
    }
}
