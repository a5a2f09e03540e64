package gl.shader;

// RenderMode.BlendMultiply: the texture times the tint, drawn with a multiply blend.
public class BlendProgram extends MaterialProgram {
	public BlendProgram() {
		// Fades to white as alpha falls, so transparent parts leave the multiply unchanged.
		super("void main(){\n"
				+ "vec4 c=texture2D(hl_images[0],hlf_texcoord)*color;\n"
				+ "gl_FragColor=vec4(mix(vec3(1.0),c.rgb,c.a),1.0);\n"
				+ "}\n");
	}
}
