/*
 * Lists storage volumes by calling the hidden StorageManager.getVolumeList through reflection and
 * copying the fields of each returned platform volume into a plain StorageVolume bean. Errors are
 * printed and swallowed, so a failing call gives an empty list and a failing volume is just left
 * out. formatSize separately renders byte counts with binary units.
 */
package com.obsavel.videoeditor.storage;

import android.content.Context;
import android.os.storage.StorageManager;

import com.obsavel.videoeditor.tool.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Storage相关的工具类
 */

public class StorageUtils {

    public StorageUtils() {
    }

    /**
     * 获取所有的磁盘路径
     *
     * @param context context
     * @return 数据 list
     */
    public static ArrayList<StorageVolume> getVolumes(Context context) {
        ArrayList<StorageVolume> volumes = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getMethod finds public methods that the SDK does not expose; on newer platforms
            // hidden-API limits can make this lookup or call throw, which leaves the list empty.
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            // Called with no arguments on the manager instance; the result is cast to an array of
            // platform volume objects read one by one below.
            Object[] objects = (Object[]) getVolumeList.invoke(storageManager);
            if (objects != null) {
                for (Object object : objects) {
                    // A per-volume try keeps the other volumes when one getter fails, and catching
                    // Throwable also covers errors thrown by reflection.
                    try {
                        StorageVolume volume = new StorageVolume();
                        volume.setPath((String) object.getClass().getMethod("getPath").invoke(object));
                        // If a getter returns a null Boolean, unboxing into the boolean setter
                        // throws, and that volume is skipped.
                        volume.setRemovable((Boolean) object.getClass().getMethod("isRemovable").invoke(object));
                        volume.setPrimary((Boolean) object.getClass().getMethod("isPrimary").invoke(object));
                        volume.setState((String) object.getClass().getMethod("getState").invoke(object));
                        volume.setUuid((String) object.getClass().getMethod("getUuid").invoke(object));
                        // getDescription needs a Context to resolve its display label.
                        volume.setDescription((String) object.getClass().getMethod("getDescription", Context.class).invoke(object, context));
                        volumes.add(volume);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Reached only when the reflective call returns null rather than throwing.
                Logger.error("storage", "null-------------------------------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumes;
    }



    /**
     * Uses the largest unit whose whole count is nonzero, in steps of 1024: 1023 gives "1023 B",
     * 1536 gives kb=1 and mb=0 so "1.50 KB", and 3221225472 gives gb=3 so "3.00 GB". The default
     * locale can change the decimal separator.
     */
    public static String formatSize(long fileS) {
        long kb = fileS / 1024;
        long mb = kb / 1024;
        long gb = mb / 1024;
        if (gb == 0) {
            if (mb == 0) {
                if (kb == 0) {
                    return String.format(Locale.getDefault(), "%d B", fileS);
                } else {
                    return String.format(Locale.getDefault(), "%.2f KB", (float) fileS / 1024);
                }
            } else {
                return String.format(Locale.getDefault(), "%.2f MB", (float) fileS / 1024 / 1024);
            }
        } else {
            return String.format(Locale.getDefault(), "%.2f GB", (float) fileS / 1024 / 1024 / 1024);
        }
    }

    /**
     * Mutable holder filled by getVolumes; any String field stays null when the platform getter
     * returns null.
     */
    public static class StorageVolume {
        protected String path;
        protected String description;
        protected boolean removable;
        protected boolean primary;
        protected String state;
        protected String uuid;

        public String getDescription() {
            return description;
        }

        public String getPath() {
            return path;
        }

        public String getState() {
            return state;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isPrimary() {
            return primary;
        }

        public boolean isRemovable() {
            return removable;
        }

        /**
         * A description of SD card and a uuid of 1234-ABCD give SD card(1234-ABCD); a null uuid is
         * printed as the text null.
         */
        public String getDisplayName() {
            return getDescription() + "(" + getUuid() + ")";
        }

        @Override
        public String toString() {
            // Ends with a newline, so several concatenated volumes print one per line.
            return "【Volume:" + getPath() + " State:" + getState() + " isPrimary:" + isPrimary() + " isRemovable:"
                    + isRemovable() + " getDescription:" + getDescription() + " getUuid:" + getUuid() + "】\n";
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

    }
}
