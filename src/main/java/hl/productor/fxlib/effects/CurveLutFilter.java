/*
 * Grades the source image in four lookup stages on the GPU, using three lookup textures that are
 * uploaded lazily from bitmaps. Stage one picks a per-channel curve from hl_images[1]. Stage two
 * maps each channel through row 0.25 of hl_images[2]. Stage three applies a position-dependent
 * lookup from hl_images[3] keyed on distance from the image centre. Stage four maps through row
 * 0.75 of hl_images[2]. Render uploads any pending bitmaps and then draws a quad with the source
 * and the three lookups bound to units 0 to 3.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class CurveLutFilter extends FxLayer {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    FxFrame lutTexture1 = null;
    FxFrame lutTexture2 = null;
    FxFrame lutTexture3 = null;
    Bitmap lutBitmap1 = null;
    Bitmap lutBitmap2 = null;
    Bitmap lutBitmap3 = null;
    /**
     * Each flag is cleared separately when its own texture uploads, so one failed upload does not
     * block the other two.
     */
    boolean needLoad1 = true;
    boolean needLoad2 = true;
    boolean needLoad3 = true;

    public CurveLutFilter(){
        quad = new QuadMesh(2.0f, 2.0f);
        String frag_shader = "";
        frag_shader = frag_shader + "uniform sampler2D hltex1;\n";
        frag_shader = frag_shader + "uniform sampler2D hltex2;\n";
        frag_shader = frag_shader + "void main(){\n";
        frag_shader = frag_shader + "vec2 blue;\n";
        frag_shader = frag_shader + "vec2 green;\n";
        frag_shader = frag_shader + "vec2 red;\n";
        frag_shader = frag_shader + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n";
        frag_shader = frag_shader + "vec4 textureColor = vec4(1, 1, 1, 1);\n";
        frag_shader = frag_shader + "textureColor = texture2D(hl_images[0], uv);\n";
        frag_shader = frag_shader + "vec3 texel = textureColor.rgb;\n";
        frag_shader = frag_shader + "lowp vec4 tmpvar_2;\n";
        // Samples texture 1 in its lower band, y from 0 to 0.4961 as uv.y runs 0..1, so each pixel
        // row gets its own selector value per channel.
        frag_shader = frag_shader + "tmpvar_2 = texture2D (hl_images[1], vec2(uv.x, 0.4961*uv.y));\n";
        frag_shader = frag_shader + "lowp vec2 tmpvar_3;\n";
        frag_shader = frag_shader + "tmpvar_3.x = tmpvar_2.r;\n";
        // The selector becomes x, and the channel is remapped into the upper half of texture 1;
        // for example red 0.2 reads at y = 0.5 + 0.1 = 0.6.
        frag_shader = frag_shader + "tmpvar_3.y = 0.5 + 0.5*textureColor.r;\n";
        frag_shader = frag_shader + "texel.r = texture2D (hl_images[1], tmpvar_3).r;\n";
        frag_shader = frag_shader + "lowp vec2 tmpvar_4;\n";
        frag_shader = frag_shader + "tmpvar_4.x = tmpvar_2.g;\n";
        frag_shader = frag_shader + "tmpvar_4.y = 0.5 + 0.5*textureColor.g;\n";
        frag_shader = frag_shader + "texel.g = texture2D (hl_images[1], tmpvar_4).g;\n";
        frag_shader = frag_shader + "lowp vec2 tmpvar_5;\n";
        frag_shader = frag_shader + "tmpvar_5.x = tmpvar_2.b;\n";
        frag_shader = frag_shader + "tmpvar_5.y = 0.5 + 0.5*textureColor.b;\n";
        frag_shader = frag_shader + "texel.b = texture2D (hl_images[1], tmpvar_5).b;\n";
        frag_shader = frag_shader + "red.x = texel.r;\n";
        // All three channels are read from the same row, y = 0.25, of texture 2, each taking its
        // own component.
        frag_shader = frag_shader + "red.y = 0.25;\n";
        frag_shader = frag_shader + "green.x = texel.g;\n";
        frag_shader = frag_shader + "green.y = 0.25;\n";
        frag_shader = frag_shader + "blue.x = texel.b;\n";
        frag_shader = frag_shader + "blue.y = 0.25;\n";
        frag_shader = frag_shader + "texel.r = texture2D (hl_images[2], red).r;\n";
        frag_shader = frag_shader + "texel.g = texture2D (hl_images[2], green).g;\n";
        frag_shader = frag_shader + "texel.b = texture2D (hl_images[2], blue).b;\n";
        frag_shader = frag_shader + "mediump vec2 tmpvar_6;\n";
        // Maps uv from 0..1 to -1..1, so the dot product is the squared distance from the centre:
        // 0 at uv (0.5, 0.5), 1 at uv (1, 0.5) and 2 at a corner.
        frag_shader = frag_shader + "tmpvar_6 = ((2.0 * uv) - 1.0);\n";
        frag_shader = frag_shader + "mediump vec2 lookup;\n";
        frag_shader = frag_shader + "lookup.x = dot (tmpvar_6, tmpvar_6);\n";
        // Texture 3 is indexed by that distance on x and by the current channel value on y, so the
        // same colour can map differently near the edges than in the centre.
        frag_shader = frag_shader + "lookup.y = texel.r;\n";
        frag_shader = frag_shader + "texel.r = texture2D(hl_images[3], lookup).r;\n";
        frag_shader = frag_shader + "lookup.y = texel.g;\n";
        frag_shader = frag_shader + "texel.g = texture2D(hl_images[3], lookup).g;\n";
        frag_shader = frag_shader + "lookup.y = texel.b;\n";
        frag_shader = frag_shader + "texel.b = texture2D(hl_images[3], lookup).b;\n";
        frag_shader = frag_shader + "red.x = texel.r;\n";
        // The last stage reuses texture 2 but at row 0.75, so that texture carries two separate
        // curves.
        frag_shader = frag_shader + "red.y = 0.75;\n";
        frag_shader = frag_shader + "green.x = texel.g;\n";
        frag_shader = frag_shader + "green.y = 0.75;\n";
        frag_shader = frag_shader + "blue.x = texel.b;\n";
        frag_shader = frag_shader + "blue.y = 0.75;\n";
        frag_shader = frag_shader + "texel.r = texture2D (hl_images[2], red).r;\n";
        frag_shader = frag_shader + "texel.g = texture2D (hl_images[2], green).g;\n";
        frag_shader = frag_shader + "texel.b = texture2D (hl_images[2], blue).b;\n";
        // Alpha bypasses every stage and comes straight from the source sample.
        frag_shader = frag_shader + "gl_FragColor = vec4(texel, textureColor.a);\n";
        frag_shader = frag_shader + "}\n";
        shader = new ShaderProgram("", frag_shader);

        lutTexture1 = new FxFrame();
        lutTexture2 = new FxFrame();
        lutTexture3 = new FxFrame();
        needLoad1 = true;
        needLoad2 = true;
        needLoad3 = true;
    }

    @Override
    public void bindSource(String source, String name) {

    }

    @Override
    protected void render(float position) {
        shader.applyUniforms();
        // While any flag is set, all three uploads are attempted, including ones already finished.
        if(needLoad1 || needLoad2 || needLoad3) {
            if(lutTexture1.updateFromBitmap(lutBitmap1, false)) {
                needLoad1 = false;
                if(!lutBitmap1.isRecycled()) {
                    lutBitmap1.recycle();
                    lutBitmap1 = null;
                }
            }
            if(lutTexture2.updateFromBitmap(lutBitmap2, false)) {
                needLoad2 = false;
                if(!lutBitmap2.isRecycled()) {
                    lutBitmap2.recycle();
                    lutBitmap2 = null;
                }
            }

            if(lutTexture3.updateFromBitmap(lutBitmap3, false)) {
                needLoad3 = false;
                if(!lutBitmap3.isRecycled()) {
                    lutBitmap3.recycle();
                    lutBitmap3 = null;
                }
            }
        }

        shader.setDuration(this.time);
        shader.setTime(position);
        // Binding order does not matter, but each unit number must match the hl_images index the
        // shader samples: 3 distance lookup, 2 two-row curves, 1 selector curves, 0 source.
        shader.bindTexture(3, lutTexture3);
        shader.bindTexture(2, lutTexture2);
        shader.bindTexture(1, lutTexture1);
        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();
    }
}
