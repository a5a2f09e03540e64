/*
 * Follows one burst view from RateViewStarAnimator: it is made visible when its animation starts
 * and hidden when it ends. The end of the last star's burst resets all stars and starts the final
 * wobble.
 */
package app.rating;

import android.view.View;
import android.view.animation.Animation;

class RateViewAnimationEndListener implements Animation.AnimationListener {
    final RateViewStarAnimator starAnimator;
    final View view;

    RateViewAnimationEndListener(RateViewStarAnimator starAnimator, View view) {
        this.starAnimator = starAnimator;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        starAnimator.rateUsView.scaleContainer.getChildAt(starAnimator.starIndex).setVisibility(View.INVISIBLE);
        // Only for the final star, e.g. index 4 of five.
        if (starAnimator.starIndex + 1 == starAnimator.rateUsView.starContainer.getChildCount()) {
            starAnimator.rateUsView.resetStars();
            starAnimator.rateUsView.animateLastStar();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
