package com.milelia.theme;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started briefly on devices below API 23 so that the theme manager holds an activity
 * context and the current style gets applied to it; finishes right away.
 */
public class ThemeRelyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, so that the style below is applied to this activity rather than the
        // previous context.
        ThemeManager.getInstance().setContext(this);
        ThemeManager.getInstance().setCurrentStyle(ThemeManager.getInstance().getCurrentStyle());
        finish();
    }
}
