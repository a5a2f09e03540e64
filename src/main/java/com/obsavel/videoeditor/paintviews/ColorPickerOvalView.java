/*
 * Shows one colour as a filled oval with a light-grey outline one density unit wide; setColor
 * swaps the fill and redraws.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示当前所选颜色的椭圆
 */
public class ColorPickerOvalView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both ovals are inset by the outline width on every side, so the stroke, which is centred
        // on the oval's edge, stays inside the view instead of being clipped.
        float inset = borderPaint.getStrokeWidth();
        canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, paint);
        canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
    }
}
