/*
 * Drives a front or back camera preview shown in a floating window, through one lazily created
 * shared instance. setupTextureView must run first: when the TextureView's surface appears, it
 * stores the size and texture and starts a worker thread that opens the camera. While
 * FloatWindowManager.inited stays true, that thread reopens the camera whenever frames stop for
 * rebindGapMs. openCamera picks the camera by facingType, sizes the preview, sets the display
 * rotation, starts the preview and picks a focus mode. handleTouch turns pinches into zoom steps
 * and a lifted finger into tap-to-focus, and the orientation callback rebuilds the preview window
 * when the screen orientation changes.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.util.OrientationDetector;
import com.obsavel.videoeditor.util.CameraSizeComparator;
import com.obsavel.videoeditor.util.ScreenOrientation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FloatWindowCamera {

    private static final String TAG = "FloatWindowCamera";
    /**
     * Created on first getInstance call and reused after that.
     */
    public static FloatWindowCamera instance = null;
    private Camera camera = null;
    private Context context = null;
    /**
     * True while openCamera runs; openCamera returns at once and switchCamera refuses while it is
     * set.
     */
    private boolean isOpening = false;
    /**
     * Set after openCamera's preview attempt, even when that attempt threw, so the next openCamera
     * releases the camera and starts over.
     */
    private boolean isPreviewing = false;
    private int cameraId = 0;
    private int previewWidth;
    private int previewHeight;
    /**
     * Milliseconds without a new frame before the worker thread reopens the camera: 5000 until the
     * first frame, then 1200 once frames flow.
     */
    private long rebindGapMs = 5000;
    /**
     * Time of the last frame or reopen, compared against rebindGapMs by the worker thread.
     */
    private long lastUpdateTime = 0;
    private OrientationDetector orientationListener;
    /**
     * Starts on the front camera; switchCamera flips it and openCamera reads it.
     */
    private int facingType = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Autofocus results are ignored; the callback exists only because Camera.autoFocus takes one.
     */
    private android.hardware.Camera.AutoFocusCallback autoFocusCallback = new android.hardware.Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera cam) {


        }
    };
    private PointF touchDownPoint = new PointF();
    /**
     * 2 while a two-finger pinch is being tracked, 0 otherwise.
     */
    private int touchMode = 0;
    /**
     * Pointer distance at the start of the pinch or at the last applied zoom step, so smaller
     * moves add up until a step is reached.
     */
    private float pinchDistance = 1;
    private boolean pinchZoomActive = false;
    /**
     * Movement needed before a pinch starts zooming: the value getScreenWidth gives divided by 30,
     * e.g. 1080 gives 36 px.
     */
    private final int pinchStartThreshold = VideoEditorApplication.getScreenWidth(VideoEditorApplication
            .getInstance(), true) / 30;
    /**
     * Pixels of pinch per zoom step, screen width divided by 60, e.g. 1080 gives 18 px.
     */
    private final int pinchZoomStep = VideoEditorApplication.getScreenWidth(VideoEditorApplication.getInstance(), true) /
            60;
    /**
     * Fetched lazily by adjustZoom; per the Camera API, the ratios are the zoom factor times 100.
     */
    List<Integer> zoomRatios = null;
    /**
     * Position in zoomRatios; it is also the value handed to setZoom.
     */
    int zoomIndex = 0;
    /**
     * Last zoom factor reached, used to skip neighbouring entries that round to the same factor.
     */
    float zoomValue = 1;
    private SurfaceTexture surfaceTexture;
    /**
     * Last orientation seen by the callback; a change of this value triggers the preview rebuild.
     */
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    OrientationDetector.OrientationListener orientationCallback = new OrientationDetector.OrientationListener() {

        @Override
        public void onAngleChanged(int angle) {
            int displayRotation = OrientationDetector.getDisplayRotation(context);
            ScreenOrientation curOrientation = OrientationDetector.getOrientationByAngle
                    (displayRotation, orientation);
            Logger.info(TAG, "onOrientationChanged displayRotation:" + displayRotation + " " +
                    "curOrientation:" + curOrientation + " lastOrientation:" + orientation);
            if (orientation != curOrientation) {
                orientation = curOrientation;
                // The rebuild happens only while the preview window is shown.
                if (context != null && FloatWindowManager.inited) {
                    // Clearing inited also ends the worker loop started in setupTextureView.
                    FloatWindowManager.removeCameraPreview(context);
                    FloatWindowManager.inited = false;
                    // The new thread waits 300 ms, then prepares a Looper so that
                    // showCameraPreview can run there. Looper.loop then keeps the thread alive to
                    // service that queue.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Looper.prepare();
                            FloatWindowManager.inited = FloatWindowManager.showCameraPreview
                                    (context);
                            Looper.loop();
                        }
                    }).start();
                }
            }
        }
    };

    public static FloatWindowCamera getInstance() {
        if (instance == null) {
            instance = new FloatWindowCamera();
        }
        return instance;
    }

    /**
     * Returns null when there is no camera, no parameters, no zoom support, or when reading them
     * throws.
     */
    private List<Integer> getZoomRatios() {
        if (camera == null) {
            return null;
        }
        List<Integer> zoomRatios = null;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                return zoomRatios;
            }
            Logger.info(TAG, "FloatWindowCamera.getZoomRationArr zoomSupport:" + parameters
                    .isZoomSupported() + " " + "smoothZoomSupport:" + parameters
                    .isSmoothZoomSupported());
            if (!parameters.isZoomSupported()) {
                return zoomRatios;
            }
            Logger.info(TAG, "FloatWindowCamera.getZoomRationArr zoom:" + parameters
                    .getZoom() + " maxZoom:" + parameters.getMaxZoom() + " " +
                    "zoomRatios:" + parameters.getZoomRatios());
            return parameters.getZoomRatios();
        } catch (Exception eV) {
            zoomRatios = null;
        }
        return zoomRatios;
    }

    /**
     * The preview is stopped only when it was started. isPreviewing is cleared even when there was
     * no camera to release.
     */
    public void releaseCamera() {
        if (camera != null) {
            try {
                if (isPreviewing) {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        isPreviewing = false;
    }

    /**
     * Set by switchCamera and consumed by the next openCamera, which then skips posting
     * applyScaleMargins and clears the flag.
     */
    private boolean relayoutPending = false;

    private void switchCamera() {
        // Set before the checks, so even a refused switch makes the next openCamera skip the
        // relayout.
        relayoutPending = true;
        if (CameraUtil.getCameraCount() == 1) {
            ToastManager.showResource(R.string.camera_util_only_one_camera_tip);
            return;
        }
        if (isOpening) {
            ToastManager.showResource(R.string.camera_switch_waitting);
            return;
        }
        try {
            Logger.info(TAG, "curFacingCameraType:" + facingType);
            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                facingType = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                facingType = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            // Opened off the UI thread; because isPreviewing is true, openCamera releases the
            // current camera before opening the other one.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    openCamera(surfaceTexture);
                }
            }).start();
        } catch (Exception eV) {
            eV.printStackTrace();
        }

    }

    /**
     * Tap-to-focus, done only when FOCUS_MODE_AUTO is supported. The focus area is a 300 square
     * and the metering area a 450 square, both centred on the raw touch point with weight 1000.
     * The areas are applied first; after cancelAutoFocus and autoFocus, the parameters are set
     * again with auto mode.
     */
    private void triggerAutoFocus(MotionEvent event) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                return;
            }
            List<String> focusModes = parameters
                    .getSupportedFocusModes();
            if (focusModes == null || focusModes.size() == 0
            ) {
                return;
            }

            if (focusModes != null && (focusModes
                    .contains(Camera.Parameters.FOCUS_MODE_AUTO))) {
                Rect focusRect = calculateFocusRect(event.getRawX(),
                        event.getRawY(), 1f);
                Rect meteringRect = calculateFocusRect(event.getRawX(),
                        event.getRawY(), 1.5f);
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusAreas(focusAreas);
                }
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                    meteringAreas.add(new Camera.Area(meteringRect, 1000));
                    parameters.setMeteringAreas(meteringAreas);
                }

                camera.setParameters(parameters);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                camera.cancelAutoFocus();

                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.autoFocus(autoFocusCallback);
                camera.setParameters(parameters);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Straight-line distance between pointers 0 and 1, so the event must carry two pointers; e.g.
     * dx 30 and dy 40 give 50.
     */
    private static float getPointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        if (dx < 0.0F) {
            dx = -dx;
        }
        float dy = event.getY(0) - event.getY(1);
        if (dy < 0.0F) {
            dy = -dy;
        }
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Does nothing when either argument is null; otherwise keeps the context for later rotation
     * lookups.
     */
    public void setupTextureView(Context context, TextureView previewTexture) {
        if (previewTexture == null || context == null) {
            return;
        }
        this.context = context;
        previewTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width,
                    int height) {
                Logger
                        .info(TAG, "initRecordingCamera.onSurfaceTextureAvailable width:" + width +
                                " " +
                                "height:" + height);
                previewWidth = width;
                previewHeight = height;
                // Stored for openCamera's buffer sizing, for switchCamera and for the watchdog
                // reopen.
                FloatWindowCamera.this.surfaceTexture = surfaceTexture;
                lastUpdateTime = DateUtils2.now();
                // Gives the first open 5 seconds to deliver a frame before the watchdog retries.
                rebindGapMs = 5000L;
                new Thread(() -> {
                    long curTime = System.currentTimeMillis();
                    openCamera(surfaceTexture);
                    Logger.error(TAG, "time:" + (System.currentTimeMillis() - curTime));
                    // Watchdog loop, polled every 300 ms, which runs until the preview window is
                    // torn down.
                    while (FloatWindowManager.inited) {
                        try {
                            long gapTime = DateUtils2.now() - lastUpdateTime;
                            Logger.info(TAG, "camera update listener gapTime:" + gapTime + " " +
                                    "rebindCameraUpdateTimeGap:" + rebindGapMs);
                            if (gapTime >= rebindGapMs) {
                                // Only gaps between rebindGapMs and 200000 ms trigger a reopen, so
                                // after 200 s without frames it stops retrying. For example,
                                // frames stop, and 1200 ms later the camera is reopened and the
                                // gap is reset to 5000.
                                if (gapTime <= 200000) {
                                    //达到初始预览的最小条件后，尝试恢复摄像头
                                    openCamera(FloatWindowCamera.this.surfaceTexture);
                                    lastUpdateTime = DateUtils2.now();
                                    rebindGapMs = 5000;
                                }
                            }

                            Thread.sleep(300);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.info(TAG, "initRecordingCamera.onSurfaceTextureDestroyed is called~");
                // Returning true tells the TextureView that the surface texture may be released
                // now.
                releaseCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                    int height) {
                Logger.info(TAG,
                        "initRecordingCamera.onSurfaceTextureSizeChanged  width:" + width + " " +
                                "height:" + height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                try {
                    // Each frame refreshes the timestamp and tightens the gap to 1200 ms, so a
                    // stall is detected quickly once the preview has been running.
                    lastUpdateTime = DateUtils2.now();
                    rebindGapMs = 1200L;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定切换点击
     */
    public void bindSwitchButton(View mainView, ImageView swithcButton) {
        swithcButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                switchCamera();
            }
        });
    }

    /**
     * Returns true only when this call started a preview. An existing previewing camera is
     * released first so that a new facing type or size takes effect.
     */
    private boolean openCamera(SurfaceTexture surfaceTexture) {
        if (isOpening || surfaceTexture == null) {
            return false;
        }
        isOpening = true;
        if (isPreviewing) {
            if (camera != null) {
                try {
                    camera.release();
                    camera = null;
                } catch (Exception eV) {
                    eV.printStackTrace();
                }
            }
        }
        if (camera == null) {
            Logger.info(TAG, "curFacingCameraType:" + facingType);
            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = CameraUtil.getFrontCameraId();
            } else {
                cameraId = CameraUtil.getBackCameraId();
            }
            // CameraUtil.openCamera may give null, which the check below handles.
            camera = CameraUtil.openCamera(cameraId);
            isPreviewing = false;
        }
        if (!isPreviewing && camera != null) {
            try {
                // Set the preview size.
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> previews = parameters.getSupportedPreviewSizes();
                // Sorted with CameraSizeComparator before getOptimalPreviewSize matches the view
                // size, with 720 as its last argument.
                Collections.sort(previews, new CameraSizeComparator(-1));
                Camera.Size preview = CameraUtil.getOptimalPreviewSize(previews, previewWidth,
                        previewHeight, 720);
                Logger.info(TAG, "preview.width:" + preview.width + " preview.height:" + preview
                        .height);
                // Frames are produced at the chosen preview size rather than at the view size.
                this.surfaceTexture.setDefaultBufferSize(preview.width, preview.height);
                parameters.setPreviewSize(preview.width, preview.height);
                // Aspect ratio handed to the preview view, e.g. 1280x720 gives 0.5625.
                FloatCameraPreviewView.MARGIN_RATIO = preview.height * 1.0f / preview.width;
                FloatCameraPreviewView cameraPreview = FloatWindowManager.cameraPreviewView;
                if (cameraPreview != null && !relayoutPending) {
                    // Posted so that the relayout runs on the view's thread using its current
                    // width.
                    cameraPreview.post(() -> {
                        cameraPreview.applyScaleMargins(cameraPreview.getWidth());
                    });
                } else {
                    relayoutPending = false;
                }
                camera.setParameters(parameters);
                int displayRotation = OrientationDetector.getDisplayRotation(context);
                // Usual mapping of display rotation to preview rotation: 0 to 90, 90 to 0, 180 to
                // 270, 270 to 180. Nexus 5X and Nexus 6P get their own values per facing type.
                switch (displayRotation) {
                    case 0:
                        if (DeviceUtil.getModel().contains("Nexus 5X")) {
                            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                setCameraDisplayOrientation(90, camera);
                            } else {
                                setCameraDisplayOrientation(270, camera);
                            }
                        } else if (DeviceUtil.getModel().contains("Nexus 6P")) {
                            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                setCameraDisplayOrientation(270, camera);
                            } else {
                                setCameraDisplayOrientation(90, camera);
                            }
                        } else {
                            // 竖屏 - 0
                            setCameraDisplayOrientation(90, camera);
                        }
                        break;
                    case 90:
                        if (DeviceUtil.getModel().contains("Nexus 5X")) {
                            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                setCameraDisplayOrientation(0, camera);
                            } else {
                                setCameraDisplayOrientation(180, camera);
                            }
                        } else if (DeviceUtil.getModel().contains("Nexus 6P")) {
                            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                setCameraDisplayOrientation(180, camera);
                            } else {
                                setCameraDisplayOrientation(0, camera);
                            }
                        } else {
                            // 横屏 - 90;
                            setCameraDisplayOrientation(0, camera);
                        }
                        break;
                    case 180:
                        if (DeviceUtil.getModel().contains("Nexus 5X")) {
                            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                setCameraDisplayOrientation(270, camera);
                            } else {
                                setCameraDisplayOrientation(90, camera);
                            }
                        } else if (DeviceUtil.getModel().contains("Nexus 6P")) {
                            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                setCameraDisplayOrientation(90, camera);
                            } else {
                                setCameraDisplayOrientation(270, camera);
                            }
                        } else {
                            // 竖屏 - 180
                            setCameraDisplayOrientation(270, camera);
                        }
                        break;
                    case 270:
                        if (DeviceUtil.getModel().contains("Nexus 5X")) {
                            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                setCameraDisplayOrientation(180, camera);
                            } else {
                                setCameraDisplayOrientation(0, camera);
                            }
                        } else if (DeviceUtil.getModel().contains("Nexus 6P")) {
                            if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                setCameraDisplayOrientation(0, camera);
                            } else {
                                setCameraDisplayOrientation(180, camera);
                            }
                        } else {
                            // 横屏 - 270;
                            setCameraDisplayOrientation(180, camera);
                        }
                        break;
                }

                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                // Focus is set after startPreview because autoFocus needs a running preview.
                applyFocusMode(parameters);
            } catch (Exception ex) {
                // The flags are set as if previewing, so the next call, usually from the watchdog
                // when no frames arrive, releases the camera and retries.
                ex.printStackTrace();
                isPreviewing = true;
                isOpening = false;
                return false;
            }
            isPreviewing = true;
            isOpening = false;
            return true;
        }

        // Reached only when CameraUtil.openCamera returned null.
        if (camera == null) {
            isPreviewing = false;
        }
        isOpening = false;
        return false;
    }

    /**
     * Clearing the field lets enableOrientationListener create a fresh detector later.
     */
    public void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    public static void setCameraDisplayOrientation(int orientation, Camera camera) {
        camera.setDisplayOrientation(orientation);
    }

    /**
     * Uses the first supported mode in the order AUTO, CONTINUOUS_VIDEO, MACRO, FIXED, INFINITY,
     * EDOF. An autofocus cycle starts only for the first three, and nothing is applied when none
     * is supported.
     */
    private void applyFocusMode(Camera.Parameters parameters) {
        if (camera == null) {
            return;
        }
        List<String> focusModes = parameters
                .getSupportedFocusModes();
        if (focusModes == null || focusModes.size() == 0
        ) {
            return;
        }
        boolean done = false;
        boolean useAF = false;
        for (int i = 0; i < 6; i++) {
            switch (i) {
                case 0:
                    if (focusModes != null && (focusModes
                            .contains(Camera.Parameters.FOCUS_MODE_AUTO))) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        useAF = true;
                        done = true;
                    }
                    break;
                case 1:
                    if (focusModes != null && (focusModes
                            .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        useAF = true;
                        done = true;
                    }
                    break;
                case 2:
                    if (focusModes != null && (focusModes
                            .contains(Camera.Parameters.FOCUS_MODE_MACRO))) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        done = true;
                        useAF = true;
                    }
                    break;
                case 3:
                    if (focusModes != null && focusModes
                            .contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                        done = true;
                    }
                    break;
                case 4:
                    if (focusModes != null && focusModes
                            .contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                        done = true;
                    }
                    break;
                case 5:
                    if (focusModes != null && (focusModes
                            .contains(Camera.Parameters.FOCUS_MODE_EDOF))) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                        done = true;
                    }
                    break;
            }
            if (done) {
                break;
            }
        }
        if (done) {
            camera.setParameters(parameters);
            if (useAF) {
                camera.cancelAutoFocus();
                camera.autoFocus(autoFocusCallback);
            }

        }

    }

    /**
     * Ignored without a camera. A second finger down with pointers over 10 px apart starts pinch
     * tracking. ACTION_UP, when the last finger lifts, focuses at that point, even after a pinch.
     */
    public void handleTouch(MotionEvent event) {
        Logger.info(TAG, "FloatWindowCamera.focusOnTouch begin~");
        if (camera == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinchZoomActive = false;
                touchDownPoint.x = event.getX();
                touchDownPoint.y = event.getY();
                Logger.info(TAG, "FloatWindowCamera.focusOnTouch ACTION_DOWN~(" + event.getX
                        () + "," + event.getY() + ")");
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.info(TAG, "FloatWindowCamera.focusOnTouch ACTION_MOVE~(" + event.getX
                        () + "," + event.getY() + ")");
                if (touchMode == 2 && event.getPointerCount() == 2) {
                    float newDist = getPointerDistance(event);
                    float distGap = newDist - pinchDistance;
                    Logger.info(TAG, "FloatWindowCamera.focusOnTouch newDist:" + newDist
                            + " " + "oldDist:" + pinchDistance + " " + "distGap:" + distGap);
                    // Once the change passes the start threshold, zooming stays active until the
                    // fingers lift.
                    if (Math.abs(distGap) >= pinchStartThreshold) {
                        pinchZoomActive = true;
                    }
                    if (pinchZoomActive && Math.abs(distGap) >= pinchZoomStep) {
                        // Integer steps in the change, e.g. a 40 px gap with an 18 px step gives
                        // 2.
                        int count = (int) Math.abs(distGap) / pinchZoomStep;
                        if (distGap > 0) {
                            //执行放大
                            while ((count--) > 0) {
                                if (count == 0) {
                                    adjustZoom(true, true);
                                } else {
                                    adjustZoom(true, false);
                                }

                            }
                        } else {
                            //执行缩小
                            while ((count--) > 0) {
                                if (count == 0) {
                                    adjustZoom(false, true);
                                } else {
                                    adjustZoom(false, false);
                                }
                            }

                        }
                        // Updated only after steps are applied, so sub-step movement accumulates.
                        pinchDistance = newDist;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.info(TAG, "FloatWindowCamera.focusOnTouch ACTION_UP~(" + event.getX() + "," +
                        event.getY() + ")");
                triggerAutoFocus(event);
                touchMode = 0;
                pinchZoomActive = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.info(TAG, "FloatWindowCamera.focusOnTouch ACTION_POINTER_DOWN~(" + event
                        .getX() + "," + event.getY() + ")");
                pinchZoomActive = false;
                if (event.getPointerCount() == 2) {
                    pinchDistance = getPointerDistance(event);
                    if (pinchDistance > 10f) {
                        touchMode = 2;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Logger.info(TAG, "FloatWindowCamera.focusOnTouch ACTION_POINTER_UP~(" + event.getX
                        () + "," + event.getY() + ")");
                touchMode = 0;
                pinchZoomActive = false;
                break;
        }
    }

    /**
     * Moves zoomIndex one distinct rounded ratio up or down, skipping entries that equal zoomValue
     * and stopping at either end. It returns setZoom's result only when needSetZoom is true,
     * otherwise false. For example, ratios 100, 100 and 120 with index 0 and factor 1.0 give index
     * 2 and factor 1.2.
     */
    private boolean adjustZoom(boolean zoomIn, boolean needSetZoom) {
        if (zoomRatios == null) {
            zoomRatios = getZoomRatios();
        }
        if (zoomRatios != null) {
            if (zoomIn) {
                while (zoomIndex < zoomRatios.size() - 1) {
                    zoomIndex++;
                    float zoom = zoomRatios.get(zoomIndex) / 100f;
                    zoom = EaseUtils.roundFloat(zoom, 1, 4);
                    if (zoomValue != zoom) {
                        zoomValue = zoom;
                        break;
                    }
                }
                if (zoomIndex > zoomRatios.size() - 1) {
                    return false;
                } else {
                    if (needSetZoom) {
                        return setZoom(zoomIndex);
                    }
                }
            } else {
                while (zoomIndex > 0) {
                    zoomIndex--;
                    float zoom = zoomRatios.get(zoomIndex) / 100f;
                    zoom = EaseUtils.roundFloat(zoom, 1, 4);
                    if (zoomValue != zoom) {
                        zoomValue = zoom;
                        break;
                    }
                }
                if (zoomIndex < 0) {
                    return false;
                } else {
                    if (needSetZoom) {
                        return setZoom(zoomIndex);
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Per the Camera API, the zoom value is an index into getZoomRatios. Smooth zoom is used when
     * supported; otherwise the value is written to the parameters.
     */
    private boolean setZoom(int value) {
        Logger.info(TAG, "FloatWindowCamera.setZoom value:" + value);
        if (camera == null) {
            return false;
        }
        boolean result = true;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                return false;
            }
            Logger.info(TAG, "FloatWindowCamera.setZoom zoomSupport:" + parameters
                    .isZoomSupported() + " " + "smoothZoomSupport:" + parameters
                    .isSmoothZoomSupported());
            if (!parameters.isZoomSupported()) {
                return false;
            }
            Logger.info(TAG, "FloatWindowCamera.setZoom beforeZoom:" + parameters
                    .getZoom() + " maxZoom:" + parameters.getMaxZoom() + " " + "zoomRatios:" +
                    parameters.getZoomRatios());
            if (!parameters.isSmoothZoomSupported()) {
                parameters.setZoom(value);
                camera.setParameters(parameters);
            } else {
                camera.startSmoothZoom(value);
            }
        } catch (Exception eV) {
            eV.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Current preview size, or null without a camera.
     */
    public Camera.Size getPreviewSize2() {
        if (camera == null) {
            return null;
        }
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        return parameters.getPreviewSize();

    }

    /**
     * Maps a screen point into the camera's -1000..1000 area space, scaled by the preview size, as
     * a square of side 300 times scale. For a 1280x720 preview, point (640,360) gives
     * (-150,-150,150,150). Only left and top are clamped; right and bottom are left or top plus
     * the size.
     */
    private Rect calculateFocusRect(float x, float y, float scale) {
        int size = 300;
        Float scaledSize = Float.valueOf(scale * size);
        size = scaledSize.intValue();
        int centerX = (int) (x / getPreviewSize2().width * 2000.0F - 1000.0F);
        int centerY = (int) (y / getPreviewSize2().height * 2000.0F - 1000.0F);
        int half = size / 2;
        int left = clampInt(centerX - half, -1000, 1000);
        int top = clampInt(centerY - half, -1000, 1000);
        RectF rectF = new RectF(left, top, left + size, size + top);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF
                .right), Math.round(rectF.bottom));
    }

    /**
     * Creates and enables the detector only once until disableOrientationListener clears it.
     */
    public void enableOrientationListener(Context context) {
        if (orientationListener == null && context != null) {
            orientationListener = new OrientationDetector(context, orientationCallback);
            if (orientationListener != null) {
                orientationListener.enable();
            }
        }
    }

    /**
     * Returns min or max when the value falls outside them, otherwise the value unchanged.
     */
    private int clampInt(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }
}
