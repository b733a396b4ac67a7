/*
 * Client-side access to a game service. One shared instance stores the app id and, after login,
 * the user id, token and save-data URL, and every later call reads those fields. `initialize` only
 * checks and stores the app id. `login` sends a GET with a query string and, on success, fills
 * `userid`, `gtoken` and `docurl` from the returned `data` JSON. The order and award calls need a
 * non-empty `gtoken`, and the save-data download and upload need a non-empty `docurl`, so a
 * successful login must come first; `logout` clears these fields again. Each network call builds
 * an anonymous request subclass whose `onSuccess`/`onFailure` turn the response map into
 * `callback(code, message, map)`, then hands it to `GLRequestExecutor.doAsync`, so results arrive
 * after the method has returned.
 */
package com.galmera.sdk.singlegame;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galmera.sdk.gameplus.callback.GameSDKCallback;
import com.galmera.sdk.gameplus.utils.CacheDirectoryUtils;
import com.galmera.sdk.gameplus.utils.GLRequestExecutor;
import com.galmera.sdk.gameplus.utils.IMEIUtil;
import com.galmera.sdk.gameplus.utils.JsonUtils;
import com.galmera.sdk.gameplus.utils.ManifestUtil;
import com.galmera.sdk.gameplus.utils.log.ConsoleAdapter;
import com.galmera.sdk.gameplus.utils.log.Log;
import com.galmera.sdk.gameplus.utils.network.GLGetRequest;
import com.galmera.sdk.gameplus.utils.network.GLPostRequest;
import com.galmera.sdk.gameplus.utils.network.GLPutRequest;
import com.galmera.sdk.gameplus.utils.network.Http;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps all session state in instance fields, so every caller that goes through `getInstance` sees
 * the same login.
 */
public class GameSDK implements GameSDKInterface {
    /**
     * Set by `initialize` or `login` and cleared by `logout`; sent as the `appId` or `appid`
     * request parameter.
     */
    private String appId;
    private String areaId;
    private String groupId;

    //登陆后的信息
    private String userid;
    /**
     * Session token taken from the login response; it is sent as the `X-Auth-Token` header for
     * save data and as the `gtoken` parameter elsewhere. An empty or null value makes the order
     * and award calls fail at once with -1.
     */
    private String gtoken;

    //存档信息
    private String docurl;

    /**
     * Both version fields are written only by `login` and sent with the login query.
     */
    private String version_gameapp;
    private String version_sdk;

    /**
     * Created on the first `getInstance` call and never replaced, so state survives across
     * activities.
     */
    private static GameSDK instance = null;
    private static String TAG = GameSDK.class.getSimpleName();

    /**
     * The first call creates the instance and later calls return that same object, so a login made
     * through one caller is visible to all of them.
     */
    public static GameSDK getInstance() {
        if (instance == null)
            instance = new GameSDK();
        return instance;
    }

