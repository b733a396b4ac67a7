/*
 * Drives GHome's public calls through the com.flamingo.sdk.access classes and the local server
 * that StandInServer starts, checking the codes, messages and data that reach one shared callback.
 * The callback appends each answer to a list, and next() waits for the oldest one, idling the main
 * looper through Await, then removes it. Each test therefore reads its answers in the order they
 * arrived and starts after initialize() has seen a 0 from init. The channel API object is static
 * in GPApiFactory, so its login state carries from one test to the next.
 */
package com.velrizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.galmera.gameplus.config.Config;
import com.velrizo.sdk.common.IGHomeApi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Await;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GHomeTest {
    /** Answers in arrival order: {code, msg, data}, from calls and from the init callback. */
    private final List<Object[]> answers = new ArrayList<>();
    private final IGHomeApi.Callback record = (code, msg, data) -> answers.add(new Object[]{code, msg, data});
    private final GHome ghome = GHome.getInstance();
    private Activity activity;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void initialize() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ghome.initialize(activity, "YOUR_APP_ID", record);
        // The init callback must answer 0 before any test body runs.
        assertEquals(0, next()[0]);
    }

    private Object[] next() throws Exception {
        Await.until(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private int code() throws Exception {
        return (Integer) next()[0];
    }

    @Test
    public void emptyAppIdFailsInitialisation() throws Exception {
        ghome.initialize(activity, "", record);
        // An empty app id makes initialize answer -10869610.
        assertEquals(-10869610, code());
        // No second answer follows, since the channel's initSdk is never reached.
        assertTrue(answers.isEmpty()); // the channel's initSdk never answered
    }

    @Test
    public void loginFailuresKeepTheirCodes() throws Exception {
        // An app id the server does not know still initializes with 0; the refusal comes at login
        // as code 1 with message "unknown appId".
        ghome.initialize(activity, "NO_SUCH_APP", record);
        assertEquals(0, code());
        ghome.login(activity, record);
        Object[] refused = next();
        assertEquals(1, refused[0]);
        assertEquals("unknown appId", refused[1]);

        String domain = Config.DOMAIN;
        // Port 0 binds a free port, which the try block closes again, so the domain then points at
        // a port nothing listens on and login answers -10869608.
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.DOMAIN = "http://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            ghome.login(activity, record);
            assertEquals(-10869608, code());
        } finally {
            // Config.DOMAIN is static and shared, so it is put back even if the assertion fails.
            Config.DOMAIN = domain;
        }
    }

    @Test
    public void payAndTicketNeedALogin() throws Exception {
        // Logs out first, because the channel API may still be signed in from an earlier test.
        ghome.logout(activity, record);
        assertEquals(0, code());
        ghome.pay(activity, "o1", "1", "tinker.gems.60", "", record);
        // Without a login, both pay and getTicket answer -10869608.
        assertEquals(-10869608, code());
        ghome.getTicket(activity, "1", "1", record);
        assertEquals(-10869608, code());
    }

    @Test
    public void payMapsTheChannelResultAndRefusesUnknownProducts() throws Exception {
        ghome.login(activity, record);
        assertEquals(0, code());
        // Each pair is {channel buy result, expected GHome code}: 0 and 7 give 0, and 4 gives
        // -10869609; setNextPayResult applies to the next buy only.
        int[][] results = {{0, 0}, {7, 0}, {4, -10869609}};
        for (int[] r : results) {
            GPApiFactory.setNextPayResult(r[0]);
            ghome.pay(activity, "o" + r[0], "1", "tinker.gems.300", null, record);
            assertEquals(r[1], code());
        }
        // This is the payment from the last buy, the one answered 4, priced at 30 with a serial
        // number starting with "G".
        GPSDKGamePayment payment = GPApiFactory.lastPayment();
        assertEquals("tinker.gems.300", payment.mItemId);
        assertEquals("300 Gems", payment.mItemName);
        assertEquals(30f, payment.mItemPrice, 0);
        assertTrue(payment.mSerialNumber.startsWith("G"));

        // A product GHome does not know answers 4.
        ghome.pay(activity, "o2", "1", "no.such.product", null, record);
        assertEquals(4, code());
    }

    @Test
    public void accountSwitchAndChannelEvents() throws Exception {
        ghome.login(activity, record);
        assertEquals(0, code());
        String uin = GPApiFactory.getGPApi().getLoginUin();
        // switchAccount signs in a new account, and its answer data carries the new game_uin and
        // token.
        ghome.switchAccount(activity, record);
        Map<?, ?> account = (Map<?, ?>) next()[2];
        assertNotEquals(uin, account.get("game_uin"));
        assertEquals(GPApiFactory.getGPApi().getLoginToken(), account.get("token"));

        // A switch made in the channel's own UI reaches the callback as code 3 with the new uin; a
        // logout there arrives as code 1.
        GPApiFactory.raiseSwitchAccount();
        Object[] event = next();
        assertEquals(3, event[0]);
        assertEquals(GPApiFactory.getGPApi().getLoginUin(), ((Map<?, ?>) event[2]).get("game_uin"));
        GPApiFactory.raiseLogout();
        assertEquals(1, code());
    }

    @Test
    public void extendCommands() throws Exception {
        Map<String, String> info = new HashMap<>();
        // createRole reports role info of type 102, levelUp type 101 keeping the earlier role id,
        // and empty JSON type 100.
        info.put("data", "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"zoneId\":\"7\",\"roleLevel\":\"3\","
                + "\"submitType\":\"createRole\"}");
        ghome.doExtend(activity, 1003, info, record);
        assertEquals(0, code());
        assertEquals(102, GPApiFactory.lastPlayerInfo().mType);
        info.put("data", "{\"roleLevel\":\"4\",\"submitType\":\"levelUp\"}");
        ghome.doExtend(activity, 1003, info, record);
        assertEquals(0, code());
        GPSDKPlayerInfo player = GPApiFactory.lastPlayerInfo();
        assertEquals(101, player.mType);
        assertEquals("r1", player.mPlayerId); // kept from the earlier report
        assertEquals("4", player.mGameLevel);
        info.put("data", "{}");
        ghome.doExtend(activity, 1003, info, record);
        assertEquals(0, code());
        assertEquals(100, GPApiFactory.lastPlayerInfo().mType);

        // An unknown submitType, text that is not JSON and a null value each answer -10869612.
        for (String bad : new String[]{"{\"submitType\":\"gameBooster\"}", "not json", null}) {
            info.put("data", bad);
            ghome.doExtend(activity, 1003, info, record);
            assertEquals(-10869612, code());
        }
        // Command 1008 with no map answers -10869613.
        ghome.doExtend(activity, 1008, null, record);
        assertEquals(-10869613, code());
    }
}
