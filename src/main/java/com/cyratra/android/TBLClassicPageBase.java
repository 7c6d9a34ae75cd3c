/*
 * Keeps page-level settings for a group of content units, pushes them into each unit it builds,
 * and runs refresh, fetch and reset across the units it has created. Each builder method creates a
 * TBLClassicUnit or a subtype with the page's shared managers. addUnitToPage then runs
 * configureUnit, which copies only the settings that were actually set, and stores a SoftReference
 * to the unit in the inherited mCreatedWidgets list. Setters therefore affect only units built
 * after they are called. Explore More and banner units take the same build path but are skipped by
 * page-wide actions; the single Explore More unit is kept in a field, loaded by initExploreMore
 * and shown at most once by showExploreMore.
 */
package com.cyratra.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.cyratra.android.demand_view.TBLDemandViewManager;
import com.cyratra.android.explore_more.ExploreMoreBottomSheetDialogFragment;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.configuration.TBLPropertyResolver;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.requests.kusto.TBLExploreMoreMobileKustoReport;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLClassicBannerListener;
import com.cyratra.android.listeners.TBLClassicListener;
import com.cyratra.android.listeners.TBLExploreMoreClassicListener;
import com.cyratra.android.listeners.TBLStoriesListener;
import com.cyratra.android.plugins.TBLExternalPluginLoader;
import com.cyratra.android.stories.TBLStoriesUnit;
import com.cyratra.android.tblweb.TBLWebViewPreloader;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import kotlin.Unit;

/**
 * Abstract with a package-private constructor, so pages are created only through subclasses inside
 * this package.
 */
public abstract class TBLClassicPageBase extends TBLPage {

    @NonNull
    private final static String TAG = TBLClassicPage.class.getSimpleName();
    /**
     * Both messages reach the publisher only through exploreMoreDidReceiveError, from
     * initExploreMore and showExploreMore.
     */
    private static final String EXPLORE_MORE_NOT_LOADED_ERROR_MESSAGE = "ExploreMore not loaded";
    private static final String EXPLORE_MORE_WAS_OPENED_ERROR_MESSAGE = "ExploreMore was already opened";
    private String mPageUrl;
    private String mPageType;
    /**
     * The boxed progress-bar fields stay null until a setter runs; configureUnit skips null
     * values, so units keep their own defaults for anything the page never set.
     */
    private Boolean mProgressBarEnabled = null;
    private Integer mProgressColor = null;
    private Float mProgressBarDuration = null;
    private String mOptionalWidgetStyle;
    /**
     * Unlike the other boxed settings, this one is passed to every unit even while still null.
     */
    private Boolean mAutoResizeHeight = null;
    private String mMediatedVia;
    private String mUserId;
    /**
     * The defaults "mix" and "auto" reach every unit unless replaced, and an empty string counts
     * as unset in configureUnit, so it cannot clear them.
     */
    private String mTargetType = "mix";
    private String mPageId = "auto";
    /**
     * The initial true is only the fallback for the config lookup in the constructor; when false,
     * refreshPage and fetchAllUnitsContent assign a new page view id before touching any unit.
     */
    private boolean mShouldKeepViewId = true;
    /**
     * Read at configure and refresh time, so changing it affects only later calls, not units
     * already configured.
     */
    private boolean mRequireDistinctViewIdsOnUnits = false;
    private String mPublisher;
    private String mTag;
    private TBLPublisherInfo mTBLPublisherInfo;
    /**
     * Holds extra properties whose keys match neither handled TBLExtraProperty case; the map lives
     * for the whole page, accumulates across calls and is handed to every unit configured
     * afterwards.
     */
    private HashMap<String, String> mUnrecognizedExtraProperties;
    private TBLClassicFetchManager mTBLClassicFetchManager;
    private TBLSessionHolder mTBLSessionHolder;
    private TBLDemandViewManager mTBLDemandViewManager;
    /**
     * The only final collaborator; it holds no page state and receives the flags and view id as
     * arguments on each call.
     */
    private final ClassicPageCommonFunctionality mClassicPageCommonFunctionality;
    private TBLARAHandler mTBLARAHandler;
    private TBLABTestAllocator mTBLABTestAllocator;
    private TBLWebViewPreloader mTBLWebViewPreloader;
    private TBLExternalPluginLoader mTBLExternalPluginLoader;

