/*
 * Walks the text-watermark flow from the settings screen. The watermark list opens the editor for
 * a new item, and the editor opens a text input for the content. OK on the editor returns the item
 * only when the personalize_watermark count in the VideoEditor preferences allows it. Each
 * activity here is built on its own, so results are handed back by hand with receiveResult, and
 * saved items are read from the static WatermarkAdapter.items list. The second test checks that
 * touching the size and alpha sliders without moving them keeps their defaults.
 */
package com.obsavel.cstwtmk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.New1SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomWatermarkActivityTest {

    @Test
    public void textWatermarkTypedAndSavedBehindItsCheck() {
        New1SettingActivity settings = Robolectric.buildActivity(New1SettingActivity.class).setup().get();
        settings.findViewById(R.id.customWatermarksRL).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // The list is built from the intent the settings click started, so it opens the way the
        // app opens it.
        CustomWatermarkActivity list = Robolectric.buildActivity(CustomWatermarkActivity.class, open).setup().get();
        list.findViewById(R.id.btn_add_text).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertTrue(edit.intent.getBooleanExtra("isNew", false));
        EditTextWatermarkActivity editor = Robolectric.buildActivity(EditTextWatermarkActivity.class, edit.intent).setup().get();

        editor.findViewById(R.id.textContentTv).performClick();
        ShadowActivity.IntentForResult type = shadowOf(editor).getNextStartedActivityForResult();
        InputTextActivity input = Robolectric.buildActivity(InputTextActivity.class, type.intent).setup().get();
        EditText text = input.findViewById(R.id.et_content);
        text.setText("  ");
        input.findViewById(R.id.btn_ok).performClick();
        // Whitespace-only content is refused, so the input activity stays open.
        assertFalse(input.isFinishing());
        text.setText("My channel");
        input.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // The input's result is passed back to the editor, which then shows the typed text in
        // textContentTv.
        shadowOf(editor).receiveResult(type.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals("My channel", ((TextView) editor.findViewById(R.id.textContentTv)).getText().toString());

        // unpaid: OK keeps the editor open, returns nothing and shows the unlock prompt
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.okBtn).performClick();
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getResultIntent());
        // The prompt's message view is reached from its OK button two parents up, and its first
        // child must show share_facebook_unlock_fail.
        ViewGroup prompt = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).getParent().getParent();
        assertEquals(editor.getString(R.string.share_facebook_unlock_fail), ((TextView) prompt.getChildAt(0)).getText().toString());

        // a granted one-time pass lets it through once
        editor.getSharedPreferences("VideoEditor", 0).edit().putInt("personalize_watermark", 1).commit();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.okBtn).performClick();
        assertTrue(editor.isFinishing());
        // The pass is used up on success, so the count drops from 1 to 0.
        assertEquals(0, editor.getSharedPreferences("VideoEditor", 0).getInt("personalize_watermark", -1));
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // A freshly built list reads the saved watermarks back. Its one item holds the typed title
        // and a text size of 25 that the test never set.
        Robolectric.buildActivity(CustomWatermarkActivity.class, open).setup();
        CustomWatermarkActivity.TextWatermarkItem saved = (CustomWatermarkActivity.TextWatermarkItem) CustomWatermarkActivity.WatermarkAdapter.items.get(0);
        assertEquals(1, CustomWatermarkActivity.WatermarkAdapter.items.size());
        assertEquals("My channel", saved.titleName);
        assertEquals(25f, saved.textSize, 0f);
    }

    @Test
    public void tappingTheSizeAndAlphaSlidersWithoutMovingKeepsBoth() {
        New1SettingActivity settings = Robolectric.buildActivity(New1SettingActivity.class).setup().get();
        settings.findViewById(R.id.customWatermarksRL).performClick();
        CustomWatermarkActivity list = Robolectric.buildActivity(CustomWatermarkActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.btn_add_text).performClick();
        EditTextWatermarkActivity editor = Robolectric.buildActivity(EditTextWatermarkActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();

        for (int id : new int[]{R.id.sizeSeekBar, R.id.alphaSeekBar}) {
            SeekBar bar = editor.findViewById(id);
            SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
            // Start and stop tracking come with no progress change between them, as a tap on the
            // bar does.
            touch.onStartTrackingTouch(bar);
            touch.onStopTrackingTouch(bar);
        }
        // One pass is granted so that OK returns the item, and the looper is idled again after the
        // click before the result intent is read.
        editor.getSharedPreferences("VideoEditor", 0).edit().putInt("personalize_watermark", 1).commit();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.okBtn).performClick();
        ShadowLooper.idleMainLooper();
        CustomWatermarkActivity.TextWatermarkItem item = (CustomWatermarkActivity.TextWatermarkItem)
                shadowOf(editor).getResultIntent().getSerializableExtra("data");
        // Size 25 matches the default seen in the first test, and alpha stays at 1, so the taps
        // changed neither value.
        assertEquals(25f, item.textSize, 0f);
        assertEquals(1f, item.alpha, 0f);
    }
}
