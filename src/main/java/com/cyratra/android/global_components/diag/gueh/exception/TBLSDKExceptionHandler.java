/*
 * Decides whether an uncaught exception involves the SDK and, if it does, reports it to Kusto and
 * Kibana before the crash continues. isHandling walks the whole cause chain looking for SDK class
 * names. handle picks one action per backend, posts each send to a dedicated background looper,
 * and blocks the calling thread on a latch for up to five seconds until every action has reported
 * back. Kusto is always sent. Kibana is skipped when the crash matches the last one stored in
 * shared preferences, and a crash is stored only after Kibana accepts its report.
 */
package com.cyratra.android.global_components.diag.gueh.exception;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLKibanaHandler;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.global_components.network.requests.kibana.TBLGlobalExceptionTBLKibanaReport;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalExceptionTBLKustoReport;
import com.cyratra.android.utils.TBLGuehAndANRUtil;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSharedPrefUtil;
import com.cyratra.android.utils.network.TBLKibanaUtils;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * TBLSDKExceptionHandler specific exception handler.
 * This class implements the logic to send reports to Kibana and Kusto,
 * combining shared preference logic to verify Kibana crash reports are only sent once.
 */
public class TBLSDKExceptionHandler extends TBLExceptionHandler
{

    private static final String TAG = TBLSDKExceptionHandler.class.getSimpleName();
    /**
     * Number of seconds handleCrashAction waits on the latch before returning, even if some
     * reports are still pending.
     */
    private static final int REPORT_TIMEOUT = 5;
    private Context mContext;
    private final TBLKibanaHandler mTBLKibanaHandler;
    private final TBLKustoHandler mTBLKustoHandler;
    private TBLNetworkManager mTBLNetworkManager;
    /**
     * Bound to a dedicated background looper, so network sends never run on the thread that blocks
     * in handleCrashAction.
     */
    private final Handler mHandler;

    public TBLSDKExceptionHandler(Context context, TBLNetworkManager networkManager)
    {
        mContext = context;
        mTBLNetworkManager = networkManager;
        Looper looper = createReportLooper();
        mHandler = new Handler(looper);
        // Both backend handlers are taken once from the network manager, at construction.
        mTBLKustoHandler = mTBLNetworkManager.getKustoHandler();
        mTBLKibanaHandler = mTBLNetworkManager.getKibanaHandler();
    }

    private Looper createReportLooper() {
        HandlerThread tblSdkExceptionHandlerThread  = new HandlerThread("SDKExceptionHandler");
        tblSdkExceptionHandlerThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the Handler can be
        // built right after this call.
        return tblSdkExceptionHandlerThread.getLooper();
    }

    @Override
    public boolean isHandling(Throwable throwable)
    {
        // Collects the top exception's frames and then every cause's frames, so an SDK frame deep
        // inside a wrapped cause still counts.
        ArrayList<StackTraceElement> tempTracesList = new ArrayList<>(Arrays.asList(throwable.getStackTrace()));
        while (throwable.getCause() != null){
            throwable = throwable.getCause();
            tempTracesList.addAll(Arrays.asList(throwable.getStackTrace()));
        }
        return searchElementsForPackageName(tempTracesList);
    }

