/*
 * Posts JSON to two paths under one base URL. Exception reports built from
 * TBLGlobalExceptionTBLKibanaReport get a result callback, while free-form event objects are sent
 * without any callback.
 */
package com.cyratra.android.global_components.network.handlers;

import com.cyratra.android.global_components.network.requests.kibana.TBLGlobalExceptionTBLKibanaReport;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import org.json.JSONObject;

public class TBLKibanaHandler {
    private static final String KIBANA_BASE_URL = "https://vidanalytics.recs-network.example/putes";
    private static final String KIBANA_INDEX_SUFFIX_EVENT = "/mobile";
    private static final String KIBANA_INDEX_SUFFIX_GUEH = "/sdk_gueh_exception";
    private HttpManager mHttpManager;

    public void setHttpManager(HttpManager httpManager) {mHttpManager = httpManager;}

    public void sendGUEHExceptionToKibana(TBLGlobalExceptionTBLKibanaReport kibanaReport,
                                          HttpManager.NetworkResponse networkResponse) {
        // The report's JSON body is taken at send time, and setHttpManager must have run first.
        mHttpManager.post(KIBANA_BASE_URL + KIBANA_INDEX_SUFFIX_GUEH, kibanaReport.getJsonBody(), networkResponse);
    }

    public void sendEvent(JSONObject data) {
        // Fire-and-forget: this post overload has no callback, so failures are never reported back
        // here.
        mHttpManager.post(KIBANA_BASE_URL + KIBANA_INDEX_SUFFIX_EVENT, data);
    }
}
