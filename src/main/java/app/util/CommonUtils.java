/*
 * Converts a Number, or its trimmed text form, to int; unparsable text throws
 * NumberFormatException.
 */
package app.util;

public class CommonUtils {
    public static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
    }
}
