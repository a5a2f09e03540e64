package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milelia.theme.ThemeManager;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.adapter.LanguageAdapter;
import com.obsavel.videoeditor.locale.LocaleManager;
import com.obsavel.videoeditor.locale.LocaleUtils;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;
import com.obsavel.videoeditor.windowmanager.SettingFragment;

import java.util.Locale;

/** The settings screen: the language picker above the settings list (SettingFragment). */
public class New1SettingActivity extends BaseActivity {
    /** The languages in LocaleUtils' index order; index 0 follows the system. */
    private static final String[] LANGUAGE_TAGS = {"", "en", "ar", "de", "es", "fr", "hi", "in", "it", "ja", "ko",
            "ms", "nl", "pt", "ru", "th", "tl", "tr", "vi", "zh-CN", "zh-TW"};
    private String[] languageNames;

    public static void start(Context context) {
        Intent intent = new Intent(context, New1SettingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int style = ThemeManager.getInstance().getCurrentStyle();
        if (style != 0) {
            setTheme(style);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new1_setting);
        languageNames = new String[LANGUAGE_TAGS.length];
        for (int i = 0; i < LANGUAGE_TAGS.length; i++) {
            Locale locale = i == 0 ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.forLanguageTag(LANGUAGE_TAGS[i]);
            languageNames[i] = locale.getDisplayName(locale);
        }
        ((TextView) findViewById(R.id.tv_setting_language)).setText(languageNames[LocaleUtils.getLanguageSetting(this)]);
        findViewById(R.id.ll_setting_language).setOnClickListener(v -> chooseLanguage());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_setting_container, new SettingFragment()).commit();
        }
    }

    private void chooseLanguage() {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        LanguageAdapter adapter = new LanguageAdapter(this, languageNames);
        adapter.setSelectedPosition(LocaleUtils.getLanguageSetting(this));
        list.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(list).show();
        adapter.setOnItemClickListener((view, index) -> {
            dialog.dismiss();
            adapter.setSelectedPosition(index);
            if (index == 0) {
                LocaleManager.getInstance(this).setLocale(Resources.getSystem().getConfiguration().getLocales().get(0));
            }
            LocaleUtils.setLanguage(this, index);
            LocaleUtils.setLanguageSaveFlag(this, true);
            // the home screen comes back in the new language
            Intent intent = new Intent(this, MainPagerActivity.class);
            intent.putExtra("isFromSettingLanguageActivity", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
