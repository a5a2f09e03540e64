package gl.shader;

// RenderMode.Matte: the texture times the colour, shown through the luminance of the matte texture when there is one.
public class MatteProgram extends MaterialProgram {
	public MatteProgram() {
		// The matte's luma (0.299, 0.587, 0.114) scales the alpha, so where the matte is white the
		// colour's alpha is kept.
		super("void main(){\n"
				+ "vec4 c=texture2D(hl_images[0],hlf_texcoord)*color;\n"
				+ "if(useMask==1)c.a*=dot(texture2D(hl_images[1],maskUV).rgb,vec3(0.299,0.587,0.114));\n"
				+ "gl_FragColor=c;\n"
				+ "}\n");
	}
}
