/*
 * Wraps a classic unit as the Explore More variant and reports its load outcomes to Kusto as
 * TBLExploreMoreMobileKustoReport events. The constructor forwards every collaborator to
 * TBLClassicUnit, passing a fixed false and a lowercased custom segment. The load-success override
 * sends the Kusto event, sets didLoad, and then hands off to the base class. Load failures use the
 * same report type with the failure reason attached.
 */
package com.cyratra.android

import android.content.Context
import android.util.Log

import com.cyratra.android.demand_view.TBLDemandViewManager
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo
import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.global_components.monitor.TBLMonitorHelper
import com.cyratra.android.global_components.network.TBLNetworkManager
import com.cyratra.android.global_components.network.requests.kusto.TBLExploreMoreMobileKustoReport
import com.cyratra.android.global_components.session.TBLSessionHolder
import com.cyratra.android.listeners.TBLExploreMoreClassicListener
import com.cyratra.android.plugins.TBLExternalPluginLoader
import com.cyratra.android.tblweb.TBLWebViewPreloader

/**
 * The custom segment is lowercased before the base class sees it, so "Home" arrives as "home"; a
 * null segment stays null.
 */
internal class TBLClassicExploreMoreUnit(
    context: Context,
    tblClassicFetchManager: TBLClassicFetchManager,
    tblExploreMoreClassicListener: TBLExploreMoreClassicListener?,
    tblNetworkManager: TBLNetworkManager,
    tblConfigManager: TBLConfigManager,
    tblPublisherInfo: TBLPublisherInfo,
    tblAdvertisingIdInfo: TBLAdvertisingIdInfo,
    tblMonitorHelper: TBLMonitorHelper,
    sessionHolder: TBLSessionHolder,
    tblDemandViewManager: TBLDemandViewManager?,
    tblARAHandler: TBLARAHandler,
    tblABTestAllocator: TBLABTestAllocator,
    tblWebViewPreloader: TBLWebViewPreloader,
    tblExternalPluginLoader: TBLExternalPluginLoader,
    customSegment: String? = null
) : TBLClassicUnit(
    context,
    tblClassicFetchManager,
    tblExploreMoreClassicListener,
    tblNetworkManager,
    tblConfigManager,
    tblPublisherInfo,
    tblAdvertisingIdInfo,
    tblMonitorHelper,
    sessionHolder,
    tblDemandViewManager,
    tblARAHandler,
    tblABTestAllocator,
    tblWebViewPreloader,
    false,
    tblExternalPluginLoader,
    customSegment?.lowercase()
) {
    private val TAG: String = TBLClassicExploreMoreUnit::class.java.simpleName
    /**
     * Becomes true on each successful load dispatch, and is set before the base class handles that
     * dispatch.
     */
    var didLoad: Boolean = false

    var didShow: Boolean = false

    init {
        // The unit starts with an empty extra-properties map.
        this.setUnitExtraProperties(object : HashMap<String, String>() {})
        // The raw segment is checked here; a null, empty or whitespace-only value only logs a
        // warning and does not stop construction.
        if (customSegment.isNullOrBlank()) {
            Log.w(TAG, "A custom segment was not provided for the Explore More unit")
        }
    }

    override fun dispatchLoadSuccessful() {
        // mHasDispatchedLoadEvent is read before super runs, so the Kusto success event is sent
        // only while that inherited flag is false.
        if (!mHasDispatchedLoadEvent) {
            sendLoadAdSuccessEventToKusto()
        }
        didLoad = true
        super.dispatchLoadSuccessful()
    }

    /**
     * Sends a "loadDidFail" report with the given reason, which may be null, and no callback.
     */
    override fun sendLoadAdFailEventToKusto(loadAdFailReason: String?) {
        val exploreMoreKustoEvent: TBLExploreMoreMobileKustoReport = TBLExploreMoreMobileKustoReport(
            "loadDidFail", loadAdFailReason
        )
        mTBLNetworkManager.kustoHandler.sendEventToKusto(exploreMoreKustoEvent, null)
    }

    /**
     * The as? cast yields null when no listener is set or the listener is not a
     * TBLExploreMoreClassicListener.
     */
    val tblExploreMoreClassicListener: TBLExploreMoreClassicListener?
        get() = getTBLClassicListener() as? TBLExploreMoreClassicListener

    /**
     * Sends a "didLoad" report with no reason and no callback.
     */
    private fun sendLoadAdSuccessEventToKusto() {
        val exploreMoreKustoEvent: TBLExploreMoreMobileKustoReport = TBLExploreMoreMobileKustoReport(
            "didLoad"
        )
        this.mTBLNetworkManager.kustoHandler.sendEventToKusto(exploreMoreKustoEvent, null)
    }
}
