package com.obsavel.videoeditor.p;

/** The start and end points of a drawn shape. */
public class Bounds {
    /**
     * Plain public fields with no checks; start and end may lie in either direction.
     */
    public float startX;
    public float startY;
    public float endX;
    public float endY;
}
