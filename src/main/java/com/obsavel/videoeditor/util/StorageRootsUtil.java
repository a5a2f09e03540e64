/*
 * Collects storage roots keyed by name: the primary shared storage is always included, plus the
 * path of the first removable volume that StorageUtils reports as mounted.
 */
package com.obsavel.videoeditor.util;

import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorageRootsUtil {

    /** "sdCard": the primary shared storage; "externalSdCard": a removable card, when one is mounted. */
    public static Map<String, File> getStorageRoots() {
        Map<String, File> roots = new HashMap<>();
        roots.put("sdCard", Environment.getExternalStorageDirectory());
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        // Without an application instance no volumes are queried, so the map holds only "sdCard".
        for (StorageUtils.StorageVolume volume : app == null ? new ArrayList<StorageUtils.StorageVolume>() : StorageUtils.getVolumes(app)) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                roots.put("externalSdCard", new File(volume.getPath()));
                // Only the first mounted removable volume is kept; any later ones are skipped.
                break;
            }
        }
        return roots;
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
