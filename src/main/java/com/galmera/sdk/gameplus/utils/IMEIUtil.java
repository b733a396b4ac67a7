package com.galmera.sdk.gameplus.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class IMEIUtil {
    /**
     * The phone's device id (IMEI); where there is none, or the system refuses it (as Android 10
     * and later do for apps), the ANDROID_ID.
     */
    public static String getDeviceIdAndroidId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no telephony service, id stays null and the ANDROID_ID is used.
            if (tm != null)
                id = tm.getDeviceId();
        } catch (SecurityException e) {
            // refused: the ANDROID_ID below
        }
        // An empty id counts as none, just as null does. The ANDROID_ID may itself be null.
        if (id == null || id.equals(""))
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id;
    }
}
