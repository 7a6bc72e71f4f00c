/*
 * Process-wide executor holder, created eagerly. diskIO is a single thread, so disk tasks run one
 * after another in the order they were submitted. networkIO is a cached pool that can be shut down
 * and is recreated on the next request for it.
 */
package com.garvorix.max_library.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: diskIO runs tasks one at a time; networkIO grows as needed.
 */
public class AppExecutors {
    private static final AppExecutors instance = new AppExecutors();

    private final Executor diskIO = Executors.newSingleThreadExecutor();
    /**
     * Not final, because networkIO() swaps in a new pool after a shutdown.
     */
    private ExecutorService networkIO = Executors.newCachedThreadPool();

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    /**
     * A pool shut down by shutdownNetWork is replaced, so later screens can use it again.
     */
    public synchronized Executor networkIO() {
        // Both methods lock the instance, so the shutdown check and the replacement can't
        // interleave with shutdownNetWork.
        if (networkIO.isShutdown()) networkIO = Executors.newCachedThreadPool();
        return networkIO;
    }

    /**
     * Lets running tasks finish and accepts no new ones on this pool.
     */
    public synchronized void shutdownNetWork() {
        // An Executor obtained earlier still points at this pool and now rejects new tasks, so
        // callers should fetch networkIO() again.
        networkIO.shutdown();
    }
}
