package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * The GHome SDK's public calls. Every result reaches the game through a {@link Callback}, code 0
 * meaning success; the callback given to initialize also gets the channel's later events.
 */
public interface IGHomeApi {
    interface Callback {
        /**
         * Code 0 is success. Other codes come from Constants.getErrorMsg or from the server
         * unchanged.
         */
        void callback(int code, String msg, Map<String, String> data);
    }

    void initialize(Activity activity, String appId, Callback callback);

    void login(Activity activity, Callback callback);

    void logout(Activity activity, Callback callback);

    /**
     * GHomeChannelBase does not implement this, so each channel must.
     */
    void switchAccount(Activity activity, Callback callback);

    void pay(Activity activity, String orderId, String areaId, String productId, String extend,
             Callback callback);

    void getTicket(Activity activity, String gameId, String areaId, Callback callback);

    void getProductConfig(Activity activity, Callback callback);

    /**
     * Commands are channel-defined; GHomeChannelBase answers -10869613 to all of them.
     */
    void doExtend(Activity activity, int extendCommand, Map<String, String> kInfo, Callback callback);

    // Activity lifecycle, forwarded by the game.
    void create(Activity activity);

    void start(Activity activity);

    void resume(Activity activity);

    void pause(Activity activity);

    void stop(Activity activity);

    void destroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    /**
     * GHomeApiBase ignores this; a channel decides what position means.
     */
    void showFloatIcon(Activity activity, boolean show, int position);
}
