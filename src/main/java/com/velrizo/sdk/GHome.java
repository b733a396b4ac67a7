/*
 * Adapts the shared GHomeChannelBase flow to a channel SDK reached through IGPApi.
 * channelInitialUI checks appId and clientSecrectKey, obtains the IGPApi (directly, or through an
 * asynchronous factory callback, depending on targetSdkVersion), registers logout and
 * account-switch listeners, then starts SDK init. Login, logout, pay, account switch and the
 * extend commands all call into the stored mIGPApi, so they depend on initialization having
 * assigned it first. Each SDK result is turned into a code, a message and a string map and passed
 * back through doCallback or doToastAndCallback. Role data from extend command 1003 is cached in
 * fields and reused in later payment requests.
 */
package com.velrizo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.velrizo.sdk.common.Constants;
import com.velrizo.sdk.common.GHomeApiBase;
import com.velrizo.sdk.common.GHomeChannelBase;
import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.log.LogDebugger;
import com.galmera.gameplus.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as one instance through getInstance; it holds the IGPApi and the last reported role and
 * server values, which persist between calls.
 */
public final class GHome extends GHomeChannelBase {
    private static final String CHANNEL_MARKET_CODE = "G86"; // 渠道对应的市场标识符
    private static final String CHANNEL_SDK_VERSION = "V4.0.2.3_201901111339"; // 渠道SDK版本号
    private static final String GHOME_KEY = "YOUR_GHOME_KEY";
    private static final String LOGIN_URL = "/v1/gchannel/third/account/xxzhushou/user"; // 登录path
    private static final String PAY_ORDER_URL = "/v1/gchannel/third/pay/xxzhushou/order"; // 支付path
    private static GHome instance;
    /**
     * Null until the init path assigns it; when targetSdkVersion is 23 or higher it is set only
     * inside the factory callback, so any method that uses it before that callback has run throws
     * NullPointerException.
     */
    private IGPApi mIGPApi;
    /**
     * The player and server fields start empty and are overwritten only by non-empty values from a
     * 1003 role report; channelPayUI copies four of them (all except mRoleLevel) into every
     * payment.
     */
    private String mPlayerId = "";
    private String mPlayerNickName = "";
    private String mServerId = "";
    private String mServerName = "";
    private String mRoleLevel = "";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GHome getInstance() {
        if (instance == null) {
            instance = new GHome();
        }
        return instance;
    }

    /**
     * Does nothing; SDK setup happens in channelInitialUI.
     */
    @Override
    public void create(Activity activity) {

    }


    /**
     * Reads the app's own targetSdkVersion from its PackageInfo. If the lookup throws
     * NameNotFoundException the result stays 0, which doDefInitByTargetSdkApi treats as below 23
     * and sends down the direct path.
     */
    private int getTargetSdkVersion(Context ctx) {
        int targetSdkVersion = 0;
        try {
            PackageInfo info = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        System.out.println("GHome->targetSdkVersion->" + targetSdkVersion);
        return targetSdkVersion;

    }

    /**
     * Chooses how to obtain the IGPApi. For a targetSdkVersion below Build.VERSION_CODES.M (23),
     * e.g. 22, it takes GPApiFactory.getGPApi() synchronously and initializes at once. For 23 or
     * higher, e.g. 28, it hands off to gt_targetSdkApi6_0Init, where initialization waits on a
     * factory callback.
     */
    private void doDefInitByTargetSdkApi(final Activity activity, final String
            appid, final String
                                                 appkey, final IGHomeApi.Callback callback) {
        int targetSdkVersion = getTargetSdkVersion(activity);
        boolean lt_targetSdkApi6_0 = false;
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            lt_targetSdkApi6_0 = true;
        }
        if (lt_targetSdkApi6_0) {
            LogDebugger.println("进入6.0以下的逻辑");
            mIGPApi = GPApiFactory.getGPApi();
            initIGPApi(activity, appid, appkey, callback);
        } else {
            LogDebugger.println("进入6.0以上的逻辑");
            gt_targetSdkApi6_0Init(activity, appid, appkey, callback);
        }
    }

