/*
 * Sets up the main screen and checks for three tabs labelled video, photo and edit over a
 * three-page ViewPager, that selecting a tab moves the pager to the same page, and that the record
 * button starts StartRecorderBackgroundActivity.
 */
package com.obsavel.videoeditor.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nex.screenrecorder.videorecorder.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPagerActivityTest {
    @Test
    public void startShowsThreeTabsAndTheRecordButtonOpensTheRecorder() {
        MainPagerActivity a = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Pager and tab layout must agree on three pages.
        assertEquals(3, pager.getAdapter().getCount());
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(a.getString(R.string.new1_tab_video), tabs.getTabAt(0).getText().toString());
        assertEquals(a.getString(R.string.new1_tab_photo), tabs.getTabAt(1).getText().toString());
        assertEquals(a.getString(R.string.new1_tab_edit), tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(1).select();
        // Selecting tab 1 moves the pager, which shows the tabs drive it.
        assertEquals(1, pager.getCurrentItem());

        a.findViewById(R.id.tv_main_video_record_start).performClick();
        // Only the started intent is checked; the recorder activity itself is not created here.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(StartRecorderBackgroundActivity.class.getName(), started.getComponent().getClassName());
    }
}
