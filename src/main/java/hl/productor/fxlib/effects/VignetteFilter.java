/*
 * Grades the first input layer through two lookup textures: first a table indexed by distance from
 * the centre and channel value, then per-channel curves. render uploads each texture from its
 * bitmap until updateFromBitmap succeeds, then clears that texture's flag and recycles the bitmap.
 * Every frame binds curveTexture to unit 2, lookupTexture to unit 1 and the layer to unit 0, then
 * draws a full-screen quad.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class VignetteFilter extends FxLayer {
	
	ShaderProgram shader = null;
	QuadMesh quad = null;
	FxFrame lookupTexture = null;
	FxFrame curveTexture = null;
	Bitmap lookupBitmap = null;
	Bitmap curveBitmap = null;
	/**
	 * Each flag clears on its own, and the upload block keeps running until both are false.
	 */
	boolean lookupPending = true;
	boolean curvePending = true;

    public VignetteFilter() {
        // d = dot(tc, tc), where tc = 2uv − 1. It is 0 at the centre, 1 at the middle of each edge
        // and 2 at the corners. d is used as x into unit 2 with the channel value as y, so the
        // same colour can be remapped differently depending on its radius. Each channel is then
        // read from unit 1 at x equal to its value and a fixed y per channel. Alpha passes
        // through.
        final String fragShader =
                "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                "textureColor = texture2D(hl_images[0], uv);\n" +
                "vec2 tc = (2.0 * uv) - 1.0;\n" +
                "float d = dot(tc, tc);\n" +
                "vec2 lookup = vec2(d, textureColor.r);\n" +
                "textureColor.r = texture2D(hl_images[2], lookup).r;\n" +
                "lookup.y = textureColor.g;\n" +
                "textureColor.g = texture2D(hl_images[2], lookup).g;\n" +
                "lookup.y = textureColor.b;\n" +
                "textureColor.b = texture2D(hl_images[2], lookup).b;\n" +
                "vec2 red = vec2(textureColor.r, 0.16666);\n" +
                "vec2 green = vec2(textureColor.g, 0.5);\n" +
                "vec2 blue = vec2(textureColor.b, .83333);\n" +
                "textureColor.r = texture2D(hl_images[1], red).r;\n" +
                "textureColor.g = texture2D(hl_images[1], green).g;\n" +
                "textureColor.b = texture2D(hl_images[1], blue).b;\n" +
                
                "gl_FragColor = textureColor;\n" +
                "}\n";
        quad = new QuadMesh(2.0F, 2.0F);
        shader = new ShaderProgram("", fragShader);
        lookupTexture = new FxFrame();
        curveTexture = new FxFrame();
        lookupPending = true;
        curvePending = true;
    }

    @Override
    public void bindSource(String layerName, String name) {
    }

    @Override
    protected void render(float pct) {
    	shader.applyUniforms();
    	
    	// upload each pending bitmap once, then release it
    	if (lookupPending || curvePending) {
    		if (lookupTexture.updateFromBitmap(lookupBitmap, false)) {
    			lookupPending = false;
    			
    			if (!lookupBitmap.isRecycled()) {
    				lookupBitmap.recycle();
    				lookupBitmap = null;
    			}
    		}
    		
    		if (curveTexture.updateFromBitmap(curveBitmap, false)) {
    			curvePending = false;
    			
    			if (!curveBitmap.isRecycled()) {
    				curveBitmap.recycle();
    				curveBitmap = null;
    			}
    		}
    	}
    	
    	shader.setDuration(this.time);
    	shader.setTime(pct);
    	
    	shader.bindTexture(2, curveTexture);
        shader.bindTexture(1, lookupTexture);
        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();
    }
}
