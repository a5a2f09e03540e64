/*
 * Loads thirteen raw shader resources through FxFileLoader. After each load it inspects the
 * fragment source of the program last appended to ShaderRegistry.programs. Every source must be a
 * GLSL ES 100 fragment program that samples the hl_images array, and none may carry the old
 * markers. Only the transitions may read a second image.
 */
package hl.productor.fxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxFileLoaderTest {
    @Test
    public void everyRawShaderLoadsAsAFragmentProgram() {
        // Order is significant: indices 0 to 5 are single-image filters, and from index 6,
        // billboard, on they are transitions.
        int[] ids = {R.raw.georgia, R.raw.polaroid, R.raw.retro, R.raw.sepia, R.raw.sketch, R.raw.sahara,
                R.raw.billboard, R.raw.shanbai, R.raw.slidelr, R.raw.zoomin, R.raw.flashblack, R.raw.sliderl,
                R.raw.dissolve};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
            assertNotNull(name, new FxFileLoader().load(RuntimeEnvironment.getApplication(), id));
            // Reading lastElement assumes each load appends its program to the end of the
            // registry.
            String src = ((ShaderProgram) ShaderRegistry.programs.lastElement()).fragmentSource;
            assertTrue(name, src.startsWith("#version 100\n") && src.contains("void main()")
                    && src.contains("gl_FragColor") && src.contains("uniform sampler2D hl_images[4];"));
            assertFalse(name, src.contains("PixelShader") || src.contains("HLFX"));
            // The index decides the expectation. Sepia at index 3 must not reference hl_images[1];
            // billboard at index 6 and dissolve at index 12 must.
            assertEquals(name + " blends two clips only as a transition", i >= 6, src.contains("hl_images[1]"));
        }
    }
}
