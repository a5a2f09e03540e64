/*
 * Maps a numeric effect type and a value index to one attribute of that effect through nested
 * switch tables, returning an Object that the other two methods convert. Indexes 0, 5 and 8 hold
 * integers, 1 and 2 hold resource ids, 3 and 4 hold event-name strings, and 6 holds a sound
 * material path. Any pair not listed yields the string "0".
 */
package com.obsavel.videoeditor.common;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class FxTypeLookup {
    /**
     * Parses the value's text, so it suits only numeric indexes; the strings at indexes 3, 4 and 6
     * make Integer.valueOf throw NumberFormatException.
     */
    public static Integer getFxInt(int typeid, int valueID) {
        return Integer.valueOf(getFxValue(typeid, valueID).toString());
    }

    public static Object getFxValue(int typeid, int valueID) {
        // Default for any unknown typeid or valueID; as the string "0", it still parses to 0 in
        // getFxInt.
        Object value = "0";
        switch (typeid) {
            // Type ids -1 and 0 share the same "none" entries.
            case -1:
            case 0:
                switch (valueID) {
                    case 0: //index 0
                        value = 0;
                        break;
                    case 1: //index 1
                        value = R.drawable.ic_theme_none;
                        break;
                    case 2: //index 2
                        value = R.string.editor_fx_type_none;
                        break;
                    case 3: //index 3
                        value = "CLICK_3DFXSOUND_NONE";
                        break;
                    case 4: //index 4
                        value = "OUTPUT_3DFXSOUND_NONE";
                        break;
                    case 5: //index 5
                        value = 0;
                        break;
                    case 6:
                        value = "";
                        break;
                    case 8:
                        value = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Index 1 has no case in this table or the next, so it stays at the default "0".
            case 1000001:
                switch (valueID) {
                    case 0:
                        value = 1;
                        break;
                    case 2:
                        value = R.string.fx_effect_3d_type_bubble;
                        break;
                    case 3:
                        value = "CLICK_3DFXSOUND_BUBBLE";
                        break;
                    case 4:
                        value = "OUTPUT_3DFXSOUND_BUBBLE";
                        break;
                    case 5: //index 5
                        value = 0;
                        break;
                    case 6:
                        // Built on each call from the sound root plus the type id: typeid 1000001
                        // gives getFxSoundDir() followed by 1000001material/.
                        value = FileManager.getFxSoundDir() + typeid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1000002:
                switch (valueID) {
                    case 0:
                        value = 2;
                        break;
                    case 2:
                        value = R.string.fx_effect_3d_type_thunder;
                        break;
                    case 3:
                        value = "CLICK_3DFXSOUND_THUNDER";
                        break;
                    case 4:
                        value = "OUTPUT_3DFXSOUND_THUNDER";
                        break;
                    case 5: //index 5
                        value = 0;
                        break;
                    case 6:
                        value = FileManager.getFxSoundDir() + typeid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Same lookup as getFxValue, converted with toString, so an int resource id comes back as its
     * decimal digits.
     */
    public static String getFxValueString(int typeid, int valueID) {
        return getFxValue(typeid, valueID).toString();
    }
}
