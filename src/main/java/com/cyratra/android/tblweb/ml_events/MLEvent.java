/*
 * Defines the shared base for events: each one holds its name, and each subclass supplies its own
 * JSON form. MLEventsManager collects instances of this type and asks each one for that JSON when
 * it builds a batch.
 */
package com.cyratra.android.tblweb.ml_events;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for MLEvent.
 * Any types of MLEvent must extend from this class and implement its abstract method.
 */
public abstract class MLEvent {

    private String mEventName;

    public MLEvent(@NonNull final String eventName) {
        mEventName = eventName;
    }

    /**
     * Although this method is protected, MLEventsManager in the same package calls it to name an
     * event whose serialization fails.
     */
    protected String getEventName() {
        return mEventName;
    }

    /**
     * Concrete MLEvent subclasses should implement this method to return their JSONObject representation.
     * @return JSONObject containing MLEvent data.
     * @throws JSONException if the representation cannot be built.
     */
    public abstract JSONObject getJsonRepresentation() throws JSONException;
}
