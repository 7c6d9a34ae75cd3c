/*
 * Records a story step: the event name, the wall-clock time at which the event object was created,
 * and optional text content. It serializes to JSON for MLEventsManager to include in a batch.
 */
package com.cyratra.android.tblweb.ml_events;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryStepEvent extends MLEvent {

    private static final String KEY_TIME_STAMP = "time";
    private static final String KEY_EVENT_NAME = "name";
    private static final String KEY_CONTENT = "content";

    private long mTimeStamp;
    private final String mOptionalContent;

    public StoryStepEvent(@NonNull final String eventName, @Nullable final String optionalContent) {
        super(eventName);
        // The timestamp is taken at construction, not at serialization, so it keeps the moment the
        // step happened even if the batch is sent later.
        mTimeStamp = System.currentTimeMillis();
        mOptionalContent = optionalContent;
    }

    @Override
    public JSONObject getJsonRepresentation() throws JSONException {
        final JSONObject jsonRepresentation = new JSONObject();
        jsonRepresentation.put(KEY_EVENT_NAME, super.getEventName());
        jsonRepresentation.put(KEY_TIME_STAMP, mTimeStamp);
        // Null or empty content leaves out the "content" key entirely instead of writing an empty
        // value. For example, content null gives {"name":...,"time":...}.
        if (!TextUtils.isEmpty(mOptionalContent)) {
            jsonRepresentation.put(KEY_CONTENT, mOptionalContent);
        }
        return jsonRepresentation;
    }

}
