/*
 * Checks that every effect id the app can hand out resolves to an effect object of the expected
 * class, and that unrelated ids never receive the same object. A table of id and class-name pairs,
 * parsed into a sorted map, is the reference. Ids produced by order, by the transition array and
 * by transition index must all be in it. Each table entry is then built through
 * FxManager.getFilter and its simple class name compared, while an IdentityHashMap remembers which
 * entry first produced each object.
 */
package com.obsavel.videoeditor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obsavel.videoeditor.activity.ConfigTransActivity;

import hl.productor.fxlib.FxLayer;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxManagerTest {
    @Test
    public void everyTableIdGivesItsOwnEffect() {
        Map<Integer, String> kinds = new TreeMap<>();
        // Tokens alternate id then class name; a part after a slash only tells apart entries of
        // the same class and is cut off before the class check.
        String[] table = ("0 FxType0Filter 1 GrayscaleFilter 2 BlackWhiteFilter 3 EdgeFilter 4 TextOverlayEffect"
                + " 5 StickerFx 20 StickerFx 48 StickerFx 21 StickerFx 22 ThemeParticleEffect 47 U3dSubtitleFx"
                + " 49 MosaicWatermarkFilter 6 SepiaFilter 7 PencilSketchFilter 8 BrightnessContrastFilter"
                + " 9 WarmToneFilter 10 ColorMatrixFilter 11 OverlayBlendFilter 12 DissolveMaskFilter"
                + " 13 FadeToBlackTransition 14 GrayscaleFilter2 15 LookupFilter 16 VignetteFilter 17 RgbCurveFilter2"
                + " 18 EdgeDetectFilter 19 ModeFilter 23 PinkTintFilter 24 BlueTintEffect 25 SepiaFilter2"
                + " 26 EmbossFilter 27 OldTvFilter 28 HdrFilter 29 WaveFilter 30 RgbCurveFilter 31 ChannelLookupFilter"
                + " 32 LookupFilter/1977 33 VignetteFilter/xpro 34 VignetteCurveFilter 35 LutVignetteFilter"
                + " 36 SaturationLutFilter 37 MultiCurveFilter 38 TripleLookupFilter 39 ColorLookupEffect 40 LutFilter"
                + " 41 SaturationCurveFilter 42 SepiaLutFilter 43 FilmEffect 44 CurveLutFilter 45 MetalGradeFilter"
                + " 1001 TrailRenderer/georgia 1002 TrailRenderer/polaroid 1003 TrailRenderer/retro"
                + " 1004 TrailRenderer/sepia 1005 TrailRenderer/sketch 1006 TrailRenderer/sahara"
                + " 2001 FadeToWhiteTransition 2002 TrailRenderer/billboard 2003 AngleWipeFilter"
                + " 2004 TrailRenderer/shanbai 2005 TrailRenderer/shanbai2 2006 TrailRenderer/slidelr"
                + " 2007 TrailRenderer/zoomin 2008 TrailRenderer/flashblack 2009 TrailRenderer/sliderl"
                + " 2010 TrailRenderer/dissolve 2011 TrailRenderer/flashblack2 2012 RadialWipeTransition"
                + " 2013 AngleWipeFilter 2014 ScrollWipeTransition 2015 DissolveMosaicFilter 2016 TextSubtitleFx")
                .split(" ");
        // Steps by two so table[i] is the id and table[i + 1] its name; an odd token count would
        // throw here.
        for (int i = 0; i < table.length; i += 2) {
            kinds.put(Integer.valueOf(table[i]), table[i + 1]);
        }
        // The surface size is set once, before any effect is constructed below.
        FxManager.setSurfaceSize(640, 360);
        Map<FxLayer, String> seen = new IdentityHashMap<>();
        // Orders 1 through 31 must each map to an id present in the table.
        for (int order = 1; order <= 31; order++) {
            assertNotNull("order " + order, kinds.get(FxManager.getFxIdByOrder(order)));
        }
        // Starts at 1, so element 0 of transIds is not checked.
        for (int i = 1; i < ConfigTransActivity.transIds.length; i++) {
            assertNotNull("trans " + i, kinds.get(ConfigTransActivity.transIds[i]));
        }
        for (int i = 0; i <= 21; i++) {
            int id = FxManager.getTransIdByIndex(i);
            // A negative id passes as an empty string, so only non-negative ids must be in the
            // table.
            assertNotNull("trans index " + i, id < 0 ? "" : kinds.get(id));
        }
        for (Map.Entry<Integer, String> e : kinds.entrySet()) {
            FxLayer fx = FxManager.getFilter(RuntimeEnvironment.getApplication(), e.getKey());
            assertNotNull("id " + e.getKey(), fx);
            assertEquals("id " + e.getKey(), e.getValue().split("/")[0], fx.getClass().getSimpleName());
            // put returns the name recorded earlier for this very object, or null the first time;
            // identity comparison means equal but separate objects count as different.
            String before = seen.put(fx, e.getValue());
            // Entries with the same full name, such as the four plain StickerFx ids, may share one
            // object; entries with any other names may not.
            assertEquals("id " + e.getKey() + " shares its object", before == null ? e.getValue() : before, e.getValue());
        }
    }
}
