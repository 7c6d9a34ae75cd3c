/*
 * Keeps one TBLNativeUnitRequestHolder per TBLNativeUnit in a concurrent map and forwards per-unit
 * operations to it, so callers pass a unit instead of tracking holders themselves. Only
 * setRequestHolderForUnit, setNativeListenerForUnit and setRequestDataForUnit create entries.
 * Every other method looks up the holder first; when none exists, it logs at debug level and does
 * nothing or returns false. A unit therefore needs a listener, request data or an explicit holder
 * before its fetch callbacks, queue result or batch checks take effect.
 */
package com.cyratra.android.tblnative;

import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.TBLLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This manager keeps a request holder for each native unit.
 */
public class TBLNativeUnitRequestsHolderManager {

    private final String TAG = TBLNativeUnitRequestsHolderManager.class.getSimpleName();

    /**
     * ConcurrentHashMap lets several threads read and write holders, but it rejects null keys and
     * values, so a null unit or holder passed to get or put throws NullPointerException.
     */
    private final ConcurrentHashMap<TBLNativeUnit, TBLNativeUnitRequestHolder> mRequestHolders =
            new ConcurrentHashMap<>();

    /**
     * Returns null when the unit has no holder yet, so callers must check the result.
     */
    public TBLNativeUnitRequestHolder getRequestHolderForUnit(TBLNativeUnit tblNativeUnit) {
        return mRequestHolders.get(tblNativeUnit);
    }

    /**
     * Replaces any holder already stored for the unit, which drops that holder's listener, request
     * data and callbacks.
     */
    public void setRequestHolderForUnit(TBLNativeUnit tblNativeUnit, TBLNativeUnitRequestHolder
            requestHolder) {
        mRequestHolders.put(tblNativeUnit, requestHolder);
    }

