package com.obsavel.videoeditor.activity;

import android.app.Activity;

import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home screen's shared state: the clip chooser's cached albums and the My Studio refresh flags. */
public class MainActivity {
    /** The media kind the clip chooser last listed ("image/video", "video", "image"); "" = list again. */
    public static String currentPath = "";
    public static String studioVideoPath = "";
    public static boolean debugModeEnabled = false;
    public static boolean finishOnResult = false;
    public static boolean isStudioChanged = false;
    public static List<Album> mediaItemsFirst;
    public static List<Album> mediaItemsSecond;
    public static List<Album> mediaItemsThird;

    /** Reports an export the app died in (its log is still there), then clears the log. */
    public static void reportExportCrash(Activity activity) {
        File session = ConfigUtil.getSessionFile();
        if (!session.exists()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        String log = TextFileUtils.readTextFile(session.getAbsolutePath());
        params.put("log", log == null ? "" : log);
        AnalyticsEvents.logEventWithParams(activity, "EXPORT_CRASH", params);
        ConfigUtil.getInstance().reset();
    }
}
