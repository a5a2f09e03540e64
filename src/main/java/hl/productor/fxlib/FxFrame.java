/*
 * Holds one GL texture and a pair of off-screen render targets, and draws a bitmap, a raw pixel
 * buffer, another frame's texture or a video frame into the first target, fitted to the current
 * viewport with rotation, horizontal flip and aspect rules. When FxConfig.enableS is set and the
 * clip is narrower than the viewport, each draw path first paints an enlarged copy into
 * targets[0], runs the ping-pong blur in applyBlur, and then draws the sharp image over it. Shader
 * programs are static and built lazily by the constructors, and targets are taken from and
 * returned to a static pool. The pixel read format is chosen once by timing glReadPixels and is
 * cached in SharedPreferences. Every GL call here needs a current GL context, and viewport sizes
 * are read from GLEnvState.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Stack;

/**
 * Through Renderable, render() creates the texture and isReady() reports whether a texture id has
 * been set up.
 */
public class FxFrame implements Renderable {
    /**
     * Format and type passed to glReadPixels by captureFromBuffer; the defaults are RGB 5-6-5 and
     * can be replaced by readCheckPrefs or detectReadFormat.
     */
    public static int read_format = GLES20.GL_RGB;
    public static int read_type = GLES20.GL_UNSIGNED_SHORT_5_6_5;
    // 1 = RGB565, 2 = RGBA8888, 3 = three bytes per pixel
    public static int pixel_format = 1;
    public static int reserved_format;
    // index of the export frame, restarted at each export
    public static int frameIndex = 0;

    /**
     * Builds a frame that owns its texture, but only once render() or updateFromBitmap creates it.
     * With FxConfig.preallocBuffer it also sizes a 128x128 pixel buffer and an RGB_565 bitmap up
     * front. It then builds any shared programs that are still null.
     */
    public FxFrame(){
        if (FxConfig.preallocBuffer) {
            width = 128;
            height= 128;
            // reallocBuffer reads width and height, so they must be set first; with pixel_format 1
            // this gives 128*128*2+128 = 32896 bytes.
            reallocBuffer();
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
        }
        ShaderRegistry.register(this);

        // Instance shader strings such as defaultVertexShader are field initializers, and Java
        // runs those before the constructor body, so they are ready here even though they are
        // declared further down.
        if (texProgram == null) {
            texProgram = new ShaderProgram(defaultVertexShader, defaultFragmentShader);
        }
        // normalizeImage draws with currentProgram, so a frame built this way renders through the
        // shared texProgram.
        currentProgram = texProgram;

        // In the video vertex shader, flipH mirrors the texture u coordinate and video_matrix
        // transforms the texture coordinates. The position is scaled by matrix_4_scale and the
        // aspect uniforms, rotated by rot, divided by hl_target_size and multiplied by
        // bound_scale. When isBackgnd is nonzero, the position is rebuilt from the raw vertex,
        // which drops matrix_4_scale, and only y is divided by
        // (aspect_width/aspect_height)*bound_scale.
        if (videoProgram == null) {
            videoProgram = new ShaderProgram(
                    "uniform mat4 matrix_4_scale;\n" +
                            "uniform int flipH;\n" +
                            "uniform mat4 video_matrix; uniform int isBackgnd;\n" +
                            "uniform float aspect_width;\n" +
                            "uniform float aspect_height;\n" +
                            "uniform float rot;\n" +
                            "uniform float bound_scale;\n" +
                            "vec2 rotate(vec2 pos,float r){\n" +
                            "vec2 tuv=vec2(0,0);\n" +
                            "float cs=cos(r);\n" +
                            "float si=sin(r);\n" +
                            "tuv.x=pos.x*cs-pos.y*si;\n" +
                            "tuv.y=pos.x*si+pos.y*cs;\n" +
                            "return tuv;\n" +
                            "}\n" +
                            "void main(){\n" +
                            "float uvx=hlv_texcoord.x;\n" +
                            "float uvy=hlv_texcoord.y;\n" +
                            "if(flipH==1)uvx=1.0-uvx;\n" +
                            "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                            "uv=video_matrix*uv;" +
                            "hlf_texcoord=uv.xy;\n" +
                            "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                            "pos = matrix_4_scale * pos;\n" +
                            "pos.x*=aspect_width;\n" +
                            "pos.y*=aspect_height;\n" +
                            "vec2 rxy=rotate(pos.xy,rot);\n"+
                            "rxy.x/=hl_target_size.x;\n" +
                            "rxy.y/=hl_target_size.y;\n" +
                            "rxy*=bound_scale;\n" +
                            "if(isBackgnd!=0){\n" +
                            "pos=vec4(hlv_position.xyz,1);\n" +
                            "rxy=rotate(pos.xy,rot);\n"+
                            "float tmpF=aspect_width/aspect_height;\n"+
                            "rxy.y/=(tmpF*bound_scale);\n" +
                            "}\n"+
                            "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n" +
                            "}\n", "");
        }

        // Runs on every construction, outside the null check, so the shared videoProgram always
        // carries this fragment source. It samples an external OES texture and multiplies rgb by
        // brightness only when brightness is not 1.0.
        videoProgram.setFragmentSource("#version 100\n" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "uniform samplerExternalOES sTexture1;\n" +
                "uniform mat4 texture_matrix;\n" +
                "uniform float brightness;\n" +
                "void main() {\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 texColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                "texColor=texture2D(sTexture1, uv);\n" +
                "if(brightness != 1.0){\n" +
                "texColor.rgb=texColor.rgb*brightness;\n" +
                "}\n" +
                "gl_FragColor=texColor;\n" +
                "}\n"
        );
        // Both helpers build their program only if it is null, but initVideoScaleProgram also
        // resets its fragment source on every call.
        initScaleProgram();
        initVideoScaleProgram();
    }

