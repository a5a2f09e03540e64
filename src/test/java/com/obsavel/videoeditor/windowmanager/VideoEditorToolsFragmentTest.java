/*
 * Drives the main screen's tool buttons the way a user would, then checks the exported files and
 * the gating between the paid and free paths. Each flow clicks a tool on MainPagerActivity and
 * takes the next started intent. It builds EditorChooseActivityTab from that intent and hands it
 * an ImageDetailInfo row. It then opens TrimActivity, taps the export menu item, builds
 * ShareActivity, and polls the main looper until ShareActivity starts its result activity. The
 * crop test sets a static paid flag on AppStatusUtil and resets it in finally. It reads back the
 * last GL zone captured by ShadowZoneGLES20.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CompressTest;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.ShadowClipExtractor;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShareResultActivity;
import com.obsavel.videoeditor.activity.TrimActivity;
import com.obsavel.videoeditor.tool.ImageDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.util.AppStatusUtil;

/**
 * This class-level Config applies ShadowClipExtractor to every test. The crop test lists two more
 * shadows in its own Config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClipExtractor.class)
public class VideoEditorToolsFragmentTest {
    @Test
    public void videoToMp3KeepsOnlyTheAudioTrackAndListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageDetailInfo row = new ImageDetailInfo();
        // The path returned by ShadowClipExtractor.clip becomes the row's path, which is what the
        // chooser passes on to the tool.
        row.path = ShadowClipExtractor.clip(new File(app.getExternalCacheDir(), "clip.mp4"));
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        // Clearing the queue means the next getNextStartedActivity returns the intent from the
        // tool click, not one queued during setup.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rl_tool_mp3).performClick();
        Intent toChooser = shadowOf(main).getNextStartedActivity();
        EditorChooseActivityTab chooser = Robolectric.buildActivity(EditorChooseActivityTab.class, toChooser).setup().get();
        // Only the row matters here: parent and view are null and the position is 0.
        chooser.onItemClicked(null, null, 0, row);
        Intent toTool = shadowOf(chooser).getNextStartedActivity();
        // The chooser must mark the intent with editor_type "mp3" so TrimActivity runs as the
        // audio tool.
        assertEquals("mp3", toTool.getStringExtra("editor_type"));
        TrimActivity tool = Robolectric.buildActivity(TrimActivity.class, toTool).setup().get();
        shadowOf(tool).clickMenuItem(R.id.action_video_export);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(tool).getNextStartedActivity()).setup().get();
        Intent result = null;
        // Up to 2000 rounds of 10 ms, about 20 seconds, each idling the main looper so posted work
        // can run. If ShareActivity never starts anything, result stays null and the
        // getStringExtra call below throws.
        for (int k = 0; k < 2000 && result == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(share).getNextStartedActivity();
        }
        String out = result.getStringExtra("path");
        assertTrue(out.endsWith(".m4a"));
        // The output file must hold exactly these ten bytes.
        assertArrayEquals(new byte[] {1, 3, 5, 7, 9, 11, 13, 15, 17, 19}, Files.readAllBytes(new File(out).toPath()));
        // The export must also be registered: it is the first entry of the video manager's first
        // page of ten.
        assertEquals(out, VideoEditorApplication.getInstance().getVideoManager().listPage(0, 10).get(0).filePath);
    }

    /** The device's GL: keeps the blit's source zone. */
    @Implements(GLES20.class)
    public static class ShadowZoneGLES20 extends ShadowGLES20 {
        /**
         * Holds x, y, w, h from the most recent glUniform4f call. It is static so the test can
         * read it after the export, and it is null until a call happens.
         */
        static float[] zone;

        @Implementation
        protected static void glUniform4f(int location, float x, float y, float w, float h) {
            // Every call overwrites the array, so only the last uniform set before the assertions
            // is checked.
            zone = new float[] {x, y, w, h};
        }
    }

    @Test
    @Config(shadows = {CompressTest.ShadowSurfaceCodec.class, ShadowZoneGLES20.class})
    public void cropZoneReencodesTheChosenRatioWhenPaid() throws Exception {
        // Reflection sets the static field (the null target) to true, which opens the paid crop
        // path. The finally block puts back false so later tests see the free path.
        Field paid = AppStatusUtil.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            ImageDetailInfo row = new ImageDetailInfo();
            row.path = ShadowClipExtractor.clip(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4"));
            Files.write(new File(row.path).toPath(), new byte[] {0, 1}); // one frame: the host never shows the decoder's frames
            // Declares a 640x360 source to the metadata shadow; the expected crop numbers below
            // are derived from these sizes.
            ShadowMediaMetadataRetriever.addMetadata(row.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(row.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
            // encoder[0] is read after the export for the width and height the encoder was
            // configured with.
            MediaFormat[] encoder = CompressTest.fakeAvcCodecs();
            MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
            shadowOf(main).clearNextStartedActivities();
            main.findViewById(R.id.rl_tool_clip).performClick();
            EditorChooseActivityTab chooser = Robolectric.buildActivity(EditorChooseActivityTab.class, shadowOf(main).getNextStartedActivity()).setup().get();
            chooser.onItemClicked(null, null, 0, row);
            TrimActivity crop = Robolectric.buildActivity(TrimActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
            // The clip tool must open TrimActivity titled with the crop string.
            assertEquals(crop.getString(R.string.main_crop), crop.getSupportActionBar().getTitle());
            ((ViewGroup) crop.findViewById(R.id.ll_crop_ratio)).getChildAt(1).performClick(); // 1:1
            // Exports after the second child of ll_crop_ratio, the 1:1 button, has been clicked.
            shadowOf(crop).clickMenuItem(R.id.action_video_export);
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
            Intent result = null;
            for (int k = 0; k < 2000 && result == null; k++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                result = shadowOf(share).getNextStartedActivity();
            }
            // A 1:1 crop of a 640x360 source keeps the full height, so the encoder is configured
            // at 360x360.
            assertEquals(360, encoder[0].getInteger(MediaFormat.KEY_WIDTH));
            assertEquals(360, encoder[0].getInteger(MediaFormat.KEY_HEIGHT));
            // The centred square starts at (640 - 360) / 2 = 140 px, which is 0.21875 of the
            // width. Its width 360/640 is 0.5625, and y 0 with height 1 cover the full frame
            // height.
            assertArrayEquals(new float[] {140 / 640f, 0, 360 / 640f, 1}, ShadowZoneGLES20.zone, 1e-6f);
            assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
            // The output file holds a single byte.
            assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(result.getStringExtra("path")).toPath()));
        } finally {
            paid.set(null, false);
        }
    }

    @Test
    public void cropZoneStaysLockedOnTheFreePath() {
        // With paid left false, the clip tool must start no activity and must show the unlock
        // prompt instead.
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rl_tool_clip).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Climbs two parents from the OK button to the dialog container, whose first child is
        // expected to be the message TextView.
        ViewGroup prompt = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).getParent().getParent();
        assertEquals(main.getString(R.string.share_facebook_unlock_fail), ((TextView) prompt.getChildAt(0)).getText().toString());
    }
}
