/*
 * Applies per-channel curves and then a radial lookup to the source image in one fragment pass.
 * Red, green and blue are each remapped through their own row of hl_images[1]. Each channel is
 * then replaced by hl_images[2] sampled at the pixel's squared distance from the centre and the
 * curved channel value. Both lookup bitmaps are uploaded into FxFrames on the first render that
 * succeeds. The draw binds the source to unit 0 and the two lookups to units 1 and 2.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class LutVignetteFilter extends FxLayer {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    FxFrame lutTexture1 = null;
    FxFrame lutTexture2 = null;
    Bitmap lutBitmap1 = null;
    Bitmap lutBitmap2 = null;
    /**
     * Each flag clears independently once its own bitmap has been uploaded successfully.
     */
    boolean needLoad1 = true;
    boolean needLoad2 = true;

    public LutVignetteFilter(){
        quad = new QuadMesh(2.0f, 2.0f);
        String fragShader = "";
        fragShader = fragShader + "uniform sampler2D hltex1;\n";
        fragShader = fragShader + "uniform sampler2D hltex2;\n";
        fragShader = fragShader + "void main(){\n";
        fragShader = fragShader + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n";
        fragShader = fragShader + "vec4 textureColor = vec4(1, 1, 1, 1);\n";
        fragShader = fragShader + "textureColor = texture2D(hl_images[0], uv);\n";
        // Rows 0.16666, 0.5 and 0.8333 are the centres of the thirds of texture 1 (1/6, 3/6, 5/6),
        // so it holds the red, green and blue curves stacked as three horizontal bands.
        fragShader = fragShader + "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n";
        fragShader = fragShader + "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n";
        fragShader = fragShader + "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n";
        // tc runs -1..1 across the image, so d is the squared distance from the centre; for
        // example uv (0.75, 0.5) gives tc (0.5, 0) and d = 0.25.
        fragShader = fragShader + "vec2 tc = (2.0 * uv) - 1.0;\n";
        fragShader = fragShader + "float d = dot(tc, tc);\n";
        // In texture 2, x selects the distance and y the curved channel value, so one texture
        // encodes a different tone curve for each ring of the image.
        fragShader = fragShader + "vec2 lookup = vec2(d, textureColor.r);\n";
        fragShader = fragShader + "textureColor.r = texture2D(hl_images[2], lookup).r;\n";
        fragShader = fragShader + "lookup.y = textureColor.g;\n";
        fragShader = fragShader + "textureColor.g = texture2D(hl_images[2], lookup).g;\n";
        fragShader = fragShader + "lookup.y = textureColor.b;\n";
        fragShader = fragShader + "textureColor.b = texture2D(hl_images[2], lookup).b;\n";
        fragShader = fragShader + "gl_FragColor = textureColor;\n";
        fragShader = fragShader + "}\n";
        shader = new ShaderProgram("", fragShader);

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
        // While either flag is set, both uploads are attempted again on this frame.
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
        // Unit numbers match the hl_images indexes sampled in the shader: 2 radial lookup, 1
        // three-band curves, 0 source.
        shader.bindTexture(2, lutTexture2);
        shader.bindTexture(1, lutTexture1);
        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();
    }
}
