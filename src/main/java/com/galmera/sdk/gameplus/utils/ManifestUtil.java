package com.galmera.sdk.gameplus.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtil {
    /** The app's versionCode as text, "0" if the package can't be read. */
    public static String getApkVersionCode(Context context) {
        try {
            // Flags 0 is enough because only the basic package info is read. E.g. versionCode 12
            // gives "12".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
