/*
 * Defines the base for events sent to the server. Subclasses supply the validity rule, the network
 * call and their own JSON fields, and this class adds the shared event type. sendEvent checks
 * isValid before handing off to extendedSendEvent. toJson and fromJson wrap the subclass hooks so
 * the type key is always written and read before the subclass fields.
 */
package com.cyratra.android.global_components.eventsmanager.events;

import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TBLEvent extends HashMap<String, String> {
    private static final String TAG = TBLEvent.class.getSimpleName();
    private String mType;
    private static final String JSON_KEY_EVENT_TYPE = "eventType";

    public interface SendEventCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * @return true if event is valid, false otherwise
     */
    public abstract boolean isValid();

    public abstract void extendedSendEvent(TBLNetworkManager tblNetworkManager, SendEventCallback sendEventCallback);

    // This method extracts the unique fields from subclasses that has to be in the json when sending to server
    public abstract JSONObject extendedToJson(JSONObject jsonObject) throws JSONException;

    // This method extracts the unique fields from subclasses json
    public abstract TBLEvent extendedFromJson(JSONObject jsonObject);

    public TBLEvent(String type) {
        mType = type;
    }

    /**
     * This is the gate for every send: an invalid event calls onFailure at once on the calling
     * thread and makes no network request, so the callback must not be null.
     */
    public void sendEvent(final TBLNetworkManager tblNetworkManager, final SendEventCallback sendEventCallback) {
        if (!isValid()) {
            TBLLogger.d(TAG, "Event is not valid.");
            sendEventCallback.onFailure();
            return;
        }
        extendedSendEvent(tblNetworkManager, sendEventCallback);
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns null only for a null argument. If reading throws, the error is logged and this same
     * object is still returned with whatever fields were set before the failure.
     */
    public TBLEvent fromJson(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                TBLLogger.e(TAG, "Cannot load TaboolaEvent from JSON, jsonObject is null.");
                return null;
            }
            setType(jsonObject.optString(JSON_KEY_EVENT_TYPE));
            extendedFromJson(jsonObject);
        } catch (Exception e) {
            TBLLogger.e(TAG, "Exception: " + e.getLocalizedMessage());
        }
        return this;
    }

    /**
     * The type is written before the subclass adds its keys. A JSONException is logged and the
     * partly filled object is returned rather than thrown.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_KEY_EVENT_TYPE, getType());
            jsonObject = extendedToJson(jsonObject);
        } catch (JSONException e) {
            TBLLogger.e(TAG, e.getMessage());
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = toJson();
        if (jsonObject == null) {
            return "{}";
        }
        return jsonObject.toString();
    }
}
