/*
 * Keeps the app's settings, counters and one-time flags in the private SharedPreferences file
 * "VideoEditor". It also holds two in-memory flags and a read-only property table loaded from a
 * bundled resource when the class loads. Most typed settings go through putStringPref and
 * getStringPref as decimal or boolean text, and each getter parses the text back with its own
 * default, so a key written as a string must also be read as a string. Tip helpers read a stored
 * count, compare it with a limit and write it back on the same call. Most methods catch their own
 * exceptions and return a default, so callers get a fallback value rather than an error.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.event.RecordBtnUpdateEvent;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.VideoCodecUtils;

import org.greenrobot.eventbus.EventBus;

import app.util.AppStatusUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All members are static and keep no instance state. Every key below is a plain string in one
 * shared file, so two methods that use the same key literal read and write the same value.
 */
public class Prefs {

    /**
     * Filled once by the static block below. It stays empty when the resource cannot be read, and
     * getProperty then returns null for every key.
     */
    private static Properties props = new Properties();

    static {
        try {
            // If the resource is absent this is null, and building the reader on a null stream
            // throws. The catch below absorbs that and leaves props empty.
            InputStream resourceAsStream = Prefs.class.getResourceAsStream("/assets/videoeditor.properties");
            Logger.info("Prefs", "resourceAsStream: " + resourceAsStream);
            InputStreamReader inputStreamReader = new InputStreamReader(resourceAsStream, "UTF-8");
            // Properties.load reads key=value lines. The reader decodes them as UTF-8, so
            // non-ASCII values survive without escape sequences.
            props.load(inputStreamReader);
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both for a key missing from the file and for every key when the static load
     * failed.
     */
    public static String getProperty(String key) {
        return props.getProperty(key);
    }

    /**
     * The int is stored as decimal text, for example 2 becomes "2", and getTrimExportVideoWay
     * parses it back.
     */
    public static boolean setTrimExportVideoWay(Context context, int key) {
        String keyStr = "trim_export_video_way";
        String ofString = "" + key;
        return putStringPref(context, keyStr, ofString);
    }

    /**
     * An unset key gives "" and returns 0. Stored text that is not a number throws
     * NumberFormatException, which the catch also turns into 0.
     */
    public static int getTrimExportVideoWay(Context context) {
        int result = 0;
        try {
            String ofString = getStringPref(context, "trim_export_video_way");
            if (ofString != null) {
                if (!ofString.equals("")) {
                    result = Integer.parseInt(ofString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Same text-encoded int scheme as the export setting above, under its own key.
     */
    public static boolean setTrimVideoWay(Context context, int key) {
        String keyStr = "trim_video_way";
        String ofString = "" + key;
        return putStringPref(context, keyStr, ofString);
    }

    /**
     * The fallback here is a fixed 0 rather than a caller-supplied default.
     */
    public static int getTrimVideoWay(Context context) {
        int result = 0;
        try {
            String ofString = getStringPref(context, "trim_video_way");
            if (ofString != null) {
                if (!ofString.equals("")) {
                    result = Integer.parseInt(ofString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Writes the same key that getVideoDecFlag reads, even though the two method names differ.
     */
    public static boolean setVideoDecRgbFlag(Context context, int key) {
        String keyStr = "video_dec_rgb24_or_rgb565_check_flag";
        String ofString = "" + key;
        return putStringPref(context, keyStr, ofString);
    }

    /**
     * The caller's defaultValue is returned both when the key is unset and when the stored text
     * cannot be parsed.
     */
    public static int getVideoDecFlag(Context context, int defaultValue) {
        int result = defaultValue;
        try {
            String ofString = getStringPref(context, "video_dec_rgb24_or_rgb565_check_flag");
            if (ofString != null) {
                if (!ofString.equals("")) {
                    result = Integer.valueOf(ofString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * Encodes the int as text so that getVideoBackground can tell an unset key ("") apart from a
     * stored 0.
     */
    public static boolean setVideoBackground(Context context, int key) {
        String keyStr = "video_background";
        String ofString = "" + key;
        return putStringPref(context, keyStr, ofString);
    }

    /**
     * Example: nothing stored and defaultValue 1 gives 1. A stored "4" gives 4, and a stored "abc"
     * falls back to 1 through the catch.
     */
    public static int getVideoBackground(Context context, int defaultValue) {
        int result = defaultValue;
        try {
            String ofString = getStringPref(context, "video_background");
            if (ofString != null) {
                if (!ofString.equals("")) {
                    result = Integer.valueOf(ofString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * Stored as decimal text under output_background_type.
     */
    public static boolean setOutputBackgroundType(Context context, int key) {
        String keyStr = "output_background_type";
        String ofString = "" + key;
        return putStringPref(context, keyStr, ofString);
    }

    /**
     * Follows the same parse-or-default pattern as getVideoBackground.
     */
    public static int getOutputBackgroundType(Context context, int defaultValue) {
        int result = defaultValue;
        try {
            String ofString = getStringPref(context, "output_background_type");
            if (ofString != null) {
                if (!ofString.equals("")) {
                    result = Integer.valueOf(ofString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * Stored as decimal text under output_path_type.
     */
    public static boolean setOutputPathType(Context context, int key) {
        String keyStr = "output_path_type";
        String ofString = "" + key;
        return putStringPref(context, keyStr, ofString);
    }

    /**
     * The caller's defaultValue covers both the unset case and the unparsable case.
     */
    public static int getOutputPathType(Context context, int defaultValue) {
        int result = defaultValue;
        try {
            String ofString = getStringPref(context, "output_path_type");
            if (ofString != null) {
                if (!ofString.equals("")) {
                    result = Integer.valueOf(ofString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * @param context Application context
     * @param key     key
     * @return value
     * @Description 获得指定key的boolean类型的值，默认值为false
     */
    public static boolean getBooleanPref(Context context, String key) {
        // Android throws ClassCastException when the key holds a non-boolean value, for example
        // one written by putStringPref. The catch turns that into false.
        boolean result = false;
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            result = pref.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * @param context Application context
     * @param key     key
     * @param value   值
     * @Description 将指定boolean类型的值存入
     */
    public static boolean putBooleanPref(Context context, String key,
                                         boolean value) {
        // result only records whether an exception was thrown. commit() writes synchronously and
        // its own boolean result is not looked at.
        boolean result = true;
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean(key, value);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * @param context Application context
     * @param key     key
     * @return value
     * @Description 获得指定key的long类型的值，默认值为0
     */
    public static long getLongPref(Context context, String key) {
        // A missing key gives 0. A value of another type makes getLong throw, and the catch also
        // returns 0.
        long result = 0;
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            result = pref.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * @param context Application context
     * @param key     key
     * @param value   值
     * @Description 将指定Long类型的值存入
     */
    public static boolean putLongPref(Context context, String key, long value) {
        // Same synchronous commit pattern as putBooleanPref. The long is stored as a real long,
        // not as text.
        boolean result = true;
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            ed.putLong(key, value);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * @param context Application context
     * @param key     key
     * @return value
     * @Description 获得指定key的String类型的值，默认值为""空字符串
     */
    public static String getStringPref(Context context, String key) {
        // Returns "" for a missing key, and also for a null context or a value stored under
        // another type, since those throw and are caught. Most callers in this class test for ""
        // to detect "unset".
        String result = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            // "" is the absence marker across the class. That is why several setters replace null
            // with "" before storing.
            result = pref.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * @param context Application context
     * @param key     key
     * @param value   值
     * @Description 将指定String类型的值存入
     */
    public static boolean putStringPref(Context context, String key,
                                        String value) {
        // Every text-encoded setter in this class ends here. A false return means only that an
        // exception occurred before or during commit.
        boolean result = true;
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            ed.putString(key, value);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * @param context Application context
     * @param key     key
     * @return value
     * @Description 获得指定key的int类型的值，默认值为0
     */
    public static int getIntPref(Context context, String key) {
        // Reads a real int. Keys written through putStringPref, which is most keys here, would
        // throw ClassCastException and give 0.
        int result = 0;
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            result = pref.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * @param context      Application context
     * @param key          key
     * @param defaultValue 默认值
     * @return value
     * @Description 获得指定key的int类型的值
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        // Same as the one-argument version, except the caller chooses the fallback for both the
        // missing and the failing case.
        int result = defaultValue;
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            result = pref.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * @param context Application context
     * @param key     key
     * @param value   值
     * @Description 将指定int类型的值存入
     */
    public static boolean putIntPref(Context context, String key, int value) {
        // Stores a real int. The matching reads must use getIntPref, not getStringPref.
        boolean result = true;
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VideoEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            ed.putInt(key, value);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 获得指定key的String类型的值，出错时返回""空字符串
     */
    public static String getStringPrefWithFile(Context context, String key,
                                               String defaultValue) {
        // Reads the same "VideoEditor" file as the other getters; mode 0 is MODE_PRIVATE.
        // defaultValue applies only to a missing key, while an exception gives "".
        String result = "";
        try {
            result = context.getSharedPreferences(
                    "VideoEditor", 0).getString(key, defaultValue);
        } catch (Exception ex) {
            Logger.error("Prefs", ex.toString());
            result = "";
        }
        return result;
    }

    /**
     * 存入指定文件指定key的boolean类型的值
     */
    public static boolean putBooleanPrefWithFile(Context context,
                                                 String filePrefName, String key, boolean value) {
        // Delegates to putPref, which writes into the named file through the application context,
        // not the context passed in here.
        boolean result = true;
        putPref(context, filePrefName, key, value, DataType.DATA_TYPE_BOOLEAN);
        return result;
    }

    /**
     * 存入指定文件指定key的int类型的值
     */
    public static boolean putIntPrefWithFile(Context context,
                                             String filePrefName, String key, int value) {
        // Boxes the int to Integer, which putPref's DATA_TYPE_INT branch casts back.
        boolean result = true;
        putPref(context, filePrefName, key, value, DataType.DATA_TYPE_INT);
        return result;
    }

    /**
     * 获得指定文件指定key的int类型的值
     */
    public static int getIntPrefWithFile(Context context, String filePrefName,
                                         String keyValue, int defaultValue) {
        // resolveContext lets callers pass null and still read, using the application instance as
        // the context.
        int result = defaultValue;
        try {
            result = resolveContext(context).getSharedPreferences(filePrefName,
                    Context.MODE_PRIVATE).getInt(keyValue, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * 获得指定文件指定key的boolean类型的值
     */
    public static boolean getBooleanPrefWithFile(Context context, String filePrefName,
                                                 String keyValue, boolean defaultValue) {
        // Reads a real boolean from the named file. defaultValue covers both the missing key and
        // any exception.
        boolean result = defaultValue;
        try {
            result = resolveContext(context).getSharedPreferences(filePrefName,
                    Context.MODE_PRIVATE).getBoolean(keyValue, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * 将key-value存入指定文件
     */
    private static boolean putPref(Context context, String prefFileName,
                                   String prefName, Object value, DataType dataType) {
        // Writes one typed value into any preference file. The dataType argument chooses which
        // Editor method is used.
        boolean result = true;
        try {
            // Without a live application object there is no context to write through, so nothing
            // is stored and false is returned.
            if (VideoEditorApplication.getInstance() == null) {
                return false;
            }
            // The context parameter is not used. The write always goes through the application
            // context.
            Context appContext = VideoEditorApplication.getInstance()
                    .getApplicationContext();
            if (appContext == null) {
                return false;
            }
            Logger.info("Prefs", "putPref excute-1 dataType:" + dataType);
            // Timestamp for the elapsed-time log after the commit.
            long oldTime = DateUtils2.now();
            SharedPreferences pref = appContext.getSharedPreferences(
                    prefFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            Logger.info("Prefs", "putPref excute-2 prefFileName:" + prefFileName
                    + " prefName:" + prefName + " value:" + value);
            // value must match dataType. For example, DATA_TYPE_INT with a Long throws
            // ClassCastException, which the catch turns into false with nothing written.
            if (dataType == DataType.DATA_TYPE_STRING) {
                ed.putString(prefName, (String) value);
            } else if (dataType == DataType.DATA_TYPE_BOOLEAN) {
                ed.putBoolean(prefName, (Boolean) value);
            } else if (dataType == DataType.DATA_TYPE_INT) {
                ed.putInt(prefName, (Integer) value);
            } else if (dataType == DataType.DATA_TYPE_LONG) {
                ed.putLong(prefName, (Long) value);
            } else if (dataType == DataType.DATA_TYPE_FLOAT) {
                ed.putFloat(prefName, (Float) value);
            }
            // Synchronous commit, so the later log line measures the disk write as well.
            ed.commit();
            // Logs the difference between the two DateUtils2.now() readings taken around the edit.
            Logger.info("Prefs",
                    "putPref excute-3 end~ gapTime:" + (DateUtils2.now() - oldTime));
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 数据存储的类型
     */
    public static enum DataType {
        /**
         * Each constant maps to one Editor put method in putPref. A new type needs a matching
         * branch there, or its value is silently not written.
         */
        DATA_TYPE_STRING, DATA_TYPE_BOOLEAN, DATA_TYPE_INT, DATA_TYPE_LONG, DATA_TYPE_FLOAT
    }

    /**
     * 判断是否已经显示Guide
     */
    public static boolean isGuideShownForVersion(Context context) {
        // Example: current versionCode 42 with "" stored writes "42" and returns false. Every
        // later call returns true until the version changes. An exception returns false without
        // writing.
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int version = packageInfo.versionCode;
            String oldVersion = getStringPref(context, "show_guide_flag");
            String newVersion = "" + version;
            // The comparison is on text, so a stored value must be exactly the decimal versionCode
            // to count as seen.
            if (newVersion.equals(oldVersion)) {
                result = true;
            } else {
                putStringPref(context, "show_guide_flag", newVersion);
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Key name shared by setFirstInstall and isFirstInstall.
     */
    private static String firstInstall = "is_first_install";

    /**
     * 设置是否第一次安装
     */
    public static boolean setFirstInstall(Context context, boolean open) {
        // Stores "true" or "false" as text, not as a real boolean.
        String ofString = open + "";
        return putStringPref(context, firstInstall, ofString);
    }

    /**
     * 是否第一次安装
     */
    public static boolean isFirstInstall(Context context) {
        // Boolean.parseBoolean gives true only for "true" ignoring case, so anything else stored
        // reads as false.
        boolean result = false;
        try {
            String open = getStringPref(context, firstInstall);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Key for the resolution label text, separate from the numeric video_resolution key below.
     */
    private static String videoResolutionStr = "video_resolution_str";

    public static boolean setVideoResolutionStr(Context context, String resolution) {
        // Replacing null with "" makes the getter treat the value as unset and apply its default
        // label.
        if (resolution == null) resolution = "";
        return putStringPref(context, videoResolutionStr, resolution);
    }

    public static String getVideoResolutionStr(Context context) {
        String resolution = null;
        try {
            resolution = getStringPref(context, videoResolutionStr);
            // An unset label is derived per user rather than stored.
            if (resolution == null || resolution.isEmpty()) {
                // Non-organic users without VIP status get "480P" and everyone else gets "720P".
                // The result is computed on each call and not written back.
                if (UserPrefs.isNoneOrganicUser(context) && !AppStatusUtil.isVip(context)) {
                    resolution = "480P";
                } else {
                    resolution = "720P";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from the user or VIP checks gives null, so callers must handle a null
            // label.
            resolution = null;
        }
        return resolution;
    }

    /**
     * Numeric resolution key, stored as decimal text.
     */
    private static String videoResolution = "video_resolution";

    public static boolean setVideoResolution(Context context, int resolution) {
        String ofString = resolution + "";
        return putStringPref(context, videoResolution, ofString);
    }

    public static int getVideoResolution(Context context, int defaultValue) {
        int resolution = defaultValue;
        try {
            String r = getStringPref(context, videoResolution);
            // A stored value always wins. The user-type rule below applies only when nothing is
            // stored.
            if (r != null && !r.equals("")) {
                resolution = Integer.valueOf(r);
            } else if (UserPrefs.isNoneOrganicUser(context) && !AppStatusUtil.isVip(context)) {
                // Non-organic users without VIP status and no stored value get 3. All other unset
                // cases return defaultValue.
                resolution = 3;
            }
        } catch (Exception e) {
            // A parse failure leaves defaultValue, since the assignment never completes.
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * Key for the quality label text.
     */
    private static String videoQualityStr = "video_quality_str";

    public static boolean setVideoQualityStr(Context context, String quality) {
        if (quality == null) quality = "";
        return putStringPref(context, videoQualityStr, quality);
    }

    public static String getVideoQualityStr(Context context) {
        // "5 Mbps" is the label for an unset or empty value.
        String quality = "5 Mbps";
        try {
            quality = getStringPref(context, videoQualityStr);
            if (quality == null || quality.isEmpty()) {
                quality = "5 Mbps";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception gives null here, not the "5 Mbps" default.
            quality = null;
        }
        return quality;
    }

    /**
     * Numeric quality key, stored as decimal text.
     */
    private static String videoQuality = "video_quality";

    public static boolean setVideoQuality(Context context, int quality) {
        String ofString = quality + "";
        return putStringPref(context, videoQuality, ofString);
    }

    /**
     * Returns defaultValue when the key is unset or its text does not parse.
     */
    public static int getVideoQuality(Context context, int defaultValue) {
        int quality = defaultValue;
        try {
            String strQ = getStringPref(context, videoQuality);
            if (strQ != null && !strQ.equals("")) {
                quality = Integer.valueOf(strQ);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quality;
    }

    /**
     * Key for the frame-rate label text.
     */
    private static String videoFpsStr = "video_fps_str";

    public static boolean setVideoFpsStr(Context context, String f) {
        if (f == null) f = "";
        return putStringPref(context, videoFpsStr, f);
    }

    public static String getVideoFpsStr(Context context) {
        // "30 FPS" is the label when nothing is stored, and the catch gives null.
        String fps = "30 FPS";
        try {
            fps = getStringPref(context, videoFpsStr);
            if (fps == null || fps.isEmpty()) {
                fps = "30 FPS";
            }
        } catch (Exception e) {
            e.printStackTrace();
            fps = null;
        }
        return fps;
    }

    public static boolean setHwEncoderErrTipCounter(Context context, int value) {
        // Stores the counter as text. Callers read, change and write it back themselves.
        return putStringPref(context, "hw_encoder_err_tip_counter", value + "");
    }

    /**
     * Only NumberFormatException is caught, since getStringPref already absorbs its own failures
     * and parseInt is the only other call that can throw.
     */
    public static int getHwEncoderErrTipCounter(Context context) {
        int tipCounter = 0;
        try {
            String s = getStringPref(context, "hw_encoder_err_tip_counter");
            if (s != null && !s.equals("")) {
                tipCounter = Integer.parseInt(s);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            tipCounter = 0;
        }
        return tipCounter;
    }

    /**
     * Same text-encoded counter scheme under a separate key.
     */
    public static boolean setHwEncoderErrResetCounter(Context context, int value) {
        return putStringPref(context, "hw_encoder_err_reset_counter", value + "");
    }

    /**
     * Unset or unparsable text gives 0.
     */
    public static int getHwEncoderErrResetCounter(Context context) {
        int resetCounter = 0;
        try {
            String s = getStringPref(context, "hw_encoder_err_reset_counter");
            if (s != null && !s.equals("")) {
                resetCounter = Integer.parseInt(s);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            resetCounter = 0;
        }
        return resetCounter;
    }

    /**
     * Numeric frame-rate key, distinct from video_fps_str.
     */
    private static String videoFps = "video_fps";

    public static boolean setVideoFps(Context context, int fps) {
        String ofString = fps + "";
        return putStringPref(context, videoFps, ofString);
    }

    /**
     * Unset or bad text keeps defaultValue.
     */
    public static int getVideoFps(Context context, int defaultValue) {
        int fps = defaultValue;
        try {
            String fpsStr = Prefs.getStringPref(context, videoFps);
            if (fpsStr != null && !fpsStr.equals(""))
                fps = Integer.valueOf(fpsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fps;
    }

    /**
     * Key for the recording-audio switch, stored as "true" or "false".
     */
    private static String videoAudio = "is_video_audio";

    public static boolean setVideoAudio(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, videoAudio, ofString);
    }

    /**
     * 是否开启录屏声音
     */
    public static boolean isVideoAudio(Context context) {
        // Unlike most flags here, audio defaults to on when unset and when reading fails.
        boolean result = true;
        try {
            String open = getStringPref(context, videoAudio);
            if ("".equals(open)) {
                result = true;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }

        return result;
    }

    /**
     * Key for the floating-window switch.
     */
    private static String videoFloatWindow = "is_video_float_window";

    public static boolean setVideoFloatWindow(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, videoFloatWindow, ofString);
    }

    /**
     * 是否开启悬浮窗录屏
     */
    public static boolean isVideoFloatWindow(Context context) {
        // Off when unset, unparsable or failing.
        boolean result = false;
        try {
            String open = getStringPref(context, videoFloatWindow);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Key for continuing to record while the screen is off.
     */
    private static String screenOffContinueRecording = "is_screen_off_continue_recording";

    public static boolean setScreenOffContinueRecording(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, screenOffContinueRecording, ofString);
    }

    /**
     * 是否开启锁屏后继续录屏
     */
    public static boolean isScreenOffContinueRecording(Context context) {
        // Off unless the text "true" is stored.
        boolean result = false;
        try {
            String open = getStringPref(context, screenOffContinueRecording);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Key for the small floating window's position flag.
     */
    private static String smallLocationFloatWindow = "small_location_float_window";

    public static boolean setSmallLocationFloatWindow(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, smallLocationFloatWindow, ofString);
    }

    /**
     * 小悬浮窗位置
     */
    public static boolean isSmallLocationFloatWindow(Context context) {
        // Defaults to true when unset or on failure, matching isVideoAudio's fallback style.
        boolean result = true;
        try {
            String open = getStringPref(context, smallLocationFloatWindow);
            if ("".equals(open)) {
                result = true;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }

        return result;
    }

    private static String smallScreenShotLocation = "small_screen_shotlocation_float_window";

    public static boolean setSmallScreenShotLocation(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, smallScreenShotLocation, ofString);
    }

    /**
     * 小悬浮窗截屏位置
     */
    public static boolean isSmallScreenShotLocation(Context context) {
        // The starting value is true, but an unset key returns false. Only an exception keeps
        // true.
        boolean result = true;
        try {
            String open = getStringPref(context, smallScreenShotLocation);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }

        return result;
    }

    /**
     * Orientation is stored as decimal text.
     */
    private static String videoOrientation = "video_orientation";

    public static boolean setVideoOrientation(Context context, int videoOr) {
        String ofString = videoOr + "";
        return putStringPref(context, videoOrientation, ofString);
    }

    public static int getVideoOrientation(Context context, int defaultValue) {
        int videoOr = defaultValue;
        try {
            // The only getter here that swaps a null context for the application instance before
            // reading.
            if (context == null) {
                context = VideoEditorApplication.getInstance();
            }
            String orStr = Prefs.getStringPref(context, videoOrientation);
            if (orStr != null && !orStr.equals(""))
                videoOr = Integer.valueOf(orStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoOr;
    }

    /**
     * Stored as "true" or "false" text.
     */
    private static String mainPagerFirst = "is_mainpager_first";

    public static boolean setMainPagerFirst(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, mainPagerFirst, ofString);
    }

    /**
     * Stored as a real boolean through putBooleanPref, so it must be read with getBooleanPref.
     */
    public static boolean setOpenedFromTools(Context context, boolean open) {
        return putBooleanPref(context, "is_opened_from_tools", open);
    }

    /**
     * Reads the showRuteus key declared further down. Static fields are initialized when the class
     * loads, before any call can run.
     */
    public static boolean isShowRuteus(Context context) {
        boolean result = false;
        try {
            String open = getStringPref(context, showRuteus);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Key for the video-count switch.
     */
    private static String videoCountFlag = "is_video_count";

    public static boolean setVideoCountFlag(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, videoCountFlag, ofString);
    }

    /**
     * False unless "true" is stored.
     */
    public static boolean isVideoCountFlag(Context context) {
        boolean control = false;
        try {
            String strControl = getStringPref(context, videoCountFlag);
            if ("".equals(strControl)) {
                control = false;
            } else {
                control = Boolean.parseBoolean(strControl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            control = false;
        }

        return control;
    }

    /**
     * Key for the stored count value.
     */
    private static String videoCount = "video_count";

    public static boolean setVideoCount(Context context, int num) {
        String ofString = num + "";
        return putStringPref(context, videoCount, ofString);
    }

    /**
     * Unset or unparsable text gives 0.
     */
    public static int getVideoCount(Context context) {
        int count = 0;
        try {
            String num = getStringPref(context, videoCount);
            if (num != null && !num.equals(""))
                count = Integer.valueOf(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Key read by isShowRuteus above and written by setShowRuteus.
     */
    private static String showRuteus = "is_show_ruteus";

    public static boolean setShowRuteus(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, showRuteus, ofString);
    }

    /**
     * 录制的日期
     */
    private static String currentVideoDate = "current_video_date";

    /**
     * The int is stored as decimal text. Its date encoding is whatever the caller passes.
     */
    public static boolean setVideoDate(Context context, int num) {
        String ofString = num + "";
        return putStringPref(context, currentVideoDate, ofString);
    }

    /**
     * Returns 0 when nothing is stored or the text does not parse.
     */
    public static int getVideoDate(Context context) {
        int date = 0;
        try {
            String num = getStringPref(context, currentVideoDate);
            if (num != null && !num.equals(""))
                date = Integer.valueOf(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Real boolean storage, readable only through getBooleanPref.
     */
    public static boolean setDayChanged(Context context, boolean changed) {
        return putBooleanPref(context, "is_day_changed", changed);
    }

    /**
     * Reads a real boolean that defaults to false, so the tip stays enabled until some code stores
     * true.
     */
    public static boolean isLowBatteryTipDisabled(Context context) {
        return getBooleanPref(context, "low_battery_tip_disabled");
    }

    /**
     * Key for the first crash flag.
     */
    private static String firstSystemUiCrash = "first_system_ui_crash";

    public static boolean setFirstSystemUiCrash(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, firstSystemUiCrash, ofString);
    }

    /**
     * 第一系统ui是否崩溃
     */
    public static boolean isFirstSystemUiCrash(Context context) {
        // False unless "true" is stored.
        boolean result = false;
        try {
            String open = getStringPref(context, firstSystemUiCrash);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Separate key from first_system_ui_crash, with the same text encoding.
     */
    private static String flagSystemUiCrash = "flag_system_ui_crash";

    public static boolean setFlagSystemUiCrash(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, flagSystemUiCrash, ofString);
    }

    /**
     * 系统ui是否崩溃
     */
    public static boolean isFlagSystemUiCrash(Context context) {
        boolean result = false;
        try {
            String open = getStringPref(context, flagSystemUiCrash);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Key for whether the device was found to support the feature.
     */
    private static String deviceSupportSystemUi = "device_support_system_ui";

    public static boolean setDeviceSupportSystemUi(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, deviceSupportSystemUi, ofString);
    }

    /**
     * 手机是否支持systemui
     */
    public static boolean isDeviceSupportSystemUi(Context context) {
        boolean result = false;
        try {
            String open = getStringPref(context, deviceSupportSystemUi);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * The stored flag is written by setFirstQuerySystemUi and read by shouldQuerySystemUi.
     */
    private static String firstQuerySystemUi = "first_query_systemui";

    public static boolean setFirstQuerySystemUi(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, firstQuerySystemUi, ofString);
    }

    /**
     * 是否已经第一次查询SystemUi
     */
    public static boolean shouldQuerySystemUi(Context context) {
        // Returns the stored flag as is, and false when nothing has been stored yet.
        boolean result = false;
        try {
            String open = getStringPref(context, firstQuerySystemUi);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Countdown time stored as decimal text.
     */
    private static String videoCountdown = "video_countdown";

    public static boolean setVideoCountdown(Context context, int time) {
        return putStringPref(context, videoCountdown, time + "");
    }

    /**
     * Returns defaultValue for an unset key and for unparsable text.
     */
    public static int getCountdown(Context context, int defaultValue) {
        int result = defaultValue;
        try {
            String countdown = getStringPref(context, videoCountdown);
            if (countdown != null && !countdown.equals("")) {
                result = Integer.valueOf(countdown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Key for the countdown label text.
     */
    private static String videoCountdownStr = "video_countdown_str";

    public static boolean setVideoCountdownStr(Context context, String countdown) {
        if (countdown == null) countdown = "";
        return putStringPref(context, videoCountdownStr, countdown);
    }

    public static String getVideoCountdownStr(Context context) {
        // "3s" when unset or empty, null on exception.
        String cd = "3s";
        try {
            cd = getStringPref(context, videoCountdownStr);
            if (cd == null || cd.isEmpty()) {
                cd = "3s";
            }
        } catch (Exception e) {
            e.printStackTrace();
            cd = null;
        }
        return cd;
    }

    /**
     * Key for a camera rate that has no setter among these methods.
     */
    private static String recordCameraRate = "record_camera_rate";

    public static int getRecordCameraRate(Context context) {
        // 25 is the fallback for an unset key and for any failure.
        int result = 25;
        try {
            String rate = getStringPref(context, recordCameraRate);
            if (rate != null && !rate.equals("")) {
                result = Integer.valueOf(rate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 25;
        }
        return result;
    }

    /**
     * Key for the camera display width-to-height value.
     */
    private static String recordCameraDisplayWhRate = "record_camera_display_wh_rate";

    public static int getRecordCameraDisplayWhRate(Context context) {
        // Gives 0 when the key is unset but 1 when parsing throws.
        int result = 0;
        try {
            String rate = getStringPref(context, recordCameraDisplayWhRate);
            if (rate != null && !rate.equals("")) {
                result = Integer.valueOf(rate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 1;
        }
        return result;
    }

    /**
     * Key for the stored VIP date value.
     */
    private static String currentVipDate = "current_vip_date";

    /**
     * 当前的vip日期
     */
    public static boolean setCurrentVipDate(Context context, int time) {
        return putStringPref(context, currentVipDate, time + "");
    }

    /**
     * 0 when unset or when the text does not parse.
     */
    public static int getCurrentVipDate(Context context) {
        int result = 0;
        try {
            String countdown = getStringPref(context, currentVipDate);
            if (countdown != null && !countdown.equals("")) {
                result = Integer.valueOf(countdown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Key for the shake-to-stop switch.
     */
    private static String openShakeStopRecord = "is_open_shake_stop_record";

    public static boolean setShakeStopRecord(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, openShakeStopRecord, ofString);
    }

    /**
     * 是否开启摇晃手机停止录制
     */
    public static boolean isOpenShakeStopRecord(Context context) {
        boolean result = false;
        try {
            String open = getStringPref(context, openShakeStopRecord);
            if ("".equals(open)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(open);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Key that records whether a stop was triggered by shaking.
     */
    private static String stopByShakePhone = "is_stop_by_shake_phone";

    public static boolean setStopByShakePhone(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, stopByShakePhone, ofString);
    }

    public static boolean isStopByShakePhone(Context context) {
        boolean result = false;
        try {
            String stop = getStringPref(context, stopByShakePhone);
            if ("".equals(stop)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(stop);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Width is stored as a real int, unlike most numeric settings in this class.
     */
    private static String screenRealWidth = "screen_real_width";

    public static boolean setScreenRealWidth(Context context, int num) {
        return putIntPref(context, screenRealWidth, num);
    }

    /**
     * getIntPref already catches its own errors, so this try only adds a second layer. 0 means
     * unknown.
     */
    public static int getScreenRealWidth(Context context) {
        int width = 0;
        try {
            width = getIntPref(context, screenRealWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    /**
     * Real int storage, paired with screen_real_width.
     */
    private static String screenRealHeight = "screen_real_height";

    public static boolean setScreenRealHeight(Context context, int num) {
        return putIntPref(context, screenRealHeight, num);
    }

    public static int getScreenRealHeight(Context context) {
        int height = 0;
        try {
            height = getIntPref(context, screenRealHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * Stored as a real int through putIntPref.
     */
    private static String videoRateControlId = "video_rate_control_id";

    public static boolean setVideoRateControlId(Context context, int value) {
        return putIntPref(context, videoRateControlId, value);
    }

    /**
     * Must be read with getIntPref, because the value is a real int.
     */
    public static int getVideoRateControlId(Context context, int defaultValue) {
        return getIntPref(context, videoRateControlId, defaultValue);
    }

    /**
     * Key for the floating screenshot switch.
     */
    private static String floatScreenShotOpen = "is_float_sreen_shot_open";

    public static boolean setFloatScreenShotOpen(Context context, boolean open) {
        String ofString = open + "";
        return putStringPref(context, floatScreenShotOpen, ofString);
    }

    public static boolean isFloatScreenShotOpen(Context context) {
        boolean result = false;
        try {
            String stop = getStringPref(context, floatScreenShotOpen);
            if ("".equals(stop)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(stop);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Height stored as decimal text under the key spelled small_view_hight.
     */
    private static String smallViewHeight = "small_view_hight";

    public static boolean setSmallViewHeight(Context context, int num) {
        return putStringPref(context, smallViewHeight, num + "");
    }

    /**
     * 0 when unset or unparsable.
     */
    public static int getSmallViewHeight(Context context) {
        int result = 0;
        try {
            String view = getStringPref(context, smallViewHeight);
            if (view != null && !view.equals("")) {
                result = Integer.valueOf(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Key for the floating group view height.
     */
    private static String floatGroupViewHeight = "float_group_view_hight";

    public static boolean setFloatGroupViewHeight(Context context, int num) {
        return putStringPref(context, floatGroupViewHeight, num + "");
    }

    /**
     * 420 is used when nothing is stored and when parsing fails.
     */
    public static int getFloatGroupViewHeight(Context context) {
        int result = 420;
        try {
            String view = getStringPref(context, floatGroupViewHeight);
            if (view != null && !view.equals("")) {
                result = Integer.valueOf(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 420;
        }
        return result;
    }

    /**
     * Stores the text as given. A null value is passed straight to putStringPref.
     */
    public static boolean setSelfExportSizeTestValue(Context context, String testValue) {
        return putStringPref(context, "self_export_size_test_value", testValue);
    }

    /**
     * Because getStringPref returns "" for a missing key, the null start value is normally
     * replaced.
     */
    public static String getSelfExportSizeTestValue(Context context) {
        String value = null;
        try {
            value = getStringPref(context, "self_export_size_test_value");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Appending "" turns a null date into the text "null".
     */
    public static boolean setFirstRunLoginDate(Context context, String date) {
        return putStringPref(context, "first_run_app_login_date_flag", date + "");
    }

    /**
     * An empty or missing value gives the caller's default. getStringPref handles its own
     * exceptions, so no catch is needed here.
     */
    public static String getFirstRunLoginDateOr(Context context, String defaultValue) {
        String dateStr = getStringPref(context, "first_run_app_login_date_flag");
        if (dateStr == null || dateStr.length() == 0) {
            dateStr = defaultValue;
        }
        return dateStr;
    }

    /**
     * Option stored as decimal text.
     */
    public static boolean setPhotoOption(Context context, int key) {
        return putStringPref(context, "set_photo_option", key + "");
    }

    /**
     * 0 when unset or not a number.
     */
    public static int getPhotoOption(Context context) {
        int result = 0;
        try {
            String rate = getStringPref(context, "set_photo_option");
            if (rate != null && !rate.equals("")) {
                result = Integer.parseInt(rate);
            } else {
                result = 0;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;

    }

    /**
     * Stored as decimal text under set_quality_option.
     */
    public static boolean setQualityOption(Context context, int key) {
        return putStringPref(context, "set_quality_option", key + "");
    }

    /**
     * Speed stored as decimal text.
     */
    public static boolean setFfSpeed(Context context, int key) {
        return putStringPref(context, "set_ff_speed", key + "");
    }

    /**
     * 0 when unset or not a number.
     */
    public static int getFfSpeed(Context context) {
        int result = 0;
        try {
            String rate = getStringPref(context, "set_ff_speed");
            if (rate != null && !rate.equals("")) {
                result = Integer.parseInt(rate);
            } else {
                result = 0;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Sort type stored as decimal text.
     */
    public static boolean setSortType(Context context, int key) {
        return putStringPref(context, "sort_type", key + "");
    }

    public static int getSortType(Context context) {
        int result = 0;
        try {
            String rate = getStringPref(context, "sort_type");
            if (rate != null && !rate.equals("")) {
                result = Integer.parseInt(rate);
            } else {
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Unset text gives defType, and parse failures also give defType.
     */
    public static int getExportType(Context context, int defType) {
        int result = 0;
        try {
            String exType = getStringPref(context, "export_type");
            if (exType != null && !exType.equals("")) {
                result = Integer.valueOf(exType);
            } else {
                result = defType;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = defType;
        }
        return result;
    }

    /**
     * Stored as decimal text under fore_bg_export_check_flag.
     */
    public static boolean setForeBgExportCheckFlag(Context context, int key) {
        return putStringPref(context, "fore_bg_export_check_flag", key + "");
    }

    /**
     * Same parse-or-default pattern as getVideoBackground.
     */
    public static int getForeBgExportCheckFlag(Context context, int defaultValue) {
        int result = defaultValue;
        try {
            String ofString = getStringPref(context, "fore_bg_export_check_flag");
            if (ofString != null) {
                if (!ofString.equals("")) {
                    result = Integer.valueOf(ofString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * Shows the tip on the first two calls only. Stored "" gives 0, so it returns true and stores
     * "1". Then 1 returns true and stores "2". Then 2 returns false and writes nothing.
     */
    public static boolean shouldShowDragAxisTip(Context context) {
        String count = getStringPref(context, "preview_trim_add_drag_axis_flag");
        int counter = 0;
        try {
            // Unparsable stored text restarts the count at 0, so the tip shows again and "1"
            // overwrites the bad value.
            counter = count.equals("") ? 0 : Integer.parseInt(count);
        } catch (Exception e) {
            counter = 0;
        }
        boolean result = counter < 2;
        if (result) {
            // Pre-increment stores the new count, so the stored value is the number of times the
            // tip has been shown.
            putStringPref(context, "preview_trim_add_drag_axis_flag", "" + (++counter));
        }
        return result;
    }

    //export evaluate tips
    public static boolean setExportEvaluateTips(Context context, int num) {
        return putStringPref(context, "export_evaluate_tips", num + "");
    }

    /**
     * Three outcomes: unset gives -1, a stored -1 gives 0, and any other stored number is returned
     * as is. A parse failure also gives 0.
     */
    public static int getExportEvaluateTips(Context context) {
        int result = 0;
        try {
            String num = getStringPref(context, "export_evaluate_tips");
            if ("".equals(num)) {
                result = -1;
            } else {
                result = Integer.parseInt(num);
                if (result == -1) {
                    result = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    /**
     * Stored -1 means never show. Unset stores 0 and shows at once. Otherwise the count goes up
     * and the tip shows on multiples of 5: stored 4 becomes 5 and returns true, stored 5 becomes 6
     * and returns false.
     */
    public static boolean shouldShowEvaluateTip(Context context) {
        try {
            String exp = getStringPref(context, "export_evaluate_tips");
            if ("".equals(exp)) {
                setExportEvaluateTips(context, 0);
                return true;
            }
            int count = Integer.parseInt(exp);
            if (count == -1) {
                return false;
            } else {
                count++;
                setExportEvaluateTips(context, count);
                // The count is written back before the test, so each call advances the cycle
                // whether or not the tip shows.
                return (count % 5 == 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure, such as non-numeric stored text, shows the tip and leaves the stored
            // value unchanged.
            return true;
        }
    }

    /**
     * Kept only in memory and never written to preferences, so it starts as false in each new
     * process.
     */
    private static AtomicBoolean proFlag = new AtomicBoolean(false);

    /**
     * The context argument is not used; the value comes only from the in-memory flag.
     */
    public static boolean isProFlagSet(Context context) {
        return proFlag.get();
    }

    /**
     * Changing the flag always posts RecordBtnUpdateEvent, so subscribers refresh even when the
     * value did not change.
     */
    public static void setProFlag(Context context, boolean value) {
        proFlag.set(value);
        // ready becomes true only when the flag is turned on after FloatWindowManager.inited is
        // already set. Turning the flag off does not clear ready.
        if (value && FloatWindowManager.inited) {
            setReady(true);
        }
        EventBus.getDefault().post(new RecordBtnUpdateEvent());
    }

    /**
     * In-memory readiness flag, set here by setProFlag or directly through setReady.
     */
    private static AtomicBoolean ready = new AtomicBoolean(false);

    public static boolean isReady() {
        return ready.get();
    }

    public static void setReady(boolean isReady) {
        ready.set(isReady);
    }

    public static boolean isProReady() {
        // Passes null because isProFlagSet ignores its context.
        return isProFlagSet(null);
    }

    /**
     * Shows the tip only once: the first call stores "1" and returns true, and later calls read 1
     * and return false.
     */
    public static boolean shouldShowGlobalSettingTip(Context context) {
        String count = getStringPref(context, "click_globalSetting_with_flag");
        int counter = 0;
        try {
            counter = count.equals("") ? 0 : Integer.parseInt(count);
        } catch (Exception e) {
            counter = 0;
        }
        Logger.info("Prefs", "pop count=" + counter);
        boolean result = counter < 1;
        if (result) {
            putStringPref(context, "click_globalSetting_with_flag", "" + (++counter));
        }
        return result;
    }

    /**
     * Same single-show counter as shouldShowGlobalSettingTip, under a separate key.
     */
    public static boolean shouldShowFastSettingTip(Context context) {
        String count = getStringPref(context, "click_fastSetting_with_flag");
        int counter = 0;
        try {
            counter = count.equals("") ? 0 : Integer.parseInt(count);
        } catch (Exception e) {
            counter = 0;
        }
        Logger.info("Prefs", "pop count=" + counter);
        boolean result = counter < 1;
        if (result) {
            putStringPref(context, "click_fastSetting_with_flag", "" + (++counter));
        }
        return result;
    }

    /**
     * Stored as decimal text under export_float_unallow_tips.
     */
    public static boolean setExportFloatUnallowTips(Context context, int num) {
        return putStringPref(context, "export_float_unallow_tips", num + "");
    }

    /**
     * Writes the counter that shouldShowBackgroundExportTip reads. Storing -1 turns the tip off.
     */
    public static boolean setBackgroundExportTips(Context context, int num) {
        return putStringPref(context, "background_export_tips", num + "");
    }

    // 计数达到5次后才提示，-1表示不再提示
    public static boolean shouldShowBackgroundExportTip(Context context) {
        // Trace from unset: the first call stores 0 and returns false, the next four store 1 to 4
        // and return false, and the call that stores 5 returns true. Every later call keeps
        // returning true until -1 is stored.
        try {
            String exp = getStringPref(context, "background_export_tips");
            if ("".equals(exp)) {
                setBackgroundExportTips(context, 0);
                return false;
            }
            int count = Integer.parseInt(exp);
            if (count == -1) {
                return false;
            } else {
                count++;
                setBackgroundExportTips(context, count);
                return count >= 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Non-numeric stored text hides the tip and leaves the bad value in place.
            return false;
        }
    }

    public static boolean setCheckVideoConfig(Context context, int num) {
        return putStringPref(context, "check_video_config_flag", num + "");
    }

    public static int getCheckVideoConfig(Context context) {
        // -1 is returned when nothing is stored, so callers can tell unset apart from a stored 0.
        int result = -1;
        try {
            String num = getStringPref(context, "check_video_config_flag");
            if (num != null && !num.equals("")) {
                result = Integer.valueOf(num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stored as "true" or "false" text.
     */
    public static boolean setCameraFuncFlag(Context context, boolean flag) {
        return putStringPref(context, "enable_camera_func_flag", flag + "");
    }

    /**
     * Off unless the text "true" is stored.
     */
    public static boolean isCameraFuncEnabled(Context context) {
        boolean control = false;
        try {
            String enable = getStringPref(context, "enable_camera_func_flag");
            if ("".equals(enable)) {
                control = false;
            } else {
                control = Boolean.parseBoolean(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            control = false;
        }
        return control;
    }

    /**
     * Only acts when the camera function is enabled. Otherwise FloatWindowManager.inited is left
     * as it is.
     */
    public static void updateCameraSetting(Context context) {
        if (isCameraFuncEnabled(context)) {
            // Overwrites FloatWindowManager.inited with the result of showCameraPreview.
            // setProFlag checks that same flag before setting ready.
            FloatWindowManager.inited = FloatWindowManager.showCameraPreview(context.getApplicationContext());
        }
    }

    /**
     * The annotation silences the lint warning for calling commit instead of apply.
     */
    @SuppressLint("ApplySharedPref")
    public static void setWaterFlag(Context context, boolean flag) {
        try {
            // "water" is stored as a real boolean, so it must be read with getBoolean, as
            // getWaterFlag does.
            SharedPreferences.Editor editor = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE).edit();
            editor.putBoolean("water", flag);
            editor.commit();
        } catch (Throwable e) {
            // Catching Throwable also absorbs Errors, not just Exceptions.
            e.printStackTrace();
        }
    }

    /**
     * Returns defaultValue for a missing key and for any failure.
     */
    public static boolean getWaterFlag(Context context, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE).getBoolean(
                    "water", defaultValue);
        } catch (Throwable e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    public static boolean setPrimary(Context context, boolean isPrimary) {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE).edit();
            // Unlike the put helpers above, this returns commit's own success value, and false if
            // an exception occurs.
            result = editor.putBoolean("isPrimary", isPrimary).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Swaps a null context for the application instance. That can still be null if the application
     * object does not exist yet.
     */
    public static Context resolveContext(Context context) {
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        return context;
    }

    /**
     * Stores the position as fractions of the current screen size and the camera sizes as raw
     * ints.
     */
    public static void savePosition(Context context, int x, int y, int cameraW, int cameraH, int cameraBottom) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE).edit();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: x = 540 on a 1080-pixel-wide screen stores 0.5. Multiplying by 1.0f first
            // makes this float division instead of integer division, which would store 0.
            editor.putFloat("posX", x * 1.0f / dm.widthPixels);
            editor.putFloat("posY", y * 1.0f / dm.heightPixels);
            editor.putInt("cameraW", cameraW);
            editor.putInt("cameraH", cameraH);
            editor.putInt("cameraBottom", cameraBottom);
            // apply() writes to disk in the background, and the new values are readable in memory
            // at once.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses savePosition using the display size at read time, so a saved position scales to a
     * different width or height.
     */
    public static int[] getPosition(Context context, int defaultCameraSize) {
        // Index layout: 0 is x, 1 is y, 2 is camera width, 3 is camera height, 4 is camera bottom.
        int[] data = new int[5];
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: a stored 0.5 with a 1920-pixel width gives 960. The cast truncates, so
            // 0.333 × 1080 gives 359. Nothing saved gives 0.
            data[0] = (int) (sharedPreferences
                    .getFloat("posX", 0f) * dm.widthPixels);
            data[1] = (int) (sharedPreferences
                    .getFloat("posY", 0f) * dm.heightPixels);
            data[2] = sharedPreferences.getInt("cameraW", defaultCameraSize);
            data[3] = sharedPreferences.getInt("cameraH", defaultCameraSize);
            // The default bottom is minus 50 dp converted to pixels.
            data[4] = sharedPreferences.getInt("cameraBottom", -VideoCodecUtils.dpToPx(context, 50));
        } catch (Exception e) {
            // Entries not filled before an exception stay at 0 in the returned array.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Stored as "true" or "false" text.
     */
    public static boolean setHwEncoderErr(Context context, boolean isHwEncoderErr) {
        return putStringPref(context, "hw_encoder_err", isHwEncoderErr + "");
    }

    public static boolean isHwEncoderErr(Context context) {
        boolean control = false;
        try {
            String err = getStringPref(context, "hw_encoder_err");
            // parseBoolean returns false for "", so an unset key needs no separate check.
            control = Boolean.parseBoolean(err);
        } catch (Exception e) {
            e.printStackTrace();
            control = false;
        }
        return control;
    }

    /**
     * Stored as "true" or "false" text under hw_encoder_successful.
     */
    public static boolean setHwEncoderSuccessful(Context context, boolean isHwEncoderSuccessful) {
        return putStringPref(context, "hw_encoder_successful", isHwEncoderSuccessful + "");
    }

    /**
     * False for an unset key, since parseBoolean("") is false.
     */
    public static boolean isHwEncoderSuccessful(Context context) {
        boolean control = false;
        try {
            String err = getStringPref(context, "hw_encoder_successful");
            control = Boolean.parseBoolean(err);
        } catch (Exception e) {
            e.printStackTrace();
            control = false;
        }
        return control;
    }

    /**
     * Shows once, using the same counter pattern as shouldShowGlobalSettingTip.
     */
    public static boolean shouldShowGifGuru(Context context) {
        String count = getStringPref(context, "show_gifguru_mystudio");
        int counter = 0;
        try {
            counter = count.equals("") ? 0 : Integer.parseInt(count);
        } catch (Exception e) {
            counter = 0;
        }
        Logger.info("Prefs", "pop count=" + counter);
        boolean result = counter < 1;
        if (result) {
            putStringPref(context, "show_gifguru_mystudio", "" + (++counter));
        }
        return result;
    }

    /**
     * Shows on the first two calls, like shouldShowDragAxisTip.
     */
    public static boolean shouldShowSpeedPreviewTip(Context context) {
        String count = getStringPref(context, "editor_clip_show_video_speed_preview_tip_flag");
        int counter = 0;
        try {
            counter = count.equals("") ? 0 : Integer.parseInt(count);
        } catch (Exception e) {
            counter = 0;
        }
        Logger.info("Prefs", "pop count=" + counter);
        boolean result = counter < 2;
        if (result) {
            putStringPref(context, "editor_clip_show_video_speed_preview_tip_flag", "" + (++counter));
        }
        return result;
    }

    /**
     * Shows on the first two calls, counted under click_to_video_mute_flag.
     */
    public static boolean shouldShowClickToMuteTip(Context context) {
        String count = getStringPref(context, "click_to_video_mute_flag");
        int counter = 0;
        try {
            counter = count.equals("") ? 0 : Integer.parseInt(count);
        } catch (Exception e) {
            counter = 0;
        }
        Logger.info("Prefs", "pop count=" + counter);
        boolean result = counter < 2;
        if (result) {
            putStringPref(context, "click_to_video_mute_flag", "" + (++counter));
        }
        return result;
    }

    /**
     * Shows once, counted under config_filter_select_a_clip_flag.
     */
    public static boolean shouldShowSelectClipTip(Context context) {
        String count = getStringPref(context, "config_filter_select_a_clip_flag");
        int counter = 0;
        try {
            counter = count.equals("") ? 0 : Integer.parseInt(count);
        } catch (Exception e) {
            counter = 0;
        }
        Logger.info("Prefs", "pop count=" + counter);
        boolean result = counter < 1;
        if (result) {
            putStringPref(context, "config_filter_select_a_clip_flag", "" + (++counter));
        }
        return result;
    }

    /**
     * Returns true whatever putStringPref reports.
     */
    public static boolean setVoiceTipFlag(Context context, boolean setTipFlag) {
        putStringPref(context, "set_voice_v2_tip_flag", setTipFlag + "");
        return true;
    }

    /**
     * The tip shows until "false" or some other non-"true" text is stored. Unset and failure both
     * return true.
     */
    public static boolean shouldShowVoiceTip(Context context) {
        try {
            String dataTip = getStringPref(context, "set_voice_v2_tip_flag");
            if (dataTip == null || dataTip.equals("")) {
                return true;
            } else {
                return Boolean.parseBoolean(dataTip);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Stored as "true" or "false" text.
     */
    public static boolean setNewTextTipFlag(Context context, boolean setTipFlag) {
        return putStringPref(context, "set_new_text_v2_tip_flag", setTipFlag + "");
    }

    /**
     * Same rule as shouldShowVoiceTip: true when unset, otherwise the parsed stored text.
     */
    public static boolean shouldShowNewTextTip(Context context) {
        try {
            String dataTip = getStringPref(context, "set_new_text_v2_tip_flag");
            if (dataTip == null || dataTip.equals("")) {
                return true;
            } else {
                return Boolean.parseBoolean(dataTip);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Stored as "true" or "false" text.
     */
    public static boolean setDraftBoxJsonUp(Context context, boolean flag) {
        return putStringPref(context, "draft_box_json_up_flag", flag + "");
    }

    /**
     * Treats an unset flag as true.
     */
    public static boolean isDraftBoxJsonUp(Context context) {
        try {
            String data = getStringPref(context, "draft_box_json_up_flag");
            if (data == null || data.equals("")) {
                return true;
            } else {
                return Boolean.parseBoolean(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Number stored as text, and 0 when unset or unparsable. No setter for it appears among these
     * methods.
     */
    public static int getWatermarkTheme3dFlag(Context context) {
        int num = 0;
        try {
            String data = getStringPref(context, "watermark_open_theme3d_flag");
            if (data != null && !data.equals("")) {
                num = Integer.parseInt(data);
            } else {
                num = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            num = 0;
        }
        return num;
    }

    /**
     * Same parse-or-zero pattern as getWatermarkTheme3dFlag.
     */
    public static int getFileScanNotificationOpenFlag(Context context) {
        int num = 0;
        try {
            String data = getStringPref(context, "file_scan_notification_open_flag");
            if (data != null && !data.equals("")) {
                num = Integer.parseInt(data);
            } else {
                num = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            num = 0;
        }
        return num;
    }

    /**
     * False unless the text "true" is stored.
     */
    public static boolean isNewThemeDownload(Context context) {
        boolean result = false;
        try {
            String status = getStringPref(context, "new_theme_download");
            if ("".equals(status)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static boolean setNewThemeDownload(Context context, boolean isDownThemeMaterial) {
        return putStringPref(context, "new_theme_download", isDownThemeMaterial + "");
    }

    /**
     * False unless the text "true" is stored.
     */
    public static boolean isNewMultiMusic(Context context) {
        boolean result = false;
        try {
            String status = getStringPref(context, "new_multi_music");
            if ("".equals(status)) {
                result = false;
            } else {
                result = Boolean.parseBoolean(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean setNewMultiMusic(Context context, boolean key) {
        return putStringPref(context, "new_multi_music", key + "");
    }

    /**
     * Stores the given text as is.
     */
    public static boolean setAppRunningFlag(Context context, String flag) {
        return putStringPref(context, "set_app_runing_flag", flag);
    }

    /**
     * Stored as decimal text.
     */
    public static boolean setLiteUnlockerProFlag(Context context, int flag) {
        return putStringPref(context, "lite_unlocker_pro_flag", "" + flag);
    }

    /**
     * A stored number is parsed and returned. When nothing is stored, the value is seeded from a
     * marker file, and any path other than a parsed stored value ends at the final return of 0.
     */
    public static int getLiteUnlockerProFlag(Context context) {
        try {
            String flag = getStringPref(context, "lite_unlocker_pro_flag");
            if (flag != null && !"".equals(flag)) {
                return Integer.parseInt(flag);
            }
            // 未保存过时根据本地标记文件初始化
            if (FileUtil.readIntFromFile(FileManager.getAppBaseDir() + ".lup.dat") == 1) {
                setLiteUnlockerProFlag(context, 1);
            } else {
                setLiteUnlockerProFlag(context, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the stored text, or "" when unset.
     */
    public static String getThemeRecommendMaterialList(Context context) {
        String videoRecommendListStr = null;

        try {
            videoRecommendListStr = getStringPref(context, "theme_recommend_material_list_str");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoRecommendListStr;
    }

    /**
     * Stored as "true" or "false" text.
     */
    public static boolean setSharedToFacebook(Context context, boolean flag) {
        String ofString = flag + "";
        return putStringPref(context, "shared_to_facebook_flag", ofString);
    }

    /**
     * parseBoolean makes an unset key read as false.
     */
    public static boolean isSharedToFacebook(Context context) {
        boolean result = false;
        try {
            String status = getStringPref(context, "shared_to_facebook_flag");
            result = Boolean.parseBoolean(status);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * The key is the prefix plus the clip position. Position 3 gives
     * is_save_music_theme_raw_flag3, so each clip position has its own flag.
     */
    public static boolean setMusicThemeRawFlag(Context context, boolean flag, int clipPostion) {
        String saveMusicThemeRawFlag = "is_save_music_theme_raw_flag";
        String ofString = flag + "";
        return putStringPref(context, (saveMusicThemeRawFlag + clipPostion), ofString);
    }

    /**
     * Must build the key the same way as setMusicThemeRawFlag, or it reads a different entry.
     */
    public static boolean isMusicThemeRawFlag(Context context, int clipPostion) {
        String saveMusicThemeRawFlag = "is_save_music_theme_raw_flag";
        boolean result = false;
        try {
            String status = getStringPref(context, (saveMusicThemeRawFlag + clipPostion));
            // getStringPref returns "" rather than null for a missing key, so isEmpty is called on
            // a real string.
            if (!status.isEmpty()) {
                result = Boolean.parseBoolean(status);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Stores the URI text as given under volumeURI.
     */
    public static boolean setVolumeUri(Context context, String uri) {
        return putStringPref(context, "volumeURI", uri);
    }

    /**
     * The key literal savePtah is shared with getSavePath. Changing it in one place hides any path
     * already saved.
     */
    public static boolean setSavePath(Context context, String path) {
        return putStringPref(context, "savePtah", path);
    }

    /**
     * Falls back to the record_video_save_path string resource when nothing usable is stored.
     */
    public static String getSavePath(Context context) {
        String path = getStringPref(context, "savePtah");
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(path)) {
            return context.getResources().getString(R.string.record_video_save_path);
        }
        return path;
    }

    /**
     * Stored as given under pathName.
     */
    public static boolean setPathName(Context context, String pathName) {
        return putStringPref(context, "pathName", pathName);
    }

    /**
     * Returns "" when no name has been stored.
     */
    public static String getPathName(Context context) {
        return getStringPref(context, "pathName");
    }
}
