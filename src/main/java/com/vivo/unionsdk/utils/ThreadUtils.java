package com.vivo.unionsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    // One background thread runs the tasks in the order they are handed in.
    public static ExecutorService workerExecutor = Executors.newSingleThreadExecutor();

    public static void runOnWorkerThread(Runnable runnable) {
        workerExecutor.execute(runnable);
    }
}
