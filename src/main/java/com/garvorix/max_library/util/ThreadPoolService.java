/*
 * Runs tasks on one static cached pool, which reuses idle threads and creates new ones when all
 * are busy, so no task waits behind another.
 */
package com.garvorix.max_library.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks (requests, downloads) on a shared pool that grows as needed.
 */
public class ThreadPoolService {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void newTask(Runnable runnable) {
        pool.execute(runnable);
    }
}
