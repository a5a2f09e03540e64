/*
 * Holds the app's language choice. A lazily created shared instance keeps the current Locale in
 * memory, English until setLocale changes it. The chosen language index and a save flag are stored
 * in the "language_setting" preferences file through Prefs.
 */
package com.obsavel.videoeditor.locale;

import android.content.Context;

import com.obsavel.videoeditor.tool.Prefs;

import java.util.Locale;

/**
 * 存储切换的语言的工具类
 */
public class LocaleManager {
    private static volatile LocaleManager instance;
    private Locale locale = Locale.ENGLISH;

    public LocaleManager(Context context) {

    }

    /**
     * Double-checked locking on the volatile field creates the instance once. The context is
     * passed to the constructor, which does not keep it.
     */
    public static LocaleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    instance = new LocaleManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 本地保存设置的语言index
     *
     * @param context   Context
     * @param dataIndex int
     */
    public void saveLanguageIndex(Context context, int dataIndex) {
        Prefs.putIntPrefWithFile(context, "language_setting", "language_select", dataIndex);
    }

    /**
     * 获取本地语言配置信息
     *
     * @param context Context
     * @return int
     */
    public int loadLanguageIndex(Context context) {
        // Returns 0 when no index has been saved.
        return Prefs.getIntPrefWithFile(context, "language_setting", "language_select", 0);
    }

    /**
     * 本地保存语言设置标记
     *
     * @param context Context
     * @param save    boolean
     */
    public void saveLanguageFlag(Context context, boolean save) {
        Prefs.putBooleanPrefWithFile(context, "language_setting", "language_save_flag", save);
    }


    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
