/*
 * A serializable span from startTime to endTime together with a position posX, posY. The fixed
 * serialVersionUID keeps saved copies readable, and the empty constructor leaves all four at 0.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class FxMoveDragEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public float startTime;
	public float endTime;
	public float posX;
	public float posY;

	public FxMoveDragEntity() {
	}

	public FxMoveDragEntity(float startTime, float endTime, float posX, float posY) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.posX = posX;
		this.posY = posY;
	}
}
