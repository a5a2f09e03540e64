/*
 * Stores a 2000-byte recording through VideoDao, opens the main screen, and waits until its list
 * adapter has at least two rows. It then checks the size label of row 1. On the free path,
 * clicking that label must start no activity.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {
    @Test
    public void sizeLabelOffersCompressionButTheFreePathOpensNoCompressor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage write permission on the shadow application before any file or database
        // work.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File rec = new File(app.getExternalCacheDir(), "rec.mp4");
        try (FileOutputStream out = new FileOutputStream(rec)) {
            out.write(new byte[2000]);
        }
        VideoItem item = new VideoItem();
        item.setName(rec.getPath());
        item.setUrl("rec.mp4");
        new VideoDao(app).insertVideo(item);
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lv_video_list);
        // Polls up to 500 times at 10 ms, idling the main looper, because the adapter is filled
        // after setup. If no second row appears, the getView call below fails.
        for (int k = 0; k < 500 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView size = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_video_size);
        // The label must end with this exact suffix.
        assertTrue(size.getText().toString().endsWith(" 400 B >"));
        shadowOf(main).clearNextStartedActivities();
        size.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first so any posted start would already be queued before the null
        // check.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
