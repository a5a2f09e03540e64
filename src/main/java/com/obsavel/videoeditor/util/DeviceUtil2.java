/*
 * Scans the device's regular codec list to decide whether H.264 video can be both encoded and
 * decoded by codecs other than the platform's software ones.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

public class DeviceUtil2 {

    /** true if the device has a hardware H.264 encoder and decoder. */
    public static boolean supportsHardwareCodec(Context context) {
        boolean encoder = false;
        boolean decoder = false;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            String name = info.getName();
            // Names with these prefixes are the platform's software codecs, so they are skipped.
            if (name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    if (info.isEncoder()) {
                        encoder = true;
                    } else {
                        decoder = true;
                    }
                }
            }
        }
        // True only when at least one such encoder and one such decoder were found; they may be
        // different codecs.
        return encoder && decoder;
    }
}
