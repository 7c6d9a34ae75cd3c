/*
 * Wraps a TBLNativeUnitInternal and a shared TBLNativePageNetworkOrchestrator to give a publisher
 * one native unit. Construction loads remote config for the publisher, initializes the internal
 * unit with the API key, starts the SDK monitor when its app is installed, and registers a request
 * holder with the orchestrator. Fetches never run directly: fetchRecommendations queues a request
 * through the orchestrator, which later calls managedFetch with the page URL, source type and
 * placement name stored on this unit. Most setters are guarded by isInitialized, which becomes
 * false for good once clear() drops the internal unit, so guarded calls after clear() only log.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.TBLUnit;
import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.blicasso.Blicasso;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.tblnative.native_global_components.cleaner.TBLNativeCleaner;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLMonitorUtils;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * TBLNativeUnit is a unit built on top of {@link TBLNativeUnitInternal} that
 * provides most methods of {@link TBLNativeUnitInternal} and gives the following properties:
 * <ul>
 * <li> Executes recommendation calls.
 * </li>
 * </ul>
 * This unit holds fields in it's representing request data and a placement data,
 * which are encapsulated inside a {@link TBLNativeUnitRequestHolder} inside {@link TBLNativePageNetworkOrchestrator}.
 */
public class TBLNativeUnit implements TBLUnit {

    public static final String TAG = "TBLNativeUnit";

    /**
     * Set in the constructor and nulled by clear(). isInitialized treats null as not initialized,
     * so clear() and the guarded setters do nothing afterward.
     */
    private TBLNativeUnitInternal mTBLNativeUnitInternal;
    private Handler mUiHandler;
    private final TBLNativePageNetworkOrchestrator mTBLNativePageNetworkOrchestrator;
    private String mSourceType, mPageUrl, mPlacementName;
    private final Context mApplicationContext;
    private final TBLMonitorHelper mTBLMonitorHelper;

    private TBLNativeListener mTBLNativeListener;

    /**
     * Wall-clock milliseconds of the last managedFetch call. It is package-visible, so other
     * classes in this package can read it.
     */
    long mLastExecuteTimeForAnalytics;

    TBLNativeUnit(@NonNull TBLNativeListener listener,
                  @NonNull TBLNetworkManager networkManager,
                  @NonNull TBLConfigManager configManager,
                  @NonNull TBLMonitorHelper monitorHelper,
                  @NonNull TBLPublisherInfo tblPublisherInfo,
                  @NonNull TBLAdvertisingIdInfo advertisingIdInfo,
                  @NonNull TBLRequestData requestData,
                  @NonNull TBLNativePageNetworkOrchestrator orchestrator) {

        final String pubName = tblPublisherInfo.getPublisherName();

        // prepareConfigData
        mTBLNativeListener = listener;
        // Remote config is requested for this publisher before the internal unit exists, and the
        // same name becomes the internal unit's publisher name.
        configManager.setConfigDataFromRemoteWithPublisher(pubName);

        // first init of TBLNativeUnitInternal
        mTBLNativeUnitInternal = new TBLNativeUnitInternal(networkManager, configManager,
                monitorHelper, pubName, advertisingIdInfo);
        mTBLNativeUnitInternal.setTBLNativeListener(listener);
        // init(apiKey) reuses the publisher name passed to the constructor above. A non-empty
        // name, together with a non-null application context, is what makes isInitialized return
        // true.
        mTBLNativeUnitInternal.init(tblPublisherInfo.getApiKey());
        mUiHandler = new Handler(Looper.getMainLooper());
        mTBLMonitorHelper = monitorHelper;
        mApplicationContext = TBLTaboolaContextManager.getInstance().getApplicationContext();
        // Starts the monitor only when its app is installed. clear() stops it again through the
        // same helper.
        handleEnablingSdkMonitor(mApplicationContext, monitorHelper);

        mTBLNativePageNetworkOrchestrator = orchestrator;
        // Registers this unit with the orchestrator together with its request data and listener.
        // setRequestData, setTBLNativeListener, fetchRecommendations, managedFetch and clear all
        // refer back to this registration by passing this.
        mTBLNativePageNetworkOrchestrator.createAndAddRequestHolderForUnit(this, requestData, listener);
    }

