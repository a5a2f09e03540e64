/*
 * Lays out and draws a text watermark's title using the item's color, its size converted from sp,
 * and a 1 dp black shadow. Each setter writes the value back into the shared text item, updates
 * the paint and rebuilds the StaticLayout, so getWidth and getHeight match the latest text.
 */
package com.obsavel.cstwtmk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.videoeditor.util.DeviceUtil;

public class TextRenderer {
    public CustomWatermarkActivity.TextWatermarkItem textItem;
    private final TextPaint paint;
    private final Context context;
    private StaticLayout layout;

    public TextRenderer(Context context, CustomWatermarkActivity.TextWatermarkItem textItem) {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.context = context;
        this.textItem = textItem;
        // Size is stored in sp and converted with the display metrics, so it follows the system
        // font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textItem.textSize, context.getResources().getDisplayMetrics()));
        paint.setColor(textItem.textColor);
        paint.setShadowLayer(DeviceUtil.dipToPx(this.context, 1), 0.0f, 0.0f, Color.BLACK);
        rebuildLayout();
    }

    /**
     * Width is the text's own desired width truncated to int, so getWidth reports the text's width
     * and not that of any container.
     */
    private void rebuildLayout() {
        layout = new StaticLayout(textItem.titleName, paint,
                (int) Layout.getDesiredWidth(textItem.titleName, paint), Layout.Alignment.ALIGN_NORMAL, 1.0f,
                0.0f, false);
    }

    public void setTitleName(String titleName) {
        textItem.titleName = titleName;
        rebuildLayout();
    }

    public int getWidth() {
        return layout.getWidth();
    }

    /**
     * The item keeps the size in sp; only the paint gets pixels.
     */
    public void setTextSize(float textSize) {
        textItem.textSize = textSize;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        rebuildLayout();
    }

    public void setTextColor(int textColor) {
        textItem.textColor = textColor;
        paint.setColor(textColor);
        rebuildLayout();
    }

    public void draw(Canvas canvas) {
        layout.draw(canvas);
    }

    public int getHeight() {
        return layout.getHeight();
    }
}
