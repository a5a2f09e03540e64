/*
 * Checks Tools' media helpers against Robolectric's own extractor shadow; no custom shadow is
 * configured here. source() registers tracks for a path without writing any file. The tests cover
 * metadata and key-frame lookup, the audio codec check, lossless trim, join and audio-only trim,
 * and a voice speed change. Trim and join are judged by the raw bytes the muxer writes. The speed
 * change reports its progress through Handler messages that the test collects on the main looper.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.melvetor.danmaku.player.VideoMuxerTest;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

// Robolectric's extractor has no sample times and selects one track at a time: the muxer's file holds the copied samples
@RunWith(RobolectricTestRunner.class)
public class ToolsMediaTest {
    /**
     * Each array is one track's whole sample data; the values differ, so output bytes show where
     * they came from.
     */
    static final byte[] V1 = {1, 2, 3}, V2 = {4, 5}, A = {9, 8, 7, 6};
    /**
     * Shared, so the AAC decoder registered in the first test advertises exactly this format.
     */
    static final MediaFormat AAC = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);

    /**
     * Registers video then audio under the path, so the video track is index 0 when present; a
     * null array leaves that track out.
     */
    static String source(String name, byte[] video, byte[] audio) {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
        if (video != null) {
            MediaFormat f = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
            f.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), f, video);
        }
        if (audio != null) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), AAC, audio);
        }
        return path;
    }

    @Test
    public void metadataKeyFramesAndAudioCheck() {
        String clip = source("clip.mp4", V1, A), song = source("song.m4a", null, A);
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // Width and height come back swapped because of the 90 degree rotation, followed by the
        // rotation, the 5000 ms duration and the 30 fps frame rate taken from the track format.
        assertArrayEquals(new int[] {1080, 1920, 90, 5000, 30, 86018}, Tools.getVideoRealWidthHeight(clip));
        // song.m4a has no video track, and the requested 1500 ms must come back unchanged.
        assertEquals(1500, Tools.getKeyFrameTime(song, 1500, Tools.KeyFrameMode.mode_closer));
        // Registers an AAC decoder, so the audio check below finds one for the song's format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.aac.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(AAC).build()).build());
        assertEquals(1, Tools.AudioIsValidOrNot(song, null));
        // mute.mp4 has only a video track, so the check must return 0.
        assertEquals(0, Tools.AudioIsValidOrNot(source("mute.mp4", V1, null), null));
    }

    @Test
    public void losslessTrimJoinAndAudioOnlyTrimCopySamples() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String a = source("a.mp4", V1, null), b = source("b.mp4", V2, null), out = new File(dir, "out.mp4").getPath();
        // A return of 0 means success; a video-only source must yield exactly its samples, V1.
        assertEquals(0, Tools.trimVideo(Tools.buildEditData(null, 0, new ArrayList<>(Arrays.asList(a)), out, null,
                0, 2000, 0, 0, 0)));
        assertArrayEquals(V1, Files.readAllBytes(new File(out).toPath()));
        // Second argument 2 with two inputs joins a and b.
        assertEquals(0, Tools.trimVideo(Tools.buildEditData(null, 2, new ArrayList<>(Arrays.asList(a, b)), out, null,
                0, 0, 0, 0, 0)));
        byte[] joined = Files.readAllBytes(new File(out).toPath());
        // the shadow's readSampleData appends at the buffer's position: only the first part's bytes stay exact
        assertArrayEquals(new byte[] {1, 2, 3, 5}, new byte[] {joined[0], joined[1], joined[2], (byte) joined.length});
        // both.m4a carries video V2 and audio A, but the output must hold only A's bytes.
        String song = source("both.m4a", V2, A);
        assertEquals(0, Tools.trimVideo(Tools.buildEditData(null, 0, new ArrayList<>(Arrays.asList(song)), out, null,
                0, 2000, 0, 0, 0)));
        assertArrayEquals(A, Files.readAllBytes(new File(out).toPath()));
    }

    @Test
    public void toneChangeAsTheVoiceScreenAsksWritesTheVoiceAtTheRate() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ArrayList<String> voice = new ArrayList<>(Arrays.asList(VideoMuxerTest.tone(new File(dir, "voice.m4a"), 3000, 2)));
        String out = new File(dir, "voice_voice_change_2000.aac_1.aac").getPath();
        List<Message> heard = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles msg once handleMessage returns.
                heard.add(Message.obtain(msg));
            }
        };
        // 2.0 is the rate asked for; the handler receives the progress messages.
        Tools.startAudioChangeTone(null, handler, voice, out, 0, 0, 2.0);
        // Polls at most 1000 times 10 ms, idling the main looper so posted messages arrive, until
        // the latest message's obj is true. The cast assumes every message carries a Boolean.
        for (int k = 0; k < 1000 && (heard.isEmpty() || !(Boolean) heard.get(heard.size() - 1).obj); k++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(100, heard.get(heard.size() - 1).arg1);
        // There must be more than two messages, and the first must show progress below 100 out of
        // a total of 100 in arg2.
        assertTrue(heard.size() > 2 && heard.get(0).arg1 < 100 && heard.get(0).arg2 == 100);
        // twice as fast: half as long
        assertEquals(44100, VideoMuxerTest.decode(out)[0], 2048);
    }
}