    public boolean isInitialized() {
        // True only while the internal unit exists and itself reports a non-empty publisher name
        // and an application context.
        return mTBLNativeUnitInternal != null && mTBLNativeUnitInternal.isInitialized();
    }

    /**
     * Handle attribution logic and dialog.
     *
     * @param context Should be an Activity context
     */
    public void handleAttributionClick(Context context) {
        if (!isInitialized()) {
            TBLLogger.d(TAG, "Unable to handleAttributionClick, tblNativeUnitInternal is null");
            return;
        }

        mTBLNativeUnitInternal.handleAttributionClick(context);
    }

    /**
     * @param extraProperties - optional parameter that can fine tune the result of the recommendations
     */
    public TBLNativeUnitInternal setUnitExtraProperties(Map<String, String> extraProperties) {
        if (!isInitialized()) {
            TBLLogger.d(TAG, "Unable to setUnitExtraProperties, tblNativeUnitInternal is null");
            // Returns the internal unit even when not initialized, and after clear() that value is
            // null.
            return mTBLNativeUnitInternal;
        }
        return mTBLNativeUnitInternal.setUnitExtraProperties(extraProperties);
    }

    HashMap<String, String> getUnrecognizedExtraProperties() {
        if (!isInitialized()) {
            TBLLogger.d(TAG, "Unable to get UnrecognizedExtraProperties, tblNativeUnitInternal is null");
            // A fresh empty map, so callers can iterate without a null check. Changes made to it
            // are not kept anywhere.
            return new HashMap<>();
        }
        return mTBLNativeUnitInternal.getUnrecognizedExtraProperties();
    }

    /**
     * Call for setting the request data.
     * When setting new request data, it needs to be able to communicate changes to the network orchestrator,
     * therefore a call to the orchestrator is made.
     *
     * @param requestData is used to hold request data for ads fetches
     */
    public void setRequestData(TBLRequestData requestData) {
        // Unlike most setters on this class, this one is not guarded by isInitialized.
        mTBLNativePageNetworkOrchestrator.setRequestDataForUnit(this, requestData);
    }

    /**
     * <p>
     * Native fetch of ads for this placement.</br>
     * The method will return {@link TBLRecommendationsResponse}
     *
     * </p>
     *
     * @param callback to handle ads fetch response
     */
    public void fetchRecommendations(@NonNull TBLRecommendationRequestCallback callback) {
        // While the orchestrator still holds a queue-release callback for this unit, a second
        // request is dropped. Only a log line is written, and the given callback is never invoked.
        if(mTBLNativePageNetworkOrchestrator.isFetchQueueResultSetForUnit(this)) {
            TBLLogger.d(TAG, "This Unit is already waiting for a fetch. Not asking another fetch.");
        } else {
            // Wraps the callback and adds a fetch request to the orchestrator's queue. The network
            // work happens later, when the queue reaches this unit through managedFetch.
            mTBLNativePageNetworkOrchestrator.generateCallbacksAndAddFetchRequest(this, callback);
        }
    }

    /**
     * Executes a managed fetch of recommendation.
     * It is used to attach the fetch to the FetchQueue.
     * The FetchQueue launches this method for all of the connected Units, one by one,
     * to build the batch request.
     *
     * Type of batch request (first or next) is decided by the TBLNativePageNetworkOrchestrator in the handleManagedFetchFlow method.
     *
     * @param fetchOnQueueResult callback. Whenever a fetch is finished it needs to release the next fetch
     * so this callback is required.
     */
    void managedFetch(@NonNull TBLFetchOnQueueResult fetchOnQueueResult) {
        // Stamped before handing off, so it records when the queue started this unit, not when
        // results came back.
        mLastExecuteTimeForAnalytics = System.currentTimeMillis();
        // Page URL, source type and placement name are read at this moment, so their setters must
        // run before the queue reaches this unit. Any of them never set is passed as null.
        mTBLNativePageNetworkOrchestrator.handleManagedFetchFlow(fetchOnQueueResult, this,
                mPageUrl, mSourceType, mPlacementName, mUiHandler);
    }

