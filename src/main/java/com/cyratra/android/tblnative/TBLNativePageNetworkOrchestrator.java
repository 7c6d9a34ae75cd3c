/*
 * Coordinates recommendation fetches for native units and keeps each unit's request state in a
 * holder manager keyed by the unit. A holder must be registered first through
 * createAndAddRequestHolderForUnit, because every fetch path looks the holder up and quietly does
 * nothing without it. handleManagedFetchFlow registers the queue result callback and its timeout,
 * then sends either a first-batch request or a next-batch request that reuses the stored request
 * objects. Each send first resolves the advertising id asynchronously and then performs the HTTP
 * call under a fresh request id; the response is matched back by that id, deserialized, has
 * impression pixels and next-batch requests attached per placement, and is handed to the unit's
 * callback. The constructor writes remote config values into the shared global extra-properties
 * object, which later requests read and update.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;

import com.cyratra.android.TBLMonitorManager;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.configuration.TBLPropertyResolver;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLRecommendationsHandler;
import com.cyratra.android.global_components.network.requests.kibana.TBLKibanaDeviceDataRequest;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The purpose of this class is to perform Network requests on the TBLNative side.
 * In addition, the class contains the inner logic for TBLNative and provides useful API for communicating between TBLNative and the outside world.
 *
 */
public class TBLNativePageNetworkOrchestrator {

    /**
     * Passed into the deserializer on every successful response, so a change through
     * setOnClickIgnoreTimeMs applies only to responses parsed after it; 300 is used until then.
     */
    private int mOnClickIgnoreTimeMs = 300;

    private final String TAG = TBLNativePageNetworkOrchestrator.class.getSimpleName();
    /**
     * Constructor values, used for the Kibana event, deserialization, monitor params and the HTTP
     * call; handleManagedFetchFlow checks this field, not its own pageUrl argument.
     */
    private final String mPublisherName;
    private final String mApiKey;
    /**
     * Read from the context manager singleton rather than passed in; when it is null,
     * handleManagedFetchFlow logs and sends nothing.
     */
    private final Context mApplicationContext;
    private final TBLConfigManager mTBLConfigManager;
    private final TBLNetworkManager mTBLNetworkManager;
    private final TBLRecommendationsHandler mTBLRecommendationsHandler;
    private final TBLMonitorHelper mTBLMonitorHelper;
    private final TBLAdvertisingIdInfo mTBLAdvertisingIdInfo;
    /**
     * Overwritten with the session id of every successfully parsed response.
     */
    private TBLSessionHolder mTBLSessionHolder;
    /**
     * Shared global object taken from the SDK implementation; the constructor writes config values
     * into it and fetchRecommendations rewrites its api params map on every send.
     */
    private final TBLNativeGlobalEPs mTBLNativeGlobalEPs;
    /**
     * Not final so setTaboolaNativeFetchManagerMock can replace it; queueing, removal, queue
     * policy and dedup timeout all go through whichever instance is current.
     */
    private TBLNativeFetchManager mTBLNativeFetchManager;
    /**
     * Per-unit store of request data, listeners, callbacks and in-flight requests that every
     * public method here reads or writes.
     */
    private TBLNativeUnitRequestsHolderManager mTBLNativeUnitRequestsHolderManager;

    public TBLNativePageNetworkOrchestrator(TBLAdvertisingIdInfo TBLAdvertisingIdInfo,
                                            TBLConfigManager TBLConfigManager,
                                            TBLNetworkManager TBLNetworkManager,
                                            TBLMonitorHelper TBLMonitorHelper,
                                            String publisherName,
                                            String apiKey,
                                            TBLSessionHolder TBLSessionHolder) {
        mTBLAdvertisingIdInfo = TBLAdvertisingIdInfo;
        // Fields are assigned before initializeNativeExtraProperties runs, because that call reads
        // both the config manager and this global object.
        mTBLNativeGlobalEPs = Taboola.getTaboolaImpl().getNativeGlobalEPs();
        mApplicationContext = TBLTaboolaContextManager.getInstance().getApplicationContext();
        mTBLConfigManager = TBLConfigManager;
        mTBLNetworkManager = TBLNetworkManager;
        // Taken once here, so later changes to the network manager's handler are not seen by
        // fetchRecommendations.
        mTBLRecommendationsHandler = TBLNetworkManager.getRecommendationsHandler();
        mTBLMonitorHelper = TBLMonitorHelper;
        // Built from the same config and network managers given to this instance.
        mTBLNativeFetchManager = new TBLNativeFetchManager(TBLConfigManager, TBLNetworkManager);
        mPublisherName = publisherName;
        mApiKey = apiKey;
        mTBLNativeUnitRequestsHolderManager = new TBLNativeUnitRequestsHolderManager();
        mTBLSessionHolder = TBLSessionHolder;

        // Must stay last: it relies on mTBLConfigManager and mTBLNativeGlobalEPs being set.
        initializeNativeExtraProperties();
    }

