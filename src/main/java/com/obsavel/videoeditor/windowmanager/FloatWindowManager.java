/*
 * Keeps the app's overlay windows as static view and LayoutParams pairs: edge bubble, small side
 * button, screenshot button, camera preview, record popup, countdown, tools panel, rating and
 * prompt views, finish info and text view. Each show method builds its view and params lazily,
 * once, and adds them through one cached WindowManager, so a repeat call while the view exists
 * does nothing or only re-shows it. Most show methods stop early when overlay drawing is denied;
 * the countdown and finish info fall back to a Dialog on MainPagerActivity.appContext instead.
 * Each remove method detaches its view and nulls the field so the next show rebuilds it, and
 * removeAllViews tears everything down and unregisters the context from EventBus.
 */
package com.obsavel.videoeditor.windowmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.analytics.Analytics;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.New1TransparentPermissionActivity;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.OrientationDetector;

import app.rating.FeedbackView;
import app.rating.RateUsView;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class FloatWindowManager {
    public static final String TAG = "a2";

    /**
     * Cached from the first context passed to getWindowManager and reused by every show and remove
     * call; removeAllViews nulls it, so the next call fetches it again from whatever context comes
     * next.
     */
    private static WindowManager windowManager;
    private static FloatWindowSmallView smallWindowView;
    /**
     * Built once and kept across hide and show, so the small button's position survives
     * hideSmallWindow; removeAllViews nulls it.
     */
    private static WindowManager.LayoutParams smallWindowParams;
    private static FloatWindowScreenShotView screenShotWindowView;
    private static WindowManager.LayoutParams screenShotWindowParams;
    /**
     * Holds either an overlay window or the content of feedbackDialog, depending on the permission
     * at show time; removeFeedbackWindow picks the matching teardown by checking the permission
     * again.
     */
    public static CountTimerView feedbackView;
    private static WindowManager.LayoutParams feedbackParams;
    private static Dialog feedbackDialog;
    private static FloatToolsView toastView;
    private static WindowManager.LayoutParams toastParams;
    /**
     * Set by FloatingWindowSetter.
     */
    public static boolean floatingEnabled;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that first loads
     * this class; showCameraPreview adds its window through it.
     */
    private static Handler mainHandler = new Handler();


    public static FloatRecordWindow floatPopupView;
    private static WindowManager.LayoutParams floatPopupParams;

    public static FloatGroupView bubbleView;
    /**
     * Side and y of the last bubble request, stored even when a bubble already exists and is not
     * moved; read back through isLeftSide and getBubbleY.
     */
    private static boolean leftSide;
    private static float bubbleY;

    public static FloatCameraPreviewView cameraPreviewView;
    /**
     * Non-null only while a camera preview exists; removeCameraPreview and removeAllViews clear it
     * together with the view.
     */
    static WindowManager.LayoutParams cameraPreviewParams;

    private static FloatWindowRecordFinishView infoView;
    private static WindowManager.LayoutParams infoParams;
    /**
     * One params object shared by the rating prompt and the prompt window, so whichever is shown
     * first decides its settings for both.
     */
    private static WindowManager.LayoutParams centerParams;
    private static Dialog infoDialog;

    private static RateUsView ratingPromptView;
    private static FeedbackView promptView;

    private static DeleteConfirmView textView;
    private static WindowManager.LayoutParams textLayoutParams;

    /**
     * Only ever reset to false here, in removeAllViews.
     */
    public static boolean inited = false;


    /**
     * Adds the edge bubble only if none exists and overlays are allowed. x is set to the full
     * screen width, and y centers the bubble on the requested y, e.g. y = 800 with a stored bubble
     * height of 120 gives 800 - 60 = 740. The gravity picks which edge x is measured from.
     */
    public static void showBubbleWindow(Context context, boolean leftSide, float y) {
        if (!canDrawOverlays(context)) {
            return;
        }
        FloatWindowManager.leftSide = leftSide;
        FloatWindowManager.bubbleY = y;
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        Logger.info("msg==", screenHeight+"");
        if (bubbleView == null) {
            bubbleView = new FloatGroupView(context, leftSide);
            LayoutParams params = new LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = LayoutParams.TYPE_PHONE;
            }
            params.format = PixelFormat.RGBA_8888;
            params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            if (leftSide) {
                params.gravity = Gravity.TOP | Gravity.LEFT;
            } else {
                params.gravity = Gravity.TOP | Gravity.RIGHT;
            }
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.x = screenWidth;
            params.y = (int)y - Prefs.getFloatGroupViewHeight(context)/2;
            windowManager.addView(bubbleView, params);
        }
    }

    /**
     * Shows the screenshot button first when its preference is on. On the first call it builds the
     * small button and adds it with params placed at full screen width and vertically centered,
     * e.g. height 2000 and view height 100 give y = 950. On later calls it only makes the existing
     * view visible again. Either way, x is then snapped to an edge.
     */
    public static void showSmallWindow(Context context, boolean isRefreshed) {
        Logger.error(TAG, "createSmallWindow");
        if (!canDrawOverlays(context)) {
            return;
        }
        if (Prefs.isFloatScreenShotOpen(context)) {
            showScreenShotWindow(context, false);
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getWindowManager(context);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (smallWindowView == null) {
            boolean isSmallLocationRight =
                    Prefs.isSmallLocationFloatWindow(context);
            smallWindowView = new FloatWindowSmallView(
                    context.getApplicationContext(), isSmallLocationRight);

            if (smallWindowParams == null) {
                smallWindowParams = new LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    smallWindowParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    smallWindowParams.type = LayoutParams.TYPE_PHONE;
                }
                smallWindowParams.format = PixelFormat.RGBA_8888;
                smallWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                smallWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
                smallWindowParams.width = LayoutParams.WRAP_CONTENT;
                smallWindowParams.height = LayoutParams.WRAP_CONTENT;

                smallWindowParams.x = screenWidth;
                smallWindowParams.y = screenHeight / 2 - Prefs.getSmallViewHeight(context) / 2;
            }
            smallWindowView.setParams(smallWindowParams);
            windowManager.addView(smallWindowView, smallWindowParams);
        } else {
            smallWindowView.setVisibility(View.VISIBLE);
        }
        if (smallWindowParams != null) {
            // Snaps to the right edge (x = screen width) or the left edge (0) by the view's
            // current side, so a button dragged before hiding comes back against the edge it was
            // on; updateLayout failures are only logged.
            smallWindowParams.x = smallWindowView.isRightSide ? screenWidth : 0;
            try {
                smallWindowView.updateLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isLeftSide() {
        return leftSide;
    }

    /**
     * Returns false after launching PermissionDelegateActivity when camera or audio permission is
     * missing, or when overlays are denied. Returns true if a preview already exists, or once the
     * add has been posted. The window appears only when the posted runnable runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static boolean showCameraPreview(final Context context) {

        final WindowManager windowManager;


        if (!CameraUtil.hasCameraPermission(context) || !CameraUtil.hasAudioPermission(context)) {
            Intent permissionIntent = new Intent(context, PermissionDelegateActivity.class);
            permissionIntent.putExtra("action", "requestCamera");
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(permissionIntent);
            return false;
        }

        if (!canDrawOverlays(context)) {
            return false;
        }

        if (cameraPreviewView != null) {
            return true;
        }

        // Starts the camera helper's orientation listener before any view is built.
        FloatWindowCamera.getInstance().enableOrientationListener(context);

        windowManager = getWindowManager(context);

        cameraPreviewView = new FloatCameraPreviewView(context);
        TextureView textureView = cameraPreviewView.findViewById(R.id.textureView);
        ImageView ivSwitchCamera = cameraPreviewView.findViewById(R.id.iv_switch_camera);

        cameraPreviewParams = new LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cameraPreviewParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            cameraPreviewParams.type = LayoutParams.TYPE_PHONE;
        }

        cameraPreviewParams.format = PixelFormat.RGBA_8888;
        cameraPreviewParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        cameraPreviewParams.gravity = Gravity.TOP | Gravity.LEFT;


        Prefs.getRecordCameraRate(context);

        int displayRotation = OrientationDetector.getDisplayRotation(context);

        int displayWhRate = Prefs.getRecordCameraDisplayWhRate(context);
        int defaultCameraSize = VideoCodecUtils.dpToPx(context, 212);
        // saved position: [0] x, [1] y, [2] size (0 = default), [4] bottom margin of the preview
        int[] cameraXYWH = Prefs.getPosition(context, defaultCameraSize);
        cameraPreviewParams.x = cameraXYWH[0];
        cameraPreviewParams.y = cameraXYWH[1];
        // A stored size of 0 falls back to 212dp converted to pixels.
        int cameraSize = cameraXYWH[2] != 0 ? cameraXYWH[2] : defaultCameraSize;
        int cameraMargin = cameraXYWH[4];


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        // The saved bottom margin is applied to the TextureView inside the preview, not to the
        // window.
        params.setMargins(0, 0, 0, cameraMargin);
        textureView.setLayoutParams(params);


        cameraPreviewView.setCameraSize(cameraSize);
        // Display rotation 90 or 270 gives a landscape height (wider than tall); otherwise the
        // preview is taller than wide. For width 600 and rate 1, landscape gives 600*9/16 = 337
        // and portrait gives 600*16/9 = 1066, using integer division. Rate 0 is square, rate 2
        // uses 3:4 or 4:3, and any other rate leaves the height as constructed.
        if (displayRotation == 90 || displayRotation == 270) {
            cameraPreviewParams.width = cameraSize;
            if (displayWhRate == 0) {
                cameraPreviewParams.height = cameraPreviewParams.width;
            } else if (displayWhRate == 1) {
                cameraPreviewParams.height = cameraPreviewParams.width * 9 / 16;
            } else if (displayWhRate == 2) {
                cameraPreviewParams.height = cameraPreviewParams.width * 3 / 4;
            }
        } else {
            cameraPreviewParams.width = cameraSize;
            if (displayWhRate == 0) {
                cameraPreviewParams.height = cameraPreviewParams.width;
            } else if (displayWhRate == 1) {
                cameraPreviewParams.height = cameraPreviewParams.width * 16 / 9;
            } else if (displayWhRate == 2) {
                cameraPreviewParams.height = cameraPreviewParams.width * 4 / 3;
            }

        }

        // The field is already non-null here, so a second call returns true at the earlier check
        // instead of adding the view twice. The texture and switch-button setup run in the same
        // posted step, just before the add.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindowCamera.getInstance().setupTextureView(context, textureView);
                FloatWindowCamera.getInstance().bindSwitchButton(cameraPreviewView, ivSwitchCamera);

                windowManager.addView(cameraPreviewView, cameraPreviewParams);
            }
        });


        return true;
    }

    /**
     * With overlays denied, shows the countdown as a non-cancelable Dialog on the main activity.
     * Nothing is shown if that activity is null or finishing. With overlays allowed, adds a
     * centered, non-touchable window, so touches pass through it, once while feedbackView is null.
     */
    public static void showFeedbackWindow(final Context context) {
        if (!canDrawOverlays(context)) {
            Activity addActivity = (Activity) MainPagerActivity.appContext;
            if (addActivity == null || addActivity.isFinishing())
                return;
            if (MainPagerActivity.appContext == null) return;
            feedbackView = new CountTimerView(MainPagerActivity.appContext);
            feedbackDialog = new Dialog(MainPagerActivity.appContext, R.style.gridview_dialog);
            feedbackDialog.setCancelable(false);
            feedbackDialog.setCanceledOnTouchOutside(false);
            feedbackDialog.setContentView(feedbackView);
            feedbackDialog.show();
            return;
        }

        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (feedbackView == null) {
            feedbackView = new CountTimerView(context);
            if (feedbackParams == null) {
                feedbackParams = new LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    feedbackParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    feedbackParams.type = LayoutParams.TYPE_PHONE;
                }
                feedbackParams.format = PixelFormat.RGBA_8888;
                feedbackParams.flags = LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                feedbackParams.gravity = Gravity.CENTER | Gravity.CENTER;
                feedbackParams.width = LayoutParams.WRAP_CONTENT;
                feedbackParams.height = LayoutParams.WRAP_CONTENT;
            }
            windowManager.addView(feedbackView, feedbackParams);
        }
    }


    /**
     * The tools panel dims what is behind it by half and lacks FLAG_NOT_FOCUSABLE, so it takes
     * focus. Its params are built once and then reused.
     */
    public static void showToastWindow(Context context) {
        if (!canDrawOverlays(context)) {
            return;
        }
        WindowManager windowManager = getWindowManager(context);
        if (toastView == null) {
            toastView = new FloatToolsView(context);
            if (toastParams == null) {
                toastParams = new LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    toastParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    toastParams.type = LayoutParams.TYPE_PHONE;
                }
                toastParams.format = PixelFormat.RGBA_8888;
                toastParams.windowAnimations = android.R.style.Animation_InputMethod;
                toastParams.gravity = Gravity.CENTER;
                toastParams.flags |= LayoutParams.FLAG_DIM_BEHIND;
                toastParams.dimAmount = 0.5f;
            }
            windowManager.addView(toastView, toastParams);
        }
    }

    /**
     * Shows the rating view only when all of these hold: the rating preference is not set, the
     * stored video day matches today's day of year, the count flag is on, and the count is 1, 4,
     * 6, or a multiple of 5 from 10 up. So 10, 15 and 20 qualify, while 5 and 8 do not.
     */
    public static void showRatingPrompt(Context context) {
        WindowManager wm = getWindowManager(context);
        if (Prefs.isShowRuteus(context)) {
            return;
        }
        if (Prefs.getVideoDate(context) == (Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                && Prefs.isVideoCountFlag(context) && (Prefs.getVideoCount(context) == 1
                || Prefs.getVideoCount(context) == 4
                || Prefs.getVideoCount(context) == 6
                || (Prefs.getVideoCount(context) >= 10 && Prefs.getVideoCount(context) % 5 == 0))) {
            Analytics.getInstance(context).logAction("FIVE_STAR_SHOW", "弹出五星好评");
        } else {
            return;
        }
        // The flag is cleared before the overlay check, so if permission is denied the prompt is
        // skipped for this count rather than retried on the next call.
        Prefs.setVideoCountFlag(context, false);
        if (!canDrawOverlays(context)) {
            return;
        }
        if (ratingPromptView == null) {
            ratingPromptView = new RateUsView(context);
            if (centerParams == null) {
                centerParams = new LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    centerParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    centerParams.type = LayoutParams.TYPE_PHONE;
                }
                centerParams.format = PixelFormat.RGBA_8888;
                centerParams.windowAnimations = android.R.style.Animation_InputMethod;
                centerParams.gravity = Gravity.CENTER;
                centerParams.flags |= LayoutParams.FLAG_DIM_BEHIND;
                centerParams.dimAmount = 0.5f;
            }
            wm.addView(ratingPromptView, centerParams);
        }
    }

    public static void showSmallWindowDefault(Context context) {
        showSmallWindow(context, false);
    }

    public static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Calls each remove method, then detaches the small button directly, because hideSmallWindow
     * only makes it invisible. The screenshot window is removed only when its preference says it
     * is open, and that removal also switches the preference off. After that, the cached params,
     * views and WindowManager are nulled so every show rebuilds from scratch.
     */
    public static void removeAllViews(Context context) {
        removeFloatPopup(context);
        hideSmallWindow(context);
        removeBubble(context);
        removeInfoWindow(context);
        removeRatingPrompt(context);
        removeToastWindow(context);
        removeCameraPreview(context);
        removeFeedbackWindow(context);
        if (smallWindowView != null) {
            WindowManager windowManager = getWindowManager(context);
            try {
                windowManager.removeView(smallWindowView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            smallWindowView = null;
        }
        if (Prefs.isFloatScreenShotOpen(context)) {
            removeScreenShotWindow(context, false);
            screenShotWindowParams = null;
            screenShotWindowView = null;
        }

        floatPopupView = null;
        smallWindowParams = null;
        floatPopupParams = null;
        windowManager = null;
        feedbackView = null;
        feedbackParams = null;
        infoView = null;
        toastView = null;
        infoParams = null;
        centerParams = null;
        toastParams = null;
        textView = null;
        textLayoutParams = null;
        cameraPreviewParams = null;
        cameraPreviewView = null;
        inited = false;
        // Expects the same context to have been registered with EventBus beforehand.
        EventBus.getDefault().unregister(context);
    }

    /**
     * If removeView throws, the exception is only printed and the field stays set.
     */
    public static void removeFloatPopup(Context context) {
        try {
            if (floatPopupView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(floatPopupView);
                floatPopupView = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view field is nulled after either branch. The dialog is dismissed and nulled only if it
     * is still showing. Failures are logged.
     */
    public static void removeFeedbackWindow(Context context) {
        try {
            if (feedbackView != null) {
                if (canDrawOverlays(context)) {
                    WindowManager windowManager = getWindowManager(context);
                    windowManager.removeView(feedbackView);
                } else {
                    if (feedbackDialog != null && feedbackDialog.isShowing()) {
                        feedbackDialog.dismiss();
                        feedbackDialog = null;
                    }
                }
                feedbackView = null;
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    public static void removePromptWindow(Context context) {
        try {
            if (promptView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(promptView);
                promptView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the camera even when no preview view exists, so calling this on an already removed
     * preview still frees the camera.
     */
    public static void removeCameraPreview(Context context) {
        try {
            if (cameraPreviewView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(cameraPreviewView);
                cameraPreviewView = null;
                cameraPreviewParams = null;
            }
            FloatWindowCamera.getInstance().releaseCamera();
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    public static void removeBubble(Context context) {
        try {
            if (bubbleView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(bubbleView);
                bubbleView = null;
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    public static void removeToastWindow(Context context) {
        try {
            if (toastView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(toastView);
                toastView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeRatingPrompt(Context context) {
        try {
            if (ratingPromptView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(ratingPromptView);
                ratingPromptView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeTextWindow(Context context) {
        try {
            if (textView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(textView);
                textView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void removeInfoWindow(Context context) {
        try {
            if (infoView != null) {
                if (canDrawOverlays(context)) {
                    WindowManager windowManager = getWindowManager(context);
                    windowManager.removeView(infoView);
                } else {
                    if (infoDialog != null && infoDialog.isShowing()) {
                        infoDialog.dismiss();
                        infoDialog = null;
                    }
                }
                infoView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only makes the button invisible and leaves it attached, so showSmallWindow can make it
     * visible again without another addView.
     */
    public static void hideSmallWindow(Context context) {
        try {
            if (smallWindowView != null) {
                smallWindowView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    /**
     * isServiceClosed true keeps the open preference as it is, while false turns it off. The side
     * preference is always reset to false. Both happen only when a view exists.
     */
    public static void removeScreenShotWindow(Context context, boolean isServiceClosed) {
        try {
            if (screenShotWindowView != null) {
                if (!isServiceClosed) {
                    Prefs.setFloatScreenShotOpen(context, false);
                }
                Prefs.setSmallScreenShotLocation(context, false);
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(screenShotWindowView);
                screenShotWindowView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs no overlay permission check before adding, and uses the shared centered params.
     */
    public static void showPromptWindow(Context context) {
        WindowManager wm = getWindowManager(context);

        if (promptView == null) {
            promptView = new FeedbackView(context);
            if (centerParams == null) {
                centerParams = new LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    centerParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    centerParams.type = LayoutParams.TYPE_PHONE;
                }
                centerParams.format = PixelFormat.RGBA_8888;
                centerParams.windowAnimations = android.R.style.Animation_InputMethod;
                centerParams.gravity = Gravity.CENTER;
                centerParams.flags |= LayoutParams.FLAG_DIM_BEHIND;
                centerParams.dimAmount = 0.5f;
            }
            wm.addView(promptView, centerParams);
        }
    }


    public static float getBubbleY() {
        return bubbleY;
    }

    /**
     * Works like showSmallWindow, but with the screenshot view and preferences, and with a
     * permission request instead of a silent return when overlays are denied. Here updateLayout is
     * not wrapped, so its exceptions reach the caller.
     */
    public static void showScreenShotWindow(Context context, boolean isRefreshed) {
        Logger.error(TAG, "createSmallScreenShotWindow");
        if (!canDrawOverlays(context)) {
            New1TransparentPermissionActivity.requestOverlayPermission(context);
            return;
        }
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (screenShotWindowView == null) {
            boolean isSmallLocationRight =
                    Prefs.isSmallScreenShotLocation(context);
            screenShotWindowView = new FloatWindowScreenShotView(
                    context.getApplicationContext(), isSmallLocationRight);

            if (screenShotWindowParams == null) {
                screenShotWindowParams = new LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    screenShotWindowParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    screenShotWindowParams.type = LayoutParams.TYPE_PHONE;
                }
                screenShotWindowParams.format = PixelFormat.RGBA_8888;
                screenShotWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                screenShotWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
                screenShotWindowParams.width = LayoutParams.WRAP_CONTENT;
                screenShotWindowParams.height = LayoutParams.WRAP_CONTENT;

                screenShotWindowParams.x = screenWidth;
                screenShotWindowParams.y = screenHeight / 2 - Prefs.getSmallViewHeight(context) / 2;
            }
            screenShotWindowView.setParams(screenShotWindowParams);
            windowManager.addView(screenShotWindowView, screenShotWindowParams);
        } else {
            screenShotWindowView.setVisibility(View.VISIBLE);
        }
        if (screenShotWindowParams != null) {
            screenShotWindowParams.x = screenShotWindowView.isRightSide ? screenWidth : 0;
            screenShotWindowView.updateLayout();
        }
    }

    public static void showFloatPopup(Context context) {
        if (!canDrawOverlays(context)) {
            return;
        }
        WindowManager windowManager = getWindowManager(context);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (floatPopupView == null) {
            floatPopupView = new FloatRecordWindow(context);
            if (floatPopupParams == null) {
                floatPopupParams = new LayoutParams();
                // With BOTTOM gravity, y counts up from the bottom edge: a screen height of 2000
                // and a popup height of 400 place the popup 2000/4 - 200 = 300px above the bottom.
                floatPopupParams.y = screenHeight / 4 - FloatRecordWindow.windowHeight / 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    floatPopupParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    floatPopupParams.type = LayoutParams.TYPE_PHONE;
                }
                floatPopupParams.format = PixelFormat.RGBA_8888;
                floatPopupParams.windowAnimations = R.style.sticker_popup_animation;
                floatPopupParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                floatPopupParams.width = FloatRecordWindow.windowWidth;
                floatPopupParams.height = FloatRecordWindow.windowHeight;
            }
            windowManager.addView(floatPopupView, floatPopupParams);
        }
    }

    public static void hideSmallWindowQuietly() {
        try {
            if (smallWindowView != null) {
                smallWindowView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    /**
     * Counts only the small button, record popup and bubble; other overlays such as the camera
     * preview do not make this true.
     */
    public static boolean hasWindows() {
        boolean ret = (smallWindowView != null || floatPopupView != null || bubbleView != null);
        return ret;
    }

    /**
     * Builds the finish view once, then adds it as a dimmed, top-centered overlay, or shows it in
     * a non-cancelable Dialog when overlays are denied. If the main activity is null or finishing,
     * infoView stays assigned without being shown, so later calls skip until removeInfoWindow
     * clears it.
     */
    public static void showInfoWindow(Context context, ImageLoader loader, String videoPath) {
        WindowManager wm = getWindowManager(context);

        if (infoView == null) {
            infoView = new FloatWindowRecordFinishView(loader, context, videoPath);

            if (canDrawOverlays(context)) {

                if (infoParams == null) {
                    infoParams = new LayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        infoParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        infoParams.type = LayoutParams.TYPE_PHONE;
                    }
                    infoParams.format = PixelFormat.RGBA_8888;
                    infoParams.windowAnimations = android.R.style.Animation_InputMethod;
                    infoParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    infoParams.flags |= LayoutParams.FLAG_DIM_BEHIND;
                    infoParams.dimAmount = 0.5f;
                }
                wm.addView(infoView, infoParams);
            } else {
                Activity addActivity = (Activity) MainPagerActivity.appContext;
                if (addActivity == null || addActivity.isFinishing())
                    return;
                infoDialog = new Dialog(MainPagerActivity.appContext, R.style.gridview_dialog);
                infoDialog.setContentView(infoView);
                infoDialog.setCanceledOnTouchOutside(false);
                infoDialog.setCancelable(false);
                infoDialog.show();
            }
        }
    }

    /**
     * Returns true when Settings.canDrawOverlays says so, or when the manifest permission check
     * reports it granted. Both values are logged.
     */
    public static boolean canDrawOverlays(Context context) {
        // below API 23 there is no runtime overlay permission, so it counts as granted
        boolean ret = true;
        boolean isCanDrawOverlay = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isCanDrawOverlay = Settings.canDrawOverlays(context);
            ret = isCanDrawOverlay || ContextCompat.checkSelfPermission(context, android.Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
        }
        Logger.error(TAG, "granted: " + ret);
        Logger.error(TAG, "isCanDrawOverlay: " + isCanDrawOverlay);
        return ret;
    }

    /**
     * Uses inputText only when the view is first created; a call while the view exists changes
     * nothing. Params are built once with x and y set to the full screen size.
     */
    public static void showTextWindow(final Context context, String inputText) {
        if (!canDrawOverlays(context)) {
            return;
        }
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (textView == null) {
            textView = new DeleteConfirmView(context, inputText);
            if (textLayoutParams == null) {
                textLayoutParams = new LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    textLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    textLayoutParams.type = LayoutParams.TYPE_PHONE;
                }
                textLayoutParams.y = screenHeight;
                textLayoutParams.x = screenWidth;
                textLayoutParams.format = PixelFormat.RGBA_8888;
                textLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;
                textLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
            windowManager.addView(textView, textLayoutParams);
        }
    }
}
