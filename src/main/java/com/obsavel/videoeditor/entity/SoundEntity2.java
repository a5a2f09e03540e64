/*
 * A serializable sound clip with a source path, trim times, durations, a loop flag, a volume and
 * its placement on the video track. toString dumps the path, the file size from FileUtil, the
 * times and the loop flag for logging.
 */
package com.obsavel.videoeditor.entity;

import com.obsavel.videoeditor.util.FileUtil;

import java.io.Serializable;

public class SoundEntity2 implements Serializable
{
    private static final long serialVersionUID = 1L;
    public int index = -1;
    public int soundId = 0;
    public String path = null;
    public int start_time = 0;
    public int end_time = 0;
    public int fxDuration = 0;
    public int duration = 0;
    public boolean isLoop = false;
    /**
     * Volume and volume_tmp both start at 1.
     */
    public float volume = 1;// 音量大小
    public boolean volume_fixed;
    public float volume_tmp=1;
    public int fxStartTime = 0;
    public int gVideoStartTime;
    public int gVideoEndTime;

    public String toString()
    {
        String ret = "SoundEntity Object Info:\n";
        ret += "serialVersionUID:" + 1 + "\n";
        ret += "path:" + path + "\n";
        // The file is queried on each call, so logging this object touches storage.
        ret += "inputFileSize:" + FileUtil.getFileSize(path) + "\n";
        ret += "start_time:" + start_time + "\n";
        ret += "end_time:" + end_time + "\n";
        ret += "duration:" + duration + "\n";
        ret += "gVideoStartTime:" + gVideoStartTime + "\n";
        ret += "gVideoEndTime:" + gVideoEndTime + "\n";
        ret += "isLoop:" + isLoop + "\n";
        return ret;
    }
}
