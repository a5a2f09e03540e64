/*
 * Grades the source in three steps on the GPU. Per-channel curves come from three bands of
 * hl_images[1]. A fixed 3×3 saturation matrix is applied next. Finally, each channel goes through
 * a lookup in hl_images[2], indexed by the pixel's weighted luma and the channel value. Both
 * lookup bitmaps are uploaded lazily in render and recycled after a successful upload. Each frame
 * binds the source and the two lookups to units 0 to 2 and draws one quad.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class SaturationLutFilter extends FxLayer {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    FxFrame lutTexture1 = null;
    FxFrame lutTexture2 = null;
    Bitmap lutBitmap1 = null;
    Bitmap lutBitmap2 = null;
    boolean needLoad1 = true;
    /**
     * Each flag clears independently, so a pending upload is retried on later frames without
     * redoing the other.
     */
    boolean needLoad2 = true;

    public SaturationLutFilter(){
        quad = new QuadMesh(2.0f, 2.0f);
        String frag_shader = "";
        frag_shader = frag_shader + "uniform sampler2D hltex1;\n";
        frag_shader = frag_shader + "uniform sampler2D hltex2;\n";
        // GLSL fills mat3 column by column, so red out = 1.1402r - 0.1174g - 0.0228b. Each row
        // sums to about 1, so a grey (0.5, 0.5, 0.5) stays close to 0.5 while coloured pixels move
        // further from grey.
        frag_shader = frag_shader + "mat3 saturateMatrix = mat3(\n";
        frag_shader = frag_shader + "1.1402,\n";
        frag_shader = frag_shader + "-0.0598,\n";
        frag_shader = frag_shader + "-0.061,\n";
        frag_shader = frag_shader + "-0.1174,\n";
        frag_shader = frag_shader + "1.0826,\n";
        frag_shader = frag_shader + "-0.1186,\n";
        frag_shader = frag_shader + "-0.0228,\n";
        frag_shader = frag_shader + "-0.0228,\n";
        frag_shader = frag_shader + "1.1772);\n";
        frag_shader = frag_shader + " \n";
        // The weights sum to 1.0, so luma stays in 0..1 whenever the saturated colour does.
        frag_shader = frag_shader + "vec3 lumaCoeffs = vec3(0.3, 0.59, 0.11);\n";
        frag_shader = frag_shader + " \n";
        frag_shader = frag_shader + "void main(){\n";
        frag_shader = frag_shader + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n";
        frag_shader = frag_shader + "vec4 textureColor = vec4(1, 1, 1, 1);\n";
        frag_shader = frag_shader + "textureColor = texture2D(hl_images[0], uv);\n";
        // Rows 0.16666, 0.5 and 0.8333 are the centres of three equal bands, one curve per
        // channel.
        frag_shader = frag_shader + "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n";
        frag_shader = frag_shader + "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n";
        frag_shader = frag_shader + "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n";
        frag_shader = frag_shader + "vec3 texel = textureColor.rgb;\n";
        frag_shader = frag_shader + "texel = saturateMatrix * texel;\n";
        frag_shader = frag_shader + "float luma = dot(lumaCoeffs, texel);\n";
        // Texture 2 is two-dimensional: x is the pixel's luma and y the channel value, so the
        // final mapping can vary with brightness.
        frag_shader = frag_shader + "textureColor.r = texture2D(hl_images[2], vec2(luma, texel.r)).r;\n";
        frag_shader = frag_shader + "textureColor.g = texture2D(hl_images[2], vec2(luma, texel.g)).g;\n";
        frag_shader = frag_shader + "textureColor.b = texture2D(hl_images[2], vec2(luma, texel.b)).b;\n";
        frag_shader = frag_shader + "gl_FragColor = textureColor;\n";
        frag_shader = frag_shader + "}\n";
        shader = new ShaderProgram("", frag_shader);

        lutTexture1 = new FxFrame();
        lutTexture2 = new FxFrame();
        needLoad1 = true;
        needLoad2 = true;
    }

    @Override
    public void bindSource(String source, String name) {

    }

    @Override
    protected void render(float position) {
        shader.applyUniforms();
        // While either flag is set, both uploads are attempted on this frame.
        if(needLoad1 || needLoad2) {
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
        }

        shader.setDuration(this.time);
        shader.setTime(position);
        // Unit numbers match hl_images indexes: 2 luma lookup, 1 curves, 0 source.
        shader.bindTexture(2, lutTexture2);
        shader.bindTexture(1, lutTexture1);
        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();
    }
}
