/*
 * Lets the user type a watermark's text, starting from the "text" extra. Text that is empty or
 * only whitespace is rejected with a toast and the screen stays open. Otherwise the text is
 * returned untrimmed with RESULT_OK and the screen finishes.
 */
package com.obsavel.cstwtmk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

/** Types the watermark's text: in "text", out "text" with RESULT_OK. */
public class InputTextActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_text);
        EditText editText = findViewById(R.id.et_content);
        editText.setText(getIntent().getStringExtra("text"));
        // Places the cursor after the pre-filled text.
        editText.setSelection(editText.getText().length());
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                Toast.makeText(this, R.string.editor_text_info2, Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("text", text));
            finish();
        });
    }
}
