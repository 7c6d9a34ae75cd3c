/*
 * Holds process-wide constants and mutable statics shared across the app. The constants cover
 * intent extra keys, pseudo-section ids and titles, animation durations, feed ids, and ad query
 * and XPath strings. The mutable fields hold runtime values such as screen size, the shared
 * analytics object and the count of started activities, with no locking. BaseActivityHelper sets
 * assets, device size, magnifier sizes and analytics once per process, and maintains
 * runningActivities.
 */
package com.brarelia.newsappcommon.utils;

import android.content.res.AssetManager;

import com.talmetec.SharedAnalytics;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.views.SplitScreenPosition;

public class GlobalVals {

    public final static String EMAIL_FEEDBACK_ALIAS = "app.feedback@mail.example";
    public final static String SCREEN_NAME_TO_FOLLOW = "newsapp_team";
    // oauth constants for Twitter
    public static String CONSUMER_KEY = "INSERT_YOUR_TWITTER_OAUTH_KEY_HERE";
    public static String CONSUMER_SECRET = "INSERT_YOUR_TWITTER_OAUTH_SECRET_HERE";
    public static String PREFERENCE_NAME = "twitter_oauth";
    public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-twitter";
    public static final String OAUTH_CALLBACK_HOST = "callback";
    public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
    public static final String IEXTRA_AUTH_URL = "auth_url";
    public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
    public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";
    /**
     * The pseudo-section ids are the distinct negative values −7 to −1.
     */
    public static final int NULL_SECTION_ID = -7;
    public static final int PERSONAL_SECTION_ID = -6;
    public static final int PLAYLISTS_SECTION_ID = -5;
    public static final int SECTIONS_SECTION_ID = -4;
    public static final int SEARCH_SECTION_ID = -3;
    public static final int SAVED_SECTION_ID = -2;
    public static final int HISTORY_SECTION_ID = -1;
    /**
     * Upper limit of 25 entries for the history list.
     */
    public static final int HISTORY_ITEMS_MAX = 25;
    public static final String HISTORY_SECTION_TITLE = "History";
    public static final String SAVED_SECTION_TITLE = "Saved";
    public static final String PERSONAL_SECTION_TITLE = "Personal";
    public static final String SEARCH_SECTION_TITLE = "Search";
    public static final String SECTIONS_SECTION_TITLE = "Sections";
    public static final String PLAYLISTS_SECTION_TITLE = "Playlists";
    public static final String ABOUT_US_SECTION_TITLE = "About Us";
    public static final String ORPHANED_NEWS_ITEMS = "Orphaned Items";
    public static final String COVER_SECTION_TITLE = "Top Stories";
    public static final int ANIM_DURATION_LIGHTNING = 125;
    public static final int ANIM_DURATION_SHORT = 300;
    public static final int ANIM_DURATION_MED = 500;
    public static final int ANIM_DURATION_LONG = 1000;
    public static final String SECTION_ID = "sectionId";
    public static final String APP_CONFIG_ORIGINAL_ID = "appconfig";
    public static final String APP_CONFIG_SSL_ORIGINAL_ID = "appconfigssl";
    public static final String FEED_CONFIG_ORIGINAL_ID = "feedconfig";
    public static final String FEED_CONFIG_BETA_ORIGINAL_ID = "beta_feedconfig";
    public static final String ORIGINAL_ID = "originalId";
    public static final String CAPTION_TEST_CATEGORY = "HealthCaptionTest";
    public static final String LATEST_ORIGINAL_ID = "latest";
    public static final String TOP_STORIES_ORIGINAL_ID = "cover";
    public static final String CALLOUT_ORIGINAL_ID = "callout";
    /**
     * Format strings: the friend email fills one %s, and the feedback email fills two, device type
     * first and then app version.
     */
    public static final String EMAIL_FRIEND_BODY = "Try this cool app" + "\n\r" + "\n\r" + "%s";
    public static final String EMAIL_FEEDBACK_BODY = "\n\r\n\r\n\r\n\r"
            + "My device type is:-" + "\n\r" + "%s"
            + "\n\r" + "App Version is:-" + "\n\r" + "%s";
    public static final String URL_FEED_LOCAL_ABOUTUS = "file:///android_asset/aboutus.json";
    /**
     * Height per unit of width: 9/16 = 0.5625, so a 720-wide 16:9 box is 405 high; the 4:3 ratio
     * is 3/4 = 0.75.
     */
    public final static float sixteen_nine_ratio = 9f / 16f;
    public final static float four_three_ratio = 3f / 4f;
    public final static float sixty_percent_ratio = 0.6f;
    public final static float fiftyfive_percent_ratio = 0.55f;
    public static final String NEWSITEMS_DATABASE_NAME = "Today.db";
    public static final String FAVORITES_DATABASE_NAME = "Favourites.db";
    public static final String INTENT_EXTRA_CONTENT_VIEW = "ContentVIew";
    public static final String INTENT_EXTRA_FIRST_RUN = "FirstRun";
    public static final String FORCE_IN_WEBVIEW = "forceInWebView";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String ID = "id";
    public final static String CONTENT_ROOT_URL = "http://www.newsapp.example/id/";
    public static final String PREFS_TEXTSIZE_TITLE_PERCENT = "textSizeFactorTitle";
    public static final String PREFS_TEXTSIZE_STORY_PERCENT = "textSizeFactorStory";
    public static final String POSITION = "position";
    public static final String VIDEO_URL_TEMPLATE = "videoandroid";
    public static final String DEFAULT_PHONE_SITE = "DEFAULT_PHONE_SITE";
    public static final String DEFAULT_PHONE_ZONE = "DEFAULT_PHONE_ZONE";
    public static final String DEFAULT_TABLET_SITE = "DEFAULT_TABLET_SITE";
    public static final String DEFAULT_TABLET_ZONE = "DEFAULT_TABLET_ZONE";
    /**
     * Format string that takes the ad site first and then the zone.
     */
    public static final String QUERY_STRING_AD_VIDEO =
            "http://ads.mocean.mobi/ad?key=3&site=%s&zone=%s";
    /**
     * XPath expressions applied to ad response XML.
     */
    public static final String XPATH_AD_URL = "//ad/url";
    public static final String XPATH_AD_IMAGE = "//ad/img";
    public static final String XPATH_AD_PREROLL = "//ad[@item='prerollString']";
    public static final String XPATH_AD_PREROLL_URL = "//ad[@item='prerollVideo']";
    public static final String XPATH_URL = "//url";
    public static final String XPATH_AD_CONTENT = "//ad/content";
    public static final String XPATH_AD_TRACKING = "//ad/track";
    public static final String SHARED_SETTINGS = "sharedSettings";
    public static String analyticsPlayList = "playlist/";
    // Not initialized here; set at runtime.
    public static String URL_WEB_ASSETS;
    public static String URL_APP_CONFIG;
    public static String URL_APP_CONFIG_SSL;
    public static String URL_FEED_TOP_INDEX;
    public static boolean isLargeLayout;
    public static boolean isXLargeLayout;
    public static boolean isLargeOrHDPILayout;
    /**
     * Set once by BaseActivityHelper.onCreate; while it is null, that one-time setup has not yet
     * run.
     */
    public static AssetManager assets;
    public static String uniqueInstallId;
    public static String userAgent;
    public static float magnifierHeight;
    public static float magnifierTitleHeight;
    /**
     * Null until the first BaseActivityHelper.onCreate; the analytics hooks there skip their work
     * while it is null.
     */
    public static SharedAnalytics analytics;
    public static String versionName = "1.0";
    public static int versionCode = 0;
    public static int videoTimerSeconds;
    public static int adIntervalMillis;
    /**
     * Written by BaseActivityHelper as portrait dimensions, so deviceWidth holds the width the
     * screen has when held in portrait.
     */
    public static int deviceWidth;
    public static int deviceHeight;
    public static int deviceDpi;
    public static boolean showLowMemory = false;
    /**
     * Number of activities between onStart and onStop, kept by BaseActivityHelper; the value only
     * stays accurate if each start is paired with a stop.
     */
    public static int runningActivities = 0;
    /**
     * Starts at the id derived from the "cover" original id, the same value used for Top Stories.
     */
    public static int selectedSectionId = DataHelpers.toNewsItemId(TOP_STORIES_ORIGINAL_ID);
    public static SplitScreenPosition snappedPosition = SplitScreenPosition.SNAPPED_TOP;
    public static boolean useTestAds = false;
}
