/*
 * Remaps the colours of the first input layer through three lookup textures, each held in an
 * FxFrame. Each texture is filled from its Bitmap field inside render. Once updateFromBitmap
 * reports success, that texture's pending flag clears and its bitmap is recycled, so later frames
 * reuse the uploaded texture. Every frame then binds layer 0 and the three textures to units 0 to
 * 3 and draws a full-screen quad.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class MultiCurveFilter extends FxLayer {
	
	ShaderProgram shader = null;
	QuadMesh quad = null;
	FxFrame redCurveTexture = null;
	FxFrame greenCurveTexture = null;
	FxFrame blueCurveTexture = null;
	Bitmap redBitmap = null;
	Bitmap greenBitmap = null;
	Bitmap blueBitmap = null;
	/**
	 * Each flag stays true until its own upload succeeds. A failed upload leaves both the flag and
	 * the bitmap in place, so the next render call tries again.
	 */
	boolean redPending = true;
	boolean greenPending = true;
	boolean bluePending = true;

    public MultiCurveFilter() {
        // Unit 1 supplies a texel at the same uv. Each of its channels becomes the x coordinate
        // into the unit 2 table, with the source channel as y. The result is then read from unit 3
        // at x equal to the channel value and a fixed y per channel: 0.16666, 0.5 or 0.83333.
        // Alpha passes through from the source.
        final String fragShader =
                "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                "textureColor = texture2D(hl_images[0], uv);\n" +
                "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n" +
                "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n" +
                "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n" +
                "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n" +
                "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n" +
                "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n" +
                "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n" +
                "gl_FragColor = textureColor;\n" +
                "}\n";
        quad = new QuadMesh(2.0F, 2.0F);
        shader = new ShaderProgram("", fragShader);
        redCurveTexture = new FxFrame();
        greenCurveTexture = new FxFrame();
        blueCurveTexture = new FxFrame();
        redPending = true;
        greenPending = true;
        bluePending = true;
    }

    @Override
    public void bindSource(String layerName, String name) {
    }

    @Override
    protected void render(float pct) {
    	shader.applyUniforms();
    	
    	// upload each pending bitmap once, then release it
    	if (redPending || greenPending || bluePending) {
    		// The three uploads are independent of one another. Once all three flags have cleared,
    		// the whole block is skipped on later frames.
    		if (redCurveTexture.updateFromBitmap(redBitmap, false)) {
    			redPending = false;
    			
    			// The reference is cleared only after a recycle. The flag has already been cleared
    			// above, so this bitmap is never read again in either case.
    			if (!redBitmap.isRecycled()) {
    				redBitmap.recycle();
    				redBitmap = null;
    			}
    		}
    		
    		if (greenCurveTexture.updateFromBitmap(greenBitmap, false)) {
    			greenPending = false;
    			
    			if (!greenBitmap.isRecycled()) {
    				greenBitmap.recycle();
    				greenBitmap = null;
    			}
    		}
    		
    		if (blueCurveTexture.updateFromBitmap(blueBitmap, false)) {
    			bluePending = false;
    			
    			if (!blueBitmap.isRecycled()) {
    				blueBitmap.recycle();
    				blueBitmap = null;
    			}
    		}
    	}
    	
    	shader.setDuration(this.time);
    	shader.setTime(pct);
    	
    	// Units 1 to 3 receive red, green and blue CurveTexture in that order, matching the
    	// hl_images[1..3] reads in the shader.
    	shader.bindTexture(3, blueCurveTexture);
        shader.bindTexture(2, greenCurveTexture);
        shader.bindTexture(1, redCurveTexture);
        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();
    }
}
