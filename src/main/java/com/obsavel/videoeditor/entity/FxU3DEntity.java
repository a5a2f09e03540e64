/*
 * Serializable state for one effect placed on a video. It holds its timing (start and end times, a
 * duration, and start and end on the video track), the effect path, an attached list of
 * SoundEntity2 sounds, and on-screen transform data: offsets, rotation, scale, nine matrix values,
 * size and a modify-view box. The lists and the matrix array are created with the object, so
 * callers can fill them without null checks. toString calls FileUtil.getFileSize on u3dFxPath
 * every time it runs.
 */
package com.obsavel.videoeditor.entity;

import com.obsavel.videoeditor.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

public class FxU3DEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    public int index = -1;
    public int id = 0;
    public int sort = 0;
    public int fxId = 0;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public String name = "";
    public String u3dFxPath = null;
    public float startTime = 0;
    public float endTime = 0;
    public int duration = 0;
    /**
     * Starts empty; sounds linked to this effect are added by callers.
     */
    public List<SoundEntity2> u3dFxSoundArr = new ArrayList<SoundEntity2>();
    public int fxType = 1;
    public float fxScale = 0;
    public float offset_x = 0;// 水平移动偏移量
    public float offset_y = 0;// 垂直移动偏移量
    public float rotate = 0;// 旋转角度
    public float rotate_rest = 0, rotate_init = 0;
    /**
     * Nine floats, room for a full 3x3 matrix, all zero at first.
     */
    public float[] matrix_value = new float[9];
    public float fxWidth;
    public float fxHeight;
    public float cellWidth = 0f, cellHeight = 0f;
    public float fxModifyViewPosX = 0, fxModifyViewPosY = 0,
            fxModifyViewWidth = 0, fxModifyViewHeight = 0;
    public int fxInitIsGravity;
    public int fxInitGravity;
    public float fxInitScale;
    public int fxIsFadeShow;
    public float fxEditorTime;
    /**
     * Starts empty and holds FxMoveDragEntity entries added by callers.
     */
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
    public int fx_width;
    public int fx_height;

    public String toString()
    {
        String ret = "SoundEntity Object Info:\n";
        // Writes the literal 1, which matches the serialVersionUID field.
        ret += "serialVersionUID:" + 1 + "\n";
        ret += "name:" + name + "\n";
        ret += "path:" + u3dFxPath + "\n";
        // The file is queried on each call, so logging this object touches storage.
        ret += "inputFileSize:" + FileUtil.getFileSize(u3dFxPath)
                + "\n";
        ret += "start_time:" + startTime + "\n";
        ret += "end_time:" + endTime + "\n";
        ret += "duration:" + duration + "\n";
        ret += "gVideoStartTime:" + gVideoStartTime + "\n";
        ret += "gVideoEndTime:" + gVideoEndTime + "\n";
        return ret;
    }
}
