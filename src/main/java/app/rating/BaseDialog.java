/*
 * Wraps an Android Dialog whose content comes from a subclass's createView. Each show dismisses
 * any earlier dialog and builds a fresh dialog and view, but only while the context Activity is
 * not finishing. Subclasses read contentView after show to wire their widgets; it stays null if
 * the first show was skipped.
 */
package app.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;

public abstract class BaseDialog {
    protected Context context;
    protected Dialog dialog;
    protected View contentView;

    public BaseDialog(Context context) {
        this.context = context;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (((Activity) context) != null
                && !((Activity) context).isFinishing()) {
            contentView = createView();

            dialog = new Dialog(context);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            window.setContentView(contentView);
            // A BitmapDrawable with no bitmap draws nothing, so only the inflated layout is
            // visible.
            window.setBackgroundDrawable(new BitmapDrawable());
            dialog.show();
        }
    }

    public abstract View createView();

}
