/*
 * Exercises MediaDatabase through four tests. The first saves a project to the draft box and reads
 * it back. The second checks the refusal codes addClip returns. The third checks free room on the
 * sound tracks, and the fourth looks up and deletes texts and stickers by time. The helpers write
 * each file into the app cache directory, either as a PNG of a given size or as the plain bytes
 * "not media".
 */
package org.dradelor.videoeditor.database;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {
    /**
     * A null image writes non-media bytes, which lets tests create files that exist but do not
     * decode. An existing file of the same name is overwritten.
     */
    private String file(String name, Bitmap image) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (image == null) out.write("not media".getBytes());
            else image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * The PNG is a blank ARGB bitmap of w by h, so the reader sees exactly these dimensions.
     */
    private String png(String name, int w, int h) throws Exception {
        return file(name, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void projectSavedInDraftBoxReadsBackEqual() throws Exception {
        MediaDatabase db = new MediaDatabase("/p", "prj");
        // A return of 0 means the clip was accepted. The second clip is 4x8, so its real width
        // reads back as 4 below.
        assertEquals(0, db.addClip(png("a.png", 8, 4), "image", true));
        assertEquals(0, db.addClip(png("b.png", 4, 8), "image/video", true));
        String music = file("m.mp3", null);
        // After reload the test expects a total duration of 4000 ms, which matches this sound's
        // last timing argument.
        db.addClipAudio("m", music, 0, 3000, 3000, false, 0, 4000, false, false);
        db.addText(0, "hello", 20, 0xffffffff, 10, 20, 0, 0.5f, 2f, "0", 0, 0, 100, 50, true, false, false, 255, 1);
        DraftBoxHandler handler = VideoEditorApplication.getInstance().getDraftBoxHandler();
        handler.setDraftBoxData(db, new ProjectDatabase(), new SerializeEditData(), true);
        // Saving with an empty name must succeed and produce a single draft file.
        assertTrue(handler.saveDraftBoxData("", false, false));
        String path = handler.getDraftBoxEntity().getPath();
        assertTrue(path.endsWith(".xvid"));
        String name = new File(path).getName();
        assertEquals(1, handler.getDraftBoxAllFilesName(true).size());
        // Removing the last five characters strips ".xvid", which leaves the key that
        // getDraftBoxData takes.
        DraftBoxEntity read = handler.getDraftBoxData(name.substring(0, name.length() - 5), false);
        MediaDatabase back = read.getPreviewProjectDatabase();
        assertEquals(4000, back.getTotalDuration());
        // Comparing Gson JSON checks every serialized field at once instead of field by field.
        assertEquals(new Gson().toJson(db), new Gson().toJson(back));
        assertEquals(4, back.getClip(1).video_w_real);
        assertEquals("hello", back.findTextByTime(1).title);
    }

    @Test
    public void addClipAnswersWhyAFileIsRefused() throws Exception {
        // With invalid image data refused, the "not media" bytes fail to decode as an image, which
        // yields code 2.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MediaDatabase db = new MediaDatabase("/p", "prj");
        String image = png("i.png", 2, 2);
        // The codes: 7 for a missing file or null path, 6 for a type the file does not match, 2
        // for an undecodable image, and 3 for an unreadable video.
        assertEquals(7, db.addClip("/no/such.png", "image", true));
        assertEquals(7, db.addClip(null, "image", true));
        assertEquals(6, db.addClip(image, "video", true));
        assertEquals(6, db.addClip(file("t.txt", null), "image/video", true));
        assertEquals(2, db.addClip(file("bad.jpg", null), "image", true));
        assertEquals(3, db.addClip(file("bad.mp4", null), "video", true));
        // no decoder here: the retriever's shadow answers the sizes a device would read
        String big = file("big.mp4", null), ok = file("ok.mp4", null);
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT};
        // Gives each path a duration, width and height through the retriever shadow: big is 3000
        // ms at 4096x2160, ok is 3000 ms at 1280x720.
        for (String[] v : new String[][] {{big, "3000", "4096", "2160"}, {ok, "3000", "1280", "720"}}) {
            for (int i = 0; i < 3; i++) ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(v[0]), keys[i], v[i + 1]);
        }
        // With the last argument true, 4096x2160 is refused with code 1. Passed as false, the same
        // file is accepted.
        assertEquals(1, db.addClip(big, "video", true));
        assertEquals(0, db.addClip(big, "video", false));
        assertEquals(0, db.addClip(ok, "video", true));
        // The clips are now big at index 0 and ok at index 1, so getClip(1) is ok with an end time
        // of 3000. Indices 2 and -1 return null.
        assertEquals(2, db.getClipsSize("video"));
        assertEquals(VideoEditData.VIDEO_TYPE, db.getClip(1).mediaType);
        assertEquals(3000, db.getClip(1).endTime);
        assertTrue(db.hasVideo());
        assertNull(db.getClip(2));
        assertNull(db.getClip(-1));
        assertEquals(0, db.addClip(image, "image", true));
        while (db.getClipArray().size() < MediaDatabase.MAX_CLIP_NUM) db.getClipArray().add(db.getClip(2));
        // The list has been padded with copies up to MAX_CLIP_NUM. At that limit an image is
        // refused with 4 and a video with 5.
        assertEquals(4, db.addClip(image, "image", true));
        assertEquals(5, db.addClip(ok, "video", true));
    }

    @Test
    public void tracksHaveRoomOnlyBetweenTheirItems() {
        MediaDatabase db = new MediaDatabase("/p", "prj");
        // The late sound is added first, yet the list reads early first, so sounds are kept
        // ordered by their timeline start.
        db.addClipAudio("late", "/m2.mp3", 0, 2000, 2000, false, 6000, 8000, false, false);
        db.addClipAudio("early", "/m1.mp3", 0, 4000, 4000, false, 1000, 5000, false, false);
        assertEquals("early", db.getSoundList().get(0).name);
        assertTrue(db.requestMusicSpace(0, 10000));
        assertFalse(db.requestMusicSpace(800, 10000));
        assertTrue(db.requestMusicSpace(2000, 10000));
        assertFalse(db.requestMusicSpace(5600, 10000));
        assertFalse(db.requestMusicSpace(7000, 8400));
        assertTrue(db.requestMusicSpace(7000, 9000));
        assertTrue(db.requestAudioSpace(800, 10000));
        // Also registering the early sound as a voice entity turns requestAudioSpace at 800 from
        // true to false, so that check takes voice entities into account.
        db.addVoiceEntity(db.getSoundList().get(0));
        assertFalse(db.requestAudioSpace(800, 10000));
        assertTrue(db.requestMultipleSpace(1000, 1500));
        assertFalse(db.requestMultipleSpace(1100, 1500));
    }

    @Test
    public void textsAndStickersFoundAndDeletedByTime() {
        MediaDatabase db = new MediaDatabase("/p", "prj");
        // An empty title is refused, and so is a text whose start and end are both 2 seconds.
        assertNull(db.addText(0, "", 20, 0, 0, 0, 0, 0, 2, "0", 0, 0, 1, 1, false, false, false, 255, 1));
        assertNull(db.addText(0, "x", 20, 0, 0, 0, 0, 2, 2, "0", 0, 0, 1, 1, false, false, false, 255, 1));
        TextEntity late = db.addText(0, "late", 20, 0, 0, 0, 0, 3, 6, "0", 0, 0, 1, 1, false, false, false, 255, 1);
        TextEntity early = db.addText(0, "early", 20, 0, 0, 0, 0, 1, 4, "0", 0, 0, 1, 1, false, false, false, 255, 1);
        assertSame(early, db.getTextList().get(0));
        // Text times are given in seconds and stored in milliseconds: a start of 3 becomes 3000.
        assertEquals(3000, late.gVideoStartTime);
        // At 3.5 s both texts overlap, and early is found. After updateTextSort(late), late is
        // found at the same time.
        assertSame(early, db.findTextByTime(3.5f));
        db.updateTextSort(late);
        assertSame(late, db.findTextByTime(3.5f));
        // Nothing is found at 6 s, which is late's end, so the end time is excluded.
        assertNull(db.findTextByTime(6));
        db.deleteText(late);
        assertSame(early, db.findTextByTime(3.5f));
        assertEquals(1, db.getTextList().size());

        FxStickerEntity a = db.addSticker("/s.png", 0, "a", 0, 2, 10, 10, 5, 5, 0, new int[8], 0, 0, 1, 1);
        FxStickerEntity b = db.addSticker(null, 7, "b", 1, 3, 10, 10, 5, 5, 0, new int[8], 0, 0, 1, 1);
        // A null path with 0 as the second argument is refused. A null path with 7, or 0 with a
        // path, is accepted.
        assertNull(db.addSticker(null, 0, "c", 0, 2, 10, 10, 5, 5, 0, new int[8], 0, 0, 1, 1));
        // A sticker from 1 to 3 seconds spans 2000 ms.
        assertEquals(2000, b.gVideoEndTime - b.gVideoStartTime);
        assertNull(db.getStickerList(99));
        db.deleteSticker("b", 5);
        assertEquals(1, db.getStickerList(5).size());
        db.deleteSticker(a);
        assertTrue(db.getStickerList().isEmpty());
    }
}
