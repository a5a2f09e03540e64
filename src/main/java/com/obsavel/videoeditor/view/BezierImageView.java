/*
 * An image view that moves along a quadratic Bezier curve. After setStartPosition and
 * setEndPosition, startBezierAnimation builds a control point above the midpoint and runs an
 * endlessly restarting ValueAnimator. Its BezierEvaluator yields Points, and each update moves the
 * view with setX and setY. The animator is cancelled on detach and started again on attach. The
 * background is the drawable at index 0 of R.styleable.BezierImageView.
 */
package com.obsavel.videoeditor.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import com.obsavel.videoeditor.util.DeviceUtil;

public class BezierImageView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    protected Context context;
    private final Drawable drawable;
    protected Paint paint;
    protected Point startPoint;
    protected Point endPoint;
    private ValueAnimator valueAnimator;

    public BezierImageView(Context context) {
        this(context, null);
    }

    public BezierImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezierImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BezierImageView, defStyle, 0);
        drawable = typedArray.getDrawable(0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(drawable);
        } else {
            this.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Does nothing until both points are set. The control point sits at the midpoint raised by 100
     * dp, since a smaller y is higher on screen, and that height shapes the arc. Any previous
     * animator is cancelled first so two animators never drive the view at once.
     */
    public void startBezierAnimation(int duration) {
        if (startPoint == null || endPoint == null) {
            return;
        }
        int controlX = (startPoint.x + endPoint.x) / 2;
        int controlY = (startPoint.y + endPoint.y) / 2 - DeviceUtil.dipToPx(context, 100.0F);

        Point controlPoint = new Point(controlX, controlY);
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(controlPoint), startPoint, endPoint);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Point point = (Point) animation.getAnimatedValue();
        // setX and setY take positions in the parent, so the points must be given in the parent's
        // coordinates.
        this.setX(point.x);
        this.setY(point.y);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (valueAnimator != null && !valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setEndPosition(Point point) {
        this.endPoint = point;

    }

    public void setStartPosition(Point startPostion) {
        // Shifts the caller's Point up by 10 px in place before storing it, so passing the same
        // object twice moves it up twice.
        startPostion.y -= 10;
        this.startPoint = startPostion;
    }

    public class BezierEvaluator implements TypeEvaluator<Point> {
        /**
         * 控制点
         */
        private Point controlPoint;

        public BezierEvaluator(Point controlPoint) {
            this.controlPoint = controlPoint;
        }

        @Override
        public Point evaluate(float t, Point startValue, Point endValue) {
            // Quadratic Bezier B(t) = (1-t)^2*P0 + 2t(1-t)*C + t^2*P1. With start (0,400), control
            // (100,100) and end (200,400), t = 0.5 gives x = 0 + 50 + 50 = 100 and y = 100 + 50 +
            // 100 = 250, which are then truncated to int.
            int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controlPoint.x + t * t * endValue.x);
            int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controlPoint.y + t * t * endValue.y);
            return new Point(x, y);

        }
    }
}
