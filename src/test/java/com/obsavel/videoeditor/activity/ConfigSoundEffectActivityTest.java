package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ConfigSoundEffectActivityTest {
    @Test
    public void addsADownloadedSoundEffectAtTheCursor() throws Exception {
        File bell = sound("9", "Bell");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        ConfigSoundEffectActivity a = open();
        a.findViewById(R.id.conf_add_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SoundEffectPicker.class.getName(), pick.intent.getComponent().getClassName());
        SoundEffectPicker p = Robolectric.buildActivity(SoundEffectPicker.class, pick.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_add).performClick();
        assertEquals(1, shadowOf(p).getResultCode());
        assertEquals(bell.getPath(), shadowOf(p).getResultIntent().getStringExtra("extra_data"));
        shadowOf(a).receiveResult(pick.intent, 1, shadowOf(p).getResultIntent());
        ShadowLooper.idleMainLooper();
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        assertEquals(6, shadowOf(a).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(1, back.getVoiceList().size());
        SoundEntity s = back.getVoiceList().get(0);
        assertEquals(bell.getPath(), s.path);
        assertEquals(1000, s.gVideoStartTime);
        assertEquals(2500, s.gVideoEndTime);
    }

    @Test
    public void aSoundThatWillNotPlayLeavesItsRowReady() throws Exception {
        sound("10", "Broken"); // no media info: the player cannot open it
        ConfigSoundEffectActivity a = open();
        a.findViewById(R.id.conf_add_music).performClick();
        SoundEffectPicker p = Robolectric.buildActivity(SoundEffectPicker.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        Material m = (Material) list.getAdapter().getItem(0);
        for (int i = 0; i < 50 && m.isPlaying(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(m.isPlaying());
        assertTrue(row.isEnabled());
    }

    // a downloaded sound effect: its row in the material store and its file
    private static File sound(String id, String name) throws Exception {
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = id;
        bean.materialType = 4;
        bean.materialName = name;
        bean.state = 3;
        VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.saveSiteInfo(bean);
        File f = new File(FileManager.getAudioDir(), id + "material/audio.aac");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    // the sound effect screen on a two-image project, as the editor starts it
    private static ConfigSoundEffectActivity open() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase(c.getCacheDir().getPath(), "p");
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(c.getCacheDir(), name);
            ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", f);
            assertEquals(0, db.addClip(f.getPath(), "image", true));
        }
        Intent intent = new Intent(c, ConfigSoundEffectActivity.class).putExtra("musicset_video", 50)
                .putExtra("musicset_voice", 50).putExtra("editorRenderTime", 1f).putExtra("editorClipIndex", 0)
                .putExtra("glWidthEditor", 640).putExtra("glHeightEditor", 360).putExtra("serializableImgData", db);
        ConfigSoundEffectActivity a = Robolectric.buildActivity(ConfigSoundEffectActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        return a;
    }
}
