package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrimReverseViewActivityTest {
    @Test
    public void sharedVideoIsWrittenBackwardsAndTheResultScreenOpens() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        clip.getParentFile().mkdirs();
        // 1 s, 10 frames, frame i all grey level 20 + 20 * i; a second of audio
        FFmpegFrameRecorder r = new FFmpegFrameRecorder(clip, 320, 240, 1);
        r.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
        r.setFrameRate(10);
        r.setVideoQuality(2);
        r.setSampleRate(44100);
        r.start();
        Frame f = new Frame(320, 240, Frame.DEPTH_UBYTE, 3);
        for (int i = 0; i < 10; i++) {
            byte[] grey = new byte[320 * 240 * 3];
            Arrays.fill(grey, (byte) (20 + 20 * i));
            ((ByteBuffer) f.image[0]).clear().put(grey);
            r.record(f);
        }
        r.recordSamples(44100, 1, ShortBuffer.wrap(new short[44100]));
        r.stop();
        r.release();
        ShadowClipExtractor.describe(clip.getPath());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

        Intent shared = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip));
        Activity view = Robolectric.buildActivity(TrimReverseViewActivity.class, shared).setup().get();
        Intent toTool = shadowOf(view).getNextStartedActivity();
        assertEquals("video_reverse", toTool.getStringExtra("editor_type"));
        TrimActivity tool = Robolectric.buildActivity(TrimActivity.class, toTool).setup().get();
        shadowOf(tool).clickMenuItem(R.id.action_video_export);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(tool).getNextStartedActivity()).setup().get();
        Intent toExport = shadowOf(share).getNextStartedActivity();
        ActivityController<FullScreenExportToolsActivity> export =
                Robolectric.buildActivity(FullScreenExportToolsActivity.class, toExport).setup();
        ProgressBar progress = export.get().findViewById(R.id.ProgressBar_circular);
        export.windowFocusChanged(true);
        Intent result = null;
        for (int k = 0; k < 1000 && result == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(export.get()).getNextStartedActivity();
        }
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(100, progress.getProgress());
        FFmpegFrameGrabber g = new FFmpegFrameGrabber(result.getStringExtra("path"));
        g.start();
        for (int i = 9; i >= 0; i--) {
            ByteBuffer b = (ByteBuffer) g.grabImage().image[0];
            assertEquals(20 + 20 * i, b.get(160 * 3 + 120 * g.getImageWidth() * 3) & 0xff, 9);
        }
        assertNull(g.grabImage());
        g.release();
    }
}
