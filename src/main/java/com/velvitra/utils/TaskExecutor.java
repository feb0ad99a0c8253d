package com.velvitra.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work of the app on a shared thread pool.
 */
public class TaskExecutor implements Executor {

    private static final TaskExecutor instance = new TaskExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }
}
