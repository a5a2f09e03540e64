/*
 * Lazily created singleton that, once init receives an Application, builds eight ThemeInfo entries
 * by looking up resources named with a two-digit index, from MyTheme01 to MyTheme08. It keeps a
 * context on which setCurrentStyle applies the chosen style. Below API 23, init and resolveContext
 * start ThemeRelyActivity, which hands its own activity context back through setContext and
 * reapplies the current style before finishing. init has to run before getThemes returns a list,
 * and a context must be set before setCurrentStyle is called.
 */
package com.milelia.theme;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a reference to
     * a half-built object.
     */
    private static volatile ThemeManager instance;
    private List<ThemeInfo> themes;
    private Context context;
    private int currentStyle;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * load theme info
     */
    private void loadThemes() {
        // A fresh list replaces the old one on each call; with no context it stays empty rather
        // than null.
        themes = new ArrayList<>();
        // One entry per theme: the array length fixes the theme count, and only themes 01 and 04
        // are marked free.
        boolean[] isFrees = new boolean[]{true, false, false, true, false, false, false, false};
        if (context != null) {
            for (int i = 0; i < isFrees.length; i++) {
                String suffix = String.valueOf(i + 1);
                // Pads the index to two digits: i = 0 gives "01", and i = 9 would give "10", left
                // as is.
                if (suffix.length() < 2) {
                    suffix = "0" + suffix;
                }
                // getIdentifier returns 0 when no resource of that name and type exists, so a
                // missing asset yields a 0 id instead of an exception.
                int themeId = context.getResources().getIdentifier("MyTheme" + suffix, "style", context.getPackageName());
                int previewId1 = context.getResources().getIdentifier("img_preview_theme" + suffix + "_01", "drawable", context.getPackageName());
                int previewId2 = context.getResources().getIdentifier("img_preview_theme" + suffix + "_02", "drawable", context.getPackageName());
                int coverImage = context.getResources().getIdentifier("bg_cover_theme" + suffix, "drawable", context.getPackageName());
                int backIcon = context.getResources().getIdentifier("ic_back_theme" + suffix, "drawable", context.getPackageName());
                int themeColor = context.getResources().getIdentifier("preview_theme" + suffix, "color", context.getPackageName());
                int textcolor = context.getResources().getIdentifier("text_theme" + suffix, "color", context.getPackageName());
                // Shares the name "text_themeNN" with the text color above; only the resource type
                // tells them apart.
                int themeName = context.getResources().getIdentifier("text_theme" + suffix, "string", context.getPackageName());
                List<Integer> previewIds = new ArrayList<>();
                previewIds.add(previewId1);
                previewIds.add(previewId2);
                ThemeInfo themeInfo = buildTheme(themeId, coverImage, themeName, themeColor, backIcon, textcolor, previewIds, isFrees[i]);
                themes.add(themeInfo);
            }
        }
    }

    /**
     * Returns the singleton so calls can be chained. Below API 23 it also starts
     * ThemeRelyActivity, whose onCreate later replaces the stored application context with the
     * activity itself.
     */
    public ThemeManager init(Application context) {
        if (Build.VERSION.SDK_INT >= 23) {
            this.context = context;
        } else {
            this.context = context;

            try {
                Intent intent = new Intent(context, ThemeRelyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable e) {
            }
        }
        loadThemes();
        return instance;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    public List<ThemeInfo> getThemes() {
        return themes;
    }

    /**
     * On API 23+ it only fills in a missing context from the caller's application context. Below
     * 23, unless ThemeRelyActivity already supplied the context, it falls back to the application
     * context and relaunches that activity so the context gets replaced again.
     */
    public Context resolveContext(Context context) {
        if (Build.VERSION.SDK_INT >= 23 && this.context == null) {
            this.context = context.getApplicationContext();
        } else if (Build.VERSION.SDK_INT < 23) {
            if (this.context == null || !(this.context instanceof ThemeRelyActivity)) {
                this.context = context.getApplicationContext();
                Intent intent = new Intent(context.getApplicationContext(), ThemeRelyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            }
        }
        return this.context;
    }

    public int getCurrentStyle() {
        return currentStyle;
    }

    public void setCurrentStyle(int currentStyle) {
        this.currentStyle = currentStyle;
        // Applies the style to whichever context is held, the application or ThemeRelyActivity.
        context.setTheme(currentStyle);
    }

    private ThemeInfo buildTheme(int themeId, int coverImage, int themeName, int themeColor, int backIcon, int textcolor, List<Integer> previewIds, boolean isFree) {
        ThemeInfo themeInfo = new ThemeInfo();
        themeInfo.setThemeId(themeId);
        themeInfo.setCoverImage(coverImage);
        themeInfo.setThemeName(themeName);
        themeInfo.setThemeColor(themeColor);
        themeInfo.setThemeBackIcon(backIcon);
        themeInfo.setThemeTextColor(textcolor);
        themeInfo.setPreviewIds(previewIds);
        themeInfo.setFree(isFree);
        return themeInfo;

    }
}
