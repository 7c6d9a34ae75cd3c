/*
 * Sends a TBLKustoRequest to a fixed endpoint by pretty-printing its JSON body and passing it as
 * the data query parameter of a GET built from KustoApiService. Any failure while serializing or
 * sending is logged. If a callback was given, the failure is also turned into an HttpError
 * carrying the exception's message.
 */
package com.cyratra.android.global_components.network.handlers;

import com.cyratra.android.global_components.network.requests.kusto.TBLKustoRequest;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.dynamic_url.DynamicRequest;
import com.cyratra.lightnetwork.dynamic_url.NetworkExecutable;
import com.cyratra.lightnetwork.dynamic_url.annotations.GET;
import com.cyratra.lightnetwork.dynamic_url.annotations.Query;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class TBLKustoHandler {
    private static final String TAG = "KustoHandler";
    private static final String KUSTO_TR_5_URL = "https://cdn.recs-network.example/libtrc/tr5";

    private KustoApiService mKustoApiService;

    public void setHttpManager(HttpManager httpManager) {
        // The HttpManager is not kept as a field; only the generated service holds it. Until this
        // runs, mKustoApiService is null.
        mKustoApiService = new NetworkExecutable(httpManager).create(KustoApiService.class);
    }

    public void sendEventToKusto(TBLKustoRequest kustoImpressionEvent, HttpManager.NetworkResponse networkResponse) {
        String jsonBody;
        try {
            // toString(2) indents by two spaces, so the query value carries newlines and
            // indentation.
            jsonBody = kustoImpressionEvent.getJsonBody().toString(2);
            // The inner catch covers building and executing the request, including a null service.
            // The outer catch covers getJsonBody and toString, which can throw JSONException.
            try {
                DynamicRequest dynamicRequest = mKustoApiService.sendEvent(jsonBody);
                dynamicRequest.execute(networkResponse);
            } catch (Exception e) {
                TBLLogger.e(TAG, "sendEventToKusto: error " + e.getLocalizedMessage(), e);
                // networkResponse may be null, in which case errors are only logged.
                if (null != networkResponse) {
                    networkResponse.onError(new HttpError(e.getLocalizedMessage()));
                }
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, "sendEventToKusto: error " + e.getLocalizedMessage(), e);
            if (null != networkResponse) {
                networkResponse.onError(new HttpError(e.getLocalizedMessage()));
            }
        }
    }

    interface KustoApiService {
        /**
         * The annotation holds an absolute URL, matching the NetworkExecutable above that is
         * created without a base URL.
         */
        @GET(KUSTO_TR_5_URL)
        DynamicRequest sendEvent(@Query(value = "data") String jsonBody);
    }
}
