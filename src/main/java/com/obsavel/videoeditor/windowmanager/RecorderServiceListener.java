/*
 * Implements MediaScanner.ControlListener with an empty constructor and an empty onComplete.
 */
package com.obsavel.videoeditor.windowmanager;

import com.obsavel.videoeditor.control.MediaScanner;

class RecorderServiceListener implements MediaScanner.ControlListener {
    RecorderServiceListener(StartRecorderService startRecorderService) {
    }

    @Override
    public void onComplete() {
    }
}
