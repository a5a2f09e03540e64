/*
 * Hosts watermark views in a frame sized from the screen and the shared OrientationState, with a
 * background picked by orientation and a bottom-right overlay holding enlarge and rotate buttons.
 * Every addView override lifts that overlay back on top, so watermarks added later never cover it.
 * onMeasure re-reads screen size and orientation on each pass. Because of that, refreshLayout,
 * which flips the shared state and requests layout, resizes the frame and swaps its background.
 * Button clicks go out through an ActionControlListener set by the caller.
 */
package com.obsavel.cstwtmk.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obsavel.videoeditor.tool.Logger;

import com.obsavel.cstwtmk.DrawableResources;
import com.obsavel.cstwtmk.LayoutResources;
import com.obsavel.cstwtmk.Orientation;
import com.obsavel.cstwtmk.OrientationState;
import com.obsavel.cstwtmk.ViewIdResources;
import com.obsavel.videoeditor.util.DeviceUtil;

/**
 * 全屏的容器组件
 *
 */
public class CustomWatermarkContainer extends FrameLayout implements View.OnClickListener {
    /**
     * Overlay inflated in the constructor; each addView override brings it to the front, so it
     * must be assigned before any child is added.
     */
    public View actionView;
    ImageView enlargeButton;
    ImageView rotationButton;

    @Override
    public void addView(View child) {
        super.addView(child);
        // FrameLayout draws later children over earlier ones, so re-fronting the overlay after
        // each add keeps the buttons visible and clickable.
        bringChildToFront(actionView);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        bringChildToFront(actionView);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        bringChildToFront(actionView);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        bringChildToFront(actionView);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        bringChildToFront(actionView);
    }

    public CustomWatermarkContainer(Context context) {
        this(context, null);
    }

    /**
     * Pixel size of the frame, taken from ScreenUtils in the constructor and recomputed at the
     * start of every onMeasure.
     */
    private int screenWidth, screenHeight;

    public CustomWatermarkContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWatermarkContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomWatermarkContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Point point = ScreenUtils.getScreenSize(context);
        screenWidth = point.x;
        screenHeight = point.y;
        setBGByOrientation(OrientationState.getOrientation());
        initActionView();
    }

    private void initActionView() {
        // Inflated without a root, so the params below decide its size and bottom-right placement.
        actionView = View.inflate(getContext(), LayoutResources.watermar_container_action_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = params.rightMargin = DeviceUtil.dipToPx(getContext(), 10);
        // Goes through the overridden addView; actionView is already assigned, so the re-front
        // call there finds it.
        addView(actionView, params);
        enlargeButton = actionView.findViewById(ViewIdResources.enlargeBtn);
        rotationButton = actionView.findViewById(ViewIdResources.rotationBtn);
        enlargeButton.setOnClickListener(this);
        rotationButton.setOnClickListener(this);
    }

    private void setBGByOrientation(Orientation orientation) {
        if (orientation == Orientation.HORIZONTAL) {
            setBackgroundResource(DrawableResources.watermark_bg_horizontal);
        } else {
            setBackgroundResource(DrawableResources.watermark_bg);
        }
    }

    /**
     * Flips the orientation shared through OrientationState, which ScreenUtils and the watermark
     * views also read; the requested layout pass then applies the new size and background in
     * onMeasure.
     */
    public void refreshLayout() {
        OrientationState.setOrientation(OrientationState.getOpposite());
        requestLayout();
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped when no listener is set; ids other than the two buttons are ignored.
        int viewId = view.getId();
        if (viewId == ViewIdResources.rotationBtn) {
            if (listener != null) {
                listener.onRotate();
            }
        } else if (viewId == ViewIdResources.enlargeBtn) {
            if (listener != null) {
                listener.onEnlarge();
            }
        }
    }

    public void setEnlargeIcon(boolean enlarge) {
        enlargeButton.setImageResource(enlarge ? DrawableResources.watermark_ic_out : DrawableResources.watermark_ic_screen);
    }

    /**
     * Ignores the offered size except when flipped: then the long axis takes the larger of screen
     * and offered size, e.g. vertical with screen height 1920 and offered 2000 gives 2000.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Point point = ScreenUtils.getScreenSize(getContext());
        screenWidth = point.x;
        screenHeight = point.y;
        setBGByOrientation(OrientationState.getOrientation());
        Logger.error("onMeasure:" + screenWidth + "x" + screenHeight);
        int hh = MeasureSpec.getSize(heightMeasureSpec);
        int ww = MeasureSpec.getSize(widthMeasureSpec);
        Logger.error("widthMeasureSpec:" + ww + "x" + hh);
        if (OrientationState.isFlipped()) {
            if (OrientationState.isVertical()) {
                screenHeight = Math.max(screenHeight, hh);
            } else {
                screenWidth = Math.max(screenWidth, ww);
            }
        }
        setMeasuredDimension(screenWidth, screenHeight);
        // Each child is offered the full frame size as an exact spec; the watermark views derive
        // their own size from it.
        measureChildren(MeasureSpec.makeMeasureSpec(this.screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.screenHeight, MeasureSpec.EXACTLY));
    }

    public interface ActionControlListener {
        void onRotate();

        void onEnlarge();
    }

    ActionControlListener listener;

    public void setActionControlListener(ActionControlListener listener) {
        this.listener = listener;
    }
}
