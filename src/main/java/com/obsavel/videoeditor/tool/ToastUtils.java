/*
 * Shows two kinds of custom toast through one shared static Toast: an icon-plus-text toast and a
 * share-success card. Each method builds its view only when the shared toast cannot be reused for
 * its kind, then applies gravity, maps the duration argument the same way, and calls show.
 * toastText doubles as a marker of which view the toast holds: it is non-null after the icon toast
 * is built and null after the card toast is built.
 */
package com.obsavel.videoeditor.tool;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

public class ToastUtils {
    private static TextView toastText;

    private static Toast toast = null;

    public static void showIconToast(int iconId, int strId, int gravity, int duration) {
        // Rebuilt when no toast exists or the last one built was the card, which leaves toastText
        // null. iconId is applied only here, so while the icon view is reused, a different iconId
        // does not change the icon shown.
        if (toast == null || toastText == null) {
            LinearLayout layout =
                    (LinearLayout) LayoutInflater.from(VideoEditorApplication.getInstance())
                            .inflate(R.layout.layout_toast_style, null);
            toastText = (TextView) layout.findViewById(R.id.tv_toast_content);
            ImageView icon = new ImageView(VideoEditorApplication.getInstance());
            icon.setImageResource(iconId);
            // Index 0 places the icon before the layout's existing children, ahead of the text.
            layout.addView(icon, 0);
            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(layout);
        }
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }

        toastText.setText(VideoEditorApplication.getInstance().getResources().getString(strId));
        // 0 and 1 pass through as LENGTH_SHORT and LENGTH_LONG. Other values are milliseconds, and
        // anything above 3500 still maps to LENGTH_LONG, with no repeated showing.
        if (1 == duration || duration == 0) {
            toast.setDuration(duration);
        } else if (duration <= 2000) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else if (duration <= 3500) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }

        show();
    }

    public static void showFacebookShareToast(int gravity, int duration) {
        // A non-null toastText means the toast holds the icon view, so the card is built. Clearing
        // toastText makes the next icon call rebuild its own view. An existing card toast is
        // reused.
        if (toast == null || toastText != null) {
            toastText = null;
            CardView cardView =
                    (CardView) LayoutInflater.from(VideoEditorApplication.getInstance())
                            .inflate(R.layout.layout_custom_facebook_share_success_toast_style,
                                    null);

            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(cardView);

        }
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }

        if (1 == duration || duration == 0) {
            toast.setDuration(duration);
        } else if (duration <= 2000) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else if (duration <= 3500) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }

        show();
    }

    /**
     * Shows on the calling thread with no handoff to the main handler. Any exception is printed
     * and swallowed.
     */
    private static void show() {
        if (toast != null) {
            try {
                toast.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
