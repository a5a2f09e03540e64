package gl.shader;

// RenderMode.Default: the texture as it is.
public class UnlitProgram extends MaterialProgram {
	public UnlitProgram() {
		// Image 0 is copied as sampled; the color uniform has no effect.
		super("void main(){\n"
				+ "gl_FragColor=texture2D(hl_images[0],hlf_texcoord);\n"
				+ "}\n");
	}
}
