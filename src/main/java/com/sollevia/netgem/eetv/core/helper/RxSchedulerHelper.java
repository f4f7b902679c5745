/*
 * Two process-wide RxJava schedulers, each backed by its own single-thread executor created once;
 * tasks on one run one at a time in submission order, and the general and network queues never
 * wait on each other.
 */
package com.sollevia.netgem.eetv.core.helper;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Executors;

public class RxSchedulerHelper {

    private static Scheduler scheduler;
    private static Scheduler networkScheduler;


    static {
        scheduler = new ExecutorScheduler(Executors.newSingleThreadExecutor());
        networkScheduler = new ExecutorScheduler(Executors.newSingleThreadExecutor());
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static Scheduler getNetworkScheduler() {
        return networkScheduler;
    }
}
