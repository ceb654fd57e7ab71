/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread shared
 * process-wide through a singleton created on first getInstance call.
 */
package com.renrevex.circlebuttonlib.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private ExecutorService executor = Executors.newFixedThreadPool(1);

    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    private static class InstanceHolder {
        public static TaskExecutor instance = new TaskExecutor();
    }
}
