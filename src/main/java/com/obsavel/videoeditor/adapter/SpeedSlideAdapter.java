package com.obsavel.videoeditor.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.obsavel.videoeditor.view.GBSlideBar;

/**
 * @description 滑块 视图 数据 控制器
 */
public class SpeedSlideAdapter implements GBSlideBar.SpeedProvider {
    /**
     * Null until setValues is called, and getValue throws before then.
     */
    protected int[] values;//参数列表
    protected StateListDrawable[] drawables;
    /**
     * 速度变化标记
     */
    protected String[] labels = new String[]{"1/4x", "1/2x", "2x", "4x"};

    /**
     * 构造函数
     *
     * @param res       资源
     * @param iconIds   图标资源ID
     */
    public SpeedSlideAdapter(Resources res, int[] iconIds) {
        // The count comes from iconIds, so labels and values need at least as many entries. The
        // default labels have 4.
        drawables = new StateListDrawable[iconIds.length];

        for (int i = 0; i < iconIds.length; i++) {
            Drawable d = res.getDrawable(iconIds[i]);

            // Other drawables are wrapped under an empty state set, which matches every state, so
            // every entry is a StateListDrawable.
            if (d instanceof StateListDrawable) {
                drawables[i] = (StateListDrawable) d;

            } else {
                drawables[i] = new StateListDrawable();
                drawables[i].addState(new int[]{}, d);
            }
        }
    }

    /**
     * 按位置获取变化速率标签
     * @param position  获取标签的位置
     * @return  返回位置标签
     */
    @Override
    public String getLabel(int position) {
        return labels[position];
    }

    /**
     * 按位置获取数值
     * @param position  获取项的位置
     * @return  返回对应位置的数值
     */
    @Override
    public int getValue(int position) {
        return values[position];
    }

    /**
     * 获取总个数
     * @return  获取项的总数
     */
    @Override
    public int getCount() {
        return drawables.length;
    }

    /**
     * 按位置获取标记项
     * @param position  获取标记的位置
     * @return  返回对应标记项
     */
    @Override
    public StateListDrawable getItem(int position) {

        return drawables[position];
    }

    /**
     * 设置参数集合
     * @param values  参数列表
     */
    public void setValues(int[] values) {
        this.values = values;
    }

    /**
     * 设置标签
     * @param labels    参数标签
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
    }
}
