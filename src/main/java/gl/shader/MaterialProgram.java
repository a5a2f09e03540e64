package gl.shader;

import app.theme.Matrix4;
import app.theme.Texture;
import hl.productor.fxlib.ShaderProgram;

// A theme material's program: draws a quad with the main texture, its texture matrix and flip,
// plus the mask texture and colour the material modes use.
public class MaterialProgram extends ShaderProgram {
	/**
	 * Flip mirrors v before both matrices, so it applies to the main texture and the mask alike.
	 */
	static final String VERTEX = "uniform mat4 mvp;\n"
			+ "uniform mat4 texMatrix;\n"
			+ "uniform mat4 maskMatrix;\n"
			+ "uniform int flip;\n"
			+ "varying vec2 maskUV;\n"
			+ "void main(){\n"
			+ "vec4 uv=vec4(hlv_texcoord,0.0,1.0);\n"
			+ "if(flip==1)uv.y=1.0-uv.y;\n"
			+ "hlf_texcoord=(texMatrix*uv).xy;\n"
			+ "maskUV=(maskMatrix*uv).xy;\n"
			+ "gl_Position=mvp*vec4(hlv_position,1.0);\n"
			+ "}\n";

	public MaterialProgram(String fragment) {
		// Prepends the declarations of maskUV, color and useMask, which every fragment relies on
		// without declaring them.
		super(VERTEX, "varying vec2 maskUV;\nuniform vec4 color;\nuniform int useMask;\n" + fragment);
	}

	public void use() {
		applyUniforms();
	}

	public void setTexMatrix(Matrix4 matrix) {
		setUniformMatrix("texMatrix", matrix.values);
	}

	public void setMaskMatrix(Matrix4 matrix) {
		setUniformMatrix("maskMatrix", matrix.values);
	}

	public void setMvpMatrix(Matrix4 matrix) {
		setUniformMatrix("mvp", matrix.values);
	}

	public void setFlip(int flip) {
		setUniformInt("flip", flip);
	}

	public void bindMainTexture(Texture texture) {
		bindTextureId(0, texture.getTextureId());
	}

	// binds the mask (or matte) texture; null draws without one
	public void bindMaskTexture(Texture texture) {
		// With no mask, useMask 0 keeps the shaders from sampling texture unit 1.
		setUniformInt("useMask", texture == null ? 0 : 1);
		if (texture != null) {
			bindTextureId(1, texture.getTextureId());
		}
	}

	public void setColor(float r, float g, float b, float a) {
		setUniformVec4("color", r, g, b, a);
	}
}
