/*
 * A TextView that draws its text in the bold style of the system sans-serif family, applied when
 * it is inflated from layout.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** 使用Roboto粗体字体的TextView */
public class RobotoBoldTextView extends TextView {
    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }
}