    /**
     *
     * Generates and set both of the queue callbacks of the unit and adds the unit to the dedup queue which will trigger a call to fetch if
     * the queue is cleared or the timeout expires
     * @param tblNativeUnit for which to add the called to fetch on queue
     */
    public void generateCallbacksAndAddFetchRequest(TBLNativeUnit tblNativeUnit, TBLRecommendationRequestCallback tblRecommendationRequestCallback) {
        // Callbacks are attached to the unit's holder before the unit is handed to the fetch
        // manager's queue, so the holder carries them by the time the queue is processed.
        mTBLNativeUnitRequestsHolderManager.generateCallbacksForFetchRequest(tblNativeUnit, tblRecommendationRequestCallback);
        mTBLNativeFetchManager.addFetchRequest(tblNativeUnit);
    }

    /**
     * Sets the succes or failure callbacks and queues the fetch request
     * @param tblNativeUnit for which the request if fetched
     * @param tblFetchOnQueueResult which notifies the the result once fetch is performed or failed
     * @param uiHandler so that the time out runnable will be posted on the UI thread
     */
    public void setFetchOnQueueResultCallbackForUnit(TBLNativeUnit tblNativeUnit, TBLFetchOnQueueResult tblFetchOnQueueResult, Handler uiHandler) {
        // Stores the queue result callback first, so the timeout task read from the holder below
        // belongs to a holder that already has it.
        mTBLNativeUnitRequestsHolderManager.setFetchOnQueueResultCallbackForUnit(tblNativeUnit, tblFetchOnQueueResult);

        TBLNativeUnitRequestHolder tblRequestHolder = mTBLNativeUnitRequestsHolderManager.getRequestHolderForUnit(tblNativeUnit);

        // Without a holder no timeout is scheduled; otherwise the holder's task runs on the UI
        // handler after the fetch manager's dedup timeout.
        if (tblRequestHolder != null) {
            uiHandler.postDelayed(tblRequestHolder.getTimeOutRunnableTask(), mTBLNativeFetchManager.getDedupTimeoutMillis());
        }
    }

    /**
     * Checks whether the unit was registered in the dedup queue to know if a call to fetchOnQueue should be called right away or just queue the unit for for dedup
     * @param tblNativeUnit for which the dedup setting will be applied
     */
    public boolean isFetchQueueResultSetForUnit(TBLNativeUnit tblNativeUnit) {
        return mTBLNativeUnitRequestsHolderManager.isFetchQueueResultSetForUnit(tblNativeUnit);
    }

    /**
     * Will create a request holder for the inputted params and then will insert it to the request holder map with the unit as the key
     * @param tblNativeUnit which will be the key when inserting the request holder
     * @param tblRequestData which will be the data to create the placement/recommendation request with
     * @param nativeListener which will be notified on user interactions on the sdk side
     */
    public void createAndAddRequestHolderForUnit(TBLNativeUnit tblNativeUnit, TBLRequestData tblRequestData, TBLNativeListener nativeListener) {
        // The new holder starts with only request data and listener; the recommendations and
        // placement requests are filled in later by buildAndSendFirstBatchRecommendationsRequest.
        TBLNativeUnitRequestHolder tblNativeUnitRequestHolder = new TBLNativeUnitRequestHolder(tblRequestData, nativeListener);
        mTBLNativeUnitRequestsHolderManager.setRequestHolderForUnit(tblNativeUnit, tblNativeUnitRequestHolder);
    }

    public void setNativeListenerForUnit(TBLNativeUnit tblNativeUnit, TBLNativeListener tblNativeListener) {
        mTBLNativeUnitRequestsHolderManager.setNativeListenerForUnit(tblNativeUnit, tblNativeListener);
    }

