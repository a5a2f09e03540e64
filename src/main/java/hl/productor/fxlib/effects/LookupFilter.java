/*
 * Recolours the first input layer through a per-channel lookup texture held in lookupTexture. That
 * texture is filled from lookupBitmap during render, and the flag lookupPending controls when this
 * happens. After an upload succeeds, the bitmap is recycled and the reference cleared. Every
 * render then binds the lookup to slot 1 and the source to slot 0 and draws a quad.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class LookupFilter extends FxLayer {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    FxFrame lookupTexture=null;
    Bitmap lookupBitmap=null;
    /**
     * Stays true until updateFromBitmap reports success, so the upload is tried again on each
     * render until then.
     */
    boolean lookupPending=true;
    public LookupFilter() {
        quad = new QuadMesh(2, 2);
        // Each source channel value picks the horizontal position in the lookup. Red reads the row
        // at height 0.16666, green the row at 0.5 and blue the row at 0.83333, which are the
        // centres of three equal horizontal bands. Alpha passes through unchanged.
        shader = new ShaderProgram(
                "",
                "uniform sampler2D hltex1;\n"
                        + "uniform sampler2D hltex2;\n"
                        + "void main(){\n"
                        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                        + "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                        +"textureColor = texture2D(hl_images[0], uv);\n"
                        +  "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
                        + "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
                        + "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n"
                        + "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n"
                        + "}\n");

        lookupTexture=new FxFrame();

        lookupPending=true;
    }

    @Override
    protected void render(float progress) {
        shader.applyUniforms();
        if(lookupPending){
            if(lookupTexture.updateFromBitmap(lookupBitmap,false)){
                lookupPending=false;
                // Once the upload has succeeded the flag is false, so the bitmap is not read again
                // and can be recycled and dropped.
                if(!lookupBitmap.isRecycled()){
                    lookupBitmap.recycle();
                    lookupBitmap=null;
                }
            }
        }
        shader.setDuration(time);
        shader.setTime(progress);

        // Slot indices must match hl_images in the shader: 1 is the lookup table and 0 is the
        // source image.
        shader.bindTexture(1, lookupTexture);
        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();
    }

    @Override
    public void bindSource(String uniformName, String source) {

    }


}
