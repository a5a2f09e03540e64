/*
 * Helpers around the legacy Camera API: detecting cameras, finding a camera id by facing, opening
 * a camera without throwing, checking camera and audio permissions, and choosing a preview size.
 * findCameraId backs both the front and back id getters. hasCamera combines the system feature
 * flag with the camera count.
 */
package com.obsavel.videoeditor.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraUtil {

    /**
     * 判断设备是否有摄像头
     */
    public static boolean hasCamera(Context a_Context) {
        // The feature flag covers a camera facing away from the screen, so the count check also
        // accepts a device whose only camera faces front.
        return a_Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || getCameraCount() > 0;
    }

    /**
     * getBackCameraId
     *
     * @return backcamer id or -1
     */
    public static int getBackCameraId() {
        // Falls back to camera 0 when no back-facing camera exists but some camera is present.
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * getFrontCameraId
     *
     * @return frontcamera id or -1
     */
    public static int getFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * openCamera
     *
     * @param index cameraId
     * @return camera
     */
    public static Camera openCamera(int index) {
        // Camera.open throws when the camera is busy or missing. The exception is swallowed and
        // null is returned, so callers must check for null.
        Camera c = null;
        try {
            c = Camera.open(index);
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * @param dir CAMERA_FACING_FRONT CAMERA_FACING_BACK
     */
    public static int findCameraId(int dir) {
        // Returns the first id whose facing equals dir. With no match but at least one camera it
        // returns 0, with no cameras it returns -1, and on any exception it returns 0. Example:
        // camera 0 faces back and camera 1 faces front, so asking for front gives 1.
        int ret = 0;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            ret = -1;
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == dir) {
                    ret = i;
                    break;
                }
            }
            // Example: a device with one back camera, asked for the front one, returns 0, the back
            // camera.
            if (-1 == ret && numberOfCameras > 0) {
                ret = 0;
            }
        } catch (Exception e) {

            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }

    /**
     * Shows a toast and returns false when no camera is found, so a caller can stop in one step.
     */
    public static boolean checkCameraOrTip(Context context) {
        if (!CameraUtil.hasCamera(context)) {
            ToastManager.showResource(R.string.camera_util_no_camera_tip);
            return false;
        }
        return true;
    }

    /**
     * PreviewSize
     *
     * @param sizes             size set
     * @param w                 width
     * @param h                 height
     * @param res_max_preview_h res_max_preview_h
     * @return PreviewSize
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, int w, int h, int res_max_preview_h) {
        // Ratios within 0.1 of the target count as matching, for example 1.78 against 1.70.
        final double ASPECT_TOLERANCE = 0.1;
        // The swap makes w the longer side, so a portrait 720x1280 request is matched against
        // landscape camera sizes with a ratio of 1.78.
        if (w < h) {
            int t = h;
            h = w;
            w = t;
        }
        double targetRatio = (double) w / h;
        // A null list returns null. An empty list also returns null, because neither loop picks a
        // size.
        if (sizes == null) return null;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            Logger.info("dd", "Checking size " + size.width + "w " + size.height + "h");
            // Sizes taller than res_max_preview_h are never chosen, in either pass.
            if (size.height > res_max_preview_h) continue;
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Among sizes with a matching ratio, the one whose height is closest to the shorter
            // requested side wins. Ties keep the earlier size because the comparison is strict.
            // Example: a 1280x720 request with 1920x1080 and 1280x720 listed picks 1280x720, whose
            // difference is 0.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // The second pass drops the ratio check. The result is still null if every size
            // exceeds the height cap.
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (size.height > res_max_preview_h) continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public static boolean hasCameraPermission(Context mContext) {
        return PermissionChecker.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermission(Context mContext) {
        return PermissionChecker.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * getCameraCount
     *
     * @return 0 or more
     */
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }
}
