/*
 * Starts FireBaseOpenNotificationService with "uActionType" 0 and then 1, and checks that 0 opens
 * no activity. With 1, it expects MainPagerActivity to open, carrying "msg" and
 * FLAG_ACTIVITY_NEW_TASK. It also checks that onStartCommand returns START_NOT_STICKY.
 */
package com.obsavel.videoeditor.firebasemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FireBaseOpenNotificationServiceTest {
    @Test
    public void clickActionOpensTheMainScreenAndIgnoreOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent ignore = new Intent(app, FireBaseOpenNotificationService.class).putExtra("uActionType", 0);
        // Each start passes flags 0 and its own start id.
        Robolectric.buildService(FireBaseOpenNotificationService.class, ignore).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent click = new Intent(app, FireBaseOpenNotificationService.class).putExtra("uActionType", 1).putExtra("msg", "hi");
        Robolectric.buildService(FireBaseOpenNotificationService.class, click).create().startCommand(0, 2);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainPagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hi", open.getStringExtra("msg"));
        // Only the NEW_TASK bit is compared, since other flags may be set; a service has no
        // activity task, so starting an activity from it needs this flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // a sticky service would be restarted with no intent after the system kills it
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(FireBaseOpenNotificationService.class, ignore)
                .create().get().onStartCommand(ignore, 0, 3));
    }
}