    /**
     * Stores the IGPApi and runs initIGPApi only when the factory callback delivers it, so on this
     * path channelInitialUI can return before mIGPApi is set.
     */
    private void gt_targetSdkApi6_0Init(final Activity activity,
                                        final String appid, final String appkey, final IGHomeApi.Callback callback) {
        GPApiFactory.getGPApiForMarshmellow(activity, new com
                .flamingo.sdk.access.Callback() {
            @Override
            public void onCallBack(IGPApi igpApi) {
                System.out.println("gt_targetSdkApi6_0Init");
                mIGPApi = igpApi;
                initIGPApi(activity, appid, appkey, callback);
            }
        });
    }

    /**
     * Listeners are registered before initSdk is called; the init outcome reaches the caller only
     * through the initSdk observer.
     */
    private void initIGPApi(final Activity activity,
                            final String appid,
                            final String appkey,
                            final IGHomeApi.Callback callback) {
        // Handles logout and account-switch events raised by the SDK. A logout reports code 1 with
        // an empty map; a switch reports code 3 with the new token and game_uin.
        mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {

            @Override
            public void onSdkLogout() {
                LogDebugger.println
                        ("----------------登出回调了----------------");
                doCallback(activity, callback,
                        1, "注销成功", EMPTY_MAP);
            }

            @Override
            public void onSdkSwitchAccount() {
                // Builds the same token/game_uin map shape that login and switchAccount return, so
                // callers can read all three the same way.
                String session = GPApiFactory.getGPApi().getLoginToken();
                String uid = GPApiFactory.getGPApi().getLoginUin();
                Map<String, String> data = new HashMap<>();
                data.put("token", session);
                data.put("game_uin", uid);
                doCallback(activity, callback,
                        3,
                        "切换账号成功", data);

            }
        });

