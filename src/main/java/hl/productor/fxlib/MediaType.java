/*
 * Kinds of media a clip or pin can hold; MediaPinList handles Image apart from all the others.
 */
package hl.productor.fxlib;

public enum MediaType {
    Video,
    Image,
    Camera,
    Sticker,
    Unknown;

}
