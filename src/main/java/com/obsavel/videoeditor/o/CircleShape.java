/*
 * Draws a circle whose diameter is the diagonal of the bounds, centred on the diagonal's midpoint.
 */
package com.obsavel.videoeditor.o;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.videoeditor.n.ShapeSource;

/**
 * 圆
 */

public class CircleShape extends BaseShape {

    public CircleShape(ShapeSource source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }
        super.draw(canvas, paint);
        // Example: start (0,0) and end (60,80) give a diagonal of 100, so the radius is 50 and the
        // centre is (30,40).
        float radius = (float) Math.sqrt(Math.pow((endX - startX), 2) + Math.pow((endY - startY), 2)) / 2;
        canvas.drawCircle((startX + endX) / 2, (startY + endY) / 2, radius, paint);
    }

    @Override
    public String toString() {
        return " circle";
    }
}
