/*
 * Drives quick trim from the tools page and from a shared file, using ShadowClipExtractor's
 * one-byte samples. The tools test goes through the main page, the clip chooser and the trim
 * screen. It types a range, exports, and polls until the result screen opens, then checks the
 * file's bytes and that the output heads the app's video list. typeRange is reused by the
 * multi-cut and reverse tests.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClipExtractor.class)
public class TrimQuickActivityTest {
    /** Types start..end (seconds) in the screen's precise-time dialog and confirms it. */
    static void typeRange(Activity screen, String start, String end) {
        // Opens the precise-time dialog; the latest dialog shown is taken to be this one.
        screen.findViewById(R.id.bt_duration_selection).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        // The two time fields are the first two children of the OK button's grandparent, so this
        // depends on the dialog layout's nesting.
        ViewGroup fields = (ViewGroup) range.findViewById(R.id.bt_dialog_ok).getParent().getParent();
        ((EditText) fields.getChildAt(0)).setText(start);
        ((EditText) fields.getChildAt(1)).setText(end);
        range.findViewById(R.id.bt_dialog_ok).performClick();
    }

    @Test
    public void toolsCutKeepsTheChosenRangeAndListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageDetailInfo row = new ImageDetailInfo();
        row.path = ShadowClipExtractor.clip(new File(app.getExternalCacheDir(), "clip.mp4"));
        // Setting up the main page may itself start screens, so those are cleared before the tool
        // click.
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rl_tool_cut).performClick();
        Intent toChooser = shadowOf(main).getNextStartedActivity();
        assertEquals("trim", toChooser.getStringExtra("editortype"));
        EditorChooseActivityTab chooser = Robolectric.buildActivity(EditorChooseActivityTab.class, toChooser).setup().get();
        // Picks the clip row at position 0; the adapter view and item view are not needed.
        chooser.onItemClicked(null, null, 0, row);
        Intent toTrim = shadowOf(chooser).getNextStartedActivity();
        TrimQuickActivity trim = Robolectric.buildActivity(TrimQuickActivity.class, toTrim).setup().get();
        SurfaceView surface = trim.findViewById(R.id.player_surface_def);
        // Android brings up the player surface
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        // 0.2 to 0.5 s of the synthetic 1 s clip.
        typeRange(trim, "0.2", "0.5");
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        Intent result = null;
        // Polls up to 500 times 10 ms, idling the main looper, until the trim export starts the
        // result screen.
        for (int k = 0; k < 500 && result == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(trim).getNextStartedActivity();
        }
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        String out = result.getStringExtra("path");
        // Bytes 4 to 9 are the samples at 200, 300 and 400 ms on both tracks; bytes 10 and 11 at
        // 500 ms are excluded.
        assertArrayEquals(new byte[] {4, 5, 6, 7, 8, 9}, Files.readAllBytes(new File(out).toPath()));
        // The newest entry of the app's video list must be the exported file.
        assertEquals(out, VideoEditorApplication.getInstance().getVideoManager().listPage(0, 10).get(0).filePath);
    }

    @Test
    public void sharedVideoOpensTheQuickTrimOtherFilesDont() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
        File clip = new File(dir, "clip.mp4"), notes = new File(dir, "notes.txt");
        ShadowClipExtractor.clip(clip);
        Files.write(notes.toPath(), new byte[] {1});
        Activity view = Robolectric.buildActivity(TrimFastViewActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip))).setup().get();
        // The view screen must forward a shared video straight to quick trim, passing its path and
        // the "trim" editor type.
        Intent toTrim = shadowOf(view).getNextStartedActivity();
        assertEquals(TrimQuickActivity.class.getName(), toTrim.getComponent().getClassName());
        assertEquals("trim", toTrim.getStringExtra("editor_type"));
        assertEquals(clip.getPath(), toTrim.getStringExtra("path"));
        view = Robolectric.buildActivity(TrimFastViewActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes))).setup().get();
        // A shared text file must start nothing and close the view screen.
        assertNull(shadowOf(view).getNextStartedActivity());
        assertTrue(view.isFinishing());
    }
}
