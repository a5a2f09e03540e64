/*
 * Shows the first input layer with a vertical sine displacement that varies along x and with the
 * time uniform. render binds the layer to unit 0, sets duration and time, and draws a full-screen
 * quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class WaveFilter extends FxLayer {
	QuadMesh quad  = new QuadMesh(2.0F, 2.0F);
	ShaderProgram shader = null;
	
	public WaveFilter() {
		// The y coordinate is flipped and then offset by 0.15 × sin(time + 3x). Any sample whose y
		// falls outside 0..1 is drawn as opaque black, so black bands appear at the top and
		// bottom.
		final String fragShader =
	            "void main(){\n"
				+ "float p=float(0.01);float v=sin(time+hlf_texcoord.x*float(3))*float(0.15);\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,(float(1)-hlf_texcoord.y)+v);\n"
				+ "vec4 color=texture2D(hl_images[0],uv);\n"
				+ "if(uv.y>float(1)||uv.y<float(0))color=vec4(0,0,0,1);gl_FragColor=color;\n"
				+ "}\n";
	
        shader = new ShaderProgram("", fragShader);
        
    }

    @Override
    public void bindSource(String layerName, String name) {
    }

    @Override
    protected void render(float pct) {
    	shader.applyUniforms();
        shader.bindTexture(0, layers[0]);
        shader.setDuration(this.time);
        shader.setTime(pct);
        quad.draw();
        shader.unbind();
    }

}
