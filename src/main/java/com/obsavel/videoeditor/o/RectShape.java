/*
 * Draws the rectangle whose opposite corners are the bounds' start and end points, as copied by
 * the base draw.
 */
package com.obsavel.videoeditor.o;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.videoeditor.n.ShapeSource;

/**
 * 矩形
 */

public class RectShape extends BaseShape {

    public RectShape(ShapeSource source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        canvas.drawRect(startX, startY, endX, endY, paint);
    }

    @Override
    public String toString() {
        return "rectangle";
    }
}
