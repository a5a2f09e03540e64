/*
 * Holds fixed lookup tables for export backgrounds: a list of background names, three parallel
 * float arrays giving the red, green and blue channels of twenty preset colors, and two arrays of
 * twenty Android resource ids for color values and circle drawables. The tables hold no logic and
 * are read by position, so entries at the same index across the twenty-long arrays belong together
 * and those arrays must keep equal lengths.
 */
package com.obsavel.videoeditor;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class ExportBackgroundConfig {
    /**
     * Twenty-three names: three fixed entries (white, black, blur) followed by COLOR_1 to
     * COLOR_20, so COLOR_k sits at index k+2 here but at index k-1 in each twenty-long array
     * below.
     */
    public static final  String[] exportBackgroundNames = {
            "EXPORT_BACKGROUND_WHITE",
            "EXPORT_BACKGROUND_BLACK",
            "EXPORT_BACKGROUND_BLUR",
            "EXPORT_BACKGROUND_COLOR_1",
            "EXPORT_BACKGROUND_COLOR_2",
            "EXPORT_BACKGROUND_COLOR_3",
            "EXPORT_BACKGROUND_COLOR_4",
            "EXPORT_BACKGROUND_COLOR_5",
            "EXPORT_BACKGROUND_COLOR_6",
            "EXPORT_BACKGROUND_COLOR_7",
            "EXPORT_BACKGROUND_COLOR_8",
            "EXPORT_BACKGROUND_COLOR_9",
            "EXPORT_BACKGROUND_COLOR_10",
            "EXPORT_BACKGROUND_COLOR_11",
            "EXPORT_BACKGROUND_COLOR_12",
            "EXPORT_BACKGROUND_COLOR_13",
            "EXPORT_BACKGROUND_COLOR_14",
            "EXPORT_BACKGROUND_COLOR_15",
            "EXPORT_BACKGROUND_COLOR_16",
            "EXPORT_BACKGROUND_COLOR_17",
            "EXPORT_BACKGROUND_COLOR_18",
            "EXPORT_BACKGROUND_COLOR_19",
            "EXPORT_BACKGROUND_COLOR_20"
    };

    /**
     * Channels use the 0 to 255 scale as floats; index 0 across the three arrays gives red 255,
     * green 181, blue 108. Adding a color means appending to all three arrays at the same
     * position.
     */
    public static final float[] colorRedValues = {255f,255f,196f,133f,125f,232f,239f,146f,99f,89f,252f,233f,193f,142f,110f,232f,231f,105f,48f,104f};
    public static final float[] colorGreenValues = {181f,230f,249f,247f,236f,121f,203f,209f,214f,195f,87f,102f,136f,134f,161f,59f,53f,56f,112f,104f};
    public static final float[] colorBlueValues = {108f,112f,138f,173f,231f,112f,70f,73f,122f,193f,48f,186f,209f,203f,221f,51f,145f,194f,217f,104f};

    /**
     * Shared zero-length arrays, usable wherever an empty array is needed without allocating a new
     * one.
     */
    public static final String[] emptyStringArray = {};
    public static final int[] emptyIntArray = {};

    public static final Integer startYear = 2010;
    /**
     * Twenty color resource ids, one per preset, in the same length and order as the channel
     * arrays.
     */
    public static final int[] bgColorResIds = {
            R.color.video_set_bg_color_1,
            R.color.video_set_bg_color_2,
            R.color.video_set_bg_color_3,
            R.color.video_set_bg_color_4,
            R.color.video_set_bg_color_5,
            R.color.video_set_bg_color_6,
            R.color.video_set_bg_color_7,
            R.color.video_set_bg_color_8,
            R.color.video_set_bg_color_9,
            R.color.video_set_bg_color_10,
            R.color.video_set_bg_color_11,
            R.color.video_set_bg_color_12,
            R.color.video_set_bg_color_13,
            R.color.video_set_bg_color_14,
            R.color.video_set_bg_color_15,
            R.color.video_set_bg_color_16,
            R.color.video_set_bg_color_17,
            R.color.video_set_bg_color_18,
            R.color.video_set_bg_color_19,
            R.color.video_set_bg_color_20
    };

    /**
     * Twenty drawable ids; entry i here matches entry i of bgColorResIds by position.
     */
    public static final int[] bgCircleResIds = {
            R.drawable.bg_color_circle_1_1,
            R.drawable.bg_color_circle_1_2,
            R.drawable.bg_color_circle_1_3,
            R.drawable.bg_color_circle_1_4,
            R.drawable.bg_color_circle_1_5,
            R.drawable.bg_color_circle_1_6,
            R.drawable.bg_color_circle_1_7,
            R.drawable.bg_color_circle_1_8,
            R.drawable.bg_color_circle_1_9,
            R.drawable.bg_color_circle_2_0,
            R.drawable.bg_color_circle_2_1,
            R.drawable.bg_color_circle_2_2,
            R.drawable.bg_color_circle_2_3,
            R.drawable.bg_color_circle_2_4,
            R.drawable.bg_color_circle_2_5,
            R.drawable.bg_color_circle_2_6,
            R.drawable.bg_color_circle_2_7,
            R.drawable.bg_color_circle_2_8,
            R.drawable.bg_color_circle_2_9,
            R.drawable.bg_color_circle_3_0
    };
}
