/*
 * Queues SDK requests onto one shared daemon thread, so each runs only after the previous one
 * finishes and none keeps the process alive.
 */
package com.galmera.sdk.gameplus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs the SDK's requests one after another on one background thread. */
public class GLRequestExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GLRequestExecutor");
            // As a daemon, this thread never holds up process exit while requests are still
            // queued.
            t.setDaemon(true);
            return t;
        }
    });

    public static void doAsync(Runnable request) {
        executor.execute(request);
    }
}
