/*
 * Wraps a list of GiphyList entries held in data; toString prints that list inside a GiphyResult
 * label.
 */
package com.obsavel.videoeditor.gsonentity;

import java.util.ArrayList;

public class GiphyResult {

    public ArrayList<GiphyList> data;

    public ArrayList<GiphyList> getData() {
        return data;
    }

    public void setData(ArrayList<GiphyList> data) {
        this.data = data;
    }


    @Override
    public String toString() {
        return "GiphyResult{" +
                "data=" + data +
                '}';
    }
}
