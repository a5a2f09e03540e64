/*
 * Handles the three actions the recording notification sends; any other action, or a null intent,
 * does nothing. The screenshot action opens a paint activity chosen by Prefs.isProReady() and
 * marks it with isFromFloatScreenShot. The tool action opens MainPagerActivity at page index 2,
 * and the stop action asks StartRecorderService to stop through its "action" extra.
 */
package my.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.activity.PaintBrushActivity;
import com.obsavel.videoeditor.activity.PaintBrushOnRecordActivity;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;
import com.obsavel.videoeditor.windowmanager.StartRecorderService;

/** The recording notification's buttons: screenshot, tools, stop. */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if ("ACTION_NOTIFY_SCREENSHOT".equals(action)) {
            // as the floating screenshot button: paint on the screen, then save a shot
            Intent paint = new Intent(context, Prefs.isProReady() ? PaintBrushOnRecordActivity.class
                    : PaintBrushActivity.class);
            paint.putExtra("isFromFloatScreenShot", true);
            // A receiver's context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK
            // to start an activity from it.
            paint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(paint);
        } else if ("ACTION_NOTIFY_TOOL".equals(action)) {
            Intent home = new Intent(context, MainPagerActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.putExtra("HomePagerIndex", 2);
            context.startActivity(home);
        } else if ("ACTION_NOTIFY_STOP_RECORDER".equals(action)) {
            Intent stop = new Intent(context, StartRecorderService.class);
            stop.putExtra("action", "notifStop");
            // startService delivers the command to the service through onStartCommand.
            context.startService(stop);
        }
    }
}
