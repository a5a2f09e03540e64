/*
 * Records microphone audio into a timestamped file in the voice directory. The recorder, the
 * recording flag and the output file are static fields that both methods share. startRecording has
 * to come first. stopRecording returns the file path and clears all three fields, so the next
 * start picks a new file name.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.common.FileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorderUtil {
    private static final String recordDir = FileManager.getVoiceDir();

    static MediaRecorder recorder;
    static boolean recording = false;
    /**
     * startRecording reuses this file while it is non-null, so a start that fails keeps the same
     * name for the retry. Only stopRecording clears it.
     */
    public static File outputFile = null;

    /**
     * Returns a status code: 1 if already recording, 0 if external storage is not mounted, 2 if
     * prepare fails, 3 if start fails, and 4 on success. On 2 and 3 the recorder is released and
     * nulled, so no native recorder stays open.
     */
    public static int startRecording(Context context) {
        if (AudioRecorderUtil.recording) {
            return 1;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastManager.show(context.getResources().getString(R.string.unvailable_sd), -1, 1);
            return 0;
        }

        if (outputFile == null) {
            String tempPath = AudioRecorderUtil.recordDir;
            File path = new File(tempPath);

            if (!path.exists())
                path.mkdirs();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
            String name = sdf.format(new Date(System.currentTimeMillis()));
            String fileName = name + ".aac";

            outputFile = new File(tempPath, fileName);
            Logger.info("RecordUtil", "savePath:" + outputFile.getAbsolutePath());
        }
        // The setters follow MediaRecorder's state order: source, then format, then encoder
        // settings and output file, all before prepare and start.
        AudioRecorderUtil.recorder = new MediaRecorder();
        AudioRecorderUtil.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        AudioRecorderUtil.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        AudioRecorderUtil.recorder.setAudioEncodingBitRate(128000);
        AudioRecorderUtil.recorder.setAudioSamplingRate(44100);
        AudioRecorderUtil.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        AudioRecorderUtil.recorder.setOutputFile(outputFile.getAbsolutePath());
        try {
            AudioRecorderUtil.recorder.prepare();
        } catch (Exception e) {
            AudioRecorderUtil.recording = false;
            AudioRecorderUtil.recorder.release();
            AudioRecorderUtil.recorder = null;
            return 2;
        }
        try {
            AudioRecorderUtil.recorder.start();
        } catch (Exception e) {
            AudioRecorderUtil.recording = false;
            AudioRecorderUtil.recorder.release();
            AudioRecorderUtil.recorder = null;
            return 3;
        }

        AudioRecorderUtil.recording = true;
        return 4;
    }


    /**
     * Returns null when nothing is recording. Otherwise it returns the output path, or an empty
     * string if the file is missing. An exception from stop or release is printed and swallowed.
     */
    public static String stopRecording(Context context) {
        if (!AudioRecorderUtil.recording) {
            return null;
        }
        String filePath = "";
        try {
            if (outputFile != null && outputFile.exists()) {
                filePath = outputFile.getAbsolutePath();

                AudioRecorderUtil.recorder.stop();
                AudioRecorderUtil.recorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The static state is reset whatever happened above, so the next startRecording builds a
        // fresh recorder and file name.
        AudioRecorderUtil.recorder = null;
        AudioRecorderUtil.outputFile = null;
        AudioRecorderUtil.recording = false;

        return filePath;
    }
}
