/*
 * Draws a circular border filled with a sine-edged water area whose level rises with the progress
 * value. The wave animates only while progress is strictly between 0 and 100. The radius is half
 * the smaller side minus the border width.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形水波进度: 水位高度表示进度(0~100)
 */
public class WaveLoadingView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private int progressValue;
    private float phase;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#80f99e30"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.parseColor("#f99e30"));
    }

    /** @param progress 进度 0~100 */
    public void setProgressValue(int progress) {
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = Math.min(w, h) / 2f - borderPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;
        // The level runs from the bottom of the circle at 0 to the top at 100. For radius 100,
        // centre 100 and progress 25, it is 100 + 100 - 50 = 150.
        float level = cy + radius - 2 * radius * progressValue / 100f;
        float amplitude = radius / 12f;
        wavePath.reset();
        wavePath.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 2) {
            // One full sine period spans the diameter, sampled every 2 px and shifted by the phase
            // so the wave appears to move.
            double angle = (x - cx + radius) / (2 * radius) * 2 * Math.PI + phase;
            wavePath.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // The wave path is filled down to the bottom of the square; clipping to the circle trims
        // it to a round outline.
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
        // At 0 or 100, or while hidden, no further frame is requested, so the wave stays still
        // until the next invalidate.
        if (progressValue > 0 && progressValue < 100 && isShown()) {
            // 波浪流动
            phase += 0.15f;
            postInvalidateOnAnimation();
        }
    }
}
