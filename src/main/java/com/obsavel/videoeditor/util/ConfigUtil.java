/*
 * One shared instance builds a plain-text key=value log of the running export and writes it whole
 * to export_session.txt in the app's files folder. onExportStart empties the log and writes the
 * file. recordClip and setExportBuffer only add lines, which reach the file at the next
 * setExportProgress. onExportEnd and reset delete the file. Every public instance method locks on
 * the instance, so lines from different threads don't interleave.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The running export's log, kept in a file while the export runs: if the app dies mid-export the file stays,
 * and MainActivity.reportExportCrash reports it on the next start.
 */
public class ConfigUtil {
    private static final ConfigUtil instance = new ConfigUtil();
    private final StringBuilder log = new StringBuilder();
    private ByteBuffer exportBuffer;

    public static ConfigUtil getInstance() {
        return instance;
    }

    public static File getSessionFile() {
        return new File(VideoEditorApplication.getInstance().getFilesDir(), "export_session.txt");
    }

    public synchronized void onExportStart(Object project, int mode) {
        log.setLength(0);
        log.append("start=").append(System.currentTimeMillis()).append("\nmode=").append(mode)
                .append("\nproject=").append(project == null ? "" : project.getClass().getSimpleName()).append('\n');
        // The file exists from the moment the export starts, so a crash before any progress still
        // leaves it behind.
        save();
    }

    public synchronized void recordClip(String path, String kind) {
        log.append(kind).append('=').append(path).append('\n');
    }

    public synchronized void setExportProgress(String progress) {
        log.append("progress=").append(progress).append('\n');
        save();
    }

    public synchronized void setExportBuffer(ByteBuffer buffer, int type) {
        exportBuffer = buffer;
        // Logs the buffer's capacity, or 0 for null, under a key such as buffer2 for type 2.
        log.append("buffer").append(type).append('=').append(buffer == null ? 0 : buffer.capacity()).append('\n');
    }

    public synchronized void clearExportBuffer() {
        exportBuffer = null;
    }

    /** The export ended (done or cancelled): nothing to report. */
    public synchronized void onExportEnd() {
        reset();
    }

    public synchronized void reset() {
        log.setLength(0);
        exportBuffer = null;
        getSessionFile().delete();
    }

    private void save() {
        // Rewrites the whole file each time instead of appending, and write failures are ignored
        // so logging never stops the export.
        try (FileOutputStream out = new FileOutputStream(getSessionFile())) {
            out.write(log.toString().getBytes());
        } catch (Exception ignored) {
        }
    }
}
