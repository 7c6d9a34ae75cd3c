/*
 * Detects a stalled main thread and stores a record of it for upload in a later session. A
 * background thread repeatedly posts an empty job to the front of the main looper's queue, sleeps,
 * and then checks whether that job is still queued. If it is, the thread scans every live thread's
 * stack, saves the first one that mentions the SDK package to shared preferences, and stops for
 * good. Construction first uploads reports saved earlier, and the watch loop starts only after the
 * config manager reports ready and the disable flag is not set.
 */
package com.cyratra.android.global_components.diag.anr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.TBLOnReadyListener;
import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.global_components.network.requests.kusto.TBLAnrExceptionKustoReport;
import com.cyratra.android.utils.TBLGuehAndANRUtil;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSharedPrefUtil;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * [TBLANRHandler]
 * Watches the main thread by posting a job to the front of its message queue
 * and making sure it's not stuck.
 * After 5 Seconds the handler will be checked to make sure it has this message - if it has a message,
 * report will be triggered.
 * Each handler can run once and has no recovery, meaning it will be completely stopped after
 * the first ANR has detected.
 */
public class TBLANRHandler extends Thread implements TBLOnReadyListener {
    private static final String TAG = TBLANRHandler.class.getSimpleName();

    /**
     * Config key that disables the watchdog when true; it is read with a default of false, so a
     * missing value leaves the watchdog enabled.
     */
    public static final String ANR_HANDLER_KEY = "disableAnrHandler";

    // Default Handler message code.
    private static final int DEFAULT_HANDLER_MESSAGE_CODE = 0;
    // Default used when handler has been stuck for x milliseconds.
    private static final long DEFAULT_TIMEOUT_INTERVAL = 5000L;

    /**
     * Handler to queue a message to make sure that it will not be stuck
     */
    private final Handler mHandler;
    /**
     * [isStopped]
     * in case of ANR, the handler should be stopped. the handler will prevent another run, won't stop
     * other ANR already happening.
     */
    private volatile boolean isStopped = false;
    /**
     * Configuration Manager to get if handler should be enabled or not;
     */
    private TBLConfigManager mTBLConfigManager;
    /**
     * Empty job used only as a probe. If the main thread runs it, it leaves the queue; if it is
     * still there after the timeout, the main thread has not been processing messages.
     */
    private final Runnable mWorker;

    public TBLANRHandler(TBLConfigManager tblConfigManager) {
        this.mTBLConfigManager = tblConfigManager;
        // Subscribing here means only onReady can start the thread; the constructor never starts
        // it.
        this.mTBLConfigManager.subscribeToConfigurationChanges(this);
        mHandler = new Handler(Looper.getMainLooper());
        mWorker = new Runnable() {
            @Override
            public void run() {
            }
        };

        // Uploads reports saved by earlier sessions through the application context; when that
        // context is null nothing is sent and the reports stay stored.
        sendSavedReports();
    }

    @Override
    public void run() {
        // Each pass is one 5000 ms probe window. The loop exits when the thread is interrupted or
        // after the first detected stall, because that stall sets isStopped.
        while (!isInterrupted() && !isStopped) {
            // Posting at the front keeps pending main-thread work from delaying the probe, so it
            // waits only if the main thread is stuck on its current message.
            mHandler.postAtFrontOfQueue(mWorker);
            try {
                // Sleep interval - if the message didn't make it in time, it will trigger the ANR
                Thread.sleep(DEFAULT_TIMEOUT_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupted sleep only logs and falls through to the check, which may then
                // run before the full window has passed.
                TBLLogger.e(TAG, String.format("Unable to call thread sleep to check possible ANR, received message %s", e.getLocalizedMessage()), e);
            }
            // A posted Runnable travels in a Message whose what code is 0, so this returns true
            // while the probe is still queued.
            if (mHandler.hasMessages(DEFAULT_HANDLER_MESSAGE_CODE)) {
                StringBuilder stringBuilder = new StringBuilder();
                TBLLogger.e(TAG, "ANR Occurred");
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    for (StackTraceElement args : thread.getStackTrace()) {
                        // Frames are appended with no separators, because this text is only
                        // searched for the SDK package name.
                        stringBuilder.append(args.getClassName()).append(args.getMethodName()).append(args.getLineNumber());
                    }
                    // only save a report if there's a chance it is related to the Taboola SDK
                    if (TBLGuehAndANRUtil.isTaboolaSDKPackageIncluded(stringBuilder.toString()) && !anrHandlerThread(thread)) {
                        // The current time in milliseconds is both the storage key and the report
                        // time sent later.
                        saveReportToStorage(String.valueOf(System.currentTimeMillis()), stringBuilder.toString());
                        break;
                    }
                    // Clears the text so the next thread is tested against its own stack only.
                    stringBuilder.setLength(0);
                }
                // Set whether or not a matching thread was found, so a single stall ends the
                // watchdog.
                isStopped = true;
            }
        }
    }