    /**
     * Null until the first initExploreMore call; after that the same instance is reused, so a page
     * has at most one Explore More unit.
     */
    private TBLClassicExploreMoreUnit mTBLExploreMoreClassicUnit;

    /**
     * Stores the shared managers that every unit built by this page receives; the superclass keeps
     * the network, config, advertising id and monitor helpers.
     */
    TBLClassicPageBase(@NonNull TBLNetworkManager tblNetworkManager,
                       @NonNull TBLConfigManager tblConfigManager,
                       @NonNull TBLPublisherInfo tblPublisherInfo,
                       @NonNull TBLAdvertisingIdInfo tblAdvertisingIdInfo,
                       @Nullable TBLMonitorHelper tblMonitorHelper,
                       @NonNull TBLSessionHolder tblSessionHolder,
                       @NonNull TBLDemandViewManager tblDemandViewManager,
                       @NonNull TBLARAHandler tblaraHandler,
                       @NonNull TBLABTestAllocator tblabTestAllocator,
                       @NonNull TBLWebViewPreloader tblWebViewPreloader,
                       @NonNull TBLExternalPluginLoader tblExternalPluginLoader) {
        super(tblNetworkManager, tblConfigManager, tblAdvertisingIdInfo, tblMonitorHelper);

        mTBLPublisherInfo = tblPublisherInfo;
        mUnrecognizedExtraProperties = new HashMap<>();

        // A value found in the config manager replaces the true default, so view-id behaviour can
        // change before any setter is called.
        mShouldKeepViewId = mTBLConfigManager.getConfigValue(TBLPropertyResolver.resolve(TBLExtraProperty.KEEP_VIEW_ID), mShouldKeepViewId);

        // One fetch manager per page, passed to every unit built here, so their fetches go through
        // the same queue and dedup timeout.
        mTBLClassicFetchManager = new TBLClassicFetchManager(tblConfigManager, tblNetworkManager);
        mTBLSessionHolder = tblSessionHolder;

        mTBLDemandViewManager = tblDemandViewManager;

        mClassicPageCommonFunctionality = new ClassicPageCommonFunctionality();

        mTBLARAHandler = tblaraHandler;

        mTBLABTestAllocator = tblabTestAllocator;

        mTBLWebViewPreloader = tblWebViewPreloader;

        mTBLExternalPluginLoader = tblExternalPluginLoader;
    }


