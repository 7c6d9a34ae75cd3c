/*
 * Builds the JSON data field of a realtime monitoring event. The field holds fixed feature, state
 * and scope entries plus a "value" string. Subclasses supply the event type through getEventType
 * and may extend getEventValue, which starts from an object holding that type under "t". When the
 * serialized value is longer than 256 characters, about one call in ten reports the full payload
 * to Kusto. Keys are then dropped until the value fits.
 */
package com.cyratra.android.global_components.network.requests.realtimemonitor;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalMessageKustoReport;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RealtimeBaseEventData {
    private static final String TYPE = "t";
    private static final String TAG = "BaseEventData";
    private static final String BASE_FEATURE_TYPE = "featureType";
    private static final String BASE_TYPE = "MOBILE_EVENT";
    private static final String BASE_STATE_TYPE = "stateType";
    private static final String BASE_STATE_TYPE_REPORTED = "REPORTED";
    private static final String BASE_SCOPE = "scope";
    private static final String BASE_SCOPE_REQUEST = "REQUEST";
    private static final String BASE_EVENT_VALUE = "value";
    /**
     * Limit on the length of the serialized value string, counted in characters.
     */
    private static final int MAX_CHARACTERS_ALLOWED = 256;

    public JSONObject buildDataField() throws JSONException {
        JSONObject data = new JSONObject();
        data.put(BASE_FEATURE_TYPE, BASE_TYPE);
        data.put(BASE_STATE_TYPE, BASE_STATE_TYPE_REPORTED);
        data.put(BASE_SCOPE, BASE_SCOPE_REQUEST);
        try {
            JSONObject eventValueJsonObject = getEventValue();
            String eventValueString = eventValueJsonObject.toString();
            // A value that is 256 characters or shorter is stored as is, with no sampling and no
            // trimming.
            if (eventValueString.length() > MAX_CHARACTERS_ALLOWED) {
                // The report runs before trimming, so it carries the untrimmed payload.
                sendEventToKustoWhenValueIsLOverLimit(eventValueString);
                eventValueString = reduceValueLength(eventValueJsonObject);
            }
            data.put(BASE_EVENT_VALUE, eventValueString);
        } catch (Throwable t) {
            TBLLogger.e(TAG, "Failed to get value object", t);
        }
        return data;
    }

    /**
     * Keys are dropped in the object's key-iteration order, which can include the "t" type entry.
     * The object is re-serialized after each removal to test the length again. If every key goes
     * and the value is still too long, the loop ends because no keys are left.
     */
    public String reduceValueLength(JSONObject eventValue) {
        Iterator<String> jsonObjectKeys = eventValue.keys();
        while (jsonObjectKeys.hasNext() && eventValue.toString().length() > MAX_CHARACTERS_ALLOWED) {
            jsonObjectKeys.next();
            jsonObjectKeys.remove();
        }
        return eventValue.toString();
    }

    private void sendEventToKustoWhenValueIsLOverLimit(String eventValueString) {
        // Math.random() is in [0, 1), so the report is sent only when the draw is at most 0.1,
        // which is roughly 10 percent of over-limit values. The send is asynchronous, and its
        // outcome is only logged.
        if (Math.random() * 10 > 1) {
            return;
        }
        String kustoMessage = String.format("Found more than %s chars on event type - %s with payload of - %s", MAX_CHARACTERS_ALLOWED, getEventType(), eventValueString);
        Taboola.getTaboolaImpl().getNetworkManager().getKustoHandler().sendEventToKusto
                (new TBLGlobalMessageKustoReport(kustoMessage), new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        TBLLogger.d(TAG, "sendValueIsOverFiftyCharactersToKusto - Succeeded | Fetch success, response: " + response);
                    }

                    @Override
                    public void onError(HttpError error) {
                        TBLLogger.e(TAG, "sendValueIsOverFiftyCharactersToKusto - Failed | Fetch success, response: " + error);

                    }
                });
    }

    /**
     * Short tag stored under "t" in every value and named in the over-limit report.
     */
    protected abstract String getEventType();

    /**
     * Subclasses that add fields call this first so the "t" entry is always present.
     */
    protected JSONObject getEventValue() throws JSONException {
        JSONObject eventValue = new JSONObject();
        eventValue.put(TYPE, getEventType());
        return eventValue;
    }
}
