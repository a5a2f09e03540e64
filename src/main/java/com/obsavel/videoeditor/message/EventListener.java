/*
 * EventCenter calls onMessage on the main-looper Handler's thread.
 */
package com.obsavel.videoeditor.message;

public interface EventListener {
	public void onMessage(EventMessage event);
}
