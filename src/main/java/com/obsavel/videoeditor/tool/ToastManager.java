/*
 * Shows text messages through a single reused Toast whose custom view is inflated once; later
 * calls only replace its text, gravity and duration, so repeated calls update one toast instead of
 * queueing many. The public show methods resolve string resources and pass everything to
 * showToastOnAnyThread, which hops to the main thread through the application's mainHandler before
 * showToastOnMain creates or updates the toast. For durations above 3500 ms, a Timer re-shows the
 * same toast every 100 ms until a target count is reached. shownCount is shared with that timer
 * thread and updated under lock.
 */
package com.obsavel.videoeditor.tool;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * EdToast,融合多个toast消息，不堆积toast队列而产生很久才能消失的toast消息
*/
public class ToastManager {
    /**
     * Assigned in the same block that creates toast, so once a toast exists this text view is the
     * one inside its layout.
     */
    private static TextView toastText;

    private static Toast toast = null;

    /**
     * A zero-length array used only as the monitor guarding shownCount.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Number of re-shows the current timer task has performed. It is reset to 0 both when a long
     * toast starts and when the target is reached.
     */
    private static int shownCount;

    /**
     * Number of re-shows the current timer task must reach before it cancels itself.
     */
    private static int targetCount;

    /**
     * At most one timer runs at a time, because scheduleGap cancels any previous timer and task
     * before creating new ones.
     */
    private static Timer timer;
    private static TimerTask timerTask;

    public static void showResource(int res) {
        show(VideoEditorApplication.getInstance().getResources().getString(res));
    }

    public static void showResourceWithGravity(int res, int gravity) {
        show(VideoEditorApplication.getInstance().getResources().getString(res), gravity);
    }

    public static void showResourceWithOptions(int res, int gravity, int duration) {
        show(VideoEditorApplication.getInstance().getResources().getString(res), gravity, duration);
    }

    /**
     * Must run on the main thread because it inflates views and mutates the toast. Callers reach
     * it through showToastOnAnyThread.
     */
    private static void showToastOnMain(String msg, int gravity, int duration, int xOffset,
            int yOffset) {
        if (msg == null) {
            return;
        }

        Logger.info("EdToast", "showToastInMainThread toast:" + toast);

        // Created lazily from the application context. Every later call reuses this view and only
        // changes its text.
        if (toast == null) {
            View layout = LayoutInflater.from(VideoEditorApplication.getInstance())
                    .inflate(R.layout.layout_toast_style, null);
            toastText = (TextView) layout.findViewById(R.id.tv_toast_content);
            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(layout);
        }

        // A gravity of -1 leaves the toast's current gravity in place, whether that is the default
        // or one set by an earlier call.
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }

        toastText.setText(msg);
        // 0 and 1 are the values of Toast.LENGTH_SHORT and LENGTH_LONG, so they pass straight
        // through. Any other value is treated as milliseconds; for example, 2500 falls into the
        // LENGTH_LONG branch.
        if (1 == duration || duration == 0) {
            toast.setDuration(duration);
            displayToastView();
        } else if (duration <= 2000) {
            toast.setDuration(Toast.LENGTH_SHORT);
            displayToastView();
        } else if (duration <= 3500) {
            toast.setDuration(Toast.LENGTH_LONG);
            displayToastView();
        } else {
            //long > 3500ms,显示多条toast时才需要注意前后一个toast的显示间隔
            toast.setDuration(Toast.LENGTH_LONG);
            displayToastView();
            if (duration * 1.0 / 3500.0 > 1) {
                // The time beyond one long toast is split into 100 ms steps and rounded half up.
                // For example, 5020 ms gives wait 15.2 and repeat 15, while 5050 ms gives 15.5 and
                // repeat 16.
                double wait = (duration - 3500) * 1.0 / 100;
                int repeat = (int) wait;
                if (wait - repeat >= 0.5) {
                    repeat++;
                }
                synchronized (lock) {
                    // Reset before scheduling, so a new long toast counts from zero even if an
                    // earlier timer was partway through.
                    shownCount = 0;
                }
                // Restarts the reference point that the timer task's elapsed-time log lines
                // measure from.
                TimeUtil.resetStartTime();
                // The first re-show fires immediately, then one fires every 100 ms, for repeat
                // runs in total.
                scheduleGap(0, 100, repeat);

            }
        }
    }

    /**
     * Package-visible entry point used by the timer task, which runs off the main thread.
     */
    static void showCurrentToast() {
        displayToastView();
    }

    private static void displayToastView() {
        if (toast != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On Android P and later, show is skipped while the view is already on screen.
                    // Earlier versions always call show.
                    if (toast.getView().isShown()) {
                        return;
                    }
                }
                // When called from the timer thread, show is posted to the main handler. The
                // Runnable reads the static toast when it runs, not when it is posted.
                if (ThreadPools.isMainThread()) {
                    toast.show();
                } else {
                    VideoEditorApplication.getInstance().mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toast.show();
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception from show is printed and swallowed, so callers never see it.
                e.printStackTrace();
            }
        }
    }

    public static void show(String msg) {
        // Gravity -1 keeps the current gravity, and duration 0 means LENGTH_SHORT.
        show(msg, -1);
    }

    public static void show(String msg, int gravity) {
        show(msg, gravity, 0);
    }

    public static void show(final String msg, final int gravity, final int duration) {
        showToastOnAnyThread(msg, gravity, duration, 0, 0);
    }

    private static void scheduleGap(int delay, int period, final int targetRepeat) {

        // Set before the old task is cancelled. A task still running at that moment compares
        // against the new target.
        targetCount = targetRepeat;

        // The old task and timer are cancelled first, so a new long toast replaces any running
        // repeat sequence instead of adding to it.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, so showCurrentToast posts the actual
                // show to the main thread.
                showCurrentToast();
                synchronized (lock) {
                    shownCount++;
                    Logger.info("EdToast",
                            "Showing GapTime:" + TimeUtil.getElapsedTime() + "ms");

                    // Once the target is reached, the task cancels itself and its Timer, clears
                    // both fields and zeroes the counter, leaving nothing scheduled.
                    if (shownCount >= targetCount) {
                        timerTask.cancel();
                        timerTask = null;

                        timer.cancel();
                        timer = null;

                        shownCount = 0;
                        Logger.info("EdToast",
                                "Finished GapTime:" + TimeUtil.getElapsedTime() + "ms");
                    }
                }
            }
        };

        timer.schedule(timerTask, delay, period);
    }

    private static void showToastOnAnyThread(final String msg, final int gravity,
            final int duration, final int xOffset, final int yOffset) {
        // From the main thread the toast is updated synchronously. From any other thread, the
        // update runs later on the main handler.
        if (ThreadPools.isMainThread()) {
            Logger.debug("EdToast", "showToast running in mainThread~");
            showToastOnMain(msg, gravity, duration, xOffset, yOffset);
        } else {
            Logger.debug("EdToast", "showToast running in normalThread~");
            VideoEditorApplication.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("EdToast",
                            "showToast running in normalThread and change to mainThread~");
                    showToastOnMain(msg, gravity, duration, xOffset, yOffset);
                }
            });
        }
    }

}
