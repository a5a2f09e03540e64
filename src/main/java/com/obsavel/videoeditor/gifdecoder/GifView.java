/*
 * ImageView that plays a GIF. setGifImage reads the whole stream into memory and hands the bytes
 * to a GifDrawable, and setFixedSize replaces normal measuring with a fixed pixel size.
 */
package com.obsavel.videoeditor.gifdecoder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 播放GIF动画的View
 */
public class GifView extends ImageView {
    /**
     * -1 means unset; both values must be positive before onMeasure uses them.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    /** 解码方式; COVER: 先显示第一帧, 边解码边播放 */
    public enum GifImageType {
        COVER
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** 读入整个GIF流并开始播放 */
    public void setGifImage(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The stream is read to its end but is not closed here, so the caller still owns it.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            setImageDrawable(new GifDrawable(out.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type is ignored here; this method changes nothing.
     */
    public void setGifImageType(GifImageType type) {
        // GifDrawable总是先显示第一帧再继续播放, 即COVER方式
    }

    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setFixedSize(200, 0) does not count as a fixed size, so measuring falls back to the
        // normal path.
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
