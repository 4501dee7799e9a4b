/*
 * Singleton helper whose getVersion reads the running package's versionName from PackageManager.
 * It returns an empty string when the name is null or the package is not found.
 */
package com.leon.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    private static Utils utils;

    public Utils() {
    }

    /**
     * Creates the instance lazily on the first call.
     */
    public static Utils getInstance() {
        if (utils == null) {
            synchronized (Utils.class) {
                utils = new Utils();
            }
        }
        return utils;
    }

    /**
     * 应用版本名, 取不到时为空字符串, 不返回 null
     */
    public String getVersion(Context context) {
        try {
            // Flags of 0 request only the basic package info, which includes versionName.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
