/*
 * Lists the kinds of value a Parameter reports from getType.
 */
package hl.productor.fxlib;

public enum ParamType {
    Float,
    Int,
    String,
    Image,
    Color,
    Unknown,
}
