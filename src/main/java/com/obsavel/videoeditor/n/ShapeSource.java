/*
 * Supplies a path and bounds for shapes and draws through a Drawer.
 */
package com.obsavel.videoeditor.n;

import android.graphics.Path;

import com.obsavel.videoeditor.p.Bounds;

/**
 * 图形元素源
 */

public interface ShapeSource {

    void draw(Drawer drawer);

    Path getPath();

    Bounds getBounds();
}
