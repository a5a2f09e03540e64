/*
 * Serializable font record pairing a display name and list index with a Typeface; the typeface is
 * transient, so it is lost on serialization and must be set again after reading.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Typeface;

import java.io.Serializable;

public class MyFontEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public int index=0;
	public transient Typeface typeface;
	public String fontName;

	public MyFontEntity() {
	}

	public MyFontEntity(Typeface typeface, String fontName_in) {
		this.typeface = typeface;
		this.fontName = fontName_in;
	}
	
	public MyFontEntity(int index,Typeface typeface, String fontName_in) {
		this.index = index;
		this.typeface = typeface;
		this.fontName = fontName_in;
	}

}
