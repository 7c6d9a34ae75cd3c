/*
 * Connects a publisher's own list of content cells to Taboola home page units, so that chosen
 * cells can be swapped with recommendations and clicks, visibility and swap results are reported.
 * The constructor subscribes to the home page config and asks for remote config; when the config
 * is ready, initHomePage runs once and builds the session, the units, a duplication aggregator and
 * a data provider listener. From then on, shouldSwapItemInSection is called for each cell, and the
 * integer mHomePageStatus (-1 until config arrives) decides whether cells are ignored, only
 * tracked by position, or swapped. Calls made too early, fetchContent and attach, are remembered
 * and replayed by handlePostInitLogic. clear must be called last to release listeners, handlers
 * and units.
 */
package com.cyratra.android.homepage;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratra.android.TBLDebugSettings;
import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLHomePageListener;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.tblnative.TBLNativePage;
import com.cyratra.android.tblnative.TBLRecommendationItem;
import com.cyratra.android.tblnative.TBLRecommendationRequestCallback;
import com.cyratra.android.tblnative.TBLRecommendationsResponse;
import com.cyratra.android.tblnative.TBLRequestData;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLViewLoadingAnimationUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TBLHomePage extends TBLNativePage {

    private static final String TAG = TBLHomePage.class.getSimpleName();
    /**
     * Placement name for the zero-item request that createSession sends to obtain a session id; it
     * is also the placement passed to the events helper.
     */
    private static final String HOME_PAGE_SESSION_CREATOR_PLACEMENT = "HomePageSessionCreatorPlacement";

    public static final String SOURCE_TYPE_HOME = "home";

    private final TBLHomePageConfig mTBLHomePageConfig;
    /**
     * Weak, so holding a parent that attach received before the feature was enabled does not keep
     * that view alive; handlePostInitLogic reads it later.
     */
    private WeakReference<ViewGroup> mPublisherViewGroup;
    /**
     * Saves the publisher's views before a swap so they can be reverted or hidden according to the
     * swap result.
     */
    private TBLHomePageViewsState mTBLHomePageViewsState;
    private TBLSessionHolder mTBLSessionHolder;
    private TBLHomePageDataProvider mTBLHomePageDataProvider;
    /**
     * Guards against onReady firing more than once, which would rebuild the units, sessions and
     * listeners a second time.
     */
    private boolean mTBLHomePageConfigOnReadyWasCalled = false;

    // Used to hold all the editable position of each unit inside the ViewGroup and unit name that doesn't have data yet
    private final ConcurrentHashMap<String, ArrayList<Integer>> mWaitingForUpdates = new ConcurrentHashMap<>();
    private BaseViewGroupHandler mViewGroupHandler;
    private TBLNativeListener mTBLNativeListener;
    /**
     * Set by fetchContent when the status is below 2, so that handlePostInitLogic can repeat the
     * fetch once initialization has finished.
     */
    private boolean mWasFetchContentCalledBeforeStatusReceived = false;

    // Used to maintain position and unit with their own data
    private final HashMap<Integer, String> mAbsolutePositionToUnitName = new HashMap<>();

    // Used to get immediate access to tblHomePageUnit
    private final HashMap<String, TBLHomePageUnit> mUnitNameToHomePageUnit = new HashMap<>();

    private TBLHomePageListener mTBLHomePageListener;
    /**
     * -1 until config supplies a value; the code treats below 1 as disabled, 1 as position
     * tracking without swapping, and 2 as full swapping with events.
     */
    private int mHomePageStatus = -1;
    private DuplicationAggregator mDuplicationAggregator;
    private HomePageEventsHelper mHomePageEventsHelper;
    private final TBLOnHomePageConfigListener mTblHomePageConfigListener;
    private TBLHomePageDataProvider.OnGlobalDataProviderListener mOnGlobalDataProviderListener;
    private boolean mIsActive;
    /**
     * Receives callbacks from the view group handler; each one maps an absolute position to its
     * unit through mAbsolutePositionToUnitName, then to the item through mUnitNameToHomePageUnit.
     */
    private OnActionListener mOnActionListener = new OnActionListener() {
        @Override
        public boolean onItemClick(View clickedView, int position) {
            // Clicks are handled from status 1 up, so positions recorded in tracking-only mode
            // still produce click trackers; returning false lets the caller handle the click
            // itself.
            if (mHomePageStatus >= 1) {
                String unitName = mAbsolutePositionToUnitName.get(position);
                if (TextUtils.isEmpty(unitName)) {
                    TBLLogger.d(TAG, "Unable to send click BI because this position doesn't have proper unitName");
                    return false;
                }

                TBLHomePageUnit tblHomePageUnit = mUnitNameToHomePageUnit.get(unitName);
                if (tblHomePageUnit == null) {
                    TBLLogger.d(TAG, "Unable to send click BI because no tblHomePageUnit exists");
                    return false;
                }

                TBLHomePageItem homePageItem = tblHomePageUnit.getHomePageItem(position);
                if (homePageItem != null) {
                    int relativePosition = homePageItem.getRelativePosition();
                    // The boolean passed to sendClickTracker records whether the item consumed the
                    // click; both outcomes are reported using the item's position relative to its
                    // unit.
                    if (homePageItem.handleClick(clickedView.getContext())) {
                        mHomePageEventsHelper.sendClickTracker(unitName, relativePosition, true);
                        TBLLogger.d(TAG, String.format("View clicked with placement - %s position - %s", unitName, position));
                        return true;
                    } else {
                        mHomePageEventsHelper.sendClickTracker(unitName, relativePosition, false);
                    }
                }
            }
            return false;
        }

        @Override
        public void onVisible(View visibleView, int position) {
            // Visibility is reported only at status 2, the only status in which items are swapped
            // in.
            if (mHomePageStatus == 2) {
                String unitName = mAbsolutePositionToUnitName.get(position);
                if (TextUtils.isEmpty(unitName)) {
                    TBLLogger.e(TAG, "Unable to send visible BI because this position doesn't have proper unitName");
                    return;
                }

                TBLHomePageUnit tblHomePageUnit = mUnitNameToHomePageUnit.get(unitName);
                if (tblHomePageUnit == null) {
                    TBLLogger.e(TAG, "Unable to send visible BI because no tblHomePageUnit exists");
                    return;
                }

                TBLHomePageItem homePageItem = tblHomePageUnit.getHomePageItem(position);
                if (homePageItem != null) {
                    homePageItem.notifyVisible();
                } else {
                    TBLLogger.e(TAG, "Unable to send visible BI because no tblHomePageItem exists");
                }
            }
        }

        @Override
        public void onError(String error) {
            notifyError(error, "UNKNOWN");
        }

        // Detach drops the config subscription; initializeViewGroupHandler subscribes again on the
        // next attach.
        @Override
        public void onDetach() {
            TBLLogger.d(TAG, "onDetach unsubscribeOnHomePageConfigListener");
            mTBLHomePageConfig.unsubscribeOnHomePageConfigListener(mTblHomePageConfigListener);
        }
    };

    private final TBLPublisherInfo mTBLPublisherInfo;
    private int mSwappedThumbnailFallbackImage;

    public TBLHomePage(@NonNull final TBLHomePageDataProvider tblHomePageDataProvider,
                       @NonNull final TBLHomePageConfig tblHomePageConfig,
                       @NonNull final TBLNetworkManager tblNetworkManager,
                       @NonNull final TBLConfigManager tblConfigManager,
                       @NonNull final TBLMonitorHelper tblMonitorHelper,
                       @NonNull final TBLAdvertisingIdInfo tblAdvertisingIdInfo,
                       @NonNull final TBLPublisherInfo tblPublisherInfo,
                       @NonNull final TBLHomePageSettings tblHomePageSettings,
                       @NonNull final TBLHomePageListener tblHomePageListener,
                       @NonNull final TBLSessionHolder tblSessionHolder) {
        super(tblNetworkManager, tblConfigManager, tblMonitorHelper, tblPublisherInfo, tblAdvertisingIdInfo, tblSessionHolder);
        mTBLPublisherInfo = tblPublisherInfo;
        setSourceType(tblHomePageSettings.getSourceType());
        setPageUrl(tblHomePageSettings.getPageUrl());
        mTBLHomePageListener = tblHomePageListener;
        mTBLHomePageConfig = tblHomePageConfig;
        // Fallback image id that is passed on to every performSwap call.
        mSwappedThumbnailFallbackImage = tblHomePageSettings.getSwappedThumbnailFallbackImage();
        mTBLHomePageViewsState = new TBLHomePageViewsState();
        mTBLSessionHolder = tblSessionHolder;

        // Every status change after setup comes through this listener; onError reports failure to
        // the publisher without initializing anything.
        mTblHomePageConfigListener = new TBLOnHomePageConfigListener() {
            @Override
            public void onReady() {
                // Even though it may receive onReady again after re-subscription in
                // initializeViewGroupHandler, initialization runs only the first time.
                if (!mTBLHomePageConfigOnReadyWasCalled) {
                    mTBLHomePageConfigOnReadyWasCalled = true;
                    initHomePage(tblHomePageConfig, tblPublisherInfo, tblHomePageDataProvider, tblConfigManager, tblHomePageSettings.getSectionNames());
                }
            }

            @Override
            public void onError(String errorMessage) {
                notifyHomePageStatus(false);
                TBLLogger.e(TAG, String.format("No swap config available errorMessage, %s", errorMessage));
            }

            @Override
            public void onHomePageFeatureStatusUpdated(int newStatus) {
                TBLLogger.e(TAG, String.format("HomePage received new HomePageStatus, %s", newStatus));
                // Only the field changes; units built for an earlier status are not rebuilt, so a
                // move to 2 after init leaves units that were created with request size 0.
                mHomePageStatus = newStatus;
            }

        };

        // Subscribing before the remote request means a config response cannot arrive without a
        // listener to receive it.
        tblHomePageConfig.subscribeOnHomePageConfigListener(mTblHomePageConfigListener);
        // Starts the remote config load whose result ends up in onReady or onError above.
        tblConfigManager.setConfigDataFromRemoteWithPublisher(tblPublisherInfo.getPublisherName());
    }

    /**
     * Runs once from onReady; everything it builds is skipped when the kill switch is on or the
     * status is not positive, and the publisher is told false.
     */
    private void initHomePage(@NonNull TBLHomePageConfig tblHomePageConfig,
                              @NonNull TBLPublisherInfo tblPublisherInfo,
                              @NonNull TBLHomePageDataProvider tblHomePageDataProvider,
                              @NonNull TBLConfigManager tblConfigManager,
                              String... sectionNames) {
        mHomePageStatus = tblHomePageConfig.getHomePageStatus();
        TBLLogger.d(TAG, String.format("Received home page status = %s", mHomePageStatus));
        // Cached in mIsActive so isActive reflects the decision taken at init, even if the status
        // changes later.
        mIsActive = isHomePageAllowedToWork();
        if (mIsActive) {
            createSession(tblPublisherInfo);
            // Must run before createAllHomePageUnits, because build() and
            // addListenersToHomePageUnits read mTBLNativeListener.
            registerHomePageListenerWithNativeEvents();
            // Assigned before the units are created, since createTBLHomePageUnit and the fallback
            // unit both receive mTBLHomePageDataProvider.
            mTBLHomePageDataProvider = tblHomePageDataProvider;
            mHomePageEventsHelper = new HomePageEventsHelper(tblPublisherInfo, tblConfigManager.getGlobalValue("configVariant", null), mTBLHomePageConfig);
            createAllHomePageUnits(sectionNames);
            addListenersToHomePageUnits();
            notifyHomePageStatus(true);
            // Created after notifyHomePageStatus, so anything the publisher does inside that
            // callback sees no aggregator, and addClickUrlForDuplicationCheck only logs.
            mDuplicationAggregator = new DuplicationAggregator(new DuplicationAggregator.DuplicationFoundListener() {
                @Override
                public void onDuplicationFound(String itemUnitName) {
                    // The null check covers callbacks that arrive after clear has set the
                    // aggregator to null.
                    if (mDuplicationAggregator != null) {
                        TBLHomePageUnit unitNameHomePageUnit = mUnitNameToHomePageUnit.get(itemUnitName);
                        if (unitNameHomePageUnit != null) {
                            unitNameHomePageUnit.sendDuplicationEvent(mTBLSessionHolder.getSessionId());
                        }
                    }
                }
            });

            mOnGlobalDataProviderListener = new TBLHomePageDataProvider.OnGlobalDataProviderListener() {
                @Override
                public void onNewDataArrived(String unitName, List<TBLRecommendationItem> tblRecommendations, String sessionId) {
                    // Both success and failure release the cells waiting on this unit, so a failed
                    // fetch does not leave them waiting forever.
                    updateWaitingCells(unitName);
                    if (tblRecommendations != null) {
                        for (int index = 0; index < tblRecommendations.size(); index++) {
                            TBLRecommendationItem tblRecommendationItem = tblRecommendations.get(index);
                            if (tblRecommendationItem != null) {
                                if (mDuplicationAggregator != null) {
                                    // Every recommendation URL is registered against its unit, so
                                    // a match with a publisher URL leads back to that unit in
                                    // onDuplicationFound.
                                    mDuplicationAggregator.addRecommendationClickUrlForDuplicationCheck(tblRecommendationItem.getUrl(),
                                            unitName);
                                } else {
                                    TBLLogger.d(TAG, String.format("Unable to add Taboola click url for duplication on unit %s, mDuplicationAggregator is null", unitName));
                                }
                            } else {
                                TBLLogger.w(TAG, String.format("Unable to check tblRecommendationItem for duplication on unit %s, tblRecommendationItem is null", unitName));
                            }
                        }
                    }
                }

                @Override
                public void onFailedToRetrieveNewData(String unitName) {
                    updateWaitingCells(unitName);
                }
            };
            mTBLHomePageDataProvider.addOnGlobalDataProviderListener(mOnGlobalDataProviderListener);
            // Must come last, because a replayed fetchContent needs the units, the aggregator and
            // the data provider listener to exist.
            handlePostInitLogic();

        } else {
            notifyHomePageStatus(false);
        }
    }

    private void handlePostInitLogic() {
        // Replays a fetchContent that arrived before the status reached 2; the flag is not reset
        // here.
        if (mHomePageStatus == 2 && mWasFetchContentCalledBeforeStatusReceived) {
            fetchContent();
        }

        // Attaches a parent that attach stored while disabled, but only when no handler exists and
        // the weak reference still holds the view.
        if (mHomePageStatus >= 1 && mViewGroupHandler == null && mPublisherViewGroup != null && mPublisherViewGroup.get() != null) {
            initializeViewGroupHandler(mPublisherViewGroup.get());
        }
    }

    /**
     * Passes null to the kill-switch check; the feature works only when that check is false and
     * the status is 1 or 2.
     */
    private boolean isHomePageAllowedToWork() {
        boolean isKillSwitchEnabled = Taboola.getTaboolaImpl().isKillSwitchEnabled(null);
        return !isKillSwitchEnabled && mHomePageStatus > 0;
    }

    private void notifyHomePageStatus(boolean isSuccess) {
        if (mTBLHomePageListener != null) {
            mTBLHomePageListener.onHomePageStatusChanged(isSuccess);
        } else {
            TBLLogger.d(TAG, "Trying to notifyHomePageStatus publisher but listener is null");
        }
    }

    private void notifyError(String errorMessage, String errorCode) {
        if (mTBLHomePageListener != null) {
            mTBLHomePageListener.onHomePageError(errorMessage, errorCode);
        } else {
            TBLLogger.d(TAG, "Trying to notifyError publisher but listener is null");
        }
    }


    /**
     * Every section name gets a unit in the map; a configured unit is built only at status 2 when
     * the section is present in the config, and every other case gets a unit with request size 0.
     */
    private void createAllHomePageUnits(String[] sectionNames) {
        for (String currentSectionName : sectionNames) {
            TBLHomePageUnit tblHomePageUnit = null;
            if (mHomePageStatus == 2) {
                JSONObject fullSwapConfig = mTBLHomePageConfig.getAllUnitsList();
                if (fullSwapConfig != null) {
                    // Section names are keys of the all-units JSON, e.g. config {"top":{...}} with
                    // sections ["top","side"] builds a sized unit for "top" and a size-0 unit for
                    // "side".
                    JSONObject homePageFullSwapConfig = fullSwapConfig.optJSONObject(currentSectionName);
                    if (homePageFullSwapConfig != null) {
                        String region = homePageFullSwapConfig.optString("region", "");
                        // Request size is the number of valid request positions in that section's
                        // config, e.g. three valid positions give a unit that requests three
                        // items.
                        int unitRequestSize = TBLHomePageConfigUtil.getValidRequestPositionList(homePageFullSwapConfig).size();
                        tblHomePageUnit = createTBLHomePageUnit(currentSectionName, unitRequestSize, mHomePageEventsHelper);
                        // The native unit is built for the section's region, or for an empty
                        // string when the config has none, and gets the native listener created
                        // earlier in init.
                        tblHomePageUnit.setTBLNativeUnit(build(region, mTBLPublisherInfo, null, mTBLNativeListener));
                    } else {
                        TBLLogger.d(TAG, String.format("This section %s not found on config, config sections are: %s", currentSectionName,
                                getAllUnitsNamesPrettify(mTBLHomePageConfig.getAllUnitsList())));
                    }
                }
            }

            if (tblHomePageUnit == null) {
                tblHomePageUnit = new TBLHomePageUnit(mTBLHomePageDataProvider, mTBLPublisherInfo, mHomePageEventsHelper, currentSectionName, 0, mPageViewId);
            }

            // A repeated section name replaces the earlier unit under the same key.
            mUnitNameToHomePageUnit.put(currentSectionName, tblHomePageUnit);
        }
    }

    /**
     * Joins the JSON keys into a bracketed list for logging, e.g. keys "a" and "b" give "[a, b]"
     * and no keys give "[]".
     */
    private String getAllUnitsNamesPrettify(JSONObject allUnitsList) {
        StringBuilder allUnitsStringBuilder = new StringBuilder();
        allUnitsStringBuilder.append("[");
        Iterator allUnitsKeys = allUnitsList.keys();
        while (allUnitsKeys.hasNext()) {
            allUnitsStringBuilder.append(allUnitsKeys.next());
            if (allUnitsKeys.hasNext()) {
                allUnitsStringBuilder.append(", ");
            }
        }
        allUnitsStringBuilder.append("]");
        return allUnitsStringBuilder.toString();
    }

    private void createSession(TBLPublisherInfo tblPublisherInfo) {
        TBLLogger.d(TAG, "Creating session for HomePage");
        // A request for zero recommendations, sent only to obtain a session id that is stored in
        // mTBLSessionHolder and used by swap and duplication events.
        build(HOME_PAGE_SESSION_CREATOR_PLACEMENT,
                tblPublisherInfo,
                new TBLRequestData().setRecCount(0).setViewId(mPageViewId),
                null).fetchRecommendations(new TBLRecommendationRequestCallback() {
            @Override
            public void onRecommendationsFetched(TBLRecommendationsResponse tblRecommendationsResponse) {
                mTBLSessionHolder.setSessionId(tblRecommendationsResponse.getSessionId());
                mHomePageEventsHelper.setNativeResponseInfo(tblRecommendationsResponse, HOME_PAGE_SESSION_CREATOR_PLACEMENT);
                // Events queued before the session existed are sent now that the response info is
                // set.
                mHomePageEventsHelper.executeAllWaitingHomePageEvents();

                // The home page init event is sent only when the home page is fully enabled.
                if (mHomePageStatus == 2) {
                    mHomePageEventsHelper.sendHomePageInitEvent(tblRecommendationsResponse, mPageViewId, HOME_PAGE_SESSION_CREATOR_PLACEMENT);
                }
            }

            @Override
            public void onRecommendationsFailed(Throwable throwable) {
                TBLLogger.e(TAG, "Failed to created session for HomePage");
            }
        });
    }

    private void registerHomePageListenerWithNativeEvents() {
        // Publisher clicks go to the home page listener when one is set, and fall back to the
        // default TBLNativeListener handling otherwise.
        mTBLNativeListener = new TBLNativeListener() {
            @Override
            public boolean onItemClick(String placementName, String itemId, String url, boolean isOrganic, String clickId) {
                if (mTBLHomePageListener != null) {
                    return mTBLHomePageListener.onHomePageItemClick(placementName, itemId, url, isOrganic, clickId);
                } else {
                    return super.onItemClick(placementName, itemId, url, isOrganic, clickId);
                }
            }

            @Override
            public void onImageLoadFailed(Uri imageUrl, Exception e) {
                super.onImageLoadFailed(imageUrl, e);
            }
        };
    }

    /**
     * Used to update Taboola cells which didn't receive data in the first time. We should update them with new data and update the
     * mWaitingForUpdates
     * */
    private void updateWaitingCells(String unitName) {

        // No handler means nothing to refresh, and the entry is kept; with a handler, the saved
        // positions are passed on and the key is removed so they are refreshed only once.
        if (mViewGroupHandler != null && mWaitingForUpdates.size() > 0 && mWaitingForUpdates.containsKey(unitName)) {
            TBLLogger.d(TAG, String.format("updateWaitingItemsForSwap, unit \"%s\"", unitName));
            mViewGroupHandler.updateWaitingItemsForSwap(mWaitingForUpdates.get(unitName));
            mWaitingForUpdates.remove(unitName);
        }
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Applies to units that already exist; called before initHomePage it has no effect because the
     * map is still empty.
     */
    public void setTargetType(@NonNull String targetType) {
        for (Map.Entry<String, TBLHomePageUnit> unitIdToHomePageUnit : mUnitNameToHomePageUnit.entrySet()) {
            TBLHomePageUnit tblHomePageUnit = unitIdToHomePageUnit.getValue();
            if (tblHomePageUnit != null) {
                TBLLogger.d(TAG, String.format("setTargetType for placement = %s", unitIdToHomePageUnit.getKey()));
                tblHomePageUnit.setTargetType(targetType);
            }
        }
    }

    public void setUnifiedId(@NonNull String unifiedId) {
        for (Map.Entry<String, TBLHomePageUnit> unitIdToHomePageUnit : mUnitNameToHomePageUnit.entrySet()) {
            TBLHomePageUnit tblHomePageUnit = unitIdToHomePageUnit.getValue();
            if (tblHomePageUnit != null) {
                TBLLogger.d(TAG, String.format("setUnifiedId for placement = %s", unitIdToHomePageUnit.getKey()));
                tblHomePageUnit.setUnifiedId(unifiedId);
            }
        }
    }

    /**
     * Fetches content for every home page unit and refreshes the cells in the viewport.
     * If the home page isn't fully enabled yet, the call is remembered and repeated after initialization.
     */
    public void fetchContent() {

        // Covers both a disabled feature and a config that has not arrived; the flag makes
        // handlePostInitLogic repeat the call once the status reaches 2.
        if (mHomePageStatus < 2) {
            TBLLogger.d(TAG, String.format("Can't fetch content, Home page is disabled or not fully initialized. (HomePageStatus = %s)", mHomePageStatus));
            mWasFetchContentCalledBeforeStatusReceived = true;
            return;
        }

        if (mDuplicationAggregator != null) {
            // Cleared before the new fetch, so URLs from earlier results do not count as
            // duplicates of the new ones.
            mDuplicationAggregator.clearData();
        }

        for (Map.Entry<String, TBLHomePageUnit> unitIdToHomePageUnit : mUnitNameToHomePageUnit.entrySet()) {
            TBLHomePageUnit value = unitIdToHomePageUnit.getValue();
            if (value != null) {
                TBLLogger.d(TAG, String.format("fetchContent for placement = %s", unitIdToHomePageUnit.getKey()));
                value.fetchContent();
            }
        }

        if (mViewGroupHandler != null) {
            // Redraws visible cells so they ask shouldSwapItemInSection again with the newly
            // fetched data.
            mViewGroupHandler.refreshUIInViewport();
        }
    }

    public void shouldSendAvailable() {
        // Skipped below status 2 or when the provider has not been set or has been cleared.
        if (mHomePageStatus < 2 || mTBLHomePageDataProvider == null) {
            TBLLogger.d(TAG, "Unable to shouldSendAvailable, mHomePageDataProvider is null");
            return;
        }

        mTBLHomePageDataProvider.shouldSendAvailable();
    }

    @Override
    public void clear() {
        // Removing the global listener first keeps late data callbacks from touching cells or the
        // aggregator while the rest is torn down.
        if (mTBLHomePageDataProvider != null) {
            mTBLHomePageDataProvider.removeOnGlobalDataProviderListener(mOnGlobalDataProviderListener);
            mTBLHomePageDataProvider = null;
        }

        if (mViewGroupHandler != null) {
            mViewGroupHandler.clear();
            mViewGroupHandler = null;
        }

        if (mTBLHomePageConfig != null) {
            mTBLHomePageConfig.unsubscribeOnHomePageConfigListener(mTblHomePageConfigListener);
        }

        if (mDuplicationAggregator != null) {
            mDuplicationAggregator.clear();
            mDuplicationAggregator = null;
        }

        // Units are cleared one by one before the map is emptied below, while they can still be
        // reached.
        for (final Map.Entry<String, TBLHomePageUnit> stringTaboolaHomePageUnitEntry : mUnitNameToHomePageUnit.entrySet()) {
            TBLHomePageUnit unit = stringTaboolaHomePageUnitEntry.getValue();
            unit.clear();
        }

        mTBLNativeListener = null;
        mTBLHomePageListener = null;
        mOnActionListener = null;
        mAbsolutePositionToUnitName.clear();
        mUnitNameToHomePageUnit.clear();
        mTBLHomePageViewsState.clear();

        // Runs last so the base class is torn down only after every home page resource built on it
        // has been released.
        super.clear();
    }

    /**
     * Also re-applies the listeners to every existing unit, so a replacement listener reaches
     * units that were created earlier.
     */
    public void setTBLHomePageListener(TBLHomePageListener tblHomePageListener) {
        mTBLHomePageListener = tblHomePageListener;
        addListenersToHomePageUnits();
    }

    private void addListenersToHomePageUnits() {
        for (final Map.Entry<String, TBLHomePageUnit> stringTaboolaHomePageUnitEntry : mUnitNameToHomePageUnit.entrySet()) {
            TBLHomePageUnit unit = stringTaboolaHomePageUnitEntry.getValue();
            unit.setTBLNativeListener(mTBLNativeListener);
            unit.setTBLHomePageListener(mTBLHomePageListener);
        }
    }

    /**
     * Below status 1 (including the -1 before config arrives) the parent is stored and
     * handlePostInitLogic attaches it later; from status 1 up the handler is created at once.
     */
    public void attach(@NonNull ViewGroup parent) {
        if (mHomePageStatus < 1) {
            mPublisherViewGroup = new WeakReference<>(parent);
            TBLLogger.i(TAG, "Feature HomePage ISN'T ENABLED, setup canceled");
            return;
        }

        initializeViewGroupHandler(parent);
    }

    /**
     * Only a RecyclerView gets a handler; any other ViewGroup is logged and left without one, so
     * clicks, visibility and cell refreshes are not tracked.
     */
    private void initializeViewGroupHandler(ViewGroup parent) {
        if (parent instanceof RecyclerView) {
            mViewGroupHandler = new RecyclerViewHandler((RecyclerView) parent, mOnActionListener);
        } else {
            TBLLogger.d(TAG, "This ViewGroup isn't supported yet");
        }

        TBLLogger.d(TAG, "attach subscribeOnHomePageConfigListener");
        // Re-subscribes to the config, which the handler's onDetach removed; the once-only flag
        // stops onReady from initializing again.
        mTBLHomePageConfig.subscribeOnHomePageConfigListener(mTblHomePageConfigListener);
    }

    /**
     * Registers a publisher URL; a duplicate found against recommendation URLs triggers
     * onDuplicationFound for the matching unit.
     */
    public void addClickUrlForDuplicationCheck(String url) {
        if (mHomePageStatus < 1) {
            TBLLogger.i(TAG, "Feature HomePage ISN'T ENABLED, addClickUrlForDuplicationCheck canceled");
            return;
        }

        if (mDuplicationAggregator != null) {
            mDuplicationAggregator.addPublisherClickUrlForDuplicationCheck(url);
        } else {
            TBLLogger.d(TAG, "Unable to add publisher click url for duplication check, DuplicationAggregator is null");
        }
    }

    /**
     * Called for each publisher cell as it binds; returns true only when the cell now shows, or
     * will show, Taboola content, and the caller should draw the publisher content when it returns
     * false.
     */
    public boolean shouldSwapItemInSection(
            int absolutePosition,
            String publisherUnitName,
            @NonNull View itemView,
            TextView publisherTitleView,
            TextView publisherDescriptionView,
            ImageView publisherThumbnailView,
            AdditionalViews publisherAdditionalViews) {

        TBLLogger.i(TAG, String.format("swap attempt for placement = %s, position = %s", publisherUnitName, absolutePosition));
        // Loading animation and debug overlay from an earlier bind of this recycled view are
        // removed before any decision is made.
        TBLViewLoadingAnimationUtil.removeLoadingAnimation(itemView);
        TBLDebugSettings.removeOverlayForSwappedHomePageItem(itemView, mTBLMonitorHelper);
        boolean isSwapped;
        switch (mHomePageStatus) {

            case -1:
            case 0:
                TBLLogger.i(TAG, String.format("Feature HomePage ISN'T ENABLED, swap canceled for unit= %s, position= %s", publisherUnitName, absolutePosition));
                isSwapped = false;
                break;

            // Tracking mode: the position-to-unit mapping is recorded so clicks can be attributed,
            // but the cell is never swapped.
            case 1:

                // Only positions are tracked here, no swap is performed.
                TBLHomePageUnit tblHomePageUnit = mUnitNameToHomePageUnit.get(publisherUnitName);
                if (tblHomePageUnit != null) {
                    updatePositions(tblHomePageUnit, publisherUnitName, absolutePosition);
                } else {
                    TBLLogger.d(TAG, "Failed to swap tblHomePageUnit is null");
                }

                isSwapped = false;
                break;

            case 2:

                // Publisher text and image are wiped before the swap decision; when no swap
                // happens, revertViewsState and the caller's own binding are what restore the
                // cell.
                clearAllViewElements(publisherTitleView, publisherDescriptionView, publisherThumbnailView);
                tblHomePageUnit = mUnitNameToHomePageUnit.get(publisherUnitName);
                if (tblHomePageUnit != null) {
                    updatePositions(tblHomePageUnit, publisherUnitName, absolutePosition);

                    // Whether this position is swapped at all comes from the unit and the config;
                    // positions not selected are reverted to their saved state.
                    if (tblHomePageUnit.shouldPositionBeSwapped(mTBLHomePageConfig, absolutePosition)) {
                        TBLHomePageItem homePageItem = tblHomePageUnit.getHomePageItem(absolutePosition);

                        if (homePageItem != null) {
                            // The views are saved before performSwap changes them, so status 0 in
                            // handleSwapStatus can revert them.
                            mTBLHomePageViewsState.handleSavingViewsState(itemView, publisherTitleView, publisherDescriptionView, publisherThumbnailView,
                                    mTBLMonitorHelper);
                            TBLSwapResult tblSwapResult = homePageItem.performSwap(itemView, publisherTitleView, publisherDescriptionView,
                                    publisherThumbnailView, publisherUnitName, absolutePosition, mTBLHomePageConfig, mSwappedThumbnailFallbackImage);
                            // Any result other than 1 sends an event with value 0 first; the
                            // result-specific event is sent afterwards by handleSwapStatus.
                            if (tblSwapResult.getSwapStatus() != 1) {
                                mHomePageEventsHelper.sendSwapEvent(Integer.valueOf(0),
                                        mTBLSessionHolder.getSessionId(),
                                        tblHomePageUnit.getRequestId(), mPageViewId);
                            }

                            // The overlay shows the position relative to the unit's start, e.g.
                            // start 5 and absolute position 8 show 3.
                            TBLDebugSettings.addOverlayForSwappedHomePageItem(tblSwapResult, publisherUnitName, absolutePosition - tblHomePageUnit.getStartPositionIndex(),
                                    itemView, mTBLMonitorHelper);
                            isSwapped = handleSwapStatus(absolutePosition, publisherUnitName, itemView, publisherTitleView,
                                    publisherDescriptionView, publisherThumbnailView, tblSwapResult, tblHomePageUnit.getRequestId());

                        } else {
                            TBLLogger.d(TAG, String.format
                                    ("Unable to retrieve HomePageItem for absolute position %s, unit \"%s\", swap is canceled",
                                            absolutePosition, publisherUnitName));
                            isSwapped = false;
                        }
                    } else {
                        mTBLHomePageViewsState.revertViewsState(itemView);
                        isSwapped = false;
                    }
                } else {
                    TBLLogger.d(TAG, String.format("Failed to swap tblHomePageUnit is null for position %s, unit \"%s\"", absolutePosition,
                            publisherUnitName));
                    isSwapped = false;
                }
                break;

            default:
                isSwapped = false;
        }

        return isSwapped;

    }

    /**
     * Status 0 reverts the views and reports the error code; status 1 leaves the cell waiting for
     * data and returns true; status 2 reports the swap. Both 1 and 2 hide the publisher views that
     * were not swapped.
     */
    private boolean handleSwapStatus(int absolutePosition, String publisherUnitName, @NonNull View itemView, TextView publisherTitleView,
                                     TextView publisherDescriptionView, ImageView publisherThumbnailView, TBLSwapResult tblSwapResult, String requestId) {
        switch (tblSwapResult.getSwapStatus()) {
            case 0:
                mTBLHomePageViewsState.revertViewsState(itemView);
                mHomePageEventsHelper.sendSwapEvent(Integer.valueOf(2), tblSwapResult.getErrorCode(), mTBLSessionHolder.getSessionId(),
                        requestId,
                        mPageViewId);
                return false;

            case 1:
                // Recorded so that updateWaitingCells can redraw this cell when its unit's data
                // arrives or fails.
                savePositionForFutureUpdates(publisherUnitName, absolutePosition);
                mTBLHomePageViewsState.hideUnswappableViews(itemView, publisherTitleView, publisherDescriptionView, publisherThumbnailView, mTBLMonitorHelper);
                return true;

            case 2:
                mTBLHomePageViewsState.hideUnswappableViews(itemView, publisherTitleView, publisherDescriptionView, publisherThumbnailView, mTBLMonitorHelper);
                mHomePageEventsHelper.sendSwapEvent(Integer.valueOf(1), mTBLSessionHolder.getSessionId(), requestId,
                        mPageViewId);
                return true;

            default:
                return false;
        }
    }

    /**
     * The first position reported for a unit becomes its start index, e.g. a unit seen at 5 and
     * then 8 keeps start 5 while both positions map to it.
     */
    private void updatePositions(TBLHomePageUnit tblHomePageUnit, String publisherUnitName, int absolutePosition) {
        if (!mAbsolutePositionToUnitName.containsKey(absolutePosition)) {
            mAbsolutePositionToUnitName.put(absolutePosition, publisherUnitName);
            if (tblHomePageUnit.getStartPositionIndex() == null) {
                tblHomePageUnit.setStartPositionIndex(absolutePosition);
            }
        }
    }

    /**
     * Despite the parameter name, it receives the absolute position from shouldSwapItemInSection;
     * positions for one unit collect in one list until updateWaitingCells consumes it.
     */
    private void savePositionForFutureUpdates(String publisherUnitName, int cellRelativePosition) {
        if (mWaitingForUpdates.containsKey(publisherUnitName)) {
            TBLLogger.d(TAG, String.format("savePositionForFutureUpdates, add new position %s of unit \"%s\"", cellRelativePosition, publisherUnitName));
            mWaitingForUpdates.get(publisherUnitName).add(cellRelativePosition);
        } else {
            ArrayList<Integer> positions = new ArrayList<>();
            positions.add(cellRelativePosition);
            TBLLogger.d(TAG, String.format("savePositionForFutureUpdates, position %s of unit \"%s\"", cellRelativePosition, publisherUnitName));
            mWaitingForUpdates.put(publisherUnitName, positions);
        }
    }

    private TBLHomePageUnit createTBLHomePageUnit(String requestName, int requestSize, HomePageEventsHelper tblHomePageEventsHelper) {
        return new TBLHomePageUnit(mTBLHomePageDataProvider, mTBLPublisherInfo, tblHomePageEventsHelper, requestName, requestSize, mPageViewId);
    }

    private void clearAllViewElements(TextView publisherTitleView, TextView publisherDescriptionView,
                                      ImageView publisherThumbnailView) {
        // Each view is optional; only the non-null ones are cleared.
        if (publisherTitleView != null) {
            publisherTitleView.setText("");
        }

        if (publisherDescriptionView != null) {
            publisherDescriptionView.setText("");
        }

        if (publisherThumbnailView != null) {
            publisherThumbnailView.setImageBitmap(null);
        }
    }
}
