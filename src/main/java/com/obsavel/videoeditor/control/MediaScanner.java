/*
 * Scans one file into the media library asynchronously. The constructor connects, the connected
 * callback asks for the scan, and scan completion disconnects and then notifies the optional
 * listener. Without a listener the caller gets no signal that the scan finished.
 */
package com.obsavel.videoeditor.control;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection connection;
    private File file;
    private ControlListener listener;

    /**
     * 媒体库扫描
     */
    public MediaScanner(Context context, File file) {
        this.file = file;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    public MediaScanner(Context context, File file, ControlListener listener) {
        this.listener = listener;
        this.file = file;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    public void onMediaScannerConnected() {
        //扫描文件
        connection.scanFile(file.getAbsolutePath(), null);
    }

    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
        if (listener != null) {
            listener.onComplete();
        }
    }


    public static interface ControlListener {
        public void onComplete();
    }
}
