/*
 * Holds the managers shared by a page's units, an id for the page view and the units created for
 * it. Subclasses can renew the id through assignNewViewId. Because units are held softly, list
 * entries may empty out under memory pressure, and clearAllWidgets clears each unit still alive
 * before starting a fresh list.
 */
package com.cyratra.android;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of a page holding the units created for it.
 * - The units are held as SoftReferences.
 * - Each page gets a view id from the current time when it is created.
 */
public abstract class TBLPage {

    protected TBLNetworkManager mTBLNetworkManager;
    protected TBLConfigManager mTBLConfigManager;
    public TBLAdvertisingIdInfo mTBLAdvertisingIdInfo;
    protected TBLMonitorHelper mTBLMonitorHelper;
    protected List<SoftReference<TBLUnit>> mCreatedWidgets = new ArrayList<>();

    protected String mPageViewId;

    public TBLPage(TBLNetworkManager networkManager, TBLConfigManager configManager,
                   TBLAdvertisingIdInfo tblAdvertisingIdInfo,
                   TBLMonitorHelper monitorHelper) {
        this.mTBLNetworkManager = networkManager;
        this.mTBLConfigManager = configManager;
        this.mTBLAdvertisingIdInfo = tblAdvertisingIdInfo;
        this.mTBLMonitorHelper = monitorHelper;
        assignNewViewId();
    }

    protected void assignNewViewId() {
        // Pages created within the same millisecond get the same id.
        mPageViewId = Long.toString(System.currentTimeMillis());
    }

    /**
     * Returns the live list; clearAllWidgets replaces it, so a list obtained earlier no longer
     * reflects the page.
     */
    public List<SoftReference<TBLUnit>> getCreatedWidgets() {
        return mCreatedWidgets;
    }

    /**
     * Clears all created units and resets the list.
     */
    public void clearAllWidgets() {

        // iterate over all created widgets of the page and clear their inner references
        for (SoftReference<TBLUnit> widgetSoftReference : mCreatedWidgets) {
            // Skips null entries and units the collector has already reclaimed.
            if (widgetSoftReference != null) {
                TBLUnit widget = widgetSoftReference.get();
                if (widget !=null) {
                    widget.clear();
                }
            }
        }
        mCreatedWidgets = new ArrayList<>();
    }
}
