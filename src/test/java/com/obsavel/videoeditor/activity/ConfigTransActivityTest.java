/*
 * Picks a transition for one clip of a three-image project, then reopens the screen on the result
 * and applies that transition to every clip. The first pass targets clip 1 only and leaves the
 * other clips at index -1. The second pass, started at clip index 1, uses apply-all and also sets
 * the project's current transition value.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.view.StoryBoardView;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ConfigTransActivityTest {
    @Test
    public void picksATransitionForTheChosenClipThenForAll() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase(c.getCacheDir().getPath(), "p");
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            File f = new File(c.getCacheDir(), name);
            ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", f);
            assertEquals(0, db.addClip(f.getPath(), "image", true));
        }
        Intent intent = new Intent(c, ConfigTransActivity.class).putExtra("editorRenderTime", 0f)
                .putExtra("editorClipIndex", 0).putExtra("glWidthEditor", 640).putExtra("glHeightEditor", 360)
                .putExtra("serializableImgData", db);
        ConfigTransActivity a = Robolectric.buildActivity(ConfigTransActivity.class, intent).setup().get();
        // Clicking storyboard item 1 makes clip 1 the clip whose transition is chosen next.
        shadowOf(((StoryBoardView) a.findViewById(R.id.trans_storyboard)).getSortClipGridView()).performItemClick(1);
        // Item 3 of the transition grid corresponds to transIds[3], as the assertions below show.
        shadowOf((GridView) a.findViewById(R.id.trans_gridview)).performItemClick(3);
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        // Index -1 marks a clip with no chosen transition.
        assertEquals(-1, back.getClip(0).fxTransEntityNew.index);
        assertEquals(3, back.getClip(1).fxTransEntityNew.index);
        assertEquals(ConfigTransActivity.transIds[3], back.getClip(1).fxTransEntityNew.transId);
        assertEquals(-1, back.getClip(2).fxTransEntityNew.index);

        // Reuses the same intent; putExtra replaces the project with the returned one and moves
        // the clip index to 1.
        a = Robolectric.buildActivity(ConfigTransActivity.class, intent.putExtra("serializableImgData", back)
                .putExtra("editorClipIndex", 1)).setup().get();
        // Apply-all copies clip 1's transition to every clip, checked for all three below.
        a.findViewById(R.id.trans_apply_all).performClick();
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        back = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        for (int i = 0; i < 3; i++) {
            assertEquals(ConfigTransActivity.transIds[3], back.getClip(i).fxTransEntityNew.transId);
        }
        // The project's current transition value also becomes transIds[3].
        assertEquals(ConfigTransActivity.transIds[3], back.getTR_CURRENT_VALUES());
    }
}
