package com.obsavel.videoeditor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;

import c.e.a.b.c_2;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.callback.EmptyCallback;
import com.obsavel.videoeditor.util.ImageLoadConfig;

public class ImageDisplayHelper {
    public ImageDisplayHelper(
            Context context,
            Handler uiHandler,
            EmptyCallback loadingDataCallback
    ) {
        this.context = context;
        c_2.b_2 builder = new c_2.b_2();
        builder.d(true);
        builder.a(Bitmap.Config.RGB_565);
        builder.b(true);
        builder.a(true);
        c_2 options = builder.a();
        int throbberResId = R.drawable.ic_tool_image;
        ImageLoadConfig.buildOptions(throbberResId, true, true, true);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
    }

    public void refresh() {
    }

    public void setLoading(boolean loading) {
    }

    private Context context;

}
