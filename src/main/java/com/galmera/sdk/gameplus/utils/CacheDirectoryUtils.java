package com.galmera.sdk.gameplus.utils;

import android.content.Context;

import java.io.File;

public class CacheDirectoryUtils {
    /** The directory name under the app's cache directory, made if missing. */
    public static File getCacheDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // This does nothing when the directory exists, and it makes every missing parent.
        dir.mkdirs();
        return dir;
    }
}
