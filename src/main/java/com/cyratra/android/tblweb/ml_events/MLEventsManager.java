/*
 * Collects events under one receiving-method name and turns them into a single JSON array string.
 * Callers add events, check hasEventsStored, read getEventsAsJSONString and then call clearEvents.
 * Reading does not remove anything, so clearing is a separate step. All access to the shared list
 * runs under this instance's lock, so adds, clears and serialization never overlap.
 */
package com.cyratra.android.tblweb.ml_events;

import androidx.annotation.NonNull;

import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class MLEventsManager {

    /**
     * Known receiving-method names that callers may pass to the constructor. This class only
     * stores the name it is given and never checks it against these values.
     */
    public static final String AB_EVENTS_ML_METHOD = "sendABTestEvents";
    public static final String STORY_STEPS_EVENTS_ML_METHOD = "sendStoryStepEvents";

    private static final String TAG = MLEventsManager.class.getSimpleName();

    private final String mMLReceivingMethodName;

    /**
     * Events are kept in insertion order, and the same event added twice is stored twice. Only the
     * synchronized methods below touch this list.
     */
    private ArrayList<MLEvent> mStoredEvents;

    public MLEventsManager(@NonNull final String mlReceivingMethodName) {
        mStoredEvents = new ArrayList<>();
        mMLReceivingMethodName = mlReceivingMethodName;
    }

    /**
     * Adding multiple MLEvent to the internal storage. This method is synchronized.
     * @param mlEvents MLEvent variable args
     */
    public synchronized void addEvents(MLEvent... mlEvents) {
        // An empty varargs call adds nothing. A null array would make Arrays.asList throw.
        mStoredEvents.addAll(Arrays.asList(mlEvents));
    }

    /**
     * Clearing all internally stored MLEvents. This method is synchronized.
     */
    public synchronized void clearEvents() {
        mStoredEvents.clear();
    }

    /**
     * Returns a boolean flag indicating if there are internally stored MLEvents. This method is synchronized.
     * @return boolean flag indicating if there are any internally stored MLEvents.
     */
    public synchronized boolean hasEventsStored() {
        return !mStoredEvents.isEmpty();
    }

    /**
     * Returning the internally stored MLEvents using their JSONArray representation.
     * Each MLEvent is responsible to generate its own JSONObject representation. This method is synchronized.
     * @return JSONArray string representing the stored MLEvents data.
     */
    public synchronized String getEventsAsJSONString() {
        final JSONArray eventsJSONArray = new JSONArray();
        for (MLEvent mlEvent : mStoredEvents) {
            // A failing event is logged and skipped, so one bad event does not abort the batch.
            // For example, with three events where the second throws, the result is a two-element
            // array holding the first and third.
            try {
                eventsJSONArray.put(mlEvent.getJsonRepresentation());
            } catch (Exception e) {
                TBLLogger.e(TAG, String.format("getEventsAsJSONString() | Issue with event (%s) | %s.", mlEvent.getEventName(), e.getMessage()));
            }
        }

        // With nothing stored this is "[]". The stored events stay in place after this call.
        final String eventsJSONString = eventsJSONArray.toString();
        TBLLogger.d(TAG, "getEventsAsJSONString | eventsJSONString = " + eventsJSONString);
        return eventsJSONString;
    }

    /**
     * Not synchronized, because the field is final and set once in the constructor.
     */
    public String getMLReceivingMethodName() {
        return mMLReceivingMethodName;
    }
}
