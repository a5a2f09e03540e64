/*
 * Reads the display's pixel size from the context's DisplayMetrics and derives frame sizes from it
 * and the shared orientation state.
 */
package com.obsavel.cstwtmk.view;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.obsavel.cstwtmk.OrientationState;

/**
 * 获取屏幕尺寸
 *
 */
public class ScreenUtils {
    /**
     * With w / h as ratio, height is w * ratio and width is that height * ratio; e.g. 1080x1920
     * gives ratio 0.5625 and {341, 607, 1080, 607}.
     */
    public static int[] getScreenBounds(Context context) {
        int w = getScreenWidth(context);
        int h = getScreenHeight(context);
        float ratio = w * 1.0f / h;
        int offsetH = (int) (w * ratio);
        int offsetW = (int) (offsetH * ratio);
        return new int[]{(int) offsetW, offsetH, w, offsetH};
    }

    public static int getScreenHeight(Context context) {
        int height = 0;
        DisplayMetrics dm;
        dm = context.getResources().getDisplayMetrics();
        height = dm.heightPixels;

        return height;
    }

    public static int getScreenWidth(Context context) {
        int width = 0;
        DisplayMetrics dm;
        dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        return width;
    }

    /**
     * Flipped returns the raw display size; otherwise, from 1080x1920, horizontal gives 1080x607
     * and vertical 341x607.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        int w = ScreenUtils.getScreenWidth(context), h = ScreenUtils.getScreenHeight(context);
        if (OrientationState.isFlipped()) {
            point.x = w;
            point.y = h;
            return point;
        }
        float ratio = w * 1.0f / h;
        int offsetH = (int) (w * ratio);
        int offsetW = (int) (offsetH * ratio);
        boolean isVertical = OrientationState.isVertical();
        if (!isVertical) {
            point.x = w;
            point.y = offsetH;
        } else {
            point.y = offsetH;
            point.x = offsetW;
        }
        return point;
    }

}
