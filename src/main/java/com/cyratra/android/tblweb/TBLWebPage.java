/*
 * Builds TBLWebUnit objects for WebViews and applies page-level settings to each: listener, user
 * id, tag, extra properties, the keep-view-id flag and a view id. Each page owns one fetch manager
 * shared by all its units, so the serial queue and fetch policy are per page. Page extra
 * properties are split: fetch policy and keep-view-id are consumed by the page and written to
 * configuration, and everything else is copied onto every unit built later. Built units are kept
 * as soft references so refreshPage can re-assign view ids and refresh those still alive.
 */
package com.cyratra.android.tblweb;

import android.text.TextUtils;
import android.webkit.WebView;

import com.cyratra.android.TBLPage;
import com.cyratra.android.TBLUnit;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.configuration.TBLPropertyResolver;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLWebListener;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class TBLWebPage extends TBLPage {

    private static final String TAG = TBLWebPage.class.getSimpleName();


    /**
     * Upper bound, exclusive, of the random offset added to the current time in generated view
     * ids.
     */
    private static final int TIME_TO_USE_AS_FACTOR_IN_VIEW_ID_CREATION = 10000;
    /**
     * Should the views generated using this page keep the same view id.
     */
    private boolean mShouldKeepViewId = true;
    /**
     * Applied to units only when non-empty.
     */
    private String mUserId;
    private String mTag;
    /**
     * Passed unchanged to every unit built by this page.
     */
    private boolean mIsCalledFromClassicInit;
    /**
     * When true, each unit gets its own generated id instead of the shared page view id.
     */
    private boolean mRequireDistinctViewIdsOnUnits = false;
    /**
     * Extra properties set for a specific placement.
     */
    private HashMap<String, String> mPerPlacementExtraProperties;

    private TBLSessionHolder mTBLSessionHolder;

    /**
     * This map holds the extra properties passed through #setPageExtraProperties that the page does not handle itself.
     */
    private HashMap<String, String> mPerWidgetUnrecognizedExtraProperties;
    /**
     * Created per page and handed to every unit this page builds.
     */
    private TBLWebFetchManager mTBLWebFetchManager;
    /**
     * Only the latest placement is kept, and it is applied with all accumulated per-placement
     * properties.
     */
    private String mPlacement;

    public TBLWebPage(TBLNetworkManager tblNetworkManager,
                           TBLConfigManager tblConfigManager,
                           TBLAdvertisingIdInfo advertisingIdInfo,
                           TBLMonitorHelper tblMonitorHelper,
                           boolean isCalledFromClassicInit,
                           TBLSessionHolder tblSessionHolder) {
        super(tblNetworkManager, tblConfigManager, advertisingIdInfo, tblMonitorHelper);
        mIsCalledFromClassicInit = isCalledFromClassicInit;
        mPerWidgetUnrecognizedExtraProperties = new HashMap<>();
        mPerPlacementExtraProperties = new HashMap<>();
        // The configured value wins over the default of true.
        mShouldKeepViewId = mTBLConfigManager.getConfigValue(TBLPropertyResolver.resolve(TBLExtraProperty.KEEP_VIEW_ID), mShouldKeepViewId);
        // Built from the same configuration manager, so its dedup timeout reads the same settings.
        mTBLWebFetchManager = new TBLWebFetchManager(tblConfigManager, tblNetworkManager);
        mTBLSessionHolder = tblSessionHolder;
    }

    /**
     * Sets the user id that will be set on units created via this page.
     *
     * @param userId the user id
     * @return the TBLPage
     */
    public TBLWebPage setUserId(String userId) {
        mUserId = userId;
        return this;
    }


    /*===== REGULAR PAGE BUILDER METHODS ======*/

    /**
     * Sets extra properties for this page.
     * Apart from the two inner configurations (keepViewId and SetFetchPolicy), all are passed on to the units built by this page.
     *
     * @param extraProperties the extra properties
     */
    public TBLWebPage setPageExtraProperties(final Map<String, String> extraProperties) {
        TBLLogger.d("TaboolaSDK", "API:" + TBLWebPage.class.getSimpleName() + "setPageExtraProperties() - extraProperties = " + extraProperties);

        if (extraProperties != null && !extraProperties.isEmpty()) {
            for (String key : extraProperties.keySet()) {
                String value = extraProperties.get(key);
                // Every key is resolved first; keys that are not recognized fall to the default
                // branch.
                TBLExtraProperty tblEp = TBLExtraProperty.getExtraProperty(key);
                switch (tblEp) {
                    case SET_FETCH_POLICY:
                        // The caller's value is only the fallback for the configuration lookup.
                        // The resulting value is stored back and applied to the fetch manager.
                        value = mTBLConfigManager.getConfigValue(key, value);
                        mTBLConfigManager.set(key, value);
                        mTBLWebFetchManager.setFetchQueuePolicy(value);
                        break;

                    case KEEP_VIEW_ID:
                        // The string is parsed with Boolean.parseBoolean, so anything other than
                        // "true" (any case) gives false unless configuration supplies a value.
                        mShouldKeepViewId = mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                        mTBLConfigManager.set(key, mShouldKeepViewId);
                        break;

                    // All other properties are handled the same way.
                    default:
                        // This may not be a TBLEp, but let's handle them together anyway.
                        mPerWidgetUnrecognizedExtraProperties.put(key, value);
                }
            }
        }

        // Properties set after a unit is built do not reach that unit, because copying happens
        // only in addUnitToPage.
        return this;
    }

    public TBLWebPage setPageExtraProperties(Map<String, String> extraProperties, String placement) {
        // Accumulates across calls; repeated keys keep the latest value.
        mPerPlacementExtraProperties.putAll(extraProperties);
        mPlacement = placement;
        return this;
    }

    /**
     * Returns the live map, not a copy.
     */
    HashMap<String, String> getUnrecognizedExtraProperties() {
        return mPerWidgetUnrecognizedExtraProperties;
    }

    /**
     * Sets a String tag for this page.
     * All the units created downstream of this page will inherit this tag.
     *
     * @param tag a String name for an app-part (e.g. Fragment)
     * @return the TBLPage being built
     */
    public TBLWebPage setTag(String tag) {
        mTag = tag;
        return this;
    }

    /*===== TBLWebPage BUILDERS METHODS ======*/

    /**
     * Construct a single TBLWebUnit object.
     *
     * @param view          the WebView hosting the unit
     * @param unitListener the listener that supports callbacks from Taboola's events
     * @return the created TBLWebUnit
     */
    public TBLWebUnit build(WebView view, TBLWebListener unitListener) {
        TBLLogger.d("TaboolaSDK", "API:" + TBLWebPage.class.getSimpleName() + " build()");

        if (unitListener == null) {
            TBLLogger.e(TAG, "tblWebListener is null, did you forget to input one?");
        }

        // The unit receives the page's fetch manager, so its fetches follow this page's queue
        // policy.
        final TBLWebUnit unit = new TBLWebUnit(view, mTBLWebFetchManager, mTBLNetworkManager, mTBLConfigManager,
                mTBLAdvertisingIdInfo, mTBLMonitorHelper, unitListener, mIsCalledFromClassicInit,
                mTBLSessionHolder);
        // Shared page settings are applied and the unit is registered for refreshPage.
        addUnitToPage(unit, unitListener);
        return unit;
    }

    /* package */
    void addUnitToPage(final TBLWebUnit unit, TBLWebListener tblWebListener) {
        if (tblWebListener == null) {
            TBLLogger.e(TAG, "Notice, tblWebListener is null..");
        } else {
            // A null listener is logged and not set, so the unit keeps whatever listener the
            // constructor gave it.
            unit.setTBLWebListener(tblWebListener);
        }

        if (!TextUtils.isEmpty(mUserId)) {
            unit.setUserId(mUserId);
        }

        if (mPerWidgetUnrecognizedExtraProperties != null) {
            // Both maps are always created in the constructor, so these calls always run, even
            // when the maps are empty.
            unit.setUnitExtraProperties(mPerWidgetUnrecognizedExtraProperties);
        }

        if (mPerPlacementExtraProperties != null) {
            unit.setUnitExtraProperties(mPerPlacementExtraProperties, mPlacement);
        }

        if (!TextUtils.isEmpty(mTag)) {
            unit.setTag(mTag);
        }

        // Read at build time, so a later KEEP_VIEW_ID change affects only units built afterwards.
        unit.setShouldKeepViewId(mShouldKeepViewId);

        // Finally, set the viewId
        setViewIdToUnit(unit);
        // Soft references let units be collected; refreshPage skips cleared entries.
        mCreatedWidgets.add(new SoftReference<TBLUnit>(unit));
    }

    private void setViewIdToUnit(TBLWebUnit unit) {
        // Unless distinct ids are required, every unit shares the page view id.
        unit.setViewId(mRequireDistinctViewIdsOnUnits ? generateViewId() : mPageViewId);
    }

    private String generateViewId() {
        // Adds 0–9999 ms to the current time. For example, a time of 1,000,000 and a random draw
        // of 0.42 give "1004200". Ids generated close together can coincide.
        long randomLong = (long) (Math.random() * TIME_TO_USE_AS_FACTOR_IN_VIEW_ID_CREATION);
        return Long.toString(System.currentTimeMillis() + randomLong);
    }

    /**
     * Tell the SDK that units created using this page should have more regard for uniqueness of the view ids. Needs to be set before units are create via the #build() method. Default is false.
     */
    public void requireDistinctViewIdsOnUnits(boolean shouldRequireDistinctViewIdsOnUnits) {
        // refreshPage also calls setViewIdToUnit, so a later change takes effect for existing
        // units on the next refresh.
        mRequireDistinctViewIdsOnUnits = shouldRequireDistinctViewIdsOnUnits;
    }

    public void refreshPage() {
        TBLLogger.d("TaboolaSDK", "API:" + TBLWebPage.class.getSimpleName() + "refreshPage()");
        //if page should reset viewId
        if (!mShouldKeepViewId) {
            // A new page view id is assigned before the loop, so units sharing it all receive the
            // new value.
            assignNewViewId();
        }

        for (SoftReference<TBLUnit> tblUnitWeakReference : mCreatedWidgets) {
            if (tblUnitWeakReference != null) {
                // The cast holds because only TBLWebUnit objects are added, through addUnitToPage.
                TBLWebUnit tblWebUnit = (TBLWebUnit) tblUnitWeakReference.get();
                if (tblWebUnit != null) {
                    setViewIdToUnit(tblWebUnit);

                    // Finally, refresh the unit
                    tblWebUnit.refresh(true);
                }
            }
        }
    }

    public String getPageViewId() {
        return mPageViewId;
    }

    /**
     * This method sets a timeout for serial requests queue.
     */
    public void setSerialFetchTimeout(long millis) {
        TBLLogger.d("TaboolaSDK", "API: "+TAG+" setSerialFetchTimeout() - timeoutMillis = "+millis);
        // This value is the per-unit factor in the fetch manager's timer, which is multiplied by
        // the queue length.
        mTBLWebFetchManager.setDedupTimeoutMillis(millis);
    }

    void setTaboolaWebFetchManagerMock(TBLWebFetchManager TBLWebFetchManager) {
        // Replaces the manager only for units built afterwards. Already built units keep the old
        // one, and fetch policy settings are not copied over.
        mTBLWebFetchManager = TBLWebFetchManager;
    }
}
