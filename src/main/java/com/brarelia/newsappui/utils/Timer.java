/*
 * Abstract stopwatch with a timeout: start records a nanoTime and schedules a timeout on a shared
 * background thread. Under the lock, only the first of stop or the timeout clears isRunning and
 * calls onComplete or onTimeout.
 */
package com.brarelia.newsappui.utils;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class Timer {
    /**
     * One thread serves every Timer instance, so onTimeout runs there rather than on the caller's
     * thread.
     */
    private static final HandlerThread ht = new HandlerThread("Timers");

    static {
        ht.start();
    }

    private static final Handler h = new Handler(ht.getLooper());
    private boolean isRunning = false;
    private long start = 0;
    private long end = 0;

    /**
     * Converts nanoseconds to whole milliseconds by dividing by 1,000,000, so 2,500,400,000 ns
     * gives 2500 ms; while running it measures up to now.
     */
    protected synchronized long getElapsedTimeMillis() {
        long n = 0;
        if (isRunning) {
            // Elapsed is from start to now
            n = (System.nanoTime() - start) / 1000000;
        } else {
            n = (end - start) / 1000000;
        }

        return n;
    }

    /**
     * onComplete runs on the caller's thread after the lock is released; if the timeout already
     * fired, isRunning is false and stop returns without calling it.
     */
    public void stop() {
        h.removeCallbacks(timeoutRunnable);
        synchronized (this) {
            if (!isRunning) {
                return;
            }
            this.end = System.nanoTime();
            isRunning = false;
        }
        onComplete();
    }

    public synchronized void start(long timeoutMillis) {
        isRunning = true;
        h.postDelayed(timeoutRunnable, timeoutMillis);
        start = System.nanoTime();
    }

    protected abstract void onComplete();

    protected abstract void onTimeout();

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (Timer.this) {
                if (!isRunning) {
                    return;
                }
                end = System.nanoTime();
                isRunning = false;
            }
            onTimeout();
        }
    };

}
