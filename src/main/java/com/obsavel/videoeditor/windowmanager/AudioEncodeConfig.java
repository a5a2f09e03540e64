/*
 * Holds the audio encoder settings as a fixed set of package-visible final fields. Any code in the
 * package reads them directly, and toString gives a one-line dump of every value for logging.
 */
package com.obsavel.videoeditor.windowmanager;

import java.util.Objects;

public class AudioEncodeConfig {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;
    final int profile;

    public AudioEncodeConfig(String codecName, String mimeType,
                             int bitRate, int samplerate, int channelCount, int profile) {
        this.codecName = codecName;
        // The MIME type is the only argument checked. A null one throws NullPointerException here,
        // at construction, while a null codecName or any int value is stored unchecked.
        this.mimeType = Objects.requireNonNull(mimeType);
        this.bitRate = bitRate;
        this.sampleRate = samplerate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "AudioEncodeConfig{" +
                "codecName='" + codecName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", bitRate=" + bitRate +
                ", sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", profile=" + profile +
                '}';
    }
}
