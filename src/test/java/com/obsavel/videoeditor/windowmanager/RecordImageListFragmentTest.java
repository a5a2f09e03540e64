/*
 * Puts a real PNG under DCIM/Screenshots, opens the main screen and waits for the photo tab to
 * list it, then follows a click into ImageLookActivity and uses its menu to share, edit and
 * delete. Sharing is checked by reading the content URI back byte for byte, editing by the clip
 * path in the serialized project, deletion by the file disappearing, the viewer finishing and an
 * imageDbRefresh broadcast.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.ImageLookActivity;
import com.obsavel.videoeditor.common.FileManager;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordImageListFragmentTest {
    @Test
    public void screenshotIsListedAndTheViewerSharesEditsAndDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // on a device the public folders lie under the external storage root that FileProvider serves (and keeps)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Storage and audio permissions are granted before the main screen is set up.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File png = new File(FileManager.getDcimDir(), "Screenshots/Screenshot_20260101-120000.png");
        // The Screenshots folder may not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 bitmap compressed to a real PNG, so the file decodes and its bytes can be
            // compared after sharing.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        RecordImageListFragment tab = (RecordImageListFragment) main.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof RecordImageListFragment).findFirst().get();
        // The list is filled asynchronously; polls up to 50 times at 100 ms, about five seconds,
        // idling the main looper so posted results are delivered, until imageList is set.
        for (int i = 0; i < 50 && tab.imageList == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, tab.imageList.size());
        // Each image row keeps the absolute file path in its name.
        assertEquals(png.getAbsolutePath(), tab.imageList.get(0).getName());
        View grid = main.findViewById(R.id.gv_image_list);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid's click listener is read by reflection and called for position 0 with null
        // parent and view, so it must use only the position.
        AdapterView.OnItemClickListener click = ReflectionHelpers.getField(grid, "mOnItemClickListener");
        click.onItemClick(null, null, 0, 0);
        Intent look = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageLookActivity.class.getName(), look.getComponent().getClassName());

        ImageLookActivity viewer = Robolectric.buildActivity(ImageLookActivity.class, look).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.action_video_share);
        // Share starts a chooser; its EXTRA_INTENT is the actual SEND intent.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the URI through the content resolver shows that FileProvider maps it back to the
        // same file.
        assertArrayEquals(Files.readAllBytes(png.toPath()), app.getContentResolver().openInputStream(stream).readAllBytes());

        shadowOf(viewer).clickMenuItem(R.id.action_video_edit);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("image", edit.getStringExtra("load_type"));
        // The editor gets a one-clip project whose first clip is the screenshot.
        MediaDatabase project = (MediaDatabase) edit.getSerializableExtra("serializableImgData");
        assertEquals(png.getAbsolutePath(), project.getClip(0).path);

        shadowOf(viewer).clickMenuItem(R.id.action_video_delete);
        // Delete asks for confirmation first; OK on the latest dialog carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        assertFalse(png.exists());
        assertTrue(viewer.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "imageDbRefresh".equals(i.getAction())));
    }
}
