/*
 * Holds the Android resource ids that describe one selectable theme (style, name string, two
 * preview drawables, colors, back icon) together with a flag telling whether the theme is free;
 * ThemeManager fills each instance through the setters right after looking the ids up by name.
 */
package com.milelia.theme;

import java.util.List;

public class ThemeInfo {

    private int themeId;
    /**
     * Resource id of a string resource, not the text itself; resolve it through Resources before
     * showing it.
     */
    private int themeName;
    /**
     * Drawable resource ids; ThemeManager always puts two entries here, and either may be 0 if the
     * drawable does not exist.
     */
    private List<Integer> previewIds;
    private int themeColor;/*theme color*/
    private int themeTextColor;/*title text color*/
    private int themeBackIcon;/*back icon*/
    private boolean isFree;/*是否免费*/

    public int getThemeId() {
        return themeId;
    }

    public int getThemeName() {
        return themeName;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setThemeName(int themeName) {
        this.themeName = themeName;
    }


    public void setThemeTextColor(int themeTextColor) {
        this.themeTextColor = themeTextColor;
    }

    public void setCoverImage(int coverImage) {
    }

    @Override
    public String toString() {
        // Prints raw resource ids, so the output is only useful next to the generated R values.
        return "themeInfo[themeId:" + themeId + " previewIds:" + previewIds + " themeColor:" + themeColor + " themeTextColor:" + themeTextColor + " themeBackIcon:" + themeBackIcon
                +" themeName:" + themeName+" isFree:" +isFree+ "]";
    }

    public void setPreviewIds(List<Integer> previewIds) {
        this.previewIds = previewIds;
    }

    public void setThemeBackIcon(int themeBackIcon) {
        this.themeBackIcon = themeBackIcon;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }
}
