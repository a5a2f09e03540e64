package gl.shader;

// RenderMode.BlendAdditive: the texture times the colour, drawn with an additive blend.
public class AdditiveProgram extends MaterialProgram {
	public AdditiveProgram() {
		// Alpha premultiplies the colour, so the added light fades with alpha.
		super("void main(){\n"
				+ "vec4 c=texture2D(hl_images[0],hlf_texcoord)*color;\n"
				+ "gl_FragColor=vec4(c.rgb*c.a,c.a);\n"
				+ "}\n");
	}
}
