/*
 * Supplies fixed configuration values to the shared news app code through the ApplicationVals
 * interface. These include app and analytics names, push-notification mappings, the database name,
 * the feed service class and build identifiers. Most getters return constants. The rest read
 * string resources or check video playback support through the Context passed to the constructor,
 * so that Context must stay usable for as long as those getters are called.
 */
package com.renravel.msnbc.utils;

import android.content.Context;

import com.devbrackets.android.exomedia.util.EMCompatUtil;
import com.brarelia.newsappcommon.utils.AppPlatformIdentity;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.renravel.msnbc.R;

import java.util.HashMap;
import java.util.Map;

public class NewsAppVals implements ApplicationVals {
    /**
     * Used only for string-resource lookups and the ExoPlayer support check, and held for the
     * object's whole lifetime.
     */
    private final Context context;

    public NewsAppVals(final Context context) {
        this.context = context;
    }

    @Override
    public String getSearchProviderAuthority() {
        return "com.renravel.msnbc.providers.titlesearch";
    }

    @Override
    public String getFullappname() {
        return "NBC News for Android";
    }

    @Override
    public String getComscoreAppName() {
        return "NBC News for Android";
    }

    @Override
    public String getComscoreC2() {
        return "COMSCORE_C2_PLACEHOLDER";
    }

    @Override
    public String getComscoreEntityName() {
        return "brarelia";
    }

    @Override
    public String getComscorePlatformName() {
        return "";
    }

    @Override
    public String getComscorePublisher() {
        return "COMSCORE_PUBLISHER_SECRET_PLACEHOLDER";
    }

    @Override
    public ApplicationVals.Platform getPlatform() {
        return Platform.MOBILE;
    }

    @Override
    public String getAnalyticsAppName() {
        return "NBC News";
    }

    @Override
    public String getAnalyticsPlatform() {
        return "Android";
    }

    @Override
    public String getAnalyticsPagePlatform() {
        return "Mobile";
    }

    @Override
    public Class<NewsFeedsService> getFeedsServiceClass() {
        // Returns the app's FeedsService subclass, which adds nothing to its parent.
        return NewsFeedsService.class;
    }

    @Override
    public String getModelDataChangeMessage() {
        return "NEWS DATA CHANGE";
    }

    @Override
    public String getAppIdentity() {
        return "brarelia";
    }

    @Override
    public String getAppPlatformIdentity() {
        return AppPlatformIdentity.ANDROID.getStringName();
    }

    @Override
    public boolean usesUrbanAirshipPush() {
        return true;
    }

    @Override
    public Map<String, String> getDefaultUAMappings() {
        // A new map is built on every call, so a caller can change the result without affecting
        // later calls.
        final Map<String, String> mappings = new HashMap<>();
        mappings.put("kUrbanAirshipKey", "UA_APP_KEY_PLACEHOLDER");
        mappings.put("kUrbanAirshipSecret", "UA_APP_SECRET_PLACEHOLDER");
        mappings.put("kUrbanAirshipKeyDev", "UA_APP_KEY_DEV_PLACEHOLDER");
        mappings.put("kUrbanAirshipSecretDev", "UA_APP_SECRET_DEV_PLACEHOLDER");
        mappings.put("kUrbanAirshipGCM sender id", "GCM_SENDER_ID_PLACEHOLDER");
        mappings.put("firstRunSubscriptionTag", "breakingnews");
        // Unlike the literal entries above, the first-run preference key comes from a string
        // resource, which is why this method needs the Context.
        mappings.put("isFirstRunPrefKey", context.getString(R.string.pref_key_is_first_run_of_pushtags));

        // Interactive notification buttons
        mappings.put("com.urbanairship.interactive_type", "notification_settings_and_share");
        // Button ids for the settings and share actions of the interactive notification type named
        // just above.
        mappings.put("buttonId.settings", "notification_settings");
        mappings.put("buttonId.share", "share");

        return mappings;
    }

    @Override
    public String getNewsItemsDatabaseName() {
        return "News.db";
    }

    @Override
    public String getVideoAssetType() {
        // Chooses the asset type by device capability: "android_adaptive" when EMCompatUtil
        // reports ExoPlayer support for this context, otherwise "android_hls". The check runs
        // again on every call and is not cached, so repeated calls repeat the device query.
        return EMCompatUtil.supportsExo(context) ? "android_adaptive" : "android_hls";
    }

    @Override
    public String getDefaultTopPriorityFeedId() {
        return "cover";
    }

    @Override
    public String getBuildFlavor() {
        return "notamazon";
    }

    @Override
    public String getVersionName() {
        return "5.10.8";
    }

    @Override
    public String getUrlSectionFeedsCommon() {
        // This and the URL and link getters below resolve a string resource on every call. Their
        // values therefore follow the app's resources and can vary with the resource
        // configuration.
        return context.getString(R.string.url_section_feeds_common);
    }

    @Override
    public String getUrlFeedsSsl() {
        return context.getString(R.string.url_feeds_ssl);
    }

    @Override
    public String getUrlFeedsEtags() {
        return context.getString(R.string.url_feeds_etags);
    }

    @Override
    public String getFetchByUrlForId() {
        return context.getString(R.string.url_fetch_by_id);
    }

    @Override
    public String getAboutLink() {
        return context.getString(R.string.about_link);
    }

    @Override
    public String getPrivacyLink() {
        return context.getString(R.string.privacy_link);
    }

    @Override
    public String getTermsOfServiceLink() {
        return context.getString(R.string.terms_of_service_link);
    }

    @Override
    public String getAndroidMarketUrl() {
        return context.getString(R.string.android_market_url);
    }

    @Override
    public String getHockeyIDBeta() {
        return "0000000000000000000000000000000b";
    }

    @Override
    public String getHockeyIDRetail() {
        return "0000000000000000000000000000000a";
    }
}
