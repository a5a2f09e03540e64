package org.melvetor.danmaku.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

// Robolectric's extractor has no sample times and its readSampleData appends at the buffer's position:
// the muxer's file shows which sources were copied, by their sizes
@RunWith(RobolectricTestRunner.class)
public class VideoMuxerTest {
    static final MediaFormat AAC = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
    static final File DIR = RuntimeEnvironment.getApplication().getCacheDir();

    static String source(String name, MediaFormat format, int size) throws Exception {
        File f = new File(DIR, name);
        f.createNewFile();
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) size);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, data);
        return f.getPath();
    }

    static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void audioMergeLaysSourcesBetweenBlanksAndLeavesOutOtherFormats() throws Exception {
        MergeAudioInfo info = new MergeAudioInfo();
        info.oneMinueBlankAudioPath = source("blank.m4a", AAC, 2);
        info.inputMediaClipPath = list(source("music.m4a", AAC, 4), source("mono.m4a",
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1), 3), source("empty.m4a", AAC, 5));
        info.startTime = list("1000", "3000", "4000");
        info.endTime = list("3000", "4000", "4500");
        info.audioTrimOrNot = list("0", "0", "1");
        info.trimStartTime = list("0", "0", "2000");
        info.trimEndTime = list("0", "0", "2000");
        info.InputMediaClipVol = list("50", "50", "50");
        info.totoalMergeAudioTime = 5000;
        info.mergedAudioClipPath = new File(DIR, "merged/fx.aac").getPath();
        assertTrue(VideoMuxer.nativeAudioMerge(info));
        assertEquals(info.mergedAudioClipPath, VideoMuxer.nativeSetAudioMergePath());
        assertEquals(2 + 4 + 2, new File(info.mergedAudioClipPath).length());
    }

    @Test
    public void splitTakesEachClipsAudioOrSilence() throws Exception {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        DemuxedAVInfo info = new DemuxedAVInfo();
        info.oneMinueBlankAudioPath = source("silence.m4a", AAC, 2);
        info.inputMediaClipPath = list(source("talk.mp4", avc, 3), source("mute.mp4", avc, 3));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(info.inputMediaClipPath.get(0)), AAC, new byte[4]);
        info.mediaClipTotalNum = 2;
        info.mediaClipNeedTrim = list("0", "0");
        info.startTime = list("0", "0");
        info.endTime = list("0", "0");
        info.vidClipsRealTime = list("3000", "3000");
        info.outputAudioClipPath = list(new File(DIR, "split/1.aac").getPath(), new File(DIR, "split/2.aac").getPath());
        VideoMuxer.nativeAVSplit(info);
        assertArrayEquals(new byte[4], Files.readAllBytes(new File(info.outputAudioClipPath.get(0)).toPath()));
        assertArrayEquals(new byte[] {2, 2}, Files.readAllBytes(new File(info.outputAudioClipPath.get(1)).toPath()));
    }
}
