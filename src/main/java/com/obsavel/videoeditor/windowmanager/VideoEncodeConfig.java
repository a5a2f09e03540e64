/*
 * Holds one set of video encoder settings in final fields that code in the same package reads, all
 * fixed at construction.
 */
package com.obsavel.videoeditor.windowmanager;

import android.media.MediaCodecInfo;

import java.util.Objects;

public class VideoEncodeConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;
    /** the output width over 1080, to size overlays such as the watermark */
    final float scale;

    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                             String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel codecProfileLevel,
                             float scale) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        // mimeType is the only argument checked: null throws NullPointerException here, while a
        // null codecName or codecProfileLevel is stored as is.
        this.mimeType = Objects.requireNonNull(mimeType);
        this.codecProfileLevel = codecProfileLevel;
        this.scale = scale;
    }

    @Override
    public String toString() {
        // codecProfileLevel is left out of the text; the other eight fields appear in declaration
        // order.
        return "VideoEncodeConfig{" +
                "width=" + width +
                ", height=" + height +
                ", bitrate=" + bitrate +
                ", framerate=" + framerate +
                ", iframeInterval=" + iframeInterval +
                ", codecName='" + codecName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", scale=" + scale +
                '}';
    }
}
