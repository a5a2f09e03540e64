/*
 * A Button that draws its text in the bold style of the system sans-serif family, applied when it
 * is inflated from layout.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/** 使用Roboto粗体字体的Button */
public class RobotoBoldButton extends Button {
    public RobotoBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }
}
