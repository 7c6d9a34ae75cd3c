/*
 * Static entry point that forwards every public call to one shared ITBLImpl instance, so all
 * pages, event reports and settings go through the same object. init with the publisher info is
 * the documented setup call, and the page factories return classic, native, web or home pages
 * built by that instance. The event methods wrap the name and properties in a TBLMobileEvent
 * before handing it on. The remaining methods pass the exception handler, extra properties, log
 * level and debug modes straight through.
 */
package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.global_components.diag.gueh.exception.TBLExceptionHandler;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;
import com.cyratra.android.homepage.TBLHomePage;
import com.cyratra.android.homepage.TBLHomePageSettings;
import com.cyratra.android.listeners.TBLHomePageListener;
import com.cyratra.android.tblnative.TBLNativePage;
import com.cyratra.android.tblweb.TBLWebPage;

import java.util.Map;

/**
 * *** Taboola SDK (TBL) ***
 * ------------------------------------------------------------------------------------------------------
 * This is the Main class of the TBL.
 * You have to use this class to establish the connection between the SDK and Taboola's content delivery system.
 * */
public class Taboola {
    @SuppressWarnings("unused")
    private static final String TAG = "Taboola";


    /**
     * Package-visible and not final, so code in this package can swap the implementation; every
     * static method reads the field at call time, so a swap affects all later calls.
     */
    static ITBLImpl sTBLImpl = new TBLImpl();
    @SuppressWarnings("unused")
    public static ITBLImpl getTaboolaImpl() {
        return sTBLImpl;
    }

    /**
     * Package-private context setup, separate from the public init that takes publisher info.
     */
    static void internalGlobalInit(Context context) {
        sTBLImpl.internalGlobalInit(context);
    }

    /**
     * Call for TBL initialization
     * @param publisherInfo (IN) details about the publisher
     * */
    public static void init(TBLPublisherInfo publisherInfo) {
        sTBLImpl.init(publisherInfo);
    }

    /**
     * Creates a {@link TBLClassicPage} instance and return a pointer to this instance
     * @param pageType (IN) a constant String that represents the desired page type
     * @param pageUrl (IN) a constant String that represents the desired page url
     * @return an initialized and configured pointer to the desired {@link TBLClassicPage}
     */
    public static TBLClassicPage getClassicPage(String pageType, String pageUrl) {
        // Each factory delegates on every call; nothing is cached in this class.
        return sTBLImpl.getClassicPage(pageType, pageUrl);
    }

    /**
     * Creates a {@link TBLNativePage} instance and return a pointer to this instance
     * @param pageType (IN) a constant String that represents the desired page type
     * @param pageUrl (IN) a constant String that represents the desired page url
     * @return an initialized and configured pointer to the desired {@link TBLNativePage}
     */
    public static TBLNativePage getNativePage(String pageType, String pageUrl) {
        return sTBLImpl.getNativePage(pageType, pageUrl);
    }

    /**
     * Creates a {@link TBLWebPage} instance and return a pointer to this instance
     * @return an initialized and configured pointer to the desired {@link TBLWebPage}
     */
    @SuppressWarnings("WeakerAccess")
    public static TBLWebPage getWebPage() {
        return sTBLImpl.getWebPage();
    }

    /**
     * Creates a {@link TBLHomePage} instance and return a pointer to this instance
     * @param homePageSettings (IN) a {@link TBLHomePageSettings} instance that represents the desired configuration for Taboola's HomePage.
     * @param listener (IN) a pointer to an instance that implement the {@link TBLHomePageListener} interface.
     * @return an initialized and configured pointer to the desired {@link TBLHomePage}
     */
    public static TBLHomePage getHomePage(TBLHomePageSettings homePageSettings, TBLHomePageListener listener) {
        return sTBLImpl.getHomePage(homePageSettings, listener);
    }

    /**
     * Report key-value pair as an event to Taboola backend
     * @param eventName (IN) a key String that represents the desired event name.
     * @param properties (IN) a {@link Map<String, String>} collection that includes key-value pairs.
     */
    public static void reportTaboolaEvent(String eventName, Map<String, String> properties) {
        // Passes a null publisher info to the implementation's two-argument reportTaboolaEvent;
        // the overload below also carries a session.
        TBLMobileEvent tblMobileEvent = new TBLMobileEvent(eventName, properties);
        sTBLImpl.reportTaboolaEvent(null,tblMobileEvent);
    }

    /**
     * Report key-value pair as an event to Taboola backend
     * @param publisherInfo (IN) a {@link TBLPublisherInfo} instance that represents the publisher account.
     * @param sessionInfo (IN) a {@link TBLSessionInfo} instance that represents your application's user session.
     * @param eventName (IN) a key String that represents the desired event name.
     * @param properties (IN) a {@link Map<String, String>} collection that includes key-value pairs.
     */
    @SuppressWarnings("JavadocReference")
    public static void reportTaboolaEvent(TBLPublisherInfo publisherInfo, TBLSessionInfo sessionInfo, String eventName, Map<String, String> properties) {
        // Builds the same event and forwards the publisher and session objects unchanged, using
        // the implementation's three-argument overload.
        TBLMobileEvent tblMobileEvent = new TBLMobileEvent(eventName, properties);
        sTBLImpl.reportTaboolaEvent(publisherInfo, sessionInfo, tblMobileEvent);
    }
    /**
     * register the sdk's exception handler
     * @param exceptionHandler (IN) a callback to be called in case of sdk internal exception
     * */
    public static void registerTaboolaExceptionHandler(TBLExceptionHandler exceptionHandler) {
        sTBLImpl.registerTaboolaExceptionHandler(exceptionHandler);
    }

    /**
     * Set a globally extra data
     * @param extraProperties  - pairs of extra data to be sent on each internal tracking event
     */
    @SuppressWarnings("unused")
    public static void setGlobalExtraProperties(Map<String, String> extraProperties) {
        sTBLImpl.setGlobalExtraProperties(extraProperties);
    }

    /**
     * Set a level of logging
     * @param logLevel - the desired level of logging
     */
    @SuppressWarnings("unused")
    public static void setLogLevel(int logLevel) {
        sTBLImpl.setLogLevel(logLevel);
    }

    /**
     * Enable debugging for TBL
     * @param debugModeIDs (IN) a collection of integers which represent the desired debugging mode to enable,
     *                     you can pass as many debugging modes as you wish.
     */
    @SuppressWarnings("WeakerAccess")
    public static void enableDebugModes(int... debugModeIDs) {
        // The varargs array is passed as is, so a call with no ids passes an empty array.
        sTBLImpl.enableDebug(debugModeIDs);
    }

}
