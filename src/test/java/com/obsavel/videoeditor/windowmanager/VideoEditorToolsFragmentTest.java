package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.ShadowClipExtractor;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.TrimActivity;
import com.obsavel.videoeditor.tool.ImageDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClipExtractor.class)
public class VideoEditorToolsFragmentTest {
    @Test
    public void videoToMp3KeepsOnlyTheAudioTrackAndListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageDetailInfo row = new ImageDetailInfo();
        row.path = ShadowClipExtractor.clip(new File(app.getExternalCacheDir(), "clip.mp4"));
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rl_tool_mp3).performClick();
        Intent toChooser = shadowOf(main).getNextStartedActivity();
        EditorChooseActivityTab chooser = Robolectric.buildActivity(EditorChooseActivityTab.class, toChooser).setup().get();
        chooser.onItemClicked(null, null, 0, row);
        Intent toTool = shadowOf(chooser).getNextStartedActivity();
        assertEquals("mp3", toTool.getStringExtra("editor_type"));
        TrimActivity tool = Robolectric.buildActivity(TrimActivity.class, toTool).setup().get();
        shadowOf(tool).clickMenuItem(R.id.action_video_export);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(tool).getNextStartedActivity()).setup().get();
        Intent result = null;
        for (int k = 0; k < 500 && result == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(share).getNextStartedActivity();
        }
        String out = result.getStringExtra("path");
        assertTrue(out.endsWith(".m4a"));
        assertArrayEquals(new byte[] {1, 3, 5, 7, 9, 11, 13, 15, 17, 19}, Files.readAllBytes(new File(out).toPath()));
        assertEquals(out, VideoEditorApplication.getInstance().getVideoManager().listPage(0, 10).get(0).filePath);
    }

    @Test
    public void cropZoneStaysLockedOnTheFreePath() {
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rl_tool_clip).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewGroup prompt = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).getParent().getParent();
        assertEquals(main.getString(R.string.share_facebook_unlock_fail), ((TextView) prompt.getChildAt(0)).getText().toString());
    }
}
