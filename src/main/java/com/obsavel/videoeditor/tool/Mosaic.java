/*
 * Serializable record of one mosaic region on the video timeline. It holds the time span, the size
 * and position, the view size and the per-frame movement data in moveDragList. The two center
 * setters keep the top-left corner consistent with the current size.
 */
package com.obsavel.videoeditor.tool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

public class Mosaic implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final float DEFAULT_MOSAIC_DURATION = 2f;
    public float startTime;

    public float endTime;

    public float mosaicWidth = 500f;
    public float mosaicHeight = 250f;
    public float  mosaicOriginWidth = 500f;
    public  float mosaicOriginHeight = 250f;

    public float mosaicTopleftX = 500f;
    public float mosaicTopleftY = 12f;
    public float mosaicCneterX = 500f;
    public float mosaicCneterY = 500f;

    /**
     * Whole-number counterparts of startTime and endTime. Nothing in this class keeps them in step
     * with the float values.
     */
    public int gVideoStartTime;
    public int gVideoEndTime;
    public int id;

    public float viewWidth = 607f;

    public float viewHeight = 1080f;

    public float[] matrix_value_mosaic = new float[9];

    public String mosaicMoveStr;
    public float[][] mosaicMoveArr = null;

    //移动轨迹每帧数据
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

    //预览区宽高
    public float mosaicModifyViewWidth = 0;
    public float mosaicModifyViewHeight = 0;

    public float getStartTime() {
        return startTime;
    }
    public int getGVideoEndTime() {
        return gVideoEndTime;
    }
    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }
    public float getEndTime() {
        return endTime;
    }
    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    /**
     * Recomputes the left edge from the new center and the current width. For example, center 500
     * with width 500 gives a topleft of 250. Set the width first when both change.
     */
    public void setMosaicCneterX(float mosaicCneterX) {
        this.mosaicCneterX = mosaicCneterX;
        mosaicTopleftX =this.mosaicCneterX- mosaicWidth / 2f;
    }


    /**
     * Same rule vertically: center 500 with height 250 gives a top of 375.
     */
    public void setMosaicCneterY(float mosaicCneterY) {
        this.mosaicCneterY = mosaicCneterY;
        this.mosaicTopleftY =this.mosaicCneterY- mosaicHeight / 2f;
    }

    public int getGVideoStartTime() {
        return gVideoStartTime;
    }
}
