/*
 * Orders music entries by their start time in the video, then by end time.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.entity.MusicEntity;

import java.util.Comparator;

/**
 * 按在视频中的开始时间（相同时按结束时间）对音乐排序，order 为 -1 时倒序
 */
public class ClipComparator implements Comparator<MusicEntity> {

    private int order;

    public ClipComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(MusicEntity m1, MusicEntity m2) {
        // Swapping the arguments reverses the order; any order value other than -1 sorts
        // ascending.
        if (order == -1) {
            MusicEntity t = m1;
            m1 = m2;
            m2 = t;
        }
        if (m1.gVideoStartTime != m2.gVideoStartTime) {
            // Float.compare gives a consistent total order, even for NaN.
            return Float.compare(m1.gVideoStartTime, m2.gVideoStartTime);
        }
        return Float.compare(m1.gVideoEndTime, m2.gVideoEndTime);
    }
}
