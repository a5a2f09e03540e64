/*
 * A runner, not an assertion test. It builds the launcher activity, idles the main looper, and can
 * select a tab. It then prints the visible view tree and tries to render the screen to a PNG. The
 * system property "launcher" overrides which activity class is started.
 */
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The host's part of starting the program (README): Robolectric creates the application class named in the
 * manifest, then this starts the launcher activity as Android would, prints the visible views and their texts,
 * and writes target/screen.png where native graphics can render here. -Dtab=N first taps the screen's tab N.
 * Run: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Falls back to MainPagerActivity. asSubclass throws if the named class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(System.getProperty("launcher",
                "com.obsavel.videoeditor.windowmanager.MainPagerActivity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // Idling runs posted work first, so the printed views reflect the settled screen.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        if (System.getProperty("tab") != null) {
            // The tab index is zero-based, as getTabAt takes it; the looper is idled again so the
            // selection takes effect before printing.
            tabs(root).getTabAt(Integer.parseInt(System.getProperty("tab"))).select();
            ShadowLooper.idleMainLooper();
        }
        System.out.println("activity: " + activity.getClass().getName());
        print(root, "");
        try {
            // Measures and lays out at an exact 1080x1920. Any Throwable from rendering is caught,
            // so the printed tree still stands where native drawing fails.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative, so it resolves against the working directory.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/screen.png");
        } catch (Throwable t) {
            System.out.println("no screen image here: " + t);
        }
    }

    /**
     * Searches depth-first, the view itself included, and returns the first TabLayout in child
     * order, or null if none is found.
     */
    private static TabLayout tabs(View view) {
        if (view instanceof TabLayout) return (TabLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabLayout found = tabs(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up; views without an id print no name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // TextView subclasses such as buttons also print their text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
