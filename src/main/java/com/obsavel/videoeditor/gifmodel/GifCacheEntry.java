/*
 * Mutable data holder for one GIF: its decoded frame list, pixel width and height, loop flag,
 * current frame position, readiness flag and total play time.
 */
package com.obsavel.videoeditor.gifmodel;

import com.obsavel.videoeditor.gifdecoder.GifFrame;

import java.util.ArrayList;

public class GifCacheEntry {

    public int frameIndex = 0;
    //gif解码是否完成
    public boolean ready;
    public boolean loopEnabled;
    public int width;
    public int height;
    // total play time, in ms
    public int duration;

    public ArrayList<GifFrame> frames = null;
}
