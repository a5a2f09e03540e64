/*
 * Shared color constants packed into ARGB ints by Color.argb, each with full alpha so every color
 * is opaque, plus a nested holder for accent colors.
 */
package com.obsavel.videoeditor.imageutil;

import android.graphics.Color;

public class ColorPalette {
    /**
     * Packs to 0xFF2C988C; as a Java int this is negative because the alpha byte sets the sign
     * bit.
     */
    @SuppressWarnings("deprecation")
	public static final int primaryColor = Color.argb(0xFF, 0x2C, 0x98, 0x8C);

    @SuppressWarnings("deprecation")
	public static final int grayColor = Color.argb(0xFF, 0x7F, 0x7F, 0x7F);
    @SuppressWarnings("deprecation")
	public static final int whiteColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
    @SuppressWarnings("deprecation")
	public static final int brownColor = Color.argb(0xFF, 0x70, 0x65, 0x59);
    @SuppressWarnings("deprecation")
	public static final int darkGrayColor = Color.argb(0xFF, 0x28, 0x24, 0x25);
    @SuppressWarnings("deprecation")
	public static final int thinnerGrayColor = Color.argb(0xFF, 0xE2, 0xE2, 0xE2);
    @SuppressWarnings("deprecation")
	public static final int lightOrangeColor = Color.argb(0xFF, 0xdb, 0x58, 0x32);
    @SuppressWarnings("deprecation")
	public static final int lightGreenColor = Color.argb(0xFF, 0x81, 0xB8, 0x45);

    /**
     * Components are given in decimal here: 255, 251 and 224 equal 0xFF, 0xFB and 0xE0, giving
     * 0xFFFFFBE0.
     */
    public static final class AccentPalette {
        @SuppressWarnings("deprecation")
		public static final int lightYellow = Color.argb(255, 255, 251, 224);
    }

}
