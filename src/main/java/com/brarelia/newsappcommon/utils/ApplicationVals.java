package com.brarelia.newsappcommon.utils;

import android.app.Service;

import java.util.Map;

/**
 * Any application specific value should be fetched using this interface
 *
 */
public interface ApplicationVals {

    /**
     * Which kind of device family the running app targets; callers branch on this value.
     */
    enum Platform {
        MOBILE,
        OTT
    }

    /**
     * Returns one of the two Platform values for this app build.
     */
    Platform getPlatform();

    String getAppIdentity();

    /**
     * @return Full name of the app
     */
    String getFullappname();

    /**
     * @return the version name of the application
     */
    String getVersionName();

    /**
     * @return build type of the app that can be used to decide different configuration by build type
     */
    String getBuildFlavor();

    /**
     * Authority string used to address the app's search content provider.
     */
    String getSearchProviderAuthority();

    /**
     * The concrete Service class that loads feeds, so shared code can start it without knowing the
     * app.
     */
    Class<? extends Service> getFeedsServiceClass();

    /**
     * This identifies the database in case we have multiple apps where all will need to save items in different tables
     */
    String getNewsItemsDatabaseName();

    /**
     * Feed id treated as highest priority when no other choice is made.
     */
    String getDefaultTopPriorityFeedId();

    /**
     * @return analytics needed information
     */
    String getAnalyticsAppName();
    /**
     * Page platform value attached to analytics page events.
     */
    String getAnalyticsPagePlatform();
    String getAnalyticsPlatform();

    /**
     * @return comscore needed information
     */
    String getComscoreAppName();
    /**
     * Comscore client id value sent with measurement calls.
     */
    String getComscoreC2();
    String getComscoreEntityName();
    String getComscorePlatformName();
    String getComscorePublisher();

    /**
     * Default key to value mappings for UrbanAirship tags.
     */
    Map<String, String> getDefaultUAMappings();

    /**
     * Configuration needed for deciding if UrbanAirship is going to be used for this app
     */
    boolean usesUrbanAirshipPush();

    /**
     *
     * @return the assetType query parameter for the video
     */
    String getVideoAssetType();

    /**
     * @return the message for a DataChangedEvent
     */
    String getModelDataChangeMessage();

    /**
     * Identity string combining app and platform, separate from getAppIdentity.
     */
    String getAppPlatformIdentity();
}