    @Deprecated
    public void refreshPage() {
        // Logs before the view-id check so the call is recorded even if no unit is refreshed.
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicPage.class.getSimpleName() + "refreshPage()");
        // The new id is assigned once before the loop, so every refreshed unit receives the same
        // mPageViewId.
        if (!mShouldKeepViewId) {
            assignNewViewId();
        }
        // Entries whose unit has been garbage collected return null and are skipped; they are not
        // removed from the list.
        for (SoftReference<TBLUnit> softReference : mCreatedWidgets) {
            if (softReference != null) {
                TBLUnit tblUnit = softReference.get();
                // Explore More and banner units are excluded here, so a page refresh never reloads
                // them.
                if (tblUnit != null && shouldExecutePageActionForUnit(tblUnit)) {
                    mClassicPageCommonFunctionality.callRefreshOnUnit(tblUnit, mRequireDistinctViewIdsOnUnits, mPageViewId);
                }
            }
        }
    }

    /**
     * Iterates the units added to the page and fetches content on each of them,
     * skipping Explore More and banner units.
     */
    public void fetchAllUnitsContent() {
        // Same view-id step as refreshPage, so all units fetched in this pass share one new id.
        if (!mShouldKeepViewId) {
            assignNewViewId();
        }
        for (SoftReference<TBLUnit> softReference : mCreatedWidgets) {
            if (softReference != null) {
                TBLUnit tblUnit = softReference.get();
                if (tblUnit != null && shouldExecutePageActionForUnit(tblUnit)) {
                    mClassicPageCommonFunctionality.callFetchContentOnUnit(tblUnit);
                }
            }
        }
    }

    /**
     * Unlike refresh and fetch, reset never assigns a new view id, so units keep the current page
     * view id.
     */
    public void resetPage() {
        for (SoftReference<TBLUnit> softReference : mCreatedWidgets) {
            if (softReference != null) {
                TBLUnit tblUnit = softReference.get();
                if (tblUnit != null && shouldExecutePageActionForUnit(tblUnit)) {
                    mClassicPageCommonFunctionality.callResetOnUnit(tblUnit);
                }
            }
        }
    }

    /**
     * Takes effect at the next configureUnit or refreshPage call; units already configured keep
     * the view id they were given.
     */
    public void requireDistinctViewIdsOnUnits(boolean requireDistinctViewIdsOnUnits) {
        mRequireDistinctViewIdsOnUnits = requireDistinctViewIdsOnUnits;
    }

    /**
     * Returns the inherited field, which may change after refreshPage or fetchAllUnitsContent when
     * view ids are not kept.
     */
    public String getPageViewId() {
        return mPageViewId;
    }

    /**
     * Returns the live fetch manager shared by this page's units.
     */
    @NonNull
    public TBLClassicFetchManager getFetchQueue() {
        return mTBLClassicFetchManager;
    }

    /**
     * Sets the dedup timeout, in milliseconds, of the page's fetch queue.
     *
     * @param serialFetchTimeout duration in milliseconds
     */
    public void setSerialFetchTimeout(long serialFetchTimeout) {
        // Goes straight to the shared fetch manager, so it also affects units already built.
        mTBLClassicFetchManager.setDedupTimeoutMillis(serialFetchTimeout);
    }

    /**
     * Like the other setters here, this only stores the value and returns this for chaining; units
     * receive it when configureUnit runs.
     */
    public TBLClassicPageBase setPageUrl(@NonNull String pageUrl) {
        mPageUrl = pageUrl;

        return this;
    }

    public TBLClassicPageBase setPageType(@NonNull String pageType) {
        mPageType = pageType;

        return this;
    }

    /**
     * Stored boxed, so a page that never calls this leaves units with their own progress-bar
     * defaults.
     */
    public TBLClassicPageBase setProgressBarEnabled(boolean progressBarEnabled) {
        mProgressBarEnabled = progressBarEnabled;

        return this;
    }

    public TBLClassicPageBase setProgressBarColor(@ColorInt int progressColor) {
        mProgressColor = progressColor;

        return this;
    }

    public TBLClassicPageBase setProgressBarDuration(float progressBarDuration) {
        mProgressBarDuration = progressBarDuration;

        return this;
    }

    public TBLClassicPageBase setOptionalWidgetStyle(@NonNull String optionalWidgetStyle) {
        mOptionalWidgetStyle = optionalWidgetStyle;

        return this;
    }

    public TBLClassicPageBase setAutoResizeHeight(boolean autoResizeHeight) {
        mAutoResizeHeight = autoResizeHeight;

        return this;
    }

    public TBLClassicPageBase setMediatedVia(@NonNull String mediatedVia) {
        mMediatedVia = mediatedVia;

        return this;
    }

    public TBLClassicPageBase setUserId(@NonNull String userId) {
        mUserId = userId;

        return this;
    }

    public TBLClassicPageBase setTargetType(@NonNull String targetType) {
        mTargetType = targetType;

        return this;
    }

    public TBLClassicPageBase setPageId(@NonNull String pageId) {
        mPageId = pageId;

        return this;
    }

    public TBLClassicPageBase setPageExtraProperties(HashMap<String, String> extraProperties) {
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicPage.class.getSimpleName() + "setPageExtraProperties() - extraProperties = "+extraProperties);
        // A null or empty map returns without changing anything.
        if (extraProperties == null || extraProperties.isEmpty()) {
            return this;
        }

        String extraPropertyKey, extraPropertyValue;
        for (String extraPropertyKeyStr : extraProperties.keySet()) {
            extraPropertyKey = extraPropertyKeyStr;
            extraPropertyValue = extraProperties.get(extraPropertyKeyStr);
            switch (TBLExtraProperty.getExtraProperty(extraPropertyKey)) {
                case KEEP_VIEW_ID:
                    // The parsed value is only the fallback passed to getConfigValue;
                    // Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1"
                    // parse to false.
                    mShouldKeepViewId = mTBLConfigManager.getConfigValue(extraPropertyKey, Boolean.parseBoolean(extraPropertyValue));
                    // Writes the result back to the config manager, so later lookups of this key
                    // see the same value.
                    mTBLConfigManager.set(extraPropertyKey, mShouldKeepViewId);
                    break;
                case SET_FETCH_POLICY:
                    // Only "0" and "1" are converted through FetchPolicy.covertFetchPolicy; for
                    // example "2" skips conversion, leaves setFetchPolicy null and falls through
                    // to getConfigValue with the raw value as fallback.
                    String setFetchPolicy = (extraPropertyValue.equals("0") || extraPropertyValue.equals("1")) ? FetchPolicy.covertFetchPolicy(Integer.parseInt(extraPropertyValue)) : null;
                    if (setFetchPolicy == null) {
                        setFetchPolicy = mTBLConfigManager.getConfigValue(extraPropertyKey, extraPropertyValue);
                    }
                    // The chosen policy goes both to the config manager and to the shared fetch
                    // queue, so units already built are also affected.
                    mTBLConfigManager.set(extraPropertyKey, setFetchPolicy);
                    mTBLClassicFetchManager.setFetchQueuePolicy(setFetchPolicy);
                    break;
                default:
                    // A repeated key overwrites the earlier value; these properties reach only
                    // units configured after this call.
                    mUnrecognizedExtraProperties.put(extraPropertyKeyStr, extraPropertyValue);
                    break;
            }
        }

        return this;
    }

    @NonNull
    HashMap<String, String> getUnrecognizedExtraProperties() {
        return mUnrecognizedExtraProperties;
    }

    public TBLClassicPageBase setPublisher(@NonNull String publisher) {
        mPublisher = publisher;

        return this;
    }

    public TBLClassicPageBase setTag(@NonNull String tag) {
        mTag = tag;

        return this;
    }

    /**
     * Build new Stories Unit object and add it to the current page.
     *
     * @param context   Reference to widget's parent context
     * @param placement Target placement to display on every widget of the page
     * @param mode      Target mode to display on every widget of the page
     * @param callback  Listener of the stories unit
     * @return New {@link TBLStoriesUnit} object
     */
    public TBLStoriesUnit buildStoriesUnit(@NonNull Context context,
                                           @NonNull String placement,
                                           @Nullable String mode,
                                           @Nullable TBLStoriesListener callback) {
        // The stories unit is created first and then wired to a new classic unit by
        // addStoriesUnitToPage.
        TBLStoriesUnit storiesUnit = new TBLStoriesUnit(context, callback);
        addStoriesUnitToPage(context, storiesUnit, placement, mode, callback);

        return storiesUnit;
    }

    /**
     * A method used to add Stories specific configurations on a TBLClassicUnit.
     *
     * @param context       Reference to widget's parent context
     * @param storiesUnit   TBLStoriesUnit to be configured and added to the page.
     * @param placement     Target placement to display on every widget of the page
     * @param mode          Target mode to display on every widget of the page
     * @param callback      Listener of the stories unit
     */
    public void addStoriesUnitToPage(@NonNull Context context,
                                     @NonNull TBLStoriesUnit storiesUnit,
                                     @NonNull String placement,
                                     @Nullable String mode,
                                     @Nullable TBLStoriesListener callback){

        //check that the stories unit isn't null, then proceed
        if (storiesUnit == null){
            // Logs and returns without building anything when no stories unit is given.
            TBLLogger.e(TAG, "Error adding Stories Unit to Page, internal ClassicUnit is null.");
            return;
        }

        //check for callback
        if (callback == null) {
            // A null listener is logged but not fatal; the unit is still built and added.
            TBLLogger.e(TAG, "Notice, tblStoriesListener is null..");
        } else {
            storiesUnit.setTBLStoriesListener(callback);
        }

        // The stories listener doubles as the classic unit's callback, and a fresh classic unit is
        // built on each call.
        TBLClassicUnit storiesClassicUnit = new TBLClassicUnit(context,
                mTBLClassicFetchManager,
                callback,
                mTBLNetworkManager,
                mTBLConfigManager,
                mTBLPublisherInfo,
                mTBLAdvertisingIdInfo,
                mTBLMonitorHelper,
                mTBLSessionHolder,
                mTBLDemandViewManager,
                mTBLARAHandler,
                mTBLABTestAllocator,
                mTBLWebViewPreloader,
                false,
                mTBLExternalPluginLoader, null);

        //adding extra property to the unit to keep Dependencies
        HashMap<String, String> keepDependenciesExtraProperty =  new HashMap<String , String>() {{ put("keepDependencies", "true"); }};
        // The keepDependencies property is set before addUnitToPage, which then passes the page's
        // unrecognized properties to the same unit; the following call also uses a fixed placement
        // type of 3 that the caller cannot choose.
        storiesClassicUnit.setUnitExtraProperties(keepDependenciesExtraProperty);

        //use configureUnit to set the proper variables
        addUnitToPage(storiesClassicUnit,
                placement,
                mode,
                3,
                callback);

        //attach the storiesClassicUnit to the storiesUnit
        storiesUnit.setupClassicUnit(storiesClassicUnit);

    }

    /**
     * Build new Classic Unit object and add it to the current page.
     *
     * @param context           Reference to widget's parent context
     * @param placement         Target placement to display on every widget of the page
     * @param mode              Target mode to display on every widget of the page
     * @param unitPlacementType Type of the current built unit
     * @param callback          Listener of the classic unit
     * @return New {@link TBLClassicUnit} object
     */
    public TBLClassicUnit build(@NonNull Context context,
                                @NonNull String placement,
                                @NonNull String mode,
                                int unitPlacementType,
                                @Nullable TBLClassicListener callback) {
        // Builds a standard unit with the page's shared managers, then applies page settings and
        // records it through addUnitToPage.
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicPage.class.getSimpleName() + "build() - placement: " + placement + " mode: " + mode + " placementType: " + unitPlacementType);
        TBLClassicUnit classicUnit = new TBLClassicUnit(context,
                mTBLClassicFetchManager,
                callback,
                mTBLNetworkManager,
                mTBLConfigManager,
                mTBLPublisherInfo,
                mTBLAdvertisingIdInfo,
                mTBLMonitorHelper,
                mTBLSessionHolder,
                mTBLDemandViewManager,
                mTBLARAHandler,
                mTBLABTestAllocator,
                mTBLWebViewPreloader,
                false,
                mTBLExternalPluginLoader, null);
        // The unit is configured and added to mCreatedWidgets before it is returned, so page-wide
        // actions include it at once.
        addUnitToPage(classicUnit, placement, mode, unitPlacementType, callback);

        return classicUnit;
    }

    /**
     * Private and called only from initExploreMore, which keeps the page to a single Explore More
     * unit.
     */
    private TBLClassicExploreMoreUnit buildExploreMoreUnit(@NonNull Context context,
                                @NonNull String placement,
                                @NonNull String mode,
                                int unitPlacementType,
                                @Nullable String testExploreMoreUrl,
                                @Nullable TBLExploreMoreClassicListener callback) {
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicExploreMoreUnit.class.getSimpleName() + "build() - placement: " + placement + " mode: " + mode + " placementType: " + unitPlacementType);
        // testExploreMoreUrl may be null and is passed through as the constructor's last argument.
        TBLClassicExploreMoreUnit exploreMoreUnit = new TBLClassicExploreMoreUnit(context,
                mTBLClassicFetchManager,
                callback,
                mTBLNetworkManager,
                mTBLConfigManager,
                mTBLPublisherInfo,
                mTBLAdvertisingIdInfo,
                mTBLMonitorHelper,
                mTBLSessionHolder,
                mTBLDemandViewManager,
                mTBLARAHandler,
                mTBLABTestAllocator,
                mTBLWebViewPreloader,
                mTBLExternalPluginLoader, testExploreMoreUrl); //Last param is optional
        addUnitToPage(exploreMoreUnit, placement, mode, unitPlacementType, callback);

        return exploreMoreUnit;
    }

    /**
     * Same flow as build, with the compose variant of the unit.
     */
    public TBLClassicComposeUnit buildComposeUnit(@NonNull Context context,
                                                  @NonNull String placement,
                                                  @NonNull String mode,
                                                  int unitPlacementType,
                                                  @Nullable TBLClassicListener tblClassicListener) {
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicPage.class.getSimpleName() + "buildComposeUnit() - placement: " + placement + " mode: " + mode + " placementType: " + unitPlacementType);
        TBLClassicComposeUnit composeUnit = new TBLClassicComposeUnit(context, mTBLClassicFetchManager,
                tblClassicListener, mTBLNetworkManager, mTBLConfigManager,
                mTBLPublisherInfo, mTBLAdvertisingIdInfo, mTBLMonitorHelper,
                mTBLSessionHolder, mTBLDemandViewManager, mTBLARAHandler,
                mTBLABTestAllocator, mTBLWebViewPreloader, mTBLExternalPluginLoader);

        addUnitToPage(composeUnit, placement, mode,unitPlacementType , tblClassicListener);

        return composeUnit;
    }

    /**
     * Private; reached only through createBannerWithPlacement, which always passes placement type
     * 0.
     */
    private TBLClassicBannerUnit buildBannerUnit(@NonNull Context context,
                                                @NonNull String placement,
                                                @NonNull String mode,
                                                int unitPlacementType,
                                                @Nullable TBLClassicBannerListener callback){
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicBannerUnit.class.getSimpleName() + "build() - placement: " + placement + " mode: " + mode + " placementType: " + unitPlacementType);
        // Constructed without the page's fetch manager; if the unit reports none, configureUnit
        // supplies it.
        TBLClassicBannerUnit bannerUnit = new TBLClassicBannerUnit(context, mTBLNetworkManager, mTBLConfigManager, null);
        // Added to mCreatedWidgets like other units, but page-wide refresh, fetch and reset skip
        // it.
        addUnitToPage(bannerUnit, placement, mode, unitPlacementType, callback);

        return bannerUnit;
    }

    /**
     * Public so callers can add a unit they built themselves; page settings are applied before the
     * unit is recorded.
     */
    public void addUnitToPage(TBLClassicUnit tblClassicUnit,
                              @NonNull String placement,
                              @NonNull String mode,
                              int unitPlacementType, @Nullable TBLClassicListener callback) {
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicPage.class.getSimpleName() + "addUnitToPage() - placement: " + placement + " mode: " + mode + " placementType: " + unitPlacementType);
        //check for callback
        if (callback == null) {
            // A null callback is logged and the unit keeps whatever listener it already had.
            TBLLogger.e(TAG, "Notice, tblClassicListener is null..");
        } else {
            tblClassicUnit.setTBLClassicListener(callback);
        }

        // The current page URL and type are copied now, so changing them later does not update
        // this unit.
        configureUnit(tblClassicUnit, unitPlacementType, mPageUrl, mPageType, placement, mode);
        // A soft reference lets the page track units without keeping them alive; collected units
        // are skipped by later page-wide actions.
        mCreatedWidgets.add(new SoftReference<>(tblClassicUnit));
    }


    /**
     * A method used to apply the page's configuration to a TBLClassicUnit.
     * @param tblClassicUnit - unit which provides configuration functionality, inner instance, internal usage only
     * @param unitPlacementType - the unit's placement type.
     * @param pageUrl - the page's URL.
     * @param pageType - The page type.
     */
    private void configureUnit(TBLClassicUnit tblClassicUnit,
                               int unitPlacementType,
                               String pageUrl,
                               String pageType,
                               String placement, String mode){
        // Units built by this page already get the fetch manager through their constructor; this
        // covers units that arrive without one.
        if (tblClassicUnit.getTBLClassicFetchManager() == null) {
            tblClassicUnit.setClassicFetchManager(mTBLClassicFetchManager);
        }

        tblClassicUnit.setPlacementType(unitPlacementType);
        tblClassicUnit.setPageUrl(pageUrl);
        tblClassicUnit.setPageType(pageType);
        tblClassicUnit.setPlacement(placement);
        tblClassicUnit.setMode(mode);
        // setAddedToPage runs before the optional settings below are copied onto the unit.
        tblClassicUnit.setAddedToPage();

        // Each boxed setting is copied only when the page set it, so unset values never overwrite
        // a unit's defaults.
        if (mProgressBarEnabled != null) {
            tblClassicUnit.setProgressBarEnabled(mProgressBarEnabled);
        }

        if (mProgressColor != null) {
            tblClassicUnit.setProgressBarColor(mProgressColor);
        }

        if (mProgressBarDuration != null) {
            tblClassicUnit.setProgressBarDuration(mProgressBarDuration);
        }

        // TextUtils.isEmpty treats null and "" alike, so neither form clears a value on the unit.
        if (!TextUtils.isEmpty(mOptionalWidgetStyle)) {
            tblClassicUnit.setOptionalWidgetStyle(mOptionalWidgetStyle);
        }

        if (!TextUtils.isEmpty(mMediatedVia)) {
            tblClassicUnit.setMediatedVia(mMediatedVia);
        }

        if (!TextUtils.isEmpty(mUserId)) {
            tblClassicUnit.setUserId(mUserId);
        }

        if (!TextUtils.isEmpty(mTargetType)) {
            tblClassicUnit.setTargetType(mTargetType);
        }

        if (!TextUtils.isEmpty(mPageId)) {
            tblClassicUnit.setPageId(mPageId);
        }

        // The map is created in the constructor and never reassigned, so every unit receives it.
        if (mUnrecognizedExtraProperties != null) {
            tblClassicUnit.setUnitExtraProperties(mUnrecognizedExtraProperties);
        }

        if (!TextUtils.isEmpty(mPublisher)) {
            tblClassicUnit.setPublisherName(mPublisher);
        }

        if (!TextUtils.isEmpty(mTag)) {
            tblClassicUnit.setTag(mTag);
        }

        tblClassicUnit.setAutoResizeHeight(mAutoResizeHeight);
        // Keep-view-id is set on the unit before the view id is assigned in the next step.
        tblClassicUnit.setShouldKeepViewId(mShouldKeepViewId);
        // Whether the unit gets a distinct id or the shared mPageViewId depends on the flag passed
        // here.
        mClassicPageCommonFunctionality.setViewIdToUnit(tblClassicUnit, mRequireDistinctViewIdsOnUnits, mPageViewId);

        // Runs last, after every setting has been applied, so the type adjustment sees the final
        // configuration.
        tblClassicUnit.adjustUnitToType(unitPlacementType, false);
    }

    /**
     * The first call builds the unit with placement type 2 and starts a fetch; later calls ignore
     * their arguments, do not refetch, and report an error only when the unit was already shown
     * and a listener is given.
     */
    public void initExploreMore(Context context, TBLExploreMoreClassicListener tblExploreMoreClassicListener, String placement, String mode, final String testExploreMoreUrl) {
        int placementType = 2;
        if (mTBLExploreMoreClassicUnit == null) {
            //There is no instance yet, so create it and fetch content on it.
            mTBLExploreMoreClassicUnit = buildExploreMoreUnit(context, placement, mode, placementType, testExploreMoreUrl, tblExploreMoreClassicListener);
            // fetchContent is called directly because page-wide fetchAllUnitsContent skips Explore
            // More units.
            mTBLExploreMoreClassicUnit.fetchContent();
        } else {
            //There is an existing instance, if the listener isn't null, check if Explore More was opened before and report via a callback
            if (tblExploreMoreClassicListener != null) {
                if (mTBLExploreMoreClassicUnit.getDidShow()) {
                    tblExploreMoreClassicListener.exploreMoreDidReceiveError(EXPLORE_MORE_WAS_OPENED_ERROR_MESSAGE);
                }
            }
        }
    }

    public void showExploreMore(FragmentManager fragmentManager) {
        // Without initExploreMore there is no unit and no listener to notify, so only a log is
        // written.
        if (mTBLExploreMoreClassicUnit == null) {
            TBLLogger.e(TAG, "ExploreMore feature not initialized, please call initExploreMore first");
            return;
        }
        //local copy for closure usage
        final TBLExploreMoreClassicListener listener = mTBLExploreMoreClassicUnit.getTblExploreMoreClassicListener();
        // Three outcomes: not loaded reports an error, loaded and not yet shown opens the dialog,
        // loaded and already shown reports an error.
        if (mTBLExploreMoreClassicUnit.getDidLoad()) {
            if (!mTBLExploreMoreClassicUnit.getDidShow()) {
                // The flag is set before the dialog opens and is never reset here, so the dialog
                // can open only once per page.
                mTBLExploreMoreClassicUnit.setDidShow(true);

                ExploreMoreBottomSheetDialogFragment bottomSheetFragment =
                        ExploreMoreBottomSheetDialogFragment.newInstance(
                                mTBLExploreMoreClassicUnit,
                                () -> {
                                    if (listener != null) {
                                        listener.exploreMoreDidClose();
                                    }

                                    TBLExploreMoreMobileKustoReport tblExploreMoreMobileKustoReport = new TBLExploreMoreMobileKustoReport("didClose", null);
                                    mTBLNetworkManager.getKustoHandler().sendEventToKusto(tblExploreMoreMobileKustoReport, null);
                                    return Unit.INSTANCE;
                                }
                        );

                // The fragment is shown under its own tag.
                bottomSheetFragment.show(fragmentManager, bottomSheetFragment.getTag());

                if (listener != null) {
                    // exploreMoreDidOpen fires right after show is requested, not from a later
                    // dialog callback.
                    listener.exploreMoreDidOpen();
                }

                // The didShow report is sent with null as the second argument, just like the
                // didClose report.
                TBLExploreMoreMobileKustoReport tblExploreMoreMobileKustoReport = new TBLExploreMoreMobileKustoReport("didShow", null);
                mTBLNetworkManager.getKustoHandler().sendEventToKusto(tblExploreMoreMobileKustoReport, null);
            } else {
                //Dialog has been shown before
                if (listener != null) {
                    listener.exploreMoreDidReceiveError(EXPLORE_MORE_WAS_OPENED_ERROR_MESSAGE);
                }
            }
        } else {
            if (listener != null) {
                listener.exploreMoreDidReceiveError(EXPLORE_MORE_NOT_LOADED_ERROR_MESSAGE);
            }
        }
    }

    private boolean shouldExecutePageActionForUnit(TBLUnit tblUnit) {
        // Used by refreshPage, fetchAllUnitsContent and resetPage to skip Explore More and banner
        // units.
        return !(tblUnit instanceof TBLClassicExploreMoreUnit) && !(tblUnit instanceof TBLClassicBannerUnit);
    }

    public TBLClassicBannerUnit createBannerWithPlacement(Context context, String placement, String mode, TBLClassicBannerListener tblClassicBannerListener){
        // Banner units always get placement type 0.
        return buildBannerUnit(context, placement, mode, 0, tblClassicBannerListener);
    }

    /**
     * Replaces the page's fetch manager for units built afterwards; units already built keep the
     * one passed to their constructor.
     */
    void setTaboolaClassicFetchManagerMock(TBLClassicFetchManager tblClassicFetchManager) {
        mTBLClassicFetchManager = tblClassicFetchManager;
    }
}
