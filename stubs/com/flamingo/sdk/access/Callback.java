/*
 * Stand-in for the channel sign-in and billing SDK (com.flamingo.sdk.access, not to be had here):
 * hands the API object over (Android 6.0 and above).
 */
package com.flamingo.sdk.access;

public interface Callback {
    void onCallBack(IGPApi api);
}
