/*
 * Drives each GL frame for both preview and export. onSurfaceCreated probes the GPU and device to
 * set FxConfig flags and builds the display shader, and onSurfaceChanged records the preview size.
 * onDrawFrame advances a playback clock, lets the VideoTrack draw the frame for that time, then
 * copies the track's texture to the screen or export target through renderFramePanel. Mode,
 * rotation and sync flags are static, so every instance and other classes share them. setTrack
 * must be called before frames are drawn, because preview frames use the track without a null
 * check.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.DeviceUtil;

import app.render.RenderView;
import app.theme.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FxRenderer implements GLSurfaceView.Renderer {

    /**
     * Width-to-height ratio of the current canvas, rewritten each frame from the view size in
     * preview or from the output size in export.
     */
    public static float scaleRatio = 1.0f;

    public static RenderMode renderMode = RenderMode.Preview;

    /**
     * Set each export frame by updateOutputRotation; when true, the final pass swaps width and
     * height and the shader turns texture coordinates by 90 degrees.
     */
    public static Boolean outputRotate = false;
    /**
     * Set once an export frame has applied the output viewport, and cleared by each preview frame;
     * isRenderModeOutput reports output mode only while this holds.
     */
    public static Boolean outputSynced = false;
    // 确定是否启动了后台导出功能
    public static boolean bkExporting = false;
    /**
     * Playback position in seconds, advanced by wall-clock time only while not paused.
     */
    float currentTime = 0.0f;
    boolean paused = true;
    /**
     * Wall-clock milliseconds of the previous frame; -1 means no frame yet, so the first frame
     * advances by zero.
     */
    long lastFrameTime = -1;

    VideoTrack track = null;
    /**
     * Preview downsampling divisor, refreshed from FxConfig.getQ on each preview frame.
     */
    int sampleScale = 1;
    int viewWidth = 0, viewHeight = 0;
    int outWidth = 0, outHeight = 0;
    boolean outputFlag = FxConfig.disableR;

    // 旋转开关设置成就是一个 uniform
    ShaderProgram shaderProgram = null;

    QuadMesh previewQuad = new QuadMesh(2.0f, 2.0f);

    QuadMesh outputQuad = new QuadMesh(2.0f, 2.0f, true);

    Adjustable renderProcess = null;


    RenderTarget exporter = new RenderTarget();

    /**
     * 对当前的outputWidth outputHeight进行判断当符合要求与否的自动判定
     */
    private boolean updateOutputRotation() {
        // Rotation is chosen only for landscape output wider than the screen with software
        // encoding. For example, 1920x1080 on a 1080-wide screen gives a ratio of about 1.78, and
        // 1920 > 1080, so it returns true. With outHeight 0 the float division yields infinity or
        // NaN rather than throwing.
        scaleRatio = (float) outWidth / (float) outHeight;
        Logger.info("JNIMsg", "screenWidth = " + EditorActivity.screenWidth + "outWidth = "
                + outWidth + "outHeight = " + outHeight);
        if (scaleRatio > 1.0 && outWidth > EditorActivity.screenWidth
                && !FxConfig.video_hw_encode_enable) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRenderModeOutput() {
        if (renderMode == RenderMode.Output && outputSynced) {
            Logger.info("", "renderModeIsOuputOrNot = true");
            return true;
        } else {
            Logger.info("", "renderModeIsOuputOrNot = false");
            return false;
        }
    }

    public void setTime(float frame_time) {
        currentTime = frame_time;
    }

    public int getOutHeight() {
        return outHeight;
    }

    public int getOutWidth() {
        return outWidth;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public float getTime() {
        return currentTime;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return !paused;
    }

    public void pause() {
        paused = true;
    }

    public void play() {
        // Resetting the frame clock here keeps the time spent paused from being added on the next
        // frame.
        lastFrameTime = System.currentTimeMillis();
        paused = false;
    }

    /**
     * Rewinds to zero and pauses; lastFrameTime can stay as is, since paused frames overwrite it
     * without advancing the clock.
     */
    public void reset() {
        paused = true;
        currentTime = 0;
    }


    @Override
    public void onDrawFrame(GL10 gl) {

        Texture.deleteTextures();

        // GL state is saved only during a hardware-encoded export that is still running, and
        // restored under the same condition at the end of the frame.
        if (renderMode == RenderMode.Output && FxConfig.video_hw_encode_enable && !RenderView.exportFinished) {
            GLEnvState.saveRenderState();
        }

        // Compiles any shader registered since the last frame, including programs whose source was
        // replaced.
        ShaderRegistry.createPendingPrograms();

        if (renderMode == RenderMode.Output) {
            // Recomputed on every export frame, so an output size given to setOutputSize takes
            // effect on the next draw.
            outputRotate = updateOutputRotation();
            Logger.info("", "outputRotateOrNot = " + outputRotate);
        }

        if (lastFrameTime == -1) {
            lastFrameTime = System.currentTimeMillis();
        }

        // Elapsed seconds since the previous frame. A 500 ms stall gives 0.5, which is clamped to
        // 0.16 below, so playback advances at most 0.16 s per frame.
        float dt = (System.currentTimeMillis() - lastFrameTime) / 1000.0f;

        //强制最大每帧不能超过 0.16秒以便不跳帧过多
        if (dt > 0.16f) {
            dt = 0.16f;
        }
        if (!paused) {
            currentTime += dt;
        }
        // Updated even while paused, so resuming does not count the paused time.
        lastFrameTime = System.currentTimeMillis();
        long t1 = System.currentTimeMillis();

        int clearMask = GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT;

        GLES20.glClear(clearMask);


        if (renderMode == RenderMode.Preview) {
            // 预览模式 根据当前的画布尺寸来设置视口尺寸
            // 设置画面要保持的宽高比
            outputSynced = false;
            // Preview renders into a reduced canvas: a 1080x1920 view with a divisor of 2 gives a
            // 540x960 canvas and viewport. scaleRatio uses the full view size and falls back to
            // 1.0 when the height is zero.
            sampleScale = FxConfig.getQ();
            if (viewHeight == 0.0) {
                scaleRatio = 1.0f;
            } else {
                scaleRatio = (float) viewWidth / (float) viewHeight;
            }
            track.setCanvasSize(viewWidth / sampleScale, viewHeight / sampleScale);
            GLES20.glViewport(0, 0, viewWidth / sampleScale, viewHeight / sampleScale);

            GLEnvState.readViewport();

        }

        if (renderMode == RenderMode.Output) {
            // 导出模式，根据需要设置绘图视口
            //设置视频宽高

            track.setCanvasSize(outWidth, outHeight);
            // Export draws the track at full output size; outputSynced becomes true only after
            // this viewport is set.
            GLES20.glViewport(0, 0, outWidth, outHeight);
            GLEnvState.readViewport();
            outputSynced = true;
            Logger.info("FxRender", "FxRender.onDrawFrame before beginRender glViewport outWidth =" + outWidth + " outHeight = " + outHeight);
        }
        //渲染开始以便于整个特效的渲染
        Logger.info("FxRender", "FxRender.onDrawFrame render_process is " + renderProcess);
        // renderProcess is optional; when present it gets the clock before the track draws
        // (setStrength) and again after the final pass (setAlpha).
        if (renderProcess != null)
            renderProcess.setStrength(currentTime);
        Logger.info("FxRender", "FxRender.onDrawFrame BeginRender finished~");

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Skips drawing for an export frame whose output state has not been synced.
        if (renderMode == RenderMode.Output && !outputSynced) {
            Logger.info("FxRender", "wait output state to be syncedcurrent_time =" + currentTime);
            return;
        }

        if (track != null) {
            // Frames are drawn only inside the track's half-open range [minTime, maxTime); outside
            // it only the cleared buffer remains.
            if (track.minTime <= currentTime && track.maxTime > currentTime) {

                track.drawFrame(currentTime);
                if (renderMode == RenderMode.Output) {
                    Logger.info(null, "FxRender.bkExporting:" + bkExporting);
                    // With rotation, the final pass uses an outHeight x outWidth viewport, e.g.
                    // 1080x1920 for a 1920x1080 output, to match the 90-degree shader rotation set
                    // in renderFramePanel.
                    if (outputRotate) {
                        // For software-encoded background export, the exporter target is sized to
                        // the same dimensions and its viewport applied before the final pass;
                        // exporter.restoreFramebuffer afterwards returns to the previous
                        // framebuffer.
                        if (bkExporting && !FxConfig.video_hw_encode_enable) {
                            exporter.setSize(outHeight, outWidth);
                            exporter.applyViewport(false);
                        }
                        GLES20.glViewport(0, 0, outHeight, outWidth);
                        Logger.info("FxRender",
                                "ondrawFrame after beginRender glViewport outWidth =" + outHeight
                                        + "outHeight = " + outWidth);
                    } else {
                        if (bkExporting && !FxConfig.video_hw_encode_enable) {
                            exporter.setSize(outWidth, outHeight);
                            exporter.applyViewport(false);
                        }
                        GLES20.glViewport(0, 0, outWidth, outHeight);
                        Logger.info("FxRender",
                                "ondrawFrame after beginRender glViewport outWidth =" + outWidth
                                        + "outHeight = " + outHeight);
                    }
                    GLEnvState.readViewport();
                } else {

                    // Preview's final pass returns to the full view size after the track drew into
                    // the downsampled canvas.
                    GLES20.glViewport(0, 0, viewWidth, viewHeight);
                    GLEnvState.readViewport();
                }
                // 非导出模式下等待绘制完成
                if (renderMode != RenderMode.Output) {
                    // glFinish blocks until the preview frame's GL commands complete; export mode
                    // skips this wait.
                    GLES20.glFinish();
                }

                //绘制结果
                renderFramePanel();
                if (renderProcess != null)
                    renderProcess.setAlpha(currentTime);

                // 如果是后台导出的模式
                if (renderMode == RenderMode.Output && bkExporting) {
                    exporter.restoreFramebuffer();
                }
            }
            // Puts the unswapped output viewport back after a rotated pass, so the next frame
            // starts from the output size.
            if (renderMode == RenderMode.Output && outputRotate) {
                // restore the viewport to original size
                GLES20.glViewport(0, 0, outWidth, outHeight);
                GLEnvState.readViewport();
            }
        }
        // When disableB, hardware encoding and outputFlag are all false, export frames end by
        // clearing the colour buffer after drawing.
        if (FxConfig.disableB == false
                && FxConfig.video_hw_encode_enable == false
                && outputFlag == false) {
            if (renderMode == RenderMode.Output) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        }


        // Frames whose draw step takes longer than 50 ms are logged with their duration.
        long dtdraw = System.currentTimeMillis() - t1;

        if (dtdraw > 50) {
            Logger.info("FxRender", String.format("FxRender dt=%d", dtdraw));
        }

        if (renderMode == RenderMode.Output && FxConfig.video_hw_encode_enable && !RenderView.exportFinished) {
            GLEnvState.restoreRenderState();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only preview mode follows the surface size; in export mode the canvas size comes from
        // setOutputSize.
        if (renderMode == RenderMode.Preview) {
            viewWidth = width;
            viewHeight = height;

            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            GLEnvState.readViewport();

            if (track != null) {
                //设置视频显示尺寸
                track.setCanvasSize(viewWidth, viewHeight);
            }
        }
    }

    // 这里的Surface指的是EGLSurface

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs when the GL context is created or recreated, so the render process and GLEnvState
        // are reset before anything is built in the new context.
        if (renderProcess != null) {
            renderProcess.reset();
        }


        // 释放掉之前的状态
        GLEnvState.release();

        // glVersionName receives the GL_RENDERER string and glExtensions the GL_VENDOR string; the
        // overrides below compare these exact strings, ignoring case.
        GLEnvState.glVersionName = GLES20.glGetString(GLES20.GL_RENDERER);//取得GPU的型号
        GLEnvState.glExtensions = GLES20.glGetString(GLES20.GL_VENDOR);//取得GPU的供应商
        if (GLEnvState.glVersionName != null && GLEnvState.glExtensions != null) {
            String phoneInfo = DeviceUtil.getBrandAndHardware();
            // One device and GPU combination sets disableK and every other clears it, so the flag
            // is recomputed on each surface creation.
            if (phoneInfo.trim().equalsIgnoreCase("XIAOMIMT6582")
                    && GLEnvState.glVersionName.trim().equalsIgnoreCase("Mali-400 MP")
                    && GLEnvState.glExtensions.trim().equalsIgnoreCase("ARM")) {
                FxConfig.disableK = true;
            } else {
                FxConfig.disableK = false;
            }
            Logger.info("FxRender", "GL_RENDERER = " + GLEnvState.glVersionName);
            Logger.info("FxRender", "GL_VENDOR = " + GLEnvState.glExtensions);

            // Specific vendor and renderer pairs lower cache tier, thumbnail and preview sizes or
            // switch features off; these values stay in static FxConfig fields.
            if (GLEnvState.glExtensions.equalsIgnoreCase("Broadcom")
                    && GLEnvState.glVersionName.equalsIgnoreCase("VideoCore IV HW")) {
                FxConfig.cacheTier = 1;
                Logger.info("FxRender",
                        "Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to 1");

                FxConfig.thumbHeight = 480;
                FxConfig.lowWidth = 480;

                FxConfig.enableU2 = false;
                FxConfig.enableS = false;


                Logger.info("FxRender",
                        "Broadcom Chip, set FxConfig."
                                + "NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT" + " to 480");
            } else if (GLEnvState.glExtensions.equalsIgnoreCase("Imagination Technologies")
                    && GLEnvState.glVersionName.equalsIgnoreCase("PowerVR SGX 531")) {
                FxConfig.previewWidth = 640;
                FxConfig.previewWidthSmall = 640;
                Logger.info("FxRender", "Max output video size decrease to " + FxConfig.previewWidth + "x"
                        + FxConfig.previewWidthSmall);
                FxConfig.enableF = true;
            }
            if (GLEnvState.glVersionName.equalsIgnoreCase("Adreno (TM) 203")) {
                Logger.info("FxRender",
                        "Adreno (TM) 203 do not support advance profile encoding");
                FxConfig.advancedProfileEncoding = false;
                FxConfig.modeE = 0;
            } else if (GLEnvState.glVersionName.equalsIgnoreCase("Adreno (TM) 420")
                    || GLEnvState.glVersionName.equalsIgnoreCase("Mali-T760")) {
                Logger.info("FxRender",
                        "Qualicomm 805  Adreno (TM) 420 and  Mali-T760 can not support UHD decoding and HD encoding");
                FxConfig.enableI = false;
            }
        } else {
            Logger.error("FxRender", " get gpuRenderer and gpuVendor info error ");
        }

        // Certain devices, matched by brand and hardware string or by a particular OS, turn off
        // hardware encoding; that OS also turns off hardware decoding.
        String phoneInfo = DeviceUtil.getBrandAndHardware();

        if (phoneInfo.equalsIgnoreCase("Huaweihi6620oem")) {
            FxConfig.video_hw_encode_enable = false;
        } else if (phoneInfo.equalsIgnoreCase("Xiaomileadcoreinnopower")) {
            FxConfig.video_hw_encode_enable = false;
        } else if (DeviceUtil.isSpecialOS("yunos")) {
            FxConfig.video_hw_encode_enable = false;
            FxConfig.video_hw_decode_enable = false;
        }

        // 检测手机的读取数据格式
        if (!FxConfig.disableB) {
            FxFrame.detectReadFormat();
            // 优先从缓存数据里面找

            int sampleCount = Prefs.getVideoDecFlag(VideoEditorApplication.getInstance(), -1);

            // -1 means no detected format is cached in Prefs yet. The first run renders a test
            // FxFrame to detect it and stores the result, and later runs reuse the stored value.
            if (sampleCount == -1) {
                FxFrame f = new FxFrame();
                f.render();
                GLEnvState.sampleCount = f.detectTextureFormat();
                // 缓存起效果来
                Prefs.setVideoDecRgbFlag(VideoEditorApplication.getInstance(), GLEnvState.sampleCount);
            } else {
                GLEnvState.sampleCount = sampleCount;
            }
        }

        // The new program registers itself with ShaderRegistry and is compiled by the
        // createPendingPrograms call at the end of this method.
        shaderProgram = new ShaderProgram();

        GLES20.glClearColor(FxFrame.clearRed, FxFrame.clearGreen,
                FxFrame.clearBlue, 1.0f);
        // With depth testing off, later draws cover earlier ones by order; the blend function is
        // standard alpha blending wherever blending is enabled.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        ShaderRegistry.createPendingPrograms();
    }


    public void setTrack(VideoTrack vt) {
        track = vt;
    }


    /**
     * Stores the export dimensions that the next export frame reads; the track canvas is set here
     * to the preview view size, and the export canvas size is applied in onDrawFrame.
     */
    public void setOutputSize(int w, int h) {
        outWidth = w;
        outHeight = h;
        if (track != null)
            //设置视频显示尺寸
            track.setCanvasSize(viewWidth, viewHeight);
    }

    public static void setRenderMode(RenderMode mode) {
        renderMode = mode;
    }

    /**
     * Draws the track's current texture on a full-screen quad with the display shader. In export
     * mode, rotate is 90 or 0 from outputRotate, and hardware encoding draws previewQuad while
     * software encoding draws outputQuad. Preview always uses rotate 0 and previewQuad, and the
     * program is unbound afterwards.
     */
    public void renderFramePanel() {
        shaderProgram.applyUniforms();
        // 设置输入的贴图
        shaderProgram.bindTexture(0, track.getCurrentTexture());
        if (renderMode == RenderMode.Output) {
            Logger.info("", "renderFramePanel outputRotateOrNot = " + outputRotate);
            if (outputRotate) {
                Logger.info("", "shader set rotate 90");
                shaderProgram.setUniformFloat("rotate", 90.0f);
            } else {
                shaderProgram.setUniformFloat("rotate", 0f);
            }
            if (FxConfig.video_hw_encode_enable) {
                previewQuad.draw();
            } else {
                outputQuad.draw();
            }
        } else {
            shaderProgram.setUniformFloat("rotate", 0f);
            previewQuad.draw();
        }
        shaderProgram.unbind();
    }

    public void setRenderProcess(Adjustable proc) {
        renderProcess = proc;
    }

}
