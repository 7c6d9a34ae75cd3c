/*
 * Builds one LightNetwork client from the Android context and gives its single HttpManager to each
 * of nine endpoint handlers, so every outgoing request uses the same HTTP stack. The two-argument
 * constructor creates default handlers and passes the session holder to the recommendations
 * handler. The long constructor accepts handlers supplied by the caller. Callers then fetch a
 * handler through its getter and call its request methods. Those methods dereference the manager
 * or proxy set in setHttpManager, and the constructor guarantees that call for every handler it
 * receives.
 */
package com.cyratra.android.global_components.network;

import android.content.Context;

import com.cyratra.android.global_components.network.handlers.TBLBintrayHandler;
import com.cyratra.android.global_components.network.handlers.TBLBlicassoHandler;
import com.cyratra.android.global_components.network.handlers.TBLEventsManagerHandler;
import com.cyratra.android.global_components.network.handlers.TBLKibanaHandler;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.global_components.network.handlers.TBLPixelHandler;
import com.cyratra.android.global_components.network.handlers.TBLRealTimeMonitoringHandler;
import com.cyratra.android.global_components.network.handlers.TBLRecommendationsHandler;
import com.cyratra.android.global_components.network.handlers.TBLTrackingHandler;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.lightnetwork.LightNetwork;
import com.cyratra.lightnetwork.State;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class TBLNetworkManager {

    private final LightNetwork mLightNetwork;
    private TBLBlicassoHandler mTBLBlicassoHandler;
    private final TBLKibanaHandler mTBLKibanaHandler;
    private final TBLBintrayHandler mTBLBintrayHandler;
    private final TBLTrackingHandler mTBLTrackingHandler;
    private final TBLEventsManagerHandler mTBLEventsManagerHandler;
    private final TBLKustoHandler mTBLKustoHandler;
    private final TBLRecommendationsHandler mTBLRecommendationsHandler;
    private final TBLPixelHandler mTBLPixelHandler;
    @SuppressWarnings("FieldCanBeLocal")
    private final TBLRealTimeMonitoringHandler mTBLRealTimeMonitoringHandler;

    private TBLSessionHolder mTBLSessionHolder;

    /**
     * Default wiring creates a fresh instance of every handler, and the same sessionHolder goes
     * both to the recommendations handler and to this manager. Constructing
     * TBLRecommendationsHandler here also reads the native global endpoints from
     * Taboola.getTaboolaImpl(), so that must be available before this constructor runs.
     */
    public TBLNetworkManager(Context context, TBLSessionHolder sessionHolder) {
        this(context, new TBLBlicassoHandler(), new TBLKibanaHandler(), new TBLBintrayHandler(),
                new TBLTrackingHandler(), new TBLEventsManagerHandler(), new TBLKustoHandler(),
                new TBLRecommendationsHandler(sessionHolder), new TBLPixelHandler(), new TBLRealTimeMonitoringHandler(), sessionHolder);
    }

    /**
     * Every handler argument is dereferenced below, so none may be null. Handlers are stored first
     * and then each one receives the HttpManager. TBLEventsManagerHandler and TBLKustoHandler
     * build their request proxies inside setHttpManager, so they cannot send anything until this
     * constructor has run.
     */
    public TBLNetworkManager(Context context, TBLBlicassoHandler mTBLBlicassoHandler, TBLKibanaHandler mTBLKibanaHandler,
                             TBLBintrayHandler mTBLBintrayHandler, TBLTrackingHandler mTBLTrackingHandler,
                             TBLEventsManagerHandler mTBLEventsManagerHandler, TBLKustoHandler mTBLKustoHandler,
                             TBLRecommendationsHandler mTBLRecommendationsHandler, TBLPixelHandler mTBLPixelHandler,
                             TBLRealTimeMonitoringHandler mTBLRealTimeMonitoringHandler, TBLSessionHolder tblSessionHolder) {

        // One LightNetwork per manager, and its HttpManager is the only one handed to the
        // handlers.
        mLightNetwork = new LightNetwork(context);
        this.mTBLBlicassoHandler = mTBLBlicassoHandler;
        this.mTBLKibanaHandler = mTBLKibanaHandler;
        this.mTBLBintrayHandler = mTBLBintrayHandler;
        this.mTBLTrackingHandler = mTBLTrackingHandler;
        this.mTBLEventsManagerHandler = mTBLEventsManagerHandler;
        this.mTBLKustoHandler = mTBLKustoHandler;
        this.mTBLRecommendationsHandler = mTBLRecommendationsHandler;
        this.mTBLPixelHandler = mTBLPixelHandler;
        this.mTBLRealTimeMonitoringHandler = mTBLRealTimeMonitoringHandler;

        // Fetched once and passed to every handler so they share it. getHttpManager below queries
        // LightNetwork again rather than caching this value.
        HttpManager httpManager = mLightNetwork.getHttpManager();

        this.mTBLBlicassoHandler.setHttpManager(httpManager);
        mTBLKibanaHandler.setHttpManager(httpManager);
        mTBLBintrayHandler.setHttpManager(httpManager);
        mTBLTrackingHandler.setHttpManager(httpManager);
        mTBLEventsManagerHandler.setHttpManager(httpManager);
        mTBLKustoHandler.setHttpManager(httpManager);
        mTBLRecommendationsHandler.setHttpManager(httpManager);
        mTBLPixelHandler.setHttpManager(httpManager);
        mTBLRealTimeMonitoringHandler.setHttpManager(httpManager);

        // With the default constructor, this is the same holder the recommendations handler keeps
        // its own reference to.
        mTBLSessionHolder = tblSessionHolder;
    }

    /**
     * Delegates to LightNetwork on each call; nothing is cached here.
     */
    public HttpManager getHttpManager() {
        return mLightNetwork.getHttpManager();
    }

    /**
     * Passes LightNetwork's State through unchanged; this class keeps no status of its own beyond
     * the handler references.
     */
    public State getState() {
        return mLightNetwork.getState();
    }

    public TBLKibanaHandler getKibanaHandler() {
        return mTBLKibanaHandler;
    }

    public TBLBintrayHandler getBintrayHandler() {
        return mTBLBintrayHandler;
    }

    public TBLTrackingHandler getTrackingHandler() {
        return mTBLTrackingHandler;
    }

    public TBLEventsManagerHandler getEventsManagerHandler() {
        return mTBLEventsManagerHandler;
    }

    public TBLKustoHandler getKustoHandler() {
        return mTBLKustoHandler;
    }

    public TBLRecommendationsHandler getRecommendationsHandler() {
        return mTBLRecommendationsHandler;
    }

    public TBLPixelHandler getPixelHandler() { return mTBLPixelHandler; }

    public TBLBlicassoHandler getBlicassoHandler() {
        return mTBLBlicassoHandler;
    }

    public TBLRealTimeMonitoringHandler getTBLRealTimeMonitoringHandler() {
        return mTBLRealTimeMonitoringHandler;
    }
}
