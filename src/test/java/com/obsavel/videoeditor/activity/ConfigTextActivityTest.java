/*
 * Adds a text through the text dialog on a two-image project opened at render time 1 s, then reads
 * the project back from the result. Pressing OK with an empty field is refused, and typed text is
 * saved at the cursor.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ConfigTextActivityTest {
    @Test
    public void addsATypedTextAtTheCursorButNoEmptyOne() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase(c.getCacheDir().getPath(), "p");
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(c.getCacheDir(), name);
            ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", f);
            assertEquals(0, db.addClip(f.getPath(), "image", true));
        }
        Intent intent = new Intent(c, ConfigTextActivity.class).putExtra("editorRenderTime", 1f)
                .putExtra("editorClipIndex", 0).putExtra("glWidthEditor", 640).putExtra("glHeightEditor", 360)
                .putExtra("editor_type", "editor_video_activity").putExtra("serializableImgData", db);
        ConfigTextActivity a = Robolectric.buildActivity(ConfigTextActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.ib_add_text_conf_text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bt_dialog_ok).performClick();
        // With the field empty, OK leaves the dialog showing and raises the editor_text_info2
        // toast.
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.editor_text_info2),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText());
        ((EditText) d.findViewById(R.id.dialog_edit)).setText("Hello");
        d.findViewById(R.id.bt_dialog_ok).performClick();
        // After text is typed, OK closes the dialog. Idling lets posted work add the text before
        // the tick collects the result.
        assertFalse(d.isShowing());
        ShadowLooper.idleMainLooper();
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        // The text screen returns result code 8 with the project under "serializableImgData".
        assertEquals(8, shadowOf(a).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(1, back.getTextList().size());
        TextEntity t = back.getTextList().get(0);
        assertEquals("Hello", t.title);
        // The text spans from the 1 s cursor to 3 s, a 2 s length.
        assertEquals(1f, t.startTime, 0.01f);
        assertEquals(3f, t.endTime, 0.01f);
    }
}
