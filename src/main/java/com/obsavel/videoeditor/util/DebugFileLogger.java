/*
 * Appends timestamped lines to named files in the dump folder while logging is switched on; the
 * shared instance's lock serialises the writes.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;

import java.io.FileWriter;

/** Appends debug lines to text files in the dump folder, when logging is on. */
public class DebugFileLogger {
    private static final DebugFileLogger instance = new DebugFileLogger();

    public static DebugFileLogger getInstance() {
        return instance;
    }

    public synchronized void write(String fileName, String message) {
        if (!Logger.enabled) {
            return;
        }
        // The file name is appended to the dump folder string with no separator added. The writer
        // opens in append mode, and any failure is dropped silently.
        try (FileWriter writer = new FileWriter(FileManager.getDumpDir() + fileName, true)) {
            writer.write(System.currentTimeMillis() + " " + message + "\n");
        } catch (Exception ignored) {
        }
    }
}
