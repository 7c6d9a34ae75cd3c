/*
 * Decides when native units may run their fetches. Under the parallel policy each unit fetches at
 * once; under any other policy units wait in a FIFO queue and fetch one at a time. Each queued
 * fetch receives a result callback that starts the next one, so the queue drains itself.
 * mIsRunning marks an active drain, and a main-thread timer clears it if no callback does. About
 * one in ten slow successes and one in ten timeouts are sent as reports.
 */
package com.cyratra.android.tblnative;

import android.os.Handler;
import android.os.Looper;

import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalExceptionTBLKustoReport;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class TBLNativeFetchManager {

    private static final String TAG = TBLNativeFetchManager.class.getSimpleName();
    public static final String DEDUP_TIMEOUT = "syncUnitsTimeout";

    private TBLNetworkManager mTBLNetworkManager;
    private String mFetchQueuePolicy = "serial";
    /**
     * The default is 12000 ms. It is passed as the second argument of the config lookup in the
     * constructor, whose result replaces it, and it can be changed at runtime.
     */
    private long mDedupTimeOut = 12000;
    /**
     * Weak references let queued units be garbage collected while they wait; entries whose unit is
     * gone are skipped when popped.
     */
    private LinkedList<WeakReference<TBLNativeUnit>> mFetchQueue = new LinkedList<>();
    private boolean mIsRunning;
    private Handler mIsRunningHandler;

    public TBLNativeFetchManager(TBLConfigManager configManager, TBLNetworkManager tblNetworkManager) {
        super();
        mTBLNetworkManager = tblNetworkManager;
        mIsRunning = false;
        // The reset timer posts to the main looper, so the flag is cleared on the main thread.
        mIsRunningHandler = new Handler(Looper.getMainLooper());
        mDedupTimeOut = configManager.getConfigValue(DEDUP_TIMEOUT, mDedupTimeOut);
    }

    /**
     * @return At the time of the call, the current timeout value of the dedup mechanism.
     */
    public synchronized long getDedupTimeoutMillis() {
        return mDedupTimeOut;
    }

    /**
     * Enables changing the timeout value of the dedup mechanism at runtime.
     * @param timeoutMillis The new timeout to set for the dedup mechanism
     */
    public synchronized void setDedupTimeoutMillis(long timeoutMillis) {
        mDedupTimeOut = timeoutMillis;
    }

    /**
     * Sets the requests queue to work in a serial/parallel format.
     * @param fetchQueuePolicy the method to run requests in.
     */
    public synchronized void setFetchQueuePolicy(String fetchQueuePolicy) {
        this.mFetchQueuePolicy = fetchQueuePolicy;
    }

    /**
     * Returns the requests queue policy
     * @return return the queue policy
     */
    public synchronized String getFetchQueuePolicy() {
        return this.mFetchQueuePolicy;
    }

    /**
     * Add a new unit to the queue
     * @param tblNativeUnit the new Unit to add to queue
     */
    public synchronized void addFetchRequest(final TBLNativeUnit tblNativeUnit) {
        // Only "parallel", ignoring case, bypasses the queue; every other value, including null or
        // a misspelling, queues serially. In parallel mode managedFetch gets null, so no callback
        // drives the queue.
        if ("parallel".equalsIgnoreCase(this.mFetchQueuePolicy)) {
            tblNativeUnit.managedFetch(null);
        } else {
            TBLLogger.d(TAG, "TBLClassicFetchQueue | addFetchRequest() | Fetch policy is Serial, adding widget to queue.");
            this.mFetchQueue.addLast(new WeakReference<>(tblNativeUnit));
            verifyQueueRunning();
        }
    }

    /**
     * Starts the queue if it is idle, otherwise reschedules the running-state reset
     */
    void verifyQueueRunning() {
        if (this.mIsRunning) {
            // The reset delay scales with the queue: a 12000 ms timeout and 3 waiting units give
            // 36000 ms; with the queue empty it is 0.
            final long duration = this.mDedupTimeOut * this.mFetchQueue.size();
            // Cancelling the previous timer first leaves only one pending reset, always based on
            // the latest queue size.
            this.mIsRunningHandler.removeCallbacksAndMessages(null);
            this.mIsRunningHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If no fetch callback has ended the drain by then, clearing the flag lets the
                    // next addFetchRequest start popping again.
                    mIsRunning = false;
                }
            }, duration);
        } else {
            recursivelyPopAndFetch();
        }
    }

    /**
     * Pops an item from the queue and executes it
     */
    void recursivelyPopAndFetch() {
        // An empty queue ends the drain, so the next added unit starts a new one through
        // verifyQueueRunning.
        if (this.mFetchQueue.isEmpty()) {
            this.mIsRunning = false;
            return;
        }
        this.mIsRunning = true;

        // The emptiness check above means pop never throws here; get returns null if the unit was
        // collected.
        final TBLNativeUnit tblNativeUnit = this.mFetchQueue.pop().get();
        if (tblNativeUnit != null) {
            tblNativeUnit.managedFetch(new TBLFetchOnQueueResult() {
                @Override
                public void onResult(int resultCode) {
                    TBLLogger.d(TAG, "TBLClassicFetchQueue | recursivelyPopAndFetch() | fetchOnQueue() returned result = " + resultCode);
                    // The next queued fetch is started before any reporting for this one.
                    recursivelyPopAndFetch();
                    // 0 - success
                    if (resultCode == 0 && shouldSendSuccessToKusto(tblNativeUnit.mLastExecuteTimeForAnalytics)) {
                        reportSuccessToKusto(tblNativeUnit.mLastExecuteTimeForAnalytics);
                    }
                    // 2 - timeout
                    if (resultCode == 2) {
                        reportTimeoutToKusto();
                    }
                }
            });
        } else {
            // A collected unit is skipped by moving straight to the next entry.
            recursivelyPopAndFetch();
        }
    }

    private boolean shouldSendSuccessToKusto(long fetchTimeStamp) {
        final long fetchPingDiff = System.currentTimeMillis() - fetchTimeStamp;
        // Only fetches slower than 3000 ms qualify. One that started 4500 ms ago gives 4500 > 3000
        // and is reported, subject to the sampling in reportSuccessToKusto.
        return fetchPingDiff > TimeUnit.SECONDS.toMillis(3);
    }

    private void reportSuccessToKusto(long fetchTimeStamp) {
        // sends roughly 10% of reports
        if (Math.random() * 10 > 1) {
            return;
        }

        // The report carries the elapsed time, measured again here, in its message.
        TBLGlobalExceptionTBLKustoReport kustoReport = new TBLGlobalExceptionTBLKustoReport(new Throwable(String.format("TBLNative fetch request, time took - %sms ", System.currentTimeMillis() - fetchTimeStamp)));
        TBLKustoHandler kustoHandler = mTBLNetworkManager.getKustoHandler();
        // With no handler available, the report is dropped silently.
        if (kustoHandler != null) {
            kustoHandler.sendEventToKusto(kustoReport, new HttpManager.NetworkResponse() {
                @Override
                public void onResponse(HttpResponse response) {
                    TBLLogger.d(TAG, "TBLNativeFetchQueue | reportSuccessToKusto() - Succeeded | Fetch success, response: " + response);
                }

                @Override
                public void onError(HttpError error) {
                    TBLLogger.e(TAG, "TBLNativeFetchQueue | reportSuccessToKusto() - Failed | Fetch success, response: " + error);
                }
            });
        }
    }

    private void reportTimeoutToKusto() {
        // sends roughly 10% of reports
        if (Math.random() * 10 > 1) {
            return;
        }

        TBLGlobalExceptionTBLKustoReport kustoReport = new TBLGlobalExceptionTBLKustoReport(new Throwable("TBLNative fetch request timed out."));
        TBLKustoHandler kustoHandler = mTBLNetworkManager.getKustoHandler();
        if (kustoHandler != null) {
            kustoHandler.sendEventToKusto(kustoReport, new HttpManager.NetworkResponse() {
                @Override
                public void onResponse(HttpResponse response) {
                    TBLLogger.d(TAG, "TBLNativeFetchQueue | reportTimeoutToKusto() - Succeeded | Fetch timed out, response: " + response);
                }

                @Override
                public void onError(HttpError error) {
                    TBLLogger.e(TAG, "TBLNativeFetchQueue | reportTimeoutToKusto() - Failed | Fetch timed out, response: " + error);
                }
            });
        }
    }

    /**
     * Removes included item from queue
     * @param tblNativeUnit the Unit to remove
     */
    public synchronized void removeRequestFromQueue(TBLNativeUnit tblNativeUnit) {
        if (this.mFetchQueue.isEmpty()) {
            return;
        }
        boolean found = false;
        // The loop stops right after the first match, so the iterator is not advanced again once
        // the list has been changed through remove. Only the first matching entry is removed.
        for (Iterator<WeakReference<TBLNativeUnit>> iterator = this.mFetchQueue.iterator(); iterator.hasNext() && !found; ) {
            final WeakReference<TBLNativeUnit> weakReference = iterator.next();
            final TBLNativeUnit queuedUnit = weakReference.get();

            // Matching uses equals, and entries whose unit was collected are passed over.
            if (queuedUnit != null && queuedUnit.equals(tblNativeUnit)) {
                this.mFetchQueue.remove(weakReference);
                found = true;
            }
        }
    }
}
