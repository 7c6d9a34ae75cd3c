/*
 * Runs queued tasks one at a time. b(task) registers this queue as the task's completion listener
 * and enqueues it; each finished task calls a(task), which starts the next. Field d holds the
 * running task, null when idle.
 */
package com.iab.omid.library.taboola.walking.async;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class c implements b.a_2 {
    private final ArrayDeque<b> c = new ArrayDeque<>();
    private b d = null;

    private final BlockingQueue<Runnable> a = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor b;

    public c() {
        // Core and maximum size 1 give a single worker thread, so tasks never overlap.
        b = new ThreadPoolExecutor(1,1,1, TimeUnit.SECONDS, a);
    }

    // Takes the next pending task, if any, and runs it on the single-thread executor
    private void a() {
        d = c.poll();
        if (d != null) {
            d.a(b);
        }
    }

    @Override
    public void a(b task) {
        d = null;
        a();
    }

    public void b(b task) {
        task.a(this);
        c.add(task);
        // Starts at once only when idle; otherwise the running task's completion picks it up.
        if (null == d) {
            a();
        }
    }
}
