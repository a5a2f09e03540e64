/*
 * A full-screen PopupWindow that shows a guide layout with one image loaded from the given URL.
 * The constructor builds the view first, then sets size, touch and focus behaviour and a
 * background, and finally attaches a click listener. A tap anywhere on the content dismisses it.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.image.ImageLoader;

public class EditGuidePopup extends PopupWindow {
    private View contentView;
    private Context context;
    private String imageUrl;

    public EditGuidePopup(Context context,String url) {
        super(context);
        this.context = context;
        this.imageUrl = url;

        // initView must run first because it creates contentView, which setContentView and
        // bindDismissListener both use.
        initView();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        // Lets the content view take focus in touch mode, so touch input reaches the popup's own
        // view.
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);

        // Turning clipping off lets the popup window extend past the screen bounds instead of
        // being squeezed inside them.
        setClippingEnabled(false);
        Bitmap tmp_bmp = null;
        // The background is a BitmapDrawable with no bitmap, so it is non-null but draws no image.
        BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(),tmp_bmp);
        setBackgroundDrawable(bmpDraw);
        bindDismissListener();
    }

    private void bindDismissListener() {
        // The listener sits on the root content view, so a tap anywhere on it closes the popup;
        // the isShowing check makes a second tap harmless.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (EditGuidePopup.this.isShowing())
                    EditGuidePopup.this.dismiss();
            }
        });
    }

    private void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_video_edit_guide, null);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        ImageView img_icon = (ImageView) contentView.findViewById(R.id.img_video_edit_icon);
        ViewGroup.LayoutParams para = img_icon.getLayoutParams();
        // The icon is a square a quarter of the display width minus 7 px; for example, a 1080 px
        // display gives 263 by 263.
        para.width = display.getWidth() / 4 - 7;
        para.height = display.getWidth() / 4 - 7;
        ImageLoader.getInstance(context).displayImage(imageUrl,img_icon,"hsview",true);
        img_icon.setLayoutParams(para);
    }
}