    /**
     * The holder builds its callbacks around the given request callback. With no holder for the
     * unit, nothing is built and only a debug line is logged.
     */
    public void generateCallbacksForFetchRequest(TBLNativeUnit tblNativeUnit,
                                          TBLRecommendationRequestCallback tblRecommendationRequestCallback) {
        TBLNativeUnitRequestHolder
                tblNativeUnitRequestHolder = mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.createCallbacksForFetchRequest(tblRecommendationRequestCallback);
            mRequestHolders.put(tblNativeUnit, tblNativeUnitRequestHolder);
        } else {
            TBLLogger.d(TAG, "generateCallbacksForFetchRequest tblNativeUnitRequestHolder is null");
        }
    }

    public void setFetchOnQueueResultCallbackForUnit(TBLNativeUnit tblNativeUnit,
                                              TBLFetchOnQueueResult TBLFetchOnQueueResult) {
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder =
                mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.setTBLFetchOnQueueResult(TBLFetchOnQueueResult);
        } else {
            TBLLogger.d(TAG, "setFetchOnQueueResultCallbackForUnit tblNativeUnitRequestHolder is null");
        }
    }

    /**
     * Returns false both when the holder reports no result and when the unit has no holder, so
     * callers can't tell these two cases apart.
     */
    public boolean isFetchQueueResultSetForUnit(TBLNativeUnit tblNativeUnit) {
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder =
                mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            return tblNativeUnitRequestHolder.isFetchOnQueueResultSet();
        } else {
            TBLLogger.d(TAG, "isUnitFetchQueueResultValidForUnit tblNativeUnitRequestHolder is null");
            return false;
        }
    }

    /**
     * The listener is kept even for a unit not seen before: a new holder is made with null request
     * data, and setRequestDataForUnit can fill that in later without losing the listener.
     */
    public void setNativeListenerForUnit(TBLNativeUnit tblNativeUnit, TBLNativeListener tblNativeListener) {
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder =
                mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.setNativeListener(tblNativeListener);
            mRequestHolders.put(tblNativeUnit, tblNativeUnitRequestHolder);
        } else { //Create new one
            tblNativeUnitRequestHolder = new TBLNativeUnitRequestHolder(null, tblNativeListener);
            mRequestHolders.put(tblNativeUnit, tblNativeUnitRequestHolder);
        }
    }

    /**
     * Mirror of setNativeListenerForUnit: an unknown unit gets a new holder with a null listener,
     * and a known one keeps its listener and only swaps the request data.
     */
    public void setRequestDataForUnit(TBLNativeUnit tblNativeUnit, TBLRequestData requestData) {
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder =
                mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.setRequestData(requestData);
            mRequestHolders.put(tblNativeUnit, tblNativeUnitRequestHolder);
        } else {
            tblNativeUnitRequestHolder = new TBLNativeUnitRequestHolder(requestData, null);
            mRequestHolders.put(tblNativeUnit, tblNativeUnitRequestHolder);
        }
    }

    /**
     * A missing holder counts as invalid request data, so the unit is treated like one whose data
     * was never set.
     */
    public boolean isRequestDataValidForUnit(TBLNativeUnit tblNativeUnit) {
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder =
                mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            return tblNativeUnitRequestHolder.isRequestDataValid();
        } else {
            TBLLogger.d(TAG, "isRequestDataValidForUnit tblNativeUnitRequestHolder is null");
            return false;
        }
    }

    /**
     * Returns false for a unit with no holder, so no next batch request is made for it.
     */
    public boolean shouldPerformNextBatchRequestForUnit(TBLNativeUnit tblNativeUnit) {
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder =
                mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            return tblNativeUnitRequestHolder.shouldPerformNextBatchRequest();
        } else {
            TBLLogger.d(TAG, "shouldPerformNextBatchRequestForUnit tblNativeUnitRequestHolder is null");
            return false;
        }
    }

    /**
     * The holder both checks and marks the first fetch in one call. Units with no holder are only
     * logged.
     */
    public void checkIfFirstFetchWasExecutedForUnit(TBLNativeUnit tblNativeUnit) {
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder =
                mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.checkFirstFetchWasExecutedAndSetIt();
        } else {
            TBLLogger.d(TAG, "checkIfFirstFetchWasExecutedForUnit tblNativeUnitRequestHolder is null");
        }
    }

    /**
     * Clears only the listener; the holder and its request data stay in the map, unlike clear,
     * which removes every unit's holder.
     */
    public void clearNativeListenerForUnit(TBLNativeUnit tblNativeUnit) {
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder =
                mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            tblNativeUnitRequestHolder.clearNativeListener();
        } else {
            TBLLogger.d(TAG, "clearNativeListenerForUnit tblNativeUnitRequestHolder is null");
        }
    }

    /**
     * The error is logged whenever the unit has a holder. onRecommendationsFailed reaches the
     * caller only if that holder already has a recommendation callback, for example one set
     * through generateCallbacksForFetchRequest.
     */
    public void sendFailureCallbackDueToNoRequestData(TBLNativeUnit tblNativeUnit) {
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder =
                mRequestHolders.get(tblNativeUnit);
        if (tblNativeUnitRequestHolder != null) {
            TBLRecommendationRequestCallback TBLRecommendationRequestCallback =
                    tblNativeUnitRequestHolder.getTBLRecommendationRequestCallback();
            TBLLogger.e(TAG, "Request data object is null, please set requestData before calling " +
                    "fetchRecommendations api");
            if (TBLRecommendationRequestCallback != null) {
                TBLRecommendationRequestCallback.onRecommendationsFailed(new Throwable("Request data" +
                        " object is null, please set requestData before calling " +
                        "fetchRecommendations api"));
            }
        } else {
            TBLLogger.d(TAG, "sendFailureCallbackDueToNoRequestData tblNativeUnitRequestHolder is null");
        }
    }

    /**
     * After this, every lookup logs and returns its default until a setter creates a new holder.
     */
    public void clear() {
        mRequestHolders.clear();
    }
}