    /**
     *
     * @param tblFetchOnQueueResult which will update the unit on the queue result of the fetch on dedup flow
     * @param tblNativeUnit on which the fetch on queue result was called
     * @param pageUrl which will be sent as a param for the fetch
     * @param sourceType which will be sent as a param for the fetch
     * @param placementName which will be sent as a param for the fetch
     * @param uiHandler which will be used to dispatch the runnables to run on the UI thread
     */
    public void handleManagedFetchFlow(TBLFetchOnQueueResult tblFetchOnQueueResult, TBLNativeUnit tblNativeUnit, String pageUrl, String sourceType, String placementName, Handler uiHandler) {
        // Runs before any check below, so the result callback and timeout are in place even when
        // the flow fails early or sends nothing.
        setFetchOnQueueResultCallbackForUnit(tblNativeUnit, tblFetchOnQueueResult, uiHandler);

        TBLNativeUnitRequestHolder tblRequestHolder = mTBLNativeUnitRequestsHolderManager.getRequestHolderForUnit(tblNativeUnit);

        // Fails fast only when a holder exists but its request data is not valid; with no holder
        // at all the flow continues and the send methods below do nothing.
        if (tblRequestHolder != null && !mTBLNativeUnitRequestsHolderManager.isRequestDataValidForUnit(tblNativeUnit)) {
            mTBLNativeUnitRequestsHolderManager.sendFailureCallbackDueToNoRequestData(tblNativeUnit);
            return;
        }

        // Checks the constructor publisher name, not the pageUrl argument, which is only used to
        // build a first-batch request.
        if (!TextUtils.isEmpty(mPublisherName) && mApplicationContext != null) {
            // Single execution case is where the request will always consist of only a first batch request
            boolean isSingleExecution = (tblRequestHolder != null) && (tblRequestHolder.getRequestData() != null) && tblRequestHolder.getRequestData().isShouldExecuteFirstBatchOnly();

            // Example: request data marked first-batch-only always goes to
            // buildAndSendFirstBatchRecommendationsRequest, even when the holder manager would
            // allow a next batch.
            if (!isSingleExecution && shouldPerformNextBatchRequestForUnit(tblNativeUnit)) {
                TBLLogger.d(TAG, "Fetching next batch");
                updateAndSendNextBatchRecommendationsRequest(tblNativeUnit, uiHandler);
            } else {
                buildAndSendFirstBatchRecommendationsRequest(pageUrl, sourceType, placementName, tblNativeUnit, uiHandler);
            }

            // Writes the holder read at the start back under the unit after the send has been
            // started.
            mTBLNativeUnitRequestsHolderManager.setRequestHolderForUnit(tblNativeUnit, tblRequestHolder);
        } else {
            TBLLogger.d(TAG, "Unable to fetchRecommendations, publisher name or application context is null");
        }
    }

    public void setRequestDataForUnit(TBLNativeUnit tblNativeUnit, TBLRequestData tblRequestData) {
        mTBLNativeUnitRequestsHolderManager.setRequestDataForUnit(tblNativeUnit, tblRequestData);
    }

    /**
     * Checks whether a next batch should be executed for the unit
     * @param tblNativeUnit to be check for executing the next batch
     * @return true if the next batch can be executed, false if the next batch can't be executed
     */
    public boolean shouldPerformNextBatchRequestForUnit(TBLNativeUnit tblNativeUnit) {
        return mTBLNativeUnitRequestsHolderManager.shouldPerformNextBatchRequestForUnit(tblNativeUnit);
    }

