/*
 * Base for shapes drawn from a ShapeSource. Each draw first copies the source's current bounds and
 * path into fields, reading them again every time, and subclasses then paint from these fields.
 * The base draw paints nothing itself, and a subclass that reads the fields must call it first.
 */
package com.obsavel.videoeditor.o;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.obsavel.videoeditor.n.Drawer;
import com.obsavel.videoeditor.n.ShapeSource;
import com.obsavel.videoeditor.p.Bounds;

/**
 * 基础图形
 */

public class BaseShape implements Drawer {
    protected ShapeSource source = null;
    protected float startX = 0, startY = 0, endX = 0, endY = 0;      //图形的起始点
    protected Bounds bounds;
    Path path;

    BaseShape(ShapeSource source) {
        this.source = source;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        bounds = source.getBounds();
        path = source.getPath();
        startX = bounds.startX;
        startY = bounds.startY;
        endX = bounds.endX;
        endY = bounds.endY;
    }
}
