/*
 * A GifImageView whose height is its measured width times a ratio. A ratio of 0 keeps the parent's
 * measurement.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

public class GifScaleImageView extends GifImageView{
    private float ratio = 0;

    public GifScaleImageView(Context context) {
        super(context);
    }

    public GifScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GifScaleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio != 0) {
            int width = getMeasuredWidth();
            // Width 400 with ratio 0.5 gives a height of 200. setRatio does not request a layout,
            // so a new ratio takes effect at the next measure.
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
