/*
 * Recolours the first input layer through two lookup stages that use three textures. Each texture
 * is filled during render from its own bitmap. Its pending flag stays set until the upload
 * succeeds, and then that bitmap is recycled and released. The shader reads slot 1 at the source
 * uv, uses that texel and the source channel to index a 2-D table in slot 2, and passes the result
 * through a three-band per-channel table in slot 3.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class TripleLookupFilter extends FxLayer {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    FxFrame lookupTexture1=null;
    FxFrame lookupTexture2=null;
    FxFrame lookupTexture3=null;

    Bitmap lookupBitmap1=null;
    Bitmap lookupBitmap2=null;
    Bitmap lookupBitmap3=null;

    /**
     * There is one flag per texture, so each upload is retried on its own until it succeeds.
     */
    boolean lookupPending1=true;
    boolean lookupPending2=true;
    boolean lookupPending3=true;
    public TripleLookupFilter() {
        quad = new QuadMesh(2, 2);
        // In the first stage, the slot-1 texel gives the horizontal coordinate and the source
        // channel gives the vertical one. For example, a red source of 0.4 over a slot-1 red of
        // 0.7 reads slot 2 at (0.7, 0.4). The second stage reads slot 3 at heights 0.16666, 0.5
        // and 0.83333 for red, green and blue. Alpha is never remapped.
        shader = new ShaderProgram(
                "",
                "uniform sampler2D hltex1;\n"
                        + "uniform sampler2D hltex2;\n"
                        + "void main(){\n"
                        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                        + "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                        +"textureColor = texture2D(hl_images[0], uv);\n"
                        + "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"
                        + "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"
                        + "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"
                        + "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"
                        + "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"
                        + "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"
                        + "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"
                        + "gl_FragColor = textureColor;\n"
                        + "}\n");

        lookupTexture1=new FxFrame();
        lookupTexture2=new FxFrame();
        lookupTexture3=new FxFrame();

        lookupPending1=true;
        lookupPending2=true;
        lookupPending3=true;
    }

    @Override
    protected void render(float progress) {
        shader.applyUniforms();
        // This block runs only while at least one of the three tables is still pending.
        if(lookupPending1||lookupPending2||lookupPending3){
            if(lookupTexture1.updateFromBitmap(lookupBitmap1,false)){
                lookupPending1=false;
                if(!lookupBitmap1.isRecycled()){
                    lookupBitmap1.recycle();
                    lookupBitmap1=null;
                }
            }

            if(lookupTexture2.updateFromBitmap(lookupBitmap2,false)){
                lookupPending2=false;
                if(!lookupBitmap2.isRecycled()){
                    lookupBitmap2.recycle();
                    lookupBitmap2=null;
                }
            }

            if(lookupTexture3.updateFromBitmap(lookupBitmap3,false)){
                lookupPending3=false;
                if(!lookupBitmap3.isRecycled()){
                    lookupBitmap3.recycle();
                    lookupBitmap3=null;
                }
            }
        }


        shader.setDuration(time);
        shader.setTime(progress);

        // Slot numbers must line up with hl_images in the shader: slots 1, 2 and 3 hold
        // lookupTexture1, lookupTexture2 and lookupTexture3, and slot 0 holds the source layer.
        // Swapping any pair changes which stage reads which table.
        shader.bindTexture(3, lookupTexture3);
        shader.bindTexture(2, lookupTexture2);
        shader.bindTexture(1, lookupTexture1);
        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();
    }

    @Override
    public void bindSource(String uniformName, String source) {

    }


}
