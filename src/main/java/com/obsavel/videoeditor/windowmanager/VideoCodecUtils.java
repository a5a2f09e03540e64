/*
 * Picks a video recording resolution that the device's encoders can produce, plus a few context
 * helpers. findEncodersForType collects the encoders for a MIME type, and pickAvcCapabilities
 * takes the AVC encoder with the largest size ranges. selectBestResolution then walks the
 * resolution table from a starting index toward smaller sizes, tests each size with
 * isResolutionSupported, saves the first fit to prefs and posts RecordSettingEvent. The static
 * SparseArrays of profile, level and AAC names are filled by reflection on the first
 * describeProfileLevel call and shared afterwards.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;
import android.util.Range;
import android.util.SparseArray;
import android.util.TypedValue;

import app.util.AppStatusUtil;

import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.event.RecordSettingEvent;
import com.obsavel.videoeditor.storage.StorageUtils;
import com.obsavel.videoeditor.tool.Prefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.obsavel.videoeditor.tool.Logger;

public class VideoCodecUtils {
    static SparseArray<String> aacObjectNames = new SparseArray();
    static SparseArray<String> avcLevelNames = new SparseArray();
    static SparseArray<String> avcProfileNames = new SparseArray();
    /**
     * Equals the length of RESOLUTION_NAMES, which is 6. The table runs from index 0 (largest) to
     * 5 (smallest), matching resolutionName and resolutionSize.
     */
    public static final int RESOLUTION_COUNT;
    public static final String[] RESOLUTION_NAMES = new String[]{"2K", "1080P", "720P", "480P", "360P", "240P"};

    static {
        new SparseArray<String>();
        RESOLUTION_COUNT = RESOLUTION_NAMES.length;
    }

    static MediaCodecInfo[] findEncodersForType(String mime) {
        // Constructor argument 1 is MediaCodecList.ALL_CODECS, so codecs flagged for special use
        // are listed too.
        MediaCodecList codecList = new MediaCodecList(1);
        List<MediaCodecInfo> list = new ArrayList();
        String name = "";
        try {
            MediaCodecInfo[] allCodecs = codecList.getCodecInfos();
            int length = allCodecs.length;
            for (int i = 0; i < length; i++) {
                MediaCodecInfo info = allCodecs[i];
                if (info.isEncoder()) {
                    String[] types = info.getSupportedTypes();
                    if (types.length > 0) {
                        name = types[0];
                        // Only the first supported type of each encoder is checked and logged with
                        // its size ranges. This logging does not affect which codecs are returned.
                        if (name.startsWith("video")) {
                            MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(name);
                            Range videoHeights = cap.getVideoCapabilities().getSupportedHeights();
                            Logger.error(cap.getVideoCapabilities().getSupportedWidths() + "x"
                                    + videoHeights + " name:" + info.getName() + " " + Arrays.toString(types));
                        }
                    } else {
                        Logger.error("encoder codec:" + info.getName() + " " + Arrays.toString(types));
                    }
                    // getCapabilitiesForType throws IllegalArgumentException when the codec does
                    // not support mime. Such encoders are skipped, so the result holds only
                    // encoders that accept mime and may be empty.
                    try {
                        if (info.getCapabilitiesForType(mime) == null) {
                            Logger.error("cap null");
                        } else {
                            list.add(info);
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        } catch (Exception e2) {
            Logger.error(e2);
        }
        return (MediaCodecInfo[]) list.toArray(new MediaCodecInfo[0]);
    }

    /**
     * Returns true only when the saved recording path starts with the path of a volume whose state
     * is not in the unusable list below. An empty save path or no volumes gives false.
     */
    public static boolean isSdCardAvailable(Context context) {
        boolean isSdAvailable = false;
        ArrayList<StorageUtils.StorageVolume> mStorageVolumes = StorageUtils.getVolumes(context);
        String recordSavePath = Prefs.getSavePath(context);
        for (int i = 0; i < mStorageVolumes.size(); i++) {
            StorageUtils.StorageVolume storageVolume = (StorageUtils.StorageVolume) mStorageVolumes.get(i);
            if (!("removed".equals(storageVolume.getState()) || "bad_removal".equals(storageVolume.getState()) || "mounted_ro".equals(storageVolume.getState()) || "checking".equals(storageVolume.getState()) || "ejecting".equals(storageVolume.getState()) || "nofs".equals(storageVolume.getState()) || "unknown".equals(storageVolume.getState()) || "unmounted".equals(storageVolume.getState()) || "unmountable".equals(storageVolume.getState()) || "shared".equals(storageVolume.getState()))) {
                String storagePath = storageVolume.getPath();
                if (!TextUtils.isEmpty(recordSavePath) && recordSavePath.startsWith(storagePath)) {
                    return true;
                }
            }
        }
        return isSdAvailable;
    }

    static String describeProfileLevel(MediaCodecInfo.CodecProfileLevel profileLevel) {
        CharSequence profileName = null;
        CharSequence levelName = null;
        // Fills the names lazily on first use. Later calls reuse the shared static arrays.
        if (avcProfileNames.size() == 0 || avcLevelNames.size() == 0) {
            initProfileLevelNames();
        }
        int index = avcProfileNames.indexOfKey(profileLevel.profile);
        if (index >= 0) {
            profileName = (String) avcProfileNames.valueAt(index);
        }
        index = avcLevelNames.indexOfKey(profileLevel.level);
        if (index >= 0) {
            levelName = (String) avcLevelNames.valueAt(index);
        }
        // Names that are missing fall back to the raw number. For example, a known profile with an
        // unnamed level code gives "AVCProfileHigh-" followed by the level's decimal value.
        return (profileName == null ? String.valueOf(profileLevel.profile) : profileName) + "-" + (levelName == null ? String.valueOf(profileLevel.level) : levelName);
    }

    private static void initProfileLevelNames() {
        for (Field field : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
            // 24 is Modifier.STATIC | Modifier.FINAL. A field passes if it has either modifier;
            // the fields collected are read with getInt(null).
            if ((field.getModifiers() & 24) != 0) {
                String name = field.getName();
                // The name prefix picks the target table, so each constant's int value maps to its
                // field name, and other constants are ignored.
                SparseArray<String> sparseArray = name.startsWith("AVCProfile") ? avcProfileNames : name.startsWith("AVCLevel") ? avcLevelNames : name.startsWith("AACObject") ? aacObjectNames : null;
                if (sparseArray != null) {
                    try {
                        sparseArray.put(field.getInt(null), name);
                    } catch (IllegalAccessException e) {
                    }
                }
            }
        }
    }

    public static int dpToPx(Context context, int dp) {
        // The result is truncated toward zero. For example, 15 dp at density 1.5 gives 22.5,
        // stored as 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void onPlaceholder(Context context, String str, String str2) {
    }

    public static String getLanguageCode(Context mContext) {
        try {
            return mContext.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading the configuration locale throws.
        return "en-US";
    }

    public static void selectBestResolution(Context context, int res, MediaCodecInfo.VideoCapabilities videoCapabilities) {
        // The res argument is replaced by the saved preference, which defaults to index 2 (720P).
        res = Prefs.getVideoResolution(context, 2);
        boolean showWaterMark = UserPrefs.hasWatermark(context);
        boolean show2K = true;
        boolean show1080P = Prefs.getIntPref(context, "record_1080p_float", 0) != 1;
        if (Prefs.getIntPref(context, "RECORD_2K", 0) == 1) {
            show2K = false;
        }
        Boolean isMember = AppStatusUtil.isMember(context);
        // Non-members are moved down from 2K to 1080P unless the RECORD_2K pref is 1. With a
        // watermark, and record_1080p_float not set to 1, they move on to 720P. For example, pref
        // 0 for a watermarked non-member becomes index 2.
        if (res == 0 && show2K && !isMember) {
            res = 1;
        }
        if (res == 1 && showWaterMark && show1080P && !isMember) {
            res = 2;
        }
        int res2 = res;
        // Tries indices from res upward, toward smaller sizes. Index 6 (RESOLUTION_COUNT) falls to
        // the default 720x1280 "720P". Non-organic non-members skip indices below 3. If nothing
        // fits, prefs are left unchanged and no event is posted.
        while (res2 <= RESOLUTION_COUNT) {
            if (!UserPrefs.isNoneOrganicUser(context) || AppStatusUtil.isMember(context) || res2 >= 3) {
                int[] wh = resolutionSize(res2);
                if (isResolutionSupported(context, wh[0], wh[1], videoCapabilities)) {
                    Prefs.setVideoResolution(context, res2);
                    Prefs.setVideoResolutionStr(context, resolutionName(res2));
                    EventBus.getDefault().post(new RecordSettingEvent());
                    return;
                }
            }
            res2++;
        }
    }

    /**
     * Adjusts the portrait size w×h by the saved width/height scale, checks both orientations
     * against the encoder, then aligns and clamps the size and asks isSizeSupported. A scale of 0
     * leaves wF and hF at 0.
     */
    public static boolean isResolutionSupported(Context context, int w, int h, MediaCodecInfo.VideoCapabilities videoCapabilities) {
        Logger.error("before wxh:[" + w + "x" + h + "]");
        int wF = 0;
        int hF = 0;
        float fScale = UserPrefs.getWidthHeightScale(context);
        if (fScale != 0.0f) {
            wF = (int) (((float) w) / fScale);
            hF = (int) (((float) h) * fScale);
        }
        // Odd scaled sizes are rounded down to even, because encoders commonly need even
        // dimensions.
        if ((wF & 1) == 1) {
            wF--;
        }
        if ((hF & 1) == 1) {
            hF--;
        }
        boolean flagHeight = false;
        boolean flagWidth = false;
        Range<Integer> heights = videoCapabilities.getSupportedHeights();
        Range<Integer> widths = videoCapabilities.getSupportedWidths();
        Integer widthLowerD = (Integer) widths.getLower();
        Integer widthUpperD = (Integer) widths.getUpper();
        Integer heightLowerD = (Integer) heights.getLower();
        Integer heightUpperD = (Integer) heights.getUpper();
        Logger.error("after wxh:[" + w + "x" + wF + "]");
        Logger.error("after wxh:[" + hF + "x" + h + "]");
        Logger.error("support H:" + heightLowerD + "~" + heightUpperD);
        Logger.error("support W:" + widthLowerD + "~" + widthUpperD);
        try {
            Range range;
            // Orders the pair so hF is the larger value. getSupportedHeightsFor(hF) and
            // getSupportedWidthsFor(h) throw IllegalArgumentException when that dimension is
            // unsupported, and then flagHeight stays false.
            if (hF < h) {
                int tempWC = Math.max(hF, h);
                int tempHC =  Math.min(hF, h);
                hF = tempWC;
                h = tempHC;
            }
            range = videoCapabilities.getSupportedHeightsFor(hF);
            Range<Integer> rangeWidth = videoCapabilities.getSupportedWidthsFor(h);
            Logger.error("W=" + hF + " support heights is: " + range);
            Logger.error("H=" + h + " support Widths is: " + rangeWidth);
            flagHeight = true;
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.error(t);
        }
        try {
            Range range2;
            // Same check for the second pair, with w made the larger. The method continues if at
            // least one orientation passed.
            if (w < wF) {
                int tempW = Math.max(w, wF);
                int tempWF =  Math.min(w, wF);
                w = tempW;
                wF = tempWF;
            }
            range2 = videoCapabilities.getSupportedHeightsFor(w);
            Range<Integer> rangeWidth2 = videoCapabilities.getSupportedWidthsFor(wF);
            Logger.error("W=" + w + " support heights is: " + range2);
            Logger.error("H=" + wF + " support Widths is: " + rangeWidth2);
            flagWidth = true;
        } catch (Throwable t2) {
            t2.printStackTrace();
            Logger.error(t2);
        }
        if (!flagHeight && !flagWidth) {
            return false;
        }
        if (hF < h) {
            w = Math.max(hF, h);
            h =  Math.min(hF, h);
        }
        int widthAlignment = videoCapabilities.getWidthAlignment();
        int heightAlignment = videoCapabilities.getHeightAlignment();
        // snap the size down to the encoder's alignment, then clamp it into the supported ranges
        int w2 = w / widthAlignment * widthAlignment;
        if (w2 < widthLowerD) {
            w2 = widthLowerD;
        }
        if (w2 > widthUpperD) {
            w2 = widthUpperD;
            h = (int) (((float) w2) * fScale);
        }
        int alignedHeight = h / heightAlignment * heightAlignment;
        if (alignedHeight < heightLowerD) {
            alignedHeight = heightLowerD;
        }
        // The aligned height is raised to the lower height bound, and it is capped at the upper
        // width bound, not the upper height bound, before the final check.
        if (videoCapabilities.isSizeSupported(w2, alignedHeight > widthUpperD ? widthUpperD : alignedHeight)) {
            return true;
        }
        return false;
    }

    /**
     * infos must be non-empty and every entry must support video/avc. Otherwise infos[0] or
     * getCapabilitiesForType throws.
     */
    public static MediaCodecInfo.VideoCapabilities pickAvcCapabilities(MediaCodecInfo[] infos) {
        Range maxW = new Range<>(0, 0);
        Range maxH = new Range<>(0, 0);
        MediaCodecInfo find = infos[0];
        if (infos.length > 1) {
            for (MediaCodecInfo info : infos) {
                String name = info.getName();
                String[] types = info.getSupportedTypes();
                MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType("video/avc");
                if (cap != null) {
                    Range videoWidths = cap.getVideoCapabilities().getSupportedWidths();
                    Range videoHeights = cap.getVideoCapabilities().getSupportedHeights();
                    // Uses >= against maxima that start at 0, so on ties the later codec wins. A
                    // codec replaces the current choice only if both its width and height upper
                    // bounds are at least as large.
                    boolean isResolutionBigger = ((Integer) videoWidths.getUpper()).intValue() >= ((Integer) maxW.getUpper()).intValue();
                    boolean isHeightBigger = ((Integer) videoHeights.getUpper()).intValue() >= ((Integer) maxH.getUpper()).intValue();
                    if (isResolutionBigger && isHeightBigger) {
                        maxW = videoWidths;
                        maxH = videoHeights;
                        find = info;
                        Logger.error("max:" + maxW + "x" + maxH + " name:" + name + " " + Arrays.toString(types));
                    }
                }
            }
        } else {
            Logger.error("only one AVC CODEC:" + maxW + "x" + maxH + " name:" + find.getName());
        }
        return find.getCapabilitiesForType("video/avc").getVideoCapabilities();
    }

    /**
     * Index 2 and any index outside 0 to 5 fall to "720P", keeping it consistent with
     * resolutionSize.
     */
    public static String resolutionName(int index) {
        switch (index) {
            case 0:
                return "2K";
            case 1:
                return "1080P";
            case 3:
                return "480P";
            case 4:
                return "360P";
            case 5:
                return "240P";
            default:
                return "720P";
        }
    }

    /**
     * Returns {width, height} in portrait order. Index 2 and any other unlisted index give
     * 720x1280.
     */
    public static int[] resolutionSize(int index) {
        switch (index) {
            case 0:
                return new int[]{1440, 2560};
            case 1:
                return new int[]{1080, 1920};
            case 3:
                return new int[]{480, 720};
            case 4:
                return new int[]{360, 480};
            case 5:
                return new int[]{240, 360};
            default:
                return new int[]{720, 1280};
        }
    }
}