    /**
     * Sets the click ignorable range in Milliseconds
     *
     * @param onClickIgnoreTimeMs - number of ms in range
     */
    public TBLNativeUnit setOnClickIgnoreTimeMs(int onClickIgnoreTimeMs) {
        if (!isInitialized()) {
            TBLLogger.d(TAG, "Unable to setOnClickIgnoreTimeMs, tblNativeUnitInternal is null");
            return this;
        }
        // The ignore time goes to the orchestrator without this unit as an argument, so it is not
        // stored per unit.
        mTBLNativePageNetworkOrchestrator.setOnClickIgnoreTimeMs(onClickIgnoreTimeMs);
        return this;
    }

    /**
     * Sets a default image placeholder to be shown until the actual image is loaded
     *
     * @param placeholder - Drawable resource
     */
    public TBLNativeUnit setImagePlaceholder(Drawable placeholder) {
        // Sets the default placeholder on the shared Blicasso instance. It is therefore not
        // limited to this unit and applies whether or not the unit is initialized.
        Blicasso.getInstance().setDefaultPlaceHolder(placeholder);
        return this;
    }

    public void setSourceType(String sourceType) {
        mSourceType = sourceType;
    }

    /**
     * Pass the page URL if different from the default page url.
     * For example: If your page url is the referrer of an iFrame you can use this method to pass it as a request parameter
     *
     * @param pageUrl - custom page url
     */
    public void setPageUrl(String pageUrl) {
        mPageUrl = pageUrl;
    }

    public void setPlacementName(String placementName) {
        mPlacementName = placementName;
    }

    public String getPlacementName() {
        return mPlacementName;
    }

    /**
     * Sets a listener to be triggered on network result and configuration finished
     *
     * @param listener - Listener to be triggered once configuration is finished and on fetch result
     */
    public void setTBLNativeListener(@NonNull TBLNativeListener listener) {
        mTBLNativeListener = listener;
        // Replaces both this unit's own copy, which reportEventToListener uses, and the
        // orchestrator's copy for this unit.
        mTBLNativePageNetworkOrchestrator.setNativeListenerForUnit(this, listener);
    }

    TBLNativeListener getTBLNativeListener() {
        return mTBLNativeListener;
    }

    TBLNativeUnitInternal getNativeUnitInternal() {
        return mTBLNativeUnitInternal;
    }

    @Override
    public void clear() {
        if (!isInitialized()) {
            TBLLogger.d(TAG, "Unable to clear, tblNativeUnitInternal is null");
            return;
        }
        // The internal unit is cleared and dropped first, which makes isInitialized false. A
        // second clear() therefore returns at the guard above.
        mTBLNativeUnitInternal.clear();
        mTBLNativeUnitInternal = null;

        // Detaches the listener and withdraws any queued fetch for this unit from the
        // orchestrator.
        mTBLNativePageNetworkOrchestrator.clearNativeUnitListener(this);
        mTBLNativePageNetworkOrchestrator.removeRequestFromNativeFetchQueue(this);

        if (mUiHandler != null) {
            // A null token removes every pending callback and message on this handler.
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }

        // This is a static call, so the cleared extra properties are not scoped to this unit.
        TBLNativeCleaner.clearNativeGlobalExtraProperties();

        mTBLMonitorHelper.stop(mApplicationContext);
    }

    public void reportEventToListener(int eventId, @Nullable String eventMessage) {
        // Skips the event when no listener is set on this unit.
        if(mTBLNativeListener != null) {
            mTBLNativeListener.onEvent(eventId, eventMessage);
        }
    }

    /**
     * Handle enabling sdk monitor.
     *
     * @param context       calling context
     * @param monitorHelper TBLMonitorHelper instance
     */
    private void handleEnablingSdkMonitor(Context context, TBLMonitorHelper monitorHelper) {
        // Enable SdkMonitor if the monitor application is installed on the device
        if (TBLMonitorUtils.isSdkMonitorInstalled(context)) {
            if (mUiHandler == null) {
                mUiHandler = new Handler(Looper.getMainLooper());
            }
            // Builds the SDK details JSON from the context with a fixed SDK label and hands it to
            // the monitor as it starts. Without the monitor app installed, nothing is started.
            String sdkDetails = TBLSdkDetailsHelper.createSdkJsonString(context, null,
                    "Taboola Android SDK - API", false);
            monitorHelper.start(context, sdkDetails);
        }
    }
}
