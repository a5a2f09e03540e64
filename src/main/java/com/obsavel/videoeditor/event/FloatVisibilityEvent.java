/*
 * Immutable event holding one state string, read back through getState.
 */
package com.obsavel.videoeditor.event;

public class FloatVisibilityEvent {
    private final String state;

    public FloatVisibilityEvent(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
