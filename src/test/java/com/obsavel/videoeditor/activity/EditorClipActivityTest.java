/*
 * Robolectric tests for the clip editing screen. Each test starts the screen with the intent
 * extras the editor sends and reads back the MediaDatabase that the screen returns. The first test
 * builds a two-image project itself, rotates the second clip and drags its duration bar. The
 * second test opens the real editor through helpers in EditorToolsVoiceToThemesTest and launches
 * the speed tool from the editor's tool list. It then feeds the clip screen's result back into the
 * editor and checks the project total.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.view.GBSlideBar;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSeekBar;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditorClipActivityTest {
    @Test
    public void rotatesAndLengthensTheImageClip() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The project is rooted in the app cache directory. addClip returns 0 for an accepted
        // clip, and the loop asserts this so that a refused image stops the test before the screen
        // opens.
        MediaDatabase db = new MediaDatabase(c.getCacheDir().getPath(), "p");
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(c.getCacheDir(), name);
            // A real 16x9 PNG is written so that the file exists on disk when addClip reads it.
            ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", f);
            assertEquals(0, db.addClip(f.getPath(), "image", true));
        }
        // editorClipIndex 1 selects the second image, so the rotate and duration edits must land
        // on clip 1 while clip 0 keeps its defaults.
        Intent intent = new Intent(c, EditorClipActivity.class).putExtra("editorRenderTime", 2.5f)
                .putExtra("editorClipIndex", 1).putExtra("glWidthEditor", 640).putExtra("glHeightEditor", 360)
                .putExtra("load_type", "image").putExtra("startType", "tab_pro_edit")
                .putExtra("clip_edit_type", "ROTATE").putExtra("serializableImgData", db);
        EditorClipActivity a = Robolectric.buildActivity(EditorClipActivity.class, intent).setup().get();
        a.findViewById(R.id.clip_rotate).performClick();
        SeekBar bar = a.findViewById(R.id.clip_duration_seekbar);
        // The bar is expected at progress 10 while the image has its 2000 ms default. Moving it to
        // progress 30 and ticking is expected to yield 4000 ms on the edited clip.
        assertEquals(10, bar.getProgress());
        ((ShadowSeekBar) shadowOf(bar)).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        // The toolbar tick finishes the screen with RESULT_OK and puts the edited project under
        // serializableImgData.
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        MediaClip first = back.getClip(0), second = back.getClip(1);
        // Clip 0 was not the selected index, so its rotation stays 0 and its duration 2000. This
        // shows that the edit is not applied to every clip.
        assertEquals(0, first.video_rotate);
        assertEquals(2000, first.duration);
        assertEquals(90, second.video_rotate);
        assertTrue(second.rotate_changed);
        assertEquals(4000, second.duration);
        assertTrue(back.isUpDurtion);
    }

    @Test
    public void speedTwoTimesHalvesTheFirstClipInTheEditorsTotal() throws Exception {
        // The editor comes from the intent EditorChooseActivityTabTest.toEditor builds, with its
        // services bound by the editor helper. mediaDatabase is read by reflection through the
        // field helper.
        EditorActivity e = EditorToolsVoiceToThemesTest.editor(EditorChooseActivityTabTest.toEditor());
        MediaDatabase db = (MediaDatabase) EditorToolsVoiceToThemesTest.field(EditorActivity.class, e, "mediaDatabase");
        // Both values are captured before the edit so the last assertion can be relative to them.
        // For example, a total of 4000 with a first clip of 2000 at 2x speed must become 4000 -
        // 1000 = 3000 (integer division).
        int total = db.getTotalDuration(), first = db.getClip(0).getClipDuration();
        EditorToolsVoiceToThemesTest.clickTool(e, "CLICK_ADVACNE_SPEED");
        // The speed tool is started for result. Its intent is reused both to build the clip screen
        // and to route the result back through receiveResult.
        Intent in = shadowOf(e).getNextStartedActivityForResult().intent;
        EditorClipActivity a = Robolectric.buildActivity(EditorClipActivity.class, in).setup().get();
        GBSlideBar bar = a.findViewById(R.id.clip_speed_slidebar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 1/4x 1/2x 2x 4x side by side: press on 1/2x, slide to 2x, let go
        float cell = bar.getWidth() / 4f, y = bar.getHeight() / 2f;
        // With a 400 px bar, cell is 100: the press lands at 150 (middle of the second cell), and
        // the move and release land at 250 (middle of the third).
        EditorToolsVoiceToThemesTest.touch(bar, MotionEvent.ACTION_DOWN, cell * 1.5f, y);
        EditorToolsVoiceToThemesTest.touch(bar, MotionEvent.ACTION_MOVE, cell * 2.5f, y);
        EditorToolsVoiceToThemesTest.touch(bar, MotionEvent.ACTION_UP, cell * 2.5f, y);
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        // receiveResult hands the result to the editor's onActivityResult, paired with the same
        // intent the editor started.
        shadowOf(e).receiveResult(in, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The field is read again instead of reusing db, so the assertions see whatever object the
        // editor holds after handling the result.
        db = (MediaDatabase) EditorToolsVoiceToThemesTest.field(EditorActivity.class, e, "mediaDatabase");
        assertEquals(2f, db.getClip(0).videoPlaySpeed, 0f);
        assertEquals(total - first / 2, db.getTotalDuration());
    }
}
