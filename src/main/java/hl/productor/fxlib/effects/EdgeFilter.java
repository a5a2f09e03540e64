/*
 * Produces an edge image of one layer. Each pixel's four neighbours, 0.01 apart in texture space,
 * are averaged and the centre texel is subtracted. The difference is then amplified and written
 * out as opaque.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class EdgeFilter extends FxLayer {
    @Override
    public void bindSource(String value, String source) {

    }

    QuadMesh quad = new QuadMesh(2.f, 2.f);
    ShaderProgram shader = null;

    public EdgeFilter() {
        // Both texture reads flip y. The difference c is mapped by (c-0.005)*5+0.05, so a flat
        // area with difference 0 comes out near black at 0.025, and a difference of 0.1 becomes
        // 0.525.
        shader = new ShaderProgram(
                // vertex shader
                ""
                , ""+
                "void main(){\n" +
                        "float f=float(0.01);"+
                        "vec2 p[4];\n"+
                        "p[0]=vec2(0,f);"+
                        "p[1]=vec2(f,0);"+
                        "p[2]=vec2(0,-f);"+
                        "p[3]=vec2(-f,0);\n"+
                        "vec4 colors=vec4(0,0,0,0);"+
                        "for(int i=0;i<4;i++){\n"+
                        "vec2 uv=hlf_texcoord+p[i];\n"+
                        "colors+=texture2D(hl_images[0],vec2(uv.x,float(1)-uv.y));\n"+
                        "}\n"+
                        "vec4 color=texture2D(hl_images[0],vec2(hlf_texcoord.x,float(1)-hlf_texcoord.y));\n"+
                        "color=(colors*float(0.25)-color);\n"+
                        "color=vec4((color.xyz-float(0.005))*float(5)+float(0.05),1);\n"+
                        "gl_FragColor=color;\n"+
                "}\n");
    }

    @Override
    protected void render(float t) {
        shader.applyUniforms();
        shader.bindTexture(0, layers[0]);
        shader.setDuration(this.time);
        shader.setTime(t);
        quad.draw();
        shader.unbind();
    }
}
