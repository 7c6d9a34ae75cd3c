/*
 * Sends recommendation notifications (click, available and visible) as GET requests whose URL is a
 * base URL, the publisher name and the API name, followed by query parameters. The three public
 * notify methods build the parameters, with click adding item type and id. They route through
 * getQueryParamsAndRequest, which reports the request URL to the monitor helper on both success
 * and failure. performRequest builds and fires the URL, returns the final URL and reports the
 * outcome through RecommendationsResponse. The session id is read from the shared TBLSessionHolder
 * at the moment parameters are built.
 */
package com.cyratra.android.global_components.network.handlers;

import android.os.Handler;
import android.text.TextUtils;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.tblnative.TBLNativeGlobalEPs;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;
import com.cyratra.lightnetwork.url_components.MutableUrl;
import com.cyratra.lightnetwork.url_components.UrlParameter;

import java.util.HashMap;
import java.util.Map;

public class TBLRecommendationsHandler {

    /**
     * API names appended as the last path segment; the notify methods in this class do not use
     * multiple-get.
     */
    public static final String RECOMMENDATIONS_NOTIFY_VISIBLE = "recommendations.notify-visible";
    public static final String RECOMMENDATIONS_NOTIFY_MULTIPLE_GET = "recommendations.multiple-get";
    public static final String RECOMMENDATIONS_NOTIFY_AVAILABLE = "recommendations.notify-available";
    public static final String RECOMMENDATIONS_NOTIFY_CLICK = "recommendations.notify-click";

    /**
     * Has no scheme; performRequest prefixes http or https according to the native global
     * endpoints flag.
     */
    private static final String DEFAULT_BASE_URL = "api.recs-network.example/1.2/json";
    private static final String RESPONSE_ID = "response.id";
    private static final String MOBILE = "mobile";
    private static final String APP_TYPE = "app.type";
    private static final String APP_APIKEY = "app.apikey";
    private static final String RESPONSE_SESSION = "response.session";
    private static final String TAG = TBLRecommendationsHandler.class.getSimpleName();
    private static final String ITEM_TYPE = "item.type";
    private static final String ITEM_ID = "item.id";

    private HttpManager mHttpManager;
    private TBLSessionHolder mTBLSessionHolder;
    /**
     * Read once in the constructor; its HTTP flag is checked on every request that lacks an
     * actionBaseUrl.
     */
    private TBLNativeGlobalEPs mTBLNativeGlobalEPs;

    public TBLRecommendationsHandler(TBLSessionHolder tblSessionHolder) {
        // The Taboola implementation must already be set up when this handler is constructed.
        mTBLNativeGlobalEPs = Taboola.getTaboolaImpl().getNativeGlobalEPs();
        mTBLSessionHolder = tblSessionHolder;
    }

    public void setHttpManager(HttpManager httpManager) {mHttpManager = httpManager;}

    /**
     * Click notifications carry the same four parameters as placement events, plus item.type and
     * item.id.
     */
    public void onNotifyClick(final Handler originalHandler, final TBLMonitorHelper tblMonitorHelper, String actionBaseUrl, String publisherName, String apiKey, String responseId, String itemType, String itemId) {
        Map<String, String> queryParams = getNotifyClickRequestParams(responseId, itemType, itemId, publisherName, apiKey);
        getQueryParamsAndRequest(queryParams, RECOMMENDATIONS_NOTIFY_CLICK, originalHandler, tblMonitorHelper, actionBaseUrl, publisherName);
    }

    /**
     * Available and visible share one parameter set and differ only in the API path segment. Here
     * responseId comes before actionBaseUrl, unlike in onNotifyClick.
     */
    public void onPlacementAvailable(final Handler originalHandler, final TBLMonitorHelper tblMonitorHelper, String responseId, String actionBaseUrl, String publisherName, String apiKey) {
        Map<String, String> queryParams = getPlacementDescriptionParams(responseId, publisherName, apiKey);
        getQueryParamsAndRequest(queryParams, RECOMMENDATIONS_NOTIFY_AVAILABLE, originalHandler, tblMonitorHelper, actionBaseUrl, publisherName);
    }

