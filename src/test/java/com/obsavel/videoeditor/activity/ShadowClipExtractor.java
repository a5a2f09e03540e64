package com.obsavel.videoeditor.activity;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** The device's demuxer for the tests: byte i of a file is a sample of track i % 2 (0 video, 1 audio) at i / 2 * 100 ms. */
@Implements(MediaExtractor.class)
public class ShadowClipExtractor {
    /**
     * Empty until setDataSource runs, so every getter reports the end of data (-1) before that.
     */
    private byte[] data = new byte[0];
    /**
     * One flag per track index, so selectTrack with an index above 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final boolean[] selected = new boolean[2];
    /**
     * Cursor into data: byte i belongs to track i % 2 and plays at i / 2 * 100 ms.
     */
    private int i;

    /** Writes a 1 s clip (bytes 0..19) and tells the host's retriever and player its size and length. */
    public static String clip(File file) throws IOException {
        byte[] b = new byte[20];
        // Byte k holds the value k, so an output file shows exactly which samples were copied;
        // byte 5, for example, is the audio sample at 200 ms.
        for (int k = 0; k < b.length; k++) b[k] = (byte) k;
        // The cache directory may not exist yet, so it is created before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b);
        }
        return describe(file.getAbsolutePath());
    }

    /** Tells the host's retriever and player that p is a 1 s clip of 320x240. */
    public static String describe(String p) {
        // The retriever shadow keys its metadata by the path string, so callers must pass the same
        // absolute path.
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // One frame at 0.5 s, given in microseconds, so thumbnail requests have a bitmap to
        // return.
        ShadowMediaMetadataRetriever.addFrame(p, 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // 1000 ms duration and no preparation delay, so the player shadow prepares this path at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return p;
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        data = Files.readAllBytes(new File(path).toPath());
    }

    @Implementation
    protected int getTrackCount() {
        return 2;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int t) {
        // Any index other than 0 gets the audio format.
        MediaFormat f = t == 0 ? MediaFormat.createVideoFormat("video/avc", 320, 240)
                : MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        // A frame rate of 10 matches the 100 ms spacing of the video samples.
        f.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        return f;
    }

    @Implementation
    protected void selectTrack(int t) {
        selected[t] = true;
        // Skips from the current cursor, so when the cursor already sits on a selected byte it
        // stays put.
        skip();
    }

    @Implementation
    protected void seekTo(long us, int mode) {
        // Truncates to a 100 ms step and lands on that step's video byte. For example, 250000 us
        // gives step 2 and i = 4; if only audio is selected, skip then moves it to 5. The mode is
        // ignored because every sample is a sync sample.
        i = (int) (us / 100000) * 2;
        skip();
    }

    @Implementation
    protected boolean advance() {
        // Returns false once the cursor has passed the last byte.
        i++;
        skip();
        return i < data.length;
    }

    @Implementation
    protected long getSampleTime() {
        // For example, i = 7 gives 3 * 100000 = 300000 us.
        return i < data.length ? i / 2 * 100000L : -1;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return i < data.length ? i % 2 : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        // Every byte is flagged sync, so a cut may start at any sample.
        return MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buf, int offset) {
        if (i >= data.length) return -1;
        // Absolute put at offset, so the buffer's position does not move; each sample is one byte
        // long.
        buf.put(offset, data[i]);
        return 1;
    }

    /**
     * If no track is selected, this runs to the end of data.
     */
    private void skip() {
        while (i < data.length && !selected[i % 2]) i++;
    }
}
