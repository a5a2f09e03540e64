/*
 * Checks which player quick trim picks for each file extension. For every name, it registers
 * player info, starts TrimQuickActivity with a one-item playlist and finds whichever of its two
 * surfaces is visible. It then fires surfaceCreated on every callback of that surface and reads
 * the private player field by reflection. Names matching the pattern must get the VLC-backed
 * player, and all others the default one.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrimQuickPlayerTest {
    @Test
    public void vlcFormatsPlayOnTheVlcSurfaceOthersOnMediaPlayer() throws Exception {
        // Read by reflection because the field is private; renaming it breaks this test.
        Field player = TrimQuickActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        for (String name : new String[] {"a.mp4", "b.MKV", "c.flv", "d.m3u8", "e.rmvb", "f.hlv", "g.rm", "h.3gp"}) {
            String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
            // 5000 ms and no preparation delay, so the player shadow accepts the path; no file is
            // written.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimQuickActivity.class)
                    .putExtra("editor_type", "trim").putExtra("selected", 0).putExtra("name", name).putExtra("path", path)
                    .putStringArrayListExtra("playlist", new ArrayList<>(Collections.singletonList(path)));
            TrimQuickActivity activity = Robolectric.buildActivity(TrimQuickActivity.class, intent).setup().get();
            SurfaceView def = activity.findViewById(R.id.player_surface_def);
            // Takes the default surface if it is visible, otherwise the VLC one; either way the
            // chosen one must be visible.
            SurfaceView shown = def.getVisibility() == View.VISIBLE ? def : activity.findViewById(R.id.player_surface_vlc);
            assertEquals(name, View.VISIBLE, shown.getVisibility());
            for (SurfaceHolder.Callback c : shadowOf(shown).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(shown.getHolder());
            }
            // (?i) makes the rest of the pattern case-insensitive, so "b.MKV" matches, while
            // "a.mp4" and "h.3gp" do not; matches() requires the whole name to fit.
            boolean vlc = name.matches(".*\\.(?i)(mkv|flv|m3u8|rmvb|hlv|rm)");
            assertEquals(name, vlc ? VlcMediaPlayer.class : DefMediaPlayer.class, player.get(activity).getClass());
        }
    }
}
