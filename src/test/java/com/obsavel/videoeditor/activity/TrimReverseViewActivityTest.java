/*
 * Builds a real 2 s clip with JavaCV's FFmpeg recorder, giving each frame its own colour and tone.
 * It sends the clip through the reverse tool: view screen, TrimActivity, ShareActivity, then the
 * tools export screen. The test types a range, waits for the result screen, and decodes the output
 * with FFmpeg. The output must hold the range's frames in reverse order and about one second of
 * sound. This test configures no extractor shadow of its own; the retriever data and StatFs
 * figures are registered for it.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
public class TrimReverseViewActivityTest {
    @Test
    public void sharedVideosRangeIsWrittenBackwardsWithItsSoundAndTheResultScreenOpens() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        clip.getParentFile().mkdirs();
        // 2 s, 20 frames, frame i all of its own colour; under each frame a tenth of a second of its own tone
        FFmpegFrameRecorder r = new FFmpegFrameRecorder(clip, 320, 240, 1);
        r.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
        r.setFrameRate(10);
        // A low quality number means finer quantisation, keeping the flat colours within the
        // tolerance checked below.
        r.setVideoQuality(2);
        r.setSampleRate(44100);
        r.start();
        // Three 8-bit channels in BGR order; red stays 0.
        Frame f = new Frame(320, 240, Frame.DEPTH_UBYTE, 3);
        for (int i = 0; i < 20; i++) {
            byte[] bgr = new byte[320 * 240 * 3];
            for (int p = 0; p < bgr.length; p += 3) {
                bgr[p] = (byte) blue(i);
                bgr[p + 1] = (byte) green(i);
            }
            ((ByteBuffer) f.image[0]).clear().put(bgr);
            r.record(f);
            // 4410 samples make 0.1 s at 44100 Hz, one tenth of a second per frame.
            short[] tone = new short[4410];
            // The frequency grows with i, so each frame's stretch of sound differs.
            for (int k = 0; k < tone.length; k++) tone[k] = (short) (8000 * Math.sin(k * (i + 1) * 0.01));
            r.recordSamples(44100, 1, ShortBuffer.wrap(tone));
        }
        r.stop();
        r.release();
        // Registers player info and a frame under the clip's path; the real 2 s length is set
        // next, on top of describe's 1 s.
        ShadowClipExtractor.describe(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Gives external storage a block count and free-space figure for any StatFs query.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

        Intent shared = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip));
        Activity view = Robolectric.buildActivity(TrimReverseViewActivity.class, shared).setup().get();
        Intent toTool = shadowOf(view).getNextStartedActivity();
        assertEquals("video_reverse", toTool.getStringExtra("editor_type"));
        TrimActivity tool = Robolectric.buildActivity(TrimActivity.class, toTool).setup().get();
        // 0.5 to 1.5 s at 10 fps covers frames 5 to 14.
        TrimQuickActivityTest.typeRange(tool, "0.5", "1.5");
        shadowOf(tool).clickMenuItem(R.id.action_video_export);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(tool).getNextStartedActivity()).setup().get();
        Intent toExport = shadowOf(share).getNextStartedActivity();
        ActivityController<FullScreenExportToolsActivity> export =
                Robolectric.buildActivity(FullScreenExportToolsActivity.class, toExport).setup();
        ProgressBar progress = export.get().findViewById(R.id.ProgressBar_circular);
        // The export screen receives window focus as it would on a device.
        export.windowFocusChanged(true);
        Intent result = null;
        // Polls up to 1000 times 10 ms, idling the main looper, until the export starts the result
        // screen.
        for (int k = 0; k < 1000 && result == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(export.get()).getNextStartedActivity();
        }
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(100, progress.getProgress());
        // the range's frames, 14 down to 5, and its second of sound
        FFmpegFrameGrabber g = new FFmpegFrameGrabber(result.getStringExtra("path"));
        g.start();
        for (int i = 14; i >= 5; i--) {
            ByteBuffer b = (ByteBuffer) g.grabImage().image[0];
            // Byte offset of the pixel at x 160, y 120: x * 3 + y * width * 3.
            int p = 160 * 3 + 120 * g.getImageWidth() * 3;
            // A tolerance of 20 absorbs lossy coding; for example, frame 14 expects blue 130 and
            // green 220.
            assertEquals(blue(i), b.get(p) & 0xff, 20);
            assertEquals(green(i), b.get(p + 1) & 0xff, 20);
        }
        // Exactly ten frames, with nothing after frame 5.
        assertNull(g.grabImage());
        // Reopens the file to read the audio from the start.
        g.restart();
        long samples = 0;
        // limit divided by the channel count gives the sample frames in each grab.
        for (Frame s; (s = g.grabSamples()) != null; ) samples += s.samples[0].limit() / g.getAudioChannels();
        // About one second of sound, within a tenth of a second.
        assertEquals(g.getSampleRate(), samples, g.getSampleRate() / 10);
        g.release();
    }

    private static int blue(int frame) {
        // Blue steps by 50 every five frames and green by 50 within each group of five, so frames
        // 0 to 19 all get distinct colour pairs.
        return 30 + 50 * (frame / 5);
    }

    private static int green(int frame) {
        return 20 + 50 * (frame % 5);
    }
}
