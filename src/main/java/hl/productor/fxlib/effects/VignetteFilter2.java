/*
 * Darkens the source toward black with distance from a centre point on the GPU, keeping alpha. The
 * centre is half of target_fix, and the fade runs between radii of 0.15 and 0.4 times target_fix.x
 * + target_fix.y. Render binds the source layer to unit 0 and draws one quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class VignetteFilter2 extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh quad = null;

	public VignetteFilter2(){
		quad = new QuadMesh(2.0f, 2.0f);
		String fragShader = "";
		fragShader = fragShader + "uniform sampler2D hltex1;\n";
		fragShader = fragShader + "uniform sampler2D hltex2;\n";
		fragShader = fragShader + "void main(){\n";
		fragShader = fragShader + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n";
		fragShader = fragShader + "vec4 color = vec4(1, 1, 1, 1);\n";
		fragShader = fragShader + "color = texture2D(hl_images[0], uv);\n";
		fragShader = fragShader + "float d = distance(hlf_texcoord, vec2(0.5*target_fix.x,0.5*target_fix.y));\n";
		// With target_fix (1, 1) the centre is (0.5, 0.5) and the fade runs from 0.3 to 0.8: d =
		// 0.3 keeps the colour, and a corner at d ≈ 0.707 gets percent ≈ 0.91.
		fragShader = fragShader + "float percent = smoothstep(0.15*(target_fix.x + target_fix.y), 0.4*(target_fix.x + target_fix.y), d);\n";
		// Each channel is blended toward 0 by percent, so percent 1 gives black.
		fragShader = fragShader + "gl_FragColor.rgb = vec3(mix(color.r,0.0,percent), mix(color.g,0.0,percent),mix(color.b,0.0,percent));\n";
		fragShader = fragShader + "gl_FragColor.a = color.a;\n";
		fragShader = fragShader + "}\n";
		shader = new ShaderProgram("", fragShader);
        
		new FxFrame();
        new FxFrame();
	}
    
    @Override
    public void bindSource(String source, String name) {

    }

	@Override
	protected void render(float position) {
        shader.applyUniforms();
		shader.setDuration(this.time);
		shader.setTime(position);
		shader.bindTexture(0, layers[0]);
        quad.draw();
		shader.unbind();
    }
}
