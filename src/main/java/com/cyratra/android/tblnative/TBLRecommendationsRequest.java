/*
 * Collects everything one recommendations fetch needs: a flat map of string query parameters and a
 * map of placement requests keyed by placement name. Setters write fixed keys into the parameter
 * map and return this for chaining. generateQueryParameters later merges the request-level map
 * with each placement's own parameters into a fresh map. The producer class builds an instance and
 * fills it; for later pages it calls createNextBatchRequest, which reuses the same parameter map
 * and placement object. Both maps travel through a Parcel inside one Bundle, so writeToParcel and
 * the Parcel constructor must use the same keys.
 */
package com.cyratra.android.tblnative;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyratra.android.utils.TBLLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This java class contains the request parameters needed to retrieve recommendations for a specific
 * publisher, from the TaboolaAPI.
 * Placements are added per {@link TBLRecommendationsRequest#addPlacementRequest(TBLPlacementRequest, TBLRecommendationRequestCallback)}.
 */

public class TBLRecommendationsRequest implements Parcelable {
    private static final String TAG = TBLRecommendationsRequest.class.getSimpleName();

    /**
     * Keys under which these values sit in the query parameter map; each is the exact name that
     * generateQueryParameters returns.
     */
    private static final String QUERY_PARAMS_KEY_CCPA_IAB_PRIVACY_STRING = "user.ccpa.privacystring";
    private static final String QUERY_PARAMS_KEY_SOURCEURL = "source.url";
    private static final String QUERY_PARAMS_KEY_SOURCETYPE = "source.type";

    /**
     * Placement requests keyed by placement name, which keeps names unique within one request;
     * values are the same objects passed to addPlacementRequest, so later changes to those objects
     * show up here.
     */
    private HashMap<String, TBLPlacementRequest> mPlacementRequests;
    /**
     * Request-level parameters sent on every fetch; setters overwrite by key, so the last call for
     * a key wins.
     */
    private HashMap<String, String> mQueryParameters;

    //region constructors
    TBLRecommendationsRequest() {
        // Empty request used by the public constructor and by createNextBatchRequest; both maps
        // start empty, not null, so setters can run at once.
        mPlacementRequests = new HashMap<>();
        mQueryParameters = new HashMap<>();
    }

    /**
     * Constructor to serve createFromParcel, restoring the placement requests and query parameters
     *
     * @param in Parcel Object include all the information this class has inside (with setters)
     */
    protected TBLRecommendationsRequest(Parcel in) {
        // Reads the Bundle written by writeToParcel, passing this class's loader so the serialized
        // placement objects can be restored; the unchecked casts rely on writeToParcel having
        // stored exactly these two maps under these keys.
        Bundle data = in.readBundle(this.getClass().getClassLoader());
        Serializable placementRequestsSerializable = data.getSerializable("placementRequests");
        Serializable queryParametersSerializable = data.getSerializable("queryParameters");
        mPlacementRequests = (HashMap<String, TBLPlacementRequest>) placementRequestsSerializable;
        mQueryParameters = (HashMap<String, String>) queryParametersSerializable;
    }

    /**
     * Main constructor
     *
     * @param pageUrl - URL of the page requesting recommendations
     * @param sourceType -source of the request
     */
    public TBLRecommendationsRequest(String pageUrl, String sourceType) {
        // Chains to the empty constructor first so the maps exist before setPageUrl and
        // setSourceType write into them.
        this();
        setPageUrl(pageUrl);
        setSourceType(sourceType);
    }

    /**
     * Method to add a {@link TBLPlacementRequest} to this TBRecommendationsRequest. There can't be
     * 2 equal {@link TBLPlacementRequest} so we compare them on their Name and ensure uniqueness.
     *
     * @param placementRequest the placementRequest we would like to add
     */
    public TBLRecommendationsRequest addPlacementRequest(TBLPlacementRequest placementRequest, TBLRecommendationRequestCallback callback) {
        // A duplicate name is rejected rather than replacing the existing entry, so the first
        // placement added under a name stays; ids count from 1 in insertion order, so the first
        // placement gets 1 and the second gets 2.
        if (!mPlacementRequests.containsKey(placementRequest.getName())) {
            placementRequest.setId(mPlacementRequests.size() + 1);
            mPlacementRequests.put(placementRequest.getName(), placementRequest);
        } else {
            String errorMessage = "TBPlacementRequest with the same placementName already exists in this TBRecommendationsRequest";
            TBLLogger.e(TAG, errorMessage);
            // The failure callback is optional; with a null callback the duplicate is only logged,
            // and the request is returned unchanged either way.
            if (callback != null) {
                callback.onRecommendationsFailed(new Throwable(errorMessage));
            }
        }
        return this;
    }

    //Sets the type of source.
    public TBLRecommendationsRequest setSourceType(String pSourceType) {
        mQueryParameters.put(QUERY_PARAMS_KEY_SOURCETYPE, pSourceType);
        return this;
    }

    //Gets the source type.
    public String getSourceType() {
        return mQueryParameters.get(QUERY_PARAMS_KEY_SOURCETYPE);
    }

    /**
     * Sets the page url and derives the source id from the path portion of the url.
     * Responsible for setting page url and source id
     *
     * @param pURL URL of the requesting page
     */
    public TBLRecommendationsRequest setPageUrl(String pURL) {
        // The source id is derived from the same URL; a later setSourceId call, such as one made
        // by setRequestData, replaces it.
        setSourceId(extractSourceId(pURL));
        setSourceUrl(pURL);
        return this;
    }

    /**
     * Set the user referrer in the request.
     *
     * @param pUserReferrer String that represents the HP
     * @return {@link TBLRecommendationsRequest} request Object that contains user referrer
     */
    public TBLRecommendationsRequest setUserReferrer(String pUserReferrer) {
        mQueryParameters.put("user.referrer", pUserReferrer);
        return this;
    }

    /**
     * Set the user unified id in the request.
     *
     * @param pUserUnifiedId String that represents the user id
     * @return {@link TBLRecommendationsRequest} request Object that contains user unified id
     */
    public TBLRecommendationsRequest setUserUnifiedId(String pUserUnifiedId) {
        mQueryParameters.put("user.unified-id", pUserUnifiedId);
        return this;
    }

    /**
     * Sets the source id of the request
     *
     * @param pId String that represents the source id
     * @return {@link TBLRecommendationsRequest} request Object that contains source id
     */
    public TBLRecommendationsRequest setSourceId(String pId) {
        mQueryParameters.put("source.id", pId);
        return this;
    }

    /**
     * Sets the device id of the request
     *
     * @param pDeviceId String that represents the device id
     * @return {@link TBLRecommendationsRequest} request Object that contains device id
     */
    TBLRecommendationsRequest setDeviceId(String pDeviceId) {
        mQueryParameters.put("device.id", pDeviceId);
        return this;
    }

    /**
     * Saves the view id of the request.
     *
     * @param pId String that represents the view id
     * @return {@link TBLRecommendationsRequest} request Object that contains view id
     */
    public TBLRecommendationsRequest setViewId(String pId) {
        mQueryParameters.put("view.id", pId);
        return this;
    }

    /**
     * Returns the current view id
     *
     * @return {@link String} that represents the view id
     */
    String getViewId() {
        return mQueryParameters.get("view.id");
    }

    /**
     * Sets the user session id
     *
     * @param session - String that represents the user session
     * @return {@link TBLRecommendationsRequest} request Object that contains the user session
     */
    TBLRecommendationsRequest setUserSession(String session) {
        mQueryParameters.put("user.session", session);
        return this;
    }

    /**
     * Sets the value of application type
     *
     * @param type - String that represents the app type
     * @return {@link TBLRecommendationsRequest} request Object that contains the application type
     */
    TBLRecommendationsRequest setAppType(String type) {
        mQueryParameters.put("app.type", type);
        return this;
    }

    /**
     * Sets the apikey of the application using Taboola service
     *
     * @param apikey - String that represents the apikey
     * @return {@link TBLRecommendationsRequest} request Object that contains the apikey
     */
    TBLRecommendationsRequest setApiKey(String apikey) {
        mQueryParameters.put("app.apikey", apikey);
        return this;
    }

    /**
     * Sets the application name
     *
     * @param applicationName - String that represents the applicationName
     * @return {@link TBLRecommendationsRequest} request Object that contains the applicationName
     */
    TBLRecommendationsRequest setAppName(String applicationName) {
        mQueryParameters.put("app.name", applicationName);
        return this;
    }

    /**
     * Sets the value of additional api parameter
     * You can use it to send custom Api parameters
     *
     * @param key   - String that represents the key
     * @param value    - String that represents the value
     * @return {@link TBLRecommendationsRequest} request Object that contains the parameter
     */
    TBLRecommendationsRequest putApiParam(String key, String value) {
        // Writes any key, so it can also overwrite a value set by a dedicated setter such as
        // source.type.
        mQueryParameters.put(key, value);
        return this;
    }

    /**
     * Sets the value passed on as additional data ("ad") parameter.
     *
     * @param pSessionId Additional data to be set
     * @return {@link TBLRecommendationsRequest} instance
     */
    TBLRecommendationsRequest setAdditionalData(String pSessionId) {
        mQueryParameters.put("ad", pSessionId);
        return this;
    }

    /**
     * Sets the GDPR subject flag to on/off
     *
     * @param flag On/Off flag representing GDPR subject or not
     * @return {@link TBLRecommendationsRequest} instance
     */
    TBLRecommendationsRequest setIABSubjectToGdpr(String flag) {
        mQueryParameters.put("gdpr.applies", flag);
        return this;
    }

    /**
     * Sets the GDPR consent String to be passed on under the given key
     *
     * @param key        String to specify consent field name when passing
     * @param daisyBit    Consent string IAB daisy-bit String
     * @return {@link TBLRecommendationsRequest} instance
     */
    TBLRecommendationsRequest setIABDaisyBit(String key, String daisyBit) {
        // The key is chosen by the caller; the producer passes consent.tcstring or
        // consent.daisybit depending on which consent format it found.
        mQueryParameters.put(key, daisyBit);
        return this;
    }


    /**
     * Sets the CCPA - California Consumer Privacy Act string to be passed on as "user.ccpa.privacystring" parameter
     *
     * @param privacyString - CCPA string
     * @return {@link TBLRecommendationsRequest} instance
     */
    TBLRecommendationsRequest setCcpaPrivacyString(String privacyString) {
        mQueryParameters.put(QUERY_PARAMS_KEY_CCPA_IAB_PRIVACY_STRING, privacyString);
        return this;
    }

    /**
     * Gets the HashMap of placement requests as <String,Object> according to name
     *
     * @return - HashMap Object that contains all the placementRequests
     */
    HashMap<String, TBLPlacementRequest> getPlacementRequests() {
        // Returns the live map, not a copy, so changes made through it alter this request.
        return mPlacementRequests;
    }

    /**
     * sets the whole page url of a source
     *
     * @param sourceUrl - String with a whole page url
     * @return {@link TBLRecommendationsRequest} instance
     */
    private TBLRecommendationsRequest setSourceUrl(String sourceUrl) {
        mQueryParameters.put(QUERY_PARAMS_KEY_SOURCEURL, sourceUrl);
        return this;
    }

    public String getSourceUrl() {
        return mQueryParameters.get(QUERY_PARAMS_KEY_SOURCEURL);
    }

    /**
     * Sets the QueryParams hashMap
     *
     * @param queryParams HashMap Object that contains the query parameters
     * @return {@link TBLRecommendationsRequest} instance
     */
    TBLRecommendationsRequest setQueryParameters(HashMap<String, String> queryParams) {
        // Stores the given map itself, not a copy; createNextBatchRequest relies on this to share
        // one parameter map between the original request and the next-batch request.
        mQueryParameters = queryParams;
        return this;
    }

    /**
     * Generate the HashMap of query parameters
     *
     * @return HashMap Object that contains the query parameters
     */
    HashMap<String, String> generateQueryParameters() {

        // Starts from a copy so that merging placement parameters never alters mQueryParameters.
        // Placement parameters are added after the request-level ones, so on a key clash the
        // placement value wins. Between two placements with the same key, the winner depends on
        // HashMap iteration order.
        HashMap<String, String> queryParameters = new HashMap<>(mQueryParameters);

        for (Map.Entry<String, TBLPlacementRequest> placementRequestMap : mPlacementRequests.entrySet()) {
            TBLPlacementRequest placementRequest = placementRequestMap.getValue();
            queryParameters.putAll(placementRequest.generatePlacementQueryParameters());
        }
        return queryParameters;
    }

    /**
     * Gets the Query Parameters hashMap
     *
     * @return HashMap Object that contains the query parameters
     */
    HashMap<String, String> getQueryParameters() {
        // Live map, unlike generateQueryParameters, which returns a merged copy.
        return mQueryParameters;
    }

    /**
     * Create next batch request, construct the next batch request object and returns it.
     *
     * @return new request object holding the placement request with its batch counter incremented
     */
    TBLRecommendationsRequest createNextBatchRequest(String placementName, TBLRecommendationRequestCallback callback) {
        TBLRecommendationsRequest tblRecommendationsRequest = new TBLRecommendationsRequest();
        // The new request shares this request's parameter map, so setters called on either one,
        // such as a new user session, are seen by both.
        tblRecommendationsRequest.setQueryParameters(mQueryParameters);
        TBLPlacementRequest placementRequest = mPlacementRequests.get(placementName);
        if (placementRequest == null) {
            // Falls back to whichever placement the HashMap yields first when the name is not
            // found; with a single placement that is always the one added.
            placementRequest = mPlacementRequests.values().iterator().next();
        }
        // The same placement object is mutated and reused, so its batch counter also rises in this
        // request. addPlacementRequest then sets its id to 1, because the new request has no
        // placements yet.
        placementRequest.incrementBatchCounter();
        tblRecommendationsRequest.addPlacementRequest(placementRequest, callback);
        return tblRecommendationsRequest;
    }

    /**
     * this method get the path portion from the url
     * for example from url "https://www.site.example/path" it will return "/path"
     *
     * @return String representing the path portion, in default if there is no path, will return "/"
     */
    private String extractSourceId(String url) {
        // Default for null or empty input and for a URL whose path is empty.
        String sourceId = "/";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            //get the authority which represent the domain https://.../authority/
            String authority = uri.getAuthority();
            if (authority == null) {
                authority = "";
            }

            sourceId = url.substring(url.indexOf(authority) + authority.length());

            //for root domain "https://authority/" path portion in "/" which will be empty string without
            //the returned value will be "/" in any case.
            if (sourceId.isEmpty()) {
                sourceId = "/";
            }
        }
        return sourceId;
    }

    //region Parcelable implementation

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both maps go into one Bundle as Serializable values, and the placement objects are
        // serialized along with their map; the keys must match those read in the Parcel
        // constructor.
        Bundle bundle = new Bundle();
        bundle.putSerializable("placementRequests", mPlacementRequests);
        bundle.putSerializable("queryParameters", mQueryParameters);
        dest.writeBundle(bundle);
    }

    /**
     * Parcelable class creator
     * reading parcel in order as Object is written inside
     * And returning new created object
     */
    public static final Creator<TBLRecommendationsRequest> CREATOR = new Creator<TBLRecommendationsRequest>() {
        @Override
        public TBLRecommendationsRequest createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which expects exactly one Bundle, as written by
            // writeToParcel.
            return new TBLRecommendationsRequest(in);
        }

        @Override
        public TBLRecommendationsRequest[] newArray(int size) {
            return new TBLRecommendationsRequest[size];
        }
    };

    /**
     * Copies only the non-empty fields of requestData, so fields left null or empty keep whatever
     * the request already holds. The producer calls it right after construction. A source id given
     * here therefore replaces the one derived from the page URL, and a view id given here stops
     * the producer from generating one.
     */
    void setRequestData(TBLRequestData requestData) {
        if (!TextUtils.isEmpty(requestData.getUserReferrer())) {
            setUserReferrer(requestData.getUserReferrer());
        }
        if (!TextUtils.isEmpty(requestData.getUserUnifiedId())) {
            setUserUnifiedId(requestData.getUserUnifiedId());
        }
        if (!TextUtils.isEmpty(requestData.getSourceId())) {
            setSourceId(requestData.getSourceId());
        }
        if (!TextUtils.isEmpty(requestData.getViewId())) {
            setViewId(requestData.getViewId());
        }
    }

    //endregion
}
