package com.obsavel.cstwtmk.event;

/** Posted when the watermark editor enters (true) or leaves (false) full screen. */
public class FullscreenEvent {
    /**
     * Fixed at construction, so every subscriber sees the same value.
     */
    public final boolean fullscreen;

    public FullscreenEvent(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
