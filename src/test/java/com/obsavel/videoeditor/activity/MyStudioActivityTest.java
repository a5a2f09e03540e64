/*
 * Tests the studio screen end to end under Robolectric, with one test for drafts and one for
 * exported videos. Each test first creates real files and registers them with the app, then
 * launches MyStudioActivity and waits for the relevant fragment's list to finish loading. It then
 * drives rows through clicks and the per-row popup menu and its dialog. The draft test polls the
 * DraftManager and the file system after each action. The video test checks files and the video
 * manager right after each click.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.fragment.DraftBoxFragment;
import com.obsavel.videoeditor.fragment.VideoListFragment;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.draft.DraftEntity;
import app.draft.DraftManager;

@RunWith(RobolectricTestRunner.class)
public class MyStudioActivityTest {

    /**
     * Polls up to 200 times, sleeping 10 ms and idling the main looper by 300 ms each round, so
     * queued UI work can finish. If the condition is still false after the last round, the final
     * assertTrue fails the test instead of letting it continue.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    private static ListView list(MyStudioActivity studio, Class<? extends Fragment> type) throws Exception {
        // Takes the first attached fragment of the requested class; get() throws if the activity
        // has none, which fails the test early.
        Fragment fragment = studio.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        View page = fragment.getView();
        // The list is only read once the loading spinner is gone, so the adapter is filled before
        // rows are inspected.
        await(() -> page.findViewById(R.id.pb_load_videos).getVisibility() == View.GONE);
        return page.findViewById(R.id.draftbox_listview);
    }

    /** Picks item `index` of the item's "more" menu, then types `name` in the dialog it opens (or confirms it). */
    private static void menu(ListView list, int index, String name) {
        // Always opens the menu of row 0, so callers must make sure the item they mean to act on
        // is the first row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_more_menu).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, index, index);
        // The dialog opened by the menu item is taken as the most recent dialog; with name null
        // the text field is left as is and OK just confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(name);
        }
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
    }

    @Test
    public void draftSavedListedOpenedRenamedDeleted() throws Exception {
        // An 8x8 PNG is written to the temp directory so the clip points at a real decodable image
        // file.
        File image = new File(FileManager.getTmpRootDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaDatabase project = new MediaDatabase(FileManager.ensureVideoEditDir(3), FileManager.getTmpRootDir());
        // addClip is expected to return 0 here; the test fails at once if the clip was not
        // accepted.
        assertEquals(0, project.addClip(image.getPath(), "image/video", true));
        DraftManager drafts = VideoEditorApplication.getInstance().getDraftManager();
        assertTrue(drafts.saveDraft(project));
        // The saved entity is kept before clearDraft, since the later checks compare against its
        // name and file path.
        DraftEntity saved = drafts.getDraft();
        drafts.clearDraft();

        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class).setup().get();
        ListView list = list(studio, DraftBoxFragment.class);
        assertEquals(saved.drafName, ((DraftEntity) list.getAdapter().getItem(0)).drafName);
        // Clicking the thumbnail should start EditorActivity with the draft serialized under
        // "draftboxentity", and the clip path must survive that round trip.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_thumb).performClick();
        Intent edit = shadowOf(studio).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        DraftEntity opened = (DraftEntity) edit.getSerializableExtra("draftboxentity");
        assertEquals(image.getPath(), opened.getPreviewProjectDatabase().getClipArray().get(0).path);

        // In the draft list, menu item 2 renames and item 1 deletes; results are polled because
        // they may land after the click returns.
        menu(list, 2, "Holiday");
        await(() -> drafts.getDraftByPath("Holiday") != null);
        menu(list, 1, null);
        await(() -> drafts.getDraftCount() == 0);
        await(() -> !new File(saved.filePath).exists()); // the row goes first, then the file
    }

    @Test
    public void studioVideoRenamedAndDeleted() throws Exception {
        File video = new File(FileManager.ensureVideoEditDir(3), "export.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 64 zero bytes are enough for the file to exist and be renamed or deleted.
            out.write(new byte[64]);
        }
        VideoEditorApplication.getInstance().addExportedVideo(video.getPath(), false, 0, "00:01");
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class).setup().get();
        ListView list = list(studio, VideoListFragment.class);

        // In the video list, item 1 renames and item 0 deletes; the rename keeps the directory and
        // adds the .mp4 extension, and both results are checked straight after the click.
        menu(list, 1, "Trip");
        File renamed = new File(video.getParent(), "Trip.mp4");
        assertTrue(renamed.exists());
        assertFalse(video.exists());
        assertNotNull(VideoEditorApplication.getInstance().getVideoManager().findByNewName("Trip"));
        menu(list, 0, null);
        assertFalse(renamed.exists());
        assertNull(VideoEditorApplication.getInstance().getVideoManager().findByNewName("Trip"));
    }
}
