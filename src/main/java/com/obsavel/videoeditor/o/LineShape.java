/*
 * Draws a straight segment from the bounds' start point to its end point, keeping the direction of
 * the drag.
 */
package com.obsavel.videoeditor.o;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.videoeditor.n.ShapeSource;

/**
 * 线段
 */

public class LineShape extends BaseShape{

    public LineShape(ShapeSource source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    @Override
    public String toString() {
        return " line";
    }
}
