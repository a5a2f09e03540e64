package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClipExtractor.class)
public class TrimReverseViewActivityTest {
    @Test
    public void sharedVideoReverseRunsToTheFfmpegStandInWhoseFailureTheExportScreenHears() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        ShadowClipExtractor.clip(clip);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Intent shared = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip));
        Activity view = Robolectric.buildActivity(TrimReverseViewActivity.class, shared).setup().get();
        Intent toTool = shadowOf(view).getNextStartedActivity();
        assertEquals("video_reverse", toTool.getStringExtra("editor_type"));
        TrimActivity tool = Robolectric.buildActivity(TrimActivity.class, toTool).setup().get();
        shadowOf(tool).clickMenuItem(R.id.action_video_export);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(tool).getNextStartedActivity()).setup().get();
        Intent toExport = shadowOf(share).getNextStartedActivity();
        assertEquals(1000, toExport.getBundleExtra("trim_bundle").getInt("endTime"));
        ActivityController<FullScreenExportToolsActivity> export =
                Robolectric.buildActivity(FullScreenExportToolsActivity.class, toExport).setup();
        ProgressBar progress = export.get().findViewById(R.id.ProgressBar_circular);
        progress.setMax(7);
        export.windowFocusChanged(true);
        for (int k = 0; k < 500 && progress.getMax() != 100; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // focus sets the bar (marked 7) to 0 of 1; the stand-in (no ffmpeg) reports 0 of 100, not done: no result
        assertEquals(100, progress.getMax());
        assertFalse(export.get().isFinishing());
        assertEquals(0, progress.getProgress());
        assertTrue(Tools.reverseIdle);
        assertNull(shadowOf(export.get()).getNextStartedActivity());
    }
}
