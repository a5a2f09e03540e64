/*
 * Builds a full-screen first-launch guide popup. Paging is done by a ViewPager that holds the
 * inflated guide layouts. Each page selection swaps the dot indicator and the button text, and
 * starts or cancels that page's chained animations. Those animations hand off to one another
 * through end listeners and share state through the animator fields and the secondPageShown flag.
 * The OK button and the last page's next button finish the guide in the same way: they dismiss the
 * popup, mark first install, start FloatWindowService as a foreground service with the screen
 * height, and then notify the OnFinishListener.
 */
package com.obsavel.videoeditor.windowmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics.Analytics;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.Prefs;

import com.obsavel.videoeditor.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class RecorderGuidePopup extends PopupWindow {
    private RelativeLayout nextLayout; // 下一页
    private TextView guideText1, toolsText, paintText, pauseText;
    private ImageView recorderIv, toggleIv, toolsBtnIv, pauseHomeIv, paintIv, closeIv;
    private ImageView touchGuideIcon, recorderIcon, toolsIcon, paintIcon, pauseHomeIcon;
    /**
     * Makes the four tip texts and their shared tips visible together. Selecting page 2 removes
     * any pending post of it from the handler.
     */
    private Runnable showTextsRunnable = new Runnable() {
        @Override
        public void run() {
            guideText1.setVisibility(View.VISIBLE);
            toolsText.setVisibility(View.VISIBLE);
            paintText.setVisibility(View.VISIBLE);
            pauseText.setVisibility(View.VISIBLE);
            setTipsVisibility(View.VISIBLE);
        }
    };
    /**
     * Bounced by the infinite margin animator created in initViews.
     */
    ImageView handImage;
    /**
     * The three sets on page 2 run in a chain: introAnimator, then slideAnimator, then
     * fadeAnimator, which calls back into introAnimator. Each stays null until first built, which
     * is why cancelAnimations checks for null.
     */
    private AnimatorSet introAnimator, slideAnimator, fadeAnimator;
    /**
     * Last selected pager position. The next button reads it to decide between advancing and
     * finishing.
     */
    private int currentPage = 0;
    /**
     * Frame list passed to the FrameAnimator used on page 2; it holds one drawable.
     */
    private int[] handIcons = new int[]{
            R.drawable.notice_00000,
    };
    /**
     * True only while pager position 1 is selected. The intro and fade end listeners check it, so
     * the loop on page 2 stops once another page is selected.
     */
    private boolean secondPageShown = false;
    /**
     *
     * 创建 handler
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The layout must be inflated and set as content before initViews, because initViews looks up
     * the pager and indicators inside it.
     */
    public RecorderGuidePopup(final Context context, final int screenHeight) {
        super(context);
        LayoutInflater infl = LayoutInflater.from(context);
        View convertView = infl.inflate(
                R.layout.layout_app_first_start_pop, null);
        setContentView(convertView);
        initViews(context, convertView, infl, screenHeight);
    }

    /**
     * Raises the touch icon and then pulses it, before handing off to showIconsAnimation.
     */
    private void playTouchGuideAnimation() {
        // 83dp is converted to pixels for the current density, so the icon rises the same visual
        // distance on every screen.
        float translationY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 83, touchGuideIcon.getContext().getResources()
                .getDisplayMetrics());
        Animator scrollAnimator = ObjectAnimator.ofFloat(touchGuideIcon, View.TRANSLATION_Y, 0, -translationY);
        final Animator scaleXAnimator = ObjectAnimator.ofFloat(touchGuideIcon, View.SCALE_X, 1, 0.5f, 1);
        final Animator scaleYAnimator = ObjectAnimator.ofFloat(touchGuideIcon, View.SCALE_Y, 1, 0.5f, 1);
        // Runs 500 ms. Only its end starts the 300 ms scale pulse (1 to 0.5 to 1), and only that
        // pulse's end reveals the four icons, so the three steps never overlap.
        scrollAnimator.setDuration(500).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimatorSet scaleAnimatorSet = new AnimatorSet();
                scaleAnimatorSet.setDuration(300).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showIconsAnimation();
                    }
                });
                scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
                scaleAnimatorSet.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the four feature icons at the start, so a replay from page 0 begins from a
                // clean state even if an earlier run left them shown.
                super.onAnimationStart(animation);
                touchGuideIcon.setVisibility(View.VISIBLE);
                recorderIcon.setVisibility(View.INVISIBLE);
                toolsIcon.setVisibility(View.INVISIBLE);
                paintIcon.setVisibility(View.INVISIBLE);
                pauseHomeIcon.setVisibility(View.INVISIBLE);
            }
        });
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.start();
    }

    // 两个图标会动的动画
    private void startIntroAnimation() {
        // After the first build, the same set is restarted instead of rebuilt. Its start listener
        // resets every property it touched, so each pass begins from the same pose.
        if (introAnimator != null) {
            introAnimator.start();
            return;
        }
        // 淡出动画
        final ObjectAnimator[] alphaAnimator = new ObjectAnimator[4];
        final View[] needShowViews = new View[]{recorderIv, toolsBtnIv, paintIv, pauseHomeIv};
        for (int i = 0; i < alphaAnimator.length; i++) {
            alphaAnimator[i] = ObjectAnimator.ofFloat(needShowViews[i], View.ALPHA, 1, 0);
        }
        Context context = recorderIv.getContext();
        // 水平偏移量
        float transX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources()
                .getDisplayMetrics());
        // recorderIv and toolsBtnIv move right by 25dp; pauseHomeIv and paintIv move right by
        // 80dp.
        float transX2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources()
                .getDisplayMetrics());
        // 水平偏移动画
        ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(recorderIv, View.TRANSLATION_X, 0, transX);
        ObjectAnimator transX2Animator = ObjectAnimator.ofFloat(toolsBtnIv, View.TRANSLATION_X, 0, transX);
        ObjectAnimator transX3Animator = ObjectAnimator.ofFloat(pauseHomeIv, View.TRANSLATION_X, 0, transX2);
        ObjectAnimator transX4Animator = ObjectAnimator.ofFloat(paintIv, View.TRANSLATION_X, 0, transX2);
        // 垂直偏移量
        float transY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources()
                .getDisplayMetrics());
        // Vertical spread: recorderIv moves down 60dp and toolsBtnIv up 60dp; pauseHomeIv moves
        // down 30dp and paintIv up 30dp.
        float transY2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
                .getDisplayMetrics());
        // 垂直偏移动画
        ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(recorderIv, View.TRANSLATION_Y, 0, transY);
        ObjectAnimator transY2Animator = ObjectAnimator.ofFloat(pauseHomeIv, View.TRANSLATION_Y, 0, transY2);
        ObjectAnimator transY3Animator = ObjectAnimator.ofFloat(toolsBtnIv, View.TRANSLATION_Y, 0, -transY);
        ObjectAnimator transY4Animator = ObjectAnimator.ofFloat(paintIv, View.TRANSLATION_Y, 0, -transY2);
        // 动画集合
        introAnimator = new AnimatorSet();
        // All twelve animators run together for 1000 ms with acceleration, so the buttons fade out
        // while they move.
        introAnimator.setDuration(1000).setInterpolator(new AccelerateInterpolator());
        introAnimator.playTogether(alphaAnimator[0], alphaAnimator[1], alphaAnimator[2], alphaAnimator[3],
                transXAnimator, transX2Animator, transX3Animator, transX4Animator, transYAnimator,
                transY2Animator, transY3Animator, transY4Animator);
        introAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A cancel still delivers onAnimationEnd. By then onPageSelected has cleared the
                // flag, so this return stops the loop from continuing off page 2.
                if (!secondPageShown) {
                    return;
                }
                // 第一动画结束后，将四个透明度为0的View隐藏
                for (View view : needShowViews) {
                    view.setVisibility(View.INVISIBLE);
                }
                // 设置动画的起始值，透明度，缩天
                closeIv.setAlpha(0.5f);
                closeIv.setTranslationY(40);
                closeIv.animate().translationY(0).alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        closeIv.setVisibility(View.VISIBLE);
                    }
                }).setInterpolator(new AccelerateInterpolator()).start();
                // Positions come from getLeft, getTop and getWidth, so they are only meaningful
                // once the second page has been laid out. Before layout they are all 0.
                final float toggleXPosition = closeIv.getLeft();
                final float toggleYPosition = closeIv.getTop();
                float toggleTranslationY = toggleIv.getTop();
                float height = toggleIv.getWidth();
                // height holds the toggle's width, and the offset centres the toggle vertically on
                // the close icon. Example: close top 500 and width 60, toggle top 200 and width
                // 40, give translationY 500 - 200 + (60 - 40) / 2 = 310, and close left 300 gives
                // translationX -300.
                float linYOffset = (closeIv.getWidth() - height) / 2;
                ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(toggleIv, View.TRANSLATION_X, 0, -toggleXPosition);
                ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(toggleIv, View.TRANSLATION_Y, 0, toggleYPosition - toggleTranslationY + linYOffset);
                slideAnimator = new AnimatorSet();
                slideAnimator.play(translationXAnimator).with(translationYAnimator);
                slideAnimator.setDuration(1000).setInterpolator(new AccelerateInterpolator());
                slideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Both icons swell to 1.5x and then shrink to 0.6x, while their alpha
                        // drops to 0.5, over 300 ms.
                        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(closeIv, View.SCALE_X, 1, 1.5f, 0.6f);
                        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(closeIv, View.SCALE_Y, 1, 1.5f, 0.6f);
                        ObjectAnimator scale1XAnimator = ObjectAnimator.ofFloat(toggleIv, View.SCALE_X, 1, 1.5f, 0.6f);
                        ObjectAnimator scale1YAnimator = ObjectAnimator.ofFloat(toggleIv, View.SCALE_Y, 1, 1.5f, 0.6f);
                        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(closeIv, View.ALPHA, 1, 0.5f);
                        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(toggleIv, View.ALPHA, 1, 0.5f);
                        fadeAnimator = new AnimatorSet();
                        fadeAnimator.playTogether(scaleXAnimator, scaleYAnimator, scale1XAnimator, scale1YAnimator,
                                alphaAnimator1, alphaAnimator2);
                        fadeAnimator.setDuration(300);
                        fadeAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Restarts the loop only if page 2 is still selected, so leaving
                                // the page breaks the chain at this step too.
                                if (secondPageShown) {
                                    startIntroAnimation();
                                }
                            }
                        });
                        fadeAnimator.start();
                    }
                });
                slideAnimator.start();

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Undoes the slide, pulse and fade from the last pass, and shows the four buttons
                // again so they can fade out once more.
                toggleIv.setTranslationY(0);
                toggleIv.setTranslationX(0);
                toggleIv.setScaleX(1);
                toggleIv.setScaleY(1);
                closeIv.setScaleX(1);
                closeIv.setScaleY(1);
                closeIv.setAlpha(1);
                toggleIv.setAlpha(1);
                closeIv.setVisibility(View.INVISIBLE);
                for (View view : needShowViews) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        introAnimator.start();
    }

    // 图标显示动画
    private void showIconsAnimation() {
        touchGuideIcon.setVisibility(View.GONE);
        recorderIcon.setVisibility(View.VISIBLE);
        toolsIcon.setVisibility(View.VISIBLE);
        paintIcon.setVisibility(View.VISIBLE);
        pauseHomeIcon.setVisibility(View.VISIBLE);
        // Each icon gets two separate sets, one per axis, and each set carries its own alpha fade
        // from 0 to 1. The offsets are raw pixels, not dp.
        animateTranslation(recorderIcon, "translationY", 100.0f, 0.0f);
        animateTranslation(recorderIcon, "translationX", 50.0f, 0.0f);
        animateTranslation(toolsIcon, "translationY", -100.0f, 0.0f);
        animateTranslation(toolsIcon, "translationX", 50.0f, 0.0f);
        animateTranslation(paintIcon, "translationY", -50.0f, 0.0f);
        animateTranslation(paintIcon, "translationX", 100.0f, 0.0f);
        animateTranslation(pauseHomeIcon, "translationY", 50.0f, 0.0f);
        animateTranslation(pauseHomeIcon, "translationX", 100.0f, 0.0f);
    }

    @SuppressWarnings("deprecation")
    private void initViews(final Context context, View convertView, LayoutInflater infl, final int screenHeight) {

        // Looks up the pager and three dot indicators in the popup layout, and the page-specific
        // views in the separately inflated guide layouts.
        final ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.splash_viewpager);
        final ImageView imageView1 = (ImageView) convertView
                .findViewById(R.id.imageView1);
        final ImageView imageView2 = (ImageView) convertView
                .findViewById(R.id.imageView2);
        final ImageView imageView3 = (ImageView) convertView
                .findViewById(R.id.imageView3);
        List<View> viewPagerViews = new ArrayList<View>();
        // 加载布局页面
        View guideView1 = infl.inflate(
                R.layout.layout_record_video_guide_first, null);
        View guideView2 = infl.inflate(
                R.layout.layout_record_video_guide_second, null);
        View guideView3 = infl.inflate(
                R.layout.layout_record_video_guide_three, null);

        // 第三个页面
        ImageView mIvgudieThree = (ImageView) guideView3
                .findViewById(R.id.iv_gudie_three);

        Analytics.getInstance(context).logAction("NEW2_USENOTIFPAGE_SHOW", "TEMPLLOG");
        final TextView mTvgudieThreeUseNotif = (TextView) guideView3
                .findViewById(R.id.tv_guido_three_notification);

        nextLayout = (RelativeLayout) convertView
                .findViewById(R.id.rl_gudio_next);
        final TextView tvNext = (TextView) convertView
                .findViewById(R.id.tv_guide_next);
        guideText1 = (TextView) guideView1.findViewById(R.id.tv_guide_frist_recorder);
        toolsText = (TextView) guideView1.findViewById(R.id.toolsTv);
        paintText = (TextView) guideView1.findViewById(R.id.paintTv);
        pauseText = (TextView) guideView1.findViewById(R.id.pauseGuideTv);
        // The tip texts start GONE; the bindTipViews call below then sets them INVISIBLE, which
        // keeps their layout space while hidden.
        guideText1.setVisibility(View.GONE);
        toolsText.setVisibility(View.GONE);
        paintText.setVisibility(View.GONE);
        pauseText.setVisibility(View.GONE);

        handImage = (ImageView) guideView1.findViewById(R.id.img_hand);
        // Moves the hand image up and down by changing its top margin from 0 to 26dp, restarting
        // every 1800 ms forever. It needs RelativeLayout params, which the cast in the update
        // listener assumes.
        ValueAnimator animator = ValueAnimator.ofInt(0, DeviceUtil.dipToPx(context, 26.0f));
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) handImage
                        .getLayoutParams();
                layoutParams.setMargins(0, val, 0, 0);
                handImage.setLayoutParams(layoutParams);
            }
        });
        animator.start();
        // The infinite animator would otherwise keep running after the popup is gone. PopupWindow
        // keeps one dismiss listener, so setting another would drop this cancel.
        setOnDismissListener(animator::cancel);

        Button btnOk = guideView1.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before starting the service and calling the listener, so the listener
                // runs with the popup already closed.
                dismiss();
                Prefs.setFirstInstall(context, true);

                Analytics.getInstance(context)
                        .logAction("NEW2_USENOTIFPAGE_CLICKOK", "TEMPLLOG");
                Intent intent = new Intent(context,
                        FloatWindowService.class);
                // The extra key is the exact string "sreenHeight"; the service side must read the
                // same key.
                intent.putExtra("sreenHeight", screenHeight);
                ContextCompat.startForegroundService(context, intent);
                if (dismissListener != null) {
                    dismissListener.onFinish();
                }
            }
        });


        // Binds the first-page tips and icons and the second-page buttons. Both must be bound
        // before any animation method runs, because those methods use the fields without null
        // checks.
        bindTipViews(guideView1);
        bindSlideViews(guideView2);
        setTipsVisibility(View.INVISIBLE);
        final FrameAnimator frameAnimator = new FrameAnimator(mIvgudieThree, handIcons, 85);
        // Starts the touch guide 500 ms after construction on the main thread, which gives the
        // popup time to be shown first.
        handler.postDelayed(this::playTouchGuideAnimation, 500);
        nextLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Positions 0 and 1 advance the pager. Position 2 finishes the guide, the same way
                // the OK button does.
                if (currentPage == 0) {
                    viewPager.setCurrentItem(1);
                } else if (currentPage == 1) {
                    viewPager.setCurrentItem(2);
                } else if (currentPage == 2 && RecorderGuidePopup.this.isShowing()) {
                    // 点击开启，关闭提示框
                    dismiss();
                    Prefs.setFirstInstall(context, true);
                    Intent intent = new Intent(context, FloatWindowService.class);
                    intent.putExtra("sreenHeight", screenHeight);
                    ContextCompat.startForegroundService(context, intent);
                    if (dismissListener != null) {
                        dismissListener.onFinish();
                    }
                }
            }
        });

        // 加载TextView第一页
        viewPagerViews.add(guideView1);

        // The adapter gets the page list built above; its page count is the size of that list.
        GuidePagerAdapter guideAdapter = new GuidePagerAdapter(viewPagerViews);
        viewPager.setAdapter(guideAdapter);// 设置适配器

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Set before the branches below, so that cancelAnimations, which fires the end
                // listeners, already sees the new value and does not restart the page 2 loop.
                secondPageShown = (position == 1);
                if (position == 0) {
                    // 加载第一个引导页
                    imageView1
                            .setImageResource(R.drawable.slide_ic_circle);
                    imageView2
                            .setImageResource(R.drawable.slide_ic_circle_used);
                    imageView3
                            .setImageResource(R.drawable.slide_ic_circle_used);
                    // Replays the touch and icon entry on returning to the first page, then stops
                    // any page 2 loop.
                    playTouchGuideAnimation();
                    cancelAnimations();
                    // 文本切换显示
                    tvNext.setText(context
                            .getString(R.string.tx_next));
                } else if (position == 1) {
                    // 加载第二个引导页
                    imageView1
                            .setImageResource(R.drawable.slide_ic_circle_used);
                    imageView2.setImageResource(R.drawable.slide_ic_circle);
                    imageView3
                            .setImageResource(R.drawable.slide_ic_circle_used);
                    // Starts or restarts the loop, and hides the first-page tips and the page 2
                    // notification text, so they reappear only through their own animations.
                    startIntroAnimation();
                    guideText1.setVisibility(View.GONE);
                    toolsText.setVisibility(View.GONE);
                    paintText.setVisibility(View.GONE);
                    pauseText.setVisibility(View.GONE);
                    setTipsVisibility(View.INVISIBLE);
                    mTvgudieThreeUseNotif.setVisibility(View.GONE);
                    // 文本切换显示
                    tvNext.setText(context
                            .getString(R.string.tx_next));
                } else if (position == 2) {
                    // Drops any pending tips post, so the texts cannot pop up after leaving for
                    // the last page.
                    handler.removeCallbacks(showTextsRunnable);
                    // 加载第三个引导页
                    imageView1
                            .setImageResource(R.drawable.slide_ic_circle_used);
                    imageView2
                            .setImageResource(R.drawable.slide_ic_circle_used);
                    imageView3.setImageResource(R.drawable.slide_ic_circle);
                    // 播放帧动画
                    frameAnimator.setPaused(false);
                    frameAnimator.start();
                    // 暂停浮点炫屏动画
                    cancelAnimations();
                    frameAnimator
                            .setListener(new FrameAnimator.FrameAnimationListener() {
                                @Override
                                public void onFinished() {
                                    mTvgudieThreeUseNotif
                                            .setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFrame(int frame) {
                                }
                            });
                    // 文本切换显示
                    tvNext.setText(context
                            .getString(R.string.guide_start));
                }
                // Updated last, so the next button acts on the page whose setup has just finished.
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Logs the position, offset and pixel offset on every scroll callback.
                com.obsavel.videoeditor.tool.Logger.info("position", arg0 + "" + "========" + arg1 + "========" + arg2);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Selects the first page explicitly at setup.
        viewPager.setCurrentItem(0);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchable(true);
        // The popup takes touches but is not focusable and ignores outside touches, so touching
        // outside does not dismiss it. Its content view is made focusable in touch mode instead.
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
        // Disabling clipping lets the full-screen popup extend past the screen bounds.
        this.setClippingEnabled(false);
        // Gives the popup a background drawable built from a null bitmap.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }

    /**
     * Binds the second-page views used by startIntroAnimation. It must run before that method,
     * which dereferences these fields.
     */
    private void bindSlideViews(View guideView) {
        recorderIv = (ImageView) guideView.findViewById(R.id.iv_recorder);
        toggleIv = (ImageView) guideView.findViewById(R.id.iv_toggle);
        toolsBtnIv = (ImageView) guideView.findViewById(R.id.toolsBtnIv);
        paintIv = (ImageView) guideView.findViewById(R.id.paintIv);
        pauseHomeIv = (ImageView) guideView.findViewById(R.id.pauseOrHomePageIv);
        closeIv = (ImageView) guideView.findViewById(R.id.closeIv);
    }

    /**
     * Sets one visibility on the four tip texts together. It is called with VISIBLE from the end
     * of every icon entry set, so repeated calls are harmless.
     */
    private void setTipsVisibility(int visibility) {
        guideText1.setVisibility(visibility);
        toolsText.setVisibility(visibility);
        paintText.setVisibility(visibility);
        pauseText.setVisibility(visibility);
    }

    /**
     * Re-binds the tip texts from the given view and binds the four feature icons and the touch
     * icon used by the page 0 animations.
     */
    private void bindTipViews(View view) {
        guideText1 = (TextView) view.findViewById(R.id.tv_guide_frist_recorder);
        toolsText = (TextView) view.findViewById(R.id.toolsTv);
        paintText = (TextView) view.findViewById(R.id.paintTv);
        pauseText = (TextView) view.findViewById(R.id.pauseGuideTv);
        recorderIcon = view.findViewById(R.id.iv_recorder);
        pauseHomeIcon = view.findViewById(R.id.pauseOrHomePageIv);
        paintIcon = view.findViewById(R.id.paintIv);
        toolsIcon = view.findViewById(R.id.toolsIv);
        touchGuideIcon = view.findViewById(R.id.touchGuidIv);
    }
    /**
     * Serves pages straight from the supplied list without recreating them, so each view must be
     * attached to only one container at a time.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        public GuidePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position and ignores the key object, relying on the list holding the same
            // view at that index.
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * 引导界面关闭的回调定义
     */
    public interface OnFinishListener {
        /**
         * Called after the popup is dismissed, from either the OK button or the last page's next
         * button.
         */
        void onFinish();
    }

    /**
     * Separate from PopupWindow's dismiss listener, which is already used to cancel the hand
     * animator.
     */
    private OnFinishListener dismissListener;

    public void setOnFinishListener(OnFinishListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Animates the property from offset to value while fading in from 0, linearly over 500 ms.
     * When it ends it shows the tips.
     */
    private void animateTranslation(View view, String property, float offset, float value) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, property, offset, value);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator).with(alphaAnimator);
        animatorSet.setDuration(500).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setTipsVisibility(View.VISIBLE);
            }
        });
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    /**
     * Cancels only the sets that exist and are running. A cancel still fires their end listeners,
     * which rely on secondPageShown to avoid starting the next step.
     */
    private void cancelAnimations() {
        if (introAnimator != null && introAnimator.isStarted() && introAnimator.isRunning()) {
            introAnimator.cancel();
        }
        if (slideAnimator != null && slideAnimator.isStarted() && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        if (fadeAnimator != null && fadeAnimator.isStarted() && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
    }
}