        mIGPApi.initSdk(activity, appid, appkey, new IGPSDKInitObsv() {
            @Override
            public void onInitFinish(GPSDKInitResult initResult) {

                // Maps mInitErrCode to a result. 0 is success with sub-code 0. 1, 2, 3 and any
                // other value report -10869610. Cases 2 and 3 go through doToastAndCallback
                // instead of doCallback, and case 2 sends its own "配置错误" message instead of
                // Constants.getErrorMsg.
                switch (initResult.mInitErrCode) {
                    case 0:
                        doCallback(activity, callback,
                                1,
                                "initialize success", "", 0, "初始化成功", EMPTY_MAP);
                        break;
                    case 1: // 网络异常
                        doCallback(activity, callback,
                                1,
                                "initialize failed: 网络异常",
                                "", -10869610,
                                Constants.getErrorMsg(-10869610), EMPTY_MAP);
                        break;
                    case 2: // appId,secret配置错误
                        doToastAndCallback(activity, callback,
                                1,
                                "initialize failed: appId,secret配置错误",
                                "", -10869610, "配置错误", EMPTY_MAP);
                        break;
                    case 3: // 游戏需要更新
                        doToastAndCallback(activity, callback,
                                1,
                                "initialize failed: 游戏需要更新", "",
                                -10869610,
                                Constants.getErrorMsg(-10869610), EMPTY_MAP);
                        break;
                    default:
                        doCallback(activity, callback,
                                1,
                                "initialize failed", "",
                                -10869610,
                                Constants.getErrorMsg(-10869610), EMPTY_MAP);
                        break;
                }
            }
        });
    }

    @Override
    protected void channelInitialUI(final Activity activity,
                                    Map<String, String> data, final IGHomeApi.Callback callback) {
        // Keys are read exactly as spelled, including clientSecrectKey. If StringUtils.isEmpty
        // flags either value, the callback gets -10869610 and no IGPApi is obtained or
        // initialized.
        final String appid = data.get("appId");
        final String appkey = data.get("clientSecrectKey");
        if (StringUtils.isEmpty(appid) || StringUtils.isEmpty(appkey)) {
            doCallback(activity, callback, -10869610,
                    "初始化失败，渠道参数配置错误", EMPTY_MAP);
            return;
        }
        doDefInitByTargetSdkApi(activity, appid, appkey, callback);
    }

    @Override
    protected void channelLoginUI(final Activity activity,
                                  final IGHomeApi.Callback callback) {
        // Needs mIGPApi from a finished init. On mErrCode 0 the callback gets code 0 with the
        // token and game_uin; any other code becomes -10869608 with an empty map.
        mIGPApi.login(activity, new IGPUserObsv() {
            @Override
            public void onFinish(GPUserResult result) {
                if (result.mErrCode == 0) {
                    String session = GPApiFactory.getGPApi().getLoginToken();
                    String uid = GPApiFactory.getGPApi().getLoginUin();
                    Map<String, String> data = new HashMap<>();
                    data.put("token", session);
                    data.put("game_uin", uid);
                    doCallback(activity, callback,
                            0, "登录成功", data);

                } else {
                    doCallback(activity, callback,
                            -10869608,
                            Constants.getErrorMsg(-10869608),
                            EMPTY_MAP);

                }
            }

        });
    }

    @Override
    protected void channelLogoutUI(final Activity activity,
                                   final IGHomeApi.Callback callback) {
        LogDebugger.println("----------------登出调用了----------------");
        // Success is reported right after logout() is called, without waiting on any SDK observer;
        // logouts raised by the SDK arrive separately through the inner event observer with code
        // 1.
        mIGPApi.logout();
        doCallback(activity, callback,
                0, "登出成功", EMPTY_MAP);
    }

    @Override
    protected void channelPayUI(final Activity activity,
                                Map<String, String> data, final IGHomeApi.Callback callback) {
        final String money = data.get("money");
        // Float.parseFloat throws NullPointerException when money is missing and
        // NumberFormatException for non-numeric text, before any SDK call is made.
        float price = Float.parseFloat(money);
        // The int from Math.round is cast to float before dividing, so the division keeps
        // decimals. For money "9.996": 999.6 rounds to 1000, and 1000f / 100 = 10.0. Without the
        // cast, a rounded 999 / 100 would truncate to 9.
        float item_price = (float) Math.round(price * 100) / 100; // 四舍五入保留两位小数
        String gorder_id = data.get("gorder_id"); // 订单号
        String item_name = data.get("item_name"); // 物品名称

        String productId = ""; // 物品ID
        // productId is null when the key is absent and is passed unchanged as mItemId.
        try {
            productId = data.get("productId");
        } catch (Exception e) {
        }

        GPSDKGamePayment payParam = new GPSDKGamePayment();
        payParam.mItemName = item_name; // 道具名称
        payParam.mPaymentDes = item_name; // 订单描述
        payParam.mItemPrice = item_price; // 道具价格
        // Original price equals the charged price and the count is fixed at 1, so each order is
        // one item at money rounded to cents.
        payParam.mItemOrigPrice = item_price; // 道具原价
        payParam.mCurrentActivity = activity;
        payParam.mItemCount = 1; // 道具数量
        payParam.mSerialNumber = gorder_id; // 序列号
        payParam.mItemId = productId; // 在游戏中这个道具的ID
        payParam.mReserved = "yoho~";
        // These role fields come from the latest 1003 report; before any report they are empty
        // strings.
        payParam.mPlayerId = mPlayerId;
        payParam.mPlayerNickName = mPlayerNickName;

        payParam.mServerId = mServerId;
        payParam.mServerName = mServerName;

        payParam.mRate = 10.0f; // 货币与元的比例
        mIGPApi.buy(payParam, new IGPPayObsv() {
            @Override
            public void onPayFinish(GPPayResult payResult) {
                // Result codes 0 and 7 both count as success with an empty map; 4 becomes
                // -10869609 and every other code becomes -10869604.
                switch (payResult.mErrCode) {
                    case 0:
                    case 7:
                        doCallback(activity, callback,
                                0, "", EMPTY_MAP);
                        break;
                    case 4:
                        doCallback(activity, callback,
                                -10869609,
                                Constants.getErrorMsg(-10869609),
                                EMPTY_MAP);
                        break;
                    default:
                        doCallback(activity, callback,
                                -10869604,
                                Constants.getErrorMsg(-10869604),
                                EMPTY_MAP);
                        break;
                }

            }
        });

    }

    @Override
    public void doExtendUI(final Activity activity, int extendCommand,
                           Map<String, String> kInfo, final IGHomeApi.Callback callback) {

        // The base handling runs first with a null callback, so results reach the caller only from
        // this method; outMap echoes the command number in every result sent here.
        super.doExtendUI(activity, extendCommand, kInfo, null);
        final Map<String, String> outMap = new HashMap<>();
        outMap.put("doExtendRequestCommand",
                String.valueOf(extendCommand));

        switch (extendCommand) {
            case 1003: // 上报角色信息
                // A null kInfo or a missing data entry fails at once with -10869612, before any
                // cached field changes.
                if (kInfo == null || kInfo.get("data") == null) {
                    doCallback(activity, callback,
                            -10869612,
                            Constants.getErrorMsg(-10869612),
                            outMap);
                    return;
                }

                try {
                    GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();

                    String data = kInfo.get("data");
                    // A malformed "data" string throws JSONException, which is reported as
                    // -10869612, as a missing one is above.
                    JSONObject jsonExData = new JSONObject(data);
                    // optString returns an empty string for a missing key, including zoneId even
                    // though it has no explicit fallback. The non-empty checks below then keep the
                    // earlier cached value; e.g. a report without roleLevel leaves the previous
                    // level in place.
                    String roleId = jsonExData.optString("roleId", "");
                    String roleName = jsonExData.optString("roleName", "");
                    String zoneId = jsonExData.optString("zoneId");
                    String zoneName = jsonExData.optString("zoneName", "");
                    String roleLevel = jsonExData.optString("roleLevel", "");

                    String action = "";
                    try {
                        // A missing submitType defaults to enterServer. gameBooster is rejected
                        // with -10869612 and leaves every cached field untouched.
                        action = jsonExData.optString("submitType",
                                "enterServer");
                        if ("gameBooster".equals(action)) {
                            doCallback(activity, callback,
                                    -10869612,
                                    Constants.getErrorMsg(-10869612),
                                    outMap);
                            return;
                        } else {
                            if (zoneId != null && !zoneId.equals("")) {
                                mServerId = zoneId;
                            }
                            if (zoneName != null && !zoneName.equals("")) {
                                mServerName = zoneName;
                            }
                            if (roleId != null && !roleId.equals("")) {
                                mPlayerId = roleId;
                            }
                            if (roleName != null && !roleName.equals("")) {
                                mPlayerNickName = roleName;
                            }
                            if (roleLevel != null && !roleLevel.equals("")) {
                                mRoleLevel = roleLevel;
                            }
                        }
                    } catch (Exception e) {
                        doCallback(activity, callback,
                                -10869612,
                                Constants.getErrorMsg(-10869612),
                                outMap);
                        return;
                    }
                    // The upload sends the merged cached values, not only this report's fields, so
                    // keys left out fall back to earlier reports.
                    gpsdkPlayerInfo.mPlayerId = mPlayerId;
                    gpsdkPlayerInfo.mServerName = mServerName;
                    gpsdkPlayerInfo.mServerId = mServerId;
                    gpsdkPlayerInfo.mPlayerNickName = mPlayerNickName;
                    gpsdkPlayerInfo.mGameLevel = mRoleLevel;
                    // submitType picks mType: enterServer gives 100, levelUp 101, createRole 102,
                    // and any other non-empty value 100. A submitType present but empty skips this
                    // block and leaves mType as GPSDKPlayerInfo initializes it.
                    if (action != null && !action.equals("")) {
                        if (action.equals("enterServer")) {
                            gpsdkPlayerInfo.mType = 100;
                        } else if (action.equals("createRole")) {
                            gpsdkPlayerInfo.mType = 102;
                        } else if (action.equals("levelUp")) {
                            gpsdkPlayerInfo.mType = 101;
                        } else {
                            gpsdkPlayerInfo.mType = 100;
                        }
                    }


                    // The cached fields are already updated before this call, so a failed upload
                    // (nonzero mResultCode, reported as -10869612) does not roll them back.
                    mIGPApi.uploadPlayerInfo(
                            gpsdkPlayerInfo,
                            new IGPUploadPlayerInfoObsv() {

                                @Override
                                public void onUploadFinish(
                                        GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
                                    if (gpUploadPlayerInfoResult.mResultCode == 0) {
                                        doCallback(activity, callback,
                                                0, "",
                                                outMap);
                                    } else {

                                        doCallback(activity, callback,
                                                -10869612,
                                                Constants.getErrorMsg(-10869612),
                                                outMap);

                                    }
                                }

                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    doCallback(activity, callback,
                            -10869612,
                            Constants.getErrorMsg(-10869612),
                            outMap);
                }
                break;
            case 1005: // 退出
                // Exit result 1 reports success and 6 reports -10869613 with an empty message. Any
                // other result sends no callback at all.
                mIGPApi.exit(new IGPExitObsv() {
                    @Override
                    public void onExitFinish(GPExitResult exitResult) {
                        switch (exitResult.mResultCode) {
                            case 1:
                                doCallback(activity, callback,
                                        0, "", outMap);
                                break;
                            case 6:
                                doCallback(activity, callback,
                                        -10869613,
                                        "",
                                        outMap);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            default:
                // Commands other than 1003 and 1005 are answered with -10869613 after the base
                // class has been called with them.
                doCallback(activity, callback,
                        -10869613,
                        Constants.getErrorMsg(-10869613),
                        outMap);
                break;
        }
    }

    @Override
    public void switchAccount(Activity activity, final IGHomeApi.Callback
            callback) {
        LogDebugger.println("GHome.switchAccount() -> ");
        // Handles results as channelLoginUI does, but through reLogin. Success returns code 0 with
        // the new token and game_uin, unlike the observer's code 3 for switches raised by the SDK.
        mIGPApi.reLogin(activity, new IGPUserObsv() {
            @Override
            public void onFinish(GPUserResult result) {
                if (result.mErrCode == 0) {
                    String session = GPApiFactory.getGPApi().getLoginToken();
                    String uid = GPApiFactory.getGPApi().getLoginUin();
                    Map<String, String> data = new HashMap<>();
                    data.put("token", session);
                    data.put("game_uin", uid);
                    doCallback(activity, callback,
                            0,
                            "切换账号成功", data);
                } else {
                    doCallback(activity, callback,
                            -10869608,
                            Constants.getErrorMsg(-10869608),
                            EMPTY_MAP);
                }
            }

        });
    }

    @Override
    public String getChannelCode() {
        // This and the getters below return fixed values for the channel code, key and version
        // strings.
        return CHANNEL_MARKET_CODE;
    }

    @Override
    protected String getChannelKey() {
        return GHOME_KEY;
    }

    @Override
    protected String getChannelSDKVersion() {
        return CHANNEL_SDK_VERSION; //渠道SDK版本
    }

    @Override
    protected String getGalmeRaVersion() {
        return "5.0.0.1";
    }

    @Override
    protected String getLoginUrl() {
        // Config.DOMAIN is joined to each path with no separator added; every path constant
        // already begins with a slash.
        return Config.DOMAIN + LOGIN_URL;
    }

    @Override
    protected String getOrderUrl() {
        return Config.DOMAIN + PAY_ORDER_URL;
    }
}
