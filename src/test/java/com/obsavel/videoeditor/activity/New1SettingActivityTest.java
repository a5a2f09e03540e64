/*
 * Robolectric tests for the settings screen reached through the home screen's settings button.
 * They cover the save path, the watermark switch, screen-off recording, skins and language. open
 * goes through MainPagerActivity, so the settings intent is whatever home sends. restart mimics a
 * cold start so the tests can check that choices persist. ThemeManager's style and the default
 * locale are process-wide, so the tests that change them set them back at their ends.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milelia.theme.ThemeManager;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.locale.LocaleUtils;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;
import com.obsavel.videoeditor.windowmanager.StartRecorderBackgroundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

import app.util.AppStatusUtil;

@RunWith(RobolectricTestRunner.class)
public class New1SettingActivityTest {

    private ActivityController<New1SettingActivity> open() {
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        // Activities started during home's own setup are dropped, so the next started activity is
        // the one the settings button sends.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.img_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(New1SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(New1SettingActivity.class, intent).setup();
    }

    /**
     * Clicks an item in the latest AlertDialog's list, then idles so the follow-up of the choice
     * runs.
     */
    private static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsWriteWhatTheRecorderReads() {
        // nanoTime makes a new directory name on each run, so a volume from an earlier run is not
        // reused.
        File sd = new File(System.getProperty("java.io.tmpdir"), "sdcard" + System.nanoTime());
        New1SettingActivity a = open().get();
        // The volume is added after the screen opens but before the path dialog, so the dialog can
        // list it. Item 0 picks it and the path becomes <sd>/NEXRecorder. The recorder's
        // getSaveDirectory must report that same directory.
        shadowOf(a.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", sd, "SD card", Process.myUserHandle(), "mounted").build());
        a.findViewById(R.id.savePathLayout).performClick();
        pick(0);
        File dir = new File(sd, "NEXRecorder");
        assertEquals(dir.getPath(), ((TextView) a.findViewById(R.id.savePathTv)).getText().toString());
        assertEquals(dir, StartRecorderBackgroundActivity.getSaveDirectory(a));

        SwitchCompat water = a.findViewById(R.id.waterMarkSwitcher);
        // The latest dialog is captured so that a newly shown prompt can be detected by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(water.isChecked());
        water.performClick();
        // free path: the watermark stays on and the unlock prompt shows
        assertTrue(water.isChecked());
        assertNotSame(before, ShadowDialog.getLatestDialog());
        // The stored watermark flag, read with !isPro as its default, must still be true.
        assertTrue(Prefs.getWaterFlag(a, !AppStatusUtil.isPro(a)));

        a.findViewById(R.id.sc_screen_off_continue_recording).performClick();
        assertTrue(Prefs.isScreenOffContinueRecording(a));
    }

    @Test
    public void freeSkinAppliedPaidSkinRefused() {
        ActivityController<New1SettingActivity> c = open();
        // The current style is saved so the end of the test can restore it for later tests.
        int style = ThemeManager.getInstance().getCurrentStyle();
        assertEquals(c.get().getString(R.string.text_theme01), ((TextView) c.get().findViewById(R.id.tv_setting_theme)).getText());
        c.get().findViewById(R.id.ll_setting_theme).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Item 1 is refused: the style does not change, and a new dialog replaces the picker. Item
        // 3 then applies MyTheme04.
        pick(1);
        assertEquals(style, ThemeManager.getInstance().getCurrentStyle());
        assertNotSame(picker, ShadowDialog.getLatestDialog());
        c.get().findViewById(R.id.ll_setting_theme).performClick();
        pick(3);
        assertEquals(R.style.MyTheme04, ThemeManager.getInstance().getCurrentStyle());
        // After idling, the activity is read from the controller again. Both the label and the
        // resolved colorPrimary must match theme 04.
        ShadowLooper.idleMainLooper();
        New1SettingActivity a = c.get();
        assertEquals(a.getString(R.string.text_theme04), ((TextView) a.findViewById(R.id.tv_setting_theme)).getText());
        android.util.TypedValue value = new android.util.TypedValue();
        a.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        assertEquals(a.getColor(R.color.preview_theme04), value.data);

        restart();
        assertEquals(R.style.MyTheme04, ThemeManager.getInstance().getCurrentStyle());
        // After restart, a fresh settings screen must still show theme 04, whose label is compared
        // as the English text "Black".
        assertEquals("Black", ((TextView) open().get().findViewById(R.id.tv_setting_theme)).getText().toString());
        ThemeManager.getInstance().setCurrentStyle(style);
    }

    @Test
    public void languagePickedSavedAndHomeRestarted() {
        New1SettingActivity a = open().get();
        a.findViewById(R.id.ll_setting_language).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        // Position 5 is stored as language setting 5 and applies Locale.FRENCH to the application
        // context's configuration.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(5, LocaleUtils.getLanguageSetting(a));
        assertEquals(Locale.FRENCH, a.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
        // Choosing a language starts home with isFromSettingLanguageActivity true and finishes the
        // settings screen.
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainPagerActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("isFromSettingLanguageActivity", false));
        assertTrue(a.isFinishing());

        restart();
        // The restart sets en-rUS qualifiers, so a French home screen shows that the saved
        // language wins over the system language.
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        assertEquals(Locale.FRENCH, main.getResources().getConfiguration().getLocales().get(0));
        Locale.setDefault(Locale.US);
    }

    /** A cold start: the system's language and fresh singletons, then the application's onCreate; the saved settings stay. */
    private static void restart() {
        // The en-rUS qualifiers and default locale play the system language. Nulling
        // ThemeManager's static instance makes getInstance build a fresh one, and onCreate then
        // reapplies the stored settings.
        RuntimeEnvironment.setQualifiers("en-rUS");
        Locale.setDefault(Locale.US);
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
        RuntimeEnvironment.getApplication().onCreate();
    }
}
