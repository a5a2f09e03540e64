package gl.shader;

// RenderMode.Texture: the texture times the colour, cut by the alpha of the mask texture when there is one.
public class MaskProgram extends MaterialProgram {
	public MaskProgram() {
		// The mask cuts only alpha, sampled through the mask matrix.
		super("void main(){\n"
				+ "vec4 c=texture2D(hl_images[0],hlf_texcoord)*color;\n"
				+ "if(useMask==1)c.a*=texture2D(hl_images[1],maskUV).a;\n"
				+ "gl_FragColor=c;\n"
				+ "}\n");
	}
}
