/*
 * Reads string meta-data from the app's own manifest entry, and closes streams while discarding
 * close errors.
 */
package com.tellanix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.Closeable;
import java.io.IOException;

public final class Utils {
    private Utils() {
    }

    /** The manifest meta-data TELLANIX_APP_ID. */
    public static String getAppIdFromMetaData(Context context) {
        return getMetaData(context, "TELLANIX_APP_ID");
    }

    /** The manifest meta-data TELLANIX_GAPP_ID. */
    public static String getGAppIdFromMetaData(Context context) {
        return getMetaData(context, "TELLANIX_GAPP_ID");
    }

    /** Empty when the app has no such meta-data. */
    private static String getMetaData(Context context, String name) {
        try {
            // GET_META_DATA is required; without it the metaData bundle of the returned info is
            // left empty.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A key that is present with a non-string value also yields the empty default.
                return info.metaData.getString(name, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged; control falls through to the empty result, so callers
            // never get null.
            GLog.e("TellaNix", "read meta-data fail", e);
        }
        return "";
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument does nothing, and an IOException from close is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
