/*
 * Rating dialog with a row of star views. Show inflates it through BaseDialog, wires the stars and
 * rate button, then starts the animation chain run by RateDialogStarAnimator and
 * RateDialogAnimationEndListener, which read the package-private fields here. Tapping a star
 * records the rating, swaps the face and texts, and fills stars up to it. Five stars opens the
 * store at once; lower ratings leave the button to open FeedbackDialog.
 */
package app.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.Prefs;

import app.util.CommonUtils;
import com.obsavel.videoeditor.util.DeviceUtil;
import app.ads.EventLogger;
import app.ads.ResourceUtils;

import my.thirdpackage.rclayout.RCRelativeLayout;

public class RateUsDialog extends BaseDialog {
    RelativeLayout containerLayout;

    ImageView faceImage;

    TextView titleText;
    TextView subtitleText;
    TextView defaultTitleText;

    LinearLayout rateContainerLayout;

    RCRelativeLayout rateCard;

    Button rateButton;

    LinearLayout titleLayout;

    LinearLayout starContainer;

    /**
     * starIndex + 1 of the tapped star, 0 until a tap; the rate button branches on it.
     */
    int rating;

    /**
     * Final scale of the burst circle relative to its own size; lowered to 9 on screens under 540
     * pixels wide.
     */
    float starSize = 11.0f;

