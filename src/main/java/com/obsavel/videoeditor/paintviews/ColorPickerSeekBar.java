/*
 * Maps a seek bar's progress onto a chain of colour ramps and reports the colour at each progress
 * change to one listener. The track is a left-to-right gradient of the same colour list, and the
 * maximum gives each of the seven segments 256 positions, so the drawn gradient lines up with what
 * colorAt returns. setProgressFromColor goes the other way, searching every position for the
 * nearest colour. All three SeekBar callbacks are passed on only when a listener is set.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 颜色选择条: 进度沿 黑-红-黄-绿-青-蓝-品红-白 渐变取色, 每段256级
 */
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};
    private static final int STEPS = 256;
    private OnColorChangeListener colorChangeListener;

    public interface OnColorChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 7 segments × 256 − 1 gives a maximum of 1791, so positions run 0..1791, 1792 in all.
        setMax((COLORS.length - 1) * STEPS - 1);
        GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS);
        track.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setProgressDrawable(track);
        // The bar listens to itself so it can turn progress into a colour before passing it on.
        setOnSeekBarChangeListener(this);
    }

    public void setOnColorSeekbarChangeListener(OnColorChangeListener l) {
        this.colorChangeListener = l;
    }

    /** 进度对应的颜色 */
    private static int colorAt(int progress) {
        // For example, progress 300 is segment 1 (red to yellow) with f = 44/255 ≈ 0.17. Progress
        // 255 ends segment 0 at pure red and 256 starts segment 1 at red again, so each boundary
        // colour appears twice; 1791 is segment 6 with f = 1, pure white.
        int segment = Math.min(progress / STEPS, COLORS.length - 2);
        // The offset inside a segment is 0..255, so f runs from exactly 0 to exactly 1.
        float f = (progress - segment * STEPS) / (float) (STEPS - 1);
        int from = COLORS[segment];
        int to = COLORS[segment + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    /** 把进度设到最接近给定颜色的位置 */
    public void setProgressFromColor(int color) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        // Linear scan of all 1792 positions by squared RGB distance, ignoring alpha; the strict
        // less-than keeps the lowest position on ties, so pure red lands on 255, not 256.
        for (int p = 0; p <= getMax(); p++) {
            int c = colorAt(p);
            int dr = Color.red(c) - Color.red(color);
            int dg = Color.green(c) - Color.green(color);
            int db = Color.blue(c) - Color.blue(color);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        setProgress(best);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged(seekBar, colorAt(progress), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (colorChangeListener != null) {
            colorChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (colorChangeListener != null) {
            colorChangeListener.onStopTrackingTouch(seekBar);
        }
    }
}
