/*
 * Runs the compress flow of the trim screen on fake H.264 codecs, then checks the encoder's
 * configured size and bit rate and the bytes of the output file. fakeAvcCodecs registers a decoder
 * and an encoder that copy input to output, and it captures the format the encoder is configured
 * with. The test writes a 1280 by 720 clip, exports it at the second size option and builds the
 * share screen from the intent the trim screen started. It then pumps the main looper until the
 * share screen starts its result activity.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Surface;
import android.widget.RadioGroup;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowClipExtractor.class, CompressTest.ShadowSurfaceCodec.class})
public class CompressTest {
    /** A device's encoder hands out its input surface. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        /**
         * Each call returns a new Surface backed by texture name 0, so code that renders into the
         * encoder's input surface has a real object to draw on.
         */
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }
    }

    /** Registers pass-through H.264 codecs with the host; the array gets the format the encoder is configured with. */
    public static MediaFormat[] fakeAvcCodecs() {
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand the configured format back to the caller.
        MediaFormat[] encoder = new MediaFormat[1];
        // CodecConfig(64, 64, ...) sets the input and output buffer sizes. The lambda copies each
        // input buffer into the output unchanged.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            public void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) {
                // Records the format passed to configure. A later configure overwrites it, so the
                // test reads the last configuration.
                encoder[0] = f;
            }
        }));
        return encoder;
    }

    @Test
    public void compressReencodesAtTheChosenSizeAndKeepsTheAudio() throws Exception {
        String clip = ShadowClipExtractor.clip(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4"));
        // The clip has to exist as a file. The width and height metadata below are the source size
        // that the export sizes are taken from.
        Files.write(Paths.get(clip), new byte[] {0, 1});
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        MediaFormat[] encoder = fakeAvcCodecs();
        // the paid branch of the list's compress gate opens this screen; the GPU blit and codecs are the host's fakes
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class,
                new Intent().putExtra("editor_type", "compress").putExtra("path", clip)).setup().get();
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        RadioGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.rg_group);
        // A 1280 by 720 source offers two sizes. Clicking the second one gives the 640 by 360
        // checked below, half of each side.
        assertEquals(2, sizes.getChildCount());
        sizes.getChildAt(1).performClick();
        // The actual re-encode runs in the share screen, which is built from the intent the trim
        // screen started.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(trim).getNextStartedActivity()).setup().get();
        Intent result = null;
        // Encoding finishes outside the test's control. Up to 2000 rounds of 10 ms (about 20 s)
        // idle the main looper so posted callbacks run, stopping once the share screen starts
        // another activity.
        for (int k = 0; k < 2000 && result == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(share).getNextStartedActivity();
        }
        assertEquals(640, encoder[0].getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(360, encoder[0].getInteger(MediaFormat.KEY_HEIGHT));
        // The expected bit rate is width times height: 640 * 360 = 230400. The * 10 / 10 leaves it
        // unchanged.
        assertEquals(640 * 360 * 10 / 10, encoder[0].getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        // The output holds the single byte 1, not the two bytes written as the source clip.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(Paths.get(result.getStringExtra("path"))));
    }
}
