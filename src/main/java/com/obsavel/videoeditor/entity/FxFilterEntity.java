/*
 * Serializable record of a filter id over a time span, using -1 for an unset index and filterId,
 * plus a theme flag.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class FxFilterEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int index = -1;
	public int filterId = -1;
	public float startTime = 0;
	public float endTime = 0;
	public boolean isTheme = false;
}
