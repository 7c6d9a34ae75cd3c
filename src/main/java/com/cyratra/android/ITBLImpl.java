/*
 * Contract between the static entry point and its implementation: global setup, then publisher
 * init, then factories for classic, native, web and home pages, event reporting, and getters for
 * the shared parts that pages and units take from it. The order matters in TBLImpl.
 * internalGlobalInit creates the network and config managers, so init and the page factories
 * depend on it having run first.
 */
package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.diag.gueh.exception.TBLExceptionHandler;
import com.cyratra.android.global_components.diag.gueh.exception.TBLGlobalUncaughtExceptionHandler;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.homepage.TBLHomePage;
import com.cyratra.android.homepage.TBLHomePageSettings;
import com.cyratra.android.listeners.TBLHomePageListener;
import com.cyratra.android.tblnative.TBLNativeGlobalEPs;
import com.cyratra.android.tblnative.TBLNativePage;
import com.cyratra.android.tblweb.TBLWebPage;

import java.util.Map;

/** What the static Taboola entry point and the SDK's own classes ask of the implementation. */
public interface ITBLImpl {
    void internalGlobalInit(Context context);

    void init(TBLPublisherInfo publisherInfo);

    TBLClassicPage getClassicPage(String pageType, String pageUrl);

    TBLNativePage getNativePage(String pageType, String pageUrl);

    TBLWebPage getWebPage();

    TBLHomePage getHomePage(TBLHomePageSettings homePageSettings, TBLHomePageListener listener);

    /**
     * The two-argument form passes no session info. In TBLImpl, a null publisher falls back to the
     * one given to init, and the event goes out only once a session for that publisher is
     * retrieved.
     */
    void reportTaboolaEvent(TBLPublisherInfo publisherInfo, TBLMobileEvent event);

    void reportTaboolaEvent(TBLPublisherInfo publisherInfo, TBLSessionInfo sessionInfo, TBLMobileEvent event);

    void registerTaboolaExceptionHandler(TBLExceptionHandler exceptionHandler);

    void setGlobalExtraProperties(Map<String, String> extraProperties);

    void setLogLevel(int logLevel);

    void enableDebug(int... debugModeIDs);

    TBLGlobalUncaughtExceptionHandler getGuehImpl(TBLNetworkManager networkManager, Context context);

    /**
     * TBLImpl answers 0.
     */
    int getImplementationId();

    TBLNetworkManager getNetworkManager();

    TBLConfigManager loadAndGetConfigManager();

    TBLAdvertisingIdInfo getAdvertisingIdInfo();

    TBLMonitorHelper getMonitorHelper();

    TBLSessionHolder getSessionHolder();

    TBLNativeGlobalEPs getNativeGlobalEPs();

    TBLDebugController getDebugController();

    String getAppSession(Context context);

    /**
     * True when the remote configuration switches off the given placement, or the global flag when
     * the placement is null. TBLClassicUnit.fetchContent checks this before queueing a fetch.
     */
    boolean isKillSwitchEnabled(String placement);
}
