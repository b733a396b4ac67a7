/*
 * Asks the connectivity service for the active network on each call.
 */
package com.tellanix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {
    private NetworkChecker() {
    }

    /** Offline when there is no connected active network. */
    public static boolean isOffline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A network that exists but is still connecting counts as offline.
        return info == null || !info.isConnected();
    }
}
