/*
 * Runs record writes and uploads one at a time, in the order they were submitted, on one shared
 * daemon thread named tellanix.
 */
package com.tellanix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 一个后台线程，按提交顺序执行记录的写入和上传.
 */
public final class ExecutorUtil {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "tellanix");
                    // As a daemon, this thread never keeps the process from exiting while work is
                    // still queued.
                    t.setDaemon(true);
                    return t;
                }
            });

    private ExecutorUtil() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
