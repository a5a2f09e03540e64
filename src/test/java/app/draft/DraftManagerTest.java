/*
 * Drives DraftManager through a full cycle: save, list, read and validate a project built from
 * real files in the app cache, then check that validation drops entries whose files are gone and
 * rejects a draft once no clip is left. Each step checks against what the step before it wrote, so
 * the steps must run in this order. The second test checks that a project whose video can't be
 * read is refused without leaving a draft that would raise the count.
 */
package app.draft;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DraftManagerTest {
    @Test
    public void projectSavedAsDraftReadsBackEqualAndLosesMissingFiles() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        MediaDatabase db = new MediaDatabase("/p", "prj");
        // All three files get the same PNG bytes, the .mp3 included, and later steps delete them
        // one by one so that validation finds them missing.
        File[] files = {new File(app.getCacheDir(), "a.png"), new File(app.getCacheDir(), "b.png"), new File(app.getCacheDir(), "m.mp3")};
        for (File f : files) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        assertEquals(0, db.addClip(files[0].getPath(), "image", true));
        assertEquals(0, db.addClip(files[1].getPath(), "image", true));
        db.addClipAudio("m", files[2].getPath(), 0, 3000, 3000, true, 0, 4000, false, false);
        db.addText(0, "hi", 20, 0xff00ff00, 1, 2, 0, 0, 1.5f, "0", 0, 0, 10, 5, false, true, false, 200, 0);

        DraftManager manager = app.getDraftManager();
        assertTrue(manager.saveDraft(db));
        assertEquals(1, manager.getDraftCount());
        List<DraftEntity> drafts = manager.getDrafts(0, 10);
        assertEquals(4000, drafts.get(0).drafDuration);
        assertTrue(drafts.get(0).filePath.endsWith(".xprj"));
        // readDraftFile loads the stored file and validateDraft checks it. Comparing the Gson JSON
        // of both projects covers every serialized field at once, not a chosen few.
        DraftEntity read = manager.validateDraft(manager.readDraftFile(drafts.get(0).filePath));
        assertEquals(new Gson().toJson(db), new Gson().toJson(read.previewProjectDatabase));
        assertFalse(DraftManager.hasMissingFile);

        db.getSoundList().get(0).gVideoEndTime = 3000;
        // Saving the same project again after an edit replaces its draft rather than adding one:
        // the count stays 1, and the old file path now holds the new end time.
        assertTrue(manager.saveDraft(db));
        assertEquals(1, manager.getDraftCount());
        assertEquals(3000, manager.readDraftFile(drafts.get(0).filePath).previewProjectDatabase.getSoundList().get(0).gVideoEndTime);
        files[0].delete();
        files[2].delete();
        // With a.png and m.mp3 gone, validation must set the static hasMissingFile flag and drop
        // both the missing clip and the sound made from m.mp3. It must also renumber the one clip
        // left to index 0 and keep the text.
        read = manager.validateDraft(manager.readDraftFile(drafts.get(0).filePath));
        assertTrue(DraftManager.hasMissingFile);
        assertEquals(1, read.previewProjectDatabase.getClipArray().size());
        assertEquals(0, read.previewProjectDatabase.getClip(0).index);
        assertTrue(read.previewProjectDatabase.getSoundList().isEmpty());
        assertEquals("hi", read.previewProjectDatabase.getTextList().get(0).title);
        files[1].delete();
        // Once b.png is gone too, no clip remains, and validateDraft returns null instead of an
        // empty project.
        assertNull(manager.validateDraft(manager.readDraftFile(drafts.get(0).filePath)));
        assertTrue(manager.deleteDraft(drafts.get(0)));
        assertEquals(0, manager.getDraftCount());
    }

    @Test
    public void projectWhoseCoverVideoCannotPlayLeavesNoDraftBehind() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        File video = new File(app.getCacheDir(), "v.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("not media".getBytes());
        }
        MediaDatabase unplayable = new MediaDatabase("/p", "prj");
        unplayable.getClipArray().add(new MediaClip(video.getPath(), "video"));
        DraftManager manager = app.getDraftManager();
        // A file holding the bytes "not media" as the only video clip makes saveDraft fail. The
        // count of 1 after the next save shows that the failed save left no draft behind.
        assertFalse(manager.saveDraft(unplayable));

        File image = new File(app.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaDatabase db = new MediaDatabase("/p", "prj");
        assertEquals(0, db.addClip(image.getPath(), "image", true));
        assertTrue(manager.saveDraft(db));
        assertEquals(1, manager.getDraftCount());
    }
}
