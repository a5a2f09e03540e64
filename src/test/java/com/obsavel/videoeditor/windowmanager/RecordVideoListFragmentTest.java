/*
 * Seeds one recording the way the recorder leaves it, a file in the save folder plus a VideoDao
 * row, then opens the main screen and checks the video tab. One test checks the row's labels and
 * that a click opens VideoPreviewActivity with the path, name, index, playlist and size. The other
 * uses the row's popup menu to share, rename and delete, checking the files, the database and the
 * adapter after each step.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.VideoPreviewActivity;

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
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both this and main are set by showRecording, which each test calls first.
     */
    private File video;
    private MainPagerActivity main;

    // a recording as StartRecorderService leaves it: the file in the save folder and its row
    private ListView showRecording() throws Exception {
        // on a device the public folders lie under the external storage root that FileProvider serves (and keeps)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Permissions are granted before the save folder is made and the list is loaded.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File dir = StartRecorderBackgroundActivity.getSaveDirectory(app);
        dir.mkdirs();
        video = new File(dir, "20260101-120000-720x1280.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 2048 zero bytes, compared again when the file is read back through the share URI.
            out.write(new byte[2048]);
        }
        // Fields carry what the list shows: url the file name, name the absolute path, and
        // thumbnailPath the duration text that appears in the time label.
        VideoItem item = new VideoItem();
        item.setUrl(video.getName());
        item.setName(video.getAbsolutePath());
        item.setThumbnailPath("00:05");
        item.setPath("2026-01-01");
        item.setTitle("2 KB");
        new VideoDao(app).insertVideo(item);
        main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lv_video_list);
        // Waits for at least two entries because the list has one header besides the recording;
        // polls about five seconds, idling the main looper each round.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    @Test
    public void registeredRecordingIsListedAndItsRowOpensThePreview() throws Exception {
        ListView list = showRecording();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 because position 0 of the list is the header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(video.getName(), ((TextView) row.findViewById(R.id.tv_video_name)).getText().toString());
        assertEquals("00:05", ((TextView) row.findViewById(R.id.tv_video_time)).getText().toString());
        list.performItemClick(row, 1, 1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), play.getStringExtra("path"));
        assertEquals(video.getName(), play.getStringExtra("name"));
        // The selected index is the recording's place in the playlist, 0, not its list position 1.
        assertEquals(0, play.getIntExtra("selected", -1));
        ArrayList<String> playlist = play.getStringArrayListExtra("playlist");
        assertEquals(video.getAbsolutePath(), playlist.get(0));
        assertNotNull(play.getIntArrayExtra("realSize"));
    }

    @Test
    public void rowMenuSharesRenamesAndDeletesTheRecording() throws Exception {
        ListView list = showRecording();
        // Unwraps the header adapter, so here position 0 is the recording.
        VideoListAdapter adapter = (VideoListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = adapter.getView(0, null, list);
        // The share area opens a popup menu read by reflection; item 3 shares, 2 renames and 1
        // deletes, as the checks after each show.
        row.findViewById(R.id.rl_video_share).performClick();
        ((PopupMenu) ReflectionHelpers.getField(adapter, "popupMenu")).getMenu().performIdentifierAction(3, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Equal zero bytes show the URI resolves to the recording itself.
        assertArrayEquals(new byte[2048], app.getContentResolver().openInputStream(stream).readAllBytes());

        row.findViewById(R.id.rl_video_share).performClick();
        ((PopupMenu) ReflectionHelpers.getField(adapter, "popupMenu")).getMenu().performIdentifierAction(2, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText("holiday");
        rename.findViewById(R.id.bt_dialog_ok).performClick();
        File renamed = new File(video.getParent(), "holiday.mp4");
        assertFalse(video.exists());
        assertTrue(renamed.exists());
        // The row is found by the new base name and its stored path follows the file; the
        // adapter's item is updated too.
        assertEquals(renamed.getAbsolutePath(), new VideoDao(app).getByName("holiday").getName());
        assertEquals("holiday", ((VideoItem) adapter.getItem(0)).getUrl());

        // A fresh row view is built after the rename before the menu is opened again.
        row = adapter.getView(0, null, list);
        row.findViewById(R.id.rl_video_share).performClick();
        ((PopupMenu) ReflectionHelpers.getField(adapter, "popupMenu")).getMenu().performIdentifierAction(1, 0);
        // Confirming removes the file, the database row and the adapter item.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        assertFalse(renamed.exists());
        assertNull(new VideoDao(app).getByName("holiday"));
        assertEquals(0, adapter.getCount());
    }
}
