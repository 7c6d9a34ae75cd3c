package com.velnodex.util.poller;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.event.EventSourceImpl;
import com.velnodex.util.net.HttpConnection;
import com.velnodex.util.net.HttpRequest;
import com.velnodex.util.net.HttpResponse;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Polls a web url on demand or after a delay and notifies listeners with the response
 */
public class UrlPoller implements EventSource {

    private final EventSourceImpl mEventSourceDelegate = new EventSourceImpl();
    private final String mPollUrl;

    private ScheduledExecutorService mExecutor;
    private Future mIrregularFuture;
    private Future mRegularFuture;

    public UrlPoller(String pollUrl) {
        this.mExecutor = Executors.newSingleThreadScheduledExecutor();
        this.mPollUrl = pollUrl;
    }

    @Override
    public void addListener(EventListener listener) {
        mEventSourceDelegate.addListener(listener);
    }

    /**
     * Cancel any pending irregular and regular period polls.
     */
    public synchronized void cancelAllPolls() {

        // Any previous regular polling requests to cancel?
        if (mRegularFuture != null) {
            // Passing false lets a poll that is already running finish; only polls still waiting
            // are dropped.
            mRegularFuture.cancel(false);
            mRegularFuture = null;
        }

        // Any previous irregular polling requests to cancel?
        if (mIrregularFuture != null) {
            mIrregularFuture.cancel(false);
            mIrregularFuture = null;
        }
    }

    /**
     * Force an immediate poll of the url.
     */
    public synchronized void poll() {
        Runnable pollTask = new PollTask();
        // An immediate poll neither clears nor blocks a pending delayed poll, so both may run.
        this.mExecutor.execute(pollTask);
    }

    /**
     * Schedules a poll of the url after the given delay
     *
     * @param delayMs The period before executing the poll
     */
    public synchronized void pollDelayed(int delayMs) {

        // Only one delayed poll may be pending at a time. A second request while one is waiting is
        // dropped rather than rescheduled, so the earlier delay stands.
        if (this.mIrregularFuture != null) {
            // Already have an irregular poll scheduled
            YoLog.w(Constant.getLogTag(), "Poll already scheduled, request ignored");
            return;
        }

        PollTask task = new PollTask();
        task.mIrregular = true;
        // The executor has a single thread, so polls run one at a time in the order they become
        // due.
        this.mIrregularFuture = this.mExecutor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public void removeAllListeners() {
        mEventSourceDelegate.removeAllListeners();
    }

    @Override
    public void removeListener(EventListener listener) {
        mEventSourceDelegate.removeListener(listener);
    }

    /**
     * Stops polling and cancels scheduled polls, removes listeners ready for disposing of the poller.
     */
    public synchronized void shutdown() {
        // Listeners are removed first so that a poll still in progress has nobody to notify.
        removeAllListeners();
        cancelAllPolls();
        this.mExecutor.shutdown();
        // The poller is not meant to be reused after this point.
        this.mExecutor = null;

        YoLog.d(256, Constant.getLogTag(), "Poller shutdown");
    }

    /**
     * Poll task that executes on a background thread.
     */
    private class PollTask implements Runnable {

        private boolean mIrregular;

        @Override
        public void run() {
            try {
                YoLog.d(4, Constant.getLogTag(), "Poll commencing for URL: " + mPollUrl);

                // The scheduled irregular poll is now running, so allow a new one to be scheduled
                synchronized (UrlPoller.this) {
                    if (mIrregular) {
                        mIrregularFuture = null;
                    }
                }
                HttpConnection.get(new HttpRequest(mPollUrl, Constant.USER_AGENT, 3), new EventListener() {
                    @Override
                    public void handle(Event e) {
                        HttpResponse response = (HttpResponse) e.getPayload();

                        if (response.getStatus() != 200) {
                            YoLog.w(Constant.getLogTag(), "Failed to read location [" + mPollUrl + "]");
                        }

                        // Listeners are notified of every response, including non-200 ones, so
                        // they must check the status themselves.
                        mEventSourceDelegate.notify(e.getPayload());
                    }
                });
            }
            catch (Throwable t) {
                // Any failure is caught and logged here so it is not left unseen inside the
                // executor's future.
                YoLog.e(Constant.getLogTag(), "Poll failed", t);
            }
        }
    }
}
