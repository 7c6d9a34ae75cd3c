/*
 * Groups classic units under one page so they share a view id, one fetch manager and a set of
 * page-wide settings. Setters only store values on the page. build, addUnitToPage and
 * addStoriesUnitToPage copy those values into a unit in configureUnit and then register it as a
 * soft reference in the inherited mCreatedWidgets list. Because the copy happens when a unit is
 * added, a setting must be made before the unit is built for that unit to see it.
 * fetchAllUnitsContent, refreshPage and resetPage walk that list and skip references whose units
 * have been collected.
 */
package com.cyratra.android;

import android.content.Context;
import android.text.TextUtils;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.configuration.TBLPropertyResolver;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLClassicListener;
import com.cyratra.android.listeners.TBLStoriesListener;
import com.cyratra.android.stories.TBLStoriesUnit;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * This class represent the Classic Widget Page.<br>
 * Using it we can build and configure units that share common page properties.<br>
 * - viewId and pageId <br>
 * - fetching content & the fetchQueue <br>
 * - setting common properties <br>
 * <br>
 * Unless distinct view ids are required, all units created by a page share the page's viewId.
 */
public class TBLClassicPage extends TBLPage {

    private static final String TAG = TBLClassicPage.class.getSimpleName();

    /**
     * Exclusive upper bound, in milliseconds, of the random offset that generateViewId adds to the
     * current time.
     */
    private static final int TIME_TO_USE_AS_FACTOR_IN_VIEW_ID_CREATION = 10000; // 10 seconds

    private String mPublisher;
    private String mTag;

    private String mPageUrl;
    private String mPageType;

    /**
     * Boxed so that null means the caller never set a value; configureUnit skips
     * mProgressBarEnabled, mProgressColor and mProgressBarDuration while they are null.
     */
    private Boolean mProgressBarEnabled = null;
    private Integer mProgressColor = null;
    private Float mProgressBarDuration = null;
    private String mOptionalWidgetStyle;
    private Boolean mAutoResizeHeight = null;
    private String mMediatedVia;
    private String mUserId;
    /**
     * configureUnit passes these defaults to every unit unless a setter replaces them with null or
     * an empty string, which TextUtils.isEmpty then skips.
     */
    private String mTargetType = "mix";
    private String mPageId = "auto";

    /**
     * Starts true, but the constructor replaces it with any configured KEEP_VIEW_ID value. When
     * false, refreshes and fetches assign a new page view id first.
     */
    private boolean mShouldKeepViewId = true;

    /**
     * When true, setViewIdToUnit gives each unit its own generated id instead of the page's id.
     */
    private boolean mRequireDistinctViewIdsOnUnits = false;
    /**
     * Keys that setPageExtraProperties did not recognize. The map is handed to every unit
     * configured after they were set.
     */
    private HashMap<String, String> mUnrecognizedExtraProperties;

    /**
     * The page creates one fetch manager, and every unit built here receives it. getFetchQueue
     * exposes it and setSerialFetchTimeout tunes it.
     */
    private TBLClassicFetchManager mTBLClassicFetchManager;
    private TBLPublisherInfo mTBLPublisherInfo;
    private TBLSessionHolder mTBLSessionHolder;

    TBLClassicPage(TBLNetworkManager TBLNetworkManager, TBLConfigManager configManager, TBLPublisherInfo publisherInfo,
                   TBLAdvertisingIdInfo advertisingIdInfo, TBLMonitorHelper monitorHelper, TBLSessionHolder sessionHolder) {
        super(TBLNetworkManager, configManager, advertisingIdInfo, monitorHelper);
        this.mTBLPublisherInfo = publisherInfo;
        this.mUnrecognizedExtraProperties = new HashMap<>();
        // Config wins over the field's initial true, which is only the fallback when no
        // KEEP_VIEW_ID value is configured.
        this.mShouldKeepViewId = mTBLConfigManager.getConfigValue(TBLPropertyResolver.resolve(TBLExtraProperty.KEEP_VIEW_ID), mShouldKeepViewId);
        this.mTBLClassicFetchManager = new TBLClassicFetchManager(configManager, mTBLNetworkManager);
        this.mTBLSessionHolder = sessionHolder;
    }

