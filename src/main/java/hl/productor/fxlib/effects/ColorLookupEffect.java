/*
 * Remaps the colours of the incoming layer through three lookup images held as GPU textures. The
 * constructor builds a full-screen quad and the fragment shader. Each frame, render uploads any
 * pending lookup bitmaps, binds the input and the three textures, and draws the quad. Pending
 * uploads are tracked by one flag per texture; each flag starts set and is cleared only by a
 * successful upload.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class ColorLookupEffect extends FxLayer{
	
	ShaderProgram shader;
	QuadMesh quad;
	FxFrame texture1;
	FxFrame texture2;
	FxFrame texture3;
	
	Bitmap bitmap1;
	Bitmap bitmap2;
	Bitmap bitmap3;
	
	boolean dirty1;
	boolean dirty2;
	boolean dirty3;
	
    public ColorLookupEffect(){
    	shader = null;
    	quad = null;
    	
    	texture1 = null;
    	texture2 = null;
    	texture3 = null;
    	
    	bitmap1 = null;
    	bitmap2 = null;
    	bitmap3 = null;
    	
    	dirty1 = true;
    	dirty2 = true;
    	dirty3 = true;
    	
    	quad = new QuadMesh(2.0f,2.0f);
    	
    	// For each channel, image 1 at the pixel's uv supplies x and the input value supplies y
    	// for a lookup in image 2. That result is then read from image 3 along a fixed row per
    	// channel: y 0.16666 for red, 0.5 for green and 0.83333 for blue.
    	shader = new ShaderProgram("", "uniform sampler2D hltex1;\n" +
    			"uniform sampler2D hltex2;\n" +
    			"void main(){\n"
    			+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
    			+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
    			+ "textureColor = texture2D(hl_images[0], uv);\n"
    			+ "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"
    			+ "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"
    			+ "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"
    			+ "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"
    			+ "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"
    			+ "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"
    			+ "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"
    			+ "gl_FragColor = textureColor;\n"
    			+ "}\n" );
    	
    	texture1 = new FxFrame();
    	texture2 = new FxFrame();
    	texture3 = new FxFrame();
    	
    	dirty1 = true;
    	dirty2 = true;
    	dirty3 = true;
    }
    
    @Override
    protected void render(float time){
    	shader.applyUniforms();
    	// Uploads run only while some flag is set. A successful upload clears its flag, then
    	// recycles and drops the bitmap, so later frames skip that texture.
    	if (dirty1 || dirty2 || dirty3) {
        	if (texture1.updateFromBitmap(bitmap1, false)) {
    			dirty1 = false;
    			if(!bitmap1.isRecycled()){
    				bitmap1.recycle();
    				bitmap1 = null;
    			}
    		}
        	if (texture2.updateFromBitmap(bitmap2, false)) {
    			dirty2 = false;
    			if(!bitmap2.isRecycled()){
    				bitmap2.recycle();
    				bitmap2 = null;
    			}
    		}
        	if (texture3.updateFromBitmap(bitmap3, false)) {
        		dirty3 = false;
        		if(!bitmap3.isRecycled()){
        			bitmap3.recycle();
        			bitmap3 = null;
    			}
    		}
    	}
    	
    	shader.setDuration(time);
        shader.setTime(time);
    	shader.bindTexture(3, texture3);
    	shader.bindTexture(2,texture2);
    	// The lookup textures go to slots 1–3 and layers[0] to slot 0, the indices the shader
    	// samples through hl_images.
    	shader.bindTexture(1,texture1);
    	shader.bindTexture(0, layers[0]);
    	quad.draw();
    	shader.unbind();
    }

    @Override
    public void bindSource(String param,String value){
	}
}
