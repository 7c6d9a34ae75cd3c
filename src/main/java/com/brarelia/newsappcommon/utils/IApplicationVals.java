/*
 * Declares the values a concrete application supplies to shared code: identity strings, default
 * user-agent key/value mappings, analytics and measurement names, push and refresh flags, database
 * and message names, and the service class that loads feeds. The interface holds no state and
 * needs no particular call order.
 */
package com.brarelia.newsappcommon.utils;

import android.app.Service;

import java.util.Map;

public interface IApplicationVals {

    /**
     * Get the application identity.
     *
     * @return the application identity
     */
    public String getAppIdentity();

    /**
     * Get the application/platform identity.
     *
     * @return the app/platform identity
     */
    public String getAppPlatformIdentity();

    /**
     * Get the default UA key/value mappings.
     * @return a map of keys/values
     */
    public Map<String, String> getDefaultUAMappings();

    public String getSearchProviderAuthority();

    public String getTopPriorityFeedId();

    public String getAnalyticsAppName();

    public String getAnalyticsPagePlatform();

    public String getAnalyticsPlatform();

    public String getComscoreC2();

    public String getComscorePublisher();

    public String getComscoreAppName();

    public String getComscorePlatformName();

    public String getComscoreEntityName();

    public String getYouTubeK();

    public boolean usesUrbanAirshipPush();

    public boolean useUpperCaseSectionTitles();

    public String getNewsItemsDatabaseName();

    public String getModelDataChangeMessage();

    public Platform getPlatform();

    public String getFullappname();

    public String getVideoAssetType();

    public boolean manualOnlyRefresh();

    /**
     * The bounded wildcard means only Service subclasses can be returned.
     */
    public Class<? extends Service> getFeedsServiceClass();

    public String getEmailFeedbackSubject();

    /**
     * Returned by getPlatform; the two constants separate the two kinds of target, MOBILE and OTT.
     */
    public enum Platform {
        MOBILE,
        OTT
    }
}
