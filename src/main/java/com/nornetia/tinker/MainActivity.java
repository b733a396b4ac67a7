/*
 * Acts as the Unity player activity that routes Unity calls to the GHome and GameSDK singletons
 * and sends results back through UnitySendMessage to the GHomeManager and DaoyuSDKManager objects.
 * onCreate initializes both SDKs, and each lifecycle override passes its event on to GHome. A
 * successful Login stores the ticket, then runs GHomeAddOnLogin and GetProductConfig. A successful
 * GameSDK login then starts the undelivered-order and award queries. The ticket and m_areaId
 * fields are shared state: GetTicket, Login and Pay write them, and GHomeAddOnLogin reads whatever
 * values they hold at that moment.
 */
package com.nornetia.tinker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.sdk.gameplus.callback.GameSDKCallback;
import com.galmera.sdk.singlegame.GameSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity
{
    private Activity m_activity;
    /**
     * Application context set in onCreate; every GameSDK call passes it, so those calls need
     * onCreate to have run first.
     */
    private Context m_context;

    private String m_gameId;
    /**
     * Starts as "999" and is overwritten by each GetTicket or Pay call; GHomeAddOnLogin sends the
     * latest value.
     */
    private String m_areaId = "999";

    /**
     * Pay stores its arguments here before forwarding them to GHome.
     */
    private String m_orderId;
    private String m_money;
    private String m_itemName;
    private String m_productId;
    private String m_extend;

    /**
     * Filled by the GetTicket or Login callbacks, so it stays null until one of them succeeds;
     * GHomeAddOnLogin hands it to GameSDK.
     */
    public String ticket;

    /**
     * Codes the GHome initialize callback in onCreate switches on; code 2 has no case there, so it
     * does nothing.
     */
    public static final int EVENT_ACCOUNT_LOGOUT = 1;            // 注销

    public static final int EVENT_GAME_FORCE_CLOSE = 2;            // 游戏被踢下线

    public static final int EVENT_ACCOUNT_CHANGED = 3;            // 游戏切换帐号

    public static final int EVENT_ACCOUNT_LOGOUT_ONLY = 4;        // 仅注销帐号

    public static final int EVENT_EXIT_GAME = 5;                // 退出游戏

    /**
     * Nothing in this class calls this; no lifecycle override below releases GHome.
     */
    public void Destroy()
    {
        GHome.getInstance().destroy(this);
    }

    /**
     * Second login step, reached only from Login's success path, so ticket is already set. On code
     * 0 it forwards userid and isNewUser to Unity; String.valueOf turns a missing entry into the
     * text "null". It then starts both pending-delivery queries. Any other code is dropped without
     * notice.
     */
    public void GHomeAddOnLogin()
    {
        System.out.println("GHomeAddOn Login Start");

        GameSDK.getInstance().login(m_context, "YOUR_APP_ID", m_areaId, "0", ticket, new GameSDKCallback() {

            @Override
            public void callback(int code, String msg,Map<String, String> bundle) {
                if (code == 0) {

                    System.out.println("GameSDK Login Succ");

                    UnityPlayer.UnitySendMessage("GHomeManager", "SetUserid", String.valueOf( bundle.get("userid")));
                    UnityPlayer.UnitySendMessage("GHomeManager", "CreateRole",String.valueOf( bundle .get("isNewUser")));

                    RequestUndeliveredOrderInfo();
                    RequestAwardInfo();

                } 
            }
        });

    }
    public void GameEnter()
    {
        System.out.println("GameEnter");
        // 切换到游戏界面的时候调用
        GHome.getInstance().doExtend(this, 1008, null,new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> bundle) {
                // Codes 0 and -10869613 are both treated as success here, but either way the only
                // effect is a log line.
                if(code == 0 || code == -10869613){
                    System.out.println("GameEnter SUCCESS");
                }
            }
        });

    }

    /**
     * Same doExtend pattern as GameEnter, with code 1004 and no parameters.
     */
    public void GamePause()
    {
        System.out.println("GamePause");
        // 游戏暂停的时候调用
        GHome.getInstance().doExtend(this, 1004, null,new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> bundle) {
                if(code == 0 || code == -10869613){
                    System.out.println("GamePause SUCCESS");
                }
            }
        });

    }


    //获取商品配置
    public void GetProductConfig()
    {
        // Called from Login after success; the raw "data" string is passed to Unity without
        // parsing.
        GHome.getInstance().getProductConfig(this, new IGHomeApi.Callback()
        {
            @Override
            public void callback(int code, String msg, Map<String, String> bundle)
            {
                // A success without "data" has nothing to hand on to Unity, so it is skipped.
                if (code == 0 && bundle.get("data") != null)
                {
                    String productconfig = bundle.get("data");

                    Log.d("Unity", productconfig);

                    UnityPlayer.UnitySendMessage("DaoyuSDKManager", "ReceiveProductConfig", productconfig);
                }
            }
        });
    }

    /**
     * Stores the ids, then asks GHome for a ticket. The ticket field is set later in the callback,
     * so a GHomeAddOnLogin call before that callback runs still sees the old value.
     */
    public void GetTicket(String gameId, String areaId)
    {
        m_gameId = gameId;
        m_areaId = areaId;
        GHome.getInstance().getTicket(this, m_gameId, m_areaId, new IGHomeApi.Callback() {
            public void callback(int code, String msg, Map<String, String> bundle) {
                if (code == 0){
                    System.out.println("ticket received");
                    ticket = bundle.get("ticket");
                }

            }
        });
    }

    /**
     *
     * 判断游戏退出，将返回code发送给Unity
     */
    public void KeyDownEscapeGame() {

        Log.i("Unity", "CallKeyDownEscapeGame");

        // Unlike the other doExtend calls, every result code, including failures, reaches Unity's
        // EndGame, so Unity decides what to do with it.
        GHome.getInstance().doExtend(this, 1005, null,new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> bundle) 
            {
                Log.i("Unity", "CallKeyDownEscapeGame Code " + code);

                UnityPlayer.UnitySendMessage("GHomeManager", "EndGame",  String.valueOf(code));
            }
        });
    }

    /**
     * Begins the login chain. On code 0 it keeps the returned ticket, reports success to Unity,
     * then calls GHomeAddOnLogin and GetProductConfig; the ticket must be assigned first because
     * GHomeAddOnLogin reads it. Any other code goes to LoginFailed.
     */
    public void Login()
    {
        GHome.getInstance().login(this, new IGHomeApi.Callback() {
            public void callback(int code, String msg, Map<String, String> bundle)
            {
                if (code == 0) 
                {
                    System.out.println("userid=" + bundle.get("userid"));
                    System.out.println("after Ghome login ticket received");
                    ticket = bundle.get("ticket");
                    // A missing isGuest entry becomes "", which compares false, so the log shows
                    // false.
                    System.out.println("isGuest=" + (bundle.get("isGuest") == null ? "" : bundle.get("isGuest"))
                            .equals("true"));

                    UnityPlayer.UnitySendMessage("GHomeManager", "loginresultcallback", String.valueOf(code));

                    GHomeAddOnLogin();
                    GetProductConfig();

                } else 
                {
                    UnityPlayer.UnitySendMessage("GHomeManager", "LoginFailed", String.valueOf(code));
                }
            }
        });
    }

    public void hideFloatIcon()
    {
        GHome.getInstance().showFloatIcon(this, false, 0);
    }

    public void showFloatIcon()
    {
        GHome.getInstance().showFloatIcon(this, true, 0);
    }

    /**
     * Login is restarted only when logout returns 0, so switching accounts runs back through the
     * whole login chain.
     */
    public void Logout()
    {
        GHome.getInstance().logout(this, new IGHomeApi.Callback() {
            public void callback(int code, String msg, Map<String, String> bundle) 
            {
                if (code == 0) 
                {
                    Login();
                }
            }
        });
    }

    /**
     * Every result code, success or failure, goes to Unity's payresultcallback. Replacing m_areaId
     * also changes the area a later GHomeAddOnLogin call sends.
     */
    public void Pay(String orderId, String areaId, String productId,String extend)
    {
        m_orderId = orderId;
        m_areaId = areaId;
        m_productId = productId;
        m_extend = extend;

        Log.d("MainActivity", "Pay Invoke: m_orderId: " + m_orderId + ", m_areaId: " + m_areaId + ", m_productId: " + m_productId + ", m_extend: " + m_extend);

        GHome.getInstance().pay(this, m_orderId, m_areaId, m_productId, m_extend, new IGHomeApi.Callback() {
            public void callback(int code, String msg, Map<String, String> bundle) 
            {
                UnityPlayer.UnitySendMessage("GHomeManager", "payresultcallback", String.valueOf(code));
            }
        });

    }

    /**
     * Sends data under the key "data" along with ucAction loginGameRole. A null data throws
     * NullPointerException at toString before any SDK call.
     */
    public void ReportData(String data)
    {
        System.out.println("ReportData");
        // 创建游戏角色或选择游戏角色的时候调用
        Map<String, String> paramsData = new HashMap<String, String>();
        paramsData.put("ucAction", "loginGameRole");
        paramsData.put("data", data.toString());               
        GHome.getInstance().doExtend(this, 1003, paramsData,new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> bundle) 
            {
                if(code == 0 || code == -10869613){
                    System.out.println("loginGameRole SUCCESS");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        // The base class handles the result first, then GHome receives the same request code,
        // result code and intent.
        super.onActivityResult(i, j, intent);
        GHome.getInstance().onActivityResult(this, i, j, intent);
    }

    @Override
    protected void attachBaseContext(Context base) 
    {
        super.attachBaseContext(base);
        // Runs as soon as the base context is attached, before onCreate reaches any SDK code.
        MultiDex.install(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        m_activity = this;
        m_context = getApplicationContext();

        // This callback stays active for the activity's lifetime. A logout event starts Login
        // again and exit-game passes the code to EndGame. Account-changed and logout-only are
        // matched but do nothing.
        GHome.getInstance().initialize(this, "YOUR_APP_ID", new IGHomeApi.Callback() {
            public void callback(int code, String msg, Map<String, String> bundle) {
                switch (code) {
                    // 注销
                    case MainActivity.EVENT_ACCOUNT_LOGOUT: {
                        Login();
                        break;
                    }
                    case MainActivity.EVENT_ACCOUNT_CHANGED: {
                        break;
                    }
                    case MainActivity.EVENT_EXIT_GAME: {
                        UnityPlayer.UnitySendMessage("GHomeManager", "EndGame", String.valueOf(code));  
                        break;
                    }
                    case MainActivity.EVENT_ACCOUNT_LOGOUT_ONLY: {
                        break;
                    }
                }
            }
        });

        GHome.getInstance().create(this);

        runOnUiThread(new Runnable() 
        {
            @Override
            public void run()
            {
            }
        });

        // The init result is ignored; later GameSDK calls proceed whatever it was.
        GameSDK.getInstance().initialize(this, "YOUR_APP_ID", new GameSDKCallback() {
			@Override
			public void callback(int code, String msg, Map<String, String> bundle) {

			}
		});
    }

    /**
     * Each lifecycle override lets the superclass run first, then hands the same event to GHome.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        GHome.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        GHome.getInstance().pause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        GHome.getInstance().resume(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GHome.getInstance().start(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GHome.getInstance().stop(this);
    }

    //发送订单结果
    public void ReportOrderResult(String orderId)
    {
        // The single id goes into a one-element list, the form reportOrderResult takes. The
        // outcome is only logged, and code 67 gets its own log line apart from other failures.
        List<String> outTradeNoList = new ArrayList<String>();

        outTradeNoList.add(orderId);

        Log.d("Unity", "ReportOrderResult: " + orderId);

        GameSDK.getInstance().reportOrderResult(m_context, outTradeNoList, new GameSDKCallback() {
            @Override
            public void callback(int code, String msg,Map<String, String> bundle) {
                if (code == 0) 
                {
                    Log.i("Unity", "code == ERROR_OK");

                } else if (code == 67) 
                {
                    Log.i("Unity", "code == ERROR_GTOKEN_INVALID");

                }else {
                    Log.i("Unity", "fail==");
                }
            }
        });
    }

    /**
     *
     * 请求尚未完成发货的订单信息，结果发送给Unity
     */
    public void RequestUndeliveredOrderInfo()
    {
        // Reached from GHomeAddOnLogin. Unity is called only when the code is 0, the bundle is
        // non-null and orderList is present; otherwise the outcome is just logged.
        GameSDK.getInstance().requestUndeliveredOrderInfo(m_context, new GameSDKCallback() {

            @Override
            public void callback(int code, String msg, Map<String, String> bundle) {
                if (code == 0) 
                {                   
                    // RequestUndeliveredOrderInfo success

                    if(bundle ==null)
                    {
                        Log.i("Unity", "RequestUndeliveredOrderInfo data is null");
                        return;
                    }
                    String orderListInfo = bundle.get("orderList");

                    if (orderListInfo==null) 
                    {
                        Log.i("Unity", "RequestUndeliveredOrderInfo orderList is null");
                    } else 
                    {
                        UnityPlayer.UnitySendMessage("DaoyuSDKManager", "UndeliveredOrderInfoResult", orderListInfo);
                    }

                } else if (code == 67) 
                {
                    Log.i("Unity", "code == ERROR_GTOKEN_INVALID");

                }else {
                    Log.i("Unity", "fail==");
                }
            }
        });
    }

    public void ReportAwardResult(String orderId)
    {
        // Same one-element-list pattern as ReportOrderResult, sent to reportAwardResult; results
        // are only logged.
        List<String> outTradeNoList = new ArrayList<String>();

        outTradeNoList.add(orderId);

        GameSDK.getInstance().reportAwardResult(m_context, outTradeNoList, new GameSDKCallback() {
            @Override
            public void callback(int code, String msg,Map<String, String> bundle) {
                if (code == 0) 
                {
                    Log.i("Unity", "code == ERROR_OK");                   
                    
                } else if (code == 67) 
                {
                    Log.i("Unity", "code == ERROR_GTOKEN_INVALID");

                }else {
                    Log.i("Unity", "fail==");
                }
            }
        });
    }

    /**
     *
     * 请求尚未完成的领奖信息，结果发送给Unity
     */
    public void RequestAwardInfo()
    {
        // Reads the same orderList key as RequestUndeliveredOrderInfo, but delivers it to
        // UndeliveredAwardInfoResult.
        GameSDK.getInstance().requestAwardInfo(m_context, new GameSDKCallback() {

            @Override
            public void callback(int code, String msg, Map<String, String> bundle) 
            {
                if (code == 0) 
                {                   
                    // RequestAwardInfo success

                    if(bundle == null)
                    {
                        Log.i("Unity", "RequestAwardInfo data is null");
                        return;
                    }
                    String orderListInfo = bundle.get("orderList");

                    if (orderListInfo==null) 
                    {
                        Log.i("Unity", "RequestAwardInfo orderList is null");
                    } else 
                    {
                        UnityPlayer.UnitySendMessage("DaoyuSDKManager", "UndeliveredAwardInfoResult", orderListInfo);
                    }

                } else if (code == 67) 
                {
                    Log.i("Unity", "code == ERROR_GTOKEN_INVALID");

                }else {
                    Log.i("Unity", "fail==");
                }
            }
        });
    }
}
