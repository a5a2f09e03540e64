/*
 * Holds one grid cell's image and text views; the constructor ignores its dialog argument.
 */
package com.obsavel.videoeditor.tool;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder{
    public ImageView imageView;

    public TextView textView;
    public  ItemViewHolder(GridDialog dialog){
        /* do-nothing */
    }
}