    /**
     * Wraps an existing texture id. It marks the frame initialized without generating a texture or
     * setting its parameters, and it uses textureProgram (the default vertex shader with an empty
     * fragment source). Only the no-argument constructor creates videoProgram, scaleProgram and
     * videoScaleProgram, so draw methods that use them depend on one of those frames having been
     * built first.
     */
    public FxFrame(int id) {
        this.textureId = id;
        initialized = true;
        if (textureProgram == null) {
            textureProgram = new ShaderProgram(defaultVertexShader, "");
        }
        currentProgram = textureProgram;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. The three statics are overwritten only when check_flag was
     * stored as true, so on a first run the defaults stay in place and false is returned.
     */
    public static boolean readCheckPrefs(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences("openglcheck", 0);
        boolean valid = p.getBoolean("check_flag", false);
        if(valid) {
            read_format = p.getInt("check_read_format", GLES20.GL_RGB);
            read_type = p.getInt("check_read_type", GLES20.GL_UNSIGNED_SHORT_5_6_5);
            pixel_format = p.getInt("check_pixel_format", 1);
        }
        return valid;
    }

    /**
     * Runs the timing test only once per install: once saveCheckFormat has stored check_flag,
     * readCheckPrefs returns true and nothing here runs. Each candidate does 10 reads of a 256x256
     * area, and a candidate wins only if it raised no GL error and beat the time to match. For
     * example, if 565 takes 40 ms, that time becomes the bar, and RGBA at 25 ms then switches the
     * statics to RGBA/pixel_format 2. If both candidates fail, the statics keep their earlier
     * values but are still saved.
     */
    public static void detectReadFormat() {
        if (!readCheckPrefs(VideoEditorApplication.getInstance().getApplicationContext())) {
            SystemRuntimeInfo.logRuntimeInfo("FxFrame CheckFormat before:");
            GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            int test_w = 256;
            int test_h = 256;
            long mode_565_time = 10000;
            // 565
            int error = 0;
            int temp_format = GLES20.GL_RGB;
            int temp_type = GLES20.GL_UNSIGNED_SHORT_5_6_5;
            // 256*256*4 = 262144 bytes holds one read in either format, since RGBA needs 4 bytes
            // per pixel and 565 needs 2.
            ByteBuffer buffer = ByteBuffer.allocateDirect(test_w * test_h * 4).order(ByteOrder.nativeOrder());
            buffer.position(0);
            int roundCount = 10;
            long temp_time = System.currentTimeMillis();
            for (int i = 0; i < roundCount; i++) {
                GLES20.glReadPixels(0, 0, test_w, test_h, temp_format, temp_type, buffer);
            }
            long total_time = System.currentTimeMillis() - temp_time;
            // GL error flags stay set until they are queried, so one glGetError after the loop
            // reports an error from any of the ten reads.
            error = GLES20.glGetError();
            Logger.debug("FxFrame", "CheckFormat mode_565 time[total]:" + total_time + " data:" + error);
            if (total_time < mode_565_time && error == 0) {
                read_format = GLES20.GL_RGB;
                read_type = GLES20.GL_UNSIGNED_SHORT_5_6_5;
                pixel_format = 1;
                // Lowers the bar, so RGBA must now be faster than the measured 565 time; if 565
                // failed, the bar stays at 10000 ms.
                mode_565_time = total_time;
                Logger.info("FxFrame", "CheckFormat Modify to:RGB565");
            }
            // RGBA
            temp_format = GLES20.GL_RGBA;
            temp_type = GLES20.GL_UNSIGNED_BYTE;
            buffer.position(0);
            temp_time = System.currentTimeMillis();
            for (int i = 0; i < roundCount; i++) {
                GLES20.glReadPixels(0, 0, test_w, test_h, temp_format, temp_type, buffer);
            }
            total_time = System.currentTimeMillis() - temp_time;
            error = GLES20.glGetError();

            Logger.debug("FxFrame", "CheckFormat mode_RGBA time[total]:" + total_time + " data:" + error);
            if (total_time < mode_565_time && error == 0) {
                read_format = GLES20.GL_RGBA;
                read_type = GLES20.GL_UNSIGNED_BYTE;
                pixel_format = 2;
                Logger.info("FxFrame", "CheckFormat Modify to:RGBA8888");
            }

            Logger.debug("FxFrame", "CheckFormat read_format:" + read_format + " read_type:" + read_type);
            // Saved even if neither candidate passed, and this sets check_flag so the test is not
            // repeated.
            saveCheckFormat(VideoEditorApplication.getInstance().getApplicationContext(), read_format, read_type, pixel_format);
            SystemRuntimeInfo.logRuntimeInfo("FxFrame CheckFormat after:");
        }

    }

    static ShaderProgram textureProgram;
    static ShaderProgram videoProgram;
    static ShaderProgram scaleProgram;
    static ShaderProgram videoScaleProgram;

    /**
     * Spare targets shared by all FxFrame instances: releaseTargets pushes onto the pool and
     * setupTargets pops from it before creating new ones.
     */
    public static Stack<RenderTarget> targetPool = new Stack<>();
    /**
     * Clear colour used by detectReadFormat before its reads; alpha is fixed at 1.0.
     */
    static float clearRed = 0.0f;
    static float clearGreen = 0.0f;
    static float clearBlue = 0.0f;

    /**
     * Only nulls the static references, so the next construction builds new ShaderProgram objects;
     * instance programs such as blurProgram and simpleProgram are untouched.
     */
    public static void releasePrograms(){
        texProgram = null;
        textureProgram = null;
        videoProgram = null;
        scaleProgram = null;
        videoScaleProgram = null;
    }

    /**
     * In the scale program, the vertex shader multiplies x and y by the scale uniform, shrinks z
     * by 1000 and applies matrix. The fragment shader samples hl_images[0] with the brightness
     * factor. updateFromSubBitmap and drawFromBuffer draw with it, using scale above 1 for the
     * blurred background and 1.0 for the sharp pass.
     */
    private void initScaleProgram(){
        if(scaleProgram == null){
            scaleProgram = new ShaderProgram(
                    "uniform float scale;\n" +
                    "uniform mat4 matrix;\n" +
                    "void main(){\n" +
                        "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                        "pos.xy = scale * pos.xy;\n" +
                        "pos.z*=0.001;\n" +
                        "vec4 p=matrix*pos;\n" +
                        "gl_Position=p;\n"+
                        "hlf_texcoord=hlv_texcoord;\n" +
                    "}\n",
                    "uniform float brightness;\n" +
                    "void main() {\n" +
                    "vec2 uv=hlf_texcoord;\n" +
                    "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                    "texColor = texture2D(hl_images[0], uv);\n" +
                    "if(brightness != 1.0){\n" +
                    "texColor.rgb = texColor.rgb*brightness;\n" +
                    "}\n" +
                    "gl_FragColor = texColor;\n" +
                    "}\n"
            );
        }
    }
    /**
     * Same geometry as the scale program, except that the texture v coordinate is flipped (1-v)
     * before video_matrix is applied. The fragment source is set on every call and reads an
     * external OES sampler, which drawFxFrame binds to another frame.
     */
    private void initVideoScaleProgram(){
        if(videoScaleProgram == null){
            videoScaleProgram = new ShaderProgram(
                    "uniform float scale;\n" +
                            "uniform mat4 matrix;\n" +
                            "uniform mat4 video_matrix; " +
                            "void main(){\n" +
                            "vec4  uv=vec4(hlv_texcoord.x,1.0-hlv_texcoord.y,0.0,1.0);\n" +
                            "uv=video_matrix*uv;" +
                            "vec4 pos=vec4(hlv_position.xyz,1.0);\n" +
                            "pos.xy = scale * pos.xy;\n" +
                            "vec4 tpos=matrix*pos;" +
                            "gl_Position=tpos;\n" +
                            "hlf_texcoord=uv.xy;\n" +
                            "}\n",
                    ""
            );
        }
        videoScaleProgram.setFragmentSource("#version 100\n" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "uniform samplerExternalOES sTexture1;\n" +
                "uniform mat4 texture_matrix;\n" +
                "uniform float brightness;\n" +
                "void main() {\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                "texColor = texture2D(sTexture1, uv);\n" +
                "if(brightness != 1.0){\n" +
                "texColor.rgb=texColor.rgb*brightness;\n" +
                "}\n" +
                "gl_FragColor = texColor;\n" +
                "}\n"
        );
    }



    /**
     * Stores w and h as the source size, but the GL allocation and copy always use the full
     * viewport size from GLEnvState. The texture is given storage with a null upload, and then the
     * current framebuffer's viewport area is copied into it. resetTargets passes 4x4, so width and
     * height become 4 while the texture stays viewport-sized.
     */
    public void initTextureSize(int w, int h) {
        this.width = w;
        this.height= h;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, GLEnvState.viewportWidth, GLEnvState.viewportHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 0, 0, GLEnvState.viewportWidth, GLEnvState.viewportHeight, 0);
    }
    /**
     * Reads w by h pixels from the bound framebuffer into pixel_buffer, in the format chosen by
     * the read check. The buffer must hold w*h*2 bytes for 565 or w*h*4 for RGBA, as reallocBuffer
     * sizes it. Absolute get(index) calls in the log do not move the position.
     */
    public void captureFromBuffer(int w, int h) {
        pixel_buffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, read_format, read_type, pixel_buffer);
        Logger.info("FxFrame","FxFrame CaptureFromFrameMem bufferInfo:["+
                pixel_buffer.get(0)+","+pixel_buffer.get(1)+","
                +pixel_buffer.get(2)+","+pixel_buffer.get(3)+"]");
    }
    /**
     * Unlike captureFromBuffer, this always reads RGB 5-6-5, so 2 bytes per pixel are needed
     * whatever pixel_format says.
     */
    public void readPixels(int w, int h){
        pixel_buffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixel_buffer);
    }

    /**
     * Counts pairs of targets obtained across all instances; it only feeds the log message.
     */
    public static int targetCounter = 0;
    /**
     * Obtains the two targets only on first use. Each one is popped from the pool if available,
     * otherwise it is newly made and render() is called on it; pooled ones do not get render()
     * called again. Both are resized on every call, currentTarget is reset to 0 and targets[0]
     * gets applyViewport. The draw methods rely on this, since their first pass always goes into
     * targets[0].
     */
    void setupTargets(int w, int h) {
        if (targets == null) {
            Logger.info("FxFrame", "target==null, target create index:" + (++targetCounter));
            targets = new RenderTarget[2];
            if (targetPool.size() > 0) {
                targets[0] = targetPool.pop();
            } else {
                targets[0] = new RenderTarget();
                targets[0].render();
            }
            if (targetPool.size() > 0) {
                targets[1] = targetPool.pop();
            } else {
                targets[1] = new RenderTarget();
                targets[1].render();
            }
        }
        Logger.info("FxFrame", "RenderTargetInit setSize2 w = "+w+"h = "+h);
        targets[0].resize(w, h);
        targets[1].resize(w, h);

        currentTarget = 0;
        targets[currentTarget].applyViewport(false);
    }

    /**
     * The rendered flag makes repeated calls draw only once per upload; updateFromBitmap and
     * updateFromBuffer clear it first. apw and aph become the size in viewport pixels that the
     * clip should take while keeping its aspect. computeFitScale then gives the bound_scale used
     * by the shader.
     */
    public void normalizeImage() {
        if (rendered) return;
        rendered = true;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        int w = GLEnvState.viewportWidth;
        int h = GLEnvState.viewportHeight;
        Logger.info("FxFrame", "NormalizeImage init rotation = " + rotation + "viewport_width  =" + GLEnvState.viewportWidth + "viewport_height =" + GLEnvState.viewportHeight);
        viewWidth = w;
        viewHeight = h;

        // This local hides the viewAspect field, which is left unchanged here.
        float viewAspect = 1.0f * w / h;
        int cw = this.width;
        int ch = this.height;
        // Computing the aspect on swapped sides means a clip turned 90 or 270 degrees is fitted by
        // its displayed shape. Because setRotation keeps the sign, -90 % 180 is also nonzero.
        if (rotation % 180 != 0) {
            int tmp = cw;
            cw = ch;
            ch = tmp;
        }
        Logger.info("FxFrame", "after rotation " + rotation + "clipWidth =" + cw + "clipHeight=" + ch);
        float clipAspect = 1.0f * cw / ch;
        // Aspects within 3% snap to the viewport aspect. For example, a 1280x720 view (1.778) with
        // a 1920x1088 clip (1.765) differs by 0.013, which is at most 0.053, so the clip is
        // treated as 16:9.
        if (Math.abs(viewAspect - clipAspect) <= viewAspect * 0.03) {
            clipAspect = viewAspect;
        }

        float apw = 0;
        float aph = 0;
        boolean is_same_aspect = false;
        // Fit to height first when the viewport is relatively wider. For a 1280x720 view and a
        // 720x1280 clip: 1.778 >= 0.5625, apw = 720/1280*720 = 405, which is not above 1280, so
        // aph = 720 and the result is a 405x720 pillarbox.
        if (w >= h) {
            if (viewAspect >= clipAspect) {
                apw = h / (float) ch * cw;
                is_same_aspect = Math.abs(apw - w) <= w * 0.03;
                if (apw > w) {
                    aph = w / (float) cw * ch;
                    apw = w;
                } else aph = h;
            } else {
                aph = w / (float) cw * ch;
                is_same_aspect = Math.abs(aph - h) <= h * 0.03;
                if (aph > h) {
                    apw = h / (float) ch * cw;
                    aph = h;
                } else apw = w;
            }
        } else {
            if (viewAspect >= clipAspect) {
                apw = h / (float) ch * cw;
                is_same_aspect = Math.abs(apw - w) <= w * 0.03;
                if (apw > w) {
                    aph = w / (float) cw * ch;
                    apw = w;
                } else aph = h;
            } else {
                aph = w / (float) cw * ch;
                is_same_aspect = Math.abs(aph - h) <= h * 0.03;
                if (aph > h) {
                    apw = h / (float) this.height * cw;
                    aph = h;
                } else apw = w;
            }
        }
        // Set by whichever branch ran: if the fitted side came within 3% of the viewport side, the
        // clip fills the whole viewport.
        if (is_same_aspect) {
            apw = w;
            aph = h;
        }

        // Without keepAspect, the source pixel size is used as is: this.height for height and the
        // swapped cw for width.
        if (!keepAspect) {
            aph = this.height;
            apw = cw;
        }

        // Swaps back to the clip's own axes, because the shader scales by the aspect uniforms
        // before rotating by rot.
        if (rotation % 180 != 0) {
            float tmp = apw;
            apw = aph;
            aph = tmp;
        }
        // Computed before setupTargets so it reflects only the sizes, with rotation read from the
        // field.
        float s = computeFitScale(apw, aph, w, h);
        setupTargets(w, h);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // clipNarrow comes from the updateClipAspect call made before normalizeImage. A background
        // is drawn only when the clip leaves empty bands at the sides.
        if (FxConfig.enableS && clipNarrow) {
            // simpleProgram draws into targets[0], which setupTargets has just prepared.
            simpleProgram.applyUniforms();

            float imgWidth = this.width;
            float imgHeight = this.height;
            if(rotation%180 != 0){
                imgWidth = this.height;
                imgHeight = this.width;
            }
            Logger.info("FxFrame", "imgWidth =" + imgWidth+"imgHeight = "+imgHeight);
            float s1 = 0.0f;
            // Gives a cover scale, so the background fills the whole viewport. For a 720x1280
            // image in a 1280x720 view: the width is not greater, so s1 = 1280/720 = 1.778, and
            // 1280*1.778 = 2276 is at least 720, so the image covers at 1280x2276.
            if(imgWidth>imgHeight){

                s1 = (h+0.0f)/imgHeight;
                if(imgWidth*s1 < w){
                    s1 = w/imgWidth;
                }
            }else{
                s1 = (w+0.0f)/imgWidth;
                if(imgHeight*s1 < h){
                    s1 = h/imgHeight;
                }
            }
            // The ortho projection spans the viewport in pixel units centred on 0. Scaling the
            // 2-by-2 quad by half extents makes it imgWidth*s1 by imgHeight*s1 pixels.
            float w2 = 0.5f*w;
            float h2 = 0.5f*h;
            float iw2 = 0.5f*imgWidth;
            float ih2 = 0.5f*imgHeight;
            float ll = -w2;
            float rr =  w2;
            float bb = -h2;
            float tt =  h2;
            float iscale = s1;
            float iww = iw2*iscale;
            float ihh = ih2*iscale;


            // 原图位移到中心, flip y, scale, rotate
            Matrix.orthoM(projectionMatrix, 0, ll, rr, bb, tt, -10.0f, 10.0f);
            // Matrix calls post-multiply, so a vertex is first flipped in y, then rotated, then
            // scaled. The scale therefore acts on screen axes with sizes already swapped for
            // 90/270-degree rotation.
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.scaleM(modelMatrix, 0, iww, ihh, 1.0f);
            Matrix.rotateM(modelMatrix, 0, rotation, 0.0f, 0.0f, 1.0f);
            Matrix.scaleM(modelMatrix, 0, 1.0f, -1.0f, 1.0f);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

            simpleProgram.setUniformMatrix("matrix", mvpMatrix);
            simpleProgram.bindTextureId(0, textureId);
            quad.draw();
            simpleProgram.unbind();
            //apply gaussian blur filter
            targets[0].restoreFramebuffer();
            applyBlur(w, h);
        }
        // The sharp pass has no applyViewport of its own. It draws into whatever framebuffer is
        // bound: after a blur that is targets[0], which the last blur pass leaves bound, and
        // otherwise it is the targets[0] set up by setupTargets.
        currentProgram.applyUniforms();
        float targetWidth = (float) targets[0].getTextureWidth();
        float targetHeight = (float) targets[0].getTextureHeight();
        Logger.info("FxFrame", "targetWidth = "+targetWidth+"targetHeight = "+targetHeight+"apw =" + apw + "aph= " + aph+"w="+w+"h="+h+"rotation="+rotation);
        // The shader divides by hl_target_size after multiplying by these. For a 1280x720 target
        // with apw 405 and w 1280, aspect_width = 1280*405/1280 = 405. For 90/270 degrees the
        // target sides are swapped, because the scaled quad is rotated before that division.
        if(rotation%180 != 0){
            currentProgram.setUniformFloat("aspect_width", targetHeight * apw / (float) h);
            currentProgram.setUniformFloat("aspect_height", targetWidth * aph / (float) w);

        }else{
            currentProgram.setUniformFloat("aspect_width", targetWidth * apw / (float) w);
            currentProgram.setUniformFloat("aspect_height", targetHeight * aph / (float) h);
        }
        currentProgram.setUniformFloat("rot", toRadians(rotation));
        currentProgram.setUniformFloat("bound_scale", s);
        currentProgram.setUniformFloat("brightness", 1.0f);
        // The default vertex shader multiplies by this matrix first, so identity leaves the quad
        // as built.
        Matrix.setIdentityM(texture_matrix , 0);
        currentProgram.setUniformMatrix("matrix", texture_matrix);

        currentProgram.bindTextureId(0, textureId);

        // The default vertex shader applies flipH by negating the final x position, which mirrors
        // the image on screen rather than in texture space.
        if (this.flipH) {
            currentProgram.setUniformInt("flipH", 1);
        } else {
            currentProgram.setUniformInt("flipH", 0);
        }
        quad.draw();
        currentProgram.unbind();
        // The viewport is reset to the full viewport size, and GLEnvState.readViewport then
        // refreshes the cached viewport size for later calls.
        targets[0].restoreFramebuffer();

        GLES20.glViewport( 0, 0, w, h);
        GLEnvState.readViewport();
    }
    /**
     * Direct buffer in native byte order, filled by captureFromBuffer and readPixels. It can be
     * replaced from outside with setPixelBuffer.
     */
    ByteBuffer pixel_buffer=null;
    /**
     * Bytes per pixel follow pixel_format: 1 gives 2, 2 gives 4, 3 gives 3, and any other value
     * gives 2. Then 128 bytes are added. For example, a 1920x1080 frame with RGBA gives
     * 1920*1080*4+128 = 8294528 bytes.
     */
    protected void reallocBuffer() {
        int size = width*height;
        Logger.info("FxFrame", "ReallocBuffer size:" + size+" width:"+width+" height:"+height+" pixel_format:"+pixel_format);
        SystemRuntimeInfo.logRuntimeInfo("FxFrame ReallocBuffer before:");

        switch (pixel_format) {
            case 1:
                size = size*2;
                break;
            case 2:
                size = size*4;
                break;
            case 3:
                size = size*3;
                break;
            default:
                size = size*2;
        }
        size += 128;
        pixel_buffer=null;
        pixel_buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        // Sets position to 0 and limit to capacity, so reads may use the whole buffer.
        pixel_buffer.clear();
        pixel_buffer.position(0);
        SystemRuntimeInfo.logRuntimeInfo("FxFrame ReallocBuffer after:");
    }

    /**
     * commit() writes synchronously. Storing check_flag true makes readCheckPrefs load these
     * values on later runs.
     */
    public static void saveCheckFormat(Context ctx,int format,int type,int pixel_format) {
        SharedPreferences p = ctx.getSharedPreferences("openglcheck", 0);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("check_flag", true);
        e.putInt("check_read_format", format);
        e.putInt("check_read_type", type);
        e.putInt("check_pixel_format", pixel_format);
        e.commit();
    }

    /**
     * Uploads into the texture currently bound to GL_TEXTURE_2D, so the caller must bind textureId
     * first, as updateFromBitmap does. GLUtils takes the format from the bitmap.
     */
    protected void uploadBitmap() {
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * In GLES 2.0, a non-power-of-two texture samples correctly only with CLAMP_TO_EDGE wrapping
     * and a non-mipmap min filter, which is what these settings give any frame size.
     */
    protected void setTextureParams() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    /**
     * Each attempt asks for two names and keeps the second. The loop runs at most four times while
     * glGetError reports an error, and it logs from the second attempt on. If an error is still
     * reported afterwards, it returns before setting parameters, so initialized stays false.
     */
    protected void createTexture() {
        int[] ids = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        int counter = 4;
        do {
            GLES20.glGenTextures(2, ids, 0);
            textureId = ids[1];
            if (counter < 4) {
                Logger.info("FxFrame", "bad texture!!!!!!, counter = " + counter);
            }
            counter--;
        } while (GLES20.glGetError() != 0 && counter > 0);
        if (GLES20.glGetError() != 0) {
            Logger.info("FxFrame", "MakeTextureNew error , counter = " + counter);
            return;
        }
        setTextureParams();
        initialized = true;
    }

    /**
     * Times 16 uploads of a 256x256 RGB image with 8-bit channels and then with 5-6-5, into this
     * frame's texture, which replaces its contents. It returns 1 when 8-bit is less than 3 times
     * slower or took under 10 ms, and 0 otherwise. For example, 60 ms against 25 ms gives a ratio
     * of 2.4, so 1 is returned.
     */
    public int detectTextureFormat(){
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int total_counter = 16;
        int test_w = 256;
        int test_h = 256;
        long start888Time;
        long start565Time;

        int temp_format = GLES20.GL_RGB;
        int temp_type;

        ByteBuffer buffer = ByteBuffer.allocateDirect(test_w * test_h * 4).order(ByteOrder.nativeOrder());

        int screenWidth = VideoEditorApplication.screenWidth;
        int screenHeight = VideoEditorApplication.screenHeight;
        Logger.info("", "screenWidth = " + screenWidth+"screenHeight = "+screenHeight);
        // 921600 is 1280*720, so a 1280x720 screen still runs the test and a 960x540 screen
        // returns 0 at once.
        if(screenWidth*screenHeight < 921600){
            // small screens skip the timing test
            return 0;
        }

        buffer.position(0);
        temp_type = GLES20.GL_UNSIGNED_BYTE;

        long temp_time = System.currentTimeMillis();
        for (int i = 0; i < total_counter; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, temp_format, test_w, test_h, 0, temp_format, temp_type, buffer);
        }
        start888Time = System.currentTimeMillis() - temp_time;
        Logger.info("FxFrame", "RGB888_MODE glTexImage2D time = " + start888Time);
        if (GLES20.glGetError() == 0) {
            Logger.info("FxFrame", "glTexImage2D Modify to:RGB888 okay");
        }
        else {
            // A failed 8-bit upload gets a huge time, so the ratio is far above 3 and the result
            // is 0. A failed 565 upload gets the same value as divisor, pushing the ratio below 3.
            start888Time = 1000000;
        }

        buffer.position(0);
        temp_type = GLES20.GL_UNSIGNED_SHORT_5_6_5;

        temp_time = System.currentTimeMillis();
        for (int i = 0; i < total_counter; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, temp_format, test_w, test_h, 0, temp_format, temp_type, buffer);
        }
        start565Time = System.currentTimeMillis() - temp_time;
        Logger.info("FxFrame", "RGB565_MODE glTexImage2D time = " + start565Time);

        if (GLES20.glGetError() == 0) {
            Logger.info("FxFrame", "glTexImage2D Modify to:RGB565 okay");
        }
        else {
            start565Time = 1000000;
        }

        // The 0.0001 added to the divisor avoids dividing by zero when the 565 loop measured 0 ms.
        float ratio888slow = (start888Time+0.0f)/(start565Time + 0.0001f);
        boolean ret = false;
        Logger.info("FxFrame","glTexImage2D start888:start565 ratio = "+ratio888slow);
        String tmpStr = "rgb888:rgb565 ratio = " + String.valueOf(ratio888slow);

        if(ratio888slow<3.0f || start888Time<10){
            ret = true;
        }
        return ret ? 1:0;
    }

    /**
     * Clears the bound framebuffer, copies it into the frame's texture through initTextureSize,
     * and then clears both targets while each one is selected. Finally the viewport is restored to
     * full size.
     */
    public void resetTargets(){
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        initTextureSize(4,4);
        if (targets != null) {
            int w = GLEnvState.viewportWidth;
            int h = GLEnvState.viewportHeight;
            if(targets[0]!=null){
                targets[0].applyViewport(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                targets[0].restoreFramebuffer();
            }
            if(targets[1]!=null){
                targets[1].applyViewport(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                targets[1].restoreFramebuffer();
            }
            GLES20.glViewport( 0, 0, w, h);
            GLEnvState.readViewport();
        }
    }

    public ByteBuffer getPixelBuffer() {
        return pixel_buffer;
    }

    /**
     * Adopts the caller's buffer rather than copying it, and resets its position and limit; a null
     * argument throws at the clear() call.
     */
    public void setPixelBuffer(ByteBuffer buffer) {
        this.pixel_buffer = buffer;
        this.pixel_buffer.clear();
    }

    @Override
    public void render() {
        createTexture();
        Logger.info("FxFrame", "OnCreateObject id:" + textureId);
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    /**
     * Once targets exist, the composed result in targets[currentTarget] is returned rather than
     * the source texture. applyBlur toggles currentTarget four times, so it ends back at 0.
     */
    public int getOutputTexture(){
        if (targets != null) {
            return targets[currentTarget].getTextureId();
        }
        return textureId;
    }

    /**
     * -1 is the value of textureId before createTexture, attachTexture or the id constructor sets
     * it.
     */
    public boolean isTextureValid(){
        if (textureId < 0) {
            Logger.info("FxFrame", "isInitId id:" + textureId);
            return false;
        }
        return true;
    }
    public  boolean isInitialized(){
        return initialized;
    }


    /**
     * Shrinks the frame's own texture storage to 2x2 even when there are no targets. Both targets
     * are then pushed to the static pool, where any FxFrame's next setupTargets can pop them.
     * Setting targets to null makes getOutputTexture fall back to textureId.
     */
    void releaseTargets() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 2, 2, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);

        if (targets == null) return;
        if (targets[0] != null) targetPool.push(targets[0]);
        if (targets[1] != null) targetPool.push(targets[1]);
        targets = null;
    }
    public void onAttach(FxFrame rt) {
    }

    /**
     * Adopts an external texture and its size and marks the frame ready, without setting texture
     * parameters.
     */
    public void attachTexture(int id, int w, int h) {
        this.textureId = id;
        this.width = w;
        this.height = h;
        initialized = true;
    }

    /**
     * Java's % keeps the sign, so 450 becomes 90 and -90 stays -90; the rotation % 180 checks
     * elsewhere still detect both.
     */
    public void setRotation(float degree) {
        Logger.info("FxFrame", "FxFrame setRotation:" + degree);
        rotation = degree % 360.0f;
    }

    /**
     * -1 means no texture yet: isTextureValid and the update and draw methods check for a negative
     * id.
     */
    int textureId = -1;
    /**
     * Keeps a reference to the last uploaded bitmap; updateFromBitmap never recycles the previous
     * one.
     */
    Bitmap bitmap = null;
    boolean initialized = false;
    /**
     * Width and height of the source image, set by each update or draw call.
     */
    int width = 0;
    int height = 0;
    float rotation = 0.0f;
    boolean keepAspect = true;
    boolean rendered = false;
    boolean flipH = false;
    /**
     * Starts from FxConfig.cacheSize and is overwritten by the blur branches before it is read in
     * drawVideoFrame.
     */
    int minViewport = FxConfig.cacheSize;
    /**
     * Every pass draws this same quad, and the matrices and shaders place it.
     */
    QuadMesh quad = new QuadMesh(2.0f, 2.0f);
    /**
     * Written only by drawVideoFrame, as viewport height over width.
     */
    float viewAspect = 1.0f;
    /**
     * Set by updateClipAspect; true when the displayed clip aspect is smaller than the viewport
     * aspect.
     */
    boolean clipNarrow =false;

    /**
     * In the blur vertex shader, five samples are taken: the centre and four diagonal neighbours
     * at 1.407333 and 3.294215 times interval. When isLast is 1, the quad is enlarged by 1.1, so
     * the final pass overshoots the target edges.
     */
    String blurVertexShader=
            "varying vec2 blurCoordinates[5];\n" +
            "uniform int isLast;\n" +
            "uniform float interval;\n" +
            "void main()\n" +
            "{\n" +
            "if(isLast==1)\n" +
            "gl_Position = vec4(hlv_position.xyz*1.1,1.0);\n" +
            "else\n" +
            "gl_Position = vec4(hlv_position.xyz,1.0);\n" +
            "hlf_texcoord=hlv_texcoord;\n" +
            "vec2 inputTextureCoordinate=hlv_texcoord;\n"+
            "float f=interval;\n"+
            "blurCoordinates[0] = inputTextureCoordinate.xy;\n" +
            "blurCoordinates[1] = inputTextureCoordinate.xy + vec2(f,f) * 1.407333;\n" +
            "blurCoordinates[2] = inputTextureCoordinate.xy + vec2(-f,f) * 1.407333;\n" +
            "blurCoordinates[3] = inputTextureCoordinate.xy + vec2(-f,-f) * 3.294215;\n" +
            "blurCoordinates[4] = inputTextureCoordinate.xy + vec2(f,-f) * 3.294215;\n" +
            "}\n";

    /**
     * The weights sum to 0.204164 + 2*0.304005 + 2*0.093913 = 1.0, so the blur keeps overall
     * brightness until brightness scales rgb; alpha is left unscaled.
     */
    String blurFragmentShader =
            "varying vec2 blurCoordinates[5];\n" +
            "uniform float brightness;\n"+
            "void main()\n" +
            "{\n" +
            " vec4 sum = vec4(0.0,0.0,0.0,0.0);\n"+
            "sum += texture2D(hl_images[0], blurCoordinates[0]) * 0.204164;\n" +
            "sum += texture2D(hl_images[0], blurCoordinates[1]) * 0.304005;\n" +
            "sum += texture2D(hl_images[0], blurCoordinates[2]) * 0.304005;\n" +
            "sum += texture2D(hl_images[0], blurCoordinates[3]) * 0.093913;\n" +
            "sum += texture2D(hl_images[0], blurCoordinates[4]) * 0.093913;\n"+
            "gl_FragColor.rgb = brightness*sum.rgb;\n"+
            "gl_FragColor.a = sum.a;\n"+
            "}\n";

    /**
     * Built per instance, unlike the static programs, so every FxFrame creates its own blur
     * program at construction.
     */
    ShaderProgram blurProgram = new ShaderProgram(blurVertexShader, blurFragmentShader);

    /**
     * Applies one matrix and passes texture coordinates through; normalizeImage uses it for the
     * background with a fragment source left empty.
     */
    String simpleVertexShader =
            "uniform mat4 matrix;\n" +
                    "void main()\n" +
                    "{\n" +
                    "vec4 pos=vec4(hlv_position.xyz,1.0);\n" +
                    "pos=matrix*pos;\n" +
                    "gl_Position = pos;\n" +
                    "hlf_texcoord=vec2(hlv_texcoord.x,hlv_texcoord.y);\n" +
                    "}\n";

    ShaderProgram simpleProgram = new ShaderProgram(simpleVertexShader, "");

    /**
     * The default vertex shader follows the same path as the video shader without the texture
     * transform. It applies matrix, multiplies by the aspect uniforms, rotates, divides by
     * hl_target_size and multiplies by bound_scale. flipH negates x of the output position.
     */
    String defaultVertexShader =
            "uniform int flipH;\n" +
                    "uniform float aspect_width;\n" +
                    "uniform float aspect_height;\n" +
                    "uniform float rot;\n" +
                    "uniform float bound_scale;\n" +
                    "uniform vec2 positionOffset;\n" +
                    "uniform vec2 picScale;\n" +
                    "uniform mat4 matrix;\n" +
                    "vec2 rotate(vec2 pos,float r){\n" +
                    "vec2 tuv=vec2(0,0);\n" +
                    "float cs=cos(r);\n" +
                    "float si=sin(r);\n" +
                    "\ttuv.x=pos.x*cs-pos.y*si;\n" +
                    "\ttuv.y=pos.x*si+pos.y*cs;\n" +
                    "return tuv;\n" +
                    "}\n" +
                    "void main(){\n" +
                    "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                    "pos = matrix * pos;\n" +
                    "pos.x*=aspect_width;\n" +
                    "pos.y*=aspect_height;\n" +
                    "vec2 rxy=rotate(pos.xy,rot);\n"+
                    "rxy.x/=hl_target_size.x;\n" +
                    "rxy.y/=hl_target_size.y;\n" +
                    "rxy*=bound_scale;\n" +
                    "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n" +
                    "hlf_texcoord=hlv_texcoord;\n" +
                    "if(flipH==1)gl_Position=vec4(-rxy.x,rxy.y,pos.z,1);\n" +
                    "}\n";

    /**
     * Flips v before sampling hl_images[0]; brightness is applied only when it is not 1.0.
     */
    String defaultFragmentShader =
            "uniform float brightness;\n" +
            "void main() {\n" +
            "vec2 uv=hlf_texcoord;\n" +
            "uv.y=1.0-uv.y;" +
            "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "texColor = texture2D(hl_images[0], uv);\n" +
            "if(brightness != 1.0){\n" +
            "texColor.rgb = texColor.rgb*brightness;\n" +
            "}\n" +
            "gl_FragColor = texColor;\n" +
            "}\n";

    /**
     * Set by the constructors to texProgram or textureProgram and used by normalizeImage.
     */
    ShaderProgram currentProgram = null;

    static ShaderProgram texProgram;
    /**
     * Viewport size recorded by normalizeImage and drawVideoFrame; drawVideoFrame uses it for the
     * background scale.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * targets[currentTarget] is the texture returned by getOutputTexture, and applyBlur swaps
     * currentTarget between 0 and 1.
     */
    RenderTarget[] targets = null;
    int currentTarget = 0;

    /**
     * Scratch matrices overwritten by each draw call, and the next pass reads their results
     * through uniforms.
     */
    float[] mvpMatrix = new float[16];
    float[] projectionMatrix = new float[16];
    float[] texture_matrix = new float[16];
    float[] modelMatrix = new float[16];
    /**
     * sVec holds (width, height, 0, 0); after rotation its absolute components in realSVec give
     * the displayed extents.
     */
    float[] sVec = new float[4];
    float[] realSVec = new float[4];

    /**
     * The interval is 3/k*(k/1024), which reduces to 3/1024 ≈ 0.00293 for any nonzero w+h; for
     * 1280x720 it is 3/2000*(2000/1024). Each of the four passes toggles currentTarget and draws
     * into targets[currentTarget] from the other target. The passes go 0 into 1, 1 into 0, 0 into
     * 1, then 1 into 0, so the result lands in targets[0]. currentTarget must be 0 on entry, which
     * setupTargets ensures.
     */
    void applyBlur(int w, int h) {
        float k = (w + h + 0.0f);
        float interval = 3.0f / k*(k/1024.0f);
        for (int i = 0; i < 4; ++i) {
            currentTarget = (currentTarget + 1) % 2;
            int left = currentTarget;
            int right = (currentTarget + 1) % 2;

            targets[left].applyViewport(false);
            blurProgram.applyUniforms();
            blurProgram.bindTextureId(0, targets[right].getTextureId());

            // The first three passes keep brightness at 1. The last pass enlarges the quad by 1.1
            // and darkens it to 40%, so the sharp image stands out against it.
            if(i<3){
                blurProgram.setUniformInt("isLast", 0);
                blurProgram.setUniformFloat("brightness", 1.0f);
                blurProgram.setUniformFloat("interval", interval);
            }else {
                blurProgram.setUniformInt("isLast", 1);
                blurProgram.setUniformFloat("brightness", 0.4f);
                blurProgram.setUniformFloat("interval", interval);
            }

            quad.draw();
            blurProgram.unbind();

            // The last pass leaves targets[0] bound, so the sharp pass that follows is drawn over
            // the blur in the same target.
            if(i<3){
                targets[left].restoreFramebuffer();
            }
        }
    }

    /**
     * Rotates the corners (±w, ±h) and takes the largest rotated x and y, starting from 0 so both
     * are non-negative. If both fit, it scales by the axis with less slack; otherwise it scales by
     * the axis that overflows more. For 405x720 in 1280x720 at 0 degrees: dx=405, dy=720 does not
     * fit (720 is not below 720), a=-875 and b=0, so h1/dy = 1. At 90 degrees with the sides
     * swapped to 720x405, dx and dy come out the same, also giving 1.
     */
    float computeFitScale(float w, float h, float w1, float h1) {
        Point2f[] ps = new Point2f[4];
        ps[0] = new Point2f(-1, -1);
        ps[1] = new Point2f(1, -1);
        ps[2] = new Point2f(1, 1);
        ps[3] = new Point2f(-1, 1);
        float x, y;
        float dx = 0;
        float dy = 0;
        float cx = (float) Math.cos(toRadians(rotation));
        float cy = (float) Math.sin(toRadians(rotation));
        for (int i = 0; i < 4; i++) {
            ps[i].x *= w;
            ps[i].y *= h;
            x = ps[i].x;
            y = ps[i].y;
            dx = Math.max(x * cx - y * cy, dx);
            dy = Math.max(x * cy + y * cx, dy);
        }
        if (dx < w1 && dy < h1) {
            float a = w1 - dx;
            float b = h1 - dy;
            if (a < b) {
                return h1 / dy;
            } else {
                return w1 / dx;
            }
        } else {
            float a = dx - w1;
            float b = dy - h1;
            if (a > b) {
                return w1 / dx;
            } else {
                return h1 / dy;
            }
        }
    }

    /**
     * Gives the smallest scale, never below 1, that makes the rotated rectangle reach the target
     * on each axis it falls short of. For 400x300 in 1280x720: s = 1280/400 = 3.2, and t = 720/300
     * = 2.4 is not larger, so 3.2 is returned.
     */
    float computeScale(float w, float h, float w1, float h1) {
        Point2f[] ps = new Point2f[4];
        ps[0] = new Point2f(-1, -1);
        ps[1] = new Point2f(1, -1);
        ps[2] = new Point2f(1, 1);
        ps[3] = new Point2f(-1, 1);
        float s = 1.0f;
        float x, y;
        float dx = 0;
        float dy = 0;
        float cx = (float) Math.cos(toRadians(rotation));
        float cy = (float) Math.sin(toRadians(rotation));
        for (int i = 0; i < 4; i++) {
            ps[i].x *= w;
            ps[i].y *= h;
            x = ps[i].x;
            y = ps[i].y;
            dx = Math.max(x * cx - y * cy, dx);
            dy = Math.max(x * cy + y * cx, dy);
        }
        if (dx < w1) s = w1 / dx;
        if (dy < h1) {
            float t = h1 / dy;
            if (t > s) s = t;
        }
        return s;
    }

    /**
     * If textureId does not name a live texture (such as the initial -1), render() creates one
     * first. The upload happens with blending on, and blending is turned off again before
     * returning, which callers such as updateFromSubBitmap re-enable afterwards. rendered is
     * cleared so that normalizeImage draws this bitmap.
     */
    public boolean updateFromBitmap(Bitmap bmp, boolean normalize) {
        Logger.info("FxFrame", "updateFromBitmap id:" + textureId);
        if (!GLES20.glIsTexture(textureId)) {
            render();
        }
        if (textureId < 0) return false;
        if (bmp == null) return false;
        GLES20.glEnable(GLES20.GL_BLEND);
        rendered = false;
        this.bitmap = bmp;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        uploadBitmap();
        width = bmp.getWidth();
        height = bmp.getHeight();
        updateClipAspect(width, height, rotation);
        if (normalize) {
            normalizeImage();
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        return true;
    }

    /**
     * width and height are stored even if the method then returns false for a missing texture. The
     * buffer must hold w*h*2 bytes for 5-6-5 when sampleCount is 0, or w*h*3 bytes otherwise.
     * normalizeImage always runs.
     */
    public boolean updateFromBuffer(int w, int h, ByteBuffer buffer) {
        Logger.info("FxFrame", "updateFromBuffer id: " + this.textureId + "width = " + w + "height = " + h);
        this.width = w;
        this.height = h;
        if (textureId < 0) return false;
        rendered = false;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        if (GLEnvState.sampleCount == 0) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
        } else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer);
        }
        updateClipAspect(w, h, rotation);
        normalizeImage();
        return true;
    }

    /**
     * Draws the bitmap into targets[0] through an ortho window that starts at (x, y) and spans
     * roughly to_w by to_h. In that window, bottom (y+rangeH-4) is greater than top (y+4), so y
     * grows downward. A 4-unit band on each side falls outside the viewport.
     */
    public boolean updateFromSubBitmap(Bitmap bmp, int x, int y, int to_w, int to_h) {
        if (textureId < 0) return false;
        int w = GLEnvState.viewportWidth;
        int h = GLEnvState.viewportHeight;
        float bw = bmp.getWidth();
        float bh = bmp.getHeight();
        GLES20.glEnable(GLES20.GL_BLEND);
        // With w and z at 0, rotating this vector gives the displayed extents. For 1920x1080 at 90
        // degrees the result is about (-1080, 1920), so realWidth=1080 and realHeight=1920.
        sVec[0] = bw;
        sVec[1] = bh;
        sVec[2] = 0;
        sVec[3] = 0;
        updateClipAspect((int) bw, (int) bh, rotation);
        setupTargets(w, h);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (FxConfig.enableS && clipNarrow) {
            minViewport = Math.min(GLEnvState.viewportWidth, GLEnvState.viewportHeight);
            Matrix.setIdentityM(texture_matrix, 0);
            Matrix.rotateM(texture_matrix, 0, rotation, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMV(realSVec, 0, texture_matrix, 0, sVec, 0);
            float realWidth = Math.abs(realSVec[0]);
            float realHeight = Math.abs(realSVec[1]);
            Matrix.setIdentityM(projectionMatrix, 0);
            Matrix.setIdentityM(texture_matrix, 0);
            float toWidth = to_w;
            float toHeight = to_h;
            float w_diff = realWidth - toWidth;
            // If the rotated size is within 4 pixels of the requested size, the bitmap's own size
            // is used for the window, so a near-match is not stretched.
            float rangeW = Math.abs(w_diff) < 4.0f ? realWidth : toWidth;
            float h_diff = realHeight - toHeight;
            float rangeH = Math.abs(h_diff) < 4.0f ? realHeight : toHeight;
            float absWidth = Math.abs(w_diff) / toWidth;
            float absHeight = Math.abs(h_diff) / toHeight;
            // When either side is within 2% of the request, the quad is enlarged by 2%. For
            // example, 1910 against 1920 gives 0.0052.
            if (absWidth < 0.02 || absHeight < 0.02) {
                Matrix.scaleM(texture_matrix, 0, 1.02f, 1.02f, 1.0f);
            }
            float margin = 4;
            Matrix.orthoM(projectionMatrix, 0, x + 4, x + rangeW - margin, y + rangeH - margin, y + 4, -1000.0f, 1000.0f);
            float halfWidth = realWidth * 0.5f;
            float halfHeight = realHeight * 0.5f;
            // Vertices are rotated by -rotation first, then scaled by the half extents and moved
            // to the centre, so the 2-by-2 quad covers realWidth by realHeight in window units.
            Matrix.translateM(texture_matrix, 0, halfWidth, halfHeight, 0.0f);
            Matrix.scaleM(texture_matrix, 0, halfWidth, halfHeight, 1.0f);
            Matrix.rotateM(texture_matrix, 0, -rotation, 0.0f, 0.0f, 1.0f);
            // Uploads the bitmap without normalizing; that call disables blending, so blending is
            // turned back on before drawing.
            updateFromBitmap(bmp, false);
            GLES20.glEnable(GLES20.GL_BLEND);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, texture_matrix, 0);
            scaleProgram.applyUniforms();
            Matrix.setIdentityM(modelMatrix, 0);
            // Scales the background so it covers the target with 10% extra. For real 1080x1920 and
            // a 1920x1080 request: max(1.778, 0.5625) * 1.1 = 1.956.
            float max = Math.max(toWidth * 1.0f / realWidth, toHeight * 1.0f / realHeight);
            scaleProgram.setUniformFloat("scale", max * 1.1f);
            scaleProgram.bindTextureId(0, textureId);
            scaleProgram.setUniformMatrix("matrix", mvpMatrix);
            Logger.info("FxFrame", "updateFromSubBitmap rotation = " + rotation);
            scaleProgram.setUniformFloat("brightness", 1.0f);
            quad.draw();
            scaleProgram.unbind();
            targets[0].restoreFramebuffer();
            applyBlur(w, h);
        }
        // The sharp pass repeats the window and matrix setup at scale 1.0 and draws over the blur
        // left bound in targets[0].
        Matrix.setIdentityM(texture_matrix, 0);
        Matrix.rotateM(texture_matrix, 0, rotation, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMV(realSVec, 0, texture_matrix, 0, sVec, 0);
        float realWidth = Math.abs(realSVec[0]);
        float realHeight = Math.abs(realSVec[1]);
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(texture_matrix, 0);
        float toWidth = to_w;
        float toHeight = to_h;
        float w_diff = realWidth - toWidth;
        float rangeW = Math.abs(w_diff) < 4.0f ? realWidth : toWidth;
        float h_diff = realHeight - toHeight;
        float rangeH = Math.abs(h_diff) < 4.0f ? realHeight : toHeight;
        float absWidth = Math.abs(w_diff) / toWidth;
        float absHeight = Math.abs(h_diff) / toHeight;
        if (absWidth < 0.02 || absHeight < 0.02) {
            Matrix.scaleM(texture_matrix, 0, 1.02f, 1.02f, 1.0f);
        }
        float margin = 4;
        Matrix.orthoM(projectionMatrix, 0, x + 4, x + rangeW - margin, y + rangeH - margin, y + 4, -1000.0f, 1000.0f);
        float halfWidth = realWidth * 0.5f;
        float halfHeight = realHeight * 0.5f;
        Matrix.translateM(texture_matrix, 0, halfWidth, halfHeight, 0.0f);
        Matrix.scaleM(texture_matrix, 0, halfWidth, halfHeight, 1.0f);
        Matrix.rotateM(texture_matrix, 0, -rotation, 0.0f, 0.0f, 1.0f);
        updateFromBitmap(bmp, false);
        GLES20.glEnable(GLES20.GL_BLEND);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, texture_matrix, 0);
        scaleProgram.applyUniforms();
        Matrix.setIdentityM(modelMatrix, 0);
        scaleProgram.setUniformFloat("scale", 1.0f);
        scaleProgram.setUniformFloat("brightness", 1.0f);
        scaleProgram.bindTextureId(0, textureId);
        scaleProgram.setUniformMatrix("matrix", mvpMatrix);
        quad.draw();
        scaleProgram.unbind();
        GLES20.glDisable(GLES20.GL_BLEND);
        targets[0].restoreFramebuffer();
        GLES20.glViewport( 0, 0, w, h);
        GLEnvState.readViewport();
        if (FxRenderer.isRenderModeOutput()) {
            boolean enableV = FxConfig.enableV;
        }
        return true;
    }

    /**
     * Draws fxframe's texture, transformed by vmvp_matrix through videoScaleProgram, into a window
     * at (x, y) sized to_w by to_h. The clip aspect is judged unrotated, while the model matrix
     * still applies this frame's rotation. With FxConfig.enableU2 it draws into targets[0].
     * Otherwise it draws into the bound framebuffer and copies the viewport into this frame's
     * texture at the end.
     */
    public void drawFxFrame(FxFrame fxframe, float[] vmvp_matrix, int width, int height, int x, int y, int to_w, int to_h) {
        int w = GLEnvState.viewportWidth;
        int h = GLEnvState.viewportHeight;
        float apw = width;
        float aph = height;
        updateClipAspect(width, height, 0);

        // Zero sizes return before the scale computation, which would otherwise divide by a zero
        // extent.
        if (apw == 0 || aph == 0) return;
        float s = computeScale(apw, aph, w, h);
        if (FxConfig.enableU2) {
            setupTargets(w, h);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // 原图模糊
        if (FxConfig.enableS && clipNarrow) {
            minViewport = Math.min(GLEnvState.viewportWidth, GLEnvState.viewportHeight);
            Matrix.setIdentityM(texture_matrix, 0);
            Matrix.setIdentityM(projectionMatrix, 0);

            float toWidth = to_w;
            float toHeight = to_h;
            float w_diff = apw - toWidth;
            float rangeW = Math.abs(w_diff) < 4.0f ? apw : toWidth;
            float h_diff = aph - toHeight;
            float rangeH = Math.abs(h_diff) < 4.0f ? aph : toHeight;
            float absWidth = Math.abs(w_diff) / toWidth;
            float absHeight = Math.abs(h_diff) / toHeight;

            if(absWidth < 0.02 || absHeight < 0.02){
                Matrix.scaleM(texture_matrix, 0, 1.02f, 1.02f, 1.0f);
            }

            float margin = 4;
            Matrix.orthoM(projectionMatrix, 0, x + 4, x + rangeW - margin, y + rangeH - margin, y + 4, -1000.0f, 1000.0f);
            float halfWidth = apw * 0.5f;
            float halfHeight = aph * 0.5f;
            Matrix.translateM(texture_matrix, 0, halfWidth, halfHeight, 0.0f);
            Matrix.scaleM(texture_matrix, 0, halfWidth, halfHeight, 1.0f);
            Matrix.rotateM(texture_matrix, 0, -rotation, 0.0f, 0.0f, 1.0f);

            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, texture_matrix, 0);

            videoScaleProgram.applyUniforms();
            videoScaleProgram.setUniformMatrix("matrix", mvpMatrix);
            videoScaleProgram.setUniformMatrix("video_matrix", vmvp_matrix);
            videoScaleProgram.setUniformFloat("brightness", 1.0f);
            // The background is enlarged by 40%, more than the 10% used for bitmaps and buffers.
            // For a 1920x1080 source drawn to 1920x1080, this gives 1.0*1.4.
            float max = Math.max(toWidth * 1.0f / apw, toHeight * 1.0f / aph);
            videoScaleProgram.setUniformFloat("scale", max * 1.4f);
            videoScaleProgram.bindTexture(0, fxframe);
            quad.draw();
            videoScaleProgram.unbind();

            targets[0].restoreFramebuffer();
            applyBlur(w, h);
        }
        Matrix.setIdentityM(texture_matrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        float toWidth = to_w;
        float toHeight = to_h;
        float w_diff = apw - toWidth;
        float rangeW = Math.abs(w_diff) < 4.0f ? apw : toWidth;
        float h_diff = aph - toHeight;
        float rangeH = Math.abs(h_diff) < 4.0f ? aph : toHeight;
        float absWidth = Math.abs(w_diff) / toWidth;
        float absHeight = Math.abs(h_diff) / toHeight;

        if(absWidth < 0.02 || absHeight < 0.02){
            Matrix.scaleM(texture_matrix, 0, 1.02f, 1.02f, 1.0f);
        }

        float margin = 4;
        Matrix.orthoM(projectionMatrix, 0, x + 4, x + rangeW - margin, y + rangeH - margin, y + 4, -1000.0f, 1000.0f);
        float halfWidth = apw * 0.5f;
        float halfHeight = aph * 0.5f;
        Matrix.translateM(texture_matrix, 0, halfWidth, halfHeight, 0.0f);
        Matrix.scaleM(texture_matrix, 0, halfWidth, halfHeight, 1.0f);
        Matrix.rotateM(texture_matrix, 0, -rotation, 0.0f, 0.0f, 1.0f);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, texture_matrix, 0);

        videoScaleProgram.applyUniforms();
        videoScaleProgram.setUniformMatrix("matrix", mvpMatrix);
        videoScaleProgram.setUniformMatrix("video_matrix", vmvp_matrix);
        videoScaleProgram.setUniformFloat("brightness", 1.0f);

        Matrix.setIdentityM(modelMatrix, 0);

        float scaleSize = 1.00f;
        videoScaleProgram.setUniformFloat("scale", scaleSize);
        videoScaleProgram.bindTexture(0, fxframe);
        quad.draw();
        videoScaleProgram.unbind();

        // Without targets, the result exists only in the bound framebuffer, so it is copied into
        // textureId at viewport size.
        if (FxConfig.enableU2) {
            targets[0].restoreFramebuffer();
            GLES20.glViewport( 0, 0, w, h);
            GLEnvState.readViewport();
        } else {
            initTextureSize(w, h);
        }
    }

    /**
     * For example, 90 degrees gives about 1.5708 radians, computed in float.
     */
    float toRadians(float degree){
        return (float) Math.PI*degree/180.0f;
    }

    /**
     * Compares the displayed clip aspect with the viewport aspect; sides are swapped for
     * 90/270-degree rotation. For a 720x1280 clip in a 1280x720 view, 0.5625 < 1.778, so
     * clipNarrow is true. A zero height gives Infinity or NaN, and both comparisons are false, so
     * clipNarrow is then false.
     */
    public void updateClipAspect(int cw, int ch, float rotation) {
        if (rotation % 180 != 0) {
            int tmp = cw;
            cw = ch;
            ch = tmp;
        }
        Logger.info("FxFrame", "clipWidth1 = " + cw + "clipHeight1 = " + ch+"rotation ="+rotation);
        float clipAspect = 1.0f * cw / ch;
        float viewAspect = 1.0f * GLEnvState.viewportWidth / GLEnvState.viewportHeight;
        Logger.info("FxFrame", " " + clipAspect + "viewAspect = " + viewAspect);
        if (clipAspect < viewAspect) {
            clipNarrow = true;
        } else {
            clipNarrow = false;
        }
    }

    /**
     * Draws a video frame with videoProgram, using an optional blurred background and a sharp pass
     * scaled by computeFitScale. rendered is set true so that normalizeImage does not redraw over
     * it.
     */
    public void drawVideoFrame(FxFrame fxframe, float[] vmvp_matrix, int width, int height) {
        this.width = width;
        this.height = height;
        rendered = true;
        updateClipAspect(this.width, this.height, rotation);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        int w = GLEnvState.viewportWidth;
        int h = GLEnvState.viewportHeight;
        viewWidth = w;
        viewHeight = h;

        boolean is_same_aspect = false;
        float viewAspect = 1.0f * w / h;
        int cw = this.width;
        int ch = this.height;
        // The swap here is the reverse of normalizeImage's, and clipAspect is ch/cw. Afterwards ch
        // holds the displayed width and cw the displayed height. At 0 degrees, clipAspect is
        // width/height, the same value normalizeImage uses.
        if (rotation % 180 == 0) {
            int tmp = cw;
            cw = ch;
            ch = tmp;
        }
        float apw = 0;
        float aph = 0;
        float clipAspect = 1.0f * ch / cw;
        if (Math.abs(viewAspect - clipAspect) <= viewAspect * 0.03) {
            clipAspect = viewAspect;
        }
        if (w >= h) {
            if (viewAspect >= clipAspect) {
                // Same fitting as normalizeImage with the names swapped. For 720x1280 video in a
                // 1280x720 view at 0 degrees: cw=1280, ch=720, apw = 720/1280*720 = 405 and aph =
                // 720.
                apw = h / (float) cw * ch;
                is_same_aspect = Math.abs(apw - w) <= w * 0.03;
                if (apw > w) {
                    aph = w / (float) ch * cw;
                    apw = w;
                } else aph = h;
            } else {
                aph = w / (float) ch * cw;
                is_same_aspect = Math.abs(aph - h) <= h * 0.03;
                if (aph > h) {
                    aph = h;
                    apw = h / (float) cw * ch;
                } else apw = w;
            }
        } else {
            if (viewAspect >= clipAspect) {
                apw = h / (float) cw * ch;
                is_same_aspect = Math.abs(apw - w) <= w * 0.03;
                if (apw > w) {
                    aph = cw * (w / (float) ch);
                    apw = w;
                } else aph = h;
            } else {
                aph = cw * (w / (float) ch);
                is_same_aspect = Math.abs(aph - h) <= h * 0.03;
                if (aph > h) {
                    // The width refit here divides by this.height instead of cw; at 0 degrees the
                    // two are the same value.
                    apw = h / (float) this.height * ch;
                    aph = h;

                } else apw = w;
            }
        }
        if (is_same_aspect) {
            apw = w;
            aph = h;
        }
        if (!keepAspect) {
            // ch holds the displayed width after the swap above, so this uses the source pixel
            // size on each axis.
            aph = this.height;
            apw = ch;
        }
        if (rotation % 180 != 0) {
            float tmp = apw;
            apw = aph;
            aph = tmp;
        }
        float s = computeFitScale(apw, aph, w, h);

        Logger.info("FxFrame","s="+s + "s_full ="+computeScale(apw, aph, w, h));

        if (FxConfig.enableU2) {
            setupTargets(w, h);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // minViewport and this.viewAspect are set so that w2 and h2 both come to 1. For 720x1280:
        // w2 = 720/720 = 1 and h2 = 1280/(720*1.778) = 1. The isBackgnd branch of the shader also
        // rebuilds the position from the raw vertex.
        if (FxConfig.enableS && clipNarrow) {
            minViewport = GLEnvState.viewportWidth;
            this.viewAspect = (float) GLEnvState.viewportHeight / GLEnvState.viewportWidth;
            Logger.info("FxFrame","apw = "+apw+"aph ="+aph);
            Logger.info("FxFrame","w = "+w+"h ="+h);
            Logger.info("FxFrame","after GLEnvState.viewportWidth = "+GLEnvState.viewportWidth+"GLEnvState.viewportHeight = "+GLEnvState.viewportHeight);
            videoProgram.applyUniforms();
            videoProgram.setUniformFloat("aspect_width", apw);
            videoProgram.setUniformFloat("aspect_height", aph);
            videoProgram.setUniformFloat("rot", toRadians(rotation));
            // bound_scale is height over width, and the background shader divides y by
            // (aspect_width/aspect_height)*bound_scale.
            videoProgram.setUniformFloat("bound_scale",((float)viewHeight)/viewWidth);
            videoProgram.setUniformMatrix("video_matrix", vmvp_matrix);
            videoProgram.setUniformInt("isBackgnd", 1);
            videoProgram.setUniformFloat("brightness",1.0f);
            float w2 = (float)viewWidth/minViewport;
            float h2 = ((float)viewHeight)*1.0f/(minViewport*this.viewAspect);
            float t = (w2 < h2) ? w2 : h2;
            Matrix.setIdentityM(texture_matrix, 0);
            Matrix.orthoM(texture_matrix,0,-w2,w2,-h2,h2,-1.0f,1.0f);
            videoProgram.setUniformMatrix("matrix_4_scale", texture_matrix);
            // The background samples fxframe, while the sharp pass further on binds this object's
            // textureId to unit 0.
            videoProgram.bindTexture(0,fxframe);
            if (flipH) {
                videoProgram.setUniformInt("flipH", 1);
            } else {
                videoProgram.setUniformInt("flipH", 0);
            }
            quad.draw();
            videoProgram.unbind();
            targets[0].restoreFramebuffer();
            // 高斯模糊
            applyBlur(w, h);
        }
        videoProgram.applyUniforms();
        // With targets, the aspect uniforms are scaled by the target size as in normalizeImage,
        // with sides swapped for 90/270 degrees. Without targets, apw and aph are passed directly.
        if (FxConfig.enableU2) {
            float targetWidth = (float) targets[0].getTextureWidth();
            float targetHeight = (float) targets[0].getTextureHeight();
            if (rotation % 180 != 0) {
                videoProgram.setUniformFloat("aspect_width", targetHeight * apw / (float) h);
                videoProgram.setUniformFloat("aspect_height", targetWidth * aph / (float) w);
            } else {
                videoProgram.setUniformFloat("aspect_width", targetWidth * apw / (float) w);
                videoProgram.setUniformFloat("aspect_height", targetHeight * aph / (float) h);
            }
        } else {
            videoProgram.setUniformFloat("aspect_width", apw);
            videoProgram.setUniformFloat("aspect_height", aph);
        }
        videoProgram.setUniformFloat("rot", toRadians(rotation));
        videoProgram.setUniformFloat("bound_scale", s);

        videoProgram.setUniformMatrix("video_matrix", vmvp_matrix);
        // isBackgnd 0 makes the shader use matrix_4_scale (identity here) and the aspect path,
        // instead of the background geometry.
        videoProgram.setUniformInt("isBackgnd", 0);
        videoProgram.setUniformFloat("brightness",1.0f);
        videoProgram.setUniformInt("gaussBlur", 0);
        Matrix.setIdentityM(texture_matrix, 0);
        videoProgram.setUniformMatrix("matrix_4_scale", texture_matrix);

        videoProgram.bindTextureId(0,textureId);
        if (flipH) {
            videoProgram.setUniformInt("flipH", 1);
        } else {
            videoProgram.setUniformInt("flipH", 0);
        }
        quad.draw();
        videoProgram.unbind();
        if (FxConfig.enableU2) {
            targets[0].restoreFramebuffer();
            GLES20.glViewport( 0, 0, w, h);
            GLEnvState.readViewport();
        } else {
            initTextureSize(w, h);
        }
    }
    /**
     * The parameter pixel_buffer hides the field of the same name. The upload uses 5-6-5 when
     * sampleCount is 0 and 8-bit RGB otherwise, so the buffer needs w*h*2 or w*h*3 bytes. Zero
     * sizes are rejected only after the upload.
     */
    public boolean drawFromBuffer(ByteBuffer pixel_buffer, int w, int h,
                                  int x, int y, int tex_w, int tex_h){
        if (textureId < 0) return false;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        if (GLEnvState.sampleCount == 0) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixel_buffer);
        } else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, pixel_buffer);
        }
        int screen_w = GLEnvState.viewportWidth;
        int screen_h = GLEnvState.viewportHeight;
        float aw = w;
        float ah = h;
        if (aw == 0 || ah == 0) return false;
        float r = rotation;
        updateClipAspect(w, h, r);

        sVec[0] = aw;
        sVec[1] = ah;
        sVec[2] = 0;
        sVec[3] = 0;

        // Rotates (w, h, 0, 0) by the rotation to get the displayed extents; 90 degrees turns
        // 1280x720 into realWidth 720 and realHeight 1280.
        Matrix.setIdentityM(texture_matrix, 0);
        Matrix.rotateM(texture_matrix, 0, r, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMV(realSVec, 0, texture_matrix, 0, sVec, 0);
        float realWidth = Math.abs(realSVec[0]);
        float realHeight = Math.abs(realSVec[1]);

        setupTargets(screen_w, screen_h);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (FxConfig.enableS && clipNarrow) {
            minViewport = Math.min(GLEnvState.viewportWidth, GLEnvState.viewportHeight);
            Matrix.setIdentityM(texture_matrix, 0);
            Matrix.setIdentityM(projectionMatrix, 0);

            float toWidth = tex_w;
            float toHeight = tex_h;
            float w_diff = realWidth - toWidth;
            float rangeW = Math.abs(w_diff) < 4.0f ? realWidth : toWidth;
            float h_diff = realHeight - toHeight;
            float rangeH = Math.abs(h_diff) < 4.0f ? realHeight : toHeight;
            float absWidth = Math.abs(w_diff) / toWidth;
            float absHeight = Math.abs(h_diff) / toHeight;

            if(absWidth < 0.02 || absHeight < 0.02){
                Matrix.scaleM(texture_matrix, 0, 1.02f, 1.02f, 1.0f);
            }

            float margin = 4;
            Matrix.orthoM(projectionMatrix, 0, x + 4, x + rangeW - margin, y + rangeH - margin, y + 4, -1000.0f, 1000.0f);
            float halfWidth = realWidth * 0.5f;
            float halfHeight = realHeight * 0.5f;
            Matrix.translateM(texture_matrix, 0, halfWidth, halfHeight, 0.0f);
            Matrix.scaleM(texture_matrix, 0, halfWidth, halfHeight, 1.0f);
            Matrix.rotateM(texture_matrix, 0, -r, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, texture_matrix, 0);

            // As in updateFromSubBitmap, the background covers the requested rectangle with 10%
            // extra, and the blur then runs over the full screen size.
            float max = Math.max(toWidth * 1.0f / realWidth, toHeight * 1.0f / realHeight);
            scaleProgram.applyUniforms();
            scaleProgram.setUniformFloat("scale", max*1.1f);
            scaleProgram.setUniformMatrix("matrix", mvpMatrix);
            scaleProgram.setUniformFloat("brightness", 1.0f);
            scaleProgram.bindTextureId(0, textureId);   //原图纹理

            quad.draw();
            scaleProgram.unbind();
            targets[0].restoreFramebuffer();
            applyBlur(screen_w, screen_h);
        }
        // The sharp pass rebuilds the same window at scale 1.0 and draws into targets[0], which
        // the final blur pass left bound when the background ran.
        Matrix.setIdentityM(texture_matrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        float toWidth = tex_w;
        float toHeight = tex_h;
        float w_diff = realWidth - toWidth;
        float rangeW = Math.abs(w_diff) < 4.0f ? realWidth : toWidth;
        float h_diff = realHeight - toHeight;
        float rangeH = Math.abs(h_diff) < 4.0f ? realHeight : toHeight;
        float absWidth = Math.abs(w_diff) / toWidth;
        float absHeight = Math.abs(h_diff) / toHeight;

        if (absWidth < 0.02 || absHeight < 0.02) {
            Matrix.scaleM(texture_matrix, 0, 1.02f, 1.02f, 1.0f);
        }

        float margin = 4;
        Matrix.orthoM(projectionMatrix, 0, x + 4, x + rangeW - margin, y + rangeH - margin, y + 4, -1000.0f, 1000.0f);
        float halfWidth = realWidth * 0.5f;
        float halfHeight = realHeight * 0.5f;
        Matrix.translateM(texture_matrix, 0, halfWidth, halfHeight, 0.0f);
        Matrix.scaleM(texture_matrix, 0, halfWidth, halfHeight, 1.0f);
        Matrix.rotateM(texture_matrix, 0, -r, 0.0f, 0.0f, 1.0f);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, texture_matrix, 0);

        scaleProgram.applyUniforms();
        scaleProgram.setUniformFloat("brightness", 1.0f);
        scaleProgram.setUniformFloat("scale", 1.0f);
        scaleProgram.setUniformMatrix("matrix", mvpMatrix);
        scaleProgram.bindTextureId(0, textureId);
        quad.draw();
        scaleProgram.unbind();

        targets[0].restoreFramebuffer();

        GLES20.glViewport( 0, 0, screen_w, screen_h);
        GLEnvState.readViewport();
        // Cleared so that a later normalizeImage call on this frame draws again instead of
        // returning early.
        rendered = false;
        return true;
    }
}
