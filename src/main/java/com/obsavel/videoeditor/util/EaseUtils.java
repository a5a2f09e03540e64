/*
 * Stateless static helpers for numbers and strings: BigDecimal rounding, regex checks, zero
 * padding of number strings, a non-negative float remainder, one-decimal formatting and a cubic
 * Bezier value. padDecimal relies on padString for both its integer and its fraction part.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.tool.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数学相关性计算
 */
public class EaseUtils {

    /**
     * 根据精度大小对小数进行四舍五入
     *
     * @param v         要进行格式化的数据
     * @param scale     小数点后保留几位
     * @param RoundType 四舍五入的规则 BigDecimal.ROUND_HALF_UP
     */
    public static double roundDouble(double v, int scale, int RoundType) {
        // setScale rounds the exact binary value of v, so 1.25 with scale 1 and ROUND_HALF_UP
        // gives 1.3.
        BigDecimal bd = new BigDecimal(v);
        BigDecimal bd2 = bd.setScale(scale, RoundType);
        return bd2.doubleValue();
    }

    public static boolean isWordString(String str) {
        Pattern p = Pattern.compile("^([a-z]|[A-Z]|[0-9]|_)+$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public static float roundFloat(float v, int scale, int roundType) {
        BigDecimal bd = new BigDecimal(v);
        BigDecimal bd2 = bd.setScale(scale, roundType);
        return bd2.floatValue();
    }


    /**
     * 对小数点前的整数部分和小数点后的小数部分进行数据格式化，并将格式化后的数据返回
     *
     * @param datastr           需要进行格式化的数据
     * @param wholePlacesCount  需要格式化成多少位的整数位数据
     * @param decimalPlacesCont 需要格式化成多少位的小数位的数据
     */
    public static String padDecimal(String datastr, int wholePlacesCount, int decimalPlacesCont) {
        StringBuilder resultStr = new StringBuilder();
        // For ("3.5", 2, 3) the parts "3" and "5" become "03" and "500", giving "03.500".
        String[] strs = datastr.split("\\.");
        String wholePlaceStr = strs[0];
        String decimalPlaceStr;
        if (wholePlacesCount > 1) {
            wholePlaceStr = padString(wholePlaceStr, wholePlacesCount, 1, "0");
        }

        // The point is always added, so "7" with a fraction count of 1 or less gives "7.".
        resultStr.append(wholePlaceStr).append(".");

        if (decimalPlacesCont > 1) {
            decimalPlaceStr = strs.length > 1 ? strs[1] : "";
            decimalPlaceStr = padString(decimalPlaceStr, decimalPlacesCont, 2, "0");
            resultStr.append(decimalPlaceStr);
        } else {
            decimalPlaceStr = strs.length > 1 ? strs[1] : "";
            resultStr.append(decimalPlaceStr);
        }
        return resultStr.toString();
    }

    /**
     * 对字符串进行补正
     *
     * @param oldStr  需要补正的字符串
     * @param length  补正后的字符串的长度
     * @param side    补正的规则：1 从左边补，2 从右边补
     * @param padding 补正的字符
     */
    public static String padString(String oldStr, int length, final int side, final String padding) {
        String str = oldStr;
        // Side 1 prepends and side 2 appends on each pass; a multi-character padding can
        // overshoot, e.g. "ab" to length 3 with "xy" on side 2 gives "abxy".
        while (str.length() < length) {
            StringBuffer sb = new StringBuffer();
            if (1 == side) {
                sb.append(padding);
                sb.append(str);
            } else if (2 == side) {
                sb.append(str);
                sb.append(padding);
            }
            str = sb.toString();
        }
        return str;
    }

    public static float floatModulo(float a, float b) {
        if (b <= 0) {
            return 0;
        }
        if (a < 0) {
            return 0;
        }
        // Truncating the quotient leaves the remainder, clamped at 0: 7.5 and 2 give n = 3 and a
        // result of 1.5.
        int n = (int) (a / b);
        return Math.max(0, a - n * b);
    }

    /**
     * 保留一位小数进行格式化
     */
    public static String formatOneDecimal(float value) {
        // DecimalFormat rounds half-even with the default locale's symbols, and the leading "0"
        // keeps 0.5f as "0.5".
        return new DecimalFormat("0.0").format(value);
    }

    public static boolean isInteger(String value) {
        // Accepts an optional minus followed by digits; null and the empty string give false.
        return value != null && !value.equals("") && value.matches("^-?\\d*$");
    }

    /**
     * 根据三阶贝塞尔曲线，计算实时的值
     *
     * @param t  细分参数 (0 - 1)
     * @param p0 p0 起始坐标
     * @param p1 p1 delta1
     * @param p2 p2 delta2
     * @param p3 p3 终点坐标
     */
    public static double getBezierValue(double t, double p0, double p1, double p2, double p3) {
        // Bernstein form of the cubic: t = 0 gives p0, t = 1 gives p3 and t = 0.5 gives (p0 + 3p1
        // + 3p2 + p3) / 8.
        double bezier = p0 * Math.pow(1 - t, 3) + 3 * p1 * t * Math.pow((1 - t), 2) + 3 * p2 * Math.pow(t, 2) * (1 - t) + Math.pow(t, 3) * p3;
        Logger.info("MathUtil", "MathUtil.getBezierValue bezier:" + bezier);
        return bezier;
    }

}
