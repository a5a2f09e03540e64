package app.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.theme.layer.AnimatedLayer;
import app.theme.layer.BaseLayer;
import app.theme.layer.TintLayer;

import com.obsavel.videoeditor.common.FxManager;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeDataTest {
    @Test
    public void themeFolderGivesTheScreenOfTheSurfaceAspect() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "60012material");
        dir.mkdirs();
        String screen = "<screen name=\"s\" aspect=\"%s\"><object name=\"o\" type=\"mesh\" material_id=\"0\" mesh_id=\"0\">"
                + "<transform position=\"0,0,0\" scale=\"1,1,1\" rotation=\"0,0,0,1\"/><curve name=\"position.x\">%s</curve>"
                + "</object></screen>";
        try (FileWriter w = new FileWriter(new File(dir, "effect.xml"))) {
            w.write("<effect><scene frame_rate=\"25\" duration=\"4\" play_mode=\"1\"/><materials><material shader=\"texture\""
                    + " texture_id=\"-1\" offset=\"0,0\" scale=\"1,1\" mask_id=\"-1\" color=\"1,1,1,1\"/></materials><screens>"
                    + String.format(screen, "1.7778", "0,0.5") + String.format(screen, "0.5625", "0.25,1")
                    + "</screens><subtitle start_time=\"1\" end_time=\"3\" mode=\"1\"/></effect>");
        }
        FxManager.setSurfaceSize(1280, 720);
        ThemeRenderer fx = FxManager.getFxFromU3dPath(dir.getPath());
        assertEquals(1.7777778f, fx.getAspect(), 0);
        assertEquals(1, fx.data.screens.length);
        Curve curve = fx.data.screens[0].items[0].curves[0];
        assertEquals(Property.PositionX, curve.type);
        assertArrayEquals(new float[] {0, 0.5f}, curve.values, 0);
        assertTrue(fx.data.materials[0] instanceof AnimatedLayer);
        assertEquals(RenderMode.Texture, fx.data.materials[0].blendMode);
        assertEquals(1, fx.themeTime(5), 0);
        FxManager.setSurfaceSize(720, 1280);
        assertSame(fx, FxManager.getFxFromU3dPath(dir.getPath()));
        assertArrayEquals(new float[] {0.25f, 1}, fx.data.screens[0].items[0].curves[0].values, 0);
        ThemeRenderer subtitle = FxManager.getSubtitleFxFromU3dPath(dir.getPath(), 1);
        assertEquals(2, subtitle.data.screens.length);
        subtitle.setTime(10);
        assertArrayEquals(new float[] {2, 3, 3.5f}, new float[] {subtitle.themeTime(2), subtitle.themeTime(5),
                subtitle.themeTime(9.5f)}, 0);
        assertNull(FxManager.getFxFromU3dPath(new File(dir, "none").getPath()));
        new FileWriter(new File(dir, "effect.xml")).append("<effect><scene duration=").close();
        FxManager.clearAllFx();
        assertNull(FxManager.getFxFromU3dPath(dir.getPath()));
    }

    @Test
    public void multiplyAndColourMaterialsKeepTheirColourAndSpritesLinkWithoutTextures() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "60013material");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "effect.xml"))) {
            w.write("<effect><scene frame_rate=\"25\" duration=\"4\" play_mode=\"1\"/><materials>"
                    + "<material shader=\"blend_multiply\" texture_id=\"-1\" offset=\"0,0\" scale=\"1,1\" color=\"1,0.5,0.25,1\"/>"
                    + "<material shader=\"color\" color=\"1,0,0,0.5\"/></materials>"
                    + "<sprites><sprite name=\"s\" id=\"0\" texture=\"0\"/></sprites>"
                    + "<screens><screen name=\"s\" aspect=\"1.7778\"/></screens></effect>");
        }
        FxManager.setSurfaceSize(1280, 720);
        ThemeRenderer fx = FxManager.getFxFromU3dPath(dir.getPath());
        assertEquals(0.25f, ((TintLayer) fx.data.materials[0]).tint.c, 0);
        BaseLayer colour = (BaseLayer) fx.data.materials[1];
        assertEquals(RenderMode.Color, colour.blendMode);
        assertEquals(0.5f, colour.color.d, 0);
        fx.data.link(); // a sprite sheet with no textures to point at
        FxManager.clearAllFx();
    }
}
