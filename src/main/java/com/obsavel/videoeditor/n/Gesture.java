/*
 * Contract for a touch sequence of press, drag and release, drawing its state and reporting
 * whether it has finished.
 */
package com.obsavel.videoeditor.n;

import android.graphics.Canvas;

public interface Gesture {

    void onPress(float x, float y);

    void onDrag(float x, float y);

    void onRelease(float x, float y);

    void draw(Canvas canvas);

    boolean isFinished();
}
