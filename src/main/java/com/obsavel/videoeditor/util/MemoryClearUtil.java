/*
 * Kills background processes of other packages through ActivityManager, logging available memory
 * before and after. startAutoClear, which acts only on its first call, repeats the clearing every
 * 20 seconds on a Timer thread when the kill permission is granted and the context is an Activity.
 * Both paths go through the lazily created singleton.
 */
package com.obsavel.videoeditor.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.obsavel.videoeditor.tool.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台进程清理工具类
 */
public class MemoryClearUtil {
    private String tag = "MemoryClearUtil";

    private static MemoryClearUtil instance;

    /**
     * Creates the single instance on first use; later calls return that same object.
     */
    public static MemoryClearUtil getInstance() {
        if (instance == null) {
            instance = new MemoryClearUtil();
        }
        return instance;
    }

    /**
     * 清理手机后台进程（除预置应用进程）
     */
    public void clearBackgroundProcesses(Activity context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        //通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        activityManager.getRunningServices(100);
        // Available memory is read before and after the loop so the last log can show the
        // difference.
        long memoryBefore = DeviceUtil.getAvailableMemory(context);
        Logger.info(tag, "-----------before clear --- memory size: " + FileUtil.formatFileSize(memoryBefore, 1073741824L));

        int clearProcessSize = 0;
        if (appProcessList != null) {//判断是否为空
            int count = appProcessList.size();
            Logger.info(tag, "process size:" + count);
            for (int i = 0; i < count; i++) {
                ActivityManager.RunningAppProcessInfo process = appProcessList.get(i);
                Logger.info(tag, "process importance: " + process.importance + " name : " + process.processName);

                // Larger importance values mean less important processes, so only processes ranked
                // below visible are candidates.
                if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {//一般数值大于RunningAppProcessInfo.IMPORTANCE_VISIBLE的进程都是非可见进程，也就是在后台运行着的
                    int j = 0;
                    String[] pkgNameList = process.pkgList;//pkgList 得到该进程下运行的包名

                    if (pkgNameList != null) {
                        int s = pkgNameList.length;
                        Logger.info(tag, "child process size:" + s);
                        for (j = 0; j < s; j++) {

                            // Packages whose names contain any of these four fragments are spared;
                            // every other package in the process is passed to
                            // killBackgroundProcesses.
                            if (pkgNameList[j].contains("com.obsavel")
                                    || pkgNameList[j].contains("com.funcamerastudio")
                                    || pkgNameList[j].contains("com.bestvideostudio")
                                    || pkgNameList[j].contains("screenrecorder.recorder.editor")) {//排除预置应用进程
                                continue;
                            }
                            Logger.info(tag, "It will be killed, package name : " + pkgNameList[j]);
                            activityManager.killBackgroundProcesses(pkgNameList[j]);//相当于杀掉进程
                            // Counts kill requests per package name, so a process listing several
                            // packages adds several.
                            clearProcessSize++;
                        }
                    }
                }
            }
        }

        long memoryAfter = DeviceUtil.getAvailableMemory(context);
        Logger.info(tag, "-----------afte clear --- memory size: " + FileUtil.formatFileSize(memoryAfter, 1073741824L));
        Logger.info(tag, "clear " + clearProcessSize + " process, release:" + FileUtil.formatFileSize(memoryAfter - memoryBefore, 1073741824L));
    }

    /**
     * Static, so it covers every caller of startAutoClear in the process.
     */
    private static boolean scheduled = false;

    public void startAutoClear(Context context) {
        // The flag is set before any check, so only the first call can ever schedule clearing.
        if (scheduled) return;
        scheduled = true;
        if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.KILL_BACKGROUND_PROCESSES)) {
            return;
        }
        if (context instanceof Activity) {
            // A delay of 0 runs the first clearing at once, then every 20000 ms on the Timer's own
            // thread, using the Activity passed here.
            long period = 20 * 1000;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    MemoryClearUtil.getInstance().clearBackgroundProcesses((Activity) context);
                }
            }, 0, period);//0表示任务要立即执行
        }
    }
}