    private boolean shouldEnableHandler() {
        // Returns true unless the config value is true; with disableAnrHandler=true it returns
        // false and onReady never starts the thread.
        return !this.mTBLConfigManager.getConfigValue(ANR_HANDLER_KEY, false);
    }

    /**
     * Report an ANR to Kusto server based on the received Stack Trace
     * @param timeStamp time of reported ANR
     * @param stackTrace stack trace to send in report
     */
    private void reportAnrToKusto(String timeStamp, String stackTrace) {
        TBLAnrExceptionKustoReport anrReport = new TBLAnrExceptionKustoReport(stackTrace, timeStamp);
        // Gets the Kusto handler through the global Taboola instance; when it is null, the report
        // is logged as a failure and not sent.
        TBLKustoHandler kustoHandler = Taboola.getTaboolaImpl().getNetworkManager().getKustoHandler();
        if(kustoHandler != null) {
            // A successful response removes the stored report; an error only logs and keeps it.
            kustoHandler.sendEventToKusto(anrReport, new HttpManager.NetworkResponse() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    TBLLogger.d(TAG, "TBLANRHandler | reportSuccessToKusto() | Fetch success, response: " + httpResponse);
                    removeReportFromStorage(timeStamp);
                }

                @Override
                public void onError(HttpError httpError) {
                    TBLLogger.d(TAG, "TBLANRHandler | reportFailureToKusto() | Fetch failure, error: " + httpError);
                }
            });
        } else {
            TBLLogger.e(TAG, "TBLANRHandler | TBLKustoHandler is null when trying to send a report");
        }
    }

    /**
     * Save stack trace to storage so it can be sent later.
     * Every report is stored in a Shared Pref mapping keyed by its time stamp.
     * @param timeStamp time of reported ANR, to avoid duplication
     * @param stackTrace field to send in report
     */
    private synchronized void saveReportToStorage(String timeStamp, String stackTrace) {
        // Get context
        Context context = TBLTaboolaContextManager.getInstance().getApplicationContext();
        if(context != null) {
            HashMap<String, String> anrReports = TBLSharedPrefUtil.getAnrReports(context);
            // An existing entry with the same millisecond key is kept, not overwritten.
            if(!anrReports.containsKey(timeStamp)) {
                anrReports.put(String.valueOf(timeStamp), stackTrace);
                // Writes the whole map back, so the stored set grows by one entry per saved stall.
                TBLSharedPrefUtil.setAnrReport(context, anrReports);
            }
        } else {
            TBLLogger.e(TAG, "TBLANRHandler | Failed saving report since context is null");
        }
    }

    private synchronized void removeReportFromStorage(String timeStamp) {
        Context context = TBLTaboolaContextManager.getInstance().getApplicationContext();
        if (context != null) {
            HashMap<String, String> anrReports = TBLSharedPrefUtil.getAnrReports(context);
            if (anrReports.remove(timeStamp) != null) {
                TBLSharedPrefUtil.setAnrReport(context, anrReports);
            }
        }
    }

    /**
     * Get reports from storage and send to Kusto. Each report is removed from storage once its upload succeeds.
     */
    private void sendSavedReports() {
        // Get context
        Context context = TBLTaboolaContextManager.getInstance().getApplicationContext();
        if(context != null) {
            HashMap<String, String> anrReports = TBLSharedPrefUtil.getAnrReports(context);
            Iterator<Map.Entry<String, String>> anrReportMapIterator = anrReports.entrySet().iterator();
            while (anrReportMapIterator.hasNext()) {
                Map.Entry<String, String> anrReport = anrReportMapIterator.next();
                reportAnrToKusto(anrReport.getKey(), anrReport.getValue());
            }
        } else {
            TBLLogger.e(TAG, "TBLANRHandler | Failed sending report since context is null");
        }

    }

    /**
     * Check whether the given thread is the ANR handler thread itself.
     */
    private boolean anrHandlerThread(Thread thread) {
        // run() executes on the watchdog thread, so here the current thread is the watchdog
        // itself.
        return thread.getId() == Thread.currentThread().getId();
    }

    public void stopHandler() {
        mHandler.removeCallbacksAndMessages(mWorker);
        // The loop sees this flag only after its current sleep and check finish, so one more stall
        // may still be recorded.
        isStopped = true;
    }

    @Override
    public void onReady() {
        // Unsubscribes before acting, so this listener responds to one config result only; a
        // Thread can be started only once.
        mTBLConfigManager.unsubscribeFromConfigurationChanges(this);
        if (shouldEnableHandler()) {
            // Starts run() on this thread. If the config never becomes ready, the watchdog never
            // runs.
            start();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Also unsubscribes on error, which leaves this instance's watchdog permanently unstarted.
        mTBLConfigManager.unsubscribeFromConfigurationChanges(this);
        TBLLogger.e(TAG, errorMessage);
    }
}
