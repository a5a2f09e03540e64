package com.obsavel.cstwtmk.event;

/** Posted when a locked custom watermark is confirmed; fromToolsWindow: the editor was opened from the tools window. */
public class PersonalizeWatermarkEvent {
    /**
     * Fixed at construction, so every subscriber sees the same value.
     */
    public final boolean fromToolsWindow;

    public PersonalizeWatermarkEvent(boolean fromToolsWindow) {
        this.fromToolsWindow = fromToolsWindow;
    }
}
