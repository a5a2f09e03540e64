/*
 * One-method callback that hands its implementer a message string and a path string.
 */
package com.obsavel.videoeditor.activity;

public interface PairCallback{
    void onResult(String msg, String path);
}
