/*
 * Tests GameSDK under Robolectric against the server that StandInServer.start launches, through
 * its public calls. Each call reports into a Result, and await waits until the callback has set
 * code. Most tests first log in with a ticket issued by the server, because the order, award and
 * save-data calls depend on that session; one test replaces the private gtoken through reflection.
 * The codes checked are 0 for success, -1 when the SDK refuses locally, 66 for an invalid ticket
 * and 67 for an unknown gtoken.
 */
package com.galmera.sdk.singlegame;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galmera.sdk.gameplus.callback.GameSDKCallback;
import com.galmera.sdk.gameplus.utils.JsonUtils;
import com.galmera.sdk.gameplus.utils.log.ConsoleAdapter;
import com.galmera.sdk.gameplus.utils.log.Log;
import com.galmera.sdk.gameplus.utils.network.Http;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Await;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameSDKTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GameSDK sdk = GameSDK.getInstance();

    /** Keeps what one callback got. */
    private static class Result implements GameSDKCallback {
        /**
         * Volatile and written last in callback, so once another thread sees code set, the msg and
         * data written before it are visible too.
         */
        volatile Integer code;
        String msg;
        Map<String, String> data;

        @Override
        public void callback(int code, String msg, Map<String, String> data) {
            this.msg = msg;
            this.data = data;
            this.code = code;
        }

        Result await() throws Exception {
            // Waits through Await.until for the callback, then returns this so calls can chain.
            Await.until(() -> code != null);
            return this;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        // start() also returns the server's base address, which initializeAndLoginRules reuses to
        // build the expected docurl.
        StandInServer.start();
    }

    private Result login(String areaId, String ticket) throws Exception {
        Result r = new Result();
        // Passes the given area and ticket, then waits for the answer.
        sdk.login(context, "YOUR_APP_ID", areaId, "0", ticket, r);
        return r.await();
    }

    private List<String> listed(boolean awards) throws Exception {
        Result r = new Result();
        // awards selects the award list, otherwise undelivered orders. Either way the answer
        // carries JSON text under orderList, and [{"orderId":"G1-0001"}] gives [G1-0001].
        if (awards)
            sdk.requestAwardInfo(context, r);
        else
            sdk.requestUndeliveredOrderInfo(context, r);
        JSONArray list = new JSONArray(r.await().data.get("orderList"));
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.length(); i++)
            ids.add(list.getJSONObject(i).getString("orderId"));
        return ids;
    }

    /** Calls the four order and award calls and both save-data calls; returns their codes. */
    private List<Integer> sessionCalls() throws Exception {
        // One Result for each of the five calls, all started before any is awaited, so the calls
        // run together.
        Result[] r = {new Result(), new Result(), new Result(), new Result(), new Result()};
        sdk.requestUndeliveredOrderInfo(context, r[0]);
        sdk.requestAwardInfo(context, r[1]);
        sdk.reportOrderResult(context, asList("G999-0001"), r[2]);
        sdk.reportAwardResult(context, asList("A999-0001"), r[3]);
        sdk.downloadSavedata(context, r[4]);
        List<Integer> codes = new ArrayList<Integer>();
        // Each result is awaited in turn, so the codes keep the order of the calls.
        for (Result each : r)
            codes.add(each.await().code);
        return codes;
    }

    @Test
    public void initializeAndLoginRules() throws Exception {
        Result r = new Result();
        // With a null context and an empty app id, initialize refuses with -1. The code is read
        // without await, so this callback must run before initialize returns.
        sdk.initialize(null, "", r);
        assertEquals(-1, (int) r.code);
        r = login("999", "no-such-ticket");
        // An unknown ticket is answered 66 with "ticket invalid".
        assertEquals(66, (int) r.code);
        assertEquals("ticket invalid", r.msg);
        String ticket = StandInServer.issueTicket("rules-user");
        r = login("999", ticket);
        assertEquals(0, (int) r.code);
        assertEquals("rules-user", r.data.get("userid"));
        // docurl is the server's base address followed by /gamesdk/savedata/ and the userid.
        assertEquals(StandInServer.start() + "/gamesdk/savedata/rules-user", r.data.get("docurl"));
        assertEquals("true", r.data.get("isNewUser"));
        // The same ticket logs in a second time, and the user is then no longer new.
        assertEquals("false", login("999", ticket).data.get("isNewUser"));
        // A ticket issued with +, /, = and & in its extra value must pass form encoding intact to
        // log the same user in.
        assertEquals("rules-user", login("999", StandInServer.issueTicket("rules-user", "a+b/c==&d")).data.get("userid"));
    }

    @Test
    public void logoutAsksForLoginAgain() throws Exception {
        login("999", StandInServer.issueTicket("logout-user"));
        Result r = new Result();
        // Logout is checked without await, so its callback must come before logout returns.
        sdk.logout(r);
        assertEquals(0, (int) r.code);
        // Once logged out, every session call is refused locally with -1.
        assertEquals(asList(-1, -1, -1, -1, -1), sessionCalls());
        r = new Result();
        sdk.uploadSavedata(context, "save.bin", r);
        assertEquals(-1, (int) r.code);
    }

    @Test
    public void unknownGtokenEnds67() throws Exception {
        login("999", StandInServer.issueTicket("stale-user"));
        // The login leaves the SDK holding a session; swapping the private gtoken for one the
        // server doesn't know makes each call reach the server and come back 67.
        Field gtoken = GameSDK.class.getDeclaredField("gtoken");
        gtoken.setAccessible(true);
        gtoken.set(sdk, "unknown");
        assertEquals(asList(67, 67, 67, 67, 67), sessionCalls());
    }

    @Test
    public void isNetworkAvailable() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState connected = NetworkInfo.DetailedState.CONNECTED;
        // Three networks: connected Wi-Fi, connected mobile, and Wi-Fi still connecting.
        NetworkInfo[] networks = {
                ShadowNetworkInfo.newInstance(connected, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(connected, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTING)};
        // The expected "code networkState" for each entry of networks, in the same order.
        String[] states = {"0 WiFi", "0 WWAN", "-1 noNetwork"};
        for (int i = 0; i < networks.length; i++) {
            // Each pass makes the next network the active one; the result is read without await,
            // so the answer must be synchronous.
            shadowOf(cm).setActiveNetworkInfo(networks[i]);
            Result r = new Result();
            sdk.isNetworkAvailable(context, r);
            assertEquals(states[i], r.code + " " + r.data.get("networkState"));
        }
    }

    @Test
    public void areaListsLessReported() throws Exception {
        // A user in area 1 sees two undelivered orders and two awards.
        login("1", StandInServer.issueTicket("area1-user"));
        assertEquals(asList("G1-0001", "G1-0002"), listed(false));
        assertEquals(asList("A1-0001", "A1-0002"), listed(true));
        Result order = new Result();
        Result award = new Result();
        sdk.reportOrderResult(context, asList("G1-0001"), order);
        sdk.reportAwardResult(context, asList("A1-0002"), award);
        // Both reports are awaited before the lists are read again.
        assertEquals(0, order.await().code + award.await().code);
        // Each reported id drops out of its list, and the unreported one stays.
        assertEquals(asList("G1-0002"), listed(false));
        assertEquals(asList("A1-0001"), listed(true));
    }

    @Test
    public void uploadThenDownloadSavedata() throws Exception {
        // Log output is routed to the console, which is captured below to check that no secret is
        // printed.
        Log.addAdapter(new ConsoleAdapter(0));
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes every write reach the buffer before it is searched.
        System.setOut(new PrintStream(printed, true));
        String ticket = StandInServer.issueTicket("save-user");
        Map<String, String> session;
        try {
            session = login("999", ticket).data;
            saveRoundTrip();
        } finally {
            // The real console is restored even when the login or round trip throws.
            System.setOut(console);
        }
        // The ticket, the gtoken and the docurl from the login answer must not appear in the
        // printed log.
        for (String secret : asList(ticket, session.get("gtoken"), session.get("docurl")))
            assertFalse(secret, printed.toString().contains(secret));
    }

    private void saveRoundTrip() throws Exception {
        // Includes 0 and 0xff so the round trip must keep raw bytes unchanged.
        byte[] bytes = {0, 1, 2, (byte) 0xff, 'x'};
        File file = new File(context.getFilesDir(), "save.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        Result up = new Result();
        sdk.uploadSavedata(context, file.getPath(), up);
        assertEquals(0, (int) up.await().code);
        Result down = new Result();
        sdk.downloadSavedata(context, down);
        assertEquals(0, (int) down.await().code);
        File dir = new File(context.getCacheDir(), "data");
        // The download lands in the cache directory's data folder: filePath holds the folder and
        // fileName the file inside it.
        assertEquals(dir.getPath(), down.data.get("filePath"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, down.data.get("fileName")).toPath()));

        Result missing = new Result();
        sdk.uploadSavedata(context, new File(dir, "none").getPath(), missing);
        // Uploading a path that does not exist gives -1 with "file upload failed".
        assertEquals("-1 file upload failed", missing.await().code + " " + missing.msg);
    }

    @Test
    public void jsonAndQueryHelpers() {
        // Each value becomes its own object under the given key.
        assertEquals("[{\"orderId\":\"a\"},{\"orderId\":\"b\"}]", JsonUtils.getJsonFromList("orderId", asList("a", "b")));
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("orderList", "[{\"k\":1}]");
        param.put("gtoken", "x y&z");
        param.put("appId", "1");
        // TreeMap orders the keys, and the string follows that order with URL-encoded values: a
        // space becomes + and & becomes %26.
        assertEquals("appId=1&gtoken=x+y%26z&orderList=%5B%7B%22k%22%3A1%7D%5D", Http.getHttpPostStr(param));
        // getValue returns the raw JSON text of the named member.
        assertEquals("[1]", JsonUtils.getValue("{\"code\":0,\"data\":{},\"productList\":[1]}", "productList"));
        Map<String, String> answer = JsonUtils.getMapFromJsonString("{\"code\":67,\"data\":{\"a\":1}}");
        // The map holds string forms, so the nested object comes back as its JSON text.
        assertEquals("67 {\"a\":1}", answer.get("code") + " " + answer.get("data"));
    }
}
