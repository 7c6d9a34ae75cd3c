/*
 * Schedules content fetches for `TBLClassicUnit`s. Under the "parallel" policy a unit fetches at
 * once. Otherwise units are queued by weak reference and fetched one at a time, and the next is
 * popped when the previous reports a result. `mIsRunning` marks a serial run in progress. While it
 * is set, each new request restarts a main-thread timer that clears the flag. Slow successes and
 * timeouts are sampled, about one in ten, to the Kusto handler.
 */
package com.cyratra.android;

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
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class TBLClassicFetchManager {

    /**
     * Config key whose value replaces the default dedup timeout in the constructor.
     */
    public static final String DEDUP_TIMEOUT = "syncUnitsTimeout";

    private static final String TAG = "TBLClassicFetchManager";

    /**
     * Any value other than "parallel", compared case-insensitively, is treated as serial.
     */
    private String mFetchQueuePolicy = "serial";
    private boolean mIsRunning;
    /**
     * The timeout is in milliseconds and defaults to 12000 when the config gives nothing else.
     */
    private long mDedupTimeOut = 12_000L;

    private TBLNetworkManager mTBLNetworkManager;

    /**
     * Weak references let a discarded unit be garbage collected while queued. Such an entry is
     * skipped when popped.
     */
    private LinkedList<WeakReference<TBLClassicUnit>> mFetchQueue = new LinkedList<>();
    private Handler mIsRunningHandler;

    /**
     * Creates the fetch queue object
     */
    public TBLClassicFetchManager(TBLConfigManager configManager, TBLNetworkManager networkManager) {
        mTBLNetworkManager = networkManager;
        mIsRunning = false;
        // Bound to the main looper, so the flag-clearing runnable always runs on the main thread.
        mIsRunningHandler = new Handler(Looper.getMainLooper());

        //get config values from configManager
        mDedupTimeOut = configManager.getConfigValue(DEDUP_TIMEOUT, mDedupTimeOut);
    }

    public synchronized long getDedupTimeoutMillis() {
        return mDedupTimeOut;
    }

    public synchronized void setDedupTimeoutMillis(long dedupTimeoutMillis) {
        mDedupTimeOut = dedupTimeoutMillis;
    }

    public synchronized void setFetchQueuePolicy(String policy) {
        mFetchQueuePolicy = policy;
    }

    public synchronized String getFetchQueuePolicy() {
        return mFetchQueuePolicy;
    }

    public synchronized void addFetchRequest(final TBLClassicUnit tblClassicUnit) {
        if ("parallel".equalsIgnoreCase(mFetchQueuePolicy)) {
            // A null callback means the queue is not told when this fetch ends.
            tblClassicUnit.managedFetch(null);
        } else {
            TBLLogger.d(TAG, "TBLClassicFetchQueue | addFetchRequest() | Fetch policy is Serial, adding widget to queue.");
            mFetchQueue.addLast(new WeakReference<>(tblClassicUnit));
            verifyQueueRunning();
        }
    }

    void verifyQueueRunning() {
        if (mIsRunning) {
            // The timeout scales with the queue length. For example, 12000 ms with 3 queued gives
            // 36000 ms. Removing earlier callbacks leaves only the newest timer, so it counts from
            // the latest request. When it fires, the flag is cleared, and the next
            // `addFetchRequest` starts popping again.
            long timeout = mDedupTimeOut * mFetchQueue.size();
            mIsRunningHandler.removeCallbacksAndMessages(null);
            mIsRunningHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsRunning = false;
                }
            }, timeout);
        } else {
            recursivelyPopAndFetch();
        }
    }

    void recursivelyPopAndFetch() {
        // An empty queue ends the run and clears the flag, so the next request starts fetching
        // immediately.
        if (mFetchQueue.isEmpty()) {
            mIsRunning = false;
            return;
        }

        mIsRunning = true;
        final TBLClassicUnit tblClassicUnit = mFetchQueue.pop().get();
        // A unit already collected is skipped by moving straight to the next entry.
        if (tblClassicUnit == null) {
            recursivelyPopAndFetch();
        } else {
            tblClassicUnit.managedFetch(new TBLFetchOnQueueResult() {
                @Override
                public void onResult(int code) {
                    TBLLogger.d(TAG, "TBLClassicFetchQueue | recursivelyPopAndFetch() | fetchOnQueue() returned result = " + code);
                    // The next queued fetch starts before this result is reported, so reporting
                    // never delays the queue.
                    recursivelyPopAndFetch();

                    // Code 0 is handled as success and code 2 as a timeout, and other codes are
                    // only logged.
                    if (code == 0 && shouldSendSuccessToKusto(tblClassicUnit.mLastExecuteTimeForAnalytics)) {
                        reportSuccessToKusto(tblClassicUnit.mLastExecuteTimeForAnalytics);
                    }
                    if (code == 2) {
                        reportTimeoutToKusto();
                    }
                }
            });
        }
    }

    private boolean shouldSendSuccessToKusto(long bidStartTime) {
        long responseTime = System.currentTimeMillis() - bidStartTime;
        // A fetch counts as slow only above 3000 ms. For example, 3000 ms exactly is not sent,
        // while 3001 ms is.
        return responseTime > TimeUnit.SECONDS.toMillis(3);
    }

    private void reportSuccessToKusto(long bidStartTime) {
        // `Math.random() * 10` lies in [0, 10), so the report continues only when it is at most 1,
        // roughly one call in ten.
        if (Math.random() * 10 > 1) return;
        Throwable t = new Throwable(String.format("TBLClassic fetch request, time took - %sms ", System.currentTimeMillis() - bidStartTime));
        TBLGlobalExceptionTBLKustoReport kustoReport = new TBLGlobalExceptionTBLKustoReport(t);
        TBLKustoHandler kustoHandler = mTBLNetworkManager.getKustoHandler();
        // With no handler available, the report is silently dropped.
        if (kustoHandler != null) {
            kustoHandler.sendEventToKusto(kustoReport, new HttpManager.NetworkResponse() {
                @Override
                public void onResponse(HttpResponse response) {
                    TBLLogger.d(TAG, "TBLClassicFetchQueue | reportSuccessToKusto() - Succeeded | Fetch success, response: " + response);
                }

                @Override
                public void onError(HttpError e) {
                    TBLLogger.e(TAG, "TBLClassicFetchQueue | reportSuccessToKusto() - Failed | Fetch success, response: " + e);
                }
            });
        }
    }

    private void reportTimeoutToKusto() {
        // Uses the same one-in-ten sampling as the success report.
        if (Math.random() * 10 > 1) return;
        Throwable t = new Throwable("TBLClassic fetch request timed out.");
        TBLGlobalExceptionTBLKustoReport kustoReport = new TBLGlobalExceptionTBLKustoReport(t);
        TBLKustoHandler kustoHandler = mTBLNetworkManager.getKustoHandler();
        if (kustoHandler != null) {
            kustoHandler.sendEventToKusto(kustoReport, new HttpManager.NetworkResponse() {
                @Override
                public void onResponse(HttpResponse response) {
                    TBLLogger.d(TAG, "TBLClassicFetchQueue | reportTimeoutToKusto() - Succeeded | Fetch timed out, response: " + response);
                }

                @Override
                public void onError(HttpError e) {
                    TBLLogger.e(TAG, "TBLClassicFetchQueue | reportTimeoutToKusto() - Failed | Fetch timed out, response: " + e);
                }
            });
        }
    }
}
