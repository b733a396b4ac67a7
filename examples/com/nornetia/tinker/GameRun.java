/*
 * The start: runs the app (MainActivity) under Robolectric against the stand-in server, with this
 * class playing the Unity game's part: it calls MainActivity's public methods as the game does and
 * lets the main looper run between calls. The Unity stand-in prints each UnitySendMessage.
 * Run it with: mvn -B -q test -Dtest=GameRun
 */
package com.nornetia.tinker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameRun {

    @Test
    public void play() throws Exception {
        System.out.println("stand-in server at " + StandInServer.start());
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.Login();
        settle();
        app.GetTicket("1", "999");
        settle();
        app.ReportData("{\"roleId\":\"r1\",\"roleName\":\"Tinker\",\"zoneId\":\"999\","
                + "\"zoneName\":\"Main\",\"roleLevel\":\"1\",\"submitType\":\"createRole\"}");
        app.GameEnter();
        app.GamePause();
        settle();
        // This needs a ReceiveProductConfig message from the calls above. The first product in
        // that list is the one bought.
        String productId = new JSONArray(lastMessage("ReceiveProductConfig")).getJSONObject(0).getString("productId");
        app.Pay("tinker-order-1", "999", productId, "");
        settle();
        // The order and award ids are taken from the undelivered lists that arrived after Pay.
        app.ReportOrderResult(new JSONArray(lastMessage("UndeliveredOrderInfoResult")).getJSONObject(0).getString("orderId"));
        app.ReportAwardResult(new JSONArray(lastMessage("UndeliveredAwardInfoResult")).getJSONObject(0).getString("orderId"));
        settle();
        app.showFloatIcon();
        app.hideFloatIcon();
        app.KeyDownEscapeGame();
        settle();
        app.Logout();
        settle();
    }

    /** Lets the main looper run for a second, while the servers' answers arrive. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 20 ms is about one second. idle() runs the tasks posted to the main looper,
        // and the sleep gives background threads time to answer.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the text of the newest UnitySendMessage to method, searching from the end; null if
     * none was sent. Each entry holds the method at index 1 and the text at index 2.
     */
    private static String lastMessage(String method) {
        for (int i = UnityPlayer.MESSAGES.size() - 1; i >= 0; i--) {
            if (UnityPlayer.MESSAGES.get(i)[1].equals(method)) {
                return UnityPlayer.MESSAGES.get(i)[2];
            }
        }
        return null;
    }
}
