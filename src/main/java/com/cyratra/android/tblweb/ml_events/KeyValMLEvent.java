/*
 * Represents a single event as a plain name/value pair. Callers store it in MLEventsManager, which
 * later serializes it through getJsonRepresentation.
 */
package com.cyratra.android.tblweb.ml_events;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValMLEvent extends MLEvent {

    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";

    private String mValue;

    public KeyValMLEvent(@NonNull final String eventName, @NonNull final String value) {
        super(eventName);
        mValue = value;
    }

    /**
     * Builds a fresh object with keys "name" and "value". For example, name "abTest" and value "B"
     * give {"name":"abTest","value":"B"}.
     */
    @Override
    public JSONObject getJsonRepresentation() throws JSONException {
        final JSONObject jsonRepresentation = new JSONObject();
        jsonRepresentation.put(KEY_NAME, super.getEventName());
        jsonRepresentation.put(KEY_VALUE, mValue);
        return jsonRepresentation;
    }
}
