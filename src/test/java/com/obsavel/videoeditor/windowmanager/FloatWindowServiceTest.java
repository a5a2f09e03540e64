/*
 * Drives the floating windows through Robolectric's window-manager shadow: the bubble started from
 * the main screen and its tools panel, the screenshot ball and the brush it opens, the
 * notification's exit button, the camera preview's permission check and the removal of all
 * windows. FloatWindowManager keeps its windows in static fields, so these are reset before and
 * after each test. Helpers find the visible window of a class and send a short tap.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.PaintBrushActivity;
import com.obsavel.videoeditor.tool.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {
    /**
     * Robolectric gives each test a fresh application, and this field is read per test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetWindowsOfOtherTests() throws Exception {
        for (Field f : FloatWindowManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && f.getType() != Handler.class
                    && f.getType() != String.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        ShadowSettings.setCanDrawOverlays(true);
    }

    private <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Returns the first visible added view of the class; hidden windows count as absent, which
        // is why null means closed in the tests.
        for (View v : wm.getViews()) if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        return null;
    }

    private static void tap(View v) {
        // Down and up at the same point 50 ms apart, so the view sees a quick tap rather than a
        // drag.
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 300, 0));
    }

    @Test
    public void mainPagerStartsTheBubbleWhoseTapOpensTheToolsPanel() {
        Prefs.setFirstInstall(app, true);
        Robolectric.buildActivity(MainPagerActivity.class).setup();
        // Picks the FloatWindowService start out of all started services; get() fails the test
        // when there is none.
        Intent start = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> FloatWindowService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // The extra key is spelled as the code sends it.
        assertTrue(start.getIntExtra("sreenHeight", 0) > 0);
        // Robolectric only records the start, so the service is built and started here with that
        // same intent.
        Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
        // Tapping the small window swaps it for the group bubble, so afterwards the small window
        // must be gone.
        tap(window(FloatWindowSmallView.class));
        assertNull(window(FloatWindowSmallView.class));
        FloatGroupView bubble = window(FloatGroupView.class);
        bubble.findViewById(R.id.pauseOrHomePageIv).performClick();
        // Tools panel button tagged 2 turns on the screenshot ball: the panel closes, the
        // preference is set and the ball window appears.
        window(FloatToolsView.class).findViewWithTag(2).performClick();
        assertNull(window(FloatToolsView.class));
        assertTrue(Prefs.isFloatScreenShotOpen(app));
        assertTrue(window(FloatWindowScreenShotView.class) != null);
        bubble.findViewById(R.id.pauseOrHomePageIv).performClick();
        // Button tagged 0 asks for the camera through PermissionDelegateActivity rather than
        // opening a camera view directly.
        window(FloatToolsView.class).findViewWithTag(0).performClick();
        Intent facecam = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionDelegateActivity.class.getName(), facecam.getComponent().getClassName());
        assertEquals("requestCamera", facecam.getStringExtra("action"));
    }

    @Test
    public void screenshotBallOpensTheBrushWhichSavesAPictureForTheScreenshotsTab() throws Exception {
        FloatWindowManager.showScreenShotWindow(app, false);
        // Tapping the ball starts the brush activity flagged as coming from the floating
        // screenshot.
        tap(window(FloatWindowScreenShotView.class));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PaintBrushActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromFloatScreenShot", false));

        PaintBrushActivity brush = Robolectric.buildActivity(PaintBrushActivity.class, open).setup().get();
        View save = brush.getWindow().getDecorView().findViewWithTag(1);
        // Saving before any stroke must store no image.
        save.performClick();
        assertEquals(0, new ImageDbHelper(app).getAllImages().size());
        // The drawing view is the first child of the first child of the content frame.
        View paint = ((ViewGroup) ((ViewGroup) brush.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down, move, up stroke from (10,10) to (90,90) puts content on the canvas so the next
        // save writes a file.
        paint.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paint.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 90, 90, 0));
        paint.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 90, 0));
        save.performClick();
        // The image row's name holds the saved file's path.
        File png = new File(new ImageDbHelper(app).getAllImages().get(0).getName());
        byte[] head = Files.readAllBytes(png.toPath());
        // A PNG file starts with one signature byte followed by ASCII "PNG", so bytes 1 to 3 are
        // compared.
        assertEquals("PNG", new String(head, 1, 3));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "imageDbRefresh".equals(i.getAction())));
    }

    @Test
    public void notificationExitReachesTheExitServerWithItsString() {
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        // Applies the foreground notification's RemoteViews to a real view so its exit button can
        // be clicked.
        View shown = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        // Clears earlier starts so the next started service is the one from the exit click.
        shadowOf(app).clearStartedServices();
        shown.findViewById(R.id.ll_video_exit).performClick();
        Intent exit = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), exit.getComponent().getClassName());
        // Delivers the recorded exit intent to the same service instance by hand.
        service.onStartCommand(exit, 0, 1);
        Intent server = shadowOf(app).getNextStartedService();
        assertEquals(RecordExitServer.class.getName(), server.getComponent().getClassName());
        assertEquals("video_exit", server.getStringExtra("video_exit"));
    }

    @Test
    public void cameraPreviewIsNotAddedWithoutTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        // Camera and audio are granted, so the missing overlay permission is the only reason for
        // refusal.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertFalse(FloatWindowManager.showCameraPreview(app));
        // Runs any posted work so a late window addition would show before the check.
        ShadowLooper.idleMainLooper();
        assertNull(window(FloatCameraPreviewView.class));
    }

    @Test
    public void removeAllViewsAlsoRemovesTheCountdownWindow() {
        FloatWindowManager.showFeedbackWindow(app);
        // The feedback window is a CountTimerView, which removeAllViews must also take down.
        assertNotNull(window(CountTimerView.class));
        FloatWindowManager.removeAllViews(app);
        assertNull(window(CountTimerView.class));
    }
}
