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

    // The older app generation's values (feeds loaded by ModelLoader, its settings screen, video
    // controls); apps that don't run that generation keep these defaults.

    /** Base URL of the section feeds; the version path follows it. */
    default String getUrlSectionFeedsCommon() { return null; }
    /** Base URL of the SSL app config; the version path follows it. */
    default String getUrlFeedsSsl() { return null; }
    default String getUrlFeedsEtags() { return null; }
    /** URL that looks a news item up by its id. */
    default String getFetchByUrlForId() { return null; }
    /** True when feeds are addressed by gateway path rather than by section id. */
    default boolean useNewFeedSchema() { return false; }
    /** True when feeds are loaded only when the reader asks, not on a schedule. */
    default boolean manualOnlyRefresh() { return false; }
    /** True to drop feed items that only link out. */
    default boolean filterLinkouts() { return false; }
    default boolean sortLinkOuts() { return false; }
    default boolean showSpreadImage() { return true; }
    /** True to share the item's own page link rather than a shortened one. */
    default boolean useNBCShares() { return false; }
    /** Font of NBCTextView when its layout names none; null keeps R.string.default_font_name. */
    default String getFontType() { return null; }
    default String getAboutLink() { return null; }
    default String getPrivacyLink() { return null; }
    default String getTermsOfServiceLink() { return null; }
    default String getAndroidMarketUrl() { return null; }
    default String getEmailFeedbackSubject() { return getFullappname(); }
    default String getHockeyIDBeta() { return null; }
    default String getHockeyIDRetail() { return null; }
    /** Ad site and zone used when a section names none (keys DEFAULT_PHONE_SITE/ZONE, DEFAULT_TABLET_SITE/ZONE). */
    default java.util.HashMap<String, String> getDefaultAdSiteZones() { return new java.util.HashMap<>(); }
    /** Version of the web assets bundled in the app; newer than the unpacked copy means unpack again. */
    default int getLocalAssetsVersion() { return 0; }
    /** The app's name in Deepalytics events. */
    default String getDeepalyticsAppName() { return getAnalyticsAppName(); }
    /** How long the video controls stay shown, in ms (the platform MediaController's default). */
    default int getMediaControllerTimeout() { return 3000; }
}
