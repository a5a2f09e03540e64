/*
 * Ends one star's burst effect in RateUsDialog by hiding the containerLayout child at starIndex +
 * 1. After the final star it resets every star to unchecked and starts the last star's wobble.
 */
package app.rating;

import android.view.View;
import android.view.animation.Animation;

class RateDialogAnimationEndListener implements Animation.AnimationListener {
    final RateDialogStarAnimator starAnimator;

    RateDialogAnimationEndListener(RateDialogStarAnimator starAnimator) {
        this.starAnimator = starAnimator;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        starAnimator.rateUsDialog.containerLayout.getChildAt(starAnimator.starIndex + 1).setVisibility(View.GONE);
        // True only for the last star, e.g. index 4 when five stars exist.
        if (starAnimator.starIndex + 1 == starAnimator.rateUsDialog.rateContainerLayout.getChildCount()) {
            starAnimator.rateUsDialog.resetStars();
            starAnimator.rateUsDialog.animateLastStar();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
