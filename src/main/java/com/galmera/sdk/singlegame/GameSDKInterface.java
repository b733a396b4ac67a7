package com.galmera.sdk.singlegame;

import android.app.Activity;
import android.content.Context;

import com.galmera.sdk.gameplus.callback.GameSDKCallback;

import java.util.List;

/**
 * The public calls of the single-game SDK. Each call ends by calling its callback once, with a code
 * (0 for success), a message and a map of results (which may be null).
 */
public interface GameSDKInterface {
    void initialize(Activity baseActivity, String appId, GameSDKCallback callback);

    void login(Context context, String appId, String areaId, String groupId, String ticket,
               GameSDKCallback callback);

    void logout(GameSDKCallback callback);

    /**
     * The result comes through the callback, not a return value, so check the code there.
     */
    void isNetworkAvailable(Context context, GameSDKCallback callback);

    void reportOrderResult(Context context, List<String> orderList, GameSDKCallback callback);

    void reportAwardResult(Context context, List<String> orderList, GameSDKCallback callback);

    void requestAwardInfo(Context context, GameSDKCallback callback);

    void requestUndeliveredOrderInfo(Context context, GameSDKCallback callback);

    void uploadSavedata(Context context, String filePath, GameSDKCallback callback);

    void downloadSavedata(Context context, GameSDKCallback callback);
}
