/*
 * Stores and reads small per-user settings, counters and timestamps in Android SharedPreferences,
 * mostly in the file "user_info", with image info kept in a separate file "imageinfo". Setters and
 * getters pair up only through literal key strings, and the default given to each getter is the
 * answer until the first write, so changing a key on one side resets the value. Writers end with
 * commit, which writes synchronously, or apply, which writes to disk in the background. Timestamp
 * setters go through putLongPref, and isDateToday reads them back comparing only calendar day and
 * year.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserPrefs {

    /**
     * Single key used by both isNoneOrganicUser and setNoneOrganicUser, so the reader and writer
     * cannot drift apart.
     */
    private static String noneOrganicKey = "user_is_none_organic";

    /**
     * True only when the timestamp last saved by setCurrentStartDate falls on the current calendar
     * day.
     */
    public static boolean isStartDateToday(Context context) {
        return isDateToday(context, "currentStartDate");
    }

    /**
     * Pairs with setShowBuyVipDate; false when nothing was saved.
     */
    public static boolean isShowBuyVipDateToday(Context context) {
        return isDateToday(context, "showBuyVIPDate");
    }

    /**
     * Pairs with setVideoPlayEnd; with no saved timestamp the stored 0 maps to the epoch, so the
     * answer is false.
     */
    public static boolean isVideoPlayEndToday(Context context) {
        return isDateToday(context, "videoPlayEnd");
    }

    /**
     * Defaults to false until setNoneOrganicUser writes the flag.
     */
    public static boolean isNoneOrganicUser(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean(noneOrganicKey, false);
    }

    /**
     * get if is Buy vip compress
     *
     * @param context
     * @return
     */
    public static boolean isCompressBuy(Context context) {
        // A missing key reads as true, but a null context returns false, so the two defaults
        // differ.
        if (context != null) {
            return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                    .getBoolean("compressBuy", true);
        } else {
            return false;
        }
    }

    /**
     * increment sticker click number
     *
     * @param context
     */
    public static void incrementStickerClickNumber(Context context) {
        Editor sh = null;
        // A missing counter reads as 0, so the first call stores 1, and a stored 4 becomes 5. The
        // write uses apply, which updates the in-memory copy at once, so an immediate
        // getStickerClickNumber in the same process already sees the new value.
        int click = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).getInt("sticker_click_number",
                0) + 1;
        sh = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit();
        sh.putInt("sticker_click_number", click);
        sh.apply();
    }

    /**
     * set image info
     *
     * @param context
     * @param str
     * @param int_value
     */
    public static void setImageInfo(Context context, String str, int int_value) {
        Editor sh = null;
        // Writes to the separate "imageinfo" file, keyed by the caller's string; getImageInfo
        // reads the same file.
        sh = context.getSharedPreferences("imageinfo",
                Context.MODE_PRIVATE).edit();
        sh.putInt(str, int_value);
        // commit writes synchronously before returning; its boolean result is ignored here.
        sh.commit();
    }

    /**
     * set app first run
     *
     * @param context
     * @param is_first_run
     */
    public static void setAppFirstRun(Context context, Boolean is_first_run) {
        Editor sh = null;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        // The "_v2" key is read by isAppFirstRun, which defaults to true.
        sh.putBoolean("is_app_first_run_v2", is_first_run);
        sh.commit();

    }

    /**
     * set v7 md5
     *
     * @param context
     * @param str
     */
    public static void setV7Md5(Context context, String str) {
        Editor sh = null;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        sh.putString("v7_md5", str);
        sh.commit();
    }

    /**
     * set video setting click
     *
     * @param context
     * @param is_first_run
     */
    public static void setClickVideoSetting(Context context, Boolean is_first_run) {
        Editor sh = null;
        // Opened with MODE_MULTI_PROCESS, as isClickVideoSetting is, so both sides use the same
        // mode.
        sh = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS).edit();
        sh.putBoolean("is_click_video_setting", is_first_run);
        sh.commit();
    }

    public static void setFontColorProgress(Context context, int color) {
        Editor sh = null;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        sh.putInt("fontColorProgress", color);
        sh.commit();
    }

    /**
     * is first run
     *
     * @param context
     * @param is_first_run
     */
    public static void setFirstRun(Context context, Boolean is_first_run) {
        Editor sh;
        sh = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        // The key gets the value from DeviceUtil.getVersionCode appended, e.g. 42 gives
        // "is_first_run42", so each new version code starts with its own unset flag and isFirstRun
        // returns true again.
        sh.putBoolean("is_first_run" + DeviceUtil.getVersionCode(context), is_first_run);
        sh.commit();
    }

    public static void setAdShowName(Context context, Boolean is_ad_show) {
        Editor sh;
        // setAdShowName and isAdShowName both open the file in MODE_MULTI_PROCESS; false is read
        // until the first write.
        sh = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS).edit();
        sh.putBoolean("is_ad_show_name", is_ad_show);
        sh.commit();
    }

    public static void setShowDnsToast(Context context, Boolean is_show_dns) {
        Editor sh;
        // getNonNullContext lets this setter accept a null context by falling back to the
        // application context.
        sh = getNonNullContext(context).getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS).edit();
        sh.putBoolean("is_show_dns_toast", is_show_dns);
        sh.apply();
    }

    public static void setThemeHolidayLock(Context context, Boolean is_theme_holiday_lock) {
        Editor sh;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        sh.putBoolean("is_theme_holiday_lock", is_theme_holiday_lock);
        sh.commit();
    }

    /**
     * isfirstrun
     *
     * @param context
     * @return
     */
    public static Boolean isAppFirstRun(Context context) {
        // A missing key reads as true, so the app counts as on its first run until setAppFirstRun
        // stores false.
        Boolean is_first_run = false;
        is_first_run = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE)
                .getBoolean("is_app_first_run_v2", true);
        return is_first_run;
    }

    public static void setMyVideoDataInit(Context context, Boolean is_my_video_data_init) {
        Editor sh = null;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        // Read back by isMyVideoDataInit, which defaults to false.
        sh.putBoolean("my_video_data_is_init", is_my_video_data_init);
        sh.commit();
    }

    public static void setNewUser(Context context, Boolean is_new_user) {
        Editor sh;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        // Read by isNewUser, which defaults to false.
        sh.putBoolean("is_new_user", is_new_user);
        sh.commit();
    }

    /**
     * trimquick first into page
     *
     * @param context
     * @return
     */
    public static Boolean isFirstIntoTrimQuickPage(Context context) {
        // Defaults to true until setFirstIntoTrimQuickPage stores false.
        Boolean is_first_run = false;
        is_first_run = context.getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS)
                .getBoolean("is_first_into_trimquick_page", true);
        return is_first_run;
    }

    /**
     * isfirstrun
     *
     * @param context
     * @return
     */
    public static Boolean isFirstRun(Context context) {
        Boolean is_first_run;
        // Must build the key exactly as setFirstRun does, with the same version code suffix.
        is_first_run = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE)
                .getBoolean("is_first_run" + DeviceUtil.getVersionCode(context), true);
        return is_first_run;
    }

    public static Boolean isAdShowName(Context context) {
        Boolean is_ad_show = false;
        is_ad_show = context.getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS)
                .getBoolean("is_ad_show_name", false);
        return is_ad_show;
    }

    public static Boolean isShowDnsToast(Context context) {
        Boolean is_show_dns = false;
        is_show_dns = getNonNullContext(context).getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS)
                .getBoolean("is_show_dns_toast", false);
        return is_show_dns;
    }

    public static Boolean isAlwaysEnabled(Context context) {
        // Ignores the context and all stored values; the result is always true.
        Boolean is_always_enabled = true;
        return is_always_enabled;
    }

    public static Boolean isMyVideoDataInit(Context context) {
        Boolean is_my_video_data_init = false;
        is_my_video_data_init = context
                .getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean("my_video_data_is_init", false);
        return is_my_video_data_init;
    }

    public static Boolean isNewUser(Context context) {
        Boolean is_new_user = false;
        is_new_user = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE)
                .getBoolean("is_new_user", false);
        return is_new_user;
    }

    /**
     * get the sticker click number
     *
     * @param context
     * @return
     */
    public static int getStickerClickNumber(Context context) {
        // Returns 0 before the first incrementStickerClickNumber.
        return context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).getInt("sticker_click_number", 0);
    }

    public static float getStickerClickSupportValue(Context context) {
        // Defaults to 50 when unset; setStickerClickSupportValue stores a double narrowed to
        // float.
        return context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).getFloat("sticker_click_support_adchannelsflowval", 50);
    }

    public static String getV7Md5(Context context) {
        String str = null;
        str = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).getString("v7_md5", "");
        return str;
    }

    public static float getWidthHeightScale(Context context) {
        float width_height_scale = 0;
        // Returns 0 when never set, so a zero result means no scale has been stored.
        width_height_scale = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).getFloat("width_height_scale", 0f);
        return width_height_scale;
    }


    public static boolean hasWatermark(Context context) {
        boolean flag = false;
        // A null context yields false; otherwise this reads the flag written by setHasWatermark,
        // false by default.
        if (context != null)
            flag = context.getSharedPreferences("user_info",
                    Context.MODE_MULTI_PROCESS).getBoolean(
                    "watermarks", false);
        return flag;
    }

    public static boolean isAdInstalledRecently(Context context) {
        SharedPreferences sh = context.getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        boolean isAdInstall = sh
                .getBoolean("isAdInstall", false);
        long install_time = sh
                .getLong("AdInstallTime", 0);
        // True only if the install flag is set and less than 24 hours (86,400,000 ms) have passed
        // since AdInstallTime; e.g. 23 hours ago gives 82,800,000 ms, so true, while a missing
        // time of 0 gives an elapsed value far above the limit, so false.
        return isAdInstall
                && (System.currentTimeMillis() - install_time) < 24 * 60 * 60 * 1000l;
    }

    public static boolean isDebug(Context context) {
        boolean flag = false;
        // A null context returns false; setDebug writes this key only with a non-null context.
        if (context != null)
            flag = context.getSharedPreferences("user_info",
                    Context.MODE_PRIVATE).getBoolean("debug", false);
        return flag;
    }

    public static void setMaterialLock(Context context, Boolean is_first_run) {
        Editor sh = null;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        sh.putBoolean("material_lock", is_first_run);
        // Records the current time alongside the flag in the same edit, so both values land in one
        // commit.
        sh.putLong("MaterialUnLockedTime", System.currentTimeMillis());
        sh.commit();
    }

    public static void setProDownloadSuccess(Context context, Boolean flag) {
        Editor sh = null;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        sh.putBoolean("videoshow_pro_download_success", flag);
        sh.apply();
    }

    public static int getImageInfo(Context context, String str) {
        // Concatenating with "" turns a null key into the string "null"; a missing key reads as 0.
        return context.getSharedPreferences("imageinfo", Context.MODE_PRIVATE).getInt(
                "" + str, 0);
    }

    public static long getAppIconBadgeTime(Context context) {
        // Returns 0 when no badge time has been stored.
        return context.getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS).getLong("app_icon_badge_time", 0l);
    }

    public static void setMusicFadeFlag(Context context, boolean flag) {
        Editor sh = context.getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS).edit();
        // Must match the key in isMusicFadeFlag character for character; that getter defaults to
        // true.
        sh.putBoolean("edtior_activity_settings_music_fade_flag",
                flag);
        sh.commit();
    }

    public static void setFaceDialogLastTab(Context context, int index) {
        Editor sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        sp.putInt("face_dialog_last_tab", index);
        sp.commit();
    }

    public static void setFirstIntoTrimQuickPage(Context context, Boolean is_first_run) {
        Editor sh;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS).edit();
        // Writes the key isFirstIntoTrimQuickPage reads, with the same MODE_MULTI_PROCESS mode.
        sh.putBoolean("is_first_into_trimquick_page", is_first_run);
        sh.commit();
    }

    public static int getFontColorProgress(Context context) {
        // 1791 is returned until setFontColorProgress stores a value.
        int str = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt(
                "fontColorProgress", 1791);
        return str;
    }

    public static String getFontList(Context context) {
        String str = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(
                "font_list", "");
        return str;
    }

    public static Boolean isAdUrl(Context context) {
        if (context != null) {
            // A null context returns false instead of reading setAdUrl's value.
            return context.getSharedPreferences("user_info",
                    Context.MODE_MULTI_PROCESS)
                    .getBoolean("is_ad_url",
                            false);
        } else {
            return false;
        }
    }

    public static Boolean isClickEasyVideo(Context context) {
        Boolean is_first_run = false;
        // False until setClickEasyVideo stores true.
        is_first_run = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE)
                .getBoolean("is_click_easy_video", false);
        return is_first_run;
    }

    public static Boolean isClickVideoSetting(Context context) {
        Boolean is_first_run = false;
        is_first_run = context.getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS)
                .getBoolean("is_click_video_setting", false);
        return is_first_run;
    }

    public static Boolean isGooglePlaySub(Context context) {
        Boolean is_sub = false;
        is_sub = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE)
                .getBoolean("google_play_sub", false);
        return is_sub;
    }

    public static void setAdUrl(Context context, Boolean is_ad_show) {
        Editor sh;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS).edit();
        sh.putBoolean("is_ad_url", is_ad_show);
        sh.commit();
    }

    public static void setHasWatermark(Context context, boolean bool) {
        // Logs the value on every call, even when the null check below skips the write.
        Logger.error("Pref", "putHasWatermarkData:" + bool);
        if (context != null)
            context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS).edit()
                    .putBoolean("watermarks", bool).apply();
    }

    public static void setNoneOrganicUser(Context context, boolean nonOrganic) {
        Editor sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        // Uses apply, so the write goes to disk in the background, while several setters here use
        // commit.
        sh.putBoolean(noneOrganicKey, nonOrganic);
        sh.apply();
    }

    public static void setClickEasyVideo(Context context, Boolean is_first_run) {
        Editor sh;
        sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        sh.putBoolean("is_click_easy_video", is_first_run);
        sh.commit();
    }

    public static void setDebug(Context context, boolean bool) {
        if (context != null)
            context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                    .putBoolean("debug", bool).apply();
    }

    public static boolean isMusicFadeFlag(Context context) {
        // The flag reads true until setMusicFadeFlag stores false.
        return context.getSharedPreferences("user_info",
                Context.MODE_MULTI_PROCESS).getBoolean(
                "edtior_activity_settings_music_fade_flag", true);
    }

    public static void setStickerClickSupportValue(Context context, double val) {
        Editor sh = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        // The double is narrowed to float because SharedPreferences has no double type; e.g. 0.1
        // is stored as the nearest float, about 0.100000001.
        sh.putFloat("sticker_click_support_adchannelsflowval", (float) val);
        sh.apply();
    }

    private static boolean isDateToday(Context context, String record_date) {
        boolean result = false;
        if (context != null) {
            // A missing key gives 0, the epoch instant, which lies far in the past, so the result
            // is false.
            long timestampRecord = context.getSharedPreferences("user_info",
                    Context.MODE_MULTI_PROCESS).getLong(record_date, 0);
            java.util.Date dateRecord = new java.util.Date(timestampRecord);
            Calendar calendarRecord = Calendar.getInstance();
            Calendar calendarNow = Calendar.getInstance();
            // Both calendars use the default time zone from Calendar.getInstance, so "today"
            // follows the device's local midnight; a timestamp from 23:59 yesterday gives a
            // different day-of-year.
            calendarRecord.setTime(dateRecord);
            calendarNow.setTime(new java.util.Date());
            int dayRecord = calendarNow.get(Calendar.DAY_OF_YEAR);
            int dayNow = calendarRecord.get(Calendar.DAY_OF_YEAR);
            int yearRecord = calendarNow.get(Calendar.YEAR);
            int yearNow = calendarRecord.get(Calendar.YEAR);

            // Both day-of-year and year must match; comparing day-of-year alone would treat the
            // same date a year ago as today.
            result = (dayNow == dayRecord && yearRecord == yearNow);
        }
        return result;
    }

    public static void setSortListClick(Context context, boolean flag) {
        Editor sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        sh.putBoolean("sort_list_click",
                flag);
        sh.apply();
    }

    public static Context getNonNullContext(Context context) {
        if (context == null) {
            // Falls back to the application context from VideoEditorApplication, so callers such
            // as setShowDnsToast can pass null.
            context = VideoEditorApplication.getInstance().getApplicationContext();
        }
        return context;
    }

    public static void setRecordTimes(Context context, int count) {
        if (context != null) {
            context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS).edit().putInt("recordTimes", count).apply();
        }
    }

    public static void setVideoPlayEnd(Context context, long videoPayEndTime) {
        // Stored as a timestamp through putLongPref and checked by isVideoPlayEndToday.
        putLongPref(context, "videoPlayEnd", videoPayEndTime);
    }

    public static void setAdvanceEditSortList(Context context, List<Integer> sort_list) {
        Editor sh = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // Gson serializes the list to a JSON array string, e.g. [3, 1, 2] becomes "[3,1,2]".
        sh.putString("advance_edit_sort_list_new", gson.toJson(sort_list));
        sh.commit();
    }

    public static int getResolution(Context context) {
        int resolution = 0;
        if (context != null) {
            // A null context and a missing key both return 0.
            resolution = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("resolution", 0);
        }
        return resolution;
    }

    public static void setVideoGuideVip(Context context, long time) {
        // Stored through putLongPref like the other timestamp setters.
        putLongPref(context, "videoGuideVIP", time);
    }

    public static List<Integer> getAdvanceEditSortList(Context context) {
        List<Integer> sort_list = new ArrayList<>();
        String sort_list_str = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("advance_edit_sort_list_new", null);
        // A missing key yields a new empty list rather than null.
        if (sort_list_str == null) {
            return sort_list;
        }
        Gson gson = new Gson();
        // Parses the JSON written by setAdvanceEditSortList back into a List<Integer>; the
        // anonymous TypeToken keeps the element type, which Gson could not see from List alone. A
        // list saved from null is stored as JSON null and comes back here as null, not as an empty
        // list.
        sort_list = gson.fromJson(
                sort_list_str,
                new TypeToken<List<Integer>>() {
                }.getType());
        return sort_list;
    }

    public static void setShowBuyVipDate(Context context, long videoPayEndTime) {
        putLongPref(context, "showBuyVIPDate", videoPayEndTime);
    }

    public static void setResolution(Context context, int resolution) {
        if (context != null) {
            // A null context skips the write, so getResolution keeps its previous value.
            context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putInt("resolution", resolution).apply();
        }
    }

    public static void setWidthHeightScale(Context context, float width_height_scale) {
        Editor sh = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE).edit();
        // A stored 0 cannot be told apart from "never set" in getWidthHeightScale.
        sh.putFloat("width_height_scale", width_height_scale);
        sh.apply();
    }

    public static void setCurrentStartDate(Context context, long currentStartDateTimestamp) {
        putLongPref(context, "currentStartDate", currentStartDateTimestamp);
    }

    private static void putLongPref(Context context, String key, long value) {
        if (context != null) {
            // The four timestamp setters write through this helper, always with
            // MODE_MULTI_PROCESS, matching the mode isDateToday reads with; a null context drops
            // the write.
            context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS).edit().putLong(key, value).apply();
        }
    }

    public static int getRecordTimes(Context context,int defaultValue) {
        int record_times = 0;
        if (context != null) {
            // With a null context this returns 0, not defaultValue; defaultValue applies only when
            // the key is missing.
            record_times = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS).getInt("recordTimes", defaultValue);
        }
        return record_times;
    }

    public static void setCompressBuy(Context context, boolean bool) {
        // Logs every call, then writes only with a non-null context; isCompressBuy reads this key
        // with default true.
        Logger.error("Pref", "putBuyCompressVip:" + bool);
        if (context != null)
            context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                    .putBoolean("compressBuy", bool).apply();
    }
}
