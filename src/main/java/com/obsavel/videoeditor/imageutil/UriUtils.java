/*
 * Turns image URIs into filesystem paths in two ways: file URIs under the legacy sdcard roots are
 * rebased onto the current external storage directory, and content URIs are resolved by reading
 * the MediaStore DATA column.
 */
package com.obsavel.videoeditor.imageutil;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

@SuppressWarnings("deprecation")
public class UriUtils {
    /**
     * 获取URI路径
     */
    public static String getSdcardPath(Uri uri) {
        String sdcardPath = null;
        // Decoding first turns escapes such as %20 into plain characters, so both the prefix
        // checks and the returned path use real names.
        String orignaluri = Uri.decode(uri.toString());

        String SDCARD_ROOT1 = "file:///sdcard" + File.separator;
        String SDCARD_ROOT2 = "file:///mnt/sdcard" + File.separator;

        if (orignaluri.startsWith(SDCARD_ROOT1)) {
            String temp1 = Environment.getExternalStorageDirectory().getPath();
            sdcardPath = temp1 + File.separator + orignaluri.substring(SDCARD_ROOT1.length());
            return sdcardPath;
        }

        if (orignaluri.startsWith(SDCARD_ROOT2)) {
            String temp1 = Environment.getExternalStorageDirectory().getPath();
            sdcardPath = temp1 + File.separator + orignaluri.substring(SDCARD_ROOT2.length());
            return sdcardPath;
        }

        // Any URI matching neither root, content URIs included, gives null.
        return sdcardPath;
    }

    /**
     * Gives an empty string, not null, when the cursor is null, has no rows, or the query throws;
     * only the first row is read.
     */
    public static String getRealPathFromUri(Activity avtiity, Uri contentUri) {
        String realPath = "";
        try {
            String[] srojArray = {MediaStore.Images.Media.DATA};
            Cursor cursor = avtiity.managedQuery(contentUri, srojArray, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    realPath = cursor.getString(column_index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realPath;
    }
}
