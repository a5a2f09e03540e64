/*
 * Runnable that animates one star of RateUsDialog and then schedules the next through
 * animateStars, so stars light up one after another 160 ms apart. Each run shrinks the star, marks
 * it checked, and adds a small circle to containerLayout, centred on the star, that grows and
 * fades. RateDialogAnimationEndListener handles the end of that effect.
 */
package app.rating;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import com.obsavel.videoeditor.util.DeviceUtil;

class RateDialogStarAnimator implements Runnable {
    final int starIndex;
    final RateUsDialog rateUsDialog;

    RateDialogStarAnimator(RateUsDialog rateUsDialog, int starIndex) {
        this.rateUsDialog = rateUsDialog;
        this.starIndex = starIndex;
    }

    @Override
    public void run() {
        // Ends the chain: each run posts starIndex + 1, so posting stops once the index passes the
        // last star.
        if (starIndex >= rateUsDialog.rateContainerLayout.getChildCount()) {
            return;
        }
        final ImageView starView = (ImageView) rateUsDialog.rateContainerLayout.getChildAt(starIndex);

        final int widthStar = starView.getWidth();

        final int[] location = new int[2];
        starView.getLocationInWindow(location);
        Log.i("DialogRateUs", "pos: " + location[0] + " " + location[1]);

        // On API 21 and lower the vertical position is moved up by 45 dp before being used as a
        // margin.
        if (Build.VERSION.SDK_INT <= 21) {
            location[1] -= DeviceUtil.dipToPx(rateUsDialog.context, 45.0f);
        }

        // Circle centered on the star that grows and fades out
        View exploreView = new View(rateUsDialog.context);
        exploreView.setBackgroundResource(R.drawable.new1_shape_rate_circle);

        int effectWidth = DeviceUtil.dipToPx(rateUsDialog.context, 10.0f);
        RelativeLayout.LayoutParams effectLayoutParams = new RelativeLayout.LayoutParams(effectWidth, effectWidth);
        // Centres the 10 dp circle on the star: with a 72-pixel star and a 30-pixel circle, the
        // left margin is x + (72 − 30) / 2 = x + 21.
        effectLayoutParams.leftMargin = location[0] + (widthStar - effectWidth) / 2;
        effectLayoutParams.topMargin = location[1] + (widthStar - effectWidth) / 2;

        exploreView.setLayoutParams(effectLayoutParams);
        rateUsDialog.containerLayout.addView(exploreView);

        // Shrinks the star from 1.2× to 0.3× around its centre over 300 ms; the attached listener
        // does nothing.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 0.3f, 1.2f, 0.3f
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        starView.startAnimation(scaleAnimation);
        starView.setImageResource(R.mipmap.star_checked);

        // The circle grows from its 10 dp size to starSize times that (11×, or 9× on narrow
        // screens) while fading out over 1.2 s.
        Animation animScale = new ScaleAnimation(1.0f, rateUsDialog.starSize
                , 1.0f, rateUsDialog.starSize
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);

        Animation animAlpha = new AlphaAnimation(1.0f, 0.0f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(1200);
        animationSet.addAnimation(animScale);
        animationSet.addAnimation(animAlpha);
        animationSet.setAnimationListener(new RateDialogAnimationEndListener(this));
        exploreView.startAnimation(animationSet);

        // Scheduled right away rather than on animation end, so consecutive stars overlap in time.
        rateUsDialog.animateStars(starIndex + 1);
    }
}
