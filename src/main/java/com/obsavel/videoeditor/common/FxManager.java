/*
 * Hands out the editor's render layers and theme data from one static registry. getFilter builds
 * each filter or transition layer on first request and keeps it in a per-type slot. The theme and
 * subtitle lookups keep one ThemeRenderer per file path in two HashMaps, and the entity builders
 * turn a theme's or subtitle's config.json into FxTitleEntity, FxThemeU3DEntity or TextEntity
 * fields. All callers share the slots, both maps and surfaceWidth/surfaceHeight, so the size
 * should be set before any sized layer is first built, and init empties everything. The remaining
 * helpers map ids to resources, event names and orders, and spread ids over many clips in a seeded
 * random order.
 */
package com.obsavel.videoeditor.common;

import android.content.Context;
import android.graphics.Color;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.entity.TextMaterial;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.SeedUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import app.render.RenderView;
import app.theme.ThemeRenderer;

import hl.productor.fxlib.FxCacheManager;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.FxGlobalState;
import hl.productor.fxlib.FxProgramCache;
import hl.productor.fxlib.FxFileLoader;

import hl.productor.fxlib.effects.MultiCurveFilter;
import hl.productor.fxlib.effects.SaturationCurveFilter;
import hl.productor.fxlib.effects.SepiaLutFilter;
import hl.productor.fxlib.effects.LookupFilter;
import hl.productor.fxlib.effects.FxType0Filter;
import hl.productor.fxlib.effects.DissolveMaskFilter;
import hl.productor.fxlib.effects.FadeToBlackTransition;
import hl.productor.fxlib.effects.EdgeDetectFilter;
import hl.productor.fxlib.effects.ModeFilter;
import hl.productor.fxlib.effects.GrayscaleFilter;
import hl.productor.fxlib.effects.ThemeParticleEffect;
import hl.productor.fxlib.effects.OldTvFilter;
import hl.productor.fxlib.effects.WaveFilter;
import hl.productor.fxlib.effects.BlackWhiteFilter;
import hl.productor.fxlib.effects.EdgeFilter;
import hl.productor.fxlib.effects.U3dSubtitleFx;
import hl.productor.fxlib.effects.MosaicWatermarkFilter;
import hl.productor.fxlib.effects.TextOverlayEffect;
import hl.productor.fxlib.effects.StickerFx;
import hl.productor.fxlib.effects.BrightnessContrastFilter;
import hl.productor.fxlib.effects.HdrFilter;
import hl.productor.fxlib.effects.MetalGradeFilter;
import hl.productor.fxlib.effects.TripleLookupFilter;
import hl.productor.fxlib.effects.BlueTintEffect;
import hl.productor.fxlib.effects.LutVignetteFilter;
import hl.productor.fxlib.effects.ChannelLookupFilter;
import hl.productor.fxlib.effects.GrayscaleFilter2;
import hl.productor.fxlib.effects.RgbCurveFilter;
import hl.productor.fxlib.effects.SepiaFilter2;
import hl.productor.fxlib.effects.PinkTintFilter;
import hl.productor.fxlib.effects.ColorMatrixFilter;
import hl.productor.fxlib.effects.TrailRenderer;
import hl.productor.fxlib.effects.OverlayBlendFilter;
import hl.productor.fxlib.effects.ColorLookupEffect;
import hl.productor.fxlib.effects.WarmToneFilter;
import hl.productor.fxlib.effects.SepiaFilter;
import hl.productor.fxlib.effects.LutFilter;
import hl.productor.fxlib.effects.PencilSketchFilter;
import hl.productor.fxlib.effects.EmbossFilter;
import hl.productor.fxlib.effects.FilmEffect;
import hl.productor.fxlib.effects.CurveLutFilter;
import hl.productor.fxlib.effects.RgbCurveFilter2;
import hl.productor.fxlib.effects.FadeToWhiteTransition;
import hl.productor.fxlib.effects.AngleWipeFilter;
import hl.productor.fxlib.effects.RadialWipeTransition;
import hl.productor.fxlib.effects.ScrollWipeTransition;
import hl.productor.fxlib.effects.DissolveMosaicFilter;
import hl.productor.fxlib.effects.TextSubtitleFx;
import hl.productor.fxlib.effects.SaturationLutFilter;
import hl.productor.fxlib.effects.VignetteFilter;
import hl.productor.fxlib.effects.VignetteCurveFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * Every member is static, so all callers in the process share one set of layer slots, one pair of
 * renderer caches and one surface size.
 */
public class FxManager {
    /**
     * One slot per numeric effect type, filled lazily by getFilter and cleared by initEnvir. Where
     * a slot has a word name, such as georgiaFilter for type 8, the word matches the event names
     * getFxInfo returns for that same type number. The declared class is what the slot actually
     * holds.
     */
    static FxType0Filter fxType0Filter;
    static GrayscaleFilter fxType1Filter;
    static BlackWhiteFilter fxType2Filter;
    static EdgeFilter fxType3Filter;
    static TextOverlayEffect fxType4Filter;
    static StickerFx fxType5Filter;
    /**
     * Type 21 gets its own StickerFx, separate from the one shared by types 5, 20 and 48 in
     * fxType5Filter, so changes made to one do not show in the other.
     */
    static StickerFx fxType21Filter;
    static ThemeParticleEffect fxType22Filter;
    static DissolveMaskFilter fxType12Filter;
    static FadeToBlackTransition fxType13Filter;
    static EdgeDetectFilter fxType18Filter;
    static ModeFilter fxType19Filter;
    static OldTvFilter fxType27Filter;
    static WaveFilter fxType29Filter;
    static U3dSubtitleFx fxType47Filter;
    static MosaicWatermarkFilter fxType49Filter;
    static SepiaFilter sepiaFilter;
    static PencilSketchFilter sketchFilter;
    static BrightnessContrastFilter georgiaFilter;
    static WarmToneFilter saharaFilter;
    static ColorMatrixFilter polaroidFilter;
    static OverlayBlendFilter rechoFilter;
    static GrayscaleFilter2 monochromeFilter;
    static LookupFilter lookupFilter;
    static VignetteFilter vignetteFilter;
    static RgbCurveFilter2 toneCurveFilter;
    static PinkTintFilter pinkFilter;
    static BlueTintEffect japanStyleFilter;
    static SepiaFilter2 oldPhotoFilter;
    static EmbossFilter standardEmbossFilter;
    static HdrFilter hdrFilter;
    static RgbCurveFilter nashvilleFilter;
    static ChannelLookupFilter lordKevinFilter;
    static LookupFilter fx1977Filter;
    static VignetteFilter xproIIFilter;
    static VignetteCurveFilter waldenFilter;
    static LutVignetteFilter lomoFilter;
    static SaturationLutFilter valenciaFilter;
    static MultiCurveFilter amaroFilter;
    static TripleLookupFilter hudsonFilter;
    static ColorLookupEffect riseFilter;
    static LutFilter sierraFilter;
    static SaturationCurveFilter brannanFilter;
    static SepiaLutFilter earlybirdFilter;
    static FilmEffect sutroFilter;
    static CurveLutFilter toasterFilter;
    static MetalGradeFilter hefeFilter;
    /**
     * These TrailRenderer slots are not built with new. getFilter loads each from a raw resource
     * through shaderLoader. shanbaiTransition and shanbaiTransition2 load the same resource as two
     * separate instances, and so do flashBlackTransition and flashBlackTransition2.
     */
    static TrailRenderer rawRetroFilter;
    static TrailRenderer rawSepiaFilter;
    static TrailRenderer rawSketchFilter;
    static TrailRenderer rawGeorgiaFilter;
    static TrailRenderer rawPolaroidFilter;
    static TrailRenderer rawSaharaFilter;
    static TrailRenderer billboardTransition;
    static TrailRenderer shanbaiTransition;
    static TrailRenderer shanbaiTransition2;
    static TrailRenderer flashBlackTransition;
    static TrailRenderer flashBlackTransition2;
    static TrailRenderer slideLrTransition;
    static TrailRenderer slideRlTransition;
    static TrailRenderer zoomInTransition;
    static TrailRenderer dissolveTransition;
    /**
     * Transition slots built in code. trans2003Filter serves both type 2003 and type 2013, so
     * those two types hand back the same object.
     */
    static FadeToWhiteTransition trans2001Filter;
    static AngleWipeFilter trans2003Filter;
    static RadialWipeTransition trans2012Filter;
    static ScrollWipeTransition trans2014Filter;
    static DissolveMosaicFilter trans2015Filter;
    static TextSubtitleFx trans2016Filter;
    /**
     * Maps a theme file path to the renderer ThemeRenderer.create made for it. It is created on
     * first use, emptied by clearAllFx, and kept by initEnvir.
     */
    static HashMap<String, ThemeRenderer> fxCache;
    /**
     * Shared by getSubtitleFxAspectFromU3dPath and getSubtitleFxFromU3dPath, so a path cached by
     * either one is returned by both. A key with a null value marks a path whose create call did
     * not finish.
     */
    static HashMap<String, ThemeRenderer> subtitleFxCache;
    /**
     * Created by the first getFilter call and never reset, not even by init. It is needed only for
     * the raw-resource cases.
     */
    static FxFileLoader shaderLoader;
    /**
     * Written by setSurfaceSize, or copied from RenderView.outputWidth/outputHeight when getFilter
     * needs a size and finds a value below 1. The aspect snapping in both U3D lookups divides
     * these two.
     */
    public static int surfaceWidth;
    public static int surfaceHeight;

