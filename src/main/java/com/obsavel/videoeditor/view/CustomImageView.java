/*
 * An ImageView that remembers how its picture was set and redraws from that record when drawing
 * fails. The source can be an ImageLoader with a path, start time and type, a Uri, a path, or a
 * resource id. The setters only record values. onDraw catches any Error or Exception from the
 * normal draw and calls reloadImage, which reissues the image from the first source available.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.tool.Logger;

public class CustomImageView extends ImageView {
    private Uri imageUri = null;
    private int imageResId = 0;
    private ImageLoader imageLoader = null;
    private String imagePath = null;
    private int startTime = 0;
    private String mediaType = null;
    /**
     * 强行刷新UI
     */
    private boolean forceRefresh = false;

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sources are tried in this order: the ImageLoader if set, then the path (or the Uri's path
     * when no path is set), then a positive resource id. A path that Tools.isImageFile accepts is
     * shown with setImageURI. Any other path is treated as a video and shown as a thumbnail, and
     * the image is left unchanged if no thumbnail can be made.
     */
    private void reloadImage() {
        Logger.info("CustomImageView",
                "CustomImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
        if (imageLoader != null) {
            imageLoader.displayImage(imagePath, startTime, this, mediaType, forceRefresh);
        } else if (imageUri != null || imagePath != null) {
            String imagePath = this.imagePath;
            if (imagePath == null) {
                imagePath = imageUri.getPath();
            }
            if (imagePath != null) {
                // 判断是否为图片文件
                if (Tools.isImageFile(imagePath)) {
                    setImageURI(imageUri);
                } else {
                    // 视频则生成缩略图
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                            imagePath, 1
                    );
                    if (bitmap != null) {
                        setImageBitmap(bitmap);
                    }
                }

            }
        } else if (imageResId > 0) {
            setImageResource(imageResId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A failed draw is not rethrown; whatever reloadImage sets is drawn on a later pass.
        try {
            super.onDraw(canvas);
        } catch (Error | Exception e) {
            // 如果出错，重新加载图片
            reloadImage();
        }
    }

    public void setForceRefreshUI(boolean forceRefreshUI) {
        this.forceRefresh = forceRefreshUI;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void setImageResource(int resId) {
        Logger.info("CustomImageView",
                "CustomImageView  -> setImageResource() resId:" + resId);
        // The id is recorded before it is displayed, so a later reload can restore it.
        // setImageResourceExt records an id without displaying it.
        setImageResourceExt(resId);
        super.setImageResource(resId);
    }

    public void setImageResourceExt(int resId) {
        Logger.info("CustomImageView",
                "CustomImageView  -> setImageResourceExt() resId:" + resId);
        imageResId = resId;
    }

    @Override
    public void setImageURI(Uri uri) {
        Logger.info("CustomImageView",
                "CustomImageView  -> setImageURI() uri:" + uri);
        // Follows the same pattern as setImageResource: the Uri is recorded first, then displayed.
        setImageUriExt(uri);
        super.setImageURI(uri);

    }

    public void setImageUriExt(Uri uri) {
        Logger.info("CustomImageView",
                "CustomImageView  -> setImageUriExt() uri:" + uri);
        imageUri = uri;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setType(String mediaType) {
        this.mediaType = mediaType;
    }
}
