/*
 * Reports whether this app's process runs in the background. It scans the running-process list for
 * an entry whose name equals the package name and checks that entry's importance level. Only the
 * first matching entry counts. If nothing matches, or the list is null, the app is reported as in
 * the foreground.
 */
package com.obsavel.videoeditor.util;

import android.app.ActivityManager;
import android.content.Context;

import com.obsavel.videoeditor.tool.Logger;

import java.util.List;

public class AppRuntimeUtil {

    public static String logTag="AppRuntimeEnviUtil";

    /**
     * 判断当前app是否处于后台
     * 通过获取正在运行app的进程信息列表，找到本app的进程信息
     * 判断其重要性等级是否是后台的
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = false;// 默认是前台显示
        //获取Activity管理器
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        //获取手机内所有正在运行的的app进程信息
        List<ActivityManager.RunningAppProcessInfo> mProcessList = mActivityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and then the default false result is returned.
        if(mProcessList!=null){
            // 遍历所有App
            for (ActivityManager.RunningAppProcessInfo processInfo : mProcessList) {
                // The name must match exactly, so a secondary process named with a suffix after
                // the package name is never checked.
                if (processInfo.processName.equals(context.getPackageName())) {
                    Logger.info(logTag,"importance:"+processInfo.importance+" name:"+processInfo.processName);
                    // Any importance other than foreground counts as background, so a visible but
                    // unfocused app returns true.
                    if ((processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                        isInBackground = false;//前台进程
                        Logger.info(logTag,"App is running on foreground. ");
                        break;
                    } else {
                        isInBackground = true;//后台进程
                        Logger.info(logTag,"App is running on background. ");
                        break;
                    }
                }
            }
        }

        return isInBackground;
    }

}
