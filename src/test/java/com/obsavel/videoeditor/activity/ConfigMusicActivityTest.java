/*
 * Exercises the music screen. One test adds a track through the picker, sets its end by dragging
 * the timeline, and then finds no room for a second track once the first ends at 3700 ms. Another
 * checks that volume changes keep a single combined sound range when only sound areas play. A
 * third checks tap-music clip durations when the speed outpaces the beats. open builds the screen
 * from a project with the extras it reads and lets queued work settle. tapClipDuration runs the
 * tap-music manager on a one-image project with the given beat timestamps.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.common.TapMusicManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EditProject;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.tool.MusicTimelineView;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import hl.productor.fxlib.MediaType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import javax.imageio.ImageIO;

// the preview is a GLSurfaceView Robolectric doesn't render: the cursor is moved by dragging the timeline instead of playing
@RunWith(RobolectricTestRunner.class)
public class ConfigMusicActivityTest {
    @Test
    public void addsAMusicTrackOnlyWhereTheTimelineHasRoom() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Two 16 by 9 images give a two-clip project. addClip returns 0 for each accepted clip.
        MediaDatabase db = new MediaDatabase(c.getCacheDir().getPath(), "p");
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(c.getCacheDir(), name);
            ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", f);
            assertEquals(0, db.addClip(f.getPath(), "image", true));
        }
        ConfigMusicActivity a = open(db);
        a.findViewById(R.id.conf_add_music).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(MusicActivityNew.class.getName(), pick.getComponent().getClassName());
        SoundEntity song = new SoundEntity();
        song.path = song.local_path = "/sdcard/song.m4a";
        song.duration = song.end_time = 30000;
        // The screen takes the picker's answer as result code 2, with the chosen SoundEntity under
        // "item".
        shadowOf(a).receiveResult(pick, 2, new Intent().putExtra("item", song));
        MusicTimelineView t = a.findViewById(R.id.conf_timeline_view);
        // fixedSoundMode is on once the picked track has been placed on the timeline.
        assertTrue(t.fixedSoundMode);
        // Dragging left from x = 500 to x = 300 moves the cursor. The time it lands on, between 1
        // and 4 s, becomes the track's end when confirmed.
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 50, 0));
        t.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 450, 50, 0));
        t.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, 50, 0));
        t.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300, 50, 0));
        int end = t.getMsecForTimeline();
        assertTrue(end > 1000 && end < 4000);
        a.findViewById(R.id.conf_confirm_music).performClick();
        shadowOf(a).clickMenuItem(R.id.action_next_tick);
        // The screen returns result code 6 with the edited project under "serializableImgData".
        assertEquals(6, shadowOf(a).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(a).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(1, back.getSoundList().size());
        SoundEntity added = back.getSoundList().get(0);
        assertEquals(song.path, added.path);
        // The track starts at 0 and ends at the confirmed cursor time.
        assertEquals(0, added.gVideoStartTime);
        assertEquals(end, added.gVideoEndTime);

        // With the first track now ending at 3700 ms, the add button finds no room. It starts no
        // picker and shows the timeline_not_space toast instead.
        added.gVideoEndTime = 3700;
        a = open(back);
        a.findViewById(R.id.conf_add_music).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.timeline_not_space),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText());
    }

    @Test
    public void volumeChangesKeepOneCombinedRangeWhenOnlySoundAreasPlay() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase(c.getCacheDir().getPath(), "p");
        File f = new File(c.getCacheDir(), "a.png");
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", f);
        assertEquals(0, db.addClip(f.getPath(), "image", true));
        // Adds one audio track, and the next line makes the video play only inside sound areas,
        // the case under test.
        db.addClipAudio("m", "/sdcard/song.m4a", 0, 3000, 3000, false, 0, 2000, false, false);
        db.isVideosMuteExceptSoundArea = true;
        ConfigMusicActivity a = open(db);
        SeekBar volume = a.findViewById(R.id.conf_volume_seek);
        // Two volume changes, each followed by idling the main looper so posted work runs. The
        // combined sound list must still hold one range, not one per change.
        volume.setProgress(30);
        ShadowLooper.idleMainLooper();
        volume.setProgress(60);
        ShadowLooper.idleMainLooper();
        assertEquals(1, VideoCreator.getProject().getCombinedSoundList().size());
    }

    @Test
    public void tapMusicFasterThanItsBeatsKeepsTheLastBeat() {
        // The tap-music manager is a shared instance. Speed 3 is set for these cases, and finally
        // puts speed 1 back so later tests see the normal value.
        TapMusicManager.getInstance().setSpeed(3);
        try {
            // With beats at 1000 and 2000 ms, the single image clip gets a duration of 4. Five
            // beats spaced 1 s apart give 5.
            assertEquals(4f, tapClipDuration(1000, 2000), 0f);
            assertEquals(5f, tapClipDuration(1000, 2000, 3000, 4000, 5000), 0f);
        } finally {
            TapMusicManager.getInstance().setSpeed(1);
        }
    }

    private static ConfigMusicActivity open(MediaDatabase db) {
        // Supplies the extras the screen reads: image load type, video and voice volume 50, render
        // time 0, clip index 0, a 640 by 360 GL size and the project.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigMusicActivity.class).putExtra("load_type", "image")
                .putExtra("musicset_video", 50).putExtra("musicset_voice", 50).putExtra("editorRenderTime", 0f)
                .putExtra("editorClipIndex", 0).putExtra("glWidthEditor", 640).putExtra("glHeightEditor", 360)
                .putExtra("serializableImgData", db);
        // Window focus comes after setup. Idling then runs work posted during creation and on
        // focus before the test touches any view.
        ConfigMusicActivity a = Robolectric.buildActivity(ConfigMusicActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * The beats become the theme's music timestamps. applyTapMusic must report success, and the
     * single image clip's resulting duration is returned.
     */
    private float tapClipDuration(int... beats) {
        FxThemeU3DEntity theme = new FxThemeU3DEntity();
        theme.musicTimeStamp = beats;
        EditProject project = new EditProject();
        project.setThemeU3DEntity(theme);
        ClipEntity clip = new ClipEntity();
        clip.type = MediaType.Image;
        ArrayList<ClipEntity> clips = new ArrayList<>();
        clips.add(clip);
        project.setClipList(clips);
        assertTrue(TapMusicManager.getInstance().applyTapMusic(project, new MediaDatabase("/p", "p")));
        return clip.duration;
    }
}
