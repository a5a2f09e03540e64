/*
 * Shows an image watermark whose size and place come from the item's ratios, not from the parent's
 * layout. onMeasure replaces the offered size with PositionHelper.computeSize, and layout discards
 * the bounds it is passed in favor of the helper's offsets. While it is the current edit view,
 * touches drag it via TouchMoveHelper. setItemInfo must run before the first measure, layout or
 * touch, since it creates both helpers.
 */
package com.obsavel.cstwtmk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.obsavel.videoeditor.tool.Logger;

import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.cstwtmk.Size;

/**
 * 图片水印组件，支持调整位置以及显示内容
 *
 */
public class WatermarkImageView extends AppCompatImageView {
    CustomWatermarkActivity.WatermarkItem itemInfo;
    PositionHelper positionHelper;

    public WatermarkImageView(Context context) {
        this(context, null);
    }

    TouchMoveHelper dragHelper;

    /**
     * Both helpers hold the same item reference, so a drag's ratio writes are what the next layout
     * reads.
     */
    private void initHelpers() {
        dragHelper = new TouchMoveHelper(itemInfo);
        positionHelper = new PositionHelper(this, itemInfo);
    }

    /**
     * Only the position helper receives the new item; the drag helper keeps the one it was built
     * with.
     */
    public void updateItemInfo(CustomWatermarkActivity.WatermarkItem info) {
        itemInfo = info;
        positionHelper.setItemInfo(itemInfo);
        requestLayout();
    }

    /**
     * Throws ClassCastException when the item is not an ImageWatermarkItem.
     */
    public CustomWatermarkActivity.ImageWatermarkItem getItemInfo() {
        return (CustomWatermarkActivity.ImageWatermarkItem) itemInfo;
    }

    public int getItemInfoId() {
        return itemInfo.id;
    }

    /**
     * getOffsetX and getOffsetY may call normalizeCenters and rewrite the item's center ratios
     * during layout.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        int ll = positionHelper.getOffsetX();
        int tt = positionHelper.getOffsetY();
        int rr = ll + getMeasuredWidth();
        int bb = tt + getMeasuredHeight();
        Logger.error("[l,t,r,b]=[" + ll + "," + tt + "," + rr + "," + bb + "]");
        Logger.error(itemInfo.toString());
        super.layout(ll, tt, rr, bb);
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specHMode = MeasureSpec.getMode(heightMeasureSpec);
        Logger.error("specMode:" + specMode + " specHMode:" + specHMode);
        final int specWSize = MeasureSpec.getSize(widthMeasureSpec);
        final int specHSize = MeasureSpec.getSize(heightMeasureSpec);
        Size childSize = positionHelper.computeSize(specWSize, specHSize);
        Logger.error("specWSize:" + specWSize + " specHSize:" + specHSize);
        Logger.error("ChildSize:" + childSize.toString());
        super.onMeasure(MeasureSpec.makeMeasureSpec(childSize.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childSize.getHeight(), MeasureSpec.EXACTLY));
    }

    boolean currentEditView = true;

    /**
     * When not the edit view, or when handleTouch returns false, the event gets the image view's
     * default handling.
     */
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

    public void setItemInfo(CustomWatermarkActivity.WatermarkItem itemInfo) {
        this.itemInfo = itemInfo;
        initHelpers();
    }

}
