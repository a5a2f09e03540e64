/*
 * Turns a watermark item's stored ratios into pixel sizes and edge positions. computeSize scales
 * the width ratio by the shorter side and the height ratio by the longer side of the size it is
 * given. getOffsetX and getOffsetY put the view's center at the item's center ratio for the
 * current orientation within the parent's measured size. When that ratio is zero or the edge would
 * fall below zero, they return 0 and call normalizeCenters, which rewrites the item's four center
 * ratios for the owning view and TouchMoveHelper alike.
 */
package com.obsavel.cstwtmk.view;

import android.view.View;
import android.view.ViewGroup;

import com.obsavel.videoeditor.tool.Logger;

import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.cstwtmk.OrientationState;
import com.obsavel.cstwtmk.Size;

/**
 * 位置计算辅助类
 *
 */
public class PositionHelper {
    View view;
    public CustomWatermarkActivity.WatermarkItem itemInfo;

    public PositionHelper(View view, CustomWatermarkActivity.WatermarkItem itemInfo) {
        this.view = view;
        this.itemInfo = itemInfo;
    }

    /**
     * E.g. widthRatio 0.2 and heightRatio 0.05 over 1080x1920 give 216x96; results truncate toward
     * zero.
     */
    public Size computeSize(int specWSize, int specHSize) {
        Logger.error(itemInfo);
        int childWidth = (int) (itemInfo.widthRatio * Math.min(specHSize, specWSize));
        int childHeight = (int) (itemInfo.heightRatio * Math.max(specWSize, specHSize));
        return new Size(childWidth, childHeight);
    }

    /**
     * E.g. ratio 0.5, parent height 1920, view height 100: 960 - 50 = 910.
     */
    public int getOffsetY() {
        float pointXRatio = isVerticalLayout() ? itemInfo.vCenterY : itemInfo.hCenterY;
        float offsetYRatio;
        if (pointXRatio == 0) {
            Logger.error("pointYRatio is zero");
            normalizeCenters();
            return 0;
        }
        offsetYRatio = view.getMeasuredHeight() / 2.0f;
        ViewGroup parent = (ViewGroup) view.getParent();
        float pointY = pointXRatio * parent.getMeasuredHeight() - offsetYRatio;
        if (pointY < 0) {
            Logger.error("pointY:" + pointY);
            normalizeCenters();
            return 0;
        }
        return (int) pointY;
    }

    public boolean isVerticalLayout() {
        return OrientationState.isVertical();
    }

    /**
     * Each center becomes a top-left pixel clamped at zero by toPixelOffset, then a center ratio
     * again by adding half the item size, so an item that would stick past the top or left edge is
     * pulled in. A zero vCenterY with item height 96 and height 1920 becomes 48 / 1920 = 0.025.
     * Bounds slots 0 and 1 serve the vertical fields, 2 and 3 the horizontal ones.
     */
    public void normalizeCenters() {
        // Read once per helper; later orientation or screen changes do not refresh the cached
        // bounds.
        int[] bounds = cachedScreenBounds ;
        if (bounds == null) {
            bounds = ScreenUtils.getScreenBounds(view.getContext());
            cachedScreenBounds = bounds;
        }
        int w = bounds[0], h = bounds[1];
        int offsetHorizontalW = bounds[2], offsetHorizontalH = bounds[3];
        Size vSize = computeSize(w, h);
        Size hSize = computeSize(offsetHorizontalW, offsetHorizontalH);

        float renderW = vSize.getWidth(), renderH = vSize.getHeight();
        float offsetRenderW = hSize.getWidth(), offsetRenderH = hSize.getHeight();
        float offsetXRatio1 = renderW / 2.0f;
        float offsetYRatio1 = renderH / 2.0f;
        float offsetXRatio2 = offsetRenderW / 2.0f;
        float offsetYRatio2 = offsetRenderH / 2.0f;

        int vPointX = toPixelOffset(itemInfo.vCenterX, vSize.getWidth(), w);
        int vPointY = toPixelOffset(itemInfo.vCenterY, vSize.getHeight(), h);
        int hPointX = toPixelOffset(itemInfo.hCenterX, hSize.getWidth(), offsetHorizontalW);
        int hPointY = toPixelOffset(itemInfo.hCenterY, hSize.getHeight(), offsetHorizontalH);

        itemInfo.vCenterX = (vPointX + offsetXRatio1) / w;
        itemInfo.vCenterY = (vPointY + offsetYRatio1) / h;

        itemInfo.hCenterX = (hPointX + offsetXRatio2) / offsetHorizontalW;
        itemInfo.hCenterY = (hPointY + offsetYRatio2) / offsetHorizontalH;

        Logger.error(itemInfo);

    }

    public int getOffsetX() {
        float pointXRatio = isVerticalLayout() ? itemInfo.vCenterX : itemInfo.hCenterX;
        float offsetXRatio;
        if (pointXRatio == 0) {
            Logger.error("pointXRatio is zero");
            normalizeCenters();
            return 0;
        }
        offsetXRatio = view.getMeasuredWidth() / 2.0f;
        ViewGroup parent = (ViewGroup) view.getParent();
        float pointY = pointXRatio * parent.getMeasuredWidth() - offsetXRatio;
        if (pointY < 0) {
            Logger.error("pointY:" + pointY);
            normalizeCenters();
            return 0;
        }
        return (int) pointY;
    }

    private int[] cachedScreenBounds = null;

    public void setItemInfo(CustomWatermarkActivity.WatermarkItem itemInfo) {
        this.itemInfo = itemInfo;
    }

    /**
     * E.g. ratio 0.5, size 216, screen 1080 gives 540 - 108 = 432; ratio 0.05 gives a negative
     * value and returns 0.
     */
    public int toPixelOffset(float ratio, int renderSize, int screenSize) {
        float computePointY = screenSize * ratio - renderSize / 2.0f;
        if (computePointY < 0) {
            return 0;
        }
        return (int) computePointY;
    }
}