    public void onPlacementVisible(final Handler originalHandler, final TBLMonitorHelper tblMonitorHelper, String responseId, String actionBaseUrl, String publisherName, String apiKey) {
        Map<String, String> queryParams = getPlacementDescriptionParams(responseId, publisherName, apiKey);
        getQueryParamsAndRequest(queryParams, RECOMMENDATIONS_NOTIFY_VISIBLE, originalHandler, tblMonitorHelper, actionBaseUrl, publisherName);
    }

    /**
     * Wraps performRequest with a callback that sends the final URL to the monitor in both
     * outcomes and logs the result. The URL returned by performRequest is discarded.
     */
    private void getQueryParamsAndRequest(Map<String, String> queryParams, final String api, final Handler originalHandler, final TBLMonitorHelper tblMonitorHelper, String actionBaseUrl, String publisherName) {
        performRequest(actionBaseUrl,
                publisherName, queryParams, api,
                new RecommendationsResponse() {
                    @Override
                    public void onResponse(HttpResponse response, String url) {
                        tblMonitorHelper.sendUrlToMonitor(originalHandler, url);
                        TBLLogger.d(TAG, api + " notification successfully sent");
                    }

                    @Override
                    public void onError(HttpError error, String url) {
                        tblMonitorHelper.sendUrlToMonitor(originalHandler, url);
                        TBLLogger.e(TAG, api + " notification failed " + error);
                    }
                }
        );
    }

    public String performRequest(String actionBaseUrl, String publisherName, Map<String, String> queryParams, final String api, final RecommendationsResponse recommendationsResponse) {
        StringBuilder mutableUrlStringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(actionBaseUrl)) {
            mutableUrlStringBuilder.append(actionBaseUrl);
        } else {
            mutableUrlStringBuilder.append(mTBLNativeGlobalEPs.getUseHttpProp() ? "http" : "https")
                    .append("://")
                    .append(DEFAULT_BASE_URL);
        }

        // Add publisher name and api to the url
        mutableUrlStringBuilder
                .append("/")
                .append(publisherName)
                .append("/")
                .append(api);

        // Create the url
        MutableUrl mutableUrl = new MutableUrl(mutableUrlStringBuilder.toString());

        // Add the query parameters
        if(queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                // String.valueOf turns a null key or value into the text null, so a missing
                // session id is sent as response.session=null rather than dropped.
                final String key = String.valueOf(entry.getKey());
                final String value = String.valueOf(entry.getValue());
                mutableUrl.addQueryParameter(new UrlParameter(key, value));
            }
        } else {
            // A null map still sends the request, just without parameters.
            TBLLogger.d(TAG, "QueryParameters empty, not adding.");
        }

        // Get the final URL string
        final String finalUrl = mutableUrl.getUrl();

        // Fire the request
        mHttpManager.get(finalUrl, new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                if(recommendationsResponse != null) recommendationsResponse.onResponse(response, finalUrl);
            }

            @Override
            public void onError(HttpError error) {
                if(recommendationsResponse != null) recommendationsResponse.onError(error, finalUrl);
            }
        });

        return finalUrl;
    }

    private Map<String, String> getNotifyClickRequestParams(String responseId, String itemType, String itemId, String publisherName, String apiKey) {
        // Starts from the placement map and adds two keys, so click requests carry six parameters.
        Map<String, String> queryParams = getPlacementDescriptionParams(responseId, publisherName, apiKey);
        queryParams.put(ITEM_TYPE, itemType);
        queryParams.put(ITEM_ID, itemId);
        return queryParams;
    }

    private Map<String, String> getPlacementDescriptionParams(String responseId, String publisherName, String apiKey) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(RESPONSE_ID, responseId);
        // Read fresh for each request, so a session change in the holder applies to the next
        // notification.
        queryParams.put(RESPONSE_SESSION, mTBLSessionHolder.getSessionId());
        queryParams.put(APP_TYPE, MOBILE);
        queryParams.put(APP_APIKEY, apiKey);
        return queryParams;
    }

    /**
     * Like NetworkResponse, but each callback also receives the final URL, which the monitor
     * helper needs.
     */
    public interface RecommendationsResponse {
        void onResponse(HttpResponse response, String url);
        void onError(HttpError error, String url);
    }
}
