/*
 * An image view measured as a square whose side is the width. It optionally reports the size to a
 * listener after each measure pass.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;

import com.obsavel.videoeditor.view.CustomImageView;

public class MyImageView extends CustomImageView {
    private OnMeasureListener measureListener;

    public MyImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 按宽度测量为正方形，并回调测得的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) gives the spec's size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int imageWidth = getMeasuredWidth();
        int imageHeight = getMeasuredHeight();
        int imageWidthMeasureSpec = MeasureSpec.makeMeasureSpec(imageWidth,
                MeasureSpec.EXACTLY);
        // Passes the exact width as both specs, so the parent class lays the view out as a square.
        // The listener still gets the height from the first measure, which may differ from the
        // width.
        super.onMeasure(imageWidthMeasureSpec, imageWidthMeasureSpec);
        if (measureListener != null) {
            measureListener.onMeasured(imageWidth, imageHeight);
        }
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.measureListener = onMeasureListener;
    }

    public interface OnMeasureListener {
        void onMeasured(int width, int height);
    }
}
