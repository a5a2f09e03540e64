/*
 * Reads shape and border settings from R.styleable.CustomShapeImageView into fields inherited from
 * BorderImageView. Only the constructors that receive attributes read them.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class CustomShapeImageView extends BorderImageView {
    public CustomShapeImageView(Context context) {
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);
        // Defaults are shape 1, border color 0, zero border width and inset, and border-only
        // drawing set to true.
        shapeType = typedArray.getInt(8, 1);
        borderColor = typedArray.getColor(0, 0);
        borderWidth = typedArray.getDimensionPixelSize(1, 0);
        borderInset = typedArray.getDimensionPixelSize(7, 0);
        // A corner radius left unset reads as -1 and falls back to borderInset. With an inset of 8
        // px and no top-left value, topLeftRadius becomes 8.
        topLeftRadius = typedArray.getDimensionPixelSize(3, -1);
        topLeftRadius = topLeftRadius == -1 ? borderInset : topLeftRadius;
        topRightRadius = typedArray.getDimensionPixelSize(6, -1);
        topRightRadius = topRightRadius == -1 ? borderInset : topRightRadius;
        bottomRightRadius = typedArray.getDimensionPixelSize(5, -1);
        bottomRightRadius = bottomRightRadius == -1 ? borderInset : bottomRightRadius;
        bottomLeftRadius = typedArray.getDimensionPixelSize(2, -1);
        bottomLeftRadius = bottomLeftRadius == -1 ? borderInset : bottomLeftRadius;
        onlyDrawBorder = typedArray.getBoolean(4, true);
        // Recycling returns the TypedArray to its pool, so no attribute may be read after this
        // call.
        typedArray.recycle();
    }
}
