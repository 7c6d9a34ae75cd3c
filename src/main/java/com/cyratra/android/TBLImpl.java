/*
 * The implementation behind Taboola. internalGlobalInit (run by TBLContextProvider when the app
 * starts) builds the shared parts: network, session, exception handler, events manager, config
 * manager, monitor, advertising id and native flags. init stores the publisher and asks for its
 * remote configuration. The page factories hand these shared parts to each new page. Events are
 * sent once a session for the publisher is known.
 */
package com.cyratra.android;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.diag.gueh.exception.TBLExceptionHandler;
import com.cyratra.android.global_components.diag.gueh.exception.TBLGlobalUncaughtExceptionHandler;
import com.cyratra.android.global_components.diag.gueh.impl.TBLSwapperGuehImpl;
import com.cyratra.android.global_components.eventsmanager.TBLEventsManager;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;
import com.cyratra.android.global_components.eventsmanager.session.TBLGetSessionListener;
import com.cyratra.android.global_components.eventsmanager.session.TBLReportEventsSessionManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.homepage.TBLHomePage;
import com.cyratra.android.homepage.TBLHomePageConfig;
import com.cyratra.android.homepage.TBLHomePageDataProvider;
import com.cyratra.android.homepage.TBLHomePageSettings;
import com.cyratra.android.listeners.TBLHomePageListener;
import com.cyratra.android.tblnative.TBLNativeGlobalEPs;
import com.cyratra.android.tblnative.TBLNativePage;
import com.cyratra.android.tblweb.TBLWebPage;
import com.cyratra.android.utils.TBLLogger;

import java.util.Map;
import java.util.UUID;

public class TBLImpl implements ITBLImpl {
    private static final String TAG = TBLImpl.class.getSimpleName();

    /**
     * One random id per instance. getAppSession returns it whatever context is passed.
     */
    private final String mAppSession = UUID.randomUUID().toString();
    /**
     * The final parts are created with the object, so their getters work before
     * internalGlobalInit; the fields below stay null until it runs.
     */
    private final TBLAdvertisingIdInfo mTBLAdvertisingIdInfo = new TBLAdvertisingIdInfo();
    private final TBLMonitorHelper mTBLMonitorHelper = new TBLMonitorHelper();
    private final TBLSessionHolder mTBLSessionHolder = new TBLSessionHolder();
    private final TBLNativeGlobalEPs mTBLNativeGlobalEPs = new TBLNativeGlobalEPs();
    private final TBLDebugController mTBLDebugController = new TBLDebugController();
    /**
     * Null before internalGlobalInit. getNetworkManager and loadAndGetConfigManager then return
     * null, and the page factories pass null on to the pages.
     */
    private TBLNetworkManager mTBLNetworkManager;
    private TBLConfigManager mTBLConfigManager;
    private TBLGlobalUncaughtExceptionHandler mGuehImpl;
    private TBLEventsManager mTBLEventsManager;
    private TBLReportEventsSessionManager mTBLReportEventsSessionManager;
    private TBLHomePageConfig mTBLHomePageConfig;
    private TBLHomePageDataProvider mTBLHomePageDataProvider;
    /**
     * Set by init. Pages made before that get a null publisher, and reportTaboolaEvent without a
     * publisher argument refuses to send.
     */
    private TBLPublisherInfo mTBLPublisherInfo;

    @Override
    public void internalGlobalInit(Context context) {
        TBLTaboolaContextManager.getInstance().setApplicationContext(context);
        Context appContext = context.getApplicationContext();
        // Built first because the exception handler, the events manager, the session manager and
        // the config manager all take it.
        mTBLNetworkManager = new TBLNetworkManager(appContext, mTBLSessionHolder);
        mGuehImpl = getGuehImpl(mTBLNetworkManager, appContext);
        mTBLEventsManager = new TBLEventsManager(mTBLNetworkManager);
        mTBLReportEventsSessionManager = new TBLReportEventsSessionManager(mTBLNetworkManager);
        // Needs the exception handler and the events manager, so it comes after them; loading
        // starts right after construction.
        mTBLConfigManager = new TBLConfigManager(mTBLNetworkManager, mGuehImpl, mTBLEventsManager);
        mTBLConfigManager.loadConfig();
        // subscribed to the configuration from the start, so the home page hears how the first fetch ended
        PackageInfo packageInfo = null;
        // A failed lookup is only logged, and the home page config is built with null package info
        // rather than aborting the global init.
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (Exception e) {
            TBLLogger.e(TAG, "internalGlobalInit | no package info: " + e);
        }
        mTBLHomePageConfig = new TBLHomePageConfig(mTBLConfigManager, packageInfo);
        mTBLHomePageDataProvider = new TBLHomePageDataProvider(mTBLHomePageConfig);
    }

    @Override
    public void init(TBLPublisherInfo publisherInfo) {
        // A null publisher changes nothing; any publisher stored earlier stays.
        if (publisherInfo == null) {
            TBLLogger.e(TAG, "init | publisherInfo is null.");
            return;
        }
        mTBLPublisherInfo = publisherInfo;
        // Needs internalGlobalInit to have run first, because the config manager is created there.
        loadAndGetConfigManager().setConfigDataFromRemoteWithPublisher(publisherInfo.getPublisherName());
        // Starts the background id fetch with no callback. Pages read the id later from the shared
        // TBLAdvertisingIdInfo they were given.
        mTBLAdvertisingIdInfo.updateAdvertisingIdAsync(TBLTaboolaContextManager.getInstance().getApplicationContext(), null);
    }

