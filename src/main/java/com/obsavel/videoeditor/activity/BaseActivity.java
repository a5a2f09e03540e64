package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /** The screen in front (the last one created or resumed); null once it is destroyed. */
    public static Context currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentContext = this;
    }

    @Override
    protected void onDestroy() {
        if (currentContext == this) {
            currentContext = null;
        }
        super.onDestroy();
    }
}
