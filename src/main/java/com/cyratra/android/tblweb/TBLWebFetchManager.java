/*
 * Coordinates fetches of web units under a queue policy. With "parallel" each unit fetches at
 * once. Otherwise units go into a FIFO queue and fetch one at a time: each fetch's result callback
 * pops and starts the next. A running flag tells new additions whether a chain is active; while
 * one is, each addition re-arms a main-thread timer that clears the flag after the per-unit dedup
 * timeout times the queue length. Finished serial fetches are sampled into remote analytics
 * reports.
 */
package com.cyratra.android.tblweb;

import android.os.Handler;
import android.os.Looper;

import com.cyratra.android.TBLFetchOnQueueResult;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalExceptionTBLKustoReport;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class TBLWebFetchManager {

    private static final String TAG = TBLWebFetchManager.class.getSimpleName();

    /**
     * Configuration key whose value overrides the default dedup timeout when the manager is
     * constructed.
     */
    public static final String DEDUP_TIMEOUT = "syncUnitsTimeout";

    private TBLNetworkManager mTBLNetworkManager;
    /**
     * True while a pop-and-fetch chain is active. Cleared when the queue drains or when the timer
     * fires.
     */
    private boolean mIsRunning;
    /**
     * Bound to the main looper, so the flag-clearing timer always runs on the main thread.
     */
    private Handler mIsRunningHandler;
    /**
     * Any value other than "parallel" (compared case-insensitively, null included) is treated as
     * serial.
     */
    private String mFetchQueuePolicy = "serial";
    // Constant for dedup timeout, default value is 12 * 1000ms
    private long mDedupTimeOut = 12000L;

    /**
     * Weak references let a queued unit be garbage collected before its turn. Such entries are
     * skipped when popped.
     */
    private LinkedList<WeakReference<TBLWebUnit>> mFetchQueue;

    public TBLWebFetchManager(TBLConfigManager tblConfigManager, TBLNetworkManager tblNetworkManager) {
        mFetchQueue = new LinkedList<>();
        mTBLNetworkManager = tblNetworkManager;
        mIsRunning = false;
        mIsRunningHandler = new Handler(Looper.getMainLooper());
        mDedupTimeOut = tblConfigManager.getConfigValue(DEDUP_TIMEOUT, mDedupTimeOut);
    }

    public synchronized long getDedupTimeoutMillis() {
        return mDedupTimeOut;
    }

    public synchronized void setDedupTimeoutMillis(long dedupTimeoutMillis) {
        mDedupTimeOut = dedupTimeoutMillis;
    }

    /**
     * Sets the fetch queue policy ("serial" or "parallel").
     * @param policy the policy to set
     */
    public synchronized void setFetchQueuePolicy(String policy) {
        mFetchQueuePolicy = policy;
    }

    public synchronized String getFetchQueuePolicy() {
        return mFetchQueuePolicy;
    }

    /**
     * add a fetch request for a certain unit; in parallel policy the unit fetches at once, otherwise it is queued.
     * @param tblWebUnit the unit to fetch
     */
    public synchronized void addFetchRequest(TBLWebUnit tblWebUnit) {
        // In parallel mode no result callback is passed, so the queue is not advanced and no
        // analytics are reported.
        if ("parallel".equalsIgnoreCase(mFetchQueuePolicy)) {
            tblWebUnit.managedFetch(null);
        } else {
            TBLLogger.d(TAG, "TBLClassicFetchQueue | addFetchRequest() | Fetch policy is Serial, adding widget to queue.");
            // New units join the tail, so fetch order follows call order.
            mFetchQueue.addLast(new WeakReference<>(tblWebUnit));
            verifyQueueRunning();
        }
    }

    /**
     * this function make sure that the queued fetch requests are being executed.
     * Notice that the pop and fetch running will keep running until it is empty.
      */
    void verifyQueueRunning() {
        if (mIsRunning) {
            // we already have a timer running, so we delay the time out (and by that also the execution) of the thread
            long delayTimeForTimeout = mDedupTimeOut * mFetchQueue.size();
            mIsRunningHandler.removeCallbacksAndMessages(null);
            mIsRunningHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TBLWebFetchManager.this.mIsRunning = false;
                }
            }, delayTimeForTimeout);
        } else {
            // this function will only begin to recursively run on the first time
            recursivelyPopAndFetch();
        }
    }

    /**
     * the fetcher.
     * This function recursively calls itself to iterate and fetch all the stored requests in the fetch queue.
     */
    void recursivelyPopAndFetch() {
        // The flag is set before any fetch starts, so additions made during the chain only re-arm
        // the timer.
        if (mFetchQueue.isEmpty()) {
            mIsRunning = false;
            return;
        } else {
            mIsRunning = true;
        }

        // pop removes the head entry. get returns null if the unit was collected.
        final TBLWebUnit tblWebUnit = mFetchQueue.pop().get();

        //No point to queue if the view is detached
        if (tblWebUnit == null ||
                tblWebUnit.getWebView() == null ||
                tblWebUnit.getWebView().getContext() == null)  {
            // Dead entries are dropped by recursing straight away, so a run of them is consumed in
            // one call.
            recursivelyPopAndFetch();
            return;
        }


        // The next unit is popped only when this callback fires, which is what serializes the
        // queue.
        tblWebUnit.managedFetch(new TBLFetchOnQueueResult() {
            @Override
            public void onResult(final int resultCode) {
                TBLLogger.d(TAG, "TBLClassicFetchQueue | recursivelyPopAndFetch() | fetchOnQueue() returned " +
                        "result = " + resultCode);

                // Serialize calls: once the current unit returns a result, fetch the next unit on the queue.

                recursivelyPopAndFetch();

                // 0 - success
                if (resultCode == 0 && shouldSendSuccessToKusto(tblWebUnit.mLastExecuteTimeForAnalytics)) {
                    // The next fetch is already started before the report is considered. The
                    // captured unit's execute time is used for both the threshold check and the
                    // duration.
                    reportSuccessToKusto(tblWebUnit.mLastExecuteTimeForAnalytics);
                }

                // 2 - timed out
                if (resultCode == 2) {
                    reportTimeoutToKusto();
                }
            }
        });
    }

    /**
     * True only when more than 3000 ms have passed. For example, a start 4200 ms ago qualifies,
     * but one 2500 ms ago does not.
     */
    private boolean shouldSendSuccessToKusto(long lastExecuteTimeForAnalytics) {
        long lastExecuteInMillies = (System.currentTimeMillis() - lastExecuteTimeForAnalytics);
        long timeInMillies = TimeUnit.SECONDS.toMillis(3);
        return (lastExecuteInMillies > timeInMillies);
    }

    private void reportSuccessToKusto(long lastExecuteTimeForAnalytics) {
        // Sampling: Math.random()*10 lies in [0, 10), and anything above 1 returns early, so only
        // about one call in ten is reported. A shot of 0.7 is sent and one of 4.2 is dropped.
        double rouletteShot = Math.random() * 10 ;;
        boolean rouletteResult = rouletteShot > 1;

        if (rouletteResult) {
            return;
        }

        long duration = (System.currentTimeMillis() - lastExecuteTimeForAnalytics);
        // The duration travels as a Throwable message, for example "TBLClassic fetch request, time
        // took - 4200ms ".
        TBLGlobalExceptionTBLKustoReport kustoReport = new TBLGlobalExceptionTBLKustoReport(new Throwable(String.format("TBLClassic fetch request, time took - %sms ",duration)));

        TBLKustoHandler tblKustoHandler = mTBLNetworkManager.getKustoHandler();
        // Without a handler the report is dropped. The callbacks only log the outcome.
        if (tblKustoHandler != null) {
            tblKustoHandler.sendEventToKusto(kustoReport, new HttpManager.NetworkResponse() {
                @Override
                public void onError(HttpError fetchErrorResponse) {
                    TBLLogger.e(TAG, "TBLClassicFetchQueue | reportSuccessToKusto() - Failed | Fetch success, response: "+fetchErrorResponse);
                }

                @Override
                public void onResponse(HttpResponse fetchResponse) {
                    TBLLogger.d(TAG, "TBLClassicFetchQueue | reportSuccessToKusto() - Succeeded | Fetch success, response: "+fetchResponse);
                }
            });
        }

    }

    private void reportTimeoutToKusto() {

        // Same one-in-ten sampling as the success report.
        double rouletteShot = Math.random() * 10 ;;
        boolean rouletteResult = rouletteShot > 1;

        if (rouletteResult) {
            return;
        }

        TBLGlobalExceptionTBLKustoReport kustoReport = new TBLGlobalExceptionTBLKustoReport(new Throwable("TBLClassic fetch request timed out."));

        TBLKustoHandler tblKustoHandler = mTBLNetworkManager.getKustoHandler();
        if (tblKustoHandler != null) {
            tblKustoHandler.sendEventToKusto(kustoReport, new HttpManager.NetworkResponse() {
                @Override
                public void onError(HttpError fetchErrorResponse) {
                    TBLLogger.e(TAG, "TBLClassicFetchQueue | reportTimeoutToKusto() - Failed | Fetch timed out, response: " +fetchErrorResponse);
                }

                @Override
                public void onResponse(HttpResponse fetchResponse) {
                    TBLLogger.d(TAG, "TBLClassicFetchQueue | reportTimeoutToKusto() - Succeeded | Fetch timed out, response: " +fetchResponse);
                }
            });
        }

    }
}
