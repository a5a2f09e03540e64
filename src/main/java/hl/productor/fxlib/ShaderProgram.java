/*
 * Wraps one OpenGL ES 2.0 shader program whose sources are a shared header plus a body, and builds
 * it lazily: render() compiles and links only while programId is not positive, and the source
 * setters reset programId to -1 so the next render() rebuilds it. Each constructor registers the
 * instance with ShaderRegistry. Once built, applyUniforms() makes the program current and fills
 * the header uniforms, and the other setters and texture binders look up a uniform by name and
 * skip silently when the program lacks it. All GL calls need a current context on the calling
 * thread.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ShaderProgram implements Renderable {
    static String logTag = "HLShader";
    /**
     * Declares the attributes and uniforms every body can use, so a body appended to this header
     * must not declare these names again.
     */
    static String vertexShaderHeader = "#version 100\n"
            + "precision mediump float;\n"
            + "attribute vec3 hlv_position;\n"
            + "attribute vec2 hlv_texcoord;\n"
            + "uniform mat4 projectionMat;\n"
            + "uniform float time;\n"
            + "uniform float duration;\n"
            + "uniform vec2 target_fix;\n"
            + "uniform vec2 hl_target_size;"
            + "varying vec2 hlf_texcoord;\n";

    static String fragmentShaderHeader = "#version 100\n"
            + "precision mediump float;\n"
            + "varying vec2 hlf_texcoord;\n"
            + "uniform sampler2D hl_images[4];\n"
            + "uniform float time;\n"
            + "uniform float duration;\n"
            + "uniform vec2 hl_target_size;"
            + "uniform vec2 target_fix;\n";

    /**
     * -1 means "not built"; isReady() and render() both test for a positive id.
     */
    int programId = -1;
    int vertexShaderId = -1;
    int fragmentShaderId = -1;

    /**
     * Default vertex body: depth is scaled by 0.001, texcoords are scaled by target_fix, and
     * rotate == 90 maps (u, v) to (1 - v, u); e.g. texcoord (1, 0) with target_fix (1, 1) becomes
     * (1, 1).
     */
    String vertexSource =
            vertexShaderHeader
                    + "uniform float rotate;\n"
            + "void main(){\n"
                    + "vec4 pos=vec4(hlv_position.xyz,1);\n"
            + "pos.z*=0.001;\n"
           + "float uvx=hlv_texcoord.x*target_fix.x;\n"
           + "float uvy=hlv_texcoord.y*target_fix.y;\n"
            + "gl_Position=pos;\n"
            + "if(rotate==90.0){\n"
                  + "hlf_texcoord=vec2(1.0-uvy,uvx);\n"
            + "}\n"
            + "else{\n"
              + "hlf_texcoord=vec2(uvx,uvy);\n"
            + "}\n"

            + "}\n";

    String fragmentSource =
            fragmentShaderHeader
                    + "void main(){\n"
                    + "vec2 uv=hlf_texcoord;\n"
                    + "gl_FragColor=texture2D(hl_images[0],uv);\n"
                    + "}\n";

    /**
     * Indexed by texture unit, so bindTexture/bindTextureId use one tex_id for both the uniform
     * name and GL_TEXTURE0 + tex_id; a tex_id above 9 throws ArrayIndexOutOfBoundsException.
     */
    String textureUniformNames[] = {
            "hl_images[0]",
            "hl_images[1]",
            "hl_images[2]",
            "hl_images[3]",
            "hl_images[4]",
            "hl_images[5]",
            "hl_images[6]",
            "hl_images[7]",
            "hl_images[8]",
            "hl_images[9]",
    };

    public ShaderProgram() {
        ShaderRegistry.register(this);
    }

    /**
     * Runs before linking so position is fixed at attribute 1 and texcoord at 2; vertex data must
     * be supplied at these indices.
     */
    private void bindAttributes() {
        GLES20.glBindAttribLocation(programId, 1, "hlv_position");
        GLES20.glBindAttribLocation(programId, 2, "hlv_texcoord");
    }

    /**
     * The source is stored as given, without the header, and the reset id makes the next render()
     * rebuild from it.
     */
    public void setFragmentSource(String source) {
        fragmentSource = source;
        programId = -1;
    }

    public void setVertexSource(String src) {
        vertexSource = src;
        programId = -1;
    }


    /**
     * Needs a program built by render() first, since every lookup uses programId.
     */
    public void applyUniforms() {
        GLES20.glUseProgram(programId);
        // 设置一下校正系数
        setProjectionMatrix();

        IntBuffer ib = IntBuffer.allocate(16);
        // GL_VIEWPORT yields x, y, width, height, so indices 2 and 3 are the size; a 0,0,1080,1920
        // viewport gives hl_target_size (1080, 1920).
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, ib);

        // 告诉shader当前的宽高校正
        setUniformVec2("target_fix", GLEnvState.scaleX, GLEnvState.scaleY);

        // 当前画板的尺寸
        int width = ib.get(2);
        int height = ib.get(3);
        int uniform_size = GLES20.glGetUniformLocation(programId, "hl_target_size");

        if (uniform_size < 0) {
            return;
        }

        GLES20.glUniform2f(uniform_size, width, height);

    }


    public void unbind() {
        GLES20.glUseProgram(0);
    }

    /**
     * Always uploads the identity matrix; a missing uniform gives location -1, which GL ignores
     * for uniform uploads.
     */
    public void setProjectionMatrix() {
        int uni = GLES20.glGetUniformLocation(programId, "projectionMat");

        float[] matProjection = {1.0f, 0f, 0f, 0f,
                  0f, 1.0f, 0f, 0f,
                  0f, 0f, 1.0f, 0f,
                  0f, 0f, 0f, 1f};

        // matProjection 4x4
        GLES20.glUniformMatrix4fv(uni, 1, false, matProjection, 0);
    }

    /**
     * m must hold at least 16 floats from index 0, in column-major order since transpose is false.
     */
    public void setUniformMatrix(String name, float[] m) {
        int uni = GLES20.glGetUniformLocation(programId, name);

        if (uni < 0) return;

        // 4x4
        GLES20.glUniformMatrix4fv(uni, 1, false, m, 0);
    }

    public void setTime(float t) {
        int uni = GLES20.glGetUniformLocation(programId, "time");

        if (uni < 0) return;

        GLES20.glUniform1f(uni, t);
    }

    public void setUniformFloat(String name, float value) {
        int uni = GLES20.glGetUniformLocation(programId, name);

        if (uni < 0) return;


        GLES20.glUniform1f(uni, value);
    }

    @Override
    public boolean isReady() {
        // True only after a successful link, because a failed link puts the id back to -1.
        return programId > 0;
    }

    public void setUniformInt(String name, int value) {
        int uni = GLES20.glGetUniformLocation(programId, name);

        if (uni < 0) return;


        GLES20.glUniform1i(uni, value);
    }


    /**
     * Each non-empty body is appended to its shared header; otherwise the default source stays.
     */
    public ShaderProgram(String vertexCode, String fragmentCode) {
        if (vertexCode != "") {
            vertexSource = ShaderProgram.vertexShaderHeader + vertexCode;
        }

        if (fragmentCode != "") {
            fragmentSource = ShaderProgram.fragmentShaderHeader + fragmentCode;
        }

        ShaderRegistry.register(this);
    }

    public void setUniformVec2(String name, float x, float y) {
        // 获取uniform的索引以便进行赋值
        int uni = GLES20.glGetUniformLocation(programId, name);

        if (uni < 0) return;


        GLES20.glUniform2f(uni, x, y);
    }

    public void setUniformVec3(String name, float x, float y, float z) {
        int uni = GLES20.glGetUniformLocation(programId, name);

        if (uni < 0) return;


        GLES20.glUniform3f(uni, x, y, z);
    }

    public void setUniformVec4(String name, float x, float y, float z, float w) {
        int uni = GLES20.glGetUniformLocation(programId, name);

        if (uni < 0) return;

        GLES20.glUniform4f(uni, x, y, z, w);
    }

    public void bindTexture(int tex_id, FxFrame frame) {

        // A null frame binds nothing and leaves the unit's previous texture in place.
        if (frame == null) return;

        // tex_id 最大不能超过10
        String name = textureUniformNames[tex_id];

        int uni = GLES20.glGetUniformLocation(programId, name);

        if (uni < 0) return;


        // The active unit must match the integer given to the sampler uniform below, or the
        // sampler reads another unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_id);


        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.getOutputTexture());
        GLES20.glUniform1i(uni, tex_id);
    }

    public void bindTextureId(int tex_id, int texture) {

        // Names that are not texture objects are skipped, so the unit keeps whatever was bound
        // before.
        if (!GLES20.glIsTexture(texture)) return;

        // tex_id 最大不能超过10
        String name = textureUniformNames[tex_id];

        int uni = GLES20.glGetUniformLocation(programId, name);

        if (uni < 0) return;


        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_id);


        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uni, tex_id);
    }

    public void setDuration(float d) {
        int uni = GLES20.glGetUniformLocation(programId, "duration");

        if (uni < 0) return;

        GLES20.glUniform1f(uni, d);
    }

    /**
     * object_id is not in either header, so this only takes effect when a body declares it.
     */
    public void setObjectId(int id) {
        int uni = GLES20.glGetUniformLocation(programId, "object_id");

        if (uni < 0) return;

        GLES20.glUniform1i(uni, id);
    }


    /**
     * A failed compile only logs the info log; the handle is still returned, so the error surfaces
     * at link time in render().
     */
    private int compileShader(int type, String source) {
        int sh = GLES20.glCreateShader(type);

        GLES20.glShaderSource(sh, source);
        GLES20.glCompileShader(sh);

        // Four bytes hold the single int status the query writes.
        IntBuffer compile_status = ByteBuffer.allocateDirect(4).asIntBuffer();
        GLES20.glGetShaderiv(sh, GLES20.GL_COMPILE_STATUS, compile_status);

        if (compile_status.get(0) == 0) {
            String msg = GLES20.glGetShaderInfoLog(sh);

            Logger.info(logTag, msg);
        }


        return sh;
    }

    @Override
    public void render() {
        // 相当于编译吧
        if (programId > 0) return;

        programId = GLES20.glCreateProgram();

        bindAttributes();

        vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        // 连接绑定2个shader
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);

        GLES20.glLinkProgram(programId);

        IntBuffer link_status = ByteBuffer.allocateDirect(4).asIntBuffer();
        // 用来检测status
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, link_status);

        link_status.get(0);

        if (link_status.get(0) == 0) {
            String msg = GLES20.glGetProgramInfoLog(programId);
            Logger.info(logTag, msg);

            // Marks the link as failed so isReady() stays false and the next render() tries again.
            programId = -1;
        }

    }
}
