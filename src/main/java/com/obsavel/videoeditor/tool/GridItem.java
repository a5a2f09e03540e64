/*
 * A mutable holder for one grid cell: its title, icon and index.
 */
package com.obsavel.videoeditor.tool;

import android.graphics.drawable.Drawable;

public class GridItem {
    public CharSequence title;
    public Drawable icon;
    public int index;
}
