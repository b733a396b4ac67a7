package com.galmera.sdk.gameplus.utils.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's log: each line goes to every adapter added; with none, lines are dropped. */
public class Log {
    public static final int INFO = 1;

    /**
     * Copy-on-write lets info iterate while another thread adds an adapter, with no locking.
     */
    private static final List<ConsoleAdapter> adapters = new CopyOnWriteArrayList<ConsoleAdapter>();

    public static void addAdapter(ConsoleAdapter adapter) {
        adapters.add(adapter);
    }

    public static void info(String tag, String msg) {
        for (ConsoleAdapter adapter : adapters) {
            adapter.log(INFO, tag, msg);
        }
    }
}
