/*
 * Checks the rating prompt on both of its surfaces: a dialog over MainPagerActivity, and a
 * RateUsView in the floating window manager after a recording. Each star choice is followed to its
 * outcome. The @Before step sets Prefs as after the first recording of the current day, the state
 * in which gaining window focus brings up the dialog. Each test then reads the dialog Robolectric
 * recorded last, so comparing it with an earlier dialog tells a new dialog from none.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.FloatWindowRecordFinishView;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Calendar;

import app.ads.BuildFlavor;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstRecordingToday() {
        Prefs.setVideoDate(app, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        Prefs.setVideoCountFlag(app, true);
        Prefs.setVideoCount(app, 1);
    }

    @Test
    public void fiveStarsOpenTheMarketFewerAskForFeedback() {
        ActivityController<MainPagerActivity> c = Robolectric.buildActivity(MainPagerActivity.class).setup();
        c.windowFocusChanged(true);
        MainPagerActivity main = c.get();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Activities started during setup are cleared, so the next started activity can only come
        // from the star click.
        shadowOf(main).clearNextStartedActivities();
        ((ViewGroup) rate.findViewById(R.id.ll_rate_container)).getChildAt(4).performClick();
        // Picking the fifth star closes the dialog at once, without btn_rate, and opens the market
        // page for this package. Afterwards isShowRuteus reads true.
        assertFalse(rate.isShowing());
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        assertTrue(Prefs.isShowRuteus(main));

        // startHelper shows the dialog again on the same activity, so the low-rating path runs
        // without resetting Prefs.
        BuildFlavor.startHelper(main);
        rate = ShadowDialog.getLatestDialog();
        ((ViewGroup) rate.findViewById(R.id.ll_rate_container)).getChildAt(2).performClick();
        rate.findViewById(R.id.btn_rate).performClick();
        // Three stars confirmed with btn_rate start no activity and open a feedback dialog
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.btn_submit).performClick();
        // Submitting with an empty message leaves the feedback dialog open. Only a non-empty
        // message closes it and logs the FIREBASE event checked below.
        assertTrue(feedback.isShowing());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("More effects");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertFalse(feedback.isShowing());
        assertTrue(ShadowLog.getLogsForTag("FIREBASE").stream().anyMatch(l -> l.msg.endsWith("LIST_RATING_FEEDBACK_SENT")));

        // rated once: the next recording no longer asks
        firstRecordingToday();
        Robolectric.buildActivity(MainPagerActivity.class).setup().windowFocusChanged(true);
        // The new activity's focus brings no new dialog, so the feedback dialog is still the
        // latest one.
        assertEquals(feedback, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingViewAfterARecordingLeadsToFeedback() {
        ShadowSettings.setCanDrawOverlays(true);
        // With overlay drawing allowed, showInfoWindow adds a FloatWindowRecordFinishView for the
        // recording, and its close button swaps that view for a RateUsView.
        FloatWindowManager.showInfoWindow(app, null, new File(app.getCacheDir(), "rec.mp4").getPath());
        ShadowWindowManagerImpl wm = Shadow.extract(FloatWindowManager.getWindowManager(app));
        View finish = wm.getViews().stream().filter(v -> v instanceof FloatWindowRecordFinishView).findFirst().get();
        finish.findViewById(R.id.iv_record_video_window_close).performClick();
        assertFalse(wm.getViews().contains(finish));
        RateUsView rate = (RateUsView) wm.getViews().stream().filter(v -> v instanceof RateUsView).findFirst().get();
        ((ViewGroup) rate.findViewById(R.id.ll_rate_container)).getChildAt(1).performClick();
        rate.findViewById(R.id.btn_rate).performClick();
        assertFalse(wm.getViews().contains(rate));
        assertTrue(wm.getViews().stream().anyMatch(v -> v instanceof FeedbackView));
        // Unlike the five-star path, two stars confirmed here leave isShowRuteus false.
        assertFalse(Prefs.isShowRuteus(app));
    }

    @Test
    public void lowRatingOnAFinishingActivityOpensNoFeedback() {
        ActivityController<MainPagerActivity> c = Robolectric.buildActivity(MainPagerActivity.class).setup();
        c.windowFocusChanged(true);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((ViewGroup) rate.findViewById(R.id.ll_rate_container)).getChildAt(2).performClick();
        c.get().finish();
        // The activity is already finishing when the low rating is confirmed. The dialog is
        // dismissed and no feedback dialog follows, so the latest dialog is still the rating one.
        rate.findViewById(R.id.btn_rate).performClick();
        assertFalse(rate.isShowing());
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }
}
