/*
 * Remaps each colour channel of the source image through a curve stored in the top row of a lookup
 * texture, and keeps alpha. The lookup bitmap is uploaded into lutTexture on the first render
 * whose upload succeeds, and is then recycled. Each frame then draws a single quad with the source
 * on unit 0 and the curve on unit 1.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class RgbCurveFilter2 extends FxLayer {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    FxFrame lutTexture = null;
    Bitmap lutBitmap = null;
    /**
     * Cleared only when updateFromBitmap returns true; until then render tries the upload again
     * every frame.
     */
    boolean needLoad = true;

    public RgbCurveFilter2(){
        quad = new QuadMesh(2.0f, 2.0f);
        String frag_shader = "";
        frag_shader = frag_shader + "uniform sampler2D hltex1;\n";
        frag_shader = frag_shader + "uniform sampler2D hltex2;\n";
        frag_shader = frag_shader + "void main(){\n";
        frag_shader = frag_shader + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n";
        frag_shader = frag_shader + "vec4 textureColor = vec4(1, 1, 1, 1);\n";
        frag_shader = frag_shader + "textureColor = texture2D(hl_images[0], uv);\n";
        // All three curves share row y = 0.0 and differ only in which component is read, so a
        // channel value of 0.4 for red returns the red component at x = 0.4.
        frag_shader = frag_shader + "float redCurveValue = texture2D(hl_images[1], vec2(textureColor.r, 0.0)).r;\n";
        frag_shader = frag_shader + "float greenCurveValue = texture2D(hl_images[1], vec2(textureColor.g, 0.0)).g;\n";
        frag_shader = frag_shader + "float blueCurveValue = texture2D(hl_images[1], vec2(textureColor.b, 0.0)).b;\n";
        frag_shader = frag_shader + "gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n";
        frag_shader = frag_shader + "}\n";
        shader = new ShaderProgram("", frag_shader);

        lutTexture = new FxFrame();
        new FxFrame();
        needLoad = true;
    }

    @Override
    public void bindSource(String source, String name) {

    }

    @Override
    protected void render(float position) {
        shader.applyUniforms();
        // Once uploaded, the bitmap is recycled and the texture is the only copy used from then
        // on.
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
        // Unit 1 is the curve texture and unit 0 the source layer, matching hl_images[1] and
        // hl_images[0] in the shader.
        shader.bindTexture(1, lutTexture);
        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();
    }
}
