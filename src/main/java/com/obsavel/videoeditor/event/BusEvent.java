/*
 * Event carrying one action string, fixed when it is built.
 */
package com.obsavel.videoeditor.event;

public class BusEvent {
    public final String action;

    public BusEvent(String action) {
        this.action = action;
    }
}
