/*
 * Runs one Loadable at a time on a download thread and reports the outcome on the Looper of the
 * thread that started it. startLoading wraps the loadable in a LoadTask, which is both the
 * Runnable given to the executor and the Handler that receives its finish and error messages; the
 * handler calls the Callback and, when the error action allows, starts the task after a delay.
 * currentTask is set in LoadTask.start and cleared in finish, and starting while it is set fails
 * an assertion. A fatal error is kept until cleared or a new load starts; maybeThrowError throws
 * it.
 */
package androidx.media3.exoplayer.upstream;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.TraceUtil;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.source.chunk.BaseMediaChunk;
import androidx.media3.exoplayer.source.chunk.Chunk;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Manages the background loading of {@link Loadable}s.
 */
public final class DefaultLoader extends Loader {

    // Load error action types as reported by LoadErrorAction#type.
    private static final int ACTION_TYPE_RETRY_RESET_ERROR_COUNT = 1;
    /**
     * DONT_RETRY ends the load and keeps the error as currentError, DONT_RETRY_FATAL also stores
     * it as fatalError, and any other type, including 1, schedules a retry.
     */
    private static final int ACTION_TYPE_DONT_RETRY = 2;
    private static final int ACTION_TYPE_DONT_RETRY_FATAL = 3;

    /**
     * Queued on the download executor by release, so the callback runs on the loader thread only
     * after any load already submitted there has returned.
     */
    private static final class ReleaseTask implements Runnable {

        private final ReleaseCallback callback;

        public ReleaseTask(ReleaseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onLoaderReleased();
        }

    }

    /**
     * Non-null from LoadTask.start until finish, including while a retry waits for its delayed
     * start message.
     */
    private LoadTask currentTask;
    private IOException fatalError;
    private final ExecutorService downloadExecutorService;

    /**
     * @param threadName A name for the loader's thread.
     */
    private DefaultLoader(String threadName) {
        // One thread per loader, so loads submitted through execute never overlap and run in
        // submission order.
        downloadExecutorService = Util.newSingleThreadExecutor("ExoPlayer:DefaultLoader:" + threadName);
    }

    @Override
    public boolean hasFatalError() {
        return fatalError != null;
    }

    @Override
    public void clearFatalError() {
        fatalError = null;
    }

    @Override
    public long startLoading(Loadable loadable, Callback callback, int defaultMinRetryCount) {
        // The calling thread must have a Looper; the LoadTask handler is bound to it, so every
        // callback runs on this thread.
        Looper looper = Assertions.checkStateNotNull(Looper.myLooper());
        // Starting a new load discards any earlier fatal error.
        fatalError = null;
        long startTimeMs = SystemClock.elapsedRealtime();
        new LoadTask(looper, loadable, callback, defaultMinRetryCount, startTimeMs).start(/* delayMillis= */ 0);
        // The returned time is the same start time from which the task measures the durations it
        // reports.
        return startTimeMs;
    }

    @Override
    public boolean isLoading() {
        return currentTask != null;
    }

    @Override
    public boolean canLoadMore() {
        return currentTask == null;
    }

    @Override
    public Chunk getCurrentLoadingChunk() {
        // Null when idle; otherwise the current loadable cast to Chunk.
        return currentTask != null ? ((Chunk) currentTask.loadable) : null;
    }

    @Override
    public void cancelLoading(List chunkPassed) {
        // Cancels the current load only if it equals one of the given chunks, each cast to
        // BaseMediaChunk; the cancel is not a release, so the callback later gets onLoadCanceled
        // through the handler.
        if (currentTask != null) {
            for (int i = 0; i < chunkPassed.size(); i++) {
                if (((BaseMediaChunk) chunkPassed.get(i)).equals(currentTask.loadable)) {
                    currentTask.cancel(false);
                    break;
                }
            }
        }
    }

    @Override
    public void cancelLoading() {
        // Fails an assertion when nothing is loading.
        Assertions.checkStateNotNull(currentTask).cancel(false);
    }

    @Override
    public void release() {
        release(null);
    }

    @Override
    public void release(ReleaseCallback callback) {
        if (currentTask != null) {
            // Cancelling with released true reports onLoadCanceled at once and stops the task from
            // posting or handling any further message.
            currentTask.cancel(true);
        }
        if (callback != null) {
            downloadExecutorService.execute(new ReleaseTask(callback));
        }
        // Queued tasks, including the ReleaseTask, still run, but any later execute call is
        // rejected by the executor.
        downloadExecutorService.shutdown();
    }

    @Override
    public void maybeThrowError() {
        maybeThrowError(Integer.MIN_VALUE);
    }

