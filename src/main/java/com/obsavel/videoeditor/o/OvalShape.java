/*
 * Draws an oval inscribed in the rectangle spanned by the bounds' start and end points.
 */
package com.obsavel.videoeditor.o;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obsavel.videoeditor.n.ShapeSource;

/**
 * 椭圆
 */

public class OvalShape extends BaseShape {

    public OvalShape(ShapeSource source) {
        super(source);
    }

    /**
     * Reused by every draw so no RectF is allocated per frame.
     */
    RectF rect = new RectF();

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        rect.set(startX, startY, endX, endY);
        canvas.drawOval(rect, paint);
    }

    @Override
    public String toString() {
        return " oval";
    }
}
