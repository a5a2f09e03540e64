package com.obsavel.videoeditor.sort;

import java.util.ArrayList;
import java.util.List;

/** Puts a clip list in the order the sort screen returns. */
public class ClipSortHelper {
    private final List clips;

    public ClipSortHelper(List clips) {
        this.clips = clips;
    }

    @SuppressWarnings("unchecked")
    public void applySortResult(ArrayList result) {
        if (result == null || clips == null) {
            return;
        }
        // Refills the same list in place, so others holding it see the new order. A null result or
        // a null list changes nothing.
        clips.clear();
        clips.addAll(result);
    }
}
