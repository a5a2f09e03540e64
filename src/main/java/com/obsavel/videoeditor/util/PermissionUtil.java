/*
 * Permission helpers: checking the draw-over-other-apps permission, opening the app's system
 * settings page, querying an app-op by reflection, and checking a runtime permission with logging.
 * hasOverlayPermission goes through checkOp on KitKat and later, and through PackageManager before
 * that.
 */
package com.obsavel.videoeditor.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.obsavel.videoeditor.tool.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionUtil {
    public static String logTag="PermissionUtil";

    /**
     * 判断对应的权限是否可以使用
     * 只有该权限可以使用，才可以去调用权限对应的api
     * @param ctx
     */
    public static boolean hasOverlayPermission(Context ctx) {
        // From KitKat on, the overlay grant is read as an app-op through checkOp. Any reflection
        // failure counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return checkOp(ctx, 24); // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24;
            } catch (Exception e) {
                e.printStackTrace();
                return  false;
            }
        }else{
            String pkg = ctx.getPackageName();
            return ctx.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, pkg) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        // API 9 and later open the application details screen addressed by a package URI. Older
        // releases open the installed-app details activity directly, with an extra key that
        // differs on API 8.
        if(Build.VERSION.SDK_INT >= 9){
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
        } else if(Build.VERSION.SDK_INT <= 8){
            String appPkgName = (Build.VERSION.SDK_INT == 8 ? "pkg"
                    : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with the op code, the calling
     * uid and this app's package name. Only MODE_ALLOWED returns true, so ignored, errored or
     * default modes return false. Reflection failures propagate as the declared exceptions.
     */
    public static boolean checkOp(Context context,int op) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException{
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class clazz = manager.getClass();
        Class[] arrayOfClass = new Class[3];
        arrayOfClass[0] = Integer.TYPE;
        arrayOfClass[1] = Integer.TYPE;
        arrayOfClass[2] = String.class;

        Method method = clazz.getMethod("checkOp", arrayOfClass);

        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = op;
        // Outside an incoming binder call, Binder.getCallingUid returns this process's own uid.
        arrayOfObject[1] = Binder.getCallingUid();
        arrayOfObject[2] =  context.getApplicationContext().getPackageName();

        Object invoke = method.invoke(manager, arrayOfObject);
        int res = (Integer)invoke;
        boolean allowed = false;
        if (res == AppOpsManager.MODE_ALLOWED) {
            allowed = true;
        }
        return allowed;
    }

    public static boolean isPermissionGranted(Context context,String permission){
        boolean grant=false;
        // Wraps ContextCompat.checkSelfPermission and logs the permission name and the result on
        // every call.
        int checkSTO = ContextCompat.checkSelfPermission(context, permission);
        if (checkSTO != PackageManager.PERMISSION_GRANTED) {
            grant=false;
        }else{
            grant=true;
        }
        Logger.info(logTag,"permission:"+permission+" grant:"+grant);
        return grant;
    }

}
