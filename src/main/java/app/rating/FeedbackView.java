/*
 * Feedback form built as a plain LinearLayout rather than a dialog. It inflates the same layout as
 * FeedbackDialog and wires it in its constructor. Both buttons end by calling
 * FloatWindowManager.removePromptWindow instead of dismissing anything. Submit first logs the text
 * as LIST_RATING_FEEDBACK_SENT, and empty text shows a toast instead.
 */
package app.rating;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;

import android.text.TextUtils;
import app.ads.EventLogger;
import app.ads.ResourceUtils;

public class FeedbackView extends LinearLayout {
    Context context;
    View contentView;


    public FeedbackView(Context context) {
        super(context);

        this.context = context;
        // Centers the inflated form, which is set narrower than the screen, inside this layout.
        this.setGravity(Gravity.CENTER);
        contentView = LayoutInflater.from(this.context)
                .inflate(R.layout.new1_dialog_feedback, null);
        this.addView(contentView);

        // Runs after inflation because setupViews looks up every widget in contentView.
        setupViews();
    }

    public void setupViews() {
        final LinearLayout containerLayout = contentView.findViewById(R.id.ll_container);
        // This uses the same 85% width rule as the dialog: a 720-pixel screen gives (int)(0.85 ×
        // 720) = 612 pixels.
        int containerWidth = (int) (0.85f * context.getResources().getDisplayMetrics().widthPixels);
        containerLayout.getLayoutParams().width = containerWidth;

        final EditText editText = contentView.findViewById(R.id.et_content);

        Button btnCancel = contentView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowManager.removePromptWindow(context);
            }
        });

        Button btnSubmit = contentView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text keeps the form open and only shows the feedback_no_text message.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastManager.show(ResourceUtils.getStringResource(context, "feedback_no_text"));
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("content", editText.getText().toString());
                EventLogger.logEvent2(context
                        , "LIST_RATING_FEEDBACK_SENT", bundle);
                FloatWindowManager.removePromptWindow(context);

            }
        });
    }
}