    /**
     * Returns the cached subtitle renderer for an existing, non-empty path, or makes one at the
     * snapped surface aspect with the given mode. It returns null for a null, empty or missing
     * path. A cached renderer whose aspect no longer matches the current surface is updated in
     * place rather than rebuilt, so one object per path follows surface size changes.
     */
    public static ThemeRenderer getSubtitleFxAspectFromU3dPath(String path, int mode) {
        ThemeRenderer effect = null;
        if (path != null && path.length() > 0 && FileUtil.fileExists(path)) {
            if (subtitleFxCache == null) {
                subtitleFxCache = new HashMap<>();
            }
            // Snap the surface ratio to the nearest supported aspect
            float ratio = (float) surfaceWidth / surfaceHeight;
            float aspect;
            // For example, 720x1280 gives 0.5625, which is below 0.64285713, so the aspect is
            // 0.5625. 1080x1080 gives 1.0, which falls in the third band, so the aspect is 1.0. A
            // surfaceHeight of 0 makes the float division give Infinity or NaN; both fail every
            // test and end at 1.7777778.
            if (ratio < 0.64285713F) {
                aspect = 0.5625F;
            } else if (ratio < 0.9F) {
                aspect = 0.75F;
            } else if (ratio <= 1.1111112F) {
                aspect = 1.0F;
            } else if (ratio <= 1.5555556F) {
                aspect = 1.3333334F;
            } else {
                aspect = 1.7777778F;
            }
            if (subtitleFxCache.containsKey(path)) {
                effect = subtitleFxCache.get(path);
                // Float inequality is enough here because both sides come from the same five
                // constants. The log line only records the change; setAspect is what makes the
                // cached instance render at the new ratio.
                if (effect != null && effect.getAspect() != aspect) {
                    Logger.error("xxw",
                            "xxw getSubtitleFxAspectFromU3dPath() aspect: " + aspect + " | " + effect.getAspect());
                    effect.setAspect(aspect);
                }
            } else {
                // The key is put in with a null value before create runs. If create throws, the
                // key stays with null, and later calls go through the containsKey branch and
                // return null without trying again until clearSubtitleFxFromU3dPath or
                // clearAllSubtitleFx removes it.
                subtitleFxCache.put(path, null);
                effect = ThemeRenderer.create(path, aspect, mode);
                subtitleFxCache.put(path, effect);
            }
        }
        return effect;
    }

    /**
     * Same lookup and aspect snapping as the subtitle variant, but it uses fxCache and always
     * creates with mode 0. No placeholder is stored before create, so a create that throws leaves
     * no key and the next call tries again. It returns null for a null, empty or missing path.
     */
    public static ThemeRenderer getFxFromU3dPath(String path) {
        ThemeRenderer effect;
        if (path != null && path.length() > 0 && FileUtil.fileExists(path)) {
            if (fxCache == null) {
                fxCache = new HashMap<>();
            }
            // Snap the surface ratio to the nearest supported aspect
            float ratio = (float) surfaceWidth / surfaceHeight;
            float aspect;
            // For a 1440x1080 surface the ratio is 1.3333, which is above 1.1111112 and at most
            // 1.5555556, so the aspect is 1.3333334. A 1920x1080 surface gives 1.7778, which
            // passes every band and lands on 1.7777778.
            if (ratio < 0.64285713F) {
                aspect = 0.5625F;
            } else if (ratio < 0.9F) {
                aspect = 0.75F;
            } else if (ratio <= 1.1111112F) {
                aspect = 1.0F;
            } else if (ratio <= 1.5555556F) {
                aspect = 1.3333334F;
            } else {
                aspect = 1.7777778F;
            }
            if (fxCache.containsKey(path)) {
                effect = fxCache.get(path);
                if (effect != null && effect.getAspect() != aspect) {
                    Logger.error("xxw",
                            "xxw getFxFromU3dPath() aspect: " + aspect + " | " + effect.getAspect());
                    effect.setAspect(aspect);
                }
            } else {
                // Whatever create returns is stored, even null, so a null result is cached and
                // returned on later calls for the same path.
                effect = ThemeRenderer.create(path, aspect, 0);
                fxCache.put(path, effect);
            }
        } else {
            effect = null;
        }
        return effect;
    }

    /**
     * Full reset. Local slots are dropped first, then the library's cache, program cache and
     * global state are cleared, and last both path-keyed renderer maps are released and emptied.
     * After this every getFilter or U3D lookup builds a fresh object. shaderLoader and the surface
     * size are kept.
     */
    public static void init() {
        Logger.info("ClearVideoPath", "FxManager.init");
        initEnvir();
        FxCacheManager.release();
        FxProgramCache.release();
        FxGlobalState.reset();
        clearAllFx();
        clearAllSubtitleFx();
    }

    /**
     * Drops every getFilter slot so the next request builds a new layer. Only fxType4Filter,
     * fxType5Filter, trans2016Filter and fxType22Filter get release() before being dropped; every
     * other slot, fxType21Filter and fxType47Filter included, is just set to null. fxCache,
     * subtitleFxCache and shaderLoader are left as they are.
     */
    public static void initEnvir() {
        Logger.info("FxManager", "FxManager.initEnvir~");
        fxType0Filter = null;
        fxType2Filter = null;
        fxType3Filter = null;
        fxType1Filter = null;
        if (fxType4Filter != null) {
            fxType4Filter.release();
        }
        fxType4Filter = null;
        if (fxType5Filter != null) {
            fxType5Filter.release();
        }
        fxType5Filter = null;
        if (trans2016Filter != null) {
            trans2016Filter.release();
        }
        trans2016Filter = null;
        fxType47Filter = null;
        // fxType22Filter is read through a StickerFx-typed local only to call release() on it when
        // it is non-null.
        StickerFx sizedFilter = fxType22Filter;
        if (sizedFilter != null) {
            sizedFilter.release();
        }
        fxType22Filter = null;
        sepiaFilter = null;
        sketchFilter = null;
        georgiaFilter = null;
        saharaFilter = null;
        polaroidFilter = null;
        rechoFilter = null;
        fxType12Filter = null;
        fxType13Filter = null;
        monochromeFilter = null;
        vignetteFilter = null;
        lookupFilter = null;
        toneCurveFilter = null;
        fxType18Filter = null;
        fxType19Filter = null;
        pinkFilter = null;
        japanStyleFilter = null;
        oldPhotoFilter = null;
        standardEmbossFilter = null;
        fxType27Filter = null;
        hdrFilter = null;
        fxType29Filter = null;
        fxType21Filter = null;
        nashvilleFilter = null;
        lordKevinFilter = null;
        fx1977Filter = null;
        xproIIFilter = null;
        waldenFilter = null;
        lomoFilter = null;
        valenciaFilter = null;
        amaroFilter = null;
        hudsonFilter = null;
        riseFilter = null;
        sierraFilter = null;
        brannanFilter = null;
        earlybirdFilter = null;
        sutroFilter = null;
        toasterFilter = null;
        hefeFilter = null;
        rawRetroFilter = null;
        rawSepiaFilter = null;
        rawSketchFilter = null;
        rawGeorgiaFilter = null;
        rawPolaroidFilter = null;
        rawSaharaFilter = null;
        billboardTransition = null;
        trans2001Filter = null;
        shanbaiTransition = null;
        shanbaiTransition2 = null;
        flashBlackTransition2 = null;
        slideLrTransition = null;
        zoomInTransition = null;
        flashBlackTransition = null;
        slideRlTransition = null;
        dissolveTransition = null;
        trans2012Filter = null;
        trans2003Filter = null;
        trans2014Filter = null;
        trans2015Filter = null;
        fxType49Filter = null;
    }

