/*
 * Hands out the app-private preferences file tellanix_gagent, either for reading or as an editor
 * for writing.
 */
package com.tellanix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * TellaNix 自己的 SharedPreferences（记录文件的状态和可上传的文件列表）.
 */
public final class SPUtils {
    private SPUtils() {
    }

    public static SharedPreferences getGAgentSP(Context context) {
        return context.getSharedPreferences("tellanix_gagent", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // Each call makes a new editor, whose changes stay pending until the caller commits or
        // applies them.
        return getGAgentSP(context).edit();
    }
}
