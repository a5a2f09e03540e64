/*
 * Draws an image view whose picture is clipped to a circle, rounded rectangle or oval and outlined
 * with a coloured stroke. onDraw turns the current drawable into a bitmap and wraps it in a
 * clamped BitmapShader. computeImageMatrix positions that shader to match the view's scale type,
 * and the chosen shape is then filled with it. drawBorder strokes the same shape last, so the
 * outline sits over the image. fillPaint carries the shader from drawImageShader into
 * drawFillShape, so those two must run in that order. With onlyDrawBorder set, normal ImageView
 * drawing is kept and only the stroke is added.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The shape fields are protected and have no setters in this class, so subclasses assign them
 * directly.
 */
public abstract class BorderImageView extends AppCompatImageView {

    /**
     * 边框颜色
     */
    protected int borderColor;
    /**
     * 边框宽度
     */
    protected int borderWidth;
    /**
     * 圆角大小
     */
    protected int topLeftRadius;
    /**
     * Corner radii in pixels; each value is used for both the x and y radius of its corner.
     */
    protected int topRightRadius;
    protected int bottomRightRadius;
    protected int bottomLeftRadius;

    protected int borderInset;

    /**
     * 1 selects a circle, 2 a rounded rectangle and 3 an oval; any other value fills no shape and
     * strokes no border.
     */
    protected int shapeType;

    /**
     * When true the image is drawn the ordinary ImageView way, unclipped, and only the border is
     * added.
     */
    protected boolean onlyDrawBorder;
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Rebuilt on every draw from the bitmap current at that time.
     */
    private Shader shader;

    public BorderImageView(Context context) {
        super(context);
        initPaints(context);
    }