    /**
     * Gets the relevant fields from the holder and then starts the flow for building the first batch recommendation.
     * @param pageUrl which will be sent as a param on the placement request
     * @param sourceType which will be sent as a param on the placement request
     * @param placementName which will be sent as a param on the placement request and will also be used to get the data from the TBLRequestData object
     * @param tblNativeUnit to which the first batch request will be sent
     * @param uiHandler which will be fetched and send on the recommendations fetched listener
     */
    public void buildAndSendFirstBatchRecommendationsRequest(String pageUrl, String sourceType, String placementName, TBLNativeUnit tblNativeUnit, Handler uiHandler) {
        mTBLNativeUnitRequestsHolderManager.checkIfFirstFetchWasExecutedForUnit(tblNativeUnit);

        TBLNativeUnitRequestHolder tblRequestHolder = mTBLNativeUnitRequestsHolderManager.getRequestHolderForUnit(tblNativeUnit);

        if (tblRequestHolder != null) {
            TBLRequestData tblRequestData = tblRequestHolder.getRequestData();
            TBLRecommendationRequestCallback tblRecommendationRequestCallback = tblRequestHolder.getTBLRecommendationRequestCallback();
            // The placement request is built from the placement name and the unit's request data;
            // it becomes the only placement of the new request.
            TBLPlacementRequest firstBatchPlacementRequest = TBLRecommendationsRequestProducer.buildFirstBatchPlacementRequest(placementName, tblRequestData);
            // Both the caller's sourceType and the constructor's mApiKey are passed to the producer.
            TBLRecommendationsRequest recommendationsRequest = TBLRecommendationsRequestProducer.buildFirstBatchRequest(pageUrl,
                    sourceType, mApiKey, tblRequestData, mApplicationContext, mTBLNativeGlobalEPs, mTBLConfigManager);

            // Registering the placement guarantees onSuccessfulResponse has at least one placement
            // request to fall back to.
            recommendationsRequest.addPlacementRequest(firstBatchPlacementRequest, tblRecommendationRequestCallback);

            // Storing both requests on the holder is what
            // updateAndSendNextBatchRecommendationsRequest later reuses, so a first batch must
            // precede any next batch.
            tblRequestHolder.setRecommendationsRequest(recommendationsRequest);
            tblRequestHolder.setPlacementRequest(firstBatchPlacementRequest);
            mTBLNativeUnitRequestsHolderManager.setRequestHolderForUnit(tblNativeUnit, tblRequestHolder);
            // The sampled device-data event is sent only on first batches, never on next batches.
            sendDeviceDataEventToKibana(mPublisherName, mApiKey);
            // The request is sent only after the advertising id lookup reports back.
            addAdvertisingIdAndSendRequest(recommendationsRequest, tblRecommendationRequestCallback, mApplicationContext, tblNativeUnit, uiHandler);
        }
    }

    /**
     * Gets the relevant fields from the holder and then starts the flow for building the next batch recommendation.
     * @param tblNativeUnit to which the next batch request will be sent
     * @param uiHandler which will be fetched and send on the recommendations fetched listener
     */
    public void updateAndSendNextBatchRecommendationsRequest(TBLNativeUnit tblNativeUnit, Handler uiHandler) {
        // Precondition: a first batch has already stored the recommendations and placement
        // requests on this holder.
        TBLNativeUnitRequestHolder tblRequestHolder = mTBLNativeUnitRequestsHolderManager.getRequestHolderForUnit(tblNativeUnit);

        if (tblRequestHolder != null) {
            TBLRecommendationsRequest recommendationsRequest = tblRequestHolder.getRecommendationsRequest();
            TBLPlacementRequest placementRequest = tblRequestHolder.getPlacementRequest();
            TBLRecommendationRequestCallback tblRecommendationRequestCallback = tblRequestHolder.getTBLRecommendationRequestCallback();
            // Mutates the stored request in place, using the stored placement request's rec count,
            // rather than building a new request.
            TBLRecommendationsRequestProducer.updateRequestForNextBatch(recommendationsRequest, placementRequest.getRecCount(), mApplicationContext);
            // The same request object is sent again, now under a new request id assigned in
            // fetchRecommendations.
            addAdvertisingIdAndSendRequest(recommendationsRequest, tblRecommendationRequestCallback, mApplicationContext, tblNativeUnit, uiHandler);
        }
    }

    /**
     * This method performs the SDK fetch recommendations request, building the TBRecommendationsRequest requestData,
     * and performing the request GET body with all the appropriate params.
     *
     * @param recRequest the Recommendation request object
     * @param callback   request status result callback
     * @param uiHandler  for API monitor
     */
    private void fetchRecommendations(final TBLRecommendationsRequest recRequest, final TBLRecommendationRequestCallback callback, final TBLNativeUnit tblNativeUnit, final Handler uiHandler) {
        // With the kill switch on, the callback gets a failure and no request or request-map entry
        // is created.
        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(null)) {
            notifyRecommendationFailed(callback, new Throwable("INTERNAL_1"));
            TBLLogger.e(TAG, "fetchContent | INTERNAL_1");
            return;
        }
        // The shared map is created on first use and written back, so the user.opt_out value set
        // below persists in the global object for later requests.
        Map<String, String> apiParamsMap = mTBLNativeGlobalEPs.getApiParamsMap();
        if (apiParamsMap == null) {
            apiParamsMap = new HashMap<>();
        }
        // Example: limited ad tracking enabled gives user.opt_out=true, otherwise false; this
        // overwrites any configured value for that key.
        apiParamsMap.put("user.opt_out", mTBLAdvertisingIdInfo.isLimitedAdTrackingEnabled() ? "true" : "false");
        mTBLNativeGlobalEPs.setApiParamsMap(apiParamsMap);