    private boolean searchElementsForPackageName(ArrayList<StackTraceElement> tempTracesList)
    {
        for (StackTraceElement stackTraceElement: tempTracesList) {
            // Only each frame's class name is tested; method and file names play no part.
            if (TBLGuehAndANRUtil.isTaboolaSDKPackageIncluded(stackTraceElement.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(final Throwable throwable)
    {
        String exceptionMessage = throwable.getLocalizedMessage();
        TBLLogger.e(TAG, "Exception message: " + exceptionMessage);

        // Both actions are decided first and then run together, so a single latch covers both
        // backends.
        int kustoAction = shouldSendCrashReportToKusto();
        int kibanaAction = shouldSendCrashReportToKibana(throwable);
        handleCrashAction(throwable, kustoAction, kibanaAction);
    }

    private void handleCrashAction(Throwable throwable, Integer ... params)
    {
        // With no actions there is nothing to send or wait for.
        if (params.length == 0) return;
        // Holds one count per action, and each path counts down once. For example, with KUSTO and
        // NOTHING the latch starts at 2, NOTHING drops it to 1 at once, and the Kusto callback
        // drops it to 0.
        final CountDownLatch countDownLatch = new CountDownLatch(params.length);
        for (int action: params) {
            switch (action) {
                case ACTIONS.NOTHING:
                    countDownLatch.countDown();
                    break;
                case ACTIONS.KUSTO:
                    sendExceptionToKusto(throwable, countDownLatch);
                    break;
                case ACTIONS.KIBANA:
                    sendExceptionToKibana(throwable, countDownLatch);
                    break;
                default:
                    // Unknown codes count down at once so they cannot hold the wait open.
                    countDownLatch.countDown();
                    break;
            }
        }

        try {
            // Returns when the count reaches zero or after five seconds, whichever comes first;
            // the result is not checked, so a timeout passes silently.
            countDownLatch.await(REPORT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
            TBLLogger.e(TAG, "handleCrashAction thread interrupted while waiting for report.");
        }
    }

    /**
     * Int constants; the source-retention annotation only marks ints that hold these values and is
     * not kept after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACTIONS {
        int NOTHING = -1;
        int KUSTO = 0;
        int KIBANA = 1;
    }


    private @ACTIONS int shouldSendCrashReportToKusto()
    {
        // Always returns KUSTO, because Kusto reports have no duplicate check.
        return ACTIONS.KUSTO;
    }

    private @ACTIONS int shouldSendCrashReportToKibana(Throwable throwable)
    {
        int action;
        Pair<String, String> lastCrashDetected = TBLSharedPrefUtil.getLastCrashDetected(mContext);
        String lastCrashMessage = lastCrashDetected.first;
        String lastCrashStackTrace = lastCrashDetected.second;

        // Compares the message and the full stack text with the stored pair. TextUtils.equals
        // treats two nulls as equal, so a null message matches a stored null message.
        if (TextUtils.equals(lastCrashMessage, throwable.getMessage()) && TextUtils.equals(lastCrashStackTrace, Arrays.toString(throwable.getStackTrace()))) {
            action = ACTIONS.NOTHING;
        } else {
            action = ACTIONS.KIBANA;
        }
        return action;
    }


    private void sendExceptionToKibana(final Throwable throwable, final CountDownLatch countDownLatch) {
        TBLLogger.e(TAG, "Sending exception to Kibana. Message: " + throwable.getLocalizedMessage());
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // The Kibana report is built inside the posted job, on the background thread.
                TBLGlobalExceptionTBLKibanaReport report = buildGlobalExceptionReport(throwable);
                mTBLKibanaHandler.sendGUEHExceptionToKibana(report, new HttpManager.NetworkResponse()
                {
                    @Override
                    public void onResponse(HttpResponse response)
                    {
                        TBLLogger.d(TAG, "sendExceptionToKibana | Exception reported, response: " + response);
                        // Stored only on success, so after a Kibana error the same crash is still
                        // sent the next time.
                        TBLSharedPrefUtil.setLastCrashDetected(mContext,
                                throwable.getMessage(),
                                Arrays.toString(throwable.getStackTrace()));
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(HttpError error)
                    {
                        TBLLogger.e(TAG, "sendExceptionToKibana | Exception not reported, error: " + error);
                        // Counting down on error as well releases the waiting thread whether the
                        // send succeeds or fails.
                        countDownLatch.countDown();
                    }
                });
            }
        });
    }

    private TBLGlobalExceptionTBLKibanaReport buildGlobalExceptionReport(Throwable throwable) {
        String container = mContext.getPackageName();
        String exception = throwable.getLocalizedMessage();
        String errorTime = TBLKibanaUtils.getISO8601currentTime();
        String sdkVersionName = "3.8.17";

        TBLAdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        // Uses an empty device ID when no advertising ID info is available.
        String deviceDeviceID = (advertisingIdInfo != null) ? advertisingIdInfo.getAdvertisingId() : "";
        String stacktrace = Arrays.toString(throwable.getStackTrace());

        return new TBLGlobalExceptionTBLKibanaReport(container,
                exception,
                sdkVersionName,
                errorTime,
                deviceDeviceID,
                stacktrace);
    }

    private void sendExceptionToKusto(Throwable throwable, final CountDownLatch countDownLatch)
    {
        TBLLogger.e(TAG, "Sending exception to Kusto.  Message: " + throwable.getLocalizedMessage());
        // Built on the calling thread before posting, unlike the Kibana report.
        final TBLGlobalExceptionTBLKustoReport exceptionReport = new TBLGlobalExceptionTBLKustoReport(throwable);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTBLKustoHandler.sendEventToKusto(exceptionReport, new HttpManager.NetworkResponse()
                {
                    @Override
                    public void onResponse(HttpResponse response)
                    {
                        TBLLogger.d(TAG, "sendExceptionToKusto | Exception reported, response: " + response);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(HttpError error)
                    {
                        TBLLogger.e(TAG, "sendExceptionToKusto | Exception not reported, error: " + error);
                        // Both callbacks count down, so a failed Kusto send does not hold the wait
                        // open until the timeout.
                        countDownLatch.countDown();
                    }
                });
            }
        });
    }


}
