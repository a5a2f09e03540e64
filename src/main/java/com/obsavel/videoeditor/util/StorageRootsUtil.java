package com.obsavel.videoeditor.util;

import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StorageRootsUtil {

    /** "sdCard": the primary shared storage; "externalSdCard": a removable card, when one is mounted. */
    public static Map<String, File> getStorageRoots() {
        Map<String, File> roots = new HashMap<>();
        roots.put("sdCard", Environment.getExternalStorageDirectory());
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        File[] dirs = app == null ? null : app.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                String path = dirs[i].getAbsolutePath();
                int android = path.indexOf("/Android/");
                roots.put("externalSdCard", new File(android > 0 ? path.substring(0, android) : path));
                break;
            }
        }
        return roots;
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
