/*
 * Serializable span held as whole-number start and end times, plus a flag that records whether
 * setup has finished.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class FxTimeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public boolean initFinished = false;
}
