/*
 * Lists the image files of a Screenshots folder as ShareItems, oldest first, and deletes one by
 * path. The folder sits under the DCIM directory FileManager reports, or under the app's own
 * Pictures directory when that is null.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.os.Environment;

import com.obsavel.videoeditor.common.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The screenshots list: the pictures in the folder the screenshots are saved to (DCIM/Screenshots), oldest first.
 * Each item's name is the picture's full path.
 */
public class ImageDbHelper {
    private final Context context;

    public ImageDbHelper(Context context) {
        this.context = context;
    }

    private File getScreenshotDir() {
        File dcim = FileManager.getDcimDir();
        return new File(dcim != null ? dcim : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "Screenshots");
    }

    public List<ShareItem> getAllImages() {
        List<ShareItem> list = new ArrayList<>();
        // listFiles returns null when the folder is missing or is not a directory, which gives an
        // empty list.
        File[] files = getScreenshotDir().listFiles();
        if (files == null) {
            return list;
        }
        // Sorting before filtering keeps the output in ascending lastModified order, oldest first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            // Lower-casing with Locale.US makes the suffix test ignore case, so "A.JPG" matches.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                ShareItem item = new ShareItem();
                item.setName(file.getAbsolutePath());
                item.setPath(file.getAbsolutePath());
                item.setLabel(file.getName());
                list.add(item);
            }
        }
        return list;
    }

    /** Takes the picture at this path out of the list (deletes it). */
    public boolean deleteByPath(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A null path, a missing file or a directory gives false without deleting anything.
        return file.isFile() && file.delete();
    }
}
