/*
 * Static helpers that report device facts to the rest of the app: CPU details parsed from /proc
 * and /sys files or read through a spawned cat process, memory totals, screen sides, locale,
 * network state, camera resolution and package data. Several values are cached in private static
 * fields on first read, where 0 or null means not yet loaded, so later calls skip the system
 * lookup. The five-slot array built by getCpuInfo is reused by getCpuName and getCpuArchitecture.
 * An export counter in the private "export" preferences is seeded once from the highest sequence
 * number found in saved video file names, then incremented by updateExportCount and read by
 * getExportCount. Many lookups catch exceptions and fall back to defaults such as "N/A", 0 or
 * fixed strings instead of throwing.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceUtil {
    static String TAG = "DeviceUtil";
    /**
     * Lazily built cache of parsed /proc/cpuinfo data; once assigned it is returned as is by every
     * later getCpuInfo call.
     */
    private static Object[] cpuInfo = null;
    /**
     * Shared list that the file filter in scanLocalVideoFiles appends matching export file names
     * to; that method returns this same list.
     */
    static List<String> matchedFileNames = new ArrayList<String>();
    /**
     * Cached values below use 0 or null as "not loaded yet", so a lookup that fails or yields the
     * sentinel is retried on the next call.
     */
    private static int versionCode = 0;
    private static String versionName = null;
    private static String androidId = null;
    private static int screenLongSide = 0;
    private static int screenShortSide = 0;

    /**
     * 格式化频率为MHZ GHZ
     */
    private static String formatFrequency(String fre) {
        // The case-insensitive "N/A" check lets callers pass their failure marker straight through
        // unchanged.
        if (fre.equalsIgnoreCase("N/A")) {
            return fre;
        } else {
            try {
                // The input is treated as kHz, the unit of the cpufreq sysfs files, so dividing by
                // 1000 gives MHz; e.g. "800000" gives 800.0 and returns "800MHZ", while "1512000"
                // gives 1512.0, which is at least 1000 and goes to GHz.
                double dd = Double.valueOf(fre.trim()) / 1000;
                if (dd >= 1000) {
                    // 1512.0 MHz becomes 1.512 here, and EaseUtils.roundDouble shapes it before
                    // "GHZ" is appended.
                    return EaseUtils.roundDouble(dd / 1000, 1, 4) + "GHZ";
                } else {
                    return ((int) dd) + "MHZ";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return fre;
            }
        }
    }

    /**
     * 判断是否是指定的系统
     */
    public static boolean isSpecialOS(String specifyOSName) {
        // The http.agent system property is matched case-insensitively as a substring, so "miui"
        // and "MIUI" give the same result; a null property or null argument returns false.
        String agent = System.getProperty("http.agent");
        Logger.info(TAG, "isSpecialOS specifyOSName:" + specifyOSName + " agent:" + agent);
        if (agent != null &&
                specifyOSName != null &&
                agent.toUpperCase().contains(specifyOSName.toUpperCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 通过能否生成缩略图判断视频是否支持
     */
    public static boolean videoIsSupportedOrNot(String filePath) {
        if (filePath == null) {
            return false;
        }
        Logger.info(TAG, "videoIsSupportedOrNot filePath = " + filePath);
        Bitmap bitmap = null;
        try {
            // Support is judged by whether the platform can decode a mini thumbnail frame; a null
            // bitmap or any exception counts as unsupported.
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                Logger.info(TAG, "bitmap is okay");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs even after the true return, so the bitmap is always recycled
            // and only the boolean leaves the method.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        Logger.info(TAG, "bitmap is null");
        return false;
    }

    /**
     * 读取/proc/cpuinfo
     * 0:处理器名，1:架构(ARM/INTEL)，2:ARM版本号，3:特性(neon/atom)，4:核心数
     */
    public static Object[] getCpuInfo() {
        // The array is assigned before parsing, so a failed read still caches it: if the file
        // cannot be opened all five slots stay null, and later calls never retry.
        if (cpuInfo != null)
            return cpuInfo;

        cpuInfo = new Object[5];

        try {
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            String nameProcessor = "Processor";
            String nameFeatures = "Features";
            String nameModel = "model name";
            String nameProcessors = "processor";
            // The core count starts at 0 so the Integer comparison in the "processor" branch has a
            // value to compare against.
            cpuInfo[4] = 0;
            try {
                while (true) {
                    String line = br.readLine();
                    Logger.info("getCpuArchitecture", line);
                    if (line == null) {
                        break;
                    }
                    String[] pairs = line.split(":");
                    // Lines without exactly one key/value split are skipped; e.g. "Features\t:"
                    // with no value splits into one element because trailing empty strings are
                    // dropped.
                    if (pairs.length != 2)
                        continue;

                    String key = pairs[0].trim();
                    String val = pairs[1].trim();

                    // Case-sensitive compareTo keeps "Processor" (the CPU name line) apart from
                    // the lowercase "processor" per-core index lines handled further down.
                    if (key.compareTo(nameProcessor) == 0) {
                        String archName = val;
                        try {
                            String archNumber = "";
                            // For "ARMv7 Processor rev 1 (v7l)" scanning starts just after "ARMv"
                            // and collects the digit run, giving 7; if "ARMv" is absent, indexOf
                            // returns -1 so scanning starts at index 3, and an empty digit run
                            // makes parseInt throw and stores 0.
                            for (int i = val.indexOf("ARMv") + 4; i < val.length(); i++) {
                                String cat = "" + val.charAt(i);
                                if (cat.matches("\\d")) {
                                    archNumber += cat;
                                } else {
                                    break;
                                }
                            }
                            cpuInfo[2] = Integer.parseInt(archNumber);
                        } catch (Exception e) {
                            cpuInfo[2] = 0;
                            e.printStackTrace();
                        }
                        cpuInfo[0] = archName;
                        cpuInfo[1] = "ARM";
                    } else if (key.compareToIgnoreCase(nameFeatures) == 0) {
                        // Only the "neon" feature is recorded; other feature flags leave slot 3
                        // untouched.
                        if (val.contains("neon")) {
                            cpuInfo[3] = "neon";
                        }
                    } else if (key.compareToIgnoreCase(nameModel) == 0) {
                        // An Intel model name overrides slot 1 to "INTEL" and slot 3 to "atom",
                        // even if an ARM line set them earlier.
                        if (val.contains("Intel")) {
                            cpuInfo[1] = "INTEL";
                            cpuInfo[3] = "atom";
                        }
                    } else if (key.compareTo(nameProcessors) == 0) {
                        try {
                            // Core indices are zero-based, so the highest index plus one is the
                            // core count; lines "processor : 0" through "processor : 3" leave 4 in
                            // slot 4.
                            int n = Integer.parseInt(val) + 1;
                            if (n > (Integer) cpuInfo[4]) {
                                cpuInfo[4] = n;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                // Readers are closed in reverse order of creation even when a line throws
                // mid-loop; any exception still reaches the outer catch.
                br.close();
                ir.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int i = 0;
        while (true) {
            if (i >= cpuInfo.length) {
                break;
            }
            Logger.info("DeviceUtil", "DeviceUtil getCpuArchitecture[" + i
                    + "]=" + cpuInfo[i]);
            i++;
        }
        return cpuInfo;
    }

    /**
     * The local variable shadows the static cache; the method always returns the static field,
     * which stays 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        if (DeviceUtil.versionCode == 0) {
            try {
                versionCode = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                DeviceUtil.versionCode = versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DeviceUtil.versionCode;
    }

    /**
     * Same caching pattern as getVersionCode: the static field is returned, and it stays null,
     * forcing a retry, when the lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        if (DeviceUtil.versionName == null) {
            try {
                versionName = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
                DeviceUtil.versionName = versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DeviceUtil.versionName;
    }

    /**
     * 读取CPU名字
     */
    public static String readCpuInfoName() {

        String cpuName = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            // Only the first line is read, which on many ARM kernels is the "Processor" line;
            // split with limit 2 keeps any further colons in the value.
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
                Logger.info("DeviceUtil", "DeviceUtil getCpuName[" + i
                        + "]=" + array[i]);
            }
            // If the first line has no colon followed by whitespace, array has one element and
            // this index throws; the catch turns that, and a null first line, into a null result.
            cpuName = array[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuName;
    }

    public static String getCurrentCpuFreq() {
        String result = "N/A";
        FileReader fr = null;
        try {
            // Reads the current frequency of cpu0 only; on a missing file or read error the result
            // stays "N/A", which formatFrequency passes through.
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            result = text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return formatFrequency(result.trim());
    }

    /**
     * 获取设备品牌和设备的物理信息
     */
    public static String getBrandAndHardware() {
        // Brand and hardware strings are concatenated with no separator between them.
        return new StringBuilder().append(Build.BRAND).append(Build.HARDWARE).toString();
    }

    /**
     * 获取语言()
     */
    public static String getLanguage() {
        // Uses the application instance's configuration, so it needs no Context but reflects the
        // app-wide locale.
        Resources resource = VideoEditorApplication.getInstance().getResources();
        Configuration config = resource.getConfiguration();
        String language = config.locale.getLanguage();
        return language;
    }

    /**
     * Builds three newline-terminated lines, e.g. "opName:X\nnetWork type:wifi\nphone type:GSM\n";
     * a null context returns an empty string.
     */
    public static String getNetworkDetail(Context context) {
        if (context == null) {
            return "";
        }
        String networkDetail = "";
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        //手机网络运营商名称
        String opName = mTelephonyManager.getNetworkOperatorName();
        // An empty operator name is reported as noSimCard.
        if (opName != null && opName.length() != 0) {
            opName = "opName:" + opName + "\n";
        } else {
            opName = "opName:noSimCard\n";
        }
        networkDetail += opName;

        //是否时wifi网络
        String wifiName = "unknow";
        // Wi-Fi takes priority; the mobile radio type is only inspected when no Wi-Fi network is
        // connected.
        if (isWifiConnected(context)) {
            wifiName = "wifi";
        } else {
            int networkType = mTelephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    wifiName = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    wifiName = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    wifiName = "EVDO0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    wifiName = "EVDOA";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    wifiName = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    wifiName = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    wifiName = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    wifiName = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    wifiName = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    wifiName = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    wifiName = "IDEN";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Types not listed above, including newer radio generations, fall through to
                // "unknow".
                default:
                    wifiName = "unknow";
                    break;
            }
        }

        networkDetail += "netWork type:" + wifiName + "\n";
        String phoneTypeName = "unknow";
        int phoneType = mTelephonyManager.getPhoneType();
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneTypeName = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneTypeName = "GSM";
                break;
            // PHONE_TYPE_NONE and any other type leave the initial "unknow" value.
            case TelephonyManager.PHONE_TYPE_NONE:
            default:
                break;
        }
        networkDetail += "phone type:" + phoneTypeName + "\n";
        return networkDetail;
    }

    /**
     * 得到最大CPU频率，格式化为MHZ GHZ
     */
    public static String getMaxCpuFreqFormatted() {
        String result = "N/A";
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            // cpuinfo_max_freq is read by spawning cat and reading its stdout rather than opening
            // the file directly.
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start(); // cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq
            InputStream in = process.getInputStream();
            // Output is gathered in 24-byte chunks; unused buffer bytes are zero and decode to NUL
            // characters, which trim removes because they are below the space character.
            byte[] re = new byte[24];
            result = "";
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // On failure the result is reset to "N/A" because it was set to "" before the process
            // started.
            result = "N/A";
        }
        return formatFrequency(result.trim());
    }

    /*
     * 获取系统最大频率
     */
    public static String getMaxCpuFreq() {
        // Same read as getMaxCpuFreqFormatted, but the trimmed raw kHz text is returned without
        // MHz/GHz formatting.
        String result = "N/A";
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start(); // cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            result = "";
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    /*
     * 获取系统最小频率
     */
    public static String getMinCpuFreq() {
        // Reads cpu0's minimum frequency through cat the same way as the max variants, then
        // formats it to MHz or GHz.
        String result = "N/A";
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"
            };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start(); // cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            result = "";
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return formatFrequency(result.trim());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getCpuCount() {
        try {
            // Counts per-core entries under /sys/devices/system/cpu; the pattern matches "cpu"
            // followed by exactly one digit, so names such as cpufreq or cpuidle are excluded.
            class CpuCoreFileFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuCoreFileFilter());
            // A null listing (unreadable directory) yields 0, whereas an exception yields 1.
            if (files != null) {
                return files.length;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 1;
        }
    }

    public static String getSdkVersion() {
        // Returns the SDK level as the string field Build.VERSION.SDK; getSdkInt gives the same
        // level as an int.
        return Build.VERSION.SDK;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersionName() {
        String versionName = "Android 1.0";
        // Maps API levels 1 to 23 to marketing names; any level above 23 returns "Android 6.0+".
        switch (Build.VERSION.SDK_INT) {
            case 1:
                versionName = "Android 1.0";
                break;
            case 2:
                versionName = "Android 1.1 Petit Four";
                break;
            case 3:
                versionName = "Android 1.5 Cupcake";
                break;
            case 4:
                versionName = "Android 1.6 Donut";
                break;
            case 5:
                versionName = "Android 2.0 Éclair";
                break;
            case 6:
                versionName = "Android 2.0.1 Éclair";
                break;
            case 7:
                versionName = "Android 2.1 Éclair";
                break;
            case 8:
                versionName = "Android 2.2 - 2.2.3 Froyo";
                break;
            case 9:
                versionName = "Android 2.3 - 2.3.2 Gingerbread";
                break;
            case 10:
                versionName = "Android 2.3.3 - 2.3.7 Gingerbread";
                break;
            case 11:
                versionName = "Android 3.0 Honeycomb";
                break;
            case 12:
                versionName = "Android 3.1 Honeycomb";
                break;
            case 13:
                versionName = "Android 3.2 Honeycomb";
                break;
            case 14:
                versionName = "4.0 - 4.0.2 Ice Cream Sandwich";
                break;
            case 15:
                versionName = "Android 4.0.3 - 4.0.4 Ice Cream Sandwich";
                break;
            case 16:
                versionName = "Android 4.1 Jelly Bean";
                break;
            case 17:
                versionName = "Android 4.2 Jelly Bean";
                break;
            case 18:
                versionName = "Android 4.3 Jelly Bean";
                break;
            case 19:
                versionName = "Android 4.4 KitKat";
                break;
            case 20:
                versionName = "Android 4.4W";
                break;
            case 21:
                versionName = "Android 5.0 Lollipop";
                break;
            case 22:
                versionName = "Android 5.1 Lollipop";
                break;
            case 23:
                versionName = "Android 6.0 Marshmallow";
                break;
            default:
                versionName = "Android 6.0+";
                break;
        }

        return versionName;
    }

    public static boolean isTablet(Context context) {
        // Masks the screen size bits and accepts values of 3 or more, i.e. LARGE or XLARGE.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);//Configuration.SCREENLAYOUT_SIZE_LARGE
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        DisplayMetrics mDisplayMetrics = context.getResources()
                .getDisplayMetrics();
        // Width is converted to dp using the current orientation's pixel width; e.g. 1200 px at
        // density 2.0 gives 600 dp, which just passes the 600 threshold.
        float width = mDisplayMetrics.widthPixels / mDisplayMetrics.density;
        Logger.info(TAG, "width=" + mDisplayMetrics.widthPixels
                + "---height=" + mDisplayMetrics.heightPixels + "---density="
                + mDisplayMetrics.density);
        // All three must hold: large screen, at least 600 dp wide and no telephony radio, so a
        // large device with a phone radio is reported as a phone.
        if (xlarge && width >= 600
                && mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            Logger.info(TAG, "this is tablet!");
            return true;
        } else {
            Logger.info(TAG, "this is phone!");
            return false;
        }
    }

    /**
     * 获取当前网络的连接方式
     *
     * @param context 上下文
     * @return true wifi false 其它(2G 3G)
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo[] mNetworkInfos = mConnectivityManager
                        .getAllNetworkInfo();
                if (mNetworkInfos != null) {
                    // Scans every network the ConnectivityManager reports and returns true on the
                    // first one whose type name is "WIFI" and is connected.
                    for (int i = 0; i < mNetworkInfos.length; i++) {
                        if (mNetworkInfos[i].getTypeName().equals("WIFI")
                                && mNetworkInfos[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * The first call, when no count is stored, seeds it from existing export files as highest
     * index + 1 (or 1 if none match); each later call adds 1 to the stored value. E.g. files
     * numbered up to 3 store 4, and the next call stores 5.
     */
    public static void updateExportCount(final Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("export", Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        //仅在没有记录时读取一次本地导出视频文件名称
        int max = 0;
        // The directory scan runs only while the key is absent, so it happens at most until the
        // first successful commit.
        if (!sharedPreferences.contains("export_LocalVideo_count")) {
            List<String> exportLocalVideos = scanLocalVideoFiles(context);
            max = parseMaxExportIndex(exportLocalVideos);
        }
        if (
                !sharedPreferences.contains("export_LocalVideo_count")
                        &&
                        max == 0
                ) {
            editor.putInt("export_LocalVideo_count", 1);
        } else if (
                !sharedPreferences.contains("export_LocalVideo_count")
                        &&
                        max != 0
                ) {
            editor.putInt("export_LocalVideo_count", max + 1);
        } else if (
                sharedPreferences.contains("export_LocalVideo_count")
                ) {
            editor.putInt("export_LocalVideo_count", sharedPreferences.getInt("export_LocalVideo_count", -1) + 1);
        }
        // commit writes synchronously, so the new count is visible to getExportCount as soon as
        // this returns.
        editor.commit();
    }

    private static List<String> scanLocalVideoFiles(final Context context) {
        // The listing's return value is discarded; the filter is run only for its side effect of
        // adding matches to matchedFileNames.
        final File file = new File(FileManager.ensureVideoEditDir(3));

        file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                String fname = file.getName();
                int p = fname.indexOf('.');
                // Names without a dot are rejected before any locale check.
                if (p == -1) {
                    return false;
                } else {
                    // Only zh-CN and zh-TW locales look for their fixed marker text in file names;
                    // any other locale matches nothing, so parseMaxExportIndex returns 0 and the
                    // count is seeded with 1.
                    if (getLocaleCountry(context).equals("zh-CN")) {
                        boolean isExportFileFlag = fname.contains("Nex录屏大师");
                        if (isExportFileFlag) {
                            matchedFileNames.add(fname);
                            return true;
                        }
                    } else if (getLocaleCountry(context).equals("zh-TW")) {
                        boolean isExportFileFlag = fname.contains("樂秀");
                        if (isExportFileFlag) {
                            matchedFileNames.add(fname);
                            return true;
                        }
                    }
                    return false;
                }
            }
        });
        return matchedFileNames;
    }

    public static String getTotalMemoryText(Context context) {
        // Formats the byte total from getTotalMemory with FileUtil.formatFileSize; a failed read
        // yields 0 bytes.
        return FileUtil.formatFileSize(getTotalMemory(context), 1073741824L);
    }

    public static double getTotalMemoryGb(Context context) {
        try {
            // Any exception from FileUtil.toSizeValue is printed and turned into 0.
            return FileUtil.toSizeValue(getTotalMemory(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 初始化屏幕长宽
     */
    public static void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int screenWidth = display.getWidth();
        @SuppressWarnings("deprecation")
        int screenHeight = display.getHeight();
        // Sides are stored by length rather than orientation, e.g. 1080x1920 and 1920x1080 both
        // give long 1920 and short 1080.
        if (screenWidth < screenHeight) {
            screenLongSide = screenHeight;
            screenShortSide = screenWidth;
        } else {
            screenLongSide = screenWidth;
            screenShortSide = screenHeight;
        }
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active network is checked; no active network returns false.
            NetworkInfo mNetworkInfo = connectivity
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 得到AndroidId
     */
    public static String getAndroidId(final Context context) {
        // Cached once non-null; a null result is looked up again on the next call.
        if (androidId == null) {
            androidId = Settings.System.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static int getExportCount(final Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("export", Activity.MODE_PRIVATE);
        int exportCount = 0;
        // With no stored count this reports 1, the same value updateExportCount writes on its
        // first call when no export file matches.
        if (sharedPreferences.contains("export_LocalVideo_count")) {
            exportCount = sharedPreferences.getInt("export_LocalVideo_count", -1);
        } else {
            exportCount = 1;
        }
        return exportCount;
    }


    public static long getTotalMemory(Context context) {
        long m = 0;
        try {
            FileReader localFileReader = null;
            localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8 * 1024);
            // Only the first line of /proc/meminfo is parsed, expected as "MemTotal: 2048000 kB".
            String str = localBufferedReader.readLine();

            String[] arrayOfString = str.split("\\s+");
            for (String num : arrayOfString) {
                Logger.info(str, num + "\t");
            }
            // Whitespace split gives ["MemTotal:", "2048000", "kB"], so 2048000 kB becomes
            // 2097152000 bytes; any parse or read failure leaves 0.
            m = Long.valueOf(arrayOfString[1]) * 1024;
            localBufferedReader.close();

        } catch (Exception localIOException) {

        }
        return m;
    }

    public static String getCpuAbi() {
        String cpuAbi = Build.CPU_ABI;
        Logger.info("DeviceUtil", "Build.CPU_ABI:" + Build.CPU_ABI);
        return cpuAbi;
    }

    public static String getCpuName() {
        // Preference order: the parsed cpuinfo name, then Build.CPU_ABI, then the fixed "ARMv7"
        // when both are null.
        Object[] cpuInfo = getCpuInfo();
        String cpuName = null;
        if (cpuInfo != null && cpuInfo[0] != null) {
            cpuName = cpuInfo[0].toString();
        } else {
            cpuName = getCpuAbi();
        }
        if (cpuName == null) {
            cpuName = "ARMv7";
        }
        Logger.info("DeviceUtil", "DeviceUtil.getCpuName cpuName:" + cpuName);
        return cpuName;
    }


    /**
     * 解析导出视频文件名集合，分析出最大的序列号
     */
    private static int parseMaxExportIndex(List<String> result) {
        if (result == null || result.size() == 0) {
            return 0;
        }
        int maxCalit = 0;
        int tempIndex = 0;
        for (int i = 0; i < result.size(); i++) {
            // Indices come from the text between the first "第" and the first "部" in each name;
            // e.g. a name containing "第12部" yields 12.
            int startNum = result.get(i).indexOf("第");
            int endNum = result.get(i).indexOf("部");
            // At least one character must lie between the two markers; a reversed or adjacent pair
            // is skipped.
            if (startNum >= 0 && endNum > startNum + 1) {
                String intStr = result.get(i).substring(startNum + 1, endNum);
                // Reset before parsing so a non-numeric substring counts as 0 rather than reusing
                // the previous file's index.
                tempIndex = 0;
                try {
                    tempIndex = Integer.valueOf(intStr);
                } catch (Exception e) {

                }
                if (maxCalit < tempIndex) {
                    maxCalit = tempIndex;
                }
            }
        }
        return maxCalit;
    }

    /**
     * 获取相机最大分辨率
     */
    public static int[] getCameraResolution() {
        //0:宽，1:高，2:是否获取到视频尺寸
        int[] resolution = new int[5];
        // Starts from the app's stored screen size, which is returned unchanged when there is no
        // camera or it cannot be opened; slot 2 is set to 1 only when video sizes were found.
        resolution[0] = VideoEditorApplication.screenWidth;
        resolution[1] = VideoEditorApplication.screenHeight;
        if (hasCamera(VideoEditorApplication.getInstance())) {
            Camera mCamera = openCamera();
            if (mCamera != null) {
                try {
                    Camera.Parameters params = mCamera.getParameters();
                    List<Camera.Size> sizeList = params.getSupportedVideoSizes();
                    if (sizeList == null || sizeList.size() == 0) {
                        //尝试获取PreviewSizes

                        List<Camera.Size> previewSizeList = params.getSupportedPreviewSizes();
                        if (previewSizeList != null && previewSizeList.size() > 0) {
                            // When no video sizes are reported, preview sizes are sorted with
                            // CameraSizeComparator(-1) and the first entry is used, leaving slot 2
                            // at 0.
                            Collections.sort(previewSizeList, new CameraSizeComparator(-1));
                            resolution[0] = previewSizeList.get(0).width;
                            resolution[1] = previewSizeList.get(0).height;
                        }
                        // The camera is released on every exit path after a successful open,
                        // including the exception path, so the device is not left locked.
                        mCamera.release();
                        return resolution;
                    }
                    resolution[2] = 1;

                    // Video sizes use the same comparator, and the first element after sorting
                    // becomes the reported width and height.
                    Collections.sort(sizeList, new CameraSizeComparator(-1));

                    resolution[0] = sizeList.get(0).width;
                    resolution[1] = sizeList.get(0).height;
                    mCamera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    mCamera.release();
                }
            }
        }
        return resolution;
    }


    public static String getLocaleCountry(Context context) {
        try {
            if (context == null) {
                Resources resource = VideoEditorApplication.getInstance().getResources();
                Configuration config = resource.getConfiguration();
                // Produces "language-COUNTRY" such as "zh-CN" or "en-US", the form
                // scanLocalVideoFiles compares against; a null context falls back to application
                // resources.
                return config.locale.getLanguage() + "-" + config.locale.getCountry();
            } else {
                Resources resource = context.getResources();
                Configuration config = resource.getConfiguration();
                return config.locale.getLanguage() + "-" + config.locale.getCountry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading the configuration throws; returns whatever tag the application
        // currently holds.
        return VideoEditorApplication.localeTag;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * 获取产品名称
     */
    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context context) {
        try {
            String packgeName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).packageName;
            // Empty or failed lookups fall back to a fixed package name string.
            if (packgeName == null || packgeName.length() == 0) {
                return "recorder.recorder.editor.videomaker";
            }
            return packgeName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "recorder.recorder.editor.videomaker";
    }

    /**
     * 获得屏幕较短边的长度
     */
    public static int getScreenShortSide(Context context) {
        // A zero side triggers initScreenSize; if the display reports 0, the query repeats on each
        // call.
        if (screenShortSide == 0) {
            DeviceUtil.initScreenSize(context);
        }
        return screenShortSide;
    }

    /**
     * 获得屏幕较长边的长度
     */
    public static int getScreenLongSide(Context context) {
        if (screenLongSide == 0) {
            DeviceUtil.initScreenSize(context);
        }
        return screenLongSide;
    }


    public static String getLocaleTag() {
        // Fills the shared application tag once; after that later locale changes are not picked up
        // until the tag is cleared elsewhere.
        if (TextUtils.isEmpty(VideoEditorApplication.localeTag)) {
            Resources resource = VideoEditorApplication.getInstance().getResources();
            Configuration config = resource.getConfiguration();
            VideoEditorApplication.localeTag = config.locale.getLanguage() + "-" + config.locale.getCountry();
        }
        return VideoEditorApplication.localeTag;
    }

    /**
     * 检测设备是否有摄像头
     */
    public static boolean hasCamera(Context context) {
        boolean hasCamera = context
                .getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA);
        return hasCamera;
    }

    public static String getCpuArchitecture() {
        String cpuArchiName = getCpuAbi();
        // An ABI already naming ARM or X86 in any case, e.g. "armeabi-v7a", is returned as is;
        // otherwise cpuinfo data is tried.
        if (cpuArchiName == null || (!cpuArchiName.toUpperCase().contains("ARM")
                && !cpuArchiName.toUpperCase().contains("X86"))) {
            try {
                Object[] cpuInfo = getCpuInfo();
                if (cpuInfo != null && cpuInfo[1] != null) {
                    cpuArchiName = cpuInfo[1].toString();
                }
                // If cpuinfo did not give an ARM architecture, the first cpuinfo line's value is
                // used when it starts with "ARM".
                if (cpuArchiName == null || !cpuArchiName.toUpperCase().contains("ARM")) {
                    String cpuName = readCpuInfoName();
                    if (cpuName != null && cpuName.startsWith("ARM")) {
                        cpuArchiName = cpuName;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result after all fallbacks defaults to "ARM"; a non-null non-ARM value such
            // as "INTEL" is kept.
            if (cpuArchiName == null) {
                cpuArchiName = "ARM";
            }
        }
        Logger.info("DeviceUtil", "DeviceUtil.getCpuArchi cpuArchiName:" + cpuArchiName);
        return cpuArchiName;
    }

    /**
     * 打开摄像头
     */
    public static Camera openCamera() {
        Camera c = null;
        try {
            // Camera.open() with no argument opens the first back-facing camera; the caller owns
            // the instance and must release it.
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    public static DisplayMetrics getRealDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size including areas used by system bars, unlike
        // getMetrics; it needs API level 17 or higher.
        display.getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    //dp转成px
    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dip * scale + 0.5f);
    }

    public static String getAvailableMemoryText(Context context) {
        return FileUtil.formatFileSize(getAvailableMemory(context), 1073741824L);
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // availMem is the system-wide available memory in bytes as reported by ActivityManager.
        return mi.availMem;
    }

}
