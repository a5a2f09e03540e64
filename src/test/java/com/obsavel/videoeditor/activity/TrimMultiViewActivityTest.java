/*
 * Runs the multi-cut flow that starts from a video shared to the app. The view screen forwards to
 * clip selection. Two ranges are typed and added there, then previewed and exported through
 * ShareActivity. The test polls the main looper until the result screen is started, then compares
 * the written file with the synthetic clip's expected bytes. A shared non-video file must instead
 * close the view screen without starting anything.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClipExtractor.class)
public class TrimMultiViewActivityTest {
    @Test
    public void sharedVideoMultiCutJoinsEveryChosenRange() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        ShadowClipExtractor.clip(clip);
        Intent shared = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip));
        Activity view = Robolectric.buildActivity(TrimMultiViewActivity.class, shared).setup().get();
        Intent toSelect = shadowOf(view).getNextStartedActivity();
        TrimMultiSelectClipActivity select = Robolectric.buildActivity(TrimMultiSelectClipActivity.class, toSelect).setup().get();
        SurfaceView surface = select.findViewById(R.id.player_surface_def);
        // Android brings up the player surface
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        // Each range is typed into the precise-time dialog, and "next" adds it to the chosen list.
        for (String[] range : new String[][] {{"0.1", "0.3"}, {"0.6", "0.8"}}) {
            TrimQuickActivityTest.typeRange(select, range[0], range[1]);
            select.findViewById(R.id.btn_next_editor_choose).performClick();
        }
        shadowOf(select).clickMenuItem(R.id.action_preview);
        Intent toPreview = shadowOf(select).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(TrimMultiClipPreviewActivity.class, toPreview).setup().get();
        shadowOf(preview).clickMenuItem(R.id.action_trim_multi_export);
        Intent toShare = shadowOf(preview).getNextStartedActivity();
        // editType 5 is what the preview sends to ShareActivity for this export.
        assertEquals(5, toShare.getBundleExtra("trim_bundle").getInt("editType"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        Intent result = null;
        // Polls up to 500 times 10 ms, idling the main looper, until the export starts the next
        // screen.
        for (int k = 0; k < 500 && result == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(share).getNextStartedActivity();
        }
        // 0.1 to 0.3 s keeps bytes 2 to 5 (100 and 200 ms, both tracks), while byte 6 at 300 ms is
        // left out. 0.6 to 0.8 s likewise keeps bytes 12 to 15.
        assertArrayEquals(new byte[] {2, 3, 4, 5, 12, 13, 14, 15},
                Files.readAllBytes(new File(result.getStringExtra("path")).toPath()));
    }

    @Test
    public void sharedFileThatIsNotAVideoClosesTheScreen() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "notes.txt");
        // One arbitrary byte; the file only has to be something other than a video.
        Files.write(notes.toPath(), new byte[] {1});
        Activity view = Robolectric.buildActivity(TrimMultiViewActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes))).setup().get();
        // No screen may start, and the view screen must be finishing.
        assertNull(shadowOf(view).getNextStartedActivity());
        assertTrue(view.isFinishing());
    }
}
