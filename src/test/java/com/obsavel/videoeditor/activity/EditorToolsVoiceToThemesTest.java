package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AudioRecorderUtil;

import app.render.RenderView;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsVoiceToThemesTest {
    private static MediaDatabase twoImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase(app.getFilesDir().getPath(), "p");
        for (int i = 0; i < 2; i++) {
            File f = new File(app.getFilesDir(), "img" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(16 + i, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertEquals(0, db.addClip(f.getPath(), "image", true));
        }
        return db;
    }

    // a tool started as EditorActivity starts it (serializableImgData, render time, clip index, GL size), focused
    private static <T extends Activity> T tool(Class<T> c, MediaDatabase db) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("serializableImgData", db)
                .putExtra("editorRenderTime", 0f).putExtra("editorClipIndex", 0)
                .putExtra("glWidthEditor", 320).putExtra("glHeightEditor", 240);
        ActivityController<T> ac = Robolectric.buildActivity(c, in).setup();
        ac.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return ac.get();
    }

    @Test
    public void voiceOverRecordsIntoAVoiceEntity() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        ConfigVoiceActivity a = tool(ConfigVoiceActivity.class, twoImages());
        a.findViewById(R.id.conf_add_music).performClick();
        MediaDatabase db = (MediaDatabase) field(ConfigVoiceActivity.class, a, "mediaDatabase");
        assertEquals(1, db.getVoiceList().size());
        // the microphone is the device's: the program's part ends at MediaRecorder.start
        ShadowMediaRecorder rec = shadowOf((MediaRecorder) field(AudioRecorderUtil.class, null, "recorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, rec.getAudioSource());
        assertTrue(rec.getOutputPath().startsWith(FileManager.getVoiceDir()));
        a.findViewById(R.id.conf_add_music).performClick();
        ShadowLooper.idleMainLooper();
        // no microphone, no recorded audio: the empty take is dropped
        assertEquals(0, db.getVoiceList().size());
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        assertEquals(6, shadowOf(a).getResultCode());
    }

    @Test
    public void mosaicIsAddedButSavingItIsRefusedUnpaid() throws Exception {
        ConfigMosaicActivity a = tool(ConfigMosaicActivity.class, twoImages());
        a.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
        ShadowLooper.idleMainLooper();
        MediaDatabase db = (MediaDatabase) field(ConfigMosaicActivity.class, a, "mediaDatabase");
        assertEquals(1, db.getMosaicList().size());
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        assertTrue(!a.isFinishing());
        a.onBackPressed();
        assertEquals(19, shadowOf(a).getResultCode());
        assertEquals(0, ((MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData"))
                .getMosaicList().size());
    }

    @Test
    public void filterPickedIsSetOnTheClip() throws Exception {
        ConfigFilterActivity a = tool(ConfigFilterActivity.class, twoImages());
        AdapterView<?> list = a.findViewById(R.id.hlv_fx);
        list.performItemClick(null, 3, 3);
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        assertEquals(11, shadowOf(a).getResultCode());
        MediaDatabase db = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(FxManager.getFxIdByOrder(3), db.getClip(0).fxFilterEntity.filterId);
    }

    @Test
    public void sortDragsTheSecondClipFirstAndTheEditorTakesIt() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ConfigSortItemActivity.class)
                .putExtra("serializableImgData", twoImages());
        ConfigSortItemActivity a = Robolectric.buildActivity(ConfigSortItemActivity.class, in).setup().get();
        GridView grid = a.findViewById(R.id.sort_clip_gridview);
        ShadowLooper.idleMainLooper();
        View c0 = grid.getChildAt(0), c1 = grid.getChildAt(1);
        touch(grid, MotionEvent.ACTION_DOWN, c1.getLeft() + 10, c1.getTop() + 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);// long press picks it up
        touch(grid, MotionEvent.ACTION_MOVE, c0.getLeft() + 10, c0.getTop() + 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(grid, MotionEvent.ACTION_UP, c0.getLeft() + 10, c0.getTop() + 10);
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        Intent data = shadowOf(a).getResultIntent();
        MediaDatabase db = (MediaDatabase) data.getSerializableExtra("serializableImgData");
        assertTrue(db.getClip(0).path.endsWith("img1.png"));
        EditorActivity e = editor();
        e.onActivityResult(20, Activity.RESULT_OK, data);
        assertTrue(((MediaDatabase) field(EditorActivity.class, e, "mediaDatabase")).getClip(0).path.endsWith("img1.png"));
    }

    @Test
    public void paintedClipIsAddedToTheProject() throws Exception {
        EditorActivity e = editor();
        Intent in = new Intent(e, PaintNewClipActivity.class).putExtra("type", "isFromEditorActivity")
                .putExtra("glWidthEditor", 320).putExtra("glHeightEditor", 240).putExtra("clips_number", 2);
        PaintNewClipActivity a = Robolectric.buildActivity(PaintNewClipActivity.class, in).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        assertTrue(!a.isFinishing());
        ViewGroup pad = a.findViewById(R.id.paintViewLayout_drawsticker);
        View paint = pad.getChildAt(pad.getChildCount() - 1);
        touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        touch(paint, MotionEvent.ACTION_MOVE, 60, 50);
        touch(paint, MotionEvent.ACTION_UP, 60, 50);
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        MediaDatabase clip = (MediaDatabase) data.getSerializableExtra("serializableImgData");
        assertEquals(1, clip.getClipArray().size());
        assertTrue(new File(clip.getClip(0).path).length() > 0);
        e.onActivityResult(5, Activity.RESULT_OK, data);
        MediaDatabase db = (MediaDatabase) field(EditorActivity.class, e, "mediaDatabase");
        assertEquals(3, db.getClipArray().size());
        assertEquals(clip.getClip(0).path, db.getClip(2).path);
    }

    @Test
    public void settingsChangeTheModeAndTheEditorTakesIt() throws Exception {
        EditorActivity e = editor();
        shadowOf(e).clickMenuItem(R.id.action_settings);
        Intent in = shadowOf(e).getNextStartedActivityForResult().intent;
        EditorSettingsActivity a = Robolectric.buildActivity(EditorSettingsActivity.class, in).setup().get();
        a.findViewById(R.id.ll_settings_square_mode).performClick();
        a.findViewById(R.id.rb_1).performClick();
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        Intent data = shadowOf(a).getResultIntent();
        MediaDatabase db = (MediaDatabase) data.getSerializableExtra("serializableImgData");
        assertEquals(1, db.videoMode);
        assertEquals(1, db.background_color);
        shadowOf(e).receiveResult(in, shadowOf(a).getResultCode(), data);
        assertEquals(1, ((MediaDatabase) field(EditorActivity.class, e, "mediaDatabase")).videoMode);
    }

    @Test
    public void resolutionDialogSetsTheSquareMode() throws Exception {
        EditorActivity e = editor(EditorChooseActivityTabTest.toEditor());
        clickTool(e, "CLICK_ADVANCE_RESOLUTION");
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ll_settings_square_mode).performClick();
        d.findViewById(R.id.bt_dialog_ok).performClick();
        assertTrue(!d.isShowing());
        assertEquals(1, ((MediaDatabase) field(EditorActivity.class, e, "mediaDatabase")).videoMode);
    }

    @Test
    public void previewGoesOnPlayingPausesAndReturnsTheProject() throws Exception {
        EditorActivity e = editor();
        e.findViewById(R.id.bt_video_fullscreen).performClick();
        Intent in = shadowOf(e).getNextStartedActivityForResult().intent;
        ActivityController<EditorPreviewActivity> ac = Robolectric.buildActivity(EditorPreviewActivity.class, in).setup();
        ac.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        EditorPreviewActivity a = ac.get();
        // GL frames (and the seek bar's range they report) are the device's; the renderer's play state is the program's
        RenderView player = (RenderView) field(EditorPreviewActivity.class, a, "player");
        assertTrue(in.getBooleanExtra("isPlaying", false) && player.isRenderActive());
        a.findViewById(R.id.bt_video_play).performClick();
        assertTrue(!player.isRenderActive());
        a.findViewById(R.id.bt_video_play).performClick();
        assertTrue(player.isRenderActive());
        a.onBackPressed();
        assertEquals(15, shadowOf(a).getResultCode());
        MediaDatabase db = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        shadowOf(e).receiveResult(in, 15, shadowOf(a).getResultIntent());
        assertTrue(db == field(EditorActivity.class, e, "mediaDatabase"));
    }

    @Test
    public void imageDurationTypedAsALoneDotStepsFromTheDefault() throws Exception {
        EditorActivity e = editor();
        e.findViewById(R.id.ll_settings_duration_cloud_eye).performClick();
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_duration_bottom);
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText typed = d.findViewById(R.id.dialog_edit);
        typed.setText(".");
        d.findViewById(R.id.iv_plus).performClick();
        assertEquals("11.0", typed.getText().toString());
        typed.setText(".");
        d.findViewById(R.id.iv_minus).performClick();
        assertEquals("9.0", typed.getText().toString());
    }

    @Test
    public void themeAppliedSetsTheThemeEntity() throws Exception {
        EditorActivity e = editor();
        e.findViewById(R.id.toolbox_theme_cloud_eye).performClick();
        AdapterView<?> list = e.findViewById(R.id.ln_editor_theme_cloud_eye);
        int pos = 0;
        while (((SimpleInf) list.getAdapter().getItem(pos)).id != 1) pos++;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        MediaDatabase db = (MediaDatabase) field(EditorActivity.class, e, "mediaDatabase");
        for (int i = 0; i < 100 && db.getFxThemeU3DEntity() == null; i++) Thread.sleep(50);
        assertEquals(1, db.getFxThemeU3DEntity().fxThemeId);
    }

    @Test
    public void closedEditorTakesNoMoreThemeEvents() throws Exception {
        EditorActivity e = editor();
        Object listener = field(EditorActivity.class, e, "eventListener");
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(e);
        Map<?, List<?>> listeners = (Map<?, List<?>>) field(EventCenter.class, EventCenter.getInstance(), "listeners");
        for (int id = 6; id <= 9; id++) {
            assertFalse(listeners.containsKey(id) && listeners.get(id).contains(listener));
        }
    }

    // Android binds the app's own services; Robolectric needs their binders named
    private static EditorActivity editor() throws Exception {
        return editor(new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("serializableImgData", twoImages()).putExtra("load_type", "image/video")
                .putExtra("is_from_editor_choose", true));
    }

    static EditorActivity editor(Intent in) {
        for (Class<? extends Service> c : Arrays.asList(AudioClipService.class,
                VoiceClipService.class, FxSoundService.class)) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(i,
                    i.getComponent(), Robolectric.setupService(c).onBind(i));
        }
        ActivityController<EditorActivity> ac = Robolectric.buildActivity(EditorActivity.class, in).setup();
        ac.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return ac.get();
    }

    /** clicks the item of the editor's tool list (ln_editor_advance_cloud_eye) that sends event */
    static void clickTool(EditorActivity e, String event) {
        AdapterView<?> list = e.findViewById(R.id.ln_editor_advance_cloud_eye);
        int pos = 0;
        while (!event.equals(((SimpleInf) list.getAdapter().getItem(pos)).getClickEvent())) pos++;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
