/*
 * A TextView that draws its text in the system sans-serif-medium family at normal style, applied
 * when it is inflated from layout.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** 使用Roboto中等粗细字体的TextView */
public class RobotoMediumTextView extends TextView {
    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
