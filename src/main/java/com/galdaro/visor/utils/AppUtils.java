/*
 * Reads facts about the running app from the package manager: its package name, version name and
 * label, and whether the caller or this app holds a given permission. Each lookup that can fail
 * with NameNotFoundException prints the stack trace and returns null.
 */
package com.galdaro.visor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppUtils {

    public static boolean hasPermission(Context ctx, String permission) {
        // checkCallingOrSelfPermission grants if either the calling process, during IPC, or this
        // app holds the permission. Outside IPC the result reflects the app's own grant.
        int res = ctx.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static String getAppVersion(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String version = pInfo.versionName;
            return version;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppPackageName(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // The name is looked up and then read back from ApplicationInfo, so when found the
            // result equals ctx.getPackageName().
            ApplicationInfo pInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);

            return pInfo.packageName;

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppName(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo pInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);

            return (String) pm.getApplicationLabel(pInfo);

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
