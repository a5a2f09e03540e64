/*
 * Tests VideoMuxer's merge, split and pre-mux entry points under Robolectric. The merge and split
 * tests register extractor tracks whose bytes all equal the track's size, so output lengths and
 * contents show which sources were copied. The pre-mux test writes real AAC tones with FFmpeg,
 * decodes the mix, and checks its peak and sample count.
 */
package org.melvetor.danmaku.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import java.io.File;
import java.nio.ShortBuffer;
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
    /**
     * The reference format, AAC stereo at 44.1 kHz. The merge test expects sources in any other
     * format to be left out.
     */
    static final MediaFormat AAC = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
    static final File DIR = RuntimeEnvironment.getApplication().getCacheDir();

    /**
     * Creates an empty file and registers one track for its path whose bytes all equal size; for
     * example, size 4 gives {4, 4, 4, 4}.
     */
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
        // nativeSetAudioMergePath must report the path of the merge just written.
        assertEquals(info.mergedAudioClipPath, VideoMuxer.nativeSetAudioMergePath());
        // The expected length is the 2-byte blank, the 4-byte music, then the blank again. The
        // 3-byte mono source and the 5-byte trimmed source add nothing.
        assertEquals(2 + 4 + 2, new File(info.mergedAudioClipPath).length());
    }

    @Test
    public void splitTakesEachClipsAudioOrSilence() throws Exception {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        DemuxedAVInfo info = new DemuxedAVInfo();
        info.oneMinueBlankAudioPath = source("silence.m4a", AAC, 2);
        info.inputMediaClipPath = list(source("talk.mp4", avc, 3), source("mute.mp4", avc, 3));
        // Only talk.mp4 gets an audio track; mute.mp4 has video only.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(info.inputMediaClipPath.get(0)), AAC, new byte[4]);
        info.mediaClipTotalNum = 2;
        info.mediaClipNeedTrim = list("0", "0");
        info.startTime = list("0", "0");
        info.endTime = list("0", "0");
        info.vidClipsRealTime = list("3000", "3000");
        info.outputAudioClipPath = list(new File(DIR, "split/1.aac").getPath(), new File(DIR, "split/2.aac").getPath());
        VideoMuxer.nativeAVSplit(info);
        // A clip with audio yields its own 4 bytes, while a clip without audio yields the 2-byte
        // silence.
        assertArrayEquals(new byte[4], Files.readAllBytes(new File(info.outputAudioClipPath.get(0)).toPath()));
        assertArrayEquals(new byte[] {2, 2}, Files.readAllBytes(new File(info.outputAudioClipPath.get(1)).toPath()));
    }

    /** Writes seconds of a 441 Hz sine of amplitude amp, mono, 44.1 kHz AAC, with FFmpeg. */
    public static String tone(File file, int amp, int seconds) throws Exception {
        // The recorder is given one audio channel and no video size, so only an audio stream is
        // written.
        FFmpegFrameRecorder r = new FFmpegFrameRecorder(file, 1);
        r.setSampleRate(44100);
        r.start();
        short[] s = new short[44100 * seconds];
        // One period lasts 100 samples, so at 44100 samples per second the tone is 441 Hz.
        for (int k = 0; k < s.length; k++) s[k] = (short) (amp * Math.sin(2 * Math.PI * k / 100));
        r.recordSamples(ShortBuffer.wrap(s));
        r.stop();
        r.release();
        return file.getPath();
    }

    /** {samples per channel, peak} of the audio of path, decoded with FFmpeg. */
    public static int[] decode(String path) throws Exception {
        FFmpegFrameGrabber g = new FFmpegFrameGrabber(path);
        g.setSampleMode(FrameGrabber.SampleMode.SHORT);
        g.start();
        int[] r = new int[2];
        for (Frame f; (f = g.grabSamples()) != null; ) {
            ShortBuffer b = (ShortBuffer) f.samples[0];
            // The buffer holds interleaved samples, so dividing by the channel count gives samples
            // per channel.
            r[0] += b.remaining() / g.getAudioChannels();
            while (b.hasRemaining()) r[1] = Math.max(r[1], Math.abs(b.get()));
        }
        g.release();
        return r;
    }

    @Test
    public void preMuxMixesTheMusicAndTheVoiceIntoOneTrack() throws Exception {
        AudioVideoMuxInfo info = new AudioVideoMuxInfo();
        info.haveBGMusicOrNot = info.haveBGVoiceOrNot = 1;
        info.bgMusicPath = tone(new File(DIR, "music.m4a"), 3000, 1);
        info.bgVoicePath = tone(new File(DIR, "voice.m4a"), 4000, 1);
        info.bgVoiceVolume = 0.5;
        // The trailing slash is needed because the output file name is appended directly when the
        // result is read back.
        info.tmpFileDir = DIR.getPath() + "/";
        VideoMuxer.nativeAudioVideoPreMux(info);
        // the same wave in both layers: 3000 + 4000 * 0.5
        int[] mixed = decode(info.tmpFileDir + "mixed_audio.m4a");
        // The tolerances allow for AAC coding error in the peak and for frame padding in the
        // sample count.
        assertEquals(5000, mixed[1], 250);
        assertEquals(44100, mixed[0], 2048);
    }
}