    public RateUsDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return LayoutInflater.from(context)
                .inflate(R.layout.new1_dialog_rate_us, null);
    }


    /**
     * Does the real work of show: logs the display event, builds the dialog via super.show, then
     * binds views. showDefaultTitle swaps in the menu variant of the default title.
     */
    public void setupViews(boolean showDefaultTitle) {
        EventLogger.logEvent3(context, "LIST_RATING_DISPLAY");
        // Must precede every findViewById, because it creates contentView.
        super.show();
        if (contentView == null) {
            return;
        }

        containerLayout = contentView.findViewById(R.id.rl_container);
        int containerWidth = (int) (0.85f * context.getResources().getDisplayMetrics().widthPixels);
        containerLayout.getLayoutParams().width = containerWidth;

        starContainer = contentView.findViewById(R.id.ll_star_container);

        faceImage = contentView.findViewById(R.id.img_face);

        defaultTitleText = contentView.findViewById(R.id.tv_default_title);
        if (showDefaultTitle) {
            defaultTitleText.setText(ResourceUtils.getStringResource(context, "rate_desc_default_from_menu"));
        }

        titleLayout = contentView.findViewById(R.id.ll_title);
        titleText = contentView.findViewById(R.id.tv_title);
        subtitleText = contentView.findViewById(R.id.tv_subtitle);

        rateContainerLayout = contentView.findViewById(R.id.ll_rate_container);


        rateCard = contentView.findViewById(R.id.rc_rate_container);
        rateButton = contentView.findViewById(R.id.btn_rate);


        // Each star's tag holds its position, which the click listener turns back into an index.
        for (int i = 0; i < rateContainerLayout.getChildCount(); i++) {
            View child = rateContainerLayout.getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(createStarClickListener());
        }

        // Screens narrower than 540 pixels get 24 dp stars and a smaller burst scale.
        if (context.getResources().getDisplayMetrics().widthPixels
                < 540) {
            starSize = 9.0f;
            int starWidth = DeviceUtil.dipToPx(context, 24.0f);
            for (int i = 0; i < rateContainerLayout.getChildCount(); i++) {
                ImageView starView = (ImageView) rateContainerLayout.getChildAt(i);
                starView.getLayoutParams().width = starWidth;
            }
        }

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before either branch, so the store page or FeedbackDialog
                // replaces it.
                dismiss();

                if (rating == 5) {
                    Prefs.setShowRuteus(context, true);
                    EventLogger.logEvent3(context, "LIST_RATING_RATEGP");
                    final String appPackageName = context.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // Tries the market URI first; if no app handles it, the same intent is
                        // retried with the web URL.
                        intent.setData(Uri.parse("market://details?id=" + appPackageName));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        context.startActivity(intent);
                    }
                } else {
                    EventLogger.logEvent3(context, "LIST_RATING_FEEDBACK");
                    FeedbackDialog feedbackDialog = new FeedbackDialog(context);
                    feedbackDialog.show();
                }
            }
        });

        animateStars(0);
    }


    private View.OnClickListener createStarClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int starIndex = CommonUtils.toInt(v.getTag());
                setRating(starIndex);
            }
        };
    }

    /**
     * Applies a tap on zero-based star starIndex, e.g. index 2 gives rating 3, the 1_2_3 texts and
     * stars 0 through 2 checked.
     */
    private void setRating(int starIndex) {
        ((RelativeLayout.LayoutParams)starContainer.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ll_title);
        EventLogger.logEvent3(context, "LIST_RATING_" + (starIndex + 1) + "STARS");

        rateCard.setBackgroundColor(Color.parseColor("#fdb92c"));
        rateButton.setEnabled(true);
        rating = starIndex + 1;


        defaultTitleText.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);

        // Looks up the face image by name, e.g. face_rate_3 for index 2, among the app's mipmap
        // resources.
        int faceResourceId = context.getResources().getIdentifier("face_rate_" + (starIndex + 1),
                "mipmap", context.getPackageName());
        faceImage.setImageDrawable(context.getResources().getDrawable(faceResourceId));

        // Indexes 0 to 2 (ratings 1 to 3) get one title pair; higher indexes get the other.
        if (starIndex < 3) {
            titleText.setText(ResourceUtils.getStringResource(context, "rate_title_1_2_3"));
            subtitleText.setText(ResourceUtils.getStringResource(context, "rate_subtitle_1_2_3"));
        } else {
            titleText.setText(ResourceUtils.getStringResource(context, "rate_title_4_5"));
            subtitleText.setText(ResourceUtils.getStringResource(context, "rate_subtitle_4_5"));
        }


        for (int i = 0; i < rateContainerLayout.getChildCount(); i++) {
            ImageView starView = (ImageView) rateContainerLayout.getChildAt(i);
            if (i <= starIndex) {
                starView.setImageResource(R.mipmap.star_checked);
            } else {
                starView.setImageResource(R.mipmap.star_normal);
            }
        }

        // A five-star tap needs no second press: performClick runs the rate listener at once,
        // which dismisses and opens the store.
        if (rating == 5) {
            // rate on google
            rateButton.setText(ResourceUtils.getStringResource(context, "rate_on_google"));
            rateButton.performClick();
        } else {
            // rate feedback
            rateButton.setText(ResourceUtils.getStringResource(context, "rate"));
        }
    }


    /**
     * Routes every show through setupViews, so a plain show keeps the default title.
     */
    @Override
    public void show() {
        setupViews(false);
    }


    void animateStars(int startIndex) {
        // A new Handler bound to the calling thread's Looper runs the animator for startIndex
        // after 160 ms.
        Handler handler = new Handler();
        handler.postDelayed(new RateDialogStarAnimator(this, startIndex), 160);
    }

    /**
     * Sets every star back to the unchecked image; called once the animation chain reaches the
     * last star.
     */
    void resetStars() {
        for (int i = 0; i < rateContainerLayout.getChildCount(); i++) {
            ImageView starView = (ImageView) rateContainerLayout.getChildAt(i);
            starView.setImageResource(R.mipmap.star_normal);
        }
    }

    /**
     * Rocks the last star from −45° to 0° about its centre, 800 ms per pass, three passes in all
     * with reversing direction.
     */
    void animateLastStar() {
        ImageView starView = (ImageView) rateContainerLayout.getChildAt(rateContainerLayout.getChildCount() - 1);
        RotateAnimation animation = new RotateAnimation(-45, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        starView.startAnimation(animation);
    }
}
