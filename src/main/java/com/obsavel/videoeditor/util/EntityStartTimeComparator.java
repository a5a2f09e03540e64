/*
 * Orders FxVolumeEntity items by start time, then by end time, ascending, or descending when order
 * is -1.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.entity.FxVolumeEntity;

import java.util.Comparator;

/**
 * 按开始时间（相同时按结束时间）对素材进行排序，order 为 -1 时倒序
 */
public class EntityStartTimeComparator implements Comparator<FxVolumeEntity> {

    private int order;

    public EntityStartTimeComparator(int order) {
        this.order = order;
    }

    private int compareReversed(FxVolumeEntity std1, FxVolumeEntity std2) {
        return compareByTime(std2, std1);
    }
    
    @Override
    public int compare(FxVolumeEntity std1, FxVolumeEntity std2) {
        // Only -1 reverses the order, by swapping the arguments; every other value sorts
        // ascending.
        if (order == -1) {
            return compareReversed(std1, std2);
        }
        return compareByTime(std1, std2);
    }

    public int compareByTime(FxVolumeEntity std1, FxVolumeEntity std2) {
        // Ties on start fall back to end, so (0, 5) and (0, 3) sort with (0, 3) first when
        // ascending.
        if (std1.startTime != std2.startTime)
            return Integer.valueOf(std1.startTime)
                    .compareTo(std2.startTime);
        else
            return Integer.valueOf(std1.endTime)
                    .compareTo(std2.endTime);
    }
}
