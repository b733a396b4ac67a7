/*
 * Exercises TellaNix's recording and upload path under Robolectric, against a collector that
 * StandInServer starts once for the class and whose received bodies CollectorRoute keeps per path.
 * Each test clears three singletons by reflection and then calls TellaNix.init and the page, event
 * and error methods. It then drains the shared executor and reads either the open record file,
 * found through SharedPreferences, or what the collector got. A record file holds one JSON object
 * per line, each prefixed with a comma. Tests that write an ANR trace under /data/anr leave its
 * removal, and that of any directories they created, to removeTrace.
 */
package com.tellanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellanix.model.DeviceInfo;
import com.tellanix.util.ExecutorUtil;
import com.tellanix.util.MD5;
import com.tellanix.util.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Await;
import standin.CollectorRoute;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TellaNixTest {
    /**
     * Taken from the library's config so the counts below follow any change to the per-file report
     * size.
     */
    private static final int MAX = TellaNixConfig.MAX_REPORT_SIZE;
    private static final String ERR = "/collect/error/tinker";
    /**
     * The fixed path that the ANR tests write through trace() and that removeTrace deletes after
     * each test.
     */
    private static final File TRACE = new File("/data/anr/traces.txt");
    /**
     * Static so it outlives each test instance; once any mkdirs call has created the directories
     * it stays true, and only then does removeTrace remove them.
     */
    private static boolean madeTraceDir;
    private Context ctx;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void reset() throws Exception {
        // The singletons keep the first context; each test starts TellaNix afresh.
        for (Class<?> c : new Class<?>[] {RecordSaver.class, UploadManager.class, DurationManager.class}) {
            // Each of the three classes must declare a static field named instance, or
            // getDeclaredField throws and the test fails before it starts.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The receiver is null because the field is static.
            f.set(null, null);
        }
        // Without this, received() would also count uploads from earlier tests.
        CollectorRoute.clear();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void removeTrace() {
        TRACE.delete();
        if (madeTraceDir) {
            // File.delete removes a directory only when it is empty, so /data goes only if
            // /data/anr went first and nothing else is in it.
            TRACE.getParentFile().delete();
            new File("/data").delete();
        }
    }

    /** A trace file with one block per package. */
    private static void trace(String... packages) throws Exception {
        // mkdirs returns false when the directories already exist, and the or-assignment keeps an
        // earlier true.
        madeTraceDir |= TRACE.getParentFile().mkdirs();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < packages.length; i++) {
            // For trace("com.other", pkg) the second block is "----- pid 1 at 09:01 -----", "Cmd
            // line: pkg", "main Blocked", "----- end 1 -----", each followed by a newline.
            sb.append("----- pid ").append(i).append(" at 09:0").append(i).append(" -----\nCmd line: ")
                    .append(packages[i]).append("\nmain Blocked\n----- end ").append(i).append(" -----\n");
        }
        // Files.write with no options creates or truncates, so each call replaces any earlier
        // trace.
        Files.write(TRACE.toPath(), sb.toString().getBytes());
    }

    /** Waits until the records and uploads queued so far are done. */
    private static void drain() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // A marker task: once it has run, the tasks queued before it on the same executor have
        // been taken up.
        ExecutorUtil.execute(() -> done.set(true));
        // Await idles the main looper between checks, so callbacks that earlier tasks post to the
        // main thread run as well.
        Await.until(done::get);
    }

    private static void events(int n) {
        for (int i = 0; i < n; i++) {
            // The apostrophe in the value lets tests check that quoting survives both writing and
            // upload.
            TellaNix.onEvent("e" + i, Collections.singletonMap("k", "it's"));
        }
    }

    private SharedPreferences sp() {
        return SPUtils.getGAgentSP(ctx);
    }

    private File current() {
        // The open record file is the one named under CUR_RECORD_FILE_NAME in the agent
        // preferences.
        return new File(FileHelper.getRecordDir(ctx), sp().getString("CUR_RECORD_FILE_NAME", ""));
    }

    private List<JSONObject> lines() throws Exception {
        List<JSONObject> records = new ArrayList<>();
        for (String line : Files.readAllLines(current().toPath())) {
            // Fails on the first line without the leading comma; the rest of the line must parse
            // as one JSON object.
            assertTrue(line.startsWith(","));
            records.add(new JSONObject(line.substring(1)));
        }
        return records;
    }

    @Test
    public void startRecordsInfoAndAnrOnlyForThisPackage() throws Exception {
        // Only another package's block is present, so no ANR report is expected and
        // CAN_REPORT_ANR_FILES stays empty.
        trace("com.other");
        TellaNix.init(ctx);
        drain();
        List<JSONObject> records = lines();
        // The three start records are AppInfo, MiscInfo and the device record, which carries
        // device_id and the rappId "tinker".
        assertEquals(3, records.size());
        assertEquals("AppInfo", records.get(0).getString("eventName"));
        assertEquals("MiscInfo", records.get(1).getString("eventName"));
        assertEquals(ctx.getPackageName(), records.get(0).getString("package_name"));
        assertEquals(DeviceInfo.getDeviceId(ctx), records.get(2).getString("device_id"));
        assertEquals("tinker", records.get(2).getString("rappId"));
        assertEquals("", sp().getString("CAN_REPORT_ANR_FILES", ""));

        // Called directly to clear the singletons and the collector again, so the second init runs
        // as if on a fresh start.
        reset();
        trace("com.other", ctx.getPackageName());
        TellaNix.init(ctx);
        drain();
        List<JSONObject> anr = CollectorRoute.received("/collect/anr/tinker");
        assertEquals(1, anr.size());
        // The report has eventType 14 and this package's block; afterwards the ANR record
        // directory is empty.
        assertEquals(14, anr.get(0).getInt("eventType"));
        assertTrue(anr.get(0).getString("anr_content").contains("Cmd line: " + ctx.getPackageName()));
        assertEquals(0, FileHelper.getAnrRecordDir(ctx).list().length);
    }

    @Test
    public void eventsFillTheFileThenUploadAsDetail() throws Exception {
        TellaNix.init(ctx); // app and misc info are not counted, device info is
        TellaNix.onPageStart("Main", "Shop");
        events(MAX - 2);
        TellaNix.onPageEnd();
        drain();
        File file = current();
        // The lines are AppInfo, MiscInfo, device info, page start, MAX - 2 events and page end,
        // which makes MAX + 3, and nothing has been uploaded yet.
        assertEquals(MAX + 3, lines().size());
        assertTrue(CollectorRoute.received("/collect").isEmpty());

        // One more event sends the whole file, so the collector gets MAX + 4 records in file
        // order, with e0 at index MAX + 3.
        events(1);
        drain();
        List<JSONObject> sent = CollectorRoute.received("/collect");
        assertEquals(MAX + 4, sent.size());
        assertEquals("AppInfo", sent.get(0).getString("eventName"));
        assertEquals("e0", sent.get(MAX + 3).getString("eventName"));
        assertEquals("it's", sent.get(4).getString("k"));
        assertFalse(file.exists());
        // The "x" default tells an absent key from one holding an empty value, so this checks the
        // key was cleared, not removed.
        assertEquals("", sp().getString("CAN_REPORT_FILES", "x"));
    }

    @Test
    public void errorsGetOwnFilesAndGoWithNextCountedRecord() throws Exception {
        TellaNix.init(ctx);
        // Each error gets its own file in the error record directory.
        TellaNix.onError(new IllegalStateException("boom"));
        TellaNix.onError(new IllegalStateException("it's broken"));
        TellaNix.onPageStart("Main", "Shop");
        drain();
        assertEquals(2, FileHelper.getErrorRecordDir(ctx).list().length);
        // The page start alone does not send the error files; the event after it does.
        assertTrue(CollectorRoute.received(ERR).isEmpty());

        events(1);
        drain();
        List<JSONObject> errors = CollectorRoute.received(ERR);
        assertEquals(2, errors.size());
        // Index 1 is the second error, assuming uploads keep the order the errors were recorded
        // in.
        String info = errors.get(1).getString("crashinfo");
        assertTrue(info.startsWith("java.lang.IllegalStateException: it's broken\n\tat "));
        // crashmd5 must equal the MD5 of the crashinfo text.
        assertEquals(MD5.digest(info), errors.get(1).getString("crashmd5"));
        assertEquals(0, FileHelper.getErrorRecordDir(ctx).list().length);
        assertEquals("", sp().getString("CAN_REPORT_ERROR_FILES", "x"));
    }

    @Test
    public void offlineOrRejectedUploadsKeepTheFiles() throws Exception {
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the library see the device as offline; the earlier value is
        // kept to restore it below.
        shadowOf(cm).setActiveNetworkInfo(null);
        TellaNix.init(ctx);
        TellaNix.onError(new RuntimeException("x"));
        // MAX events close the record file and name it under CAN_REPORT_FILES, but offline neither
        // it nor the error file is sent.
        events(MAX);
        drain();
        String closed = sp().getString("CAN_REPORT_FILES", "");
        File file = new File(FileHelper.getRecordDir(ctx), closed);
        assertTrue(file.exists());
        assertEquals(1, FileHelper.getErrorRecordDir(ctx).list().length);
        assertTrue(CollectorRoute.received("/collect").isEmpty() && CollectorRoute.received(ERR).isEmpty());

        // Online again, but the closed file ends in a cut-off record: the collector answers 400.
        shadowOf(cm).setActiveNetworkInfo(online);
        Files.write(file.toPath(), ",{\"eventType\":0,\"even".getBytes(), StandardOpenOption.APPEND);
        // One more event retries the closed file and the error file.
        events(1);
        drain();
        // The rejected detail upload keeps both the file and its CAN_REPORT_FILES entry, while the
        // error upload still succeeds on its own.
        assertTrue(CollectorRoute.received("/collect").isEmpty());
        assertTrue(file.exists());
        assertEquals(closed, sp().getString("CAN_REPORT_FILES", ""));
        assertEquals(1, CollectorRoute.received(ERR).size());
    }

    @Test
    public void recordsCarryThePageAndItsEndHasDuration() throws Exception {
        TellaNix.init(ctx);
        TellaNix.onPageStart("MainActivity", "Shop");
        events(1);
        // Makes the PageEnd duration at least 20 ms.
        Thread.sleep(20);
        TellaNix.onPageEnd();
        events(1);
        drain();
        List<JSONObject> r = lines(); // app, misc, device, start, e0, end, e0
        // Index 4 is the first e0, made inside the page, so it carries controller and page but no
        // duration.
        assertEquals("MainActivity", r.get(4).getString("controller"));
        assertEquals("Shop", r.get(4).getString("page"));
        assertFalse(r.get(4).has("duration"));
        assertEquals("PageEnd", r.get(5).getString("eventName"));
        assertEquals("Shop", r.get(5).getString("page"));
        assertTrue(r.get(5).getLong("duration") >= 20);
        // The event after onPageEnd has an empty page.
        assertEquals("", r.get(6).getString("page"));
    }

    @Test
    @Config(qualifiers = "land")
    public void deviceInfoHasEveryKeyShortSideFirst() throws Exception {
        Set<String> keys = new HashSet<>();
        String resolution = null;
        for (Kv kv : new DeviceInfo(ctx).toKvList()) {
            keys.add(kv.key);
            resolution = kv.key.equals("resolution") ? (String) kv.value : resolution;
        }
        Set<String> expected = new HashSet<>();
        // Reads every public field of DeviceInfo.Key as a string constant, so a key that toKvList
        // leaves out, or one it adds, fails the equality below.
        for (Field f : DeviceInfo.Key.class.getFields()) {
            expected.add((String) f.get(null));
        }
        assertEquals(expected, keys);
        assertEquals("320x470", resolution);
    }

    @Test
    public void anrFileGivesThisPackagesBlockOnce() throws Exception {
        String pkg = ctx.getPackageName();
        trace("com.other", pkg);
        ReportAnrFile anr = new ReportAnrFile(ctx, pkg);
        // Lines come back joined with CRLF, starting with one, and without the trailing newline;
        // only the block for pkg is kept.
        assertEquals("\r\n----- pid 1 at 09:01 -----\r\nCmd line: " + pkg + "\r\nmain Blocked\r\n----- end 1 -----",
                anr.getAnrContent());
        // A second read gives an empty string, so each block is handed over once.
        assertEquals("", anr.getAnrContent());
    }
}
