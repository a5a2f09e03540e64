/*
 * Walks from the tools fragment's edit entry through the album and video chooser to the editor,
 * and checks the project handed to the editor. Media, registered under the "media" authority,
 * stands in for the media store and answers every query with a cursor of the test's videos.
 * toEditor writes two video files with duration and size metadata and opens the chooser. It waits
 * for the albums and then the video grid to load, picks both videos and returns the intent the
 * tick starts. The test then expects two clips with a 3000 ms total.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.windowmanager.VideoEditorToolsFragment;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityTabTest {
    /** stands for the device's MediaStore: lists the videos the test wrote */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can fill the rows before the provider is queried. query ignores its
         * arguments and returns this same cursor each time.
         */
        static MatrixCursor rows;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        /**
         * Type lookup and writes do nothing; the chooser only reads.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picksTwoVideosFromTheToolsTabAndOpensTheEditorWithThem() throws Exception {
        Intent toEditor = toEditor();
        assertEquals(EditorActivity.class.getName(), toEditor.getComponent().getClassName());
        MediaDatabase db = (MediaDatabase) toEditor.getSerializableExtra("serializableImgData");
        assertEquals(2, db.getClipArray().size());
        assertEquals(3000, db.getTotalDuration());
        assertEquals(1, db.getClip(1).index);
    }

    /** Edit tab, chooser, two videos (1 s and 2 s), tick: the intent the chooser sends to the editor */
    static Intent toEditor() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoEditorToolsFragment())
                .commitNow();
        // The column names follow the media store's: id, file path, album name, file name, two
        // dates and duration in ms.
        Media.rows = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name",
                "_display_name", "date_added", "date_modified", "duration"});
        File dir = new File(host.getExternalFilesDir(null), "Camera");
        dir.mkdirs();
        for (int i = 1; i <= 2; i++) {
            File v = new File(dir, "v" + i + ".mp4");
            // Four placeholder bytes make the file exist. Its duration and size come from the
            // metadata shadow.
            Files.write(v.toPath(), new byte[]{0, 0, 0, 24});
            // i + "000" gives "1000" and "2000" ms, summing to the 3000 checked by the test.
            ShadowMediaMetadataRetriever.addMetadata(v.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, i + "000");
            ShadowMediaMetadataRetriever.addMetadata(v.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(v.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
            // Both rows sit in the "Camera" album, and each row's duration matches its metadata.
            Media.rows.addRow(new Object[]{i, v.getPath(), "Camera", v.getName(), 1000 + i, 1000 + i, i * 1000});
        }
        Robolectric.setupContentProvider(Media.class, "media");
        host.findViewById(R.id.rl_tool_edit).performClick();
        Intent toChooser = shadowOf(host).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), toChooser.getComponent().getClassName());
        EditorChooseActivityTab a = Robolectric.buildActivity(EditorChooseActivityTab.class, toChooser).setup().get();
        ListView albums = a.findViewById(R.id.editor_list);
        // Albums load asynchronously. Up to 100 rounds of 20 ms idle the main looper until the
        // list shows at least two rows; the first row is then opened.
        for (int i = 0; i < 100 && (albums.getAdapter() == null || albums.getAdapter().getCount() < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(albums).performItemClick(0);
        // The video grid only appears after an album is opened, so this waits until the grid view
        // exists.
        for (int i = 0; i < 100 && a.findViewById(R.id.gridView2) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        GridView videos = a.findViewById(R.id.gridView2);
        assertEquals(2, videos.getAdapter().getCount());
        shadowOf(videos).performItemClick(0);
        // Picking items 0 and then 1 adds the 1 s and 2 s videos in that order, so the second clip
        // has index 1.
        shadowOf(videos).performItemClick(1);
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        // Ticking with two videos picked starts the editor; the test reads the project from this
        // intent.
        return shadowOf(a).getNextStartedActivity();
    }
}
