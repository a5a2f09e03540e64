/*
 * Draws the source's path as it is; the copied corner fields are not used.
 */
package com.obsavel.videoeditor.o;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.videoeditor.n.ShapeSource;

/**
 * 任意曲线
 */

public class CurveShape extends BaseShape {

    public CurveShape(ShapeSource source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // Calls the base draw first so that path holds the source's current path.
        canvas.drawPath(path, paint);
    }

    @Override
    public String toString() {
        return "curv";
    }
}
