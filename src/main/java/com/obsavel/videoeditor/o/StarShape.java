/*
 * Draws a five-pointed star fitted to the box from the start point to the end point. Each of the
 * ten vertices sits at a fixed fraction of the box width and height, measured from the start
 * point. Width and height are signed, so dragging up or left mirrors the star. A new Path is built
 * on each draw.
 */
package com.obsavel.videoeditor.o;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.obsavel.videoeditor.n.ShapeSource;

/**
 * 五角星
 */

public class StarShape extends BaseShape {

    public StarShape(ShapeSource source) {
        super(source);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        float width = endX - startX;
        float height = endY - startY;
        Path starPath = new Path();
        // Example: for the box (0,0) to (100,100), the top tip is (50,0), the next vertex is
        // (61.803,36.3), the right tip is (100,36.3), and both bottom tips lie at y = 100.
        starPath.moveTo(startX + width / 2, startY);            //1 上
        starPath.lineTo(startX + 0.61803f * width, startY + 0.363f * height);   //2 右上
        starPath.lineTo(endX, startY + 0.363f * height);        //3 右
        starPath.lineTo(startX + 0.691f * width, startY + 0.58778f * height);   //4 右下
        starPath.lineTo(startX + 0.86327f * width, endY);        //5 右下
        starPath.lineTo(startX + width / 2, startY + 0.736f * height);         //6 中下
        starPath.lineTo(startX + 0.1367f * width, endY);         //7 左下
        starPath.lineTo(startX + 0.309f * width, startY + 0.58778f * height);   //8 左
        starPath.lineTo(startX, startY + 0.363f * height);                     //9 左上
        starPath.lineTo(startX + 0.38197f * width, startY + 0.363f * height);   //10 左上
        // Returns to the top tip before close, so the outline ends where it began.
        starPath.lineTo(startX + width / 2, startY);            //11
        starPath.close();                                  //12,自动连接1
        canvas.drawPath(starPath, paint);
    }
}
