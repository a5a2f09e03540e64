package com.obsavel.videoeditor.callback;

/** Marks a screen that hosts image loading (no calls back). */
public interface EmptyCallback {
}
