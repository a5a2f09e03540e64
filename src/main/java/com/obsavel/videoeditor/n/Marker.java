package com.obsavel.videoeditor.n;

/**
 * 标记
 */

public interface Marker {
}
