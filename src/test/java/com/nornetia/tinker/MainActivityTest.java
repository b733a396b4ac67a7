/*
 * Drives MainActivity's game-facing methods under Robolectric and checks what reaches the game
 * through UnityPlayer.MESSAGES. Each entry of that list holds the method name at index 1 and the
 * payload at index 2. Every test starts a fresh activity with the list cleared. Network calls go
 * to the server that StandInServer starts, and the channel side is steered through GPApiFactory's
 * static calls. Most tests log in first and wait for the order, award and product lists that
 * follow the login.
 */
package com.nornetia.tinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.flamingo.sdk.access.GPApiFactory;
import com.galmera.gameplus.config.Config;
import com.nornetia.tinker.guopan.wxapi.WXEntryActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.Await;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity app;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void start() {
        // The list is cleared before the activity is built, so the message counts start from zero
        // in each test.
        UnityPlayer.MESSAGES.clear();
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What the game got through the given method, in order. */
    private static List<String> sent(String method) {
        List<String> list = new ArrayList<>();
        // The list is locked while being read, so the copy does not race messages added by
        // callback threads.
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] m : UnityPlayer.MESSAGES) {
                if (m[1].equals(method)) {
                    list.add(m[2]);
                }
            }
        }
        return list;
    }

    /**
     * Waits for at least count messages to the method and returns the count-th, counting from 1;
     * await(m, 2) returns the second.
     */
    private static String await(String method, int count) throws Exception {
        Await.until(() -> sent(method).size() >= count);
        return sent(method).get(count - 1);
    }

    private void login() throws Exception {
        app.Login();
        // Waits for the three lists that follow login, so tests can read them straight from sent
        // afterwards.
        await("UndeliveredOrderInfoResult", 1);
        await("UndeliveredAwardInfoResult", 1);
        await("ReceiveProductConfig", 1);
    }

    @Test
    public void loginGivesTheGameItsAccountOrdersAwardsAndProducts() throws Exception {
        login();
        assertEquals("0", await("loginresultcallback", 1));
        // The userid must be all digits, and CreateRole must be a boolean string.
        assertTrue(await("SetUserid", 1).matches("\\d+"));
        assertTrue(await("CreateRole", 1).matches("true|false"));
        assertTrue(new JSONArray(await("UndeliveredOrderInfoResult", 1)).length() > 0);
        assertTrue(new JSONArray(await("UndeliveredAwardInfoResult", 1)).length() > 0);
        assertTrue(new JSONArray(await("ReceiveProductConfig", 1)).length() > 0);
    }

    @Test
    public void loginFailsWhenGHomeIsUnreachable() throws Exception {
        String domain = Config.DOMAIN;
        // Binding a free port and then closing it leaves an address with nothing listening, so the
        // login request is refused and ends in -10869608.
        ServerSocket closed = new ServerSocket(0);
        Config.DOMAIN = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        try {
            app.Login();
            assertEquals("-10869608", await("LoginFailed", 1));
        } finally {
            // Config.DOMAIN is static and shared by the other tests, so it is restored even if the
            // assertion fails.
            Config.DOMAIN = domain;
        }
    }

    @Test
    public void logoutAndTheChannelsLogoutLogInAgain() throws Exception {
        login();
        app.Logout();
        // Logout is followed by a new successful login, the second result; a logout raised by the
        // channel brings the third.
        assertEquals("0", await("loginresultcallback", 2));
        GPApiFactory.raiseLogout();
        assertEquals("0", await("loginresultcallback", 3));
    }

    @Test
    public void getTicketKeepsANewTicket() throws Exception {
        login();
        String first = app.ticket;
        app.GetTicket("1", "999");
        // Passes once GetTicket has replaced the ticket kept from login.
        Await.until(() -> !first.equals(app.ticket));
    }

    @Test
    public void payReportsTheBillingResult() throws Exception {
        login();
        String productId = new JSONArray(sent("ReceiveProductConfig").get(0)).getJSONObject(0).getString("productId");
        app.Pay("o1", "999", productId, "");
        // Before setNextPayResult is called, the channel's payment ends in -10869604; once it is
        // set to 0, the next payment reports 0.
        assertEquals("-10869604", await("payresultcallback", 1));
        GPApiFactory.setNextPayResult(0);
        app.Pay("o2", "999", productId, "");
        assertEquals("0", await("payresultcallback", 2));
    }

    @Test
    public void reportDataUploadsTheRole() throws Exception {
        login();
        app.ReportData("{\"roleId\":\"r7\",\"roleName\":\"Tinker\",\"zoneId\":\"999\",\"submitType\":\"levelUp\"}");
        // Waits until the channel has received the role r7.
        Await.until(() -> GPApiFactory.lastPlayerInfo() != null && "r7".equals(GPApiFactory.lastPlayerInfo().mPlayerId));
        // The submitType levelUp must reach the channel as type 101.
        assertEquals(101, GPApiFactory.lastPlayerInfo().mType);
    }

    @Test
    public void reportedOrdersAndAwardsAreNoLongerListed() throws Exception {
        login();
        String order = new JSONArray(sent("UndeliveredOrderInfoResult").get(0)).getJSONObject(0).getString("orderId");
        String award = new JSONArray(sent("UndeliveredAwardInfoResult").get(0)).getJSONObject(0).getString("orderId");
        app.ReportOrderResult(order);
        app.ReportAwardResult(award);
        app.RequestUndeliveredOrderInfo();
        app.RequestAwardInfo();
        // The second fetch of each list must no longer hold the id that was reported.
        assertFalse(await("UndeliveredOrderInfoResult", 2).contains(order));
        assertFalse(await("UndeliveredAwardInfoResult", 2).contains(award));
    }

    @Test
    public void escapeEndsTheGame() throws Exception {
        login();
        // Enters, then pauses, before the escape key, which must end the game with "0".
        app.GameEnter();
        app.GamePause();
        app.KeyDownEscapeGame();
        assertEquals("0", await("EndGame", 1));
    }

    @Test
    public void lifecycleAndFloatIconCallsKeepTheAppRunning() throws Exception {
        // The lifecycle and float icon calls, including Destroy, are all made before any login,
        // and login must still work afterwards.
        app.showFloatIcon();
        app.hideFloatIcon();
        app.onNewIntent(new Intent());
        app.onActivityResult(1, 0, null);
        app.Destroy();
        login();
        assertEquals("0", await("loginresultcallback", 1));
    }

    @Test
    public void weChatReturnsToTheGame() {
        // setup runs onCreate, after which the activity must already be finishing.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