    @Override
    public void maybeThrowError(int minRetryCount) {
        try {
            if (fatalError != null) {
                // A stored fatal error takes precedence over the current task's error.
                throw fatalError;
            } else if (currentTask != null) {
                // Integer.MIN_VALUE selects the task's defaultMinRetryCount; any other value is
                // used as given.
                int resolvedMinRetryCount =
                        minRetryCount == Integer.MIN_VALUE ? currentTask.defaultMinRetryCount : minRetryCount;
                currentTask.maybeThrowError(resolvedMinRetryCount);
            }
        } catch (IOException e) {
            // rethrowUnchecked throws the IOException itself, letting a checked exception leave a
            // method that declares none; this throw only satisfies the compiler.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public boolean requestLoaderMode(int loaderMode) {
        // No loader mode is supported, so every request is refused.
        return false;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged,
        // checked or not.
        throw (T) e;
    }

    /**
     * One load together with its retries: run executes on the download thread, while handleMessage
     * runs on the Looper passed to the constructor.
     */
    private final class LoadTask extends Handler implements Runnable {

        private static final int MSG_START = 0;
        private static final int MSG_FINISH = 1;
        private static final int MSG_IO_EXCEPTION = 2;
        private static final int MSG_ERROR = 3;

        public final int defaultMinRetryCount;
        private final long startTimeMs;
        private final Loadable loadable;
        private Callback callback;

        /**
         * currentError holds the last I/O error, and errorCount counts errors since the first
         * attempt or the last reset; both feed maybeThrowError, and errorCount also sets the retry
         * delay.
         */
        private IOException currentError;
        private int errorCount;

        private Thread executorThread;
        private boolean canceled;
        /**
         * Read on the download thread without the lock, hence volatile.
         */
        private volatile boolean released;

        public LoadTask(Looper looper, Loadable loadable, Callback callback,
                        int defaultMinRetryCount, long startTimeMs) {
            super(looper);
            this.loadable = loadable;
            this.callback = callback;
            this.defaultMinRetryCount = defaultMinRetryCount;
            this.startTimeMs = startTimeMs;
        }

        public void maybeThrowError(int minRetryCount) {
            // With minRetryCount 3, errorCount must reach 4 before the stored error is thrown.
            if (currentError != null && errorCount > minRetryCount) {
                throw rethrowUnchecked(currentError);
            }
        }

        public void start(long delayMillis) {
            // finish clears currentTask before a retry, so the same task can pass this check
            // again.
            Assertions.checkState(currentTask == null);
            currentTask = this;
            // A positive delay defers execute through MSG_START, which cancel can still remove
            // before anything runs.
            if (delayMillis > 0) {
                sendEmptyMessageDelayed(/* what= */ MSG_START, delayMillis);
            } else {
                execute();
            }
        }

        public void cancel(boolean released) {
            this.released = released;
            currentError = null;
            // A queued MSG_START means the task is waiting out a retry delay and nothing is
            // loading.
            if (hasMessages(MSG_START)) {
                // Load task hasn't started yet, so just remove all messages.
                canceled = true;
                removeMessages(MSG_START);
                if (!released) {
                    // The posted finish reaches handleMessage, which sees canceled and reports
                    // onLoadCanceled.
                    sendEmptyMessage(MSG_FINISH);
                }
            } else {
                // We are currently running a load task. Cancel the loadable and interrupt its thread.
                synchronized (this) {
                    // This lock pairs with the one in run, so either run sees canceled and skips
                    // the load, or executorThread is already set and gets interrupted.
                    canceled = true;
                    loadable.cancelLoad();
                    if (executorThread != null) {
                        executorThread.interrupt();
                    }
                }
            }
            if (released) {
                // On release the callback is told here rather than through a message, because
                // handleMessage ignores everything once released is set.
                finish();
                long now = SystemClock.elapsedRealtime();
                Assertions.checkNotNull(callback).onLoadCanceled(loadable, now, now - startTimeMs, true);
                // Clear the callback to remove any external references.
                callback = null;
            }
        }

        // Methods running on the downloader thread.

        @Override
        public void run() {
            try {
                boolean cancelLoad;
                synchronized (this) {
                    cancelLoad = canceled;
                    executorThread = Thread.currentThread();
                }
                if (!cancelLoad) {
                    String tag = "load:" + loadable.getClass().getSimpleName();
                    TraceUtil.beginSection(tag);
                    try {
                        loadable.load();
                    } finally {
                        TraceUtil.endSection();
                    }
                }
                synchronized (this) {
                    executorThread = null;
                    Thread.interrupted(); // Clears interrupted state before start of a possible retry.
                }
                // Nothing is posted after a release, since cancel has already told the callback.
                if (!released) {
                    sendEmptyMessage(/* what= */ MSG_FINISH);
                }
            } catch (IOException e) {
                if (!released) {
                    obtainMessage(MSG_IO_EXCEPTION, e).sendToTarget();
                }
            } catch (Exception e) {
                // Runtime exceptions and OutOfMemoryError are wrapped as UnexpectedLoaderException
                // and take the same path as I/O errors, so onLoadError can still choose a retry.
                if (!released) {
                    String message = "Unexpected exception loading stream";
                    Log.e("DefaultLoadTask", message, e);
                    obtainMessage(
                            MSG_IO_EXCEPTION, new UnexpectedLoaderException(e))
                            .sendToTarget();
                }
            } catch (OutOfMemoryError e) {
                if (!released) {
                    String message = "OutOfMemory error loading stream";
                    Log.e("DefaultLoadTask", message, e);
                    obtainMessage(
                            MSG_IO_EXCEPTION, new UnexpectedLoaderException(e))
                            .sendToTarget();
                }
            } catch (Error e) {
                if (!released) {
                    String message = "Unexpected error loading stream";
                    Log.e("DefaultLoadTask", message, e);
                    // Any other Error is posted to be rethrown on the Looper thread and is also
                    // rethrown on the download thread.
                    obtainMessage(MSG_ERROR, e).sendToTarget();
                }
                throw e;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // A released task drops any message still queued.
            if (released) {
                return;
            }
            if (msg.what == MSG_START) {
                execute();
                return;
            }
            if (msg.what == MSG_ERROR) {
                // Rethrows on the Looper thread the Error caught on the download thread.
                throw (Error) msg.obj;
            }

            // Each remaining message ends this attempt, so currentTask is cleared before any
            // callback runs and a retry can start the task again.
            finish();
            long now = SystemClock.elapsedRealtime();
            long durationMs = now - startTimeMs;
            Callback callback = Assertions.checkNotNull(this.callback);
            // A canceled load reports only onLoadCanceled, whatever message arrived.
            if (canceled) {
                callback.onLoadCanceled(loadable, now, durationMs, false);
                return;
            }
            switch (msg.what) {
                case MSG_FINISH:
                    try {
                        callback.onLoadCompleted(loadable, now, durationMs);
                    } catch (RuntimeException e) {
                        String message = "Unexpected exception handling load completed";
                        Log.e("DefaultLoadTask", message, e);
                        // An exception thrown by onLoadCompleted becomes the fatal error that
                        // maybeThrowError throws later.
                        fatalError = new UnexpectedLoaderException(e);
                    }
                    break;
                case MSG_IO_EXCEPTION:
                    currentError = (IOException) msg.obj;
                    // Incremented before onLoadError is called, so the first error is reported
                    // with count 1.
                    int errorCount = ++this.errorCount;
                    Loader.LoadErrorAction action =
                            callback.onLoadError(loadable, now, durationMs, currentError, errorCount);
                    if (action.type == ACTION_TYPE_DONT_RETRY_FATAL) {
                        fatalError = currentError;
                    } else if (action.type != ACTION_TYPE_DONT_RETRY) {
                        if (action.type == ACTION_TYPE_RETRY_RESET_ERROR_COUNT) {
                            // Resetting to 1 rather than 0 still counts the error just seen.
                            this.errorCount = 1;
                        }
                        // C.TIME_UNSET means the action leaves the delay to the default backoff.
                        long retryDelayMillis =
                                action.retryDelayMillis != C.TIME_UNSET
                                        ? action.retryDelayMillis
                                        : getRetryDelayMillis();
                        start(retryDelayMillis);
                    }
                    break;
                default:
                    break;
            }
        }

        private void execute() {
            currentError = null;
            // The task submits itself; checkNotNull confirms that start set currentTask first.
            downloadExecutorService.execute(Assertions.checkNotNull(currentTask));
        }

        private void finish() {
            currentTask = null;
        }

        private long getRetryDelayMillis() {
            // Adds 1 s per extra error, capped at 5 s: errorCount 1 gives 0 ms, 2 gives 1000 ms,
            // and 6 or more give 5000 ms.
            return Math.min((errorCount - 1) * 1000, 5000);
        }
    }

    private static class DefaultLoaderModeResolver implements LoaderModeResolver {
        @Override
        public int resolveLoaderMode() {
            return 0;
        }
    }

    /**
     * Each createLoader call builds a new loader with its own download thread.
     */
    public static class Factory implements LoaderFactory {

        @Override
        public Loader createLoader(String threadName) {
            return new DefaultLoader(threadName);
        }

        @Override
        public LoaderModeResolver createLoaderModeResolver() {
            return new DefaultLoaderModeResolver();
        }

    }

}
