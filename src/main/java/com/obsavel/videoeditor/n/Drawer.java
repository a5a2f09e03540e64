/*
 * Contract for anything that paints itself with a given canvas and paint.
 */
package com.obsavel.videoeditor.n;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 绘制图形
 */

public interface Drawer {

    void draw(Canvas canvas, Paint paint);

}
