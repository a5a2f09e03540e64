/*
 * Shows a feedback dialog sized to 85% of screen width. Submit logs the entered text as a
 * LIST_RATING_FEEDBACK_SENT event and closes the dialog; cancel only closes it. The base show must
 * run first because it inflates contentView, and the widgets are wired only after that.
 */
package app.rating;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import android.text.TextUtils;
import app.ads.EventLogger;

public class FeedbackDialog extends BaseDialog {
    public FeedbackDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return LayoutInflater.from(context)
                .inflate(R.layout.new1_dialog_feedback, null);
    }

    @Override
    public void show() {
        super.show();
        // contentView is null when the base show skipped building the dialog because the Activity
        // was finishing.
        if (contentView == null) {
            return;
        }
        final LinearLayout containerLayout = contentView.findViewById(R.id.ll_container);
        // For example, a 1080-pixel-wide screen gives a container of (int)(0.85 × 1080) = 918
        // pixels.
        int containerWidth = (int) (0.85f * context.getResources().getDisplayMetrics().widthPixels);
        containerLayout.getLayoutParams().width = containerWidth;

        final EditText editText = contentView.findViewById(R.id.et_content);

        Button btnCancel = contentView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btnSubmit = contentView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored: the dialog stays open and nothing is logged.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("content", editText.getText().toString());
                EventLogger.logEvent2(context
                        , "LIST_RATING_FEEDBACK_SENT", bundle);
                dialog.dismiss();

            }
        });
    }
}