    private void initPaints(Context context) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (onlyDrawBorder) {
            super.onDraw(canvas);
        } else {
            Drawable drawable = getDrawable();
            // A BitmapDrawable's own bitmap is reused, while other drawables are rendered into a
            // new bitmap; with no drawable the result is null, the image steps are skipped and
            // only the border is drawn.
            Bitmap bitmap = drawableToBitmap(drawable);
            if (bitmap != null) {
                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();
                float height = getHeight();
                float width = getWidth();

                drawImageShader(canvas, bitmap, bitmapWidth, bitmapHeight, width, height);
                drawFillShape(canvas, width, height);
            }
        }
        // Runs in both branches and after the image, so the stroke covers the shape's edge.
        drawBorder(canvas);
    }

    /**
     * 绘制边框
     */
    private void drawBorder(Canvas canvas) {
        // A colour of 0 is fully transparent, so it is treated the same as having no border.
        if (borderWidth != 0 && borderColor != 0) {
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(borderColor);

            switch (shapeType) {
                case 1: // circle
                    // Integer arithmetic: for a 100x80 view with a 4 px border the radius is (80 -
                    // 4) / 2 = 38, so the centred stroke reaches exactly 40 px from the centre and
                    // fits the shorter side.
                    float radius = (Math.min(getWidth(), getHeight()) - borderWidth) / 2;
                    canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius, strokePaint);
                    break;
                case 2: // rounded rectangle
                    Path mPath = new Path();
                    RectF mRectF = new RectF();
                    // Insetting by half the stroke keeps the centred stroke inside the view;
                    // borderWidth / 2 is integer division, so a width of 5 insets by 2.
                    mRectF.left = borderWidth / 2;
                    mRectF.top = borderWidth / 2;
                    mRectF.right = getWidth() - borderWidth / 2;
                    mRectF.bottom = getHeight() - borderWidth / 2;
                    // Path.addRoundRect takes x and y radius pairs per corner, clockwise from
                    // top-left: top-left, top-right, bottom-right, bottom-left.
                    float[] rids = new float[8];
                    rids[0] = topLeftRadius;
                    rids[1] = topLeftRadius;
                    rids[2] = topRightRadius;
                    rids[3] = topRightRadius;
                    rids[4] = bottomRightRadius;
                    rids[5] = bottomRightRadius;
                    rids[6] = bottomLeftRadius;
                    rids[7] = bottomLeftRadius;
                    mPath.addRoundRect(mRectF, rids, Path.Direction.CW);
                    canvas.drawPath(mPath, strokePaint);
                    break;
                case 3: // oval
                    RectF arcRect = new RectF();
                    arcRect.left = borderWidth / 2;
                    arcRect.top = borderWidth / 2;
                    arcRect.right = getWidth() - borderWidth / 2;
                    arcRect.bottom = getHeight() - borderWidth / 2;
                    canvas.drawArc(arcRect, 0, 360, false, strokePaint);
                default:
                    break;
            }
        }
    }

    /**
     * 填充
     */
    private void drawFillShape(Canvas canvas, float width, float height) {
        RectF mRectF = new RectF();
        // The shader installed by drawImageShader is still on fillPaint, so the shape is painted
        // with the image's pixels; the colour only supplies full opacity.
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        switch (shapeType) {
            case 1: // circle
                // The circle is centred on the shorter side: for 100x80 with a 4 px border, diam =
                // 80, dw = 10, dh = 0, giving the rect 12, 2, 88, 78, a circle 76 px across.
                float diam = Math.min(width, height);
                float dw = (width - diam) / 2;
                float dh = (height - diam) / 2;
                mRectF.left = dw + borderWidth / 2;
                mRectF.top = dh + borderWidth / 2;
                mRectF.right = width - dw - borderWidth / 2;
                mRectF.bottom = height - dh - borderWidth / 2;
                canvas.drawArc(mRectF, 0, 360, true,
                        fillPaint);
                break;
            case 2: // rounded rectangle
                Path mPath = new Path();
                mRectF.left = borderWidth / 2;
                mRectF.top = borderWidth / 2;
                mRectF.right = width - borderWidth / 2;
                mRectF.bottom = height - borderWidth / 2;
                float[] rids = new float[8];
                rids[0] = topLeftRadius;
                rids[1] = topLeftRadius;
                rids[2] = topRightRadius;
                rids[3] = topRightRadius;
                rids[4] = bottomRightRadius;
                rids[5] = bottomRightRadius;
                rids[6] = bottomLeftRadius;
                rids[7] = bottomLeftRadius;
                mPath.addRoundRect(mRectF, rids, Path.Direction.CW);
                canvas.drawPath(mPath, fillPaint);
                break;
            case 3: // oval

                // The oval uses the whole view, inset by half the border as the stroke is, so fill
                // and outline line up.
                mRectF.left = borderWidth / 2;
                mRectF.top = borderWidth / 2;
                mRectF.right = width - borderWidth / 2;
                mRectF.bottom = height - borderWidth / 2;
                canvas.drawArc(mRectF, 0, 360, true,
                        fillPaint);
                break;
            default:
                break;
        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * Fills matrix so the bitmap lands where ImageView would place it for the current scale type.
     * setTranslate followed by preScale scales points first and then shifts them. For MATRIX, or
     * any type not listed, the matrix is left as passed in, which is identity when called from
     * drawImageShader.
     */
    public void computeImageMatrix(Matrix matrix, float imgWidth, float imgHeight, float width, float height) {
        float dx;
        float dy;
        float scaleWidth;
        float scaleHeight;
        ImageView.ScaleType scaleType = getScaleType();
        if (scaleType == ImageView.ScaleType.CENTER) {
            dx = (width - imgWidth) / 2F;
            dy = (height - imgHeight) / 2F;
            matrix.setTranslate(dx, dy);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // The larger scale covers the view: a 100x100 image in a 200x100 view gives scales 2
            // and 1, so it scales by 2 to 200x200 with dx = 0 and dy = -50, cropping top and
            // bottom.
            scaleWidth = width / imgWidth;
            scaleHeight = height / imgHeight;
            float maxScale = Math.max(scaleWidth, scaleHeight);
            float dx1 = (width - imgWidth * maxScale) / 2F;
            float dy1 = (height - imgHeight * maxScale) / 2F;
            matrix.setTranslate(dx1, dy1);
            matrix.preScale(maxScale, maxScale);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            scaleWidth = width / imgWidth;
            scaleHeight = height / imgHeight;
            float minScale = Math.min(scaleWidth, scaleHeight);
            // The scale is capped at 1, so small images are never enlarged: a 100x50 image in a
            // 300x300 view gives a minimum scale of 3, capped to 1, and is placed at (100, 125).
            float realScale = minScale > 1 ? 1 : minScale;
            float centerDx = (width - imgWidth * realScale) / 2F;
            float centerDy = (height - imgHeight * realScale) / 2F;
            matrix.setTranslate(centerDx, centerDy);
            matrix.preScale(realScale, realScale);
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            scaleWidth = width / imgWidth;
            scaleHeight = height / imgHeight;
            float minScale = Math.min(scaleWidth, scaleHeight);
            float realScale = minScale;
            float centerDx = (width - imgWidth * realScale) / 2;
            float centerDy = (height - imgHeight * realScale) / 2;
            matrix.setTranslate(centerDx, centerDy);
            matrix.preScale(realScale, realScale);
        } else if (scaleType == ImageView.ScaleType.FIT_END) {
            scaleWidth = width / imgWidth;
            scaleHeight = height / imgHeight;
            float minScale = Math.min(scaleWidth, scaleHeight);
            float realScale = minScale;
            // The whole leftover space goes before the image, aligning it to the right and bottom
            // edges.
            float centerDx = width - (imgWidth * realScale);
            float centerDy = height - (imgHeight * realScale);
            matrix.setTranslate(centerDx, centerDy);
            matrix.preScale(realScale, realScale);
        } else if (scaleType == ImageView.ScaleType.FIT_START) {
            scaleWidth = width / imgWidth;
            scaleHeight = height / imgHeight;
            float minScale = Math.min(scaleWidth, scaleHeight);
            float realScale = minScale;
            // No translation, so the scaled image stays at the top-left corner.
            matrix.setScale(realScale, realScale);
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            scaleWidth = width / imgWidth;
            scaleHeight = height / imgHeight;
            // Each axis is scaled on its own, so the aspect ratio is not kept.
            matrix.setScale(scaleWidth, scaleHeight);
        } else if (scaleType == ImageView.ScaleType.MATRIX) {

        }
    }

    private void drawImageShader(Canvas canvas, Bitmap bitmap, float bitmapWidth, float bitmapHeight, float width, float height) {
        // CLAMP repeats edge pixels wherever the placed image does not cover the shape, such as
        // the spare bands left by FIT_CENTER.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Matrix srcShaderMatrix = new Matrix();
        // Uses the bitmap's pixel size, which for a BitmapDrawable can differ from the drawable's
        // intrinsic size.
        computeImageMatrix(srcShaderMatrix, bitmapWidth, bitmapHeight, width, height);

        shader.setLocalMatrix(srcShaderMatrix);
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setShader(shader);

        canvas.drawPaint(fillPaint);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // Drawables that are not opaque need an alpha channel, so they get ARGB_8888; opaque ones
        // use the smaller RGB_565.
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                    Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the new bitmap exactly, so the drawable fills it with no scaling.
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setOnlyDrawBorder(boolean onlyDrawBorder) {
        this.onlyDrawBorder = onlyDrawBorder;
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

}