    @Override
    public void downloadSavedata(Context context, final GameSDKCallback callback) {
        Log.info(TAG, "downloadSavedata start ");
        Map<String, String> header = new HashMap<String, String>();
        header.put("X-Auth-Token", gtoken);
        // The target path is computed before the login check and captured by `onSuccess`, so the
        // caller learns the path without rebuilding it.
        final String downfilepath = CacheDirectoryUtils.getCacheDirectory(context, "data").getPath();
        // The only precondition checked here is a non-empty `docurl`; without a prior successful
        // login the callback gets -1 and no request is made.
        if (docurl == null || docurl.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);
            Log.info(TAG, "downloadSavedata -> user not login,please login before any operation");
            return;
        }
        Log.info(TAG, "downloadSavedata start run GLGetRequest-> downfilepath=" + downfilepath);
        GLGetRequest getRequest = new GLGetRequest(context, header, docurl, false, downfilepath) {

            @Override
            protected void onSuccess(int code, Map<?, ?> data) {
                super.onSuccess(code, data);
                // Assumes the response map is a `HashMap` and adds `filePath` to it in place, so
                // the caller receives the server entries plus the local path.
                HashMap<String, String> map = (HashMap<String, String>) data;
                map.put("filePath", downfilepath);
                // Reports 0 whatever HTTP code the request returned.
                callback.callback(0, "down success", map);
                Log.info(TAG, "downloadSavedata  GLGetRequest success callback->code=" + code + ",data=" + (data != null ? data.toString() : "null"));
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
                // Failure result starts as -1 and a fixed message, then is overridden by the map's
                // `code` and `message` strings. For example, `{code="401", message="expired"}`
                // gives `callback(401, "expired", data)`. A `code` that is not numeric makes
                // `parseInt` throw `NumberFormatException`.
                int errorCode = -1;
                String errorMsg = "down fail";
                if (data != null) {
                    if (data.containsKey("code"))
                        errorCode = Integer.parseInt((String) data.get("code"));
                    if (data.containsKey("message"))
                        errorMsg = (String) data.get("message");
                }
                callback.callback(errorCode, errorMsg, (Map<String, String>) data);
                Log.info(TAG, "downloadSavedata  GLGetRequest onFailure callback->errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        };
        // Runs the request off the calling method; the `finished` log below means only that it was
        // dispatched.
        GLRequestExecutor.doAsync(getRequest);
        Log.info(TAG, "downloadSavedata finished");
    }

    @Override
    public void initialize(Activity baseActivity, String appId,
                           final GameSDKCallback callback) {
        // Registers a console log adapter before anything else is logged, so the following log
        // lines have an output.
        Log.addAdapter(new ConsoleAdapter(0));
        Log.info(TAG, "initialize start");
        // A null or empty app id gives -1 and leaves the stored `appId` unchanged.
        if (appId == null || appId.equals("")) {
            Log.info(TAG, "initialize -> appId do not exit.");
            callback.callback(-1, "appId do not exit.", null);
            return;
        }

        this.appId = appId;

        // No network work is done, so success is reported synchronously, before `initialize`
        // returns.
        callback.callback(0, "initialize success.", null);
        Log.info(TAG, "initialize success");
    }

    @Override
    public void isNetworkAvailable(Context context, GameSDKCallback callback) {
        Log.info(TAG, "isNetworkAvailable start");
        Map<String, String> networkInfo = new HashMap<String, String>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the state is reported as `noNetwork` with -1, the same as
        // having no active network.
        if (cm == null) {
            networkInfo.put("networkState", "noNetwork");
            callback.callback(-1, "Network Is Not Available", networkInfo);
            Log.info(TAG, "isNetworkAvailable networkState->Network Is Not Available");
            return;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // Counts as available only when an active network exists, reports connected, and is in the
        // `CONNECTED` state.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected() || activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED) {
            networkInfo.put("networkState", "noNetwork");
            callback.callback(-1, "Network Is Not Available", networkInfo);
            Log.info(TAG, "isNetworkAvailable networkState->Network Is Not Available");
            return;
        }
        // Every connected type other than Wi-Fi, not only mobile data, is reported as `WWAN`.
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkInfo.put("networkState", "WiFi");
        } else {
            networkInfo.put("networkState", "WWAN");
        }
        callback.callback(0, "Network Is Available", networkInfo);
        Log.info(TAG, "isNetworkAvailable networkState->" + networkInfo);
    }

    @Override
    public void login(Context context, String appId, String areaId, String groupId, String ticket,
                      final GameSDKCallback callback) {
        Log.info(TAG, "login start");
        // Uses -2 rather than the -1 used elsewhere, so callers can tell a missing app id apart
        // from a missing login.
        if (appId == null || appId.equals("")) {
            callback.callback(-2, "appid is empty,please initialize appid", null);
            Log.info(TAG, "login ->appid is empty,please initialize appid");
            return;
        }
        // The ids are stored before the request is sent, so they keep these values even if the
        // login later fails.
        this.appId = appId;
        this.areaId = areaId;
        this.groupId = groupId;

        // 获取版本
        version_gameapp = ManifestUtil.getApkVersionCode(context);
        // The SDK version is a fixed string, while the app version comes from the APK manifest
        // version code.
        version_sdk = "1.0.0.1";
        String imei = IMEIUtil.getDeviceIdAndroidId(context);
        // Each parameter is URL-encoded, in this order. A null ticket or areaId appears as the text
        // "null".
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("ticket", ticket);
        param.put("appid", appId);
        param.put("areaid", areaId);
        param.put("deviceid", imei);
        param.put("version_gameapp", version_gameapp);
        param.put("version_sdk", version_sdk);
        // Login credentials travel in the query string of a GET. The log below prints only the
        // base URL, so the ticket does not reach the log.
        String url = Config.LOGIN_URL + "?" + Http.getHttpPostStr(param);
        Log.info(TAG, "login url->" + Config.LOGIN_URL);
        // Passes no header, since there is no token yet at login.
        GLGetRequest getRequest = new GLGetRequest(context, null, url) {

            @Override
            protected void onSuccess(int code, Map<?, ?> data) {
                super.onSuccess(code, data);
                Log.info(TAG, "login success callback->code = " + code);
                // The response's `data` entry is a JSON string parsed into a flat map. A missing
                // `gtoken` or `docurl` key leaves that field null, and later calls then answer
                // "user not login".
                Map<String, String> map = JsonUtils.getMapFromJsonString((String) data.get("data"));

                userid = map.get("userid");
                gtoken = map.get("gtoken");
                docurl = map.get("docurl");

                // Forwards the request's code as-is, rather than the fixed 0 most other success
                // paths use. The parsed map reaches the caller, token included.
                callback.callback(code, "login success", map);
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
                int errorCode = -1;
                String errorMsg = "login fail";
                if (data != null) {
                    if (data.containsKey("code"))
                        errorCode = Integer.parseInt((String) data.get("code"));
                    if (data.containsKey("message"))
                        errorMsg = (String) data.get("message");
                }
                // Same failure mapping as the other requests: -1 and a fixed message unless the
                // map supplies `code` and `message`.
                callback.callback(errorCode, errorMsg, (Map<String, String>) data);
                Log.info(TAG, "login success callback->errorCode = " + errorCode + "errorMsg = " + errorMsg + ",data=" + (data != null ? data.toString() : "null"));
            }

        };
        GLRequestExecutor.doAsync(getRequest);
    }

    @Override
    public void logout(GameSDKCallback callback) {
        // Clears the session locally only; no request tells the server.
        userid = null;
        areaId = null;
        appId = null;
        gtoken = null;
        docurl = null;

        callback.callback(0, "logout success!", null);
        Log.info(TAG, "logout success ");
    }

    @Override
    public void reportAwardResult(Context context, List<String> orderList,
                                  final GameSDKCallback callback) {
        Log.info(TAG, "reportAwardResult start ");
        // Requires a token from a successful login; otherwise -1 is returned through the callback
        // and nothing is sent.
        if (gtoken == null || gtoken.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);
            Log.info(TAG, "reportAwardResult ->appid is empty,please initialize appid");
            return;
        }
        // The whole list becomes one JSON string, built with the key name `orderId`, and is sent
        // as a single `orderList` parameter.
        String orderListJson = JsonUtils.getJsonFromList("orderId", orderList);
        // A `TreeMap` encodes the keys in sorted order: `appId`, `gtoken`, `orderList`.
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("gtoken", gtoken);
        param.put("appId", appId);
        param.put("orderList", orderListJson);
        String postStr = Http.getHttpPostStr(param);
        Log.info(TAG, "reportAwardResult start run GLPostRequest-> url=" + Config.REPORT_AWARD_RESULT_URL);
        GLPostRequest postRequest = new GLPostRequest(context, Config.REPORT_AWARD_RESULT_URL, postStr, null) {

            @Override
            protected void onSuccess(int code, Map<?, ?> data) {
                super.onSuccess(code, data);
                Log.info(TAG, "reportAwardResult GLPostRequest success callback->code=" + code + ",data=" + (data != null ? data.toString() : "null"));
                // Passes the request's code and its raw response map to the caller unchanged.
                callback.callback(code, "request success", (Map<String, String>) data);
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
                int errorCode = -1;
                String errorMsg = "request failed";
                if (data != null) {
                    if (data.containsKey("code"))
                        errorCode = Integer.parseInt((String) data.get("code"));
                    if (data.containsKey("message"))
                        errorMsg = (String) data.get("message");
                }
                callback.callback(errorCode, errorMsg,
                        (Map<String, String>) data);
                Log.info(TAG, "reportAwardResult GLPostRequest failed callback->data=" + (data != null ? data.toString() : "null"));
            }

        };
        GLRequestExecutor.doAsync(postRequest);
        Log.info(TAG, "reportAwardResult finished");
    }