        // Every key in the shared map, including user.opt_out, is copied into this request's api
        // params.
        for (String name : apiParamsMap.keySet()) {
            recRequest.putApiParam(name, apiParamsMap.get(name));
        }

        // A fresh random id per send; it keys the holder's requests map so the response can be
        // matched to this request.
        final String requestId = UUID.randomUUID().toString();

        TBLNativeUnitRequestHolder tblRequestHolder = mTBLNativeUnitRequestsHolderManager.getRequestHolderForUnit(tblNativeUnit);

        // Without a holder the send stops here and the callback is not notified.
        if (tblRequestHolder == null) {
            TBLLogger.d(TAG, "fetchRecommendations tblRequestHolder for tblNativeUnit is null");
            return;
        }

        // Must happen before performRequest, since onSuccessfulResponse looks the request up by
        // this id.
        tblRequestHolder.addRequestToRequestsMap(requestId, recRequest);

        // The request id is also part of the query params that are sent.
        Map<String, String> paramsMap = TBLRecommendationsRequestProducer.getFetchRecommendationsParams(recRequest, requestId, mTBLMonitorHelper);

        // The base URL comes from the global override value and the publisher from the
        // constructor, not from the caller's arguments.
        mTBLRecommendationsHandler.performRequest(mTBLNativeGlobalEPs.getOverrideBaseUrl(), mPublisherName, paramsMap,
                "recommendations.multiple-get", new TBLRecommendationsHandler.RecommendationsResponse() {
                    @Override
                    public void onResponse(HttpResponse response, String requestUrl) {
                        TBLLogger.d(TAG, "request url : " + requestUrl);
                        // The request URL reaches the monitor on both the success and error paths.
                        mTBLMonitorHelper.sendUrlToMonitor(uiHandler, requestUrl);

                        // Any exception while handling the body becomes a failure callback
                        // carrying the exception's message.
                        try {
                            onSuccessfulResponse(response.mMessage, requestId, callback, tblNativeUnit, uiHandler);
                        } catch (Exception e) {
                            notifyRecommendationFailed(callback, new Throwable(e.getMessage()));
                        }
                    }

                    @Override
                    public void onError(HttpError httpError, String requestUrl) {
                        mTBLMonitorHelper.sendUrlToMonitor(uiHandler, requestUrl);
                        // HTTP errors reach the callback as a Throwable built from the error's
                        // string form.
                        notifyRecommendationFailed(callback, new Throwable(httpError.toString()));
                    }

                });
    }

    /**
     * sending event (with a small random chance) to kibana
     *
     * @param publisherName publisher name
     * @param apiKey        api key of the publisher
     */
    private void sendDeviceDataEventToKibana(final String publisherName, final String apiKey){
        // Random number between 0 and 99, used to sample the event
        int shouldSend = new Random().nextInt(100);

        // Values 0 through 5 pass, so 6 of the 100 possible values, about a 6% chance per first
        // batch.
        if (shouldSend <= 5) {
            // Send the data to kibana on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Build the device data request
                    TBLKibanaDeviceDataRequest kibanaDeviceDataRequest = new TBLKibanaDeviceDataRequest(
                            "3.8.17", // SDK Version
                            String.valueOf(System.currentTimeMillis()),
                            publisherName, // pub name
                            apiKey, // API key
                            mTBLAdvertisingIdInfo, // advertising id
                            mApplicationContext, //context
                            mTBLNativeGlobalEPs, //native global eps
                            mTBLConfigManager // rc config data manager
                    );

                    // The JSON body is built and sent on the background thread, with the current
                    // time in milliseconds as the event time.
                    mTBLNetworkManager.getKibanaHandler().sendEvent(kibanaDeviceDataRequest.getJsonBody());
                }
            }).start();
        }
    }

    /**
     * the method handles the response retrieved from the SDK.
     *
     * @param response  the response retrieved from the SDK's recommendations Endpoint.
     * @param callback  the callback handling Success/failure of the request.
     * @param uiHandler the handler for posting himself on the ui thread with the API monitor.
     */
    private void onSuccessfulResponse(final String response, final String requestId, final TBLRecommendationRequestCallback callback, final TBLNativeUnit tblNativeUnit, final Handler uiHandler) {
        // If the unit's holder was removed, for example by clear(), the response is dropped and
        // the callback is not notified.
        TBLNativeUnitRequestHolder tblRequestHolder = mTBLNativeUnitRequestsHolderManager.getRequestHolderForUnit(tblNativeUnit);

        if (tblRequestHolder == null) {
            TBLLogger.d(TAG, "onSuccessfulResponse tblRequestHolder for tblNativeUnit is null");
            return;
        }

        // Finds the request sent under this id; a missing entry is reported to the callback as a
        // failure.
        final TBLRecommendationsRequest recommendationsRequest = tblRequestHolder.getRequestForId(requestId);

        if (recommendationsRequest == null) {
            TBLLogger.e(TAG, "TBRecommendationsRequest - requestId was not found");
            notifyRecommendationFailed(callback, new Throwable("TBRecommendationsRequest - requestId was not found"));
            return;
        }

        // Each id is consumed once, so a second response for the same id would fail with the
        // not-found error.
        tblRequestHolder.removeRequestFromRequestsMap(requestId);

        // The listener is read from the holder at response time, so a listener set or cleared
        // after sending is the one used.
        final TBLRecommendationsResponse tblRecommendationsResponse = new TBLTypeAdapterTBLRecommendationResponse()
                .deserializeTBRecommendationsResponse(mPublisherName, mApiKey, mTBLNativeGlobalEPs.getOverrideBaseUrl(), mOnClickIgnoreTimeMs, mTBLNativeGlobalEPs.getOverrideImageLoad(), tblRequestHolder.getNativeListener(), response);

        if (tblRecommendationsResponse == null) {
            TBLLogger.e(TAG, "Unable to deserialize TBRecommendationResponse");
            notifyRecommendationFailed(callback, new Throwable("Unable to deserialize TBRecommendationResponse"));
            return;
        }

        for (Map.Entry<String, TBLPlacement> entry : tblRecommendationsResponse.getPlacementsMap().entrySet()) {
            final TBLPlacement placementValue = entry.getValue();
            // Placement requests are looked up by the response's placement key.
            TBLPlacementRequest placementRequest = recommendationsRequest.getPlacementRequests().get(entry.getKey());

            // In case there is no placement request for this key, fall back to the first placement request
            if (placementRequest == null) {
                Collection<TBLPlacementRequest> tblPlacementRequests = recommendationsRequest.getPlacementRequests().values();
                // Safe only because a first batch always registers one placement request; with an
                // empty map this would throw and reach the failure path through the exception
                // handler in fetchRecommendations.
                placementRequest = tblPlacementRequests.iterator().next();
            }

            // Marks whether availability was reported for the placement
            boolean available = placementRequest.getAvailable();
            // The flag comes from the matched (or fallback) placement request, not from the
            // response.
            placementValue.setHasReportedAvailability(available);

            // Send the impression tracking pixels only for available placements
            if (available) {
                for (TBLRecommendationItem recommendationItem : placementValue.getItems()) {
                    Map<String, List<String>> trackingPixelMap = recommendationItem.getTrackingPixelMap();
                    // Items without a tracking map are skipped; for the rest, the list under key i
                    // is passed on as is, even when absent.
                    if (trackingPixelMap != null && !trackingPixelMap.isEmpty()) {
                        List<String> impressionPixels = trackingPixelMap.get("i");
                        mTBLNetworkManager.getPixelHandler().sendTrackingPixel(uiHandler, mTBLMonitorHelper, impressionPixels, "i");
                    }
                }
            }

            // Each placement gets its own next-batch request built from the request that produced
            // it, sharing the same callback.
            placementValue.setNextBatchRequest(recommendationsRequest.createNextBatchRequest(entry.getKey(), callback));
            placementValue.setName(entry.getKey());

            if (mTBLMonitorHelper.isSdkMonitorEnabled()) {
                // Posted to the UI thread because the Messenger wraps the placement's monitor
                // handler; both sends use the placement's request id.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Messenger messengerApiMonitor = new Messenger(placementValue.getApiMonitorHandler());
                        TBLMonitorManager tblMonitorManager = mTBLMonitorHelper.getSdkMonitorManager();
                        tblMonitorManager.sendApiReceived(placementValue.getRequestId(), placementValue.getName(), messengerApiMonitor);
                        tblMonitorManager.sendApiProperties(placementValue.getRequestId(), generateMonitorDebugParams(recommendationsRequest));
                    }
                });
            }
        }

        // Set after all placements are processed, and the callback runs last, so it sees fully
        // prepared placements.
        mTBLSessionHolder.setSessionId(tblRecommendationsResponse.getSessionId());
        callback.onRecommendationsFetched(tblRecommendationsResponse);
    }

    /**
     * Notifies the client with the "failure" outcome, if its callback is not null.
     *
     * @param callback the callback to be notified.
     */
    private void notifyRecommendationFailed(TBLRecommendationRequestCallback callback, Throwable cause) {
        // A null callback means failures are dropped silently.
        if (callback != null) {
            callback.onRecommendationsFailed(cause);
        }
    }

    private HashMap<String, String> generateMonitorDebugParams(final TBLRecommendationsRequest request) {
        // The request's query parameters plus publisher; the put replaces any publisher value
        // already present.
        HashMap<String, String> params = request.generateQueryParameters();
        params.put("publisher", mPublisherName);
        return params;
    }

    public void setOnClickIgnoreTimeMs(int onClickIgnoreTimeMs) {
        // Not validated; applies only to responses deserialized after this call.
        mOnClickIgnoreTimeMs = onClickIgnoreTimeMs;
    }

    /**
     * Retrieves the advertising id, sets it as the device id of the request and then fetches recommendations
     * @param tblRecommendationsRequest Request to fetch recommendations
     * @param tblRecommendationRequestCallback Callback result for success or failure of the fetch
     * @param applicationContext Context needed to get an advertisement Id
     */
    private void addAdvertisingIdAndSendRequest(final TBLRecommendationsRequest tblRecommendationsRequest, final TBLRecommendationRequestCallback tblRecommendationRequestCallback, final Context applicationContext, final TBLNativeUnit tblNativeUnit, final Handler uiHandler) {
        // Both outcomes send the request; when no id is available the request keeps whatever
        // device id it already had.
        mTBLAdvertisingIdInfo.updateAdvertisingIdAsync(applicationContext,
                new TBLAdvertisingIdInfo.AdvertisingIdCallback() {
                    @Override
                    public void onIdRetrieved(String uid) {
                        final String userId = uid;
                        // The retrieved id becomes the device id before params are built, so it is
                        // included in the sent request.
                        tblRecommendationsRequest.setDeviceId(userId);
                        fetchRecommendations(tblRecommendationsRequest, tblRecommendationRequestCallback, tblNativeUnit, uiHandler);
                    }

                    @Override
                    public void onIdUnavailable() {
                        fetchRecommendations(tblRecommendationsRequest, tblRecommendationRequestCallback, tblNativeUnit, uiHandler);
                    }
                });
    }

    /**
     * Initialize TBLNativeGlobalEPs with the native related extra property keys.
     */
    private void initializeNativeExtraProperties() {

        // AllowNonOrganicClickOverrideProp
        mTBLNativeGlobalEPs.setShouldAllowNonOrganicClickOverride(
                mTBLConfigManager.getConfigValue(
                        "allowNonOrganicClickOverride",
                        mTBLNativeGlobalEPs.getShouldAllowNonOrganicClickOverride()
                ));

        // IsEnabledRawDataResponseProp
        mTBLNativeGlobalEPs.setIsEnabledRawDataResponse(
                mTBLConfigManager.getConfigValue(
                        "enabledRawDataResponse",
                        mTBLNativeGlobalEPs.getIsEnabledRawDataResponse()
                ));

        // IsEnabledFullRawDataResponseProp
        mTBLNativeGlobalEPs.setIsEnabledFullRawDataResponse(
                mTBLConfigManager.getConfigValue(
                        "enableFullRawDataResponse",
                        mTBLNativeGlobalEPs.getIsEnabledFullRawDataResponse()
                ));

        // UseHttpProp
        mTBLNativeGlobalEPs.setUseHttpProp(
                mTBLConfigManager.getConfigValue(
                        "useHttp",
                        mTBLNativeGlobalEPs.getUseHttpProp()
                ));

        // ForceClickOnPackageProp
        mTBLNativeGlobalEPs.setForceClickOnPackage(
                mTBLConfigManager.getConfigValue(
                        TBLPropertyResolver.resolve(TBLExtraProperty.FEATURE_FORCE_CLICK_ON_APP),
                        mTBLNativeGlobalEPs.getForceClickOnPackage()
                ));

        // OverrideImageLoad
        mTBLNativeGlobalEPs.setOverrideImageLoad(
                mTBLConfigManager.getConfigValue(
                        TBLPropertyResolver.resolve(TBLExtraProperty.OVERRIDE_IMAGE_LOAD),
                        mTBLNativeGlobalEPs.getOverrideImageLoad()
                ));

        // OverrideBaseUrl
        mTBLNativeGlobalEPs.setAndValidateBaseUrl(
                mTBLConfigManager.getConfigValue(
                        TBLPropertyResolver.resolve(TBLExtraProperty.HOST_NAME),
                        mTBLNativeGlobalEPs.getOverrideBaseUrl()
                ));

        // ApiParamsMap
        String apiParams = mTBLConfigManager.getConfigValue(
                "apiParams",
                null
        );

        // The default is null, so a missing or empty apiParams config leaves any existing api
        // params map untouched.
        if (!TextUtils.isEmpty(apiParams)) {
            // The parsed map is copied into a new HashMap before storing, so the later
            // user.opt_out put in fetchRecommendations changes the stored copy, not the map
            // returned by getApiParams.
            Map<String, String> apiParamsMap = mTBLNativeGlobalEPs.getApiParams(apiParams);
            Map<String, String> additionalApiParams = new HashMap<>();
            additionalApiParams.putAll(apiParamsMap);
            // Replaces the whole api params map in the global object instead of merging with one
            // already there.
            mTBLNativeGlobalEPs.setApiParamsMap(additionalApiParams);
        }

        // DisableLocationCollection
        mTBLNativeGlobalEPs.setDisableLocationCollection(
                mTBLConfigManager.getConfigValue(
                        TBLPropertyResolver.resolve(TBLExtraProperty.DISABLE_LOCATION_COLLECTION),
                        mTBLNativeGlobalEPs.getDisableLocationCollection()
                ));
    }

    /**
     * Sets the default value of the fetch queue policy according to the inputted queue policy type.
     *
     * @param queuePolicyType of the type string which will define the behaviour of the fetch queue policy
     */
    public void setFetchQueuePolicy(String queuePolicyType) {
        // Only the fetch manager's policy changes; requests already queued are not touched here.
        mTBLNativeFetchManager.setFetchQueuePolicy(queuePolicyType);
    }

    /**
     * Clears the native listener of the given unit
     */
    public void clearNativeUnitListener(TBLNativeUnit tblNativeUnit) {
        TBLLogger.d(TAG, mPublisherName + ", clear() called ");
        // Only the listener is cleared; the unit's holder and any queued fetch stay in place.
        mTBLNativeUnitRequestsHolderManager.clearNativeListenerForUnit(tblNativeUnit);
    }

    void setTaboolaNativeFetchManagerMock(TBLNativeFetchManager taboolaNativeFetchManager) {
        // Replaces the fetch manager built in the constructor; later queue, removal, policy and
        // timeout calls use the replacement.
        mTBLNativeFetchManager = taboolaNativeFetchManager;
    }

    /**
     * Clears any data/listeners that can lead to memory leak
     */
    public void clear() {
        // Clears every unit's holder, so responses arriving afterwards are dropped in
        // onSuccessfulResponse.
        if (mTBLNativeUnitRequestsHolderManager != null) {
            mTBLNativeUnitRequestsHolderManager.clear();
        }
    }

    /**
     * Removes the inputted tblNativeUnit from the fetch queue
     * @param tblNativeUnit which will be removed from the queue
     */
    public void removeRequestFromNativeFetchQueue(TBLNativeUnit tblNativeUnit) {
        // Affects only the fetch queue; the unit's holder and any in-flight request remain.
        mTBLNativeFetchManager.removeRequestFromQueue(tblNativeUnit);
    }
}
