/*
 * Works as a fixed lookup table for 3D subtitle styles. getValue takes a style id and a field
 * number and returns one attribute of that style. toSubtitleId turns an index from 1 to 23 into
 * the matching id from 800001 to 800023. The two fit together: getValue(toSubtitleId(n), 0) gives
 * back n for n from 1 to 23, and 0 for any other n. Id 0, and also -1, is a "none" entry, and any
 * id or field not listed yields the String "0". The class has no fields, so every result depends
 * only on the arguments, the resource constants and FileManager.
 */
package com.obsavel.videoeditor.common;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

/**
 * Only static members and no state, so calls can be made in any order without setup.
 */
public class SubtitleEffect3D {

    /**
     * Gets its result from a two-level switch: the outer one on id picks the style, and the inner
     * one on type picks the field. The runtime class depends on the field. Fields 0, 1, 2, 5 and 8
     * give an Integer, with fields 1 and 2 being Android resource ids. Fields 3, 4 and 6 give a
     * String. Any pair the switches do not name falls through to the String "0", including field
     * 7, field 1 of a numbered style and every unknown id.
     */
    public static Object getValue(int id, int type) {
        // The default is the String "0" rather than null, so the toString calls in getIntValue and
        // getString never see null, and an unmatched pair reads as 0 or "0".
        Object value = "0";
        // The outer switch keys on the full style id, not the small index. Passing index 5
        // directly lands in the default, not on style 800005.
        switch (id) {
            // -1 and 0 share one entry, so both read as the none style. toSubtitleId never
            // produces -1, so that label is reached only when -1 is passed to getValue directly.
            case -1:
            case 0:
                // The inner switch of the none entry answers fields 0 to 6 and 8. Field 7 is not
                // listed here or in any other entry.
                switch (type) {
                    case 0://去权重号
                        // Field 0 of the none entry is 0. This keeps the round trip consistent:
                        // every index that toSubtitleId sends to 0 reads back as 0 here.
                        value = 0;
                        break;

                    case 1://效果图标
                        // Only this entry sets field 1. For ids 800001 to 800023 field 1 falls to
                        // the default "0", so getIntValue(id, 1) returns 0 for them.
                        value = R.drawable.ic_theme_none;
                        break;

                    case 2://效果标题
                        // Field 2 holds an R.string id in every entry that sets it, not the text
                        // itself. The text has to be looked up through the Android resources.
                        value = R.string.editor_fx_type_none;
                        break;

                    case 3://点击事件
                        // Fields 3 and 4 are a pair of names sharing one style suffix, here NONE.
                        // They are Strings, so getIntValue on either throws NumberFormatException
                        // from Integer.valueOf.
                        value = "CLICK_3DSUBTITLE_NONE";
                        break;

                    case 4://执行事件
                        value = "OUTPUT_3DSUBTITLE_NONE";
                        break;

                    case 5:
                        // Field 5 is 0 in this entry and in 800001 to 800011, and 1 in 800012 to
                        // 800023.
                        value = 0;
                        break;

                    case 6://特效参数地址
                        // The none entry has an empty String in field 6 where the numbered styles
                        // have a directory path. It is the only empty result in the table.
                        value = "";
                        break;

                    case 8:
                        // Field 8 is 0 in every listed entry, so through getIntValue it reads the
                        // same as an unmatched pair.
                        value = 0;
                        break;
                }
                // Any field this inner switch does not list, such as 7 or a negative number,
                // leaves value at "0".
                break;

            // First numbered style. Each of 800001 to 800023 fills fields 0, 2, 3, 4, 5, 6 and 8
            // in the same pattern and leaves field 1 unset. Only the numbers, resource names and
            // name suffixes change between entries.
            case 800001:
                switch (type) {
                    case 0: //去权重号
                        // Field 0 equals id minus 800000 for every numbered style, here 800001 -
                        // 800000 = 1, so it undoes toSubtitleId.
                        value = 1;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_modern;
                        break;

                    case 3: //点击事件
                        // Field 3 begins with CLICK_3DSUBTITLE_ and field 4 with
                        // OUTPUT_3DSUBTITLE_, each followed by the same style suffix, here MODERN.
                        // Keep both in step when adding or renaming a style.
                        value = "CLICK_3DSUBTITLE_MODERN";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_MODERN";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        // Built by string concatenation each call: whatever
                        // FileManager.getSubtitleStyleDir() returns, then the decimal id, then
                        // "material/". For id 800001 the path ends in "800001material/".
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800002:
                switch (type) {
                    case 0: //去权重号
                        value = 2;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_modern_white;
                        break;

                    case 3: //点击事件
                        // This suffix, MODERN_WHITE, begins with the 800001 suffix MODERN. Telling
                        // the two styles apart from fields 3 or 4 therefore needs a whole-string
                        // comparison, not a prefix test.
                        value = "CLICK_3DSUBTITLE_MODERN_WHITE";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_MODERN_WHITE";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800003:
                switch (type) {
                    case 0: //去权重号
                        // Field 0 rises by one per id. For example, 800003 gives 3 and 800004
                        // gives 4.
                        value = 3;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_news;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_NEWS";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_NEWS";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800004:
                switch (type) {
                    case 0: //去权重号
                        value = 4;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_fade_out;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_FADE_OUT";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_FADE_OUT";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800005:
                switch (type) {
                    case 0: //去权重号
                        value = 5;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_jump_in;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_JUMP_IN";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_JUMP_IN";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800006:
                switch (type) {
                    case 0: //去权重号
                        value = 6;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_pop_up;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_POP_UP";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_POP_UP";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800007:
                switch (type) {
                    case 0: //去权重号
                        value = 7;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_roll_in;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_ROLL_IN";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_ROLL_IN";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800008:
                switch (type) {
                    case 0: //去权重号
                        value = 8;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_kick_back;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_KICK_BACK";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_KICK_BACK";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800009:
                switch (type) {
                    case 0: //去权重号
                        value = 9;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_roll_up;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_ROLL_UP";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_ROLL_UP";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800010:
                switch (type) {
                    case 0: //去权重号
                        value = 10;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_roll_left;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_ROLL_LEFT";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_ROLL_LEFT";
                        break;

                    case 5:
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800011:
                switch (type) {
                    case 0: //去权重号
                        value = 11;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_crack;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_CRACK";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_CRACK";
                        break;

                    case 5:
                        // 800011 is the last style whose field 5 is 0. Every later style sets it
                        // to 1.
                        value = 0;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800012:
                switch (type) {
                    case 0: //去权重号
                        value = 12;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_sunshine;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_SUNSHINE";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_SUNSHINE";
                        break;

                    case 5:
                        // From 800012 through 800023, field 5 is 1. getIntValue(id, 5) therefore
                        // returns 1 for these twelve styles, and 0 for the first eleven and for
                        // the none entry.
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            // 800013 to 800022 repeat the 800012 layout, field 5 included. They differ only in
            // field 0, the title resource and the name suffix in fields 3 and 4.
            case 800013:
                switch (type) {
                    case 0: //去权重号
                        value = 13;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_darkclouds;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_DARKCLOUDS";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_DARKCLOUDS";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        // Same concatenation as every numbered style. Here the path ends in
                        // "800013material/".
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800014:
                switch (type) {
                    case 0: //去权重号
                        value = 14;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_drop;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_DROP";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_DROP";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800015:
                switch (type) {
                    case 0: //去权重号
                        value = 15;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_love;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_LOVE";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_LOVE";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800016:
                switch (type) {
                    case 0: //去权重号
                        value = 16;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_lamp;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_LAMP";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_LAMP";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800017:
                switch (type) {
                    case 0: //去权重号
                        value = 17;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_dialog;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_DIALOG";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_DIALOG";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800018:
                switch (type) {
                    case 0: //去权重号
                        value = 18;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_crow;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_CROW";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_CROW";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800019:
                switch (type) {
                    case 0: //去权重号
                        value = 19;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_flame;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_FLAME";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_FLAME";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800020:
                switch (type) {
                    case 0: //去权重号
                        value = 20;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_thunder;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_THUNDER";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_THUNDER";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800021:
                switch (type) {
                    case 0: //去权重号
                        value = 21;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_fire;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_FIRE";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_FIRE";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            case 800022:
                switch (type) {
                    case 0: //去权重号
                        value = 22;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_lightning;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_LIGHTNING";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_LIGHTNING";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            // Highest style id. toSubtitleId maps index 23 here and nothing above it, so an id
            // past 800023 reaches getValue only when passed directly, and then it lands in the
            // default.
            case 800023:
                switch (type) {
                    case 0: //去权重号
                        value = 23;
                        break;

                    case 2: //效果标题
                        value = R.string.subtitle_effect_3d_type_flash;
                        break;

                    case 3: //点击事件
                        value = "CLICK_3DSUBTITLE_FLASH";
                        break;

                    case 4: //执行事件
                        value = "OUTPUT_3DSUBTITLE_FLASH";
                        break;

                    case 5:
                        value = 1;
                        break;

                    case 6:
                        value = FileManager.getSubtitleStyleDir() + id + "material/";
                        break;

                    case 8:
                        value = 0;
                        break;
                }
                break;

            // Unknown ids, such as 800024 or a bare index like 1, leave value at "0" for every
            // field. This differs from id 0, which answers its listed fields with the none values.
            default:
                break;
        }

        // The Object returned may be an Integer or a String depending on the field. Cast it
        // according to the field number, or read it through getIntValue or getString.
        return value;
    }

    /**
     * Converts an index into a style id by adding 800000 for indices 1 to 23. It sends 0 and every
     * other value, negative or above 23, to 0, which is the none entry of getValue. Examples: 7
     * becomes 800007, while 24 and -3 become 0.
     */
    public static int toSubtitleId(int id) {
        switch (id) {
            case 1:
                id = 800001;
                break;

            case 2:
                id = 800002;
                break;

            case 3:
                id = 800003;
                break;

            case 4:
                id = 800004;
                break;

            case 5:
                id = 800005;
                break;

            case 6:
                id = 800006;
                break;

            case 7:
                id = 800007;
                break;

            case 8:
                id = 800008;
                break;

            case 9:
                id = 800009;
                break;

            case 10:
                id = 800010;
                break;

            case 11:
                id = 800011;
                break;

            case 12:
                id = 800012;
                break;

            case 13:
                id = 800013;
                break;

            case 14:
                id = 800014;
                break;

            case 15:
                id = 800015;
                break;

            case 16:
                id = 800016;
                break;

            case 17:
                id = 800017;
                break;

            case 18:
                id = 800018;
                break;

            case 19:
                id = 800019;
                break;

            case 20:
                id = 800020;
                break;

            case 21:
                id = 800021;
                break;

            case 22:
                id = 800022;
                break;

            // 23 is the largest index handled. A new style needs a case here and a matching id
            // case in getValue, or its index falls to 0.
            case 23:
                id = 800023;
                break;

            // Index 0 maps to id 0, the none style, giving the same result as any unlisted index.
            case 0:
                id = 0;
                break;

            // Indices outside 0 to 23 fall back to 0. getValue then reports the none style rather
            // than the plain "0" default it would give for an unknown id.
            default:
                id = 0;
                break;
        }
        return id;
    }

    /*获取int类型数据*/
    public static Integer getIntValue(int id, int type) {
        // Parses the field through its string form. Integer fields and the "0" default parse
        // cleanly. The Strings of fields 3, 4 and 6 do not parse, so Integer.valueOf throws
        // NumberFormatException for them. Examples: getIntValue(800012, 5) returns 1, and
        // getIntValue(800012, 1) returns 0.
        return Integer.valueOf(getValue(id, type).toString());
    }

    /*获取String类型数据*/
    public static String getString(int id, int type) {
        // Returns the field's toString. For fields 1 and 2 this is the resource id written in
        // decimal digits, not the drawable or the text. For unmatched pairs it is "0", and for
        // field 6 of the none entry it is empty.
        return getValue(id, type).toString();
    }
}
