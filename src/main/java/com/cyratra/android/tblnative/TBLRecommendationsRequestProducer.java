/*
 * Builds recommendation requests and completes them in a fixed order. buildFirstBatchRequest
 * creates the request from the page URL and source type, applies caller request data, then adds
 * session, app, consent and SDK detail parameters. buildFirstBatchPlacementRequest makes a
 * placement asking for one item. For later pages, updateRequestForNextBatch refreshes the session
 * and item count. getFetchRecommendationsParams turns any request into the final parameter map,
 * layering monitor-supplied overrides and the request id on top. All methods are static and keep
 * no state of their own.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.text.TextUtils;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.monitor.TBLUrlParamsChange;
import com.cyratra.android.utils.TBLCcpaUtil;
import com.cyratra.android.utils.TBLGDPRUtils;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class that produces the TBLRecommendationsRequest object.
 * It builds the first batch request and placement request, and updates requests for the next batch.
 * At the end it also produces the QueryParams that is going to be used for the actual request to the server
 */
public class TBLRecommendationsRequestProducer {

    private static final String TAG = TBLRecommendationsRequestProducer.class.getSimpleName();

    private static final String MOBILE = "mobile";

    /**
     * Item count for a first-batch placement; a later batch can raise it through
     * updateRequestForNextBatch.
     */
    private static final int DEFAULT_RECOMMENDATIONS_ITEM_AMOUNT = 1;

    private static final String REQUEST_ID_KEY = "req_id";
    private static final String SDKD = "sdkd";
    private static final String CONFIG_VARIANT = "configVariant";

    /**
     * This method is responsible for creating TBLRecommendationsRequest for Placements API.
     * This method does not set data: Placement Name.
     *
     * @param pageUrl         required
     * @param sourceType      required
     * @param apiKey          required
     * @param tblRequestData required
     * @param context         required
     * @return TBLRecommendationsRequest
     */
    public static TBLRecommendationsRequest buildFirstBatchRequest(String pageUrl, String sourceType, String apiKey
            , TBLRequestData tblRequestData
            , Context context
            , TBLNativeGlobalEPs globalExtraParams
            , TBLConfigManager configManager) {
        TBLRecommendationsRequest result = new TBLRecommendationsRequest(pageUrl, sourceType);
        // Request data is applied before addRequestData so that a caller-supplied view id is
        // already present when addRequestData decides whether to generate one.
        result.setRequestData(tblRequestData);
        addRequestData(result, apiKey, context, globalExtraParams, configManager);
        return result;
    }

    /**
     * This method is responsible for creating TBLPlacementRequest for Placements API.
     *
     * @param placementName   required
     * @param tblRequestData required
     *
     * @return TBLPlacementRequest
     */
    public static TBLPlacementRequest buildFirstBatchPlacementRequest(String placementName, TBLRequestData tblRequestData) {
        TBLPlacementRequest result = new TBLPlacementRequest(placementName, DEFAULT_RECOMMENDATIONS_ITEM_AMOUNT);
        result.setRequestData(tblRequestData);
        return result;
    }

    /**
     * This method updates the session in the request, and the rec count if positive.
     * @param request required
     * @param context   required
     */
    public static void updateRequestForNextBatch(TBLRecommendationsRequest request, int recCount, Context context) {
        if (context != null) {
            // The session id is read again for each batch, so the request carries the current one;
            // with a null context nothing is updated at all.
            request.setUserSession(Taboola.getTaboolaImpl().getSessionHolder().getSessionId());
            // A zero or negative count leaves the placement's count unchanged. The count goes to
            // the first placement the map yields; a request from createNextBatchRequest holds
            // exactly one.
            if (recCount > 0) {
                ((TBLPlacementRequest)request.getPlacementRequests().values().iterator().next()).setRecCount(recCount);
            }
        }
    }