    @Override
    public void reportOrderResult(Context context, List<String> orderList,
                                  final GameSDKCallback callback) {
        Log.info(TAG, "reportOrderResult start ");
        if (gtoken == null || gtoken.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);
            Log.info(TAG, "reportOrderResult ->appid is empty,please initialize appid");
            return;
        }
        // Serialized the same way as in the award report, under the key name `orderId`.
        String orderListJson = JsonUtils.getJsonFromList("orderId", orderList);
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("gtoken", gtoken);
        param.put("appId", appId);
        param.put("orderList", orderListJson);
        String postStr = Http.getHttpPostStr(param);
        Log.info(TAG, "reportOrderResult start run GLPostRequest-> url=" + Config.REPORT_ORDER_RESULT_URL);

        // Unlike the award report, this uses the constructor form with an extra leading null
        // argument.
        GLPostRequest postRequest = new GLPostRequest(context, null, Config.REPORT_ORDER_RESULT_URL, postStr, null) {

            @Override
            protected void onSuccess(int code, Map<?, ?> data) {
                super.onSuccess(code, data);
                // The request's code is forwarded unchanged, as in the award report.
                callback.callback(code, "request success", (Map<String, String>) data);
                Log.info(TAG, "reportOrderResult GLPostRequest success callback->code=" + code + ",data=" + (data != null ? data.toString() : "null"));
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
                int errorCode = -1;
                String errorMsg = "request failed";
                if (data != null) {
                    if (data.containsKey("code"))
                        errorCode = Integer.parseInt((String) data.get("code"));
                    if (data.containsKey("message"))
                        errorMsg = (String) data.get("message");
                }
                callback.callback(errorCode, errorMsg,
                        (Map<String, String>) data);
                Log.info(TAG, "reportOrderResult GLPostRequest failed callback->data=" + (data != null ? data.toString() : "null"));

            }

        };
        GLRequestExecutor.doAsync(postRequest);
        Log.info(TAG, "reportOrderResult finished");
    }

    @Override
    public void requestAwardInfo(Context context, final GameSDKCallback callback) {
        Log.info(TAG, "requestAwardInfo start ");
        if (gtoken == null || gtoken.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);
            Log.info(TAG, "requestAwardInfo ->appid is empty,please initialize appid");
            return;
        }
        // Always sent as the string "1"; the two request methods that send `platform` both use
        // this value.
        int platform = 1;

        // Sorted keys give the query order appId, areaId, gtoken, platform. For example:
        // ?appId=..&areaId=..&gtoken=..&platform=1, assuming getHttpPostStr joins the entries in
        // map order.
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("gtoken", gtoken);
        param.put("appId", appId);
        param.put("areaId", areaId);
        param.put("platform", platform + "");
        String postStr = Http.getHttpPostStr(param);
        String url = Config.REQUEST_AWARDINFO_URL + "?" + postStr;
        Log.info(TAG, "requestAwardInfo start run GLGetRequest-> url=" + Config.REQUEST_AWARDINFO_URL);

        GLGetRequest getRequest = new GLGetRequest(context, url) {

            @Override
            protected void onSuccess(int code, Map<?, ?> data) {
                super.onSuccess(code, data);
                Log.info(TAG, "requestAwardInfo GLGetRequest success callback->code=" + code + ",data=" + (data != null ? data.toString() : "null"));
                Map<String, String> map = new HashMap<String, String>();
                // Reads `productList` out of the JSON string in `data`. Without a `data` entry the
                // caller still gets code 0, with an empty map.
                if (data != null && data.containsKey("data")) {
                    map.put("orderList", JsonUtils.getValue((String) data.get("data"), "productList"));
                }
                // Reports 0 regardless of the request's code, unlike the report methods.
                callback.callback(0, "request success", map);
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
                int errorCode = -1;
                String errorMsg = "request failed";
                if (data != null) {
                    if (data.containsKey("code"))
                        errorCode = Integer.parseInt((String) data.get("code"));
                    if (data.containsKey("message"))
                        errorMsg = (String) data.get("message");
                }
                callback.callback(errorCode, errorMsg,
                        (Map<String, String>) data);
                Log.info(TAG, "requestAwardInfo GLGetRequest failed callback->data=" + (data != null ? data.toString() : "null"));
            }
        };

        GLRequestExecutor.doAsync(getRequest);
        Log.info(TAG, "requestAwardInfo finished");
    }

    @Override
    public void requestUndeliveredOrderInfo(Context context,
                                            final GameSDKCallback callback) {
        Log.info(TAG, "requestUndeliveredOrderInfo start ");
        if (gtoken == null || gtoken.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);
            Log.info(TAG, "requestUndeliveredOrderInfo -> user not login,please login before any operation");
            return;
        }
        int platform = 1;

        // Sorted keys give the query order `appId`, `areaId`, `gtoken`, `platform`.
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("gtoken", gtoken);
        param.put("appId", appId);
        param.put("areaId", areaId);
        param.put("platform", platform + "");
        String postStr = Http.getHttpPostStr(param);
        String url = Config.REQUEST_UNDELIVERED_ORDERINFO_URL + "?" + postStr;
        Log.info(TAG, "requestUndeliveredOrderInfo start run GLGetRequest-> url=" + Config.REQUEST_UNDELIVERED_ORDERINFO_URL);

        GLGetRequest getRequest = new GLGetRequest(context, url) {

            @Override
            protected void onSuccess(int code, Map<?, ?> data) {
                super.onSuccess(code, data);
                Map<String, String> map = new HashMap<String, String>();
                if (data != null && data.containsKey("data")) {
                    // The result key is `orderList` even though the value read is `productList`;
                    // callers must use `orderList`.
                    map.put("orderList", JsonUtils.getValue((String) data.get("data"), "productList"));
                }
                // Success is 0 even when no `data` entry came back, in which case the map is
                // empty.
                callback.callback(0, "request success", map);
                Log.info(TAG, "requestUndeliveredOrderInfo GLGetRequest success callback->code=" + code + ",data=" + (data != null ? data.toString() : "null"));
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
                int errorCode = -1;
                String errorMsg = "request failed";
                if (data != null) {
                    if (data.containsKey("code"))
                        errorCode = Integer.parseInt((String) data.get("code"));
                    if (data.containsKey("message"))
                        errorMsg = (String) data.get("message");
                }
                callback.callback(errorCode, errorMsg,
                        (Map<String, String>) data);
                Log.info(TAG, "requestUndeliveredOrderInfo GLGetRequest onFailure callback->errorCode=" + errorCode + ",errorMsg=" + errorMsg + ",data=" + (data != null ? data.toString() : "null"));

            }

        };
        GLRequestExecutor.doAsync(getRequest);
        Log.info(TAG, "requestUndeliveredOrderInfo finished");
    }

    @Override
    public void uploadSavedata(Context context, String filePath,
                               final GameSDKCallback callback) {
        Log.info(TAG, "uploadSavedata start ");
        // Like the download, this requires only a non-empty `docurl`. The header then carries
        // whatever `gtoken` login stored.
        if (docurl == null || docurl.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);
            Log.info(TAG, "uploadSavedata -> user not login,please login before any operation");
            return;
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("X-Auth-Token", gtoken);
        Log.info(TAG, "uploadSavedata start run GLGetRequest-> filePath=" + filePath);
        // `filePath` is passed straight to the request without a check in this method. The `false`
        // flag is the same one the download passes.
        GLPutRequest putRequest = new GLPutRequest(context, header, docurl, filePath, false) {

            @Override
            protected void onSuccess(int code, Map<?, ?> data) {
                super.onSuccess(code, data);
                // Reports 0 on success, whatever code the request returned, and passes the
                // response map through unchanged.
                callback.callback(0, "file upload success", (Map<String, String>) data);
                Log.info(TAG, "uploadSavedata  GLPutRequest success callback->code=" + code + ",data=" + (data != null ? data.toString() : "null"));

            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
                // Failure defaults to -1 and "file upload failed" unless the response map provides
                // `code` and `message`.
                int errorCode = -1;
                String errorMsg = "file upload failed";
                if (data != null) {
                    if (data.containsKey("code"))
                        errorCode = Integer.parseInt((String) data.get("code"));
                    if (data.containsKey("message"))
                        errorMsg = (String) data.get("message");
                }
                callback.callback(errorCode, errorMsg, (Map<String, String>) data);
                Log.info(TAG, "uploadSavedata  GLPutRequest onFailure callback->errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        };
        // Asynchronous like the other requests; the result comes only through the callback.
        GLRequestExecutor.doAsync(putRequest);
        Log.info(TAG, "uploadSavedata finished");
    }

}
