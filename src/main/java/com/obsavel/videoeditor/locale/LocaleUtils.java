/*
 * Turns the saved language index into a Locale and applies it to the app. setLanguage stores the
 * index and calls updateResources, which resolves the locale and writes it into the application
 * Resources and the process defaults. resolveLocale maps known indices to fixed locales. Index 0
 * and unknown indices fall back to the system locale that saveSystemLocale last recorded in
 * LocaleManager, which is why refreshLocale records it first. wrapContext returns a context whose
 * configuration carries the resolved locale.
 */
package com.obsavel.videoeditor.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LocaleUtils {
    /**
     * 设置语言种类
     */
    public static void setLanguage(Context context, int languageIndex) {
        // The index must be saved before updateResources runs, because updateResources reads it
        // back through resolveLocale.
        LocaleManager.getInstance(context).saveLanguageIndex(context, languageIndex);
        updateResources(context);
    }

    /**
     * 根据保存的index获取对应的语言
     *
     * @param context Context
     * @return Locale
     */
    public static Locale resolveLocale(Context context) {
        Locale mLocale;
        int currType = LocaleManager.getInstance(context).loadLanguageIndex(context);
        // Each index maps to exactly one locale, for example 3 to Locale.GERMAN and 20 to
        // Locale.TRADITIONAL_CHINESE.
        switch (currType) {
            case 0:
                mLocale = getStoredLocale(context);
                break;
            case 1:
                mLocale = Locale.ENGLISH;
                break;
            case 8:
                mLocale = Locale.ITALIAN;
                break;
            case 12:
                mLocale = new Locale("nl");
                break;
            case 5:
                mLocale = Locale.FRENCH;
                break;
            case 4:
                mLocale = new Locale("es");
                break;
            case 7:
                mLocale = new Locale("in");
                break;
            case 19:
                mLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 20:
                mLocale = Locale.TRADITIONAL_CHINESE;
                break;
            case 10:
                mLocale = Locale.KOREAN;
                break;
            case 9:
                mLocale = Locale.JAPAN;
                break;
            case 17:
                mLocale = new Locale("tr");
                break;
            case 14:
                mLocale = new Locale("ru");
                break;
            case 11:
                mLocale = new Locale("ms");
                break;
            case 15:
                mLocale = new Locale("th");
                break;
            case 2:
                mLocale = new Locale("ar");
                break;
            case 3:
                mLocale = Locale.GERMAN;
                break;
            case 18:
                mLocale = new Locale("vi");
                break;
            case 13:
                mLocale = new Locale("pt");
                break;
            case 16:
                mLocale = new Locale("tl");
                break;
            case 6:
                mLocale = new Locale("hi");
                break;
            // Any index outside the listed cases is treated like 0 and follows the system locale.
            default:
                mLocale = getStoredLocale(context);
                break;
        }
        return mLocale;
    }

    /**
     * 获取系统的Locale
     *
     * @param context mContext
     * @return Locale
     */
    public static Locale getStoredLocale(Context context) {
        // Returns English if saveSystemLocale has not yet run in this process, because
        // LocaleManager keeps the locale only in memory.
        return LocaleManager.getInstance(context).getLocale();
    }

    /**
     * 更新语言，保存当前的系统语言
     *
     * @param context mContext
     */
    public static void refreshLocale(Context context) {
        // The system locale is captured first so that a follow-system index resolves to the
        // current device language in the steps after it.
        saveSystemLocale(context);
        wrapContext(context);
        updateResources(context);
    }

    /**
     * 保存系统语言，语言设为跟随系统时用
     *
     * @param context mContext
     */
    public static void saveSystemLocale(Context context) {
        Locale locale;
        // From Android N on, the first entry of the default LocaleList is the user's top preferred
        // language. Older levels offer only Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        Log.d("LocalManageUtil", locale.getLanguage());
        LocaleManager.getInstance(context).setLocale(locale);
    }

    /**
     * Changes the configuration object held by the application Resources and pushes it back with
     * updateConfiguration. On N and later it also sets the default LocaleList and Locale, so code
     * that reads the defaults sees the choice.
     */
    @SuppressWarnings("deprecation")
    public static void updateResources(Context context) {
        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale locale = resolveLocale(context);
        conf.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);

            context.getApplicationContext().createConfigurationContext(conf);
            Locale.setDefault(locale);
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * 应用用户选择语言
     *
     * @param context mContext
     * @return Context
     */
    public static Context wrapContext(Context context) {
        return applyLocale(context, resolveLocale(context));
    }

    public static int getLanguageSetting(Context context) {
        return LocaleManager.getInstance(context).loadLanguageIndex(context);
    }

    /**
     * Works on a copy of the current configuration. From Jelly Bean MR1 on, it returns a new
     * context built from the copy. Older levels update the given context's resources in place and
     * return that same context.
     */
    private static Context applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }

    /**
     * 本地保存语言设置标记
     *
     * @param context Context
     * @param save    boolean
     */
    public static void setLanguageSaveFlag(Context context, boolean save) {
        if (context == null) {
            return;
        }
        LocaleManager.getInstance(context).saveLanguageFlag(context, save);
    }
}
