/*
 * Performs an angular wipe between two layer textures. A full-screen quad is drawn with a shader
 * that measures each pixel's angle around the frame centre. Where the progress, time over
 * duration, has already swept past that angle, the second layer shows. The constructor builds the
 * quad and shader once. render then sets the uniforms, binds both layers, passes
 * FxRenderer.scaleRatio as aspect, draws the quad and unbinds.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class AngleWipeFilter extends FxLayer {
    QuadMesh quad = null;
    @Override
    public void bindSource(String value, String source) {

    }
    ShaderProgram shader = null;

    public AngleWipeFilter(){
        quad = new QuadMesh(2.f, 2.f);
        // The fragment shader maps the angle to 0..1 and scales the distance past the progress by
        // 144, so the blend ramp spans 1/144 of a turn. At progress 0.5, an angle of 0.5 gives
        // (0.5+1/144-0.5)*144 = 1, which is pure first image, while 0.49 gives about -0.44, which
        // is pure second image. At progress 0 every pixel is at least 1, so the first image fills
        // the frame.
        shader = new ShaderProgram("void main(){\n"+
                "vec4 pos=vec4(hlv_position.xyz,1);\n"+
                "pos.z*=0.001;\n"+
                "float uvx=hlv_texcoord.x*target_fix.x;\n"+
                "float uvy=hlv_texcoord.y*target_fix.y;\n"+
                "gl_Position=pos;\n"+
                "hlf_texcoord=vec2(uvx,uvy);\n"+
                "}\n",
                "uniform float aspect;"+
               "void main(){\n" +
                "    vec2 uv = hlf_texcoord;\n"+
                "    //用位移后的纹理坐标计算相应的角度\n"+
                "    vec2 tex = uv;\n"+
                "    tex = tex - 0.5;\n"+
                "    if(aspect < 1.0)\n"+
                "        tex.x = tex.x * aspect;\n"+
                "    else\n"+
                "        tex.y = tex.y / aspect;\n"+
                "    //对角度进行变换，旋转180度\n"+
                "    tex.x = tex.x * cos(3.14159) - tex.y * sin(3.14159);\n"+
                "    tex.y = tex.x * sin(3.14159) + tex.y * cos(3.14159);\n"+
                "    //计算相应的角度\n"+
                "    float pix_angle = atan(tex.x, tex.y);\n"+
                "    //将角度-pi~pi映射到0~1\n"+
                "    float normal_angle = (pix_angle + 3.14159 ) / (2.0 * 3.14159);\n"+
                "    //渐变偏移量\n"+
                "    float fade_offset = time / duration;\n"+
                "    //effect\n"+
                "    float effect_start = normal_angle + 1.0 / 144.0 - fade_offset;\n"+
                "    //effect scale\n"+
                "    effect_start = effect_start * 144.0;\n"+
                "    //hl_images[0], hl_iamges[1] sample\n"+
                "    vec4 color1 = texture2D(hl_images[0], uv);\n"+
                "    vec4 color2 = texture2D(hl_images[1], uv);\n"+
                "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"+
                "    if(effect_start <= 0.0)\n"+
                "        color = color2;\n"+
                "    else if(effect_start >= 1.0)\n"+
                "        color = color1;\n"+
                "    else\n"+
                "        color = mix(color2, color1, effect_start);\n"+
                "    gl_FragColor = color;\n"+
                "}\n");
        new FxFrame();
    }

    @Override
    protected void render(float t) {
        shader.applyUniforms();
        shader.setDuration(this.time);
        shader.setTime(t);
        shader.bindTexture(0, layers[0]);
        shader.bindTexture(1, layers[1]);
        shader.setUniformFloat("aspect",FxRenderer.scaleRatio);
        quad.draw();
        shader.unbind();
    }
}