    /**
     * Add function that doing the implant of all the necessary Data.
     * Based on grabbing the data and outcome from context
     *
     * @param request required
     * @param apiKey  required
     * @param context required
     */
    private static void addRequestData(TBLRecommendationsRequest request
            , String apiKey
            , Context context
            , TBLNativeGlobalEPs globalEPs
            , TBLConfigManager configManager) {
        request.setUserSession(Taboola.getTaboolaImpl().getSessionHolder().getSessionId());
        request.setAppType(MOBILE);
        request.setApiKey(apiKey);
        addGdprInfo(request, context);
        addCcpaInfo(request, context);
        request.setAppName(TBLSdkDetailsHelper.getApplicationName(context));
        // Keeps a view id taken from request data; otherwise uses the current time in milliseconds
        // as a string, so each first-batch request without one gets a fresh id.
        if (TextUtils.isEmpty(request.getViewId())) {
            request.setViewId(String.valueOf(System.currentTimeMillis()));
        }
        final JSONObject sdkDetailsJSON = TBLSdkDetailsHelper.createSdkDetailsJSON(context,
                null,
                "Taboola Android SDK - API",
                globalEPs.getDisableLocationCollection(), null);
        try {
            // The config variant is written both into the sdkd object of the SDK details and as
            // the trc_evi parameter. If the JSON has no sdkd object, getJSONObject throws before
            // putApiParam runs, so neither is added and only a warning is logged.
            final String configVariant = configManager.getGlobalValue(CONFIG_VARIANT, null);
            if (!TextUtils.isEmpty(configVariant)) {
                sdkDetailsJSON.getJSONObject(SDKD).put(CONFIG_VARIANT, configVariant);
                request.putApiParam("trc_evi", configVariant);
            }
        } catch (JSONException e) {
            TBLLogger.w(TAG, "Failed to add " + CONFIG_VARIANT + " to additional data, Error message: " + e.getLocalizedMessage());
        }
        // The SDK details, with or without the variant, are stored as the ad parameter.
        final String sdkDetailsString = sdkDetailsJSON.toString();
        request.setAdditionalData(sdkDetailsString);
    }

    /**
     * Get the HashMap of query prams from the request Object and returns it
     *
     * @param request     required
     * @param recRequestId required
     * @return query params of the request
     */
    public static Map<String, String> getFetchRecommendationsParams(TBLRecommendationsRequest request, String recRequestId, TBLMonitorHelper monitorHelper) {

        // A fresh merged copy from the request, so the overrides below never alter the request
        // itself.
        final Map<String, String> queryParams = request.generateQueryParameters();

        if (monitorHelper.isSdkMonitorEnabled() && monitorHelper.isShouldMonitorNetwork()) {
            TBLUrlParamsChange paramsChange = (TBLUrlParamsChange) monitorHelper.getFeature(3);
            if (paramsChange != null && !TextUtils.isEmpty(paramsChange.getParams())) {
                // Monitor params use URL query form: a=1&b=2 becomes a→1 and b→2, each replacing
                // any generated value with the same key. Only the text between the first and
                // second = is kept, so a=1=2 yields 1.
                final String[] params = paramsChange.getParams().split("&");
                for (String param : params) {
                    final String[] values = param.split("=");
                    queryParams.put(values[0], values.length > 1 ? values[1] : "");
                }
            }
        }

        // Written last so that the monitor params cannot replace the request id.
        queryParams.put(REQUEST_ID_KEY, recRequestId);

        return queryParams;
    }

    /**
     * Checks if user in EU locations and adds to request
     * If yes - consent string will be added to request if exists
     *
     * @param request A TBLRecommendationsRequest that will be used for delivery
     * @param context An Android context
     */
    private static void addGdprInfo(TBLRecommendationsRequest request, Context context) {
        String gdprApplies = null;
        String consentStringKey = null;
        String consentStringValue = null;
        //First check V2 (IAB two spec), then V1
        //V2
        if (TBLGDPRUtils.getCmpPresentValueV2(context)) {
            gdprApplies = TBLGDPRUtils.isSubjectToGdprV2(context) ? "true" : "false";
            consentStringKey = "consent.tcstring";
            consentStringValue = TBLGDPRUtils.getConsentStringV2(context);
        } else if (TBLGDPRUtils.getCmpPresentValue(context)) {
            //V1 type for backwards compatibility
            gdprApplies = TBLGDPRUtils.isSubjectToGdpr(context) ? "true" : "false";
            consentStringKey = "consent.daisybit";
            consentStringValue = TBLGDPRUtils.getConsentString(context);
        }
        //Finally, add info only if there's a consent string along with 'gdpr.applies' field
        if (!TextUtils.isEmpty(gdprApplies) && !TextUtils.isEmpty(consentStringValue)) {
            request.setIABSubjectToGdpr(gdprApplies);
            request.setIABDaisyBit(consentStringKey, consentStringValue);
            TBLLogger.d(TAG, String.format("GDPRInfo | gdpr.applies=%s, %s=%s", gdprApplies, consentStringKey, consentStringValue));
        }
    }

    /**
     * Grabs application CCPA - California Consumer Privacy Act string,
     * then adds it to the request if not empty
     *
     * @param request A TBLRecommendationsRequest that will be used for delivery
     * @param context An Android context
     */
    private static void addCcpaInfo(TBLRecommendationsRequest request, Context context) {
        String ccpaPrivacyString = TBLCcpaUtil.getAppPrivacyString(context);
        // A null or empty privacy string adds nothing.
        if (!TextUtils.isEmpty(ccpaPrivacyString)) {
            request.setCcpaPrivacyString(ccpaPrivacyString);
        }
    }
}
