/*
 * Draws a text watermark through a TextRenderer, placed through PositionHelper and dragged through
 * TouchMoveHelper like the image watermark. Its size comes from the rendered text rather than from
 * stored ratios. onMeasure writes width and height ratios back into the item from the text's pixel
 * size over the display's short and long sides, then scales the size to the offered space. Text
 * and size changes rebuild the renderer and request layout; color changes only redraw.
 */
package com.obsavel.cstwtmk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.obsavel.videoeditor.tool.Logger;

import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.cstwtmk.OrientationState;
import com.obsavel.cstwtmk.Size;

import java.util.Objects;

/**
 * 文本水印
 *
 */
public class WatermarkTextView extends View {
    CustomWatermarkActivity.WatermarkItem itemInfo;
    private PositionHelper positionHelper;

    /**
     * itemInfo must be a TextWatermarkItem for the renderer cast; setItemInfo runs first so the
     * helpers point at it.
     */
    public WatermarkTextView(Context context, CustomWatermarkActivity.WatermarkItem itemInfo, int currentSelectedId) {
        this(context);
        setItemInfo(itemInfo);
        this.textRenderer = new TextRenderer(getContext(), (CustomWatermarkActivity.TextWatermarkItem) itemInfo);
    }


    public WatermarkTextView(Context context) {
        this(context, null);
    }

    public WatermarkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Helpers are created here with a null item so they exist for every constructor; setItemInfo
     * later swaps the item into them in place.
     */
    public WatermarkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelpers();
    }

    private void initHelpers() {
        if (dragHelper == null) {
            dragHelper = new TouchMoveHelper(itemInfo);
        } else {
            dragHelper.itemInfo = itemInfo;
        }
        if (positionHelper == null) {
            positionHelper = new PositionHelper(this, itemInfo);
        } else {
            positionHelper.setItemInfo(itemInfo);
        }
    }

    TouchMoveHelper dragHelper;

    public int getItemInfoId() {
        return itemInfo.id;
    }

    /**
     * Layout ignores the passed bounds. The bottom is cut to the parent's height, e.g. top 950 and
     * height 100 in a 1000-high parent give a 50-high view; the right edge is not cut.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        Logger.error("origin[l,t,r,b]=[" + l + "," + t + "," + r + "," + b + "]");
        int ll = positionHelper.getOffsetX();
        int tt = positionHelper.getOffsetY();
        Logger.error(getMeasuredWidth() + "x" + getMeasuredHeight());
        int rr = ll + getMeasuredWidth();
        int bb = tt + getMeasuredHeight();
        ViewGroup parent = (ViewGroup) getParent();
        Logger.error("pH:" + parent.getHeight());
        if (bb > parent.getHeight()) {
            bb = parent.getHeight();
        }
        Logger.error("[l,t,r,b]=[" + ll + "," + tt + "," + rr + "," + bb + "]");
        Logger.error(itemInfo.toString());
        super.layout(ll, tt, rr, bb);
    }

    private int padding = 0;

    /**
     * The canvas is scaled so text laid out at its sp size shrinks or grows with the frame; the
     * translation is applied in scaled units.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(padding * scale, padding * scale);
        textRenderer.draw(canvas);
        canvas.restore();
    }

    private float scale;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specHMode = MeasureSpec.getMode(heightMeasureSpec);
        Logger.error("specMode:" + specMode + " specHMode:" + specHMode);
        final int specWSize = MeasureSpec.getSize(widthMeasureSpec);
        final int specHSize = MeasureSpec.getSize(heightMeasureSpec);
        // childSize is only logged here; the measured size comes from the text.
        Size childSize = positionHelper.computeSize(specWSize, specHSize);
        Logger.error("specWSize:" + specWSize + " specHSize:" + specHSize);
        Logger.error("ChildSize:" + childSize.toString());
        updateScale(specWSize, specHSize);
        CustomWatermarkActivity.TextWatermarkItem item = (CustomWatermarkActivity.TextWatermarkItem) itemInfo;
        final int textWidth = textRenderer.getWidth();
        final int textHeight = textRenderer.getHeight();
        // E.g. text 300x60 px on a 1080x1920 display with padding 0 gives widthRatio 300 / 1080 ≈
        // 0.278 and heightRatio 60 / 1920 = 0.03125; with scale 0.5 the view measures 150x30.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int max = Math.max(screenWidth, screenHeight);
        int min = Math.min(screenHeight, screenWidth);
        int mWidth = textWidth + 2 * padding;
        int mHeight = textHeight + 2 * padding;
        item.widthRatio = mWidth * 1.0f / min;
        item.heightRatio = mHeight * 1.0f / max;
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(Math.round(mWidth * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(mHeight * scale), MeasureSpec.EXACTLY));
    }

    boolean currentEditView = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!currentEditView) {
            return super.onTouchEvent(event);
        }
        if (!dragHelper.handleTouch(this, event)) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public void setIsCurrentEditView(boolean isCurrentEditView) {
        this.currentEditView = isCurrentEditView;
    }

    private TextRenderer textRenderer;

    public void setItemInfo(CustomWatermarkActivity.WatermarkItem itemInfo) {
        this.itemInfo = itemInfo;
        initHelpers();
    }

    /**
     * Flipped keeps scale 1; otherwise the offered width (vertical) or height (horizontal) is
     * divided by the display width, e.g. 341 / 1080 ≈ 0.316.
     */
    private void updateScale(int width, int height) {
        if (OrientationState.isFlipped()) {
            scale = 1;
        } else {
            int viewHeight = getResources().getDisplayMetrics().widthPixels;
            if (OrientationState.isVertical()) {
                this.scale = width * 1.0f / viewHeight;
            } else {
                this.scale = height * 1.0f / viewHeight;
            }
        }
    }

    /**
     * A null text throws before the renderer changes; layout is requested because the text decides
     * the view size.
     */
    public void setText(@NonNull String text) {
        Objects.requireNonNull(text);
        textRenderer.setTitleName(text);
        requestLayout();
    }

    /**
     * Only redraws, since color does not change the measured size.
     */
    public void setTextColor(int color) {
        textRenderer.setTextColor(color);
        invalidate();
    }

    public void setTextSize(float textSize) {
        textRenderer.setTextSize(textSize);
        //don't forget memsure the view'size.
        requestLayout();
    }

    /**
     * As in WatermarkImageView, the drag helper keeps its previous item.
     */
    public void updateItemInfo(CustomWatermarkActivity.WatermarkItem info) {
        itemInfo = info;
        positionHelper.setItemInfo(itemInfo);
        requestLayout();
    }
}
