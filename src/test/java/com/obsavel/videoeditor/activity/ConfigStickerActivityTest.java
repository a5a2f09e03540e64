/*
 * Covers adding stickers two ways: one from the user sticker folder picked in the emoji panel, and
 * one drawn on the drawing pad. open builds the sticker screen on a two-image project at render
 * time 1 s and clicks add, which shows a popup. panel takes the EmojiPanel from that popup. In the
 * drawing test, no GL frame is rendered, so the test clears the render view's static capture flag
 * and publishes event 5 itself. It then waits for the drawing screen to be requested, draws on it
 * and feeds the result back.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.emoji.EmojiPanel;
import com.obsavel.videoeditor.message.EventCenter;

import app.render.RenderView;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ConfigStickerActivityTest {
    /**
     * Returns the screen after the add button has been clicked, so the sticker popup is already
     * showing.
     */
    static ConfigStickerActivity open() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase(c.getCacheDir().getPath(), "p");
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(c.getCacheDir(), name);
            ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", f);
            assertEquals(0, db.addClip(f.getPath(), "image", true));
        }
        Intent intent = new Intent(c, ConfigStickerActivity.class).putExtra("editorRenderTime", 1f)
                .putExtra("editorClipIndex", 0).putExtra("glWidthEditor", 640).putExtra("glHeightEditor", 360)
                .putExtra("serializableImgData", db);
        ConfigStickerActivity a = Robolectric.buildActivity(ConfigStickerActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
        return a;
    }

    static EmojiPanel panel() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        // The panel is the last child of the popup's content view.
        return (EmojiPanel) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void addsTheUsersStickerPickedFromThePanel() throws Exception {
        // A 40 by 20 PNG written to UserSticker before the screen opens is the sticker that panel
        // item 4 picks.
        File sticker = new File(FileManager.getMaterialDir(), "UserSticker/star.png");
        sticker.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", sticker);
        ConfigStickerActivity a = open();
        shadowOf(panel()).performItemClick(4);
        ShadowLooper.idleMainLooper();
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        // The sticker screen returns result code 7 with the project under "serializableImgData".
        assertEquals(7, shadowOf(a).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(1, back.getStickerList().size());
        FxStickerEntity s = back.getStickerList().get(0);
        assertEquals(sticker.getPath(), s.path);
        // The sticker starts at the 1 s render time and ends 2 s later.
        assertEquals(1f, s.startTime, 0.01f);
        assertEquals(3f, s.endTime, 0.01f);
    }

    // the frame capture that opens the drawing pad is read back by the GL renderer: its end-of-frame event is sent here
    @Test
    public void drawsAStickerAndTheStickerToolAddsIt() throws Exception {
        // External storage is marked as mounted before the drawing flow runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigStickerActivity a = open();
        shadowOf(panel()).performItemClick(3);
        // Item 3 asks the renderer for a frame capture. The flag is static, so it is cleared here
        // so that no later test sees a stale request.
        assertTrue(RenderView.captureRequested);
        RenderView.captureRequested = false;
        EventCenter.getInstance().publish(5, null);
        ShadowActivity.IntentForResult toDraw = null;
        // The drawing screen is started asynchronously. Up to 50 rounds of 20 ms (about 1 s) idle
        // the main looper until the request appears.
        for (int i = 0; i < 50 && toDraw == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            toDraw = shadowOf(a).getNextStartedActivityForResult();
        }
        // The drawing pad is opened with request code 51.
        assertEquals(51, toDraw.requestCode);
        DrawStickerActivity d = Robolectric.buildActivity(DrawStickerActivity.class, toDraw.intent).setup().get();
        shadowOf(d).clickMenuItem(R.id.action_next_tick);
        ShadowLooper.idleMainLooper();
        // Ticking before anything is drawn keeps the pad open and shows the paintpad_no_operation
        // toast.
        assertFalse(d.isFinishing());
        assertEquals(d.getString(R.string.paintpad_no_operation),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText());
        View paint = ((ViewGroup) d.findViewById(R.id.paintViewLayout_drawsticker)).getChildAt(0);
        // A drag from (10, 10) to (60, 40) draws one stroke, so the next tick has something to
        // save.
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        shadowOf(d).clickMenuItem(R.id.action_next_tick);
        // Saving finishes asynchronously. Each of up to 50 rounds sleeps 20 ms and advances the
        // main looper by 100 ms, until the pad is finishing.
        for (int i = 0; i < 50 && !d.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        Intent drawn = shadowOf(d).getResultIntent();
        // The saved drawing must be a non-empty file.
        assertTrue(new File(drawn.getStringExtra("draw_sticker_path")).length() > 0);
        // The pad's result is delivered against the original request intent, and the sticker
        // screen adds that file as its sticker.
        shadowOf(a).receiveResult(toDraw.intent, Activity.RESULT_OK, drawn);
        ShadowLooper.idleMainLooper();
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        MediaDatabase back = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(1, back.getStickerList().size());
        assertEquals(drawn.getStringExtra("draw_sticker_path"), back.getStickerList().get(0).path);
    }
}
