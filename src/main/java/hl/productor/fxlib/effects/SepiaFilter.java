/*
 * Gives the first input layer a warm sepia tone using a fixed 3×3 colour mix. render binds the
 * layer to unit 0, sets time and duration, draws a full-screen quad and unbinds. No other state is
 * kept between frames.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class SepiaFilter extends FxLayer {
	
	ShaderProgram shader = null;
	QuadMesh quad = null;

    public SepiaFilter() {
        // Each output channel is a weighted sum of the input red, green and blue, clamped only
        // from above to 1.0, and alpha passes through. Mid-grey 0.5 gives red 1.351 × 0.5 ≈ 0.68,
        // green 1.203 × 0.5 ≈ 0.60 and blue 0.937 × 0.5 ≈ 0.47, which is a brown tint. White input
        // gives red 1.351, which is clamped to 1.0.
        final String fragShader =
                "void main() // all fragment shaders define a main() function\n" +
                		"{\n" + 
                		"\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
                		"  vec4 originColor = texture2D(hl_images[0], textureCoordinates.xy);\n" +
                		"  \n" + 
                		"  float pixR = originColor.r;\n" +
                		"  float pixG = originColor.g;\n" +
                		"  float pixB = originColor.b;\n" +
                		"  float newR = 0.393 * pixR + 0.769 * pixG + 0.189 * pixB;  \n" +
                		"  float newG = 0.349 * pixR + 0.686 * pixG + 0.168 * pixB;  \n" +
                		"  float newB = 0.272 * pixR + 0.534 * pixG + 0.131 * pixB;  \n" +
                		"  \n" +
                		"  newR = newR <= 1.0 ? newR : 1.0;\n" +
                		"  newG = newG <= 1.0 ? newG : 1.0;\n" +
                		"  newB = newB <= 1.0 ? newB : 1.0;\n" +
                		"  \n" + 
                		"  gl_FragColor = vec4(newR, newG, newB, originColor.a);\n" +
                		"}\n"; 
        quad = new QuadMesh(2.0F, 2.0F);
        shader = new ShaderProgram("", fragShader);
        new FxFrame();
        new FxFrame();

    }

    @Override
    public void bindSource(String layerName, String name) {
    	
    }

    @Override
    protected void render(float pct) {
    	shader.applyUniforms();
    	shader.setDuration(this.time);
    	shader.setTime(pct);
        shader.bindTexture(0, layers[0]);
    	

        quad.draw();

        shader.unbind();
    }
}
