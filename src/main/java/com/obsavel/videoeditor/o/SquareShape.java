/*
 * Draws a square anchored at the start point. Its side is the shorter of the horizontal and
 * vertical drag distances, so the square stays inside the dragged box.
 */
package com.obsavel.videoeditor.o;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.videoeditor.n.ShapeSource;

/**
 * 正方形
 */

public class SquareShape extends BaseShape {

    public SquareShape(ShapeSource source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // When both distances have the same sign (down-right or up-left), the signed shorter
        // distance is added directly; otherwise it is negated. Example: start (0,0), end (100,40)
        // gives a square from 0 to 40 on both axes.
        if (endY > startY && endX > startX || endY < startY && endX < startX) {
            if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                canvas.drawRect(startX, startY, startX + endY - startY, endY, paint);
            } else {
                canvas.drawRect(startX, startY, endX, startY + endX - startX, paint);
            }
        } else {
            if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                // Example: start (0,0), end (-100,40) gives right edge 0 + 0 - 40 = -40, a square
                // from -40 to 0 by 0 to 40.
                canvas.drawRect(startX, startY, startX + startY - endY, endY, paint);
            } else {
                canvas.drawRect(startX, startY, endX, startY + startX - endX, paint);
            }
        }
    }

    @Override
    public String toString() {
        return "Square";
    }
}
