/*
 * Models one editable text or bitmap element on a puzzle view, placed by matrix. Each setMatrix
 * call maps the four content corners into points and rebuilds control hit rectangles centred on
 * them: delete top-left, drag top-right, mirror bottom-left, rotate or scale bottom-right. draw
 * chooses a path by drawMode and paints controls only while the host reports this item as active.
 * hitTest checks the control rectangles, then the transformed content, and reports a double tap
 * for two taps within 500 ms. The host must be set before anything reads its view or activity.
 */
package com.obsavel.videoeditor.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PuzzleItem {
    public int subType;
    public int type;
    // element width and height taken from the bounds
    public int width;
    public int height;
    /**
     * The bitmap is drawn padding / 2 pixels in from the content rectangle's top-left, so 10
     * pixels with the default.
     */
    public int padding = 20;
    /**
     * Number of text lines; the constructor multiplies the row height by it to size the text
     * rectangle for most types.
     */
    public int lineCount = 1;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Content size in unmapped units; stays -1 until setText accepts a non-empty text.
     */
    private int contentWidth = -1;
    private int contentHeight = -1;
    private RectF dragRect;
    public boolean locked;
    private boolean selectable = true;

    public boolean active = true;
    public boolean visible;

    private boolean enabled = true;
    private boolean editable = true;
    public List<String> textLines = new ArrayList<String>();

    public float rotation = 0.0f;

    public FreePuzzleView.CellList getHost() {
        return host;
    }

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private FreePuzzleView.CellList host;
    private boolean showBorder = true;
    private ItemListener listener;

    private RectF contentRect;
    private RectF deleteRect;
    private RectF scaleRect;
    /**
     * Selects the draw path: 0 bitmap, 1 selection border, 2 text; the constructor sets 1.
     */
    public int drawMode = -1;

    private RectF rotateRect;
    private float[] points;
    /**
     * -1 means not yet measured; both values are cached after the first lookup.
     */
    int statusBarHeight = -1;
    int toolbarTop = -1;
    /**
     * Time of the last tap with index 0, used for double-tap detection in hitTest.
     */
    private long lastClickTime;
    private Paint textPaint;
    public String text;
    public int index;
    private boolean disabled = false;

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public RectF getTextRect() {
        return textRect;
    }

    private RectF textRect;

    public int getContentHeight() {
        return contentHeight;
    }

    public PointF getCenter() {
        return getCenterOf(matrix);
    }

    public int getToolbarTop() {
        checkTokenList();
        // Computed once: the visible frame's top plus the status bar height plus 35, e.g. 60 + 60
        // + 35 = 155 when both reads give 60.
        if (toolbarTop == -1) {
            Rect rectangle = new Rect();
            Window window = host.getActivity().getWindow();

            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            this.toolbarTop = rectangle.top;
            // Add the status bar height plus a fixed offset
            this.toolbarTop += getStatusBarHeight() + 35;
        }

        return this.toolbarTop;
    }

    /**
     * The control rectangle getters recompute first, so they reflect the current matrix and host
     * bitmaps.
     */
    public RectF getDeleteRect() {
        this.updatePoints();
        return deleteRect;
    }

    public RectF getDragRect() {
        this.updatePoints();
        return this.dragRect;
    }

    /**
     * Width and height come from the top-left and bottom-right mapped corners, so an unrotated 200
     * x 100 item gives [200, 100]; under rotation they are the diagonal's horizontal and vertical
     * spans.
     */
    public int[] getSize() {
        this.updatePoints();
        int[] thisSize = new int[2];
        thisSize[0] = (int) Math.abs(points[6] - points[0]);
        thisSize[1] = (int) Math.abs(points[7] - points[1]);
        return thisSize;
    }

    public float[] getPoints() {
        return points;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public RectF getMirrorRect() {
        return mirrorRect;
    }

    private RectF mirrorRect;

    public RectF getRotateRect() {
        this.updatePoints();
        return this.rotateRect;
    }

    public Matrix getSavedMatrix() {
        return savedMatrix;
    }

    public RectF getScaleRect() {
        this.updatePoints();
        return scaleRect;
    }

    public int getStatusBarHeight() {
        if (statusBarHeight == -1) {
            Rect rectangle = new Rect();
            Window window = host.getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            this.statusBarHeight = rectangle.top;

            // When the frame top is 0 the height is read by reflection from the platform's
            // internal dimension resource; if that fails the cached value stays 0.
            if (statusBarHeight == 0) {
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object object = c.newInstance();
                    int x = Integer.parseInt(c.getField("status_bar_height").get(object).toString());
                    this.statusBarHeight = host.getActivity().getResources().getDimensionPixelSize(x);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return this.statusBarHeight;
    }

    /**
     * Axis-aligned box around the transformed content; for a rotated item it is larger than the
     * content itself.
     */
    public RectF getMappedBounds() {
        RectF bound = new RectF(0, 0, this.contentWidth, this.contentHeight);
        matrix.mapRect(bound);
        return bound;
    }

    /**
     * Disabling overrides selectable: enabled false always gives false.
     */
    public boolean isSelectable() {
        return enabled ? this.selectable : false;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public interface ItemListener {
        void onChanged(PuzzleItem item);

        void onDoubleClick(PuzzleItem item);
    }

    /**
     * Corner order in points is top-left, top-right, bottom-left, bottom-right, as x,y pairs
     * mapped through matrix.
     */
    public float[] updatePoints() {
        points = new float[]{

                0f, 0f,

                this.contentWidth, 0f,

                0f, this.contentHeight,

                this.contentWidth, this.contentHeight};

        matrix.mapPoints(points);


        // Fallback control sizes used when the host view or one of its bitmaps can't be read;
        // values already read before a failure are kept.
        int deleteWidth = 48;
        int deleteHeight = 48;
        int scaleWidth = 48;
        int scaleHeight = 48;
        int dragNormalWidth = 48;
        int dragNormalHeight = 48;
        int mirrorWidth = 48;
        int mirrorHeight = 48;
        int rotateWidth = 48;
        int rotateHeight = 48;
        try {
            deleteWidth = this.getHost().getView().getDeleteBitmap().getWidth();
            deleteHeight = this.getHost().getView().getDeleteBitmap().getHeight();
            scaleWidth = this.getHost().getView().getScaleBitmap().getWidth();
            scaleHeight = this.getHost().getView().getScaleBitmap().getHeight();
            dragNormalWidth = this.getHost().getView().getDragNormalBitmap().getWidth();
            dragNormalHeight = this.getHost().getView().getDragNormalBitmap().getHeight();
            mirrorWidth = this.getHost().getView().getMirrorBitmap().getWidth();
            mirrorHeight = this.getHost().getView().getMirrorBitmap().getHeight();
            rotateWidth = this.getHost().getView().getRotateBitmap().getWidth();
            rotateHeight = this.getHost().getView().getRotateBitmap().getHeight();

        } catch (Exception e) {
            // sizes not read yet keep the default of 48
        }
        // Each control rectangle is centred on its corner, e.g. top-left at (100, 50) with a 48 x
        // 48 bitmap gives (76, 26, 124, 74); the halves use integer division.
        float deleteX = points[0] - deleteWidth / 2;
        float deleteY = points[1] - deleteHeight / 2;


        this.deleteRect = new RectF(deleteX, deleteY, deleteX + deleteWidth, deleteY + deleteHeight);

        // A (-1,-1,-1,-1) rectangle is empty, so RectF.contains is false for it and the control
        // can't be hit.
        if (this.disabled) {
            this.deleteRect = new RectF(-1, -1, -1, -1);
        }

        float mirrorX = points[4] - mirrorWidth / 2;
        float mirrorY = points[5] - mirrorHeight / 2;

        this.mirrorRect = new RectF(mirrorX, mirrorY, mirrorX + mirrorWidth, mirrorY + mirrorHeight);
        if (this.disabled) {
            this.mirrorRect = new RectF(-1, -1, -1, -1);
        }
        float rotateX = points[6] - rotateWidth / 2;
        float rotateY = points[7] - rotateHeight / 2;

        this.rotateRect = new RectF(rotateX, rotateY, rotateX + rotateWidth, rotateY + rotateHeight);
        // Rotate and scale share the bottom-right corner; type 5 gets scale only and every other
        // type gets rotate only.
        if (this.disabled || this.type == 5) {
            this.rotateRect = new RectF(-1, -1, -1, -1);
        }

        float scaleX = points[6] - scaleWidth / 2;
        float scaleY = points[7] - scaleHeight / 2;

        this.scaleRect = new RectF(scaleX, scaleY, scaleX + scaleWidth, scaleY + scaleHeight);
        if (this.disabled || this.type != 5) {
            this.scaleRect = new RectF(-1, -1, -1, -1);
        }

        float dragNormalX = points[2] - dragNormalWidth / 2;
        float dragNormalY = points[3] - dragNormalHeight / 2;

        this.dragRect = new RectF(dragNormalX, dragNormalY, dragNormalX + dragNormalWidth, dragNormalY + dragNormalHeight);
        // Drag has no hit area for type 3 or subType 1, matching drawControls, which draws no drag
        // button for them.
        if (this.disabled || this.type == 3 || this.subType == 1) {
            this.dragRect = new RectF(-1, -1, -1, -1);
        }
        return points;
    }

    public static final Paint bitmapPaint = new Paint();
    public static final Paint borderPaint;
    public static final Paint overlayPaint;

    /**
     * Same result as getMappedBounds; hitTest uses it as its coarse first test.
     */
    public RectF getTransformedBounds() {
        RectF bound = new RectF(0, 0, this.contentWidth, this.contentHeight);
        matrix.mapRect(bound);
        return bound;
    }

    public void notifyChanged() {
        if (this.listener != null) {
            this.listener.onChanged(this);
        }
    }

    ;

    public void saveMatrix() {
        this.savedMatrix.set(matrix);
    }

    /**
     * Empty or null text returns at once and leaves size, points and contentRect unchanged.
     */
    public void setText(String text, RectF rectF) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // An existing textRect wins over rectF; setTextWithRect assigns textRect first, so its
        // rectangle is the one used.
        if (this.textRect == null) {
            this.textRect = rectF;
        }

        float maxLineWidth = this.textRect.width();

        if (text == null) {
            throw new NullPointerException("text cannot be null");
        }

        if (text.length() == 0) {
            return;
        }

        this.text = text;
        // Content size follows the text rectangle, and points are reset to the unmapped corners,
        // which match the mapped ones only while matrix is identity, as after setTextWithRect.
        this.contentWidth = (int) this.textRect.width();
        this.contentHeight = (int) this.textRect.height();

        this.contentRect = new RectF(0, 0, this.contentWidth, this.contentHeight);
        points = new float[]{

                0f, 0f,

                this.contentWidth, 0f,

                0f, this.contentHeight,

                this.contentWidth, this.contentHeight};

        if (textListener != null) {
            textListener.onTextChanged(text);
        }
    }

    ;

    public interface TextListener {
        public void onTextChanged(String newText);
    }

    ;

    public interface FontSpec {
    }

    ;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    static {
        // Paints shared by every item; the constructor also changes borderPaint's stroke width for
        // each handled type, so the last such item built sets it for all.
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(0xff0000ff);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3.0f);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(Color.parseColor("#5eff2d6f"));
    }

    /**
     * Draws text below the toolbar: the item matrix is shifted down by getToolbarTop and replaces
     * the canvas matrix, so the host activity must be available.
     */
    private void drawTextContent(Canvas canvas) {
        canvas.save();

        Matrix saved = new Matrix();
        saved.set(matrix);

        saved.postTranslate(0, getToolbarTop());

        canvas.setMatrix(saved);

        // Text and its border are drawn only for the active cell.
        if (host.isActiveCell(PuzzleItem.this)) {
            canvas.drawRect(contentRect, borderPaint);

            // draw text content here
            if (this.text != null) {
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, contentRect.left + padding / 2, contentRect.top + padding / 2, textPaint);
                }
                textPaint.setTextAlign(Paint.Align.CENTER);

                float xOffset =
                        (contentRect.right - contentRect.left) / 2.0f;
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // The baseline is placed so ascent and descent straddle the middle, e.g. height
                // 100, ascent -40, descent 10 gives 50 + 15 = 65.
                float yOffset =
                        (contentRect.bottom - contentRect.top) / 2.0f
                                - (fontMetrics.ascent + fontMetrics.descent) / 2.0f;

                canvas.drawText(
                        this.text,
                        xOffset + contentRect.left,
                        yOffset + contentRect.top,
                        textPaint);
            }
        }

        canvas.restore();
    }

    private TextListener textListener;


    /**
     * Resets matrix to identity before setting text, so the item starts at the origin of its
     * rectangle's coordinates.
     */
    public void setTextWithRect(String text, RectF rectF) {
        this.textRect = rectF;

        setMatrix(new Matrix());

        setText(text, rectF);
    }

    ;

    /**
     * Invisible items draw nothing, controls included. The showBorder argument is only passed on
     * to drawControls; the field of the same name decides whether controls are drawn.
     */
    public void draw(Canvas canvas, Bitmap bitmap, boolean showBorder) {

        if (!this.visible) {
            return;
        }

        // drawMode 1 needs text and 0 needs a bitmap; when neither applies, mode 2 is the only
        // other case drawn.
        if (this.text != null && this.drawMode == 1) {
            drawSelectionBorder(canvas);
        } else if (bitmap != null && this.drawMode == 0) {
            this.bitmap = bitmap;
            drawImage(canvas);
        } else {
            if (this.drawMode == 2) {
                drawTextContent(canvas);
            }
        }

        if (this.host.isActiveCell(this) && this.showBorder) {
            drawControls(canvas, showBorder);
        }
    }

    ;

    MatrixListener matrixListener;

    public interface MatrixListener {
        public void onMatrixChanged(float[] points, Matrix matrix);
    }

    ;


    public void setScale(float scaleX, float scaleY) {
    }

    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * needFlushParent decides whether the pending matrixListener hears the current points; once
     * points exist the listener is cleared either way, so it fires at most once per
     * setMatrixListener.
     */
    private void drawControls(Canvas canvas, boolean needFlushParent) {
        canvas.save();

        if (this.matrixListener != null && points != null) {
            if (needFlushParent) {
                this.matrixListener.onMatrixChanged(points, getMatrix());
            }

            this.matrixListener = null;
        }

        // Locked items draw no controls.
        if (locked) {
            return;
        }

        // In select mode only the drag-select button is shown, at the top-right corner.
        if (this.getHost().getView().isSelectMode) {
            if (!this.disabled && this.type != 3 && this.subType != 1) {
                Bitmap dragNormalBitmap = this.getHost().getView().getDragSelectBitmap();
                int negativeOffsetX = -(dragNormalBitmap.getWidth() / 2);
                int negativeOffsetY = -(dragNormalBitmap.getHeight() / 2);

                float dragNormalX = points[2] + negativeOffsetX;
                float dragNormalY = points[3] + negativeOffsetY;

                Matrix dragNormalMatrix = new Matrix();
                dragNormalMatrix.setTranslate(dragNormalX, dragNormalY);

                canvas.drawBitmap(dragNormalBitmap, dragNormalMatrix, bitmapPaint);
            }
        } else {

            // Outside select mode: scale for type 5, drag unless type 3 or subType 1, delete
            // unless type 3, rotate unless type 5, each centred on its corner like the hit
            // rectangles.
            if (!this.disabled && this.type == 5) {
                Bitmap scaleBitmap = this.getHost().getView().getScaleBitmap();
                int scaleWidthOffset = -(scaleBitmap.getWidth() / 2);
                int scaleHeightOffset = -(scaleBitmap.getHeight() / 2);

                float scaleX = points[6] + scaleWidthOffset;
                float scaleY = points[7] + scaleHeightOffset;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setTranslate(scaleX, scaleY);

                canvas.drawBitmap(scaleBitmap, scaleMatrix, bitmapPaint);
            }

            if (!this.disabled && this.type != 5 && this.type != 3) {
                Bitmap mirrorNormalBitmap = this.getHost().getView().getMirrorBitmap();
                int mirrorWidthOffset = -(mirrorNormalBitmap.getWidth() / 2);
                int mirrorHeightOffset = -(mirrorNormalBitmap.getHeight() / 2);

                float mirrorX = points[4] + mirrorWidthOffset;
                float mirrorY = points[5] + mirrorHeightOffset;

                Matrix mirrorMatrix = new Matrix();
                mirrorMatrix.setTranslate(mirrorX, mirrorY);

                // the mirror button is not drawn
            }
            if (!this.disabled && this.type != 3 && this.subType != 1) {
                Bitmap dragNormalBitmap = this.getHost().getView().getDragNormalBitmap();
                int negativeOffsetX = -(dragNormalBitmap.getWidth() / 2);
                int negativeOffsetY = -(dragNormalBitmap.getHeight() / 2);

                float dragNormalX = points[2] + negativeOffsetX;
                float dragNormalY = points[3] + negativeOffsetY;

                Matrix dragNormalMatrix = new Matrix();
                dragNormalMatrix.setTranslate(dragNormalX, dragNormalY);

                canvas.drawBitmap(dragNormalBitmap, dragNormalMatrix, bitmapPaint);
            }
            if (!this.disabled && this.type != 3) {
                Bitmap deleteBitmap = this.getHost().getView().getDeleteBitmap();
                int deleteX = -(deleteBitmap.getWidth() / 2);
                int deleteY = -(deleteBitmap.getHeight() / 2);

                float deleteButtonX = points[0] + deleteX;
                float deleteButtonY = points[1] + deleteY;

                Matrix dragNormalMatrix = new Matrix();
                dragNormalMatrix.setTranslate(deleteButtonX, deleteButtonY);

                canvas.drawBitmap(deleteBitmap, dragNormalMatrix, bitmapPaint);
            }

            if (!this.disabled && this.type != 5) {
                Bitmap rotateBitmap = this.getHost().getView().getRotateBitmap();
                int negativeOffsetX = -(rotateBitmap.getWidth() / 2);
                int negativeOffsetY = -(rotateBitmap.getHeight() / 2);

                float rotateButtonX = points[6] + negativeOffsetX;
                float rotateButtonY = points[7] + negativeOffsetY;

                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setTranslate(rotateButtonX, rotateButtonY);

                canvas.drawBitmap(rotateBitmap, rotateMatrix, bitmapPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Shifts the current placement so that, from an identity matrix, the content centre lands on
     * (x, y): a 200 x 100 item moved to (300, 300) gets its top-left at (200, 250).
     */
    public void translate(int x, int y) {
        saveMatrix();
        Matrix m = new Matrix(getSavedMatrix());
        m.postTranslate(x - this.contentWidth / 2, y - this.contentHeight / 2);

        setMatrix(m);
    }

    /**
     * Copies the values, so later edits to the argument don't move the item, then refreshes points
     * and hit rectangles.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        updatePoints();
    }

    /**
     * Draws the content outline in item coordinates; in select mode a tinted overlay is added on
     * top.
     */
    private void drawSelectionBorder(Canvas canvas) {
        canvas.save();

        Matrix saved = new Matrix();
        saved.set(matrix);

        canvas.setMatrix(saved);

        if (this.host.isActiveCell(this) && !this.locked) {
            canvas.drawRect(contentRect, borderPaint);

            if (this.host != null && this.host.getView() != null) {
                if (this.host.getView().isSelectMode) {
                    canvas.drawRect(contentRect, overlayPaint);
                }

                // Invalidating on every such draw requests another frame while this item stays
                // active and unlocked.
                this.host.getView().invalidate();
            }
        }

        canvas.restore();
    }

    /**
     * Centre of the mapped bounding box; an affine map keeps a rectangle's image symmetric, so
     * this is also the mapped centre of the content.
     */
    public PointF getCenterOf(Matrix matrix) {
        RectF bound = new RectF(0, 0, this.contentWidth, this.contentHeight);
        matrix.mapRect(bound);
        return new PointF(bound.centerX(), bound.centerY());
    }

    /**
     * Size of the bounding box, e.g. a 100 x 100 item rotated 45 degrees gives about 141 x 141.
     */
    public PointF getDisplaySize() {
        return getScaledSize(matrix);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // a cell dropped without a place of its own is centred again on layout
    private boolean dropUp;

    public void setDropUp(boolean dropUp) {
        this.dropUp = dropUp;
    }

    public boolean isCenterOnLayout() {
        return dropUp;
    }

    ;

    /**
     * Corners are joined top-left, top-right, bottom-right, bottom-left so the outline follows the
     * edges instead of crossing a diagonal.
     */
    private void drawImage(Canvas canvas) {
        canvas.save();

        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        if (this.host.isActiveCell(this) && this.showBorder) {
            Path srcPath = new Path();
            srcPath.moveTo(points[0], points[1]);
            srcPath.lineTo(points[2], points[3]);
            srcPath.lineTo(points[6], points[7]);
            srcPath.lineTo(points[4], points[5]);
            srcPath.close();

            canvas.drawPath(srcPath, borderPaint);
            drawControls(canvas, true);
        }
    }

    private PointF center;

    /**
     * A hit on any control rectangle returns true even when the item is not enabled. Otherwise the
     * point must lie in the bounding box and pass two edge tests; center is stored here because
     * isOnSameSide reads it.
     */
    public boolean hitTest(PointF hitPoint, int index, boolean tap) {
        RectF bound = getTransformedBounds();
        this.updatePoints();
        if (rotateRect.contains(hitPoint.x, hitPoint.y)) {
            return true;
        }
        if (deleteRect.contains(hitPoint.x, hitPoint.y)) {
            return true;
        }
        if (mirrorRect.contains(hitPoint.x, hitPoint.y)) {
            return true;
        }
        if (dragRect.contains(hitPoint.x, hitPoint.y)) {
            return true;
        }

        if (bound.contains(hitPoint.x, hitPoint.y)) {
            center = new PointF();
            center.set((bound.right + bound.left) / 2, (bound.bottom + bound.top) / 2);

            PointF arg1 = new PointF(points[0], points[1]);
            PointF arg2 = new PointF(points[2], points[3]);
            PointF arg3 = new PointF(points[4], points[5]);


            // The two tests use the top edge (arg1 to arg2) and the left edge (arg1 to arg3).
            if (this.isOnSameSide(hitPoint, arg1, arg2) && this.isOnSameSide(hitPoint, arg1, arg3)) {
                // Only index 0 counts toward double taps; the time is recorded on every such hit,
                // so a third quick tap fires again.
                if (index == 0) {
                    Logger.info(null, "time Interval:" + (System.currentTimeMillis() - this.lastClickTime));
                    if (System.currentTimeMillis() - this.lastClickTime < 500) {
                        if (this.listener != null) {
                            Logger.info(null, "double click");
                            this.listener.onDoubleClick(this);
                        }
                    }
                    this.lastClickTime = System.currentTimeMillis();
                }
                return this.enabled;
            }
        }
        return false;
    }

    /**
     * Returns true if the point lies on the same side of the line through arg1 and arg2 as the center.
     */
    private boolean isOnSameSide(PointF lineNeg, PointF arg1, PointF arg2) {
        float x = arg1.x - arg2.x;
        float y = arg1.y - arg2.y;

        // A nearly horizontal or vertical edge (coordinate difference under 0.1) passes, so an
        // unrotated item is decided by the bounding box alone.
        if (Math.abs(x) < 0.1 || Math.abs(y) < 0.1) {
            return true;
        }

        float k = (arg1.y - arg2.y) / (arg1.x - arg2.x);
        float b = arg1.y - k * arg1.x;

        // Line from center through the point; if it is nearly parallel to the edge, the point also
        // counts as inside.
        float k2 = (center.y - lineNeg.y) / (center.x - lineNeg.x);
        float b2 = center.y - k2 * center.x;

        if (Math.abs(k2 - k) < 0.1) {
            return true;
        }

        PointF intersection = new PointF();
        intersection.x = (b2 - b) / (k - k2);
        intersection.y = k * intersection.x + b;

        // Inside when the point is nearer to center than where that line meets the edge. Example:
        // edge y = x, center (0, 4), point (1, 3) gives slope -1, intersection (2, 2), squared
        // distances 2 and 8, so true.
        if (Math.pow(lineNeg.x - center.x, 2) + Math.pow(lineNeg.y - center.y, 2) <
                Math.pow(intersection.x - center.x, 2) + Math.pow(intersection.y - center.y, 2)) {
            return true;
        }

        return false;
    }

    ;


    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }

    ;


    /**
     * Looks the typeface up by name through the application; textPaint must already exist, which
     * the constructor ensures.
     */
    public void setTypeface(FontSpec fontSpec, String theFont) {
        this.textPaint.setTypeface(VideoEditorApplication.getFontTypeface(theFont));

    }

    ;

    public void setTextColor(int colorRGB) {
        this.textPaint.setColor(colorRGB);
    }

    ;

    public void setTextSize(float textSize) {
        this.textPaint.setTextSize(textSize);
    }

    ;

    /**
     * Fails fast when no host is attached, before the window is read.
     */
    private void checkTokenList() {
        if (host == null) {
            throw new NullPointerException("tokenList is required");
        }
    }

    /**
     * Default text paint: 50 px, black, antialiased; setTextColor and setTextSize change it later.
     */
    private void initTextPaint() {
        this.textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.BLACK);
    }

    /**
     * bounds holds left, top, right, bottom. host, type and subType are assigned before
     * setTextLines and setTextWithRect because both read them. Example: type 1, bounds (10, 20,
     * 210, 80) and one line give a 200 x 60 rectangle at the origin.
     */
    public PuzzleItem(FreePuzzleView.CellList tokenList, String text, int[] bounds, int type, int subType) {
        new Paint();
        Paint.Align align = Paint.Align.CENTER;
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.info(null, "msg what:" + msg.what);
                float[] values = (float[]) msg.obj;

                PuzzleItem.this.saveMatrix();
                PointF center = PuzzleItem.this.getCenter();

                Matrix tempMatrix = new Matrix(PuzzleItem.this.getSavedMatrix());
                if (msg.what < 35) {
                    tempMatrix.postScale(values[2], values[2], center.x, center.y);
                    tempMatrix.postRotate(values[3], center.x, center.y);
                }
                if (msg.what == 49) {
                    tempMatrix.postRotate(values[4], center.x, center.y);
                }

                tempMatrix.postTranslate(values[0], values[1]);

                PuzzleItem.this.setMatrix(tempMatrix);

                PuzzleItem.this.getHost().getView().invalidate();
            }
        };
        this.initTextPaint();

        this.host = tokenList;
        this.visible = true;
        active = true;
        this.drawMode = 1;
        this.type = type;
        this.subType = subType;
        width = bounds[2] - bounds[0];
        height = bounds[3] - bounds[1];
        this.setTextLines(text);
        // Type 0 with a subType other than 1 uses the bounds rectangle as given; the other handled
        // types use an origin rectangle whose height is scaled by lineCount. Any other type sets
        // no text, so content size stays -1.
        if (type == 0) {
            if (subType == 1) {
                this.borderPaint.setStrokeWidth(3.0f);
                setTextWithRect(text, new RectF(0, 0, width, height * lineCount));
            } else {
                this.borderPaint.setStrokeWidth(3.0f);
                this.setTextWithRect(text, new RectF(bounds[0], bounds[1], bounds[2], bounds[3]));
            }
        } else if (type == 1 || type == 4) {
            this.borderPaint.setStrokeWidth(4.0f);
            setTextWithRect(text, new RectF(0, 0, width, height * lineCount));
        } else if (type == 3) {
            this.borderPaint.setStrokeWidth(5.0f);
            setTextWithRect(text, new RectF(0, 0, width, height * lineCount));
        } else if (type == 5) {
            this.borderPaint.setStrokeWidth(5.0f);
            setTextWithRect(text, new RectF(0, 0, width, height * lineCount));
        } else if (type == 2) {
            this.borderPaint.setStrokeWidth(8.0f);
            setTextWithRect(text, new RectF(0, 0, width, height * lineCount));
        }

    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setMatrixListener(MatrixListener matrixListener) {
        this.matrixListener = matrixListener;
    }

    /**
     * Takes a matrix argument so a candidate placement, such as savedMatrix, can be measured
     * without applying it.
     */
    public PointF getScaledSize(Matrix matrix) {
        RectF bound = new RectF(0, 0, this.contentWidth, this.contentHeight);
        matrix.mapRect(bound);
        return new PointF(bound.width(), bound.height());
    }

    /**
     * Type 0 subType 0 replaces textLines with the newline-split text, so "a\nb" gives lineCount
     * 2; text must be non-null there. Other types append to the existing list and keep lineCount
     * at 1.
     */
    public void setTextLines(String text) {
        if (this.type == 0 && this.subType == 0) {
            this.textLines = Arrays.asList(text.split("\n"));
            this.lineCount = this.textLines.size();
        } else {
            this.lineCount = 1;
            this.textLines.add(text);
        }
    }


    public void setHost(FreePuzzleView.CellList textPiece) {
        this.host = textPiece;

    }

}
