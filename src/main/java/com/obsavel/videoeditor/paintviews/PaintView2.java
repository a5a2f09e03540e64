/*
 * A fixed-size drawing surface. Each touch stroke is drawn live into an off-screen bitmap and also
 * kept as a Path and Paint pair, so undo and redo can clear that bitmap and replay the strokes
 * that remain. The view, the stroke bitmap and snapshots all share the constructor's size, so
 * touch coordinates map one-to-one onto bitmap pixels. Each frame and each snapshot stacks the
 * background colour, the optional background image and the stroke layer, in that order. The
 * optional callback gets start() when a stroke begins and finish() when it ends.
 */
package com.obsavel.videoeditor.paintviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.videoeditor.n.Lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * 画板: 画笔/橡皮擦作画, 背景色/背景图, 撤销/重做, 截图
 */
public class PaintView2 extends View {
    /** 画笔 */
    private static final int PAINTER_PEN = 1;
    /** 橡皮擦 */
    private static final int PAINTER_ERASER = 2;

    private final int width;
    private final int height;
    /** 笔迹层(不含背景) */
    private final Bitmap strokeBitmap;
    private final Canvas strokeCanvas;
    /**
     * Already scaled to the size passed to setBackgroundBitmap, and drawn from the top-left
     * corner.
     */
    private Bitmap backgroundBitmap;
    private int backgroundColor = Color.WHITE;
    private int painterType = PAINTER_PEN;
    private int penColor = Color.BLACK;
    private int penSize = 10;
    private int eraserSize = 40;
    /**
     * strokes holds what is drawn, oldest first. redoStrokes holds undone strokes with the most
     * recently undone last, and it is emptied whenever a new stroke starts.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private Stroke currentStroke;
    private float lastX;
    private float lastY;
    private Lifecycle callBack;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    public PaintView2(Context context, int width, int height) {
        super(context);
        // Sizes are clamped to at least 1 because Bitmap.createBitmap rejects a zero or negative
        // width or height.
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        strokeBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
    }

    public void setCallBack(Lifecycle callBack) {
        this.callBack = callBack;
    }

    public void setBackGroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public int getBackGroundColor() {
        return backgroundColor;
    }

    public void setBackgroundBitmap(Bitmap bitmap, int w, int h) {
        // Scales to the caller's w and h, not to the view's size; null removes the background
        // image.
        backgroundBitmap = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, w, h, true);
        invalidate();
    }

    /**
     * Any value other than PAINTER_ERASER draws with the pen. Type, colour and size changes only
     * reach strokes started afterwards, because each stroke copies them into its own Paint, and
     * that Paint is also what undo and redo replay.
     */
    public void setCurrentPainterType(int type) {
        painterType = type;
    }

    public int getCurrentPainter() {
        return painterType;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenSize(int size) {
        penSize = size;
    }

    public void setEraserSize(int size) {
        eraserSize = size;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !redoStrokes.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // Moves the newest stroke to the redo list. The whole layer is then rebuilt, because a
            // bitmap cannot take back one stroke on its own.
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            redrawStrokes();
        }
    }

    public void redo() {
        if (canRedo()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            redrawStrokes();
        }
    }

    /** 背景色+背景图+笔迹合成的图片 */
    public Bitmap getSnapShoot() {
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawAll(new Canvas(snapshot));
        return snapshot;
    }

    private void drawAll(Canvas canvas) {
        // SRC replaces every pixel, so a translucent background colour is not blended over what
        // was there before.
        canvas.drawColor(backgroundColor, PorterDuff.Mode.SRC);
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }
        canvas.drawBitmap(strokeBitmap, 0, 0, null);
    }

    private void redrawStrokes() {
        // Clearing to transparent first keeps the layering right: eraser strokes only punch holes
        // in this layer, and the background shows through them.
        strokeBitmap.eraseColor(Color.TRANSPARENT);
        for (Stroke stroke : strokes) {
            strokeCanvas.drawPath(stroke.path, stroke.paint);
        }
        invalidate();
    }

    private Stroke newStroke() {
        Stroke stroke = new Stroke();
        Paint paint = stroke.paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (painterType == PAINTER_ERASER) {
            // CLEAR turns stroke pixels transparent, so erasing never touches the background
            // colour or image, which live outside the stroke bitmap.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(eraserSize);
        } else {
            paint.setColor(penColor);
            paint.setStrokeWidth(penSize);
        }
        return stroke;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs so the view always matches the bitmap size.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawAll(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = newStroke();
                currentStroke.path.moveTo(x, y);
                // 点一下也留下一个点
                currentStroke.path.lineTo(x + 0.1f, y);
                // The stroke joins the history as soon as the finger lands, and any undone strokes
                // become unreachable from then on.
                strokes.add(currentStroke);
                redoStrokes.clear();
                // The point goes straight into the bitmap for immediate feedback; the path, with
                // its tiny segment, is what undo and redo replay.
                strokeCanvas.drawPoint(x, y, currentStroke.paint);
                lastX = x;
                lastY = y;
                if (callBack != null) {
                    callBack.start();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                    // Only the new segment from the last point is drawn, so each move costs one
                    // line instead of redrawing the whole path.
                    strokeCanvas.drawLine(lastX, lastY, x, y, currentStroke.paint);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // finish() is called only when this view began a stroke, so each start() is
                // matched by at most one finish().
                if (currentStroke != null) {
                    currentStroke = null;
                    if (callBack != null) {
                        callBack.finish();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
