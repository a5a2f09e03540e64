/*
 * Passes the source image through a per-channel lookup strip on the GPU. The fragment shader reads
 * each pixel from hl_images[0]. It then replaces red, green and blue with the same channel sampled
 * from hl_images[1], at x equal to the channel's value, and keeps alpha. The lookup bitmap is
 * uploaded into lutTexture lazily during render and then recycled. Each frame draws one quad with
 * the source on unit 0 and the lookup on unit 1.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class ChannelLookupFilter extends FxLayer {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    FxFrame lutTexture = null;
    Bitmap lutBitmap = null;
    /**
     * Stays true until updateFromBitmap reports success, so render retries the upload on every
     * frame until then.
     */
    boolean needLoad = true;

    public ChannelLookupFilter(){
        quad = new QuadMesh(2.0f, 2.0f);
        String fragShader = "";
        fragShader = fragShader + "uniform sampler2D hltex1;\n";
        fragShader = fragShader + "uniform sampler2D hltex2;\n";
        fragShader = fragShader + "void main(){\n";
        fragShader = fragShader + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n";
        fragShader = fragShader + "vec4 textureColor = vec4(1, 1, 1, 1);\n";
        fragShader = fragShader + "textureColor = texture2D(hl_images[0], uv);\n";
        fragShader = fragShader + "vec2 lookup;\n";
        // A fixed y of 0.5 samples the vertical middle of the lookup, so a one-row strip is
        // enough; for example, red 0.25 reads the red component at (0.25, 0.5).
        fragShader = fragShader + "lookup.y = 0.5;\n";
        fragShader = fragShader + "lookup.x = textureColor.r;\n";
        fragShader = fragShader + "float rValue = texture2D(hl_images[1], lookup).r;\n";
        fragShader = fragShader + "lookup.x = textureColor.g;\n";
        fragShader = fragShader + "float gValue = texture2D(hl_images[1], lookup).g;\n";
        fragShader = fragShader + "lookup.x = textureColor.b;\n";
        fragShader = fragShader + "float bValue = texture2D(hl_images[1], lookup).b;\n";
        fragShader = fragShader + "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n";
        fragShader = fragShader + "}\n";
        shader = new ShaderProgram("", fragShader);

        lutTexture = new FxFrame();
        needLoad = true;
    }

    @Override
    public void bindSource(String source, String name) {

    }

    @Override
    protected void render(float position) {
        shader.applyUniforms();
        // After a successful upload the bitmap is recycled and dropped, so later frames draw from
        // lutTexture alone and never reach this block again.
        if(needLoad) {
            if(lutTexture.updateFromBitmap(lutBitmap, false)) {
                needLoad = false;
                if(!lutBitmap.isRecycled()) {
                    lutBitmap.recycle();
                    lutBitmap = null;
                }
            }
        }

        shader.setDuration(this.time);
        shader.setTime(position);
        // Unit numbers match the hl_images indexes used by the shader: 1 is the lookup, 0 is the
        // layer being filtered.
        shader.bindTexture(1, lutTexture);
        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();
    }
}
