/*
 * Checks under Robolectric that the application built from the manifest has set up its shared
 * screen values, image loader and fonts, and that the double-click guard refuses a second click
 * that comes too soon.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.*;

import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorApplicationTest {
    @Test
    public void manifestApplicationInitialisesScreenFontsAndManagers() {
        VideoEditorApplication app = (VideoEditorApplication) RuntimeEnvironment.getApplication();
        assertSame(app, VideoEditorApplication.getInstance());
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, VideoEditorApplication.screenWidth);
        // Passing false makes getScreenWidth return the screen height, as the comparison with
        // heightPixels shows.
        assertEquals(dm.heightPixels, VideoEditorApplication.getScreenWidth(app, false));
        // defaultSize is the shorter screen side; a 480 by 800 screen gives 480.
        assertEquals(Math.min(dm.widthPixels, dm.heightPixels), VideoEditorApplication.defaultSize);
        assertTrue(VideoEditorApplication.isInitialized);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(VideoEditorApplication.getFontTypeface("0"));
        assertNull(VideoEditorApplication.getFontTypeface("no-such-font"));
    }

    @Test
    public void secondClickWithinHalfASecondIsRefused() throws Exception {
        // Waiting 550 ms first puts any earlier click outside the window, so the first call is
        // accepted.
        Thread.sleep(550);
        assertFalse(VideoEditorApplication.isFastDoubleClick());
        Thread.sleep(5);
        // Only 5 ms after an accepted click, the call is refused. The next 550 ms gap puts the
        // third click outside the window again.
        assertTrue(VideoEditorApplication.isFastDoubleClick());
        Thread.sleep(550);
        assertFalse(VideoEditorApplication.isFastDoubleClick());
    }
}
