/*
 * Runs tasks concurrently on a bounded thread pool. Idle threads, including core ones, exit after
 * 30 seconds. Rejected submissions are logged instead of thrown to the caller.
 */
package com.cyratra.android.threading;

import com.cyratra.android.utils.TBLLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TBLParallelExecutor extends ThreadPoolExecutor {

    private static final String TAG = TBLParallelExecutor.class.getSimpleName();

    public TBLParallelExecutor() {
        // Extra threads up to the maximum are created only once the 256-slot queue is full. When
        // the queue is full and the maximum is busy, the pool rejects the task.
        super(TBLExecutorConsts.CORE_POOL_SIZE, TBLExecutorConsts.MAXIMUM_POOL_SIZE, 30L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(256),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(final Runnable runnable) {
                        // The counter is shared by all threads of this pool, giving names "Thread
                        // #1", "Thread #2" and so on.
                        return new Thread(runnable, "Thread #" + mCount.getAndIncrement());
                    }
                });
        // Lets even core threads stop after 30 seconds idle, so an unused pool holds no threads.
        allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(final Runnable command) {
        // Catches the rejection, or any other exception from submission, and only logs it. A
        // rejected task is therefore dropped silently from the caller's view.
        try {
            super.execute(command);
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getMessage() + "");
        }
    }
}
