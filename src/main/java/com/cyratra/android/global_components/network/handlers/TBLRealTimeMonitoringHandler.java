/*
 * Reports a real-time monitoring event with one GET whose URL is built by substituting the
 * publisher, API key and event fields into a fixed template. The outcome is only logged and
 * nothing is returned to the caller. Any exception while building or sending the URL is caught and
 * logged.
 */
package com.cyratra.android.global_components.network.handlers;

import com.cyratra.android.global_components.network.requests.realtimemonitor.RealtimeEvent;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

public class TBLRealTimeMonitoringHandler {
    private static final String TAG = TBLRealTimeMonitoringHandler.class.getSimpleName();
    /**
     * Six %s slots, filled in this order: publisher, apiKey, request id, view id, session data and
     * data field. This class inserts the values as they are, without URL encoding.
     */
    private static final String BASE_URL = "https://api.recs-network.example/1.2/json/%s/recommendations.notify-supply-feature?app.type=mobile&app.apikey=%s&response.id=%s&view.external-id=%s&response.session=%s&d=%s";
    private HttpManager mHttpManager;
    /**
     * If this has not run, the resulting NullPointerException in sendEvent is caught and only
     * logged.
     */
    public void setHttpManager(HttpManager httpManager) { mHttpManager = httpManager; }

    public void sendEvent(String publisher, String apiKey, RealtimeEvent event) {

        try {
            // With %s, a null argument becomes the text null. For example, publisher pub with a
            // null view id yields
            // .../json/pub/recommendations.notify-supply-feature?...&view.external-id=null&...
            String url = String.format(BASE_URL,
                    publisher,
                    apiKey,
                    event.getEventRequestId(),
                    event.getEventViewId(),
                    event.getEventSessionData(),
                    event.getEventData().buildDataField().toString()
            );


            // Send to Endpoint
            mHttpManager.get(url,
                    new HttpManager.NetworkResponse() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            TBLLogger.d(TAG, "sendEvent: onResponse(), Message => " + response.mMessage);
                        }

                        @Override
                        public void onError(HttpError error) {
                            TBLLogger.e(TAG, "sendEvent: error " + error.mMessage);
                        }
                    }
            );
        } catch (Throwable t) {
            // Throwable is caught, so errors from the event getters, buildDataField or the get
            // call never reach the caller.
            TBLLogger.e(TAG, "sendEvent: error " + t.getLocalizedMessage(), t);
        }
    }
}
