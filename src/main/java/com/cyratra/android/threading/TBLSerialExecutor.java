/*
 * Runs submitted tasks one at a time, in submission order, on a pooled background thread. Each
 * task is wrapped and placed in a local FIFO queue. Only one wrapper is ever handed to the inner
 * pool; when it finishes, its finally block hands over the next one. Successive tasks may run on
 * different threads but never overlap. mActive shows whether a chain is running, and both methods
 * that touch the queue lock this instance.
 */
package com.cyratra.android.threading;

import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TBLSerialExecutor {

    private static final String TAG = TBLSerialExecutor.class.getSimpleName();

    private final Queue<Runnable> mSerializingQueue;
    private final InternalExecutor mExecutor;
    /**
     * Holds the wrapper currently handed to the pool, or null when the chain is idle. It is set
     * only in scheduleNext.
     */
    private Runnable mActive;

    public TBLSerialExecutor() {
        mSerializingQueue = new ArrayDeque<>();
        mExecutor = new InternalExecutor(TBLExecutorConsts.CORE_POOL_SIZE, TBLExecutorConsts.MAXIMUM_POOL_SIZE, 30L, TimeUnit.SECONDS,
                                         new LinkedBlockingQueue<Runnable>(256),
                                         new ThreadFactory() {
                                             private final AtomicInteger mCount = new AtomicInteger(1);

                                             @Override
                                             public Thread newThread(final Runnable r) {
                                                 return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
                                             }
                                         });

        mExecutor.allowCoreThreadTimeOut(true);

    }

    public synchronized void execute(final Runnable command) {
        // The wrapper makes the next task start even if this one throws, because scheduleNext sits
        // in finally.
        mSerializingQueue.add(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    // Runs on the worker thread and takes this instance's lock. If that lock is
                    // free, the next queued task is submitted as soon as the current one ends.
                    scheduleNext();
                }
            }
        });
        // Starts the chain only when idle. Otherwise the running task's finally block will pick up
        // this wrapper in turn.
        if (mActive == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        // poll returns null on an empty queue, which resets mActive to null so the next execute
        // restarts the chain.
        if ((mActive = mSerializingQueue.poll()) != null) {
            mExecutor.execute(mActive);
        }
    }

    /**
     * Pool that logs and swallows exceptions thrown on submission instead of passing them to
     * scheduleNext or execute.
     */
    class InternalExecutor extends ThreadPoolExecutor {
        private final String TAG = TBLSerialExecutor.TAG + InternalExecutor.class.getSimpleName();

        public InternalExecutor(final int corePoolSize,
                                final int maximumPoolSize,
                                final long keepAliveTime,
                                final TimeUnit unit,
                                final BlockingQueue<Runnable> workQueue,
                                final ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }

        @Override
        public void execute(final Runnable command) {
            try {
                super.execute(command);
            } catch (Exception e) {
                TBLLogger.e(TAG, e.getMessage() + "");
            }
        }
    }
}
