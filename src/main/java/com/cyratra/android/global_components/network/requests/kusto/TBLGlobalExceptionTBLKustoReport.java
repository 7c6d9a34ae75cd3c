/*
 * Turns an uncaught Throwable into a Kusto report body under event type UncaughtException, adding
 * its message and a filtered stack trace to the shared fields from TBLKustoRequest. Both values
 * are captured once in the constructor, so later changes to the throwable do not reach the body.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import com.cyratra.android.utils.TBLJSONUtils;
import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Request to be sent on Unhandled exception
 */
public class TBLGlobalExceptionTBLKustoReport extends TBLKustoRequest {

    private static final String TAG = "GlobalExceptionReport";
    private static final String UNCAUGHT_EXCEPTION_EVENT = "UncaughtException";
    private static final String EXCEPTION_MESSAGE = "exceptionMessage";
    private static final String EXCEPTION_STACK_TRACE = "exceptionStackTrace";

    private final String mMessage;
    private final String mStackTrace;

    /**
     * throwable must be non-null; getMessage may return null, which is then passed through
     * getJsonNullIfNeeded.
     */
    public TBLGlobalExceptionTBLKustoReport(Throwable throwable) {
        mMessage = throwable.getMessage();
        mStackTrace = getProcessedStackTrace(throwable);
    }

    /**
     * Goes through the given exception's stacktrace and filters it.
     * @param throwable exception's object.
     * @return filtered String of the stacktrace
     */
    static String getProcessedStackTrace(Throwable throwable) {
        List<StackTraceElement> stackTraceList = new ArrayList<>();
        // Frames that are null or whose text contains zygote in any letter case are dropped, e.g.
        // a ZygoteInit frame is removed.
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (element != null && !element.toString().toLowerCase().contains("zygote")) {
                stackTraceList.add(element);
            }
        }
        // Arrays.toString yields the form [frame1, frame2]; if every frame is filtered out the
        // result is [].
        return Arrays.toString(stackTraceList.toArray());
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = super.getJsonBody();
            jsonObject.put(EXCEPTION_MESSAGE, TBLJSONUtils.getJsonNullIfNeeded(mMessage));
            jsonObject.put(EXCEPTION_STACK_TRACE, TBLJSONUtils.getJsonNullIfNeeded(mStackTrace));
            return jsonObject;
        } catch (Exception e) {
            TBLLogger.e(TAG, "GlobalExceptionReport | getJsonBody | Failed to extract Json from object.");
        }
        return new JSONObject();
    }

    @Override
    String getEventType() {
        return UNCAUGHT_EXCEPTION_EVENT;
    }

    @Override
    String getTag() {
        return TAG;
    }
}
