/*
 * Runnable that animates one star of RateUsView and posts the next through animateStars, so stars
 * light up 160 ms apart until starIndex reaches the star count. It shrinks the star while marking
 * it checked and plays a grow-and-fade on the matching scaleContainer child.
 * RateViewAnimationEndListener shows that child when the effect starts and hides it when it ends.
 */
package app.rating;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

class RateViewStarAnimator implements Runnable {
    final int starIndex;
    final RateUsView rateUsView;

    RateViewStarAnimator(RateUsView rateUsView, int starIndex) {
        this.rateUsView = rateUsView;
        this.starIndex = starIndex;
    }

    @Override
    public void run() {
        // Stops the chain after the last star.
        if (starIndex >= rateUsView.starContainer.getChildCount()) {
            return;
        }
        final ImageView starView = (ImageView) rateUsView.starContainer.getChildAt(starIndex);

        final View exploreView = rateUsView.scaleContainer.getChildAt(starIndex);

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

        // The circle starts at 0.3× and grows to starSize (3.3× by default) while fading out over
        // 1.2 s.
        Animation animScale = new ScaleAnimation(0.3f, rateUsView.starSize
                , 0.3f, rateUsView.starSize
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);

        Animation animAlpha = new AlphaAnimation(1.0f, 0.0f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(1200);
        animationSet.addAnimation(animScale);
        animationSet.addAnimation(animAlpha);
        animationSet.setAnimationListener(new RateViewAnimationEndListener(this, exploreView));
        exploreView.startAnimation(animationSet);

        // The next star is scheduled immediately, so its 160 ms delay runs while this burst is
        // still playing.
        rateUsView.animateStars(starIndex + 1);
    }
}