    /**
     * Call {@link #fetchAllUnitsContent()} instead. <br>
     */
    @Deprecated
    public void refreshPage() {
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicPage.class.getSimpleName() + "refreshPage()");
        // With KEEP_VIEW_ID off, the page first gets a fresh view id. The loop then pushes that
        // id, or a per-unit id, into every live unit before refreshing it.
        if (!mShouldKeepViewId) {
            assignNewViewId();
        }
        for (SoftReference<TBLUnit> tblUnitSoftReference : mCreatedWidgets) {
            if (tblUnitSoftReference != null) {
                // get() returns null once the unit has been garbage collected, so collected units
                // are skipped without error.
                TBLClassicUnit tblClassicUnit = (TBLClassicUnit) tblUnitSoftReference.get();
                if (tblClassicUnit != null) {
                    setViewIdToUnit(tblClassicUnit);
                    tblClassicUnit.refresh(true);
                }
            }
        }
    }

    public void fetchAllUnitsContent() {
        // Unlike refreshPage, this loop does not call setViewIdToUnit. It only renews the page id
        // when needed and triggers fetchContent on each live unit.
        if (!mShouldKeepViewId) {
            assignNewViewId();
        }

        for (SoftReference<TBLUnit> tblUnitSoftReference : mCreatedWidgets) {
            if (tblUnitSoftReference != null) {
                TBLClassicUnit tblClassicUnit = (TBLClassicUnit) tblUnitSoftReference.get();
                if (tblClassicUnit != null) {
                    tblClassicUnit.fetchContent();
                }
            }
        }
    }

    /**
     * Calls reset on every unit still reachable. The list itself is not changed, so the units stay
     * registered with the page.
     */
    public void resetPage() {
        for (SoftReference<TBLUnit> tblUnitSoftReference : mCreatedWidgets) {
            if (tblUnitSoftReference != null) {
                TBLClassicUnit tblClassicUnit = (TBLClassicUnit) tblUnitSoftReference.get();
                if (tblClassicUnit != null) {
                    tblClassicUnit.reset();
                }
            }
        }
    }

    private void setViewIdToUnit(TBLClassicUnit tblClassicUnit) {
        // Distinct mode generates a new id on every call, so a unit gets a different id each time
        // it is configured or refreshed.
        String unitViewId = mRequireDistinctViewIdsOnUnits ? generateViewId() : mPageViewId;
        tblClassicUnit.setViewId(unitViewId);
    }

    private String generateViewId() {
        // Example: if currentTimeMillis is 5,000,000 and Math.random() returns 0.25, the factor is
        // 2500 and the id is "5002500". The random part lets two calls within the same millisecond
        // usually differ.
        long randomFactor = (long) (Math.random() * TIME_TO_USE_AS_FACTOR_IN_VIEW_ID_CREATION);
        return Long.toString(System.currentTimeMillis() + randomFactor);
    }

    /**
     * Affects only ids assigned afterwards, in configureUnit or refreshPage. Units that already
     * hold an id keep it until then.
     */
    public void requireDistinctViewIdsOnUnits(boolean distinctIdPerUnit) {
        mRequireDistinctViewIdsOnUnits = distinctIdPerUnit;
    }

    /**
     * @return the ViewId that is used by this Page object
     */
    public String getPageViewId() {
        return mPageViewId;
    }

    public TBLClassicFetchManager getFetchQueue() {
        return mTBLClassicFetchManager;
    }

    /**
     * Delegates to the fetch manager's dedup timeout, in milliseconds.
     */
    public void setSerialFetchTimeout(long timeInMillis) {
        mTBLClassicFetchManager.setDedupTimeoutMillis(timeInMillis);
    }

    /**
     * Like the other setters, stores the value and returns this for chaining. The value reaches
     * only units added after the call.
     */
    public TBLClassicPage setPageUrl(String pageUrl) {
        mPageUrl = pageUrl;
        return this;
    }

    public TBLClassicPage setPageType(String pageType) {
        mPageType = pageType;
        return this;
    }

    public TBLClassicPage setProgressBarEnabled(boolean progressBarEnabled) {
        mProgressBarEnabled = progressBarEnabled;
        return this;
    }

    public TBLClassicPage setProgressBarColor(int progressBarColor) {
        mProgressColor = progressBarColor;
        return this;
    }

    public TBLClassicPage setProgressBarDuration(float progressBarDuration) {
        mProgressBarDuration = progressBarDuration;
        return this;
    }

    public TBLClassicPage setOptionalWidgetStyle(String optionalWidgetStyle) {
        mOptionalWidgetStyle = optionalWidgetStyle;
        return this;
    }

    public TBLClassicPage setAutoResizeHeight(boolean autoResizeHeight) {
        mAutoResizeHeight = autoResizeHeight;
        return this;
    }

    public TBLClassicPage setMediatedVia(String mediatedVia) {
        mMediatedVia = mediatedVia;
        return this;
    }

    public TBLClassicPage setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public TBLClassicPage setTargetType(String targetType) {
        mTargetType = targetType;
        return this;
    }

    public TBLClassicPage setPageId(String pageId) {
        mPageId = pageId;
        return this;
    }

    /**
     * @param extraProps list of key-value pairs
     * @return this {@link TBLClassicPage}
     */
    public TBLClassicPage setPageExtraProperties(HashMap<String, String> extraProps) {
        TBLLogger.d("TaboolaSDK",
                "API:" + TBLClassicPage.class.getSimpleName() + "setPageExtraProperties() - extraProperties = " + extraProps);

        // Null or empty input leaves the page unchanged.
        if (extraProps == null || extraProps.isEmpty()) {
            return this;
        }

        for (String extraPropKey : extraProps.keySet()) {
            String extraPropVal = extraProps.get(extraPropKey);
            TBLExtraProperty extraProperty = TBLExtraProperty.getExtraProperty(extraPropKey);
            switch (extraProperty) {

                case KEEP_VIEW_ID:
                    // A configured KEEP_VIEW_ID value overrides the caller's value. parseBoolean
                    // turns anything except "true" (ignoring case) into false. The chosen value is
                    // written back to config, so later pages read it too.
                    boolean viewIdValue = mTBLConfigManager.getConfigValue(extraPropKey, Boolean.parseBoolean(extraPropVal));
                    mShouldKeepViewId = viewIdValue;
                    mTBLConfigManager.set(extraPropKey, viewIdValue);
                    break;

                case SET_FETCH_POLICY:
                    String fetchPolicy = null;
                    // "0" and "1" are numeric codes converted by FetchPolicy.covertFetchPolicy.
                    // Any other string, or a code that converts to null, is looked up in config
                    // with the raw string as the default. For example, "2" stays "2" unless config
                    // holds another value.
                    if (extraPropVal.equals("0") || extraPropVal.equals("1")) {
                        fetchPolicy = FetchPolicy.covertFetchPolicy(Integer.parseInt(extraPropVal));
                    }
                    if (fetchPolicy == null) {
                        fetchPolicy = mTBLConfigManager.getConfigValue(extraPropKey, extraPropVal);
                    }
                    // The resolved policy is saved to config and is also applied at once to this
                    // page's fetch queue.
                    mTBLConfigManager.set(extraPropKey, fetchPolicy);
                    mTBLClassicFetchManager.setFetchQueuePolicy(fetchPolicy);
                    break;

                default:
                    // A later key with the same name overwrites an earlier one, and this class
                    // never clears the map, so keys accumulate across calls.
                    mUnrecognizedExtraProperties.put(extraPropKey, extraPropVal);
                    break;

            }

        }
        return this;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect units configured
     * later.
     */
    HashMap<String, String> getUnrecognizedExtraProperties() {
        return mUnrecognizedExtraProperties;
    }

    public TBLClassicPage setPublisher(String publisher) {
        mPublisher = publisher;
        return this;
    }

    public TBLClassicPage setTag(String tag) {
        mTag = tag;
        return this;
    }

    /**
     * Builds a stories unit.
     *
     * @param context  android context
     * @param placement  placement name for statistics (for example story-organic)
     * @param mode   mode to fetch the content from
     * @param tblStoriesListener callback interface for stories Units
     * @return TBLStoriesUnit object
     */
    public TBLStoriesUnit buildStoriesUnit(Context context, String placement,
                                           String mode, TBLStoriesListener tblStoriesListener) {
        // The stories unit wraps a classic unit that addStoriesUnitToPage creates and registers on
        // this page.
        TBLStoriesUnit tblClassicStoriesUnit = new TBLStoriesUnit(context, tblStoriesListener);
        addStoriesUnitToPage(context, tblClassicStoriesUnit, placement, mode, tblStoriesListener);
        return tblClassicStoriesUnit;
    }

    /**
     * @param context android context
     * @param tblClassicStoriesUnit newly created stories unit object {@link TBLStoriesUnit}
     * @param placement placement name for statistics (for example story-organic)
     * @param mode mode to fetch the content from
     * @param tblStoriesListener callback interface for stories Units
     */
    public void addStoriesUnitToPage(Context context, TBLStoriesUnit tblClassicStoriesUnit, String placement,
                                     String mode, TBLStoriesListener tblStoriesListener) {
        if (tblClassicStoriesUnit == null) {
            TBLLogger.e(TAG, "Error adding Stories Unit to Page, internal ClassicUnit is null.");
            return;
        }
        // A null listener is only logged. The unit is still built and registered, just without a
        // stories callback.
        if (tblStoriesListener == null) {
            TBLLogger.e(TAG, "Notice, tblStoriesListener is null..");
        } else {
            tblClassicStoriesUnit.setTBLStoriesListener(tblStoriesListener);
        }

        TBLClassicUnit tblClassicUnit = new TBLClassicUnit(context, mTBLClassicFetchManager, tblStoriesListener, mTBLNetworkManager,
                mTBLConfigManager, mTBLPublisherInfo, mTBLAdvertisingIdInfo, mTBLMonitorHelper, mTBLSessionHolder);
        HashMap<String, String> additionalExtraProperties = new HashMap<String, String>();
        // keepDependencies is set before addUnitToPage, whose configureUnit then also applies the
        // page's unrecognized extra properties to the same unit.
        additionalExtraProperties.put("keepDependencies", "true");
        tblClassicUnit.setUnitExtraProperties(additionalExtraProperties);
        // The placement type is fixed at 3 for stories, so adjustUnitToType in configureUnit
        // always receives 3 here.
        addUnitToPage(tblClassicUnit, placement, mode, 3, tblStoriesListener);
        // The classic unit is handed to the stories unit only after it has been configured and
        // registered.
        tblClassicStoriesUnit.setupClassicUnit(tblClassicUnit);
    }

    /**
     * Creates a unit bound to this page's services and shared fetch manager, then configures and
     * registers it through addUnitToPage.
     */
    public TBLClassicUnit build(Context context, String placement,
                                String mode, int placementType, TBLClassicListener tblClassicListener) {
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicPage.class.getSimpleName()
                + "build() - placement: " + placement + " mode: " + mode + " placementType: " + placementType);

        TBLClassicUnit tblClassicUnit = new TBLClassicUnit(context, mTBLClassicFetchManager, tblClassicListener, mTBLNetworkManager,
                mTBLConfigManager, mTBLPublisherInfo, mTBLAdvertisingIdInfo, mTBLMonitorHelper, mTBLSessionHolder);
        addUnitToPage(tblClassicUnit, placement, mode, placementType, tblClassicListener);

        return tblClassicUnit;
    }

    /**
     * Also accepts units built elsewhere; configureUnit fills in the page's fetch manager only
     * when the unit has none.
     */
    public void addUnitToPage(TBLClassicUnit TBLClassicUnit, String placement,
                              String mode, int placementType, TBLClassicListener tblClassicListener) {
        TBLLogger.d("TaboolaSDK", "API:" + TBLClassicPage.class.getSimpleName()
                + "addUnitToPage() - placement: " + placement + " mode: " + mode + " placementType: " + placementType);

        // A null listener is only logged, and whatever listener the unit already had is kept.
        if (tblClassicListener == null) {
            TBLLogger.e(TAG, "Notice, tblClassicListener is null..");
        } else {
            TBLClassicUnit.setTBLClassicListener(tblClassicListener);
        }

        configureUnit(TBLClassicUnit, placementType, mPageUrl, mPageType, placement, mode);
        // Registration comes after configuration, so the page-wide loops only see configured
        // units. Adding the same unit twice puts it in the list twice.
        mCreatedWidgets.add(new SoftReference<TBLUnit>(TBLClassicUnit));
    }

    private void configureUnit(TBLClassicUnit tblClassicUnit, int placementType, String pageUrl, String pageType, String placement, String mode) {
        // Keeps a fetch manager the unit already owns and assigns the page's manager only when the
        // unit has none.
        if (tblClassicUnit.getTBLClassicFetchManager() == null) {
            tblClassicUnit.setClassicFetchManager(mTBLClassicFetchManager);
        }
        tblClassicUnit.setPlacementType(placementType);
        tblClassicUnit.setPageUrl(pageUrl);
        tblClassicUnit.setPageType(pageType);
        tblClassicUnit.setPlacement(placement);

        tblClassicUnit.setMode(mode);
        tblClassicUnit.setAddedToPage();

        if (mProgressBarEnabled != null) {
            tblClassicUnit.getWebView().setProgressBarEnabled(mProgressBarEnabled);
        }
        if (mProgressColor != null) {
            tblClassicUnit.setProgressBarColor(mProgressColor);
        }
        if (mProgressBarDuration != null) {
            tblClassicUnit.setProgressBarDuration(mProgressBarDuration);
        }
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
        // Always true, since the constructor creates the map, so every unit receives the page's
        // unrecognized properties.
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
        // The unit gets the page's KEEP_VIEW_ID value as it stands when the unit is added; later
        // changes do not reach it.
        tblClassicUnit.setShouldKeepViewId(mShouldKeepViewId);

        // The view id is assigned after all other properties, and adjustUnitToType runs last.
        setViewIdToUnit(tblClassicUnit);
        tblClassicUnit.adjustUnitToType(placementType, false);
    }

    /* package */ void setTaboolaClassicFetchManagerMock(TBLClassicFetchManager mockClassicFetchManager) {
        // Changes which fetch manager the getters return and which one units built afterwards
        // receive.
        mTBLClassicFetchManager = mockClassicFetchManager;
    }
}
