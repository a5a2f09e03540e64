/*
 * Maps the codes 1 to 4 onto effect ids 2000001 to 2000004 and sends any other code to 2000000. It
 * also offers typed getters over getValue, which ignores both arguments and always returns the
 * String "0".
 */
package com.obsavel.videoeditor.common;

public class NumericEffectUtil {

    /**
     * Example: 3 becomes 2000003, while 0, 5 and -1 all become 2000000.
     */
    public static int toEffectId(int type) {
        switch (type) {
            case 1:
                type = 2000001;
                break;

            case 2:
                type = 2000002;
                break;

            case 3:
                type = 2000003;
                break;

            case 4:
                type = 2000004;
                break;

            default:
                type = 2000000;
                break;
        }
        return type;
    }

    public static Object getValue(int id, int type) {
        Object value = "0";
        return value;
    }

/*获取int类型数据*/
    public static Integer getIntValue(int id, int type) {
        return Integer.valueOf(getValue(id, type).toString());
    }

    /*获取Double类型数据*/
    public static Double getDoubleValue(int id, int type) {
        return Double.valueOf(getValue(id, type).toString());
    }

    /*获取String类型数据*/
    public static String getStringValue(int id, int type) {
        return getValue(id, type).toString();
    }
}
