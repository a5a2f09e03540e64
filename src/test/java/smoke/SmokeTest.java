package smoke;
import static org.junit.Assert.*;
import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    public static class A extends AppCompatActivity {
        @Override protected void onCreate(android.os.Bundle b) { setTheme(androidx.appcompat.R.style.Theme_AppCompat); super.onCreate(b); setContentView(new com.google.android.material.tabs.TabLayout(this)); }
    }
    @Test public void runs() {
        A a = Robolectric.buildActivity(A.class).setup().get();
        assertEquals("Screen Recorder", a.getString(com.nex.screenrecorder.videorecorder.videoeditor.R.string.app_name));
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(a).logEvent("x", new android.os.Bundle());
    }
}
