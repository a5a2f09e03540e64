/*
 * Shows a small floating button in a system overlay window that the user moves by touch. Dragging
 * past 20 px opens the popup, but only when the pro flag is not set, and always asks for the
 * rating prompt. A tap hides this window and shows the bubble window at the same side and height.
 * Dropping on the popup's record icon without the pro flag tears down all floating views and
 * starts FloatWindowService with an exit extra. A handler carries a 3-second idle timer that
 * shrinks the button toward its edge and a 150 ms refresh loop; setParams must be called before
 * touches or updateLayout.
 */
package com.obsavel.videoeditor.windowmanager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.Analytics;

import com.facebook.FacebookSdk;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.milelia.theme.ThemeManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;

import java.lang.reflect.Field;

/**
 * 小悬浮窗View的实现
 */
public class FloatWindowSmallView extends RelativeLayout {

    private WindowManager windowManager;

    private View rootView;
    private final TextView toggleView;
    private final ImageView stateImage;
    /**
     * Resting edge. It is rewritten on each ACTION_UP and passed to animateToEdge and
     * showBubbleWindow.
     */
    public boolean isRightSide = false;
    /**
     * Offset of the finger inside the view at ACTION_DOWN. It keeps the grabbed point under the
     * finger while the window moves.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float rawX;
    private float rawY;
    /**
     * True after the first edge animation. Each later ACTION_MOVE then snaps the toggle back to
     * normal before moving.
     */
    private boolean isAnimatedToEdge = false;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static cache filled by getStatusBarHeight; 0 triggers another lookup.
     */
    private static int cachedStatusBarHeight;
    private Context context;
    /**
     * Down position, with the status bar removed from Y, used for the 20 px tap/drag threshold.
     */
    private float downRawX;
    private float downRawY;
    private static String logTag = "FloatWindowSmallView";
    /**
     * Message 0 is the idle timer that calls animateToEdge. It is queued 3000 ms after
     * construction and after every release, and removed on ACTION_DOWN.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                animateToEdge(isRightSide);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * True once the device has vibrated for the current overlap with the record icon. It is reset
     * when the button moves away.
     */
    private boolean vibrated;
    /**
     * Reposts itself every 150 ms. With the pro flag set, it themes the toggle with the recording
     * icon and colour and writes lastCheckTime as elapsed time: 75000 ms gives 75 s, shown as
     * "01:15". Without the flag, it shows the themed logo with empty, transparent text and hides
     * the state image.
     */
    private Runnable refreshRunnable = new Runnable() {
        void updateToggle() {
            if (Prefs.isProFlagSet(getContext())) {
                TypedValue typedValue = new TypedValue();
                ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.record_time, typedValue, true);
                toggleView.setTextColor(getContext().getResources().getColor(typedValue.resourceId));

                ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.btn_recording_icon, typedValue, true);
                toggleView.setBackgroundResource(typedValue.resourceId);
                toggleView.setText("" + DateUtils.formatElapsedTime(StartRecorderBackgroundActivity.lastCheckTime / 1000));
            } else {
                TypedValue typedValue = new TypedValue();
                ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.floating_ic_logo, typedValue, true);
                toggleView.setBackgroundResource(typedValue.resourceId);
                toggleView.setVisibility(VISIBLE);
                stateImage.setVisibility(GONE);
                toggleView.setText("");
                toggleView.setTextColor(getContext().getResources().getColor(R.color.transparent));
            }
        }

        @Override
        public void run() {
            updateToggle();
            if (handler != null)
                handler.postDelayed(refreshRunnable, 150);
        }
    };
    /**
     * 标志悬浮小窗口是否展开
     */
    private boolean isBigWindowOpened = false;


    public FloatWindowSmallView(Context context, boolean isRightSide) {
        super(context);
        this.isRightSide = isRightSide;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        // Inflated through the theme-resolved application context, so float_window_small picks up
        // the current theme.
        rootView = LayoutInflater.from(ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext())).inflate(R
                .layout.float_window_small, this);
        stateImage = (ImageView) rootView.findViewById(R.id.iv_record_small_state);
        toggleView = (TextView) rootView.findViewById(R.id.iv_toggle);
        // Starts the idle timer and the refresh loop. onAttachedToWindow replaces that first
        // refresh post, so only one loop runs.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000);

        handler.postDelayed(refreshRunnable, 50);
    }

    private void vibrateAndShowRecordIcon() {
        // Vibrates 100 ms once per entry into the record icon's area. If the popup's record view
        // exists, it is shown in place of the toggle.
        if (vibrated)
            return;
        vibrated = true;
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
        if (FloatWindowManager.floatPopupView == null)
            return;
        View recordView = FloatWindowManager.floatPopupView.getRecordIv();
        if (recordView != null) {
            recordView.setVisibility(VISIBLE);
            toggleView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 用于更新小悬浮窗的位置。
     */
    private void updatePosition() {
        // Moves the window so the grabbed point follows the finger. For example, an offset of (40,
        // 10) with the finger at (500, 900) gives x = 460, y = 890.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);

        // Overlap with the record icon triggers the vibration and icon swap. Leaving it restores
        // the toggle, hides the record icon and clears vibrated.
        if (isOverlappingRecordIcon()) {
            vibrateAndShowRecordIcon();
        } else {
            if (toggleView.getVisibility() == View.INVISIBLE || toggleView.getVisibility() == View.GONE) {
                if (vibrated) {
                    vibrated = false;
                }
                toggleView.setVisibility(VISIBLE);
                if (FloatWindowManager.floatPopupView != null)
                    FloatWindowManager.floatPopupView.getRecordIv().setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 恢复动画效果
     */
    private void resetToggleAnimation() {
        // Equal start and end values over 10 ms put the toggle straight back at full scale, no
        // offset and full opacity.
        ObjectAnimator objScaleX = ObjectAnimator.ofFloat(toggleView, "scaleX", 1.0f, 1.0f);
        ObjectAnimator objScaleY = ObjectAnimator.ofFloat(toggleView, "scaleY", 1.0f, 1.0f);
        ObjectAnimator objTranslation = ObjectAnimator.ofFloat(toggleView, "translationX", 0.0f, 0.0f);
        ObjectAnimator objFade = ObjectAnimator.ofFloat(toggleView, "alpha", 1.0f, 1.0f);

        //动画集合
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(objScaleX).with(objFade).with(objScaleY).with(objTranslation);
        // 整个动画时长
        animSet.setDuration(10);
        //开始动画
        animSet.start();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.info(logTag, "ev =" + ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    public int getStatusBarHeight() {
        // Looks up the internal status_bar_height dimen through reflection and caches it in
        // pixels. On any exception it prints the trace and returns 0, so the next call tries
        // again.
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These return values are discarded; only super.onMeasure affects measurement.
        rootView.getWidth();
        rootView.getHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the idle shrink while the finger is down; ACTION_UP queues it again.
                if (handler != null)
                    handler.removeMessages(0);
                toggleView.setVisibility(VISIBLE);
                stateImage.setVisibility(GONE);
                // The offset inside the view comes from getX/getY. The down and current positions
                // are screen coordinates with the status bar height removed.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY() - getStatusBarHeight();
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isAnimatedToEdge) {
                    resetToggleAnimation();
                }
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();

                Logger.info("tag", rawX + "====" + rawY);
                Logger.info("folat =====", downRawX - rawX + "====" + (downRawY - rawY));

                // A drag starts once either axis moves more than 20 px. For example, down at (100,
                // 500) and now at (125, 505) qualifies since 25 > 20. isBigWindowOpened limits
                // openBigWindow to one call per gesture.
                if (Math.abs(downRawX - rawX) > 20 || Math.abs(downRawY - rawY) > 20) {
                    // 打开大悬浮窗
                    if (!isBigWindowOpened) {
                        isBigWindowOpened = true;
                        Logger.info(logTag, "openBigWindow");
                        openBigWindow();
                    }
                }
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // Checked before snapping, so it uses the release position rather than the edge
                // position.
                boolean isNeedRemovePopup = isOverlappingRecordIcon();
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Nearer-edge snap. On a 720 px wide screen, x = 200 is below 360, so x becomes 0
                // and the left side is saved.
                if (layoutParams.x >= screenWidth / 2) {
                    layoutParams.x = screenWidth;
                    isRightSide = true;
                    Prefs.setSmallLocationFloatWindow(getContext(), true);
                } else {
                    layoutParams.x = 0;
                    isRightSide = false;
                    Prefs.setSmallLocationFloatWindow(getContext(), false);
                }
                // A tap means both axes moved under 20 px. The release y, with the status bar
                // removed, becomes the bubble's vertical position.
                if (Math.abs(downRawX - rawX) < 20 && Math.abs(downRawY - rawY) < 20) {// 单击事件触发
                    finishDrag(rawY);
                    Logger.info(logTag, "----------" + rawY);

                } else {
                    // The exit on drop applies only without the pro flag. With the flag set, a
                    // drop on the icon just closes the popup, like any other drag.
                    if (isNeedRemovePopup && !Prefs.isProFlagSet(getContext())) {

                        AnalyticsEvents.logEvent(getContext(), "FLOAT_EXIT");
                        Analytics.getInstance(getContext())
                                .logAction("FLOAT_EXIT", "FloatWindowSmallView");
                        isBigWindowOpened = false;
                        Prefs.setSmallLocationFloatWindow(getContext(), true);
                        // Removes every floating view, then starts FloatWindowService with the
                        // video_exit extra set to true.
                        FloatWindowManager.removeAllViews(getContext());

                        Intent intent = new Intent(getContext(), FloatWindowService.class);
                        intent.putExtra("video_exit", true);
                        context.startService(intent);
                    } else {
                        FloatWindowManager.removeFloatPopup(getContext());
                        isBigWindowOpened = false;
                    }
                }
                // Applies the snapped x, re-arms the 3-second idle timer and queues a refresh
                // after 100 ms.
                updateLayout();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 3000);
                    handler.postDelayed(refreshRunnable, 100);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    private boolean isOverlappingRecordIcon() {
        // No popup means no drop target, so a drag never counts as an exit.
        if (FloatWindowManager.floatPopupView == null) {
            return false;
        }

        // The target box is FloatRecordWindow.windowWidth x windowHeight at the popup's screen
        // position, widened by 30 px per side. For example, at (300, 1200) with 120 x 120 it spans
        // (270, 1170)-(450, 1350). It is tested against this view's on-screen bounds.
        int padding = 30; // 图标边距
        int[] location1 = new int[2];
        int[] location2 = new int[2];

        // 获取第一个图标的位置
        FloatWindowManager.floatPopupView.getLocationOnScreen(location1);

        // 获取第二个图标的位置
        getLocationOnScreen(location2);

        // 创建两个矩形，代表图标加上边距后的范围
        Rect rect1 = new Rect(location1[0] - padding, location1[1] - padding, location1[0] + padding + FloatRecordWindow.windowWidth,
                location1[1] + padding + FloatRecordWindow.windowHeight);
        Rect rect2 = new Rect(location2[0], location2[1], location2[0] + getWidth(), location2[1] + getHeight());

        // 判断两个矩形是否相交
        boolean intersect = rect1.intersect(rect2);
        return intersect;
    }

    private void openBigWindow() {
        // The popup opens only when the pro flag is not set, while the rating prompt is requested
        // on every drag start.
        if (!Prefs.isProFlagSet(getContext())) {
            FloatWindowManager.showFloatPopup(FacebookSdk.getApplicationContext());
        }
        FloatWindowManager.showRatingPrompt(getContext());
    }

    private void finishDrag(float position) {
        // Replaces this window with the bubble: the small window is hidden, the popup is closed,
        // and the bubble is shown on the current side at the given y.
        FloatWindowManager.hideSmallWindow(getContext());
        FloatWindowManager.removeFloatPopup(getContext());
        FloatWindowManager.showBubbleWindow(FacebookSdk.getApplicationContext(), isRightSide, position);

    }


    private void animateToEdge(final boolean isRightSide) {
        // 平移量
        float distance = 25;
        // Slides the toggle 25 px toward the edge, then shrinks it to 80% and fades it to 70%
        // together. Each step takes 500 ms because setDuration is set on the set.
        ObjectAnimator objScaleX = ObjectAnimator.ofFloat(toggleView, "scaleX", 1.0f, 0.8f);
        ObjectAnimator objScaleY = ObjectAnimator.ofFloat(toggleView, "scaleY", 1.0f, 0.8f);
        ObjectAnimator objTranslation = ObjectAnimator.ofFloat(toggleView, "translationX", 0f, isRightSide ? distance : -distance);
        ObjectAnimator objFade = ObjectAnimator.ofFloat(toggleView, "alpha", 1f, 0.7f);

        //动画集合
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(objScaleX).with(objFade).with(objScaleY).after(objTranslation);
        objScaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 3 s after the shrink ends, the state image replaces the toggle with the
                // side-specific icon, but only when the pro flag is set. Otherwise the toggle
                // stays visible in its shrunken state.
                if (handler != null)
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Prefs.isProFlagSet(getContext())) {
                                toggleView.setVisibility(View.GONE);
                                stateImage.setVisibility(VISIBLE);
                                TypedValue typedValue = new TypedValue();
                                if (isRightSide) {
                                    ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.btn_record_small_right, typedValue, true);
                                    stateImage.setImageResource(typedValue.resourceId);
                                } else {
                                    ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme().resolveAttribute(R.attr.btn_record_small_left, typedValue, true);
                                    stateImage.setImageResource(typedValue.resourceId);
                                }
                            }
                        }
                    }, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animSet.setDuration(500);
        animSet.start();
        isAnimatedToEdge = true;
    }

    /**
     * 用于更新整个Layout的坐标和宽高
     */
    public void updateLayout() {
        // Pushes layoutParams to the window manager; called after ACTION_UP snaps x to an edge.
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first drops any queued refresh, including the one from the constructor. This
        // way attaching never starts a second 150 ms loop.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 50);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-repeating refresh before the view leaves the window.
        if (handler != null)
            handler.removeCallbacks(refreshRunnable);
        super.onDetachedFromWindow();
    }

}
