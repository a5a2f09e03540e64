/*
 * Follows a finished project from the editor to another app. ShareActivity receives a one-clip
 * project, forwards it unchanged to the full-screen export and finishes. The result screen is then
 * built directly with the clip's path; its "more" button opens a dialog listing a fake chat app
 * registered with the package manager. Picking that app must send the file as a FileProvider
 * content URI.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.common.FileManager;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClipExtractor.class)
public class ShareActivityTest {
    @Test
    public void editExportGoesToTheFullScreenExportAndTheResultIsSentToAnotherApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes the 20-byte synthetic clip and registers its metadata, so the project can accept
        // it.
        String clip = ShadowClipExtractor.clip(new File(app.getExternalCacheDir(), "clip.mp4"));
        MediaDatabase project = new MediaDatabase(FileManager.ensureVideoEditDir(3), FileManager.getTmpRootDir());
        // addClip must return 0 for the clip to be in the project at index 0.
        assertEquals(0, project.addClip(clip, "video", true));
        // These extras mirror what the editor passes on; exporttype is checked below to reach the
        // export screen unchanged.
        Intent fromEditor = new Intent(app, ShareActivity.class).putExtra("serializableImgData", project)
                .putExtra("exporttype", "4").putExtra("glViewWidth", 320).putExtra("glViewHeight", 240).putExtra("tag", 2);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, fromEditor).setup().get();
        Intent export = shadowOf(share).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(clip, ((MediaDatabase) export.getSerializableExtra("serializableImgData")).getClipArray().get(0).path);
        assertEquals("4", export.getStringExtra("exporttype"));
        assertTrue(share.isFinishing());
        // Only set up, to check that the export screen starts with the forwarded intent; its
        // output is not awaited.
        Robolectric.buildActivity(FullScreenExportActivity.class, export).setup();
        // the export encodes on the GPU; its result screen then shares the file
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.chat";
        chat.activityInfo.name = "org.chat.Send";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), chat);
        Intent done = new Intent(app, ShareResultActivity.class).putExtra("path", clip).putExtra("shareChannel", 1)
                .putExtra("editorType", "").putExtra("date", project);
        ShareResultActivity result = Robolectric.buildActivity(ShareResultActivity.class, done).setup().get();
        result.findViewById(R.id.to_more).performClick();
        GridView apps = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // A null view with position 0 selects the chat entry.
        apps.performItemClick(null, 0, 0);
        Intent sent = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.chat", sent.getComponent().getPackageName());
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", file.getAuthority());
        assertTrue(file.getPath().endsWith("/clip.mp4"));
    }
}
