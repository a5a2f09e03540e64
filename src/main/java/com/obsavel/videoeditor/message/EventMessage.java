/*
 * Event value with a fixed integer ID and a replaceable payload of any type; recycle clears the
 * payload but keeps the ID.
 */
package com.obsavel.videoeditor.message;

public class EventMessage {
	private int id;
	private Object payload;
	public EventMessage(int id, Object payload) {
		this.id = id;
		setPayload(payload);
	}
	
	public int getId() {
		return id;
	}
	
	public Object getPayload() {
		return payload;
	}
	
	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public void recycle() {
		payload = null;
	}
}