    /**
     * Looks up one attribute of a theme by id. Info type 1 gives a drawable id, 2 a string id, 3
     * and 4 event names, and 6 a directory or empty string; types 0, 5, 7 and 8 give numbers. Any
     * id or type pair not listed returns the String "0". For example, getThemeInfo(60025, 6) gives
     * FileManager.getMaterialDir() + "60025material/", and getThemeInfo(60025, 1) falls through to
     * "0".
     */
    public static Object getThemeInfo(int themeId, int infoType) {
        // This String is returned only for themes 600002 and 600003 with info types 3 and 4, in
        // place of an event name.
        Object result = "Seductive";
        Integer one = 1;
        Integer zero = 0;
        switch (themeId) {
            case -1:
            case 0:
                switch (infoType) {
                    case 0:
                        return one;
                    case 1:
                        return R.drawable.ic_theme_none;
                    case 2:
                        return R.string.editor_fx_type_none;
                    case 3:
                        return "CLICK_EDITOR_SCREEN_3DTHEME_NONE";
                    case 4:
                        return "OUTPUT_3DTHEME_NONE";
                    case 5:
                    case 8:
                        return zero;
                    case 6:
                        return "";
                    default:
                        break;
                }
                break;
            case 1:
                switch (infoType) {
                    case 0:
                        return one;
                    case 2:
                        return R.string.editor_theme_type_fade;
                    case 3:
                        return "CLICK_EDITOR_SCREEN_THEME_FADE";
                    case 4:
                        return "OUTPUT_THEME_FADE";
                    case 5:
                    case 8:
                        return zero;
                    case 6:
                        return "";
                    default:
                        break;
                }
                break;
            // Theme 60011 has no info type 1 case, so it yields "0". getFxThemeU3DEntity reads
            // that as 0 and builds the material path itself instead of asking for type 6.
            case 60011:
                switch (infoType) {
                    case 0:
                        return 3;
                    case 2:
                        return R.string.editor_theme_3d_type_elegant;
                    case 3:
                        return "CLICK_EDITOR_SCREEN_3DTHEME_ELEGANT";
                    case 4:
                        return "OUTPUT_3DTHEME_ELEGANT";
                    case 5:
                    case 7:
                    case 8:
                        return zero;
                    case 6:
                        return FileManager.getMaterialDir() + themeId + "material/";
                    default:
                        break;
                }
                break;
            case 60012:
                switch (infoType) {
                    case 0:
                        return 2;
                    case 2:
                        return R.string.editor_theme_3d_type_fluctuate;
                    case 3:
                        return "CLICK_EDITOR_SCREEN_3DTHEME_FLUCTUATE";
                    case 4:
                        return "OUTPUT_3DTHEME_FLUCTUATE";
                    case 5:
                        return one;
                    case 6:
                        return FileManager.getMaterialDir() + themeId + "material/";
                    case 7:
                    case 8:
                        return zero;
                    default:
                        break;
                }
                break;
            case 60025:
                switch (infoType) {
                    case 0:
                        return 4;
                    case 2:
                        return R.string.editor_theme_3d_type_years;
                    case 3:
                        return "CLICK_EDITOR_SCREEN_3DTHEME_YEARS";
                    case 4:
                        return "OUTPUT_3DTHEME_YEARS";
                    case 5:
                        return one;
                    case 6:
                        return FileManager.getMaterialDir() + themeId + "material/";
                    case 7:
                        return 700488;
                    case 8:
                        return zero;
                    default:
                        break;
                }
                break;
            case 60026:
                switch (infoType) {
                    case 0:
                        return 5;
                    case 2:
                        return R.string.editor_theme_3d_type_loveday;
                    case 3:
                        return "CLICK_EDITOR_SCREEN_3DTHEME_LOVEDAY";
                    case 4:
                        return "OUTPUT_3DTHEME_LOVEDAY";
                    case 5:
                        return one;
                    case 6:
                        return FileManager.getMaterialDir() + themeId + "material/";
                    case 7:
                        return 700499;
                    case 8:
                        return zero;
                    default:
                        break;
                }
                break;
            // Here info type 1 is an explicit zero rather than the "0" fallback. getThemeInfoInt
            // turns either one into 0.
            case 600002:
                switch (infoType) {
                    case 0:
                        return one;
                    case 1:
                    case 5:
                    case 8:
                        return zero;
                    case 2:
                        return R.string.editor_mode_easy_theme_inside_position_600002;
                    case 3:
                    case 4:
                        return result;
                    case 6:
                        return "";
                    default:
                        break;
                }
                break;
            case 600003:
                switch (infoType) {
                    case 0:
                        return one;
                    case 1:
                    case 5:
                    case 8:
                        return zero;
                    case 2:
                        return R.string.editor_mode_easy_theme_inside_position_600003;
                    case 3:
                    case 4:
                        return result;
                    case 6:
                        return "";
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The fallback is the String "0" rather than null, so the toString and Integer.valueOf
        // wrappers below never hit a null and parse it as 0.
        return "0";
    }

    /**
     * Every result of getFxInfo has a usable toString: resource ids and numbers become their
     * decimal text, and unknown pairs become "0".
     */
    public static String getFxInfoString(int fxId, int infoType) {
        return getFxInfo(fxId, infoType).toString();
    }

    /**
     * For example, getThemeInfoString(60012, 3) returns "CLICK_EDITOR_SCREEN_3DTHEME_FLUCTUATE",
     * and an unknown theme returns "0".
     */
    public static String getThemeInfoString(int themeId, int infoType) {
        return getThemeInfo(themeId, infoType).toString();
    }

    /**
     * Stores the size and passes it on to the static sizes of StickerFx, TextSubtitleFx and
     * U3dSubtitleFx. Sized layers already built keep the size they were constructed with. The
     * RenderView fallback inside getFilter writes the two fields but does not make these three
     * calls.
     */
    public static void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        StickerFx.setSize(surfaceWidth, surfaceHeight);
        TextSubtitleFx.setViewSize(surfaceWidth, surfaceHeight);
        U3dSubtitleFx.setViewSize(surfaceWidth, surfaceHeight);
    }

    /**
     * Use this only for info types whose value is numeric. For types 3, 4 or 6 the value is an
     * event name, a path or "Seductive", and Integer.valueOf throws NumberFormatException. Types
     * that resolve to a resource id parse to that id.
     */
    public static Integer getThemeInfoInt(int themeId, int infoType) {
        return Integer.valueOf(getThemeInfo(themeId, infoType).toString());
    }

    /**
     * Releases every cached theme renderer and empties fxCache. An exception from one release ends
     * the loop; the catch prints it and the map is still cleared, so later lookups always rebuild.
     * The System.gc call is only a request to the runtime.
     */
    public static void clearAllFx() {
        if (fxCache != null) {
            try {
                for (Map.Entry<String, ThemeRenderer> entry : fxCache.entrySet()) {
                    entry.getValue().release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fxCache.clear();
            System.gc();
        }
    }

    /**
     * Removes one subtitle renderer by path and releases it. The entry is removed before release
     * is called, so the key is gone even when release throws. The catch prints the exception and
     * the method returns normally. A path that is not cached, or a cache that was never created,
     * does nothing.
     */
    public static void clearSubtitleFxFromU3dPath(String path) {
        if (subtitleFxCache != null) {
            try {
                if (subtitleFxCache.containsKey(path)) {
                    ThemeRenderer effect = subtitleFxCache.get(path);
                    subtitleFxCache.remove(path);
                    effect.release();
                    Logger.debug("xxw", "xxw clearSubtitleFxFromU3dPath :=== effectPath:" + path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike clearAllFx, this skips null values, so placeholder entries left by an unfinished
     * create are cleared without an exception. The map itself is kept and emptied, not set to
     * null.
     */
    public static void clearAllSubtitleFx() {
        if (subtitleFxCache != null) {
            try {
                for (Map.Entry<String, ThemeRenderer> entry : subtitleFxCache.entrySet()) {
                    if (entry != null) {
                        ThemeRenderer value = entry.getValue();
                        if (value != null) {
                            value.release();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            subtitleFxCache.clear();
            System.gc();
        }
    }

    /**
     * Same caching and placeholder steps as the aspect variant, but it calls the two-argument
     * create with no aspect. A cached renderer is returned as it is, even if the surface ratio has
     * changed since it was made.
     */
    public static ThemeRenderer getSubtitleFxFromU3dPath(String path, int mode) {
        ThemeRenderer effect = null;
        if (path != null && path.length() > 0 && FileUtil.fileExists(path)) {
            if (subtitleFxCache == null) {
                subtitleFxCache = new HashMap<>();
            }
            if (subtitleFxCache.containsKey(path)) {
                effect = subtitleFxCache.get(path);
            } else {
                subtitleFxCache.put(path, null);
                effect = ThemeRenderer.create(path, mode);
                subtitleFxCache.put(path, effect);
            }
        }
        return effect;
    }

    /**
     * Returns the layer for an effect type, building it on first request and keeping it in its
     * slot until initEnvir clears it, so repeated calls give the same object. context is read only
     * by the raw-resource cases 1001–1006 and 2002–2011, which load through shaderLoader. Types 5,
     * 20 and 48 share one StickerFx. Any type without a case, such as 46, returns whatever
     * fxType0Filter currently holds, which is null if type 0 has not been requested since the last
     * reset.
     */
    public static FxLayer getFilter(Context context, int type) {
        FxLayer filter = fxType0Filter;
        if (shaderLoader == null) {
            shaderLoader = new FxFileLoader();
        }
        switch (type) {
            case 0:
                if (fxType0Filter == null) {
                    fxType0Filter = new FxType0Filter();
                }
                return fxType0Filter;
            case 1:
                if (fxType1Filter == null) {
                    fxType1Filter = new GrayscaleFilter();
                }
                return fxType1Filter;
            case 2:
                if (fxType2Filter == null) {
                    fxType2Filter = new BlackWhiteFilter();
                }
                return fxType2Filter;
            case 3:
                if (fxType3Filter == null) {
                    fxType3Filter = new EdgeFilter();
                }
                return fxType3Filter;
            case 4:
                if (fxType4Filter == null) {
                    // If the surface size was never set, or set to zero, the RenderView output
                    // size is used and written back into the shared fields. The aspect snapping
                    // then sees that size too.
                    if (surfaceWidth < 1 || surfaceHeight < 1) {
                        surfaceWidth = RenderView.outputWidth;
                        surfaceHeight = RenderView.outputHeight;
                    }
                    fxType4Filter = new TextOverlayEffect(surfaceWidth, surfaceHeight);
                }
                return fxType4Filter;
            // These three types leave the switch and fall through to the shared StickerFx built
            // after it.
            case 5:
            case 20:
            case 48:
                break;
            case 6:
                if (sepiaFilter == null) {
                    sepiaFilter = new SepiaFilter();
                }
                return sepiaFilter;
            case 7:
                if (sketchFilter == null) {
                    sketchFilter = new PencilSketchFilter();
                }
                return sketchFilter;
            case 8:
                if (georgiaFilter == null) {
                    georgiaFilter = new BrightnessContrastFilter();
                }
                return georgiaFilter;
            case 9:
                if (saharaFilter == null) {
                    saharaFilter = new WarmToneFilter();
                }
                return saharaFilter;
            case 10:
                if (polaroidFilter == null) {
                    polaroidFilter = new ColorMatrixFilter();
                }
                return polaroidFilter;
            case 11:
                if (rechoFilter == null) {
                    rechoFilter = new OverlayBlendFilter();
                }
                return rechoFilter;
            case 12:
                if (fxType12Filter == null) {
                    fxType12Filter = new DissolveMaskFilter();
                }
                return fxType12Filter;
            case 13:
                if (fxType13Filter == null) {
                    fxType13Filter = new FadeToBlackTransition();
                }
                return fxType13Filter;
            case 14:
                if (monochromeFilter == null) {
                    monochromeFilter = new GrayscaleFilter2();
                }
                return monochromeFilter;
            case 15:
                if (lookupFilter == null) {
                    lookupFilter = new LookupFilter();
                }
                return lookupFilter;
            case 16:
                if (vignetteFilter == null) {
                    vignetteFilter = new VignetteFilter();
                }
                return vignetteFilter;
            case 17:
                if (toneCurveFilter == null) {
                    toneCurveFilter = new RgbCurveFilter2();
                }
                return toneCurveFilter;
            case 18:
                if (fxType18Filter == null) {
                    fxType18Filter = new EdgeDetectFilter();
                }
                return fxType18Filter;
            case 19:
                if (fxType19Filter == null) {
                    fxType19Filter = new ModeFilter();
                }
                return fxType19Filter;
            case 21:
                if (fxType21Filter == null) {
                    if (surfaceWidth < 1 || surfaceHeight < 1) {
                        surfaceWidth = RenderView.outputWidth;
                        surfaceHeight = RenderView.outputHeight;
                    }
                    fxType21Filter = new StickerFx(surfaceWidth, surfaceHeight);
                }
                return fxType21Filter;
            case 22:
                if (fxType22Filter == null) {
                    if (surfaceWidth < 1 || surfaceHeight < 1) {
                        surfaceWidth = RenderView.outputWidth;
                        surfaceHeight = RenderView.outputHeight;
                    }
                    fxType22Filter = new ThemeParticleEffect(surfaceWidth, surfaceHeight);
                }
                return fxType22Filter;
            case 23:
                if (pinkFilter == null) {
                    pinkFilter = new PinkTintFilter();
                }
                return pinkFilter;
            case 24:
                if (japanStyleFilter == null) {
                    japanStyleFilter = new BlueTintEffect();
                }
                return japanStyleFilter;
            case 25:
                if (oldPhotoFilter == null) {
                    oldPhotoFilter = new SepiaFilter2();
                }
                return oldPhotoFilter;
            case 26:
                if (standardEmbossFilter == null) {
                    standardEmbossFilter = new EmbossFilter();
                }
                return standardEmbossFilter;
            case 27:
                if (fxType27Filter == null) {
                    fxType27Filter = new OldTvFilter();
                }
                return fxType27Filter;
            case 28:
                if (hdrFilter == null) {
                    hdrFilter = new HdrFilter();
                }
                return hdrFilter;
            case 29:
                if (fxType29Filter == null) {
                    fxType29Filter = new WaveFilter();
                }
                return fxType29Filter;
            case 30:
                if (nashvilleFilter == null) {
                    nashvilleFilter = new RgbCurveFilter();
                }
                return nashvilleFilter;
            case 31:
                if (lordKevinFilter == null) {
                    lordKevinFilter = new ChannelLookupFilter();
                }
                return lordKevinFilter;
            case 32:
                if (fx1977Filter == null) {
                    fx1977Filter = new LookupFilter();
                }
                return fx1977Filter;
            case 33:
                if (xproIIFilter == null) {
                    xproIIFilter = new VignetteFilter();
                }
                return xproIIFilter;
            case 34:
                if (waldenFilter == null) {
                    waldenFilter = new VignetteCurveFilter();
                }
                return waldenFilter;
            case 35:
                if (lomoFilter == null) {
                    lomoFilter = new LutVignetteFilter();
                }
                return lomoFilter;
            case 36:
                if (valenciaFilter == null) {
                    valenciaFilter = new SaturationLutFilter();
                }
                return valenciaFilter;
            case 37:
                if (amaroFilter == null) {
                    amaroFilter = new MultiCurveFilter();
                }
                return amaroFilter;
            case 38:
                if (hudsonFilter == null) {
                    hudsonFilter = new TripleLookupFilter();
                }
                return hudsonFilter;
            case 39:
                if (riseFilter == null) {
                    riseFilter = new ColorLookupEffect();
                }
                return riseFilter;
            case 40:
                if (sierraFilter == null) {
                    sierraFilter = new LutFilter();
                }
                return sierraFilter;
            case 41:
                if (brannanFilter == null) {
                    brannanFilter = new SaturationCurveFilter();
                }
                return brannanFilter;
            case 42:
                if (earlybirdFilter == null) {
                    earlybirdFilter = new SepiaLutFilter();
                }
                return earlybirdFilter;
            case 43:
                if (sutroFilter == null) {
                    sutroFilter = new FilmEffect();
                }
                return sutroFilter;
            case 44:
                if (toasterFilter == null) {
                    toasterFilter = new CurveLutFilter();
                }
                return toasterFilter;
            case 45:
                if (hefeFilter == null) {
                    hefeFilter = new MetalGradeFilter();
                }
                return hefeFilter;
            case 47:
                if (fxType47Filter == null) {
                    if (surfaceWidth < 1 || surfaceHeight < 1) {
                        surfaceWidth = RenderView.outputWidth;
                        surfaceHeight = RenderView.outputHeight;
                    }
                    fxType47Filter = new U3dSubtitleFx(surfaceWidth, surfaceHeight);
                }
                return fxType47Filter;
            case 49:
                if (fxType49Filter == null) {
                    fxType49Filter = new MosaicWatermarkFilter();
                }
                return fxType49Filter;
            case 1001:
                if (rawGeorgiaFilter == null) {
                    // Loaded once through the shared loader; the resource is not read again until
                    // initEnvir clears this slot.
                    rawGeorgiaFilter = shaderLoader.load(context, R.raw.georgia);
                }
                return rawGeorgiaFilter;
            case 1002:
                if (rawPolaroidFilter == null) {
                    rawPolaroidFilter = shaderLoader.load(context, R.raw.polaroid);
                }
                return rawPolaroidFilter;
            case 1003:
                if (rawRetroFilter == null) {
                    rawRetroFilter = shaderLoader.load(context, R.raw.retro);
                }
                return rawRetroFilter;
            case 1004:
                if (rawSepiaFilter == null) {
                    rawSepiaFilter = shaderLoader.load(context, R.raw.sepia);
                }
                return rawSepiaFilter;
            case 1005:
                if (rawSketchFilter == null) {
                    rawSketchFilter = shaderLoader.load(context, R.raw.sketch);
                }
                return rawSketchFilter;
            case 1006:
                if (rawSaharaFilter == null) {
                    rawSaharaFilter = shaderLoader.load(context, R.raw.sahara);
                }
                return rawSaharaFilter;
            case 2001:
                if (trans2001Filter == null) {
                    trans2001Filter = new FadeToWhiteTransition();
                }
                return trans2001Filter;
            case 2002:
                if (billboardTransition == null) {
                    billboardTransition = shaderLoader.load(context, R.raw.billboard);
                }
                return billboardTransition;
            case 2003:
                if (trans2003Filter == null) {
                    trans2003Filter = new AngleWipeFilter();
                }
                return trans2003Filter;
            case 2004:
                if (shanbaiTransition == null) {
                    shanbaiTransition = shaderLoader.load(context, R.raw.shanbai);
                }
                return shanbaiTransition;
            case 2005:
                if (shanbaiTransition2 == null) {
                    // Same raw resource as type 2004, but type 2005 keeps its own instance, so
                    // settings on one transition do not affect the other.
                    shanbaiTransition2 = shaderLoader.load(context, R.raw.shanbai);
                }
                return shanbaiTransition2;
            case 2006:
                if (slideLrTransition == null) {
                    slideLrTransition = shaderLoader.load(context, R.raw.slidelr);
                }
                return slideLrTransition;
            case 2007:
                if (zoomInTransition == null) {
                    zoomInTransition = shaderLoader.load(context, R.raw.zoomin);
                }
                return zoomInTransition;
            case 2008:
                if (flashBlackTransition == null) {
                    flashBlackTransition = shaderLoader.load(context, R.raw.flashblack);
                }
                return flashBlackTransition;
            case 2009:
                if (slideRlTransition == null) {
                    slideRlTransition = shaderLoader.load(context, R.raw.sliderl);
                }
                return slideRlTransition;
            case 2010:
                if (dissolveTransition == null) {
                    dissolveTransition = shaderLoader.load(context, R.raw.dissolve);
                }
                return dissolveTransition;
            case 2011:
                if (flashBlackTransition2 == null) {
                    flashBlackTransition2 = shaderLoader.load(context, R.raw.flashblack);
                }
                return flashBlackTransition2;
            case 2012:
                if (trans2012Filter == null) {
                    trans2012Filter = new RadialWipeTransition();
                }
                return trans2012Filter;
            case 2013:
                // Type 2013 fills and returns the same slot as type 2003, so both ids use one
                // AngleWipeFilter.
                if (trans2003Filter == null) {
                    trans2003Filter = new AngleWipeFilter();
                }
                return trans2003Filter;
            case 2014:
                if (trans2014Filter == null) {
                    trans2014Filter = new ScrollWipeTransition();
                }
                return trans2014Filter;
            case 2015:
                if (trans2015Filter == null) {
                    trans2015Filter = new DissolveMosaicFilter();
                }
                return trans2015Filter;
            case 2016:
                if (trans2016Filter == null) {
                    if (surfaceWidth < 1 || surfaceHeight < 1) {
                        surfaceWidth = RenderView.outputWidth;
                        surfaceHeight = RenderView.outputHeight;
                    }
                    trans2016Filter = new TextSubtitleFx(surfaceWidth, surfaceHeight);
                }
                return trans2016Filter;
            default:
                return filter;
        }
        // Reached only for types 5, 20 and 48. The StickerFx is built with the current surface
        // size, or with the RenderView output size when that size is below 1.
        if (fxType5Filter == null) {
            if (surfaceWidth < 1 || surfaceHeight < 1) {
                surfaceWidth = RenderView.outputWidth;
                surfaceHeight = RenderView.outputHeight;
            }
            fxType5Filter = new StickerFx(surfaceWidth, surfaceHeight);
        }
        filter = fxType5Filter;
        return filter;
    }

    /**
     * Parses the looked-up value as an Integer. For info type 0 this is the display order, and for
     * unknown pairs it is 0. Types 3 and 4 are event names, and Integer.valueOf throws
     * NumberFormatException on them.
     */
    public static Integer getFxInfoInt(int fxId, int infoType) {
        return Integer.valueOf(getFxInfo(fxId, infoType).toString());
    }

    /**
     * Looks up one attribute of a filter id. Info type 0 is its display order; for the 31 listed
     * non-zero ids it is the exact inverse of getFxIdByOrder, for example id 44 gives 1 and
     * getFxIdByOrder(1) gives 44. Type 2 is a string id and types 3 and 4 are event names. Type 1,
     * a drawable, exists only for the none entry. Any other pair returns "0".
     */
    public static Object getFxInfo(int fxId, int infoType) {
        Object result = "0";
        switch (fxId) {
            case -1:
            case 0:
                switch (infoType) {
                    // The none entry has order 0, which getFxIdByOrder maps to -1 rather than back
                    // to 0.
                    case 0: result = 0; break;
                    case 1: result = R.drawable.fx_none; break;
                    case 2: result = R.string.editor_fx_type_none; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_NONE"; break;
                    case 4: result = "OUTPUT_FX_NONE"; break;
                    default: break;
                }
                break;
            case 6:
                switch (infoType) {
                    case 0: result = 9; break;
                    case 2: result = R.string.editor_fx_type_sepia; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_SEPIA"; break;
                    case 4: result = "OUTPUT_FX_SEPIA"; break;
                    default: break;
                }
                break;
            case 7:
                switch (infoType) {
                    case 0: result = 31; break;
                    case 2: result = R.string.editor_fx_type_sketch; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_SKETCH_1"; break;
                    case 4: result = "OUTPUT_FX_SKETCH_1"; break;
                    default: break;
                }
                break;
            case 8:
                switch (infoType) {
                    case 0: result = 7; break;
                    case 2: result = R.string.editor_fx_type_georgia; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_GEORGIA"; break;
                    case 4: result = "OUTPUT_FX_GEORGIA"; break;
                    default: break;
                }
                break;
            case 9:
                switch (infoType) {
                    case 0: result = 24; break;
                    case 2: result = R.string.editor_fx_type_sahara; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_SAHARA"; break;
                    case 4: result = "OUTPUT_FX_SAHARA"; break;
                    default: break;
                }
                break;
            case 10:
                switch (infoType) {
                    case 0: result = 15; break;
                    case 2: result = R.string.editor_fx_type_polaroid; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_POLAROID"; break;
                    case 4: result = "OUTPUT_FX_POLAROID"; break;
                    default: break;
                }
                break;
            case 11:
                switch (infoType) {
                    case 0: result = 26; break;
                    case 2: result = R.string.editor_fx_type_recho; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_RECHO"; break;
                    case 4: result = "OUTPUT_FX_RECHO"; break;
                    default: break;
                }
                break;
            case 14:
                switch (infoType) {
                    case 0: result = 18; break;
                    case 2: result = R.string.editor_fx_type_monochrome; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_MONOCHROME"; break;
                    case 4: result = "OUTPUT_FX_MONOCHROME"; break;
                    default: break;
                }
                break;
            case 15:
                switch (infoType) {
                    case 0: result = 29; break;
                    case 2: result = R.string.editor_fx_type_lookup; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_LOOKUP"; break;
                    case 4: result = "OUTPUT_FX_LOOKUP"; break;
                    default: break;
                }
                break;
            case 16:
                switch (infoType) {
                    case 0: result = 28; break;
                    case 2: result = R.string.editor_fx_type_vignette; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_VIGNETTE"; break;
                    case 4: result = "OUTPUT_FX_VIGNETTE"; break;
                    default: break;
                }
                break;
            case 17:
                switch (infoType) {
                    case 0: result = 5; break;
                    case 2: result = R.string.editor_fx_type_tonecurve; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_TONECURVE"; break;
                    case 4: result = "OUTPUT_FX_TONECURVE"; break;
                    default: break;
                }
                break;
            case 23:
                switch (infoType) {
                    case 0: result = 12; break;
                    case 2: result = R.string.editor_fx_type_pink; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_PINK"; break;
                    case 4: result = "OUTPUT_FX_PINK"; break;
                    default: break;
                }
                break;
            case 24:
                switch (infoType) {
                    case 0: result = 4; break;
                    case 2: result = R.string.editor_fx_type_japanstyle; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_JAPANSTYLE"; break;
                    case 4: result = "OUTPUT_FX_JAPANSTYLE"; break;
                    default: break;
                }
                break;
            case 25:
                switch (infoType) {
                    case 0: result = 20; break;
                    case 2: result = R.string.editor_fx_type_oldphoto; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_OLDPHOTO"; break;
                    case 4: result = "OUTPUT_FX_OLDPHOTO"; break;
                    default: break;
                }
                break;
            case 26:
                switch (infoType) {
                    case 0: result = 30; break;
                    case 2: result = R.string.editor_fx_type_standardemboss; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_STANDARDEMBOSS"; break;
                    case 4: result = "OUTPUT_FX_STANDARDEMBOSS"; break;
                    default: break;
                }
                break;
            case 28:
                switch (infoType) {
                    case 0: result = 27; break;
                    case 2: result = R.string.editor_fx_type_hdr; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_HDR"; break;
                    case 4: result = "OUTPUT_FX_HDR"; break;
                    default: break;
                }
                break;
            case 30:
                switch (infoType) {
                    case 0: result = 19; break;
                    case 2: result = R.string.editor_fx_type_nashville; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_NASHVILLE"; break;
                    case 4: result = "OUTPUT_FX_NASHVILLE"; break;
                    default: break;
                }
                break;
            case 31:
                switch (infoType) {
                    case 0: result = 11; break;
                    case 2: result = R.string.editor_fx_type_lordkevin; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_LORDKEVIN"; break;
                    case 4: result = "OUTPUT_FX_LORDKEVIN"; break;
                    default: break;
                }
                break;
            case 32:
                switch (infoType) {
                    case 0: result = 16; break;
                    case 2: result = R.string.editor_fx_type_1977; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_1977"; break;
                    case 4: result = "OUTPUT_FX_1977"; break;
                    default: break;
                }
                break;
            case 33:
                switch (infoType) {
                    case 0: result = 3; break;
                    case 2: result = R.string.editor_fx_type_xproii; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_XPROII"; break;
                    case 4: result = "OUTPUT_FX_XPROII"; break;
                    default: break;
                }
                break;
            case 34:
                switch (infoType) {
                    case 0: result = 13; break;
                    case 2: result = R.string.editor_fx_type_walden; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_WALDEN"; break;
                    case 4: result = "OUTPUT_FX_WALDEN"; break;
                    default: break;
                }
                break;
            case 35:
                switch (infoType) {
                    case 0: result = 14; break;
                    case 2: result = R.string.editor_fx_type_lomo; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_LOMO"; break;
                    case 4: result = "OUTPUT_FX_LOMO"; break;
                    default: break;
                }
                break;
            case 36:
                switch (infoType) {
                    case 0: result = 10; break;
                    case 2: result = R.string.editor_fx_type_valencia; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_VALENCIA"; break;
                    case 4: result = "OUTPUT_FX_VALENCIA"; break;
                    default: break;
                }
                break;
            case 37:
                switch (infoType) {
                    case 0: result = 22; break;
                    case 2: result = R.string.editor_fx_type_amaro; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_AMARO"; break;
                    case 4: result = "OUTPUT_FX_AMARO"; break;
                    default: break;
                }
                break;
            case 38:
                switch (infoType) {
                    case 0: result = 17; break;
                    case 2: result = R.string.editor_fx_type_hudson; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_HUDSON"; break;
                    case 4: result = "OUTPUT_FX_HUDSON"; break;
                    default: break;
                }
                break;
            case 39:
                switch (infoType) {
                    case 0: result = 21; break;
                    case 2: result = R.string.editor_fx_type_rise; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_RISE"; break;
                    case 4: result = "OUTPUT_FX_RISE"; break;
                    default: break;
                }
                break;
            case 40:
                switch (infoType) {
                    case 0: result = 8; break;
                    case 2: result = R.string.editor_fx_type_sierra; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_SIERRA"; break;
                    case 4: result = "OUTPUT_FX_SIERRA"; break;
                    default: break;
                }
                break;
            case 41:
                switch (infoType) {
                    case 0: result = 6; break;
                    case 2: result = R.string.editor_fx_type_brannan; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_BRANNAN"; break;
                    case 4: result = "OUTPUT_FX_BRANNAN"; break;
                    default: break;
                }
                break;
            case 42:
                switch (infoType) {
                    case 0: result = 2; break;
                    case 2: result = R.string.editor_fx_type_earlybird; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_EARLYBIRD"; break;
                    case 4: result = "OUTPUT_FX_EARLYBIRD"; break;
                    default: break;
                }
                break;
            case 43:
                switch (infoType) {
                    case 0: result = 23; break;
                    case 2: result = R.string.editor_fx_type_sutro; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_SUTRO"; break;
                    case 4: result = "OUTPUT_FX_SUTRO"; break;
                    default: break;
                }
                break;
            case 44:
                switch (infoType) {
                    case 0: result = 1; break;
                    case 2: result = R.string.editor_fx_type_toaster; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_TOASTER"; break;
                    case 4: result = "OUTPUT_FX_TOASTER"; break;
                    default: break;
                }
                break;
            case 45:
                switch (infoType) {
                    case 0: result = 25; break;
                    case 2: result = R.string.editor_fx_type_hefe; break;
                    case 3: result = "CLICK_EDITOR_SCREEN_FX_HEFE"; break;
                    case 4: result = "OUTPUT_FX_HEFE"; break;
                    default: break;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Linear scan that is true when value is absent from values. Unfilled slots hold 0, so 0 would
     * always count as present; the callers reject 0 before calling this, so only real picks are
     * compared.
     */
    private static boolean notContains(int flag, int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (value == values[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds count slot values in a seeded random order. FX_AUTO uses orders 1–31 and TR_AUTO uses
     * transition indices. Each full round holds every value once, the full-round prefix is
     * shuffled, and the leftover slots get distinct random values. For example, count 40 with
     * FX_AUTO gives one shuffled round of 31 and then 9 distinct extras. Any other type returns
     * count zeros.
     */
    public static int[] getAllValuesAppear(int count, AutoType type, boolean excludeZoomIn) {
        int[] values = new int[count];
        int transCount = FxConfig.maxTransitionIndex;
        int skipIndex;
        if (excludeZoomIn) {
            transCount--;
            // Dropping zoom-in removes one index and sets skipIndex to getTransIndexById(2007),
            // which is 19. Otherwise 999 is used, which is above any index reached here, so
            // nothing is shifted. FxConfig.maxTransitionIndex must leave transCount above 0, or
            // the TR_AUTO division throws ArithmeticException.
            skipIndex = getTransIndexById(2007);
        } else {
            skipIndex = 999;
        }
        // The seed comes from SeedUtil. The extras drawn here use this Random, and shuffle makes
        // its own Random with a fresh getSeed call.
        Random random = new Random(SeedUtil.getSeed());
        int rounds;
        int rest;
        if (type == AutoType.FX_AUTO) {
            rounds = count / 31;
            rest = count % 31;
            for (int round = 0; round < rounds; round++) {
                for (int j = 0; j < 31; j++) {
                    values[round * 31 + j] = j + 1;
                }
            }
        } else if (type == AutoType.TR_AUTO) {
            rounds = count / transCount;
            rest = count % transCount;
            for (int round = 0; round < rounds; round++) {
                for (int j = 0; j < transCount; j++) {
                    // Indices from the skipped transition on are shifted by one
                    if (j + 1 >= skipIndex) {
                        // With a transition count of 21 and zoom-in excluded, transCount is 20 and
                        // skipIndex is 19. j runs 0..19: j from 0 to 17 gives 1..18, and j of 18
                        // and 19 give 20 and 21. Each round then holds every index except 19.
                        values[round * transCount + j] = j + 2;
                    } else {
                        values[j + round * transCount] = j + 1;
                    }
                }
            }
        } else {
            rest = 0;
            rounds = 0;
        }
        if (type == AutoType.FX_AUTO) {
            // Only the full-round prefix is shuffled. The tail slots are still zero here and are
            // filled with extras below.
            values = shuffle(values, rounds * 31);
        } else if (type == AutoType.TR_AUTO) {
            values = shuffle(values, rounds * transCount);
        }
        // When count is an exact multiple of the round size, or zero, no extras are needed. An
        // empty count returns an empty array.
        if (rest == 0) {
            return values;
        }
        int[] extra = new int[rest];
        int value = 0;
        int filled = 0;
        while (true) {
            if (type == AutoType.FX_AUTO) {
                // nextInt(31) yields 0 to 30 and 0 is discarded, so FX extras come from 1 to 30.
                // rest is at most 30, so the loop can always find enough distinct values.
                value = random.nextInt(31);
            } else if (type == AutoType.TR_AUTO) {
                value = random.nextInt(transCount);
                // Applies the same shift as the full rounds, so an extra never equals skipIndex.
                // Candidates are 1 to transCount with skipIndex left out, which is transCount
                // values minus the discarded 0; that is enough for any rest, which is below
                // transCount.
                if (value >= skipIndex) {
                    value++;
                }
            }
            if (value == 0) {
                continue;
            }
            // Extras within one call are distinct, but they may repeat values already in the
            // shuffled prefix. Only the leftover slots are kept unique.
            if (notContains(1, value, extra)) {
                extra[filled] = value;
                filled++;
            }
            if (filled == rest) {
                // Extras are copied in the order they were drawn, right after the full rounds. The
                // debug loop that follows logs every slot one by one.
                for (int j = 0; j < rest; j++) {
                    if (type == AutoType.FX_AUTO) {
                        values[rounds * 31 + j] = extra[j];
                    } else if (type == AutoType.TR_AUTO) {
                        values[rounds * transCount + j] = extra[j];
                    }
                }
                for (int j = 0; j < values.length; j++) {
                    Logger.debug("getALLValuesAppear", "getALLValuesAppear" + values[j]);
                }
                return values;
            }
        }
    }

    /**
     * Same round-then-extras scheme as getAllValuesAppear, but with values 1..total and no skipped
     * index. A total of 0 returns the single-element array {1} whatever count is. For example,
     * count 7 and total 3 give two rounds [1,2,3,1,2,3] shuffled, plus one extra drawn from 1 or 2
     * in the last slot.
     */
    public static int[] getAllValuesThemeTrans(int count, int total) {
        if (total == 0) {
            return new int[]{1};
        }
        int[] values = new int[count];
        int rounds = count / total;
        int rest = count % total;
        for (int round = 0; round < rounds; round++) {
            for (int j = 0; j < total; j++) {
                // This branch and the matching shift below apply only when total reaches 999 or
                // more. For smaller totals every value is just j + 1.
                if (j + 1 >= 999) {
                    values[round * total + j] = j + 2;
                } else {
                    values[j + round * total] = j + 1;
                }
            }
        }
        int filledCount = rounds * total;
        int[] shuffled = shuffle(values, filledCount);
        if (rest == 0) {
            return shuffled;
        }
        int[] extra = new int[rest];
        Random random = new Random(SeedUtil.getSeed());
        int filled = 0;
        while (true) {
            // Draws from 0 to total-1 and discards 0, so extras come from 1 to total-1 and never
            // equal total. rest is at most total-1, so the loop can always finish.
            int nextInt = random.nextInt(total);
            if (nextInt >= 999) {
                nextInt++;
            }
            if (nextInt == 0) {
                continue;
            }
            if (notContains(1, nextInt, extra)) {
                extra[filled] = nextInt;
                filled++;
            }
            if (filled == rest) {
                for (int j = 0; j < rest; j++) {
                    shuffled[filledCount + j] = extra[j];
                }
                String log = "";
                for (int j = 0; j < shuffled.length; j++) {
                    log = log + shuffled[j] + ",";
                }
                // The whole array is logged as one comma-separated line.
                Logger.debug("getALLValuesAppear", "getALLValuesThemeTrans\uff1a" + log);
                return shuffled;
            }
        }
    }

    /**
     * Shuffles the first length elements in place and returns the same array; elements from length
     * onward are left alone. Each position swaps with a random position in the same prefix. A
     * length of 0 skips the loop, so nextInt is never called with 0. A null array returns null.
     */
    private static int[] shuffle(int[] values, int length) {
        if (values == null) {
            return null;
        }
        Random random = new Random(SeedUtil.getSeed());
        for (int i = 0; i < length; i++) {
            int nextInt = random.nextInt(length);
            int temp = values[i];
            values[i] = values[nextInt];
            values[nextInt] = temp;
        }
        return values;
    }

    /**
     * Fills a title entity for a built-in or file-based theme. Unless newInstance is set, it
     * writes into the shared FxTitleEntity instance, so every caller without that flag sees the
     * same object change. Ids 0 and 1 are set up in code. Every other id reads config.json from
     * its theme directory, picks a fold size for the output ratio, and copies the picture
     * sequence, music, transition, filter, move and particle settings.
     */
    public static FxTitleEntity getFxTitleEntity(int fxThemeId, int index, String themePath, boolean isSquare,
            boolean newInstance, int width, int height) {
        FxTitleEntity fxTitleEntityInstance;
        if (!newInstance) {
            fxTitleEntityInstance = FxTitleEntity.getFxTitleEntityInstance();
        } else {
            fxTitleEntityInstance = new FxTitleEntity();
            // A new instance still takes its transition from the shared instance before the theme
            // settings below overwrite it.
            fxTitleEntityInstance.setTrans(FxTitleEntity.getFxTitleEntityInstance().getTrans());
        }
        // Fields that the branches below may or may not set are reset first, so values from an
        // earlier theme on the shared instance do not carry over.
        fxTitleEntityInstance.index = index;
        fxTitleEntityInstance.foldSize = 0;
        fxTitleEntityInstance.musicConfig = null;
        fxTitleEntityInstance.themeFilePath = null;
        fxTitleEntityInstance.particleVS = "";
        fxTitleEntityInstance.particleFS = "";
        fxTitleEntityInstance.particleConfigPath = "";
        fxTitleEntityInstance.fxThemeId = fxThemeId;
        if (fxThemeId == 0) {
            fxTitleEntityInstance.setMove(FxTitleEntity.Move.NONE);
            fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.NONE);
            fxTitleEntityInstance.setFilter(FxTitleEntity.Filter.NONE);
        } else if (fxThemeId == 1) {
            if (isSquare) {
                fxTitleEntityInstance.setMove(FxTitleEntity.Move.RANDOM);
            } else {
                fxTitleEntityInstance.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
            }
            fxTitleEntityInstance.fxThemeId = 1;
            fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.FADE);
            fxTitleEntityInstance.setFilter(FxTitleEntity.Filter.NONE);
            fxTitleEntityInstance.musicConfig = "music_new_york_love.aac";
        } else {
            String themeDir = FileManager.getThemeDir();
            fxTitleEntityInstance.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
            fxTitleEntityInstance.setFilter(FxTitleEntity.Filter.NONE);
            String themeFilePath;
            // Ids from 30000 up use the directory the caller passes in themePath rather than one
            // under getThemeDir.
            if (fxThemeId >= 30000) {
                fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                themeFilePath = themePath;
            } else {
                switch (fxThemeId) {
                    case 2:
                        themeFilePath = themeDir + "strawberry/";
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                        break;
                    case 3:
                        themeFilePath = themeDir + "nature/";
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                        break;
                    case 4:
                        themeFilePath = themeDir + "bearlove/";
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                        break;
                    case 5:
                        themeFilePath = themeDir + "purelove/";
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                        break;
                    case 6:
                        themeFilePath = themeDir + "baby/";
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                        break;
                    case 7:
                        themeFilePath = themeDir + "birthday/";
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                        break;
                    case 8:
                        themeFilePath = themeDir + "declare/";
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                        break;
                    case 9:
                        themeFilePath = themeDir + "cinema/";
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                        break;
                    case 10:
                        themeFilePath = themeDir + "starrysky/";
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.SHANBAI);
                        break;
                    default:
                        // An unknown id below 30000 is treated as no theme: its id is rewritten to
                        // 0 and it returns without reading any file.
                        fxTitleEntityInstance.fxThemeId = 0;
                        fxTitleEntityInstance.setMove(FxTitleEntity.Move.NONE);
                        fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.NONE);
                        fxTitleEntityInstance.setFilter(FxTitleEntity.Filter.NONE);
                        return fxTitleEntityInstance;
                }
            }
            try {
                // If config.json cannot be read and null comes back, the entity returns with
                // themeFilePath still null. JSON errors are caught at the end, and the entity
                // keeps whatever was set up to that point.
                String config = TextFileUtils.readTextFile(themeFilePath + "config.json");
                if (config != null) {
                    JSONObject object = new JSONObject(config);
                    JSONArray jsonArray = object.getJSONArray("sizefold");
                    String[] sizes = new String[jsonArray.length()];
                    float[] ratios = new float[jsonArray.length()];
                    float ratio = 1.0F;
                    // A square request, or a width or height of 0, uses ratio 1.0. Otherwise the
                    // output width over height is used.
                    if (!isSquare && width != 0 && height != 0) {
                        ratio = (float) width / height;
                    }
                    // Pick the fold size whose "w:h" ratio is closest to the output ratio
                    String foldKey = "";
                    // Each "sizefold" entry is "w:h" and the foldSize is the integer before the
                    // colon. With ["1:1","4:3","16:9"] and a 1.2 ratio: i=0 is not equal; i=1
                    // fails 1.2 ≤ 1.1667; i=2 passes 1.2 ≤ 1.5556, so "4:3" is taken and foldSize
                    // is 4. A 1280x720 ratio matches "16:9" exactly and gives 16.
                    for (int i = 0; i < sizes.length; i++) {
                        sizes[i] = jsonArray.getString(i);
                        int indexOf = sizes[i].indexOf(":");
                        ratios[i] = Float.parseFloat(sizes[i].substring(0, indexOf))
                                / Float.parseFloat(sizes[i].substring(indexOf + 1, sizes[i].length()));
                        if (ratio == ratios[i]) {
                            foldKey = sizes[i].substring(0, sizes[i].indexOf(":"));
                            fxTitleEntityInstance.foldSize = Integer.valueOf(foldKey);
                            break;
                        }
                        if (i > 0) {
                            int previous = i - 1;
                            // A ratio at or below the midpoint between two neighbouring entries
                            // takes the lower one. A ratio below the first entry is caught at i=1
                            // and takes the first entry. This works only when the entries are
                            // listed in rising ratio order.
                            if (ratio <= (ratios[previous] + ratios[i]) / 2.0F) {
                                foldKey = sizes[previous].substring(0, sizes[previous].indexOf(":"));
                                fxTitleEntityInstance.foldSize = Integer.valueOf(foldKey);
                                break;
                            }
                        }
                    }
                    // A ratio above every midpoint leaves foldSize at 0. The list is then searched
                    // for "16:9" and after that for "1:1"; if neither is found the entity returns
                    // with themeFilePath still null.
                    if (fxTitleEntityInstance.foldSize == 0) {
                        for (int i = sizes.length - 1; i >= 0; i--) {
                            sizes[i] = jsonArray.getString(i);
                            if (sizes[i].equals("16:9")) {
                                foldKey = sizes[i].substring(0, sizes[i].indexOf(":"));
                                fxTitleEntityInstance.foldSize = Integer.valueOf(foldKey);
                                break;
                            }
                        }
                        if (fxTitleEntityInstance.foldSize == 0) {
                            for (int i = 0; i < sizes.length; i++) {
                                sizes[i] = jsonArray.getString(i);
                                if (sizes[i].equals("1:1")) {
                                    foldKey = sizes[i].substring(0, sizes[i].indexOf(":"));
                                    fxTitleEntityInstance.foldSize = Integer.valueOf(foldKey);
                                    break;
                                }
                            }
                        }
                        if (fxTitleEntityInstance.foldSize == 0) {
                            return fxTitleEntityInstance;
                        }
                    }
                    fxTitleEntityInstance.themeFilePath = themeFilePath;
                    // The fold key picks the config object, for example "size16", whose
                    // "picSequence" holds the picture names for that fold.
                    JSONArray picArray = object.getJSONObject("size" + foldKey).getJSONArray("picSequence");
                    String[] picSequence = new String[picArray.length()];
                    for (int i = 0; i < picArray.length(); i++) {
                        picSequence[i] = picArray.getString(i);
                    }
                    fxTitleEntityInstance.picSequence = picSequence;
                    // musicConfig must be present; getString throws if it is missing, and the
                    // outer catch then leaves the entity without the trans, filter, move and
                    // particle settings.
                    fxTitleEntityInstance.musicConfig = object.getString("musicConfig");
                    // Each optional name must match an enum constant exactly. An unknown name is
                    // printed by the inner catch and the value set earlier stays.
                    if (object.has("trans") && !object.getString("trans").equals("")) {
                        try {
                            fxTitleEntityInstance.setTrans(FxTitleEntity.Trans.valueOf(object.getString("trans")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (object.has("filter") && !object.getString("filter").equals("")) {
                        try {
                            fxTitleEntityInstance.setFilter(FxTitleEntity.Filter.valueOf(object.getString("filter")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (object.has("move") && !object.getString("move").equals("")) {
                        try {
                            fxTitleEntityInstance.setMove(FxTitleEntity.Move.valueOf(object.getString("move")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A non-empty "particle" entry, and the shader and config entries that go with
                    // it, are joined to themeFilePath to make full paths. An absent or empty
                    // particle leaves the three paths as the empty strings set above.
                    fxTitleEntityInstance.particle = object.has("particle") ? object.getString("particle") : "";
                    if (!fxTitleEntityInstance.particle.equals("")) {
                        fxTitleEntityInstance.particle = themeFilePath + fxTitleEntityInstance.particle;
                        fxTitleEntityInstance.particleVS = object.has("particleV")
                                ? themeFilePath + object.getString("particleV") : "";
                        fxTitleEntityInstance.particleFS = object.has("particleV")
                                ? themeFilePath + object.getString("particleF") : "";
                        fxTitleEntityInstance.particleConfigPath = object.has("particleV")
                                ? themeFilePath + object.getString("particleConfig") : "";
                    }
                    return fxTitleEntityInstance;
                }
                return fxTitleEntityInstance;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fxTitleEntityInstance;
    }

    /**
     * Builds the U3D theme entity. Theme 1 is set up in code; every other id reads effectList and
     * the optional settings from the theme's config.json. A missing config or any parse error
     * returns null. In the easy editor mode it also fills musicTimeStamp, taking the user's first
     * sound entry if that entry has stamps and otherwise the theme's own, and logs an analytics
     * event when the theme's stamps are used.
     */
    public static FxThemeU3DEntity getFxThemeU3DEntity(int fxThemeId, int themeIndex, String editorMode,
            MediaDatabase database, Context context) {
        // The built-in theme takes its move type from FxConfig.squareMode: 1 when square,
        // otherwise 2. It has one type-2 effect of one second and fixed clip durations of 2.4 and
        // 1.4 seconds.
        if (fxThemeId == 1) {
            FxThemeU3DEntity entity = new FxThemeU3DEntity();
            entity.fxThemeId = fxThemeId;
            if (FxConfig.squareMode) {
                entity.moveType = 1;
            } else {
                entity.moveType = 2;
            }
            entity.fxThemeId = fxThemeId;
            entity.u3dThemePath = "";
            entity.isTransRand = 0;
            entity.backgroundColor = 3;
            entity.musicConfig = "music_new_york_love.aac";
            entity.clipDuration = new float[]{2.4F, 1.4F};
            entity.clipStartFlag = false;
            entity.clipEndFlag = false;
            TextMaterial effect = new TextMaterial();
            effect.type = 2;
            effect.duration = 1.0F;
            effect.u3dEffectId = fxThemeId;
            effect.u3dEffectPath = "";
            entity.u3dThemeEffectArr.add(effect);
            return entity;
        }
        // A theme whose info type 1 is non-zero takes its directory from info type 6. Any other id
        // gets getMaterialDir() + id + "material/". For example, 60025 has no type-1 case, so its
        // path is built here.
        String themePath = getThemeInfoInt(fxThemeId, 1).intValue() != 0 ? getThemeInfoString(fxThemeId, 6)
                : FileManager.getMaterialDir() + fxThemeId + "material/";
        if (themePath == null) {
            return null;
        }
        FxThemeU3DEntity entity;
        JSONObject object;
        try {
            entity = new FxThemeU3DEntity();
            entity.fxThemeId = fxThemeId;
            entity.clipStartFlag = false;
            entity.clipEndFlag = false;
            String config = TextFileUtils.readTextFile(themePath + "config.json");
            if (config == null) {
                return null;
            }
            object = new JSONObject(config);
            // "effectList" is required; if it is missing, the JSON call throws and the method
            // returns null.
            JSONArray jsonArray = object.getJSONArray("effectList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TextMaterial effect = new TextMaterial();
                effect.type = jsonObject.getInt("type");
                // Times in the file are milliseconds and are stored as seconds. For example, a
                // duration of 2500 becomes 2.5 and a start_time of 0 becomes 0.0.
                effect.duration = jsonObject.getInt("duration") / 1000.0F;
                effect.gVideoStartTime = jsonObject.getInt("start_time") / 1000.0F;
                effect.gVideoEndTime = jsonObject.getInt("end_time") / 1000.0F;
                effect.u3dEffectId = fxThemeId;
                String path = jsonObject.getString("path");
                // A leading slash means the path is relative to the material root
                if (path.startsWith("/")) {
                    // For example, "/fonts/a" becomes getMaterialDir() + "fonts/a", while "a"
                    // becomes themePath + "a".
                    effect.u3dEffectPath = FileManager.getMaterialDir() + path.substring(1);
                } else {
                    effect.u3dEffectPath = themePath + path;
                }
                if (jsonObject.has("text_wh_ratio")) {
                    // text_color is read only when text_wh_ratio is present. A colour string that
                    // Color.parseColor rejects is printed and leaves textColor unchanged.
                    if (jsonObject.has("text_color")) {
                        try {
                            effect.textColor = Color.parseColor(jsonObject.getString("text_color"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    effect.textWhRatio = (float) jsonObject.getDouble("text_wh_ratio");
                }
                if (jsonObject.has("is_append_clip")) {
                    effect.isAppendClip = jsonObject.getInt("is_append_clip") == 1;
                }
                if (jsonObject.has("is_water")) {
                    effect.isWater = jsonObject.getInt("is_water") == 1;
                }
                // One effect of type 3 or type 4 is enough to set the matching theme-wide flag,
                // and neither flag is cleared by later effects.
                if (effect.type == 3) {
                    entity.clipStartFlag = true;
                }
                if (effect.type == 4) {
                    entity.clipEndFlag = true;
                }
                entity.u3dThemeEffectArr.add(effect);
            }
            // Keys that are absent keep the entity's defaults; musicConfig and isTransRand fall
            // back to "" and 0.
            entity.musicConfig = object.has("musicConfig") ? object.getString("musicConfig") : "";
            entity.isTransRand = object.has("isTransRand") ? object.getInt("isTransRand") : 0;
            entity.backgroundColor = object.has("backgroundColor") ? object.getInt("backgroundColor")
                    : entity.backgroundColor;
            entity.moveType = object.has("moveType") ? object.getInt("moveType") : entity.moveType;
            entity.filterId = object.has("filterId") ? object.getInt("filterId") : entity.filterId;
            if (object.has("clip_duration")) {
                try {
                    JSONArray durations = object.getJSONArray("clip_duration");
                    // Only the first two entries are read, converted from milliseconds to seconds.
                    // A shorter array throws, the catch prints it, and clipDuration stays at its
                    // default.
                    entity.clipDuration = new float[]{durations.getInt(0) / 1000.0F, durations.getInt(1) / 1000.0F};
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (object.has("supportSizes")) {
                try {
                    JSONArray sizes = object.getJSONArray("supportSizes");
                    // A bad entry is printed by the catch and leaves supportSize partly filled,
                    // with later slots at zero.
                    entity.supportSize = new int[sizes.length()];
                    for (int i = 0; i < sizes.length(); i++) {
                        entity.supportSize[i] = sizes.getInt(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            entity.u3dThemePath = themePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            // Outside the easy editor mode the entity is returned without time stamps. A null
            // editorMode throws here and goes to the catch below, which uses the theme's stamps.
            if (!editorMode.equalsIgnoreCase("editor_mode_easy")) {
                return entity;
            }
            // The user's own music time stamps take precedence over the theme's
            if (database != null && database.getSoundList() != null && database.getSoundList().size() > 0
                    && database.getSoundList().get(0) != null
                    && !database.getSoundList().get(0).isTheme
                    && database.getSoundList().get(0).musicTimeStamp != null
                    && !database.getSoundList().get(0).musicTimeStamp.equals("")) {
                ArrayList<SoundEntity> soundList = database.getSoundList();
                // The stamps are comma-separated integers with spaces allowed. For example, "0,
                // 1500,3000" becomes [0, 1500, 3000]. Any non-number throws, and the catch then
                // moves to the theme's stamps.
                String[] stamps = soundList.get(0).musicTimeStamp.split(",");
                entity.musicTimeStamp = new int[stamps.length];
                for (int i = 0; i < stamps.length; i++) {
                    entity.musicTimeStamp[i] = Integer.parseInt(stamps[i].trim());
                }
                return entity;
            }
            // With no user stamps and none in the theme, the entity returns without musicTimeStamp
            // and no event is logged.
            if (!object.has("musicTimeStamp")) {
                return entity;
            }
        } catch (Exception e) {
            // Falls back to the theme's own music time stamps
            e.printStackTrace();
            // Reached when reading the user's stamps fails. If the theme has its own stamps they
            // replace whatever partial array was set. If it does not, the entity returns with that
            // partial array.
            if (object.has("musicTimeStamp")) {
                try {
                    AnalyticsEvents.logEventWithValue(context, "DUMMY_THEME_CHOOSE", "" + fxThemeId);
                    String timeStamp;
                    if (object.has("musicTimeStamp")) {
                        timeStamp = object.getString("musicTimeStamp");
                    } else {
                        timeStamp = "";
                    }
                    if (!timeStamp.equals("")) {
                        String[] stamps = timeStamp.split(",");
                        entity.musicTimeStamp = new int[stamps.length];
                        for (int i = 0; i < stamps.length; i++) {
                            entity.musicTimeStamp[i] = Integer.parseInt(stamps[i].trim());
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return entity;
        }
        try {
            // Reached only in easy mode with no usable user stamps and a theme that has
            // "musicTimeStamp". The event records the theme id before the stamps are parsed.
            AnalyticsEvents.logEventWithValue(context, "DUMMY_THEME_CHOOSE", fxThemeId + "");
            String timeStamp;
            if (object.has("musicTimeStamp")) {
                timeStamp = object.getString("musicTimeStamp");
            } else {
                timeStamp = "";
            }
            if (!timeStamp.equals("")) {
                String[] stamps = timeStamp.split(",");
                entity.musicTimeStamp = new int[stamps.length];
                for (int i = 0; i < stamps.length; i++) {
                    entity.musicTimeStamp[i] = Integer.parseInt(stamps[i].trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Reads a subtitle's config.json from its subtitleU3dPath and sets the subtitle fields on the
     * entity, then scales them to the given width and writes the subtitle bitmap. A null entity, a
     * missing config or any parse error leaves the method early, with fields set so far kept.
     * height is not read.
     */
    public static void initSubtitleU3dConfig(TextEntity entity, int width, int height) {
        if (entity == null) {
            return;
        }
        try {
            String config = TextFileUtils.readTextFile(entity.subtitleU3dPath + "config.json");
            if (config != null) {
                JSONObject object = new JSONObject(config);
                entity.effectMode = 1;
                // Durations in the file are milliseconds and are stored as seconds. Size keys that
                // are absent become 0, scale becomes 1, gravity 5 and isGravity 1.
                entity.subtitleDuration = object.has("duration") ? object.getInt("duration") / 1000.0F : 0.0F;
                entity.subtitleEditorTime = object.has("editorTime") ? object.getInt("editorTime") / 1000.0F : 0.0F;
                entity.subtitleWidth = object.has("width") ? (float) object.getDouble("width") : 0.0F;
                entity.subtitleHeight = object.has("height") ? (float) object.getDouble("height") : 0.0F;
                entity.subtitleTextWidth = object.has("textWidth") ? (float) object.getDouble("textWidth") : 0.0F;
                entity.subtitleTextHeight = object.has("textHeight") ? (float) object.getDouble("textHeight") : 0.0F;
                entity.subtitleInitScale = object.has("scale") ? (float) object.getDouble("scale") : 1.0F;
                entity.subtitleInitGravity = object.has("gravity") ? object.getInt("gravity") : 5;
                entity.subtitleInitIsGravity = object.has("isGravity") ? object.getInt("isGravity") : 1;
                // A text alignment already set on the entity is kept. The config value, or 2 when
                // absent, is used only while it is still 0, and is also stored as the initial
                // alignment.
                if (entity.subtitleTextAlign == 0) {
                    entity.subtitleTextAlign = object.has("textAlign") ? object.getInt("textAlign") : 2;
                    entity.subtitleTextAlignInit = entity.subtitleTextAlign;
                }
                // The design width is scaled to the output width. For example, width 720, scale
                // 1.0 and a subtitle width of 360 give 2.0, and text_width becomes round(360 ×
                // 2.0) = 720. A missing width key makes this divide by 0.0F, which gives Infinity,
                // and the rounded sizes then come out as 0.
                entity.subtitleScale = width * entity.subtitleInitScale / entity.subtitleWidth;
                Logger.info("", "textEntity.subtitleScale1:" + entity.subtitleScale);
                entity.text_width = Math.round(entity.subtitleWidth * entity.subtitleScale);
                entity.text_height = Math.round(entity.subtitleHeight * entity.subtitleScale);
                entity.cellWidth = Math.round(entity.subtitleWidth * entity.subtitleScale);
                entity.cellHeight = Math.round(entity.subtitleHeight * entity.subtitleScale);
                // Runs only after the cell sizes are set, because the bitmap is drawn at the
                // scaled size.
                BitmapUtils.writeSubtitleBitmap(entity, width);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps display orders 1–31 to filter ids; it is the exact inverse of getFxInfo(id, 0) for
     * those ids. For example, order 9 gives 6 and order 31 gives 7. Any other order, 0 included,
     * gives -1. getAllValuesAppear's FX_AUTO values are orders in this same range.
     */
    public static int getFxIdByOrder(int order) {
        int fxId;
        switch (order) {
            case 1:
                fxId = 44;
                break;
            case 2:
                fxId = 42;
                break;
            case 3:
                fxId = 33;
                break;
            case 4:
                fxId = 24;
                break;
            case 5:
                fxId = 17;
                break;
            case 6:
                fxId = 41;
                break;
            case 7:
                fxId = 8;
                break;
            case 8:
                fxId = 40;
                break;
            case 9:
                fxId = 6;
                break;
            case 10:
                fxId = 36;
                break;
            case 11:
                fxId = 31;
                break;
            case 12:
                fxId = 23;
                break;
            case 13:
                fxId = 34;
                break;
            case 14:
                fxId = 35;
                break;
            case 15:
                fxId = 10;
                break;
            case 16:
                fxId = 32;
                break;
            case 17:
                fxId = 38;
                break;
            case 18:
                fxId = 14;
                break;
            case 19:
                fxId = 30;
                break;
            case 20:
                fxId = 25;
                break;
            case 21:
                fxId = 39;
                break;
            case 22:
                fxId = 37;
                break;
            case 23:
                fxId = 43;
                break;
            case 24:
                fxId = 9;
                break;
            case 25:
                fxId = 45;
                break;
            case 26:
                fxId = 11;
                break;
            case 27:
                fxId = 28;
                break;
            case 28:
                fxId = 16;
                break;
            case 29:
                fxId = 15;
                break;
            case 30:
                fxId = 26;
                break;
            case 31:
                fxId = 7;
                break;
            default:
                fxId = -1;
                break;
        }
        return fxId;
    }

    /**
     * Groups layer types into category numbers. Every plain filter type and the raw-resource types
     * give 0. Each overlay-style type has its own number, for example 4 → 7, 21 → 11 and 2016 → 6.
     * Transitions, 12, 13 and any unlisted type such as 2007 or 2011 give 1.
     */
    public static int getFilterCategory(int type) {
        switch (type) {
            case 0:
                return 1;
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
                return 0;
            case 4:
                return 7;
            case 5:
                return 4;
            case 12:
            // Types 12 and 13 leave the switch and reach the final return of 1, the same result as
            // the default case.
            case 13:
                break;
            case 20:
                return 3;
            case 21:
                return 11;
            case 22:
                return 9;
            case 46:
                return 10;
            case 47:
                return 8;
            case 48:
                return 5;
            case 49:
                return 14;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                return 0;
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2008:
            case 2009:
            case 2010:
            case 2012:
            case 2013:
            case 2014:
            case 2015:
                return 1;
            case 2016:
                return 6;
            default:
                return 1;
        }
        return 1;
    }

    /**
     * Index 1 gives 60012, 2 gives 60025, 3 gives 60026, and any other index gives 0.
     */
    public static int getU3dThemeIdByIndex(int index) {
        return index != 1 ? index != 2 ? index != 3 ? 0 : 60026 : 60025 : 60012;
    }

    /**
     * Maps positions 0–10 one-to-one onto 1–11. For example, 4 gives 8 and 6 gives 11. Anything
     * outside that range gives -1.
     */
    public static int getSortedIndex(int index) {
        int result;
        switch (index) {
            case 0:
                result = 1;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            case 3:
                result = 4;
                break;
            case 4:
                result = 8;
                break;
            case 5:
                result = 7;
                break;
            case 6:
                result = 11;
                break;
            case 7:
                result = 10;
                break;
            case 8:
                result = 5;
                break;
            case 9:
                result = 6;
                break;
            case 10:
                result = 9;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Maps a transition index to its transition id. Only the nine listed indices map, for example
     * 19 gives 2007, and every other index gives -1. getTransIndexById is its inverse for these
     * same nine pairs.
     */
    public static int getTransIdByIndex(int index) {
        int transId = -1;
        switch (index) {
            case 1:
                transId = 2010;
                break;
            case 12:
                transId = 2003;
                break;
            case 15:
                transId = 2014;
                break;
            case 16:
                transId = 2015;
                break;
            case 17:
                transId = 2012;
                break;
            case 18:
                transId = 2009;
                break;
            case 19:
                transId = 2007;
                break;
            case 20:
                transId = 2005;
                break;
            case 21:
                transId = 2011;
                break;
            default:
                break;
        }
        return transId;
    }

    /**
     * Reverse of getTransIdByIndex; an unlisted id gives 0. getAllValuesAppear calls this with
     * 2007 to find the index to skip, which is 19.
     */
    public static int getTransIndexById(int transId) {
        int index = 0;
        switch (transId) {
            case 2003:
                index = 12;
                break;
            case 2005:
                index = 20;
                break;
            case 2007:
                index = 19;
                break;
            case 2014:
                index = 15;
                break;
            case 2015:
                index = 16;
                break;
            case 2009:
                index = 18;
                break;
            case 2010:
                index = 1;
                break;
            case 2011:
                index = 21;
                break;
            case 2012:
                index = 17;
                break;
            default:
                break;
        }
        return index;
    }

    public enum SetValuesType {
        SET_ALL_AUTO_VALUES,
        SET_ALL_SELECT_VALUES,
        SET_ONE_SELECT_VALUES,
        SET_ALL_NULL
    }

    /**
     * Chooses the value pool for getAllValuesAppear: FX_AUTO uses filter orders in rounds of 31,
     * and TR_AUTO uses transition indices in rounds of FxConfig.maxTransitionIndex, one fewer when
     * zoom-in is excluded.
     */
    public enum AutoType {
        FX_AUTO,
        TR_AUTO
    }
}
