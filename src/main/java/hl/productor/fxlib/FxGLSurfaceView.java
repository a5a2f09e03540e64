/*
 * Builds an OpenGL ES 2.0 view that owns one FxRenderer and one VideoTrack and hands the track to
 * the renderer, so drawing on the view's GL thread works against that track. The constructor fixes
 * the context version and surface format before attaching the renderer. The two getters let
 * callers drive playback and the track afterwards.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressLint("NewApi")
public class FxGLSurfaceView  extends GLSurfaceView  implements GLSurfaceView.EGLConfigChooser {

    FxRenderer renderer = null;
    VideoTrack videoTrack = null;

    public FxGLSurfaceView(Context context) {

        super(context);


        renderer = new FxRenderer();


        setEGLContextClientVersion(2);

        // ZTE V987 使用默认的EGL配置
        if(!Build.MODEL.equalsIgnoreCase("ZTE V987")){
            // Requests an RGB565 surface with no alpha, depth or stencil, except on one device
            // model matched by Build.MODEL, which keeps the default configuration.
            setEGLConfigChooser(5, 6, 5, 0, 0, 0);
        }

        setRenderer(renderer);

        videoTrack = new VideoTrack();
        renderer.setTrack(videoTrack);

    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

        // 开始选择 Configs
        EGLConfig[] cfgs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        // RGB565，无alpha，无深度
        int attrs[] = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_ALPHA_SIZE, 0,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_NONE
        };

        // Asks for at most one matching config and returns the first slot as filled by
        // eglChooseConfig.
        egl.eglChooseConfig(display, attrs, cfgs, 1, numConfigs);

        return cfgs[0];

    }

    public FxRenderer getRender(){
        return renderer;
    }

    public VideoTrack getVideoTrack(){
        return videoTrack;
    }

}