    @Override
    public TBLClassicPage getClassicPage(String pageType, String pageUrl) {
        // Each call makes a new page that shares the same network, config, monitor, session and id
        // objects. It gets whatever publisher init stored at the time of the call.
        return new TBLClassicPage(getNetworkManager(), loadAndGetConfigManager(), mTBLPublisherInfo, mTBLAdvertisingIdInfo,
                mTBLMonitorHelper, mTBLSessionHolder).setPageType(pageType).setPageUrl(pageUrl);
    }

    @Override
    public TBLNativePage getNativePage(String pageType, String pageUrl) {
        return new TBLNativePage(getNetworkManager(), loadAndGetConfigManager(), mTBLMonitorHelper, mTBLPublisherInfo,
                mTBLAdvertisingIdInfo, mTBLSessionHolder).setSourceType(pageType).setPageUrl(pageUrl);
    }

    @Override
    public TBLWebPage getWebPage() {
        // false here, while TBLClassicUnit builds its own web page with true.
        return new TBLWebPage(getNetworkManager(), loadAndGetConfigManager(), mTBLAdvertisingIdInfo, mTBLMonitorHelper,
                false, mTBLSessionHolder);
    }

    @Override
    public TBLHomePage getHomePage(TBLHomePageSettings homePageSettings, TBLHomePageListener listener) {
        // The home page also gets the data provider and home config that internalGlobalInit built.
        return new TBLHomePage(mTBLHomePageDataProvider, mTBLHomePageConfig, getNetworkManager(), loadAndGetConfigManager(),
                mTBLMonitorHelper, mTBLAdvertisingIdInfo, mTBLPublisherInfo, homePageSettings, listener, mTBLSessionHolder);
    }

    @Override
    public void reportTaboolaEvent(TBLPublisherInfo publisherInfo, TBLMobileEvent event) {
        reportTaboolaEvent(publisherInfo, null, event);
    }

    @Override
    public void reportTaboolaEvent(TBLPublisherInfo publisherInfo, TBLSessionInfo sessionInfo, final TBLMobileEvent event) {
        // An explicit publisher wins and null falls back to init's. For example, after init with
        // publisher A, a call with null sends the event with A's name and API key.
        final TBLPublisherInfo publisher = publisherInfo != null ? publisherInfo : mTBLPublisherInfo;
        // A null session manager means internalGlobalInit has not run yet.
        if (publisher == null || mTBLReportEventsSessionManager == null) {
            TBLLogger.e(TAG, "reportTaboolaEvent | Taboola is not initialized with a publisher, event not sent.");
            return;
        }
        // Session info may be null when the two-argument form is used. The event is filled in and
        // sent only inside the callback, with the retrieved session's id and response id.
        mTBLReportEventsSessionManager.getSession(publisher, sessionInfo, new TBLGetSessionListener() {
            @Override
            public void onSessionRetrieved(TBLSessionInfo tblSessionInfo) {
                event.setPublisherName(publisher.getPublisherName());
                event.setApiKey(publisher.getApiKey());
                event.setSessionId(tblSessionInfo.getSessionId());
                event.setResponseId(tblSessionInfo.getResponseId());
                mTBLEventsManager.sendEvents(event);
            }
        });
    }

    @Override
    public void registerTaboolaExceptionHandler(TBLExceptionHandler exceptionHandler) {
        // Before internalGlobalInit there is no handler, and the registration is dropped.
        if (mGuehImpl != null) mGuehImpl.registerExceptionHandler(exceptionHandler);
    }

    @Override
    public void setGlobalExtraProperties(Map<String, String> extraProperties) {
        // A null map is ignored. Otherwise each entry is written to the config manager as a key
        // and value, which needs internalGlobalInit to have run.
        if (extraProperties == null) return;
        TBLConfigManager configManager = loadAndGetConfigManager();
        for (Map.Entry<String, String> entry : extraProperties.entrySet()) {
            configManager.set(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void setLogLevel(int logLevel) {
        TBLLogger.setLogLevel(logLevel);
    }

    @Override
    public void enableDebug(int... debugModeIDs) {
        mTBLDebugController.enableDebug(debugModeIDs);
    }

    @Override
    public TBLGlobalUncaughtExceptionHandler getGuehImpl(TBLNetworkManager networkManager, Context context) {
        // Builds a new handler on each call; internalGlobalInit keeps the one it gets from here.
        return new TBLSwapperGuehImpl(networkManager, context);
    }

    @Override
    public int getImplementationId() {
        return 0;
    }

    @Override
    public TBLNetworkManager getNetworkManager() {
        return mTBLNetworkManager;
    }

    @Override
    public TBLConfigManager loadAndGetConfigManager() {
        return mTBLConfigManager;
    }

    @Override
    public TBLAdvertisingIdInfo getAdvertisingIdInfo() {
        return mTBLAdvertisingIdInfo;
    }

    @Override
    public TBLMonitorHelper getMonitorHelper() {
        return mTBLMonitorHelper;
    }

    @Override
    public TBLSessionHolder getSessionHolder() {
        return mTBLSessionHolder;
    }

    @Override
    public TBLNativeGlobalEPs getNativeGlobalEPs() {
        return mTBLNativeGlobalEPs;
    }

    @Override
    public TBLDebugController getDebugController() {
        return mTBLDebugController;
    }

    @Override
    public String getAppSession(Context context) {
        return mAppSession;
    }

    @Override
    public boolean isKillSwitchEnabled(String placement) {
        TBLConfigManager configManager = loadAndGetConfigManager();
        // Before internalGlobalInit there is no config, so nothing counts as switched off.
        if (configManager == null) return false;
        // A null placement reads the global flag; otherwise the flag is read for that placement.
        // In both cases false is passed as the default.
        return placement == null
                ? configManager.getConfigValue(TBLConfigManager.KILL_SWITCH_KEY, false)
                : configManager.getConfigValue(placement, TBLConfigManager.KILL_SWITCH_KEY, false);
    }
}
