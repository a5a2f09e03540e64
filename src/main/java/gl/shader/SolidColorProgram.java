package gl.shader;

// RenderMode.Color: a plain colour.
public class SolidColorProgram extends MaterialProgram {
	public SolidColorProgram() {
		// Every pixel is the color uniform, alpha included; no texture is read.
		super("void main(){\n"
				+ "gl_FragColor=color;\n"
				+ "}\n");
	}
}
