/*
 * Applies a fixed colour wash to the incoming layer: a full-screen quad is drawn through a
 * fragment shader that scales each pixel of layers[0] by 0.8 and adds a constant colour, and
 * bindSource accepts no parameters.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class BlueTintEffect extends FxLayer{
    ShaderProgram shader;
    QuadMesh quad;

    public BlueTintEffect(){
        shader = null;
        quad = null;

        quad = new QuadMesh(2.0f,2.0f);

        // Each channel becomes 0.8·c + k/255/3; for red k is 136, so c = 0.5 gives 0.4 + 0.178 ≈
        // 0.578.
        shader = new ShaderProgram("", "void main(){\n"
                +"\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
                "\tvec4 originColor = texture2D(hl_images[0], uv);\n"+
                "\tvec4 to_add = vec4(136.0, 177.0, 255.0, 255.0);\n"+
                "\tto_add = to_add / 255.0;\n"+
                "\tgl_FragColor = originColor * 0.8 + to_add / 3.0;\n"+
                "}\n"
        );

        new FxFrame();
        new FxFrame();
    }

    @Override
    protected void render(float time){
        shader.applyUniforms();

        shader.setDuration(time);
        shader.setTime(time);

        shader.bindTexture(0, layers[0]);
        quad.draw();
        shader.unbind();

        return;
    }

    @Override
    public void bindSource(String param,String value){
    }
}
