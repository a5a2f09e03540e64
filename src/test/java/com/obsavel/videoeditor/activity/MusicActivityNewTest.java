/*
 * One Robolectric test for the music picker, from picking a local song to finding it again in
 * history. A fake provider registered under the media authority serves a single song row.
 * Robolectric's MediaPlayer and MediaExtractor shadows give that file a 30 s length and an AAC
 * track. The test picks the song on tab 1 and confirms it, then checks the returned SoundEntity
 * and the static selectedSound. It then opens a second picker and expects the song on tab 2.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.entity.MusicInfo;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityNewTest {
    /** stands for the device's MediaStore: lists the song the test wrote */
    public static class Media extends ContentProvider {
        /**
         * rows is static, so every query returns this same cursor, whatever the URI, projection or
         * selection. Rows added to it stay for the rest of the run.
         */
        static final MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "title", "artist", "duration"});
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        /**
         * The remaining provider methods return null or 0, since the picker flow exercised here
         * only queries.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picksALocalSongReturnsItToTheEditorAndKeepsItInHistory() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The song sits in the external files directory. Its bytes only need to exist, because its
        // length and track come from the shadows below.
        File img = new File(c.getCacheDir(), "a.png"), song = new File(c.getExternalFilesDir(null), "song.m4a");
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", img);
        MediaDatabase db = new MediaDatabase(c.getCacheDir().getPath(), "p");
        assertEquals(0, db.addClip(img.getPath(), "image", true));
        Files.write(song.toPath(), new byte[]{1, 2, 3, 4});
        // The row gives id 7, the file path, title, artist and a duration of 30000 ms.
        Media.rows.addRow(new Object[]{7, song.getPath(), "Song", "Me", 30000});
        Robolectric.setupContentProvider(Media.class, "media");
        // MediaInfo(30000, 0) gives the file a 30000 ms duration and no preparation delay under
        // ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[]{9, 8});
        // The project is passed along with the request and result code extras and the pro editor
        // mode. It must come back unchanged in the result.
        Intent intent = new Intent(c, MusicActivityNew.class).putExtra("REQUEST_CODE", 12).putExtra("RESULT_CODE", 12)
                .putExtra("editor_mode", "editor_mode_pro").putExtra("serializableImgData", db);
        MusicActivityNew a = Robolectric.buildActivity(MusicActivityNew.class, intent).setup().get();
        ((TabLayout) a.findViewById(R.id.music_tabs)).getTabAt(1).select();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so position 1 is the page of the selected tab.
        ListView list = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_viewpager + ":1")
                .getView().findViewById(R.id.choosevideo_listview);
        // The list fills some time after the tab is selected. The test polls up to 100 × 20 ms,
        // idling the main looper each time, and stops once an item appears.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(list).performItemClick(0);
        // The confirm view is found through ShadowWindowManagerImpl's list of added views; the
        // last entry is the most recently added window.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(2, shadowOf(a).getResultCode());
        Intent back = shadowOf(a).getResultIntent();
        SoundEntity sound = (SoundEntity) back.getSerializableExtra("item");
        assertEquals(song.getPath(), sound.path);
        // Duration and end_time both equal 30000, so the whole song is selected, not a trimmed
        // part.
        assertEquals(30000, sound.duration);
        assertEquals(30000, sound.end_time);
        assertEquals(1, ((MediaDatabase) back.getSerializableExtra("serializableImgData")).getClipArray().size());
        // selectedSound is static, and it must be the same object that the result carries.
        assertSame(sound, MusicActivityNew.selectedSound);

        // A second picker is built from the same intent. Tab 2 must list exactly the one song
        // picked before.
        a = Robolectric.buildActivity(MusicActivityNew.class, intent).setup().get();
        ((TabLayout) a.findViewById(R.id.music_tabs)).getTabAt(2).select();
        list = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_viewpager + ":2")
                .getView().findViewById(R.id.choosevideo_listview);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(song.getPath(), ((MusicInfo) list.getAdapter().getItem(0)).path);
    }
}
