/*
 * Follows a recording from start to saved row: the record button opens
 * StartRecorderBackgroundActivity, which asks for screen capture with request code 100. A granted
 * result starts StartRecorderService with the result code and data, and the service builds a
 * ScreenRecorder writing an .mp4 into the save directory. After the countdown the recorder's
 * thread is stopped through the notification stop action, and the database is polled until the
 * recording's row appears. A second test checks that a leftover system UI crash flag doesn't skip
 * the capture request and gets cleared.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;

import app.screenrecord.ScreenRecorder;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    @Test
    public void recordButtonAsksForCaptureStartsTheServiceAndListsTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's AVC encoder
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1920))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        main.findViewById(R.id.tv_main_video_record_start).performClick();
        Intent toRecorder = shadowOf(main).getNextStartedActivity();

        StartRecorderBackgroundActivity bg = Robolectric.buildActivity(StartRecorderBackgroundActivity.class, toRecorder).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(bg).getNextStartedActivityForResult();
        // The capture request is sent with request code 100.
        assertEquals(100, ask.requestCode);
        MediaProjectionManager mpm = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The request must target the same component as the system's own screen-capture intent.
        assertEquals(mpm.createScreenCaptureIntent().getComponent(), ask.intent.getComponent());
        // A token of 7 in the result data is followed through to show the service receives this
        // same data.
        Intent grant = new Intent().putExtra("token", 7);
        shadowOf(bg).receiveResult(ask.intent, Activity.RESULT_OK, grant);
        Intent start = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> StartRecorderService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        assertEquals("start_record", start.getStringExtra("action"));
        assertEquals(Activity.RESULT_OK, start.getIntExtra("code", 0));
        assertEquals(7, ((Intent) start.getParcelableExtra("data")).getIntExtra("token", 0));
        // The background activity finishes once it has handed off.
        assertTrue(bg.isFinishing());

        // The service is created and started with the intent that was recorded.
        StartRecorderService service = Robolectric.buildService(StartRecorderService.class, start).create().startCommand(0, 1).get();
        ScreenRecorder recorder = ReflectionHelpers.getField(service, "mRecorder");
        assertNotNull(recorder);
        String out = ReflectionHelpers.getField(recorder, "outputPath");
        File dir = StartRecorderBackgroundActivity.getSaveDirectory(app);
        // The output file goes straight into the save directory.
        assertEquals(dir.getAbsolutePath(), new File(out).getParent());
        assertTrue(out.endsWith(".mp4"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the default countdown, then the recorder starts

        // the projection and the GPU are the device's: here the recorder's thread ends at once, as after a stop
        Thread t = ReflectionHelpers.getField(recorder, "thread");
        assertNotNull(t);
        // The notifStop action stops recording; join waits at most five seconds for the recorder
        // thread.
        service.onStartCommand(new Intent(app, StartRecorderService.class).putExtra("action", "notifStop"), 0, 2);
        t.join(5000);
        List<VideoItem> rows = null;
        // The row is written asynchronously; polls about five seconds, idling the main looper so
        // posted work runs.
        for (int i = 0; i < 50 && (rows == null || rows.isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            rows = new VideoDao(app).getAllVideos();
        }
        assertEquals(1, rows.size());
        assertEquals(out, rows.get(0).getName());
        // The row keeps the full output path in name and just the file name in url.
        assertEquals(new File(out).getName(), rows.get(0).getUrl());
        // Saving also broadcasts videoDbRefresh so the video tab reloads.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "videoDbRefresh".equals(i.getAction())));
        FloatWindowManager.removeAllViews(app); // no finish window left to later tests
    }

    @Test
    public void recordButtonStillAsksForCaptureWhenTheSystemUiCrashFlagIsLeftSet() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The flag is set before the main screen starts; the end expects it cleared.
        Prefs.setFlagSystemUiCrash(app, true);
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        main.findViewById(R.id.tv_main_video_record_start).performClick();

        StartRecorderBackgroundActivity bg = Robolectric.buildActivity(StartRecorderBackgroundActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(bg).getNextStartedActivityForResult();
        // Capture is still requested with code 100 despite the flag.
        assertEquals(100, ask.requestCode);
        assertFalse(Prefs.isFlagSystemUiCrash(app));
    }
}
