/*
 * Turns the first input layer into pure black and white. render binds that layer to texture unit
 * 0, sets the time and duration uniforms, draws a full-screen quad with the threshold shader and
 * then unbinds. The class keeps no state between frames apart from the shader and the quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class BlackWhiteFilter extends FxLayer {
	
	ShaderProgram shader = null;
	QuadMesh quad = null;

    public BlackWhiteFilter() {
        // Each pixel takes the plain, unweighted average of red, green and blue. For example (0.9,
        // 0.4, 0.3) gives 1.6 / 3 ≈ 0.53 and becomes opaque white. An average of exactly 0.5 stays
        // black because the test is strictly greater than 0.5. Alpha is forced to 1 whatever the
        // input alpha is.
        final String fragShader =
                "vec4 blockFilter(sampler2D s1, vec2 tex){\n" + 
                		" \tvec4 originColor = texture2D(s1, tex);\n" +
                		"\tfloat gray = (originColor.r + originColor.g + originColor.b) / 3.0;\n" + 
                		"\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n" + 
                		"\tif(gray > 0.5){\n" + 
                		"\t\tresultColor = vec4(1.0, 1.0, 1.0, 1.0);\n" + 
                		"\t}\n" +
                		"   return resultColor;\n" +
                		"}\n" + 
                		"\n" + 
                        "void main(){\n" +
                        "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
                        "\tgl_FragColor = blockFilter(hl_images[0], textureCoordinates);\n" +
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
