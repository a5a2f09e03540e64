/*
 * Sets the status bar to the given colour darkened toward black; below Android 5.0 (API 21) it
 * returns at once, since Window.setStatusBarColor only exists from there on.
 */
package helper.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {

    /** Paints the status bar in color darkened by alpha (0: the color itself, 255: black). */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // a scales every channel, and the +0.5 rounds the result: alpha 51 gives 0.8, so red 201
        // becomes (int)(160.8 + 0.5) = 161.
        float a = 1 - alpha / 255f;
        int shaded = Color.argb(255, (int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5),
                (int) (Color.blue(color) * a + 0.5));
        Window window = activity.getWindow();
        // setStatusBarColor only shows when the window draws the system bar backgrounds and the
        // status bar is not translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(shaded);
    }
}
