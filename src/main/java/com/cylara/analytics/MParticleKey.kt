/*
 * The constants' strings are the exact attribute names that mParticle receives, and code reads
 * them through value. Renaming a constant therefore leaves the reported data as it is, while
 * editing a string changes the attribute name and splits reports across old and new names. The
 * three enums that follow list the allowed strings for the video initiation, feed tier and
 * identity auth attributes.
 */
package com.cylara.analytics

/**
 * Attribute names sent with mParticle events and kept in [MParticleGlobalData].
 */
enum class MParticleKey(val value: String) {
    ADOBE_MARKETING_CLOUD_ID("adobe_marketing_cloud_id"),
    AIRSHIP_ID("airship_id"),
    AMAZON_ID("amazon_id"),
    GAID("gaid"),
    APP_VERSION("app_version"),
    BEDROCK_ID("bedrock_id"),
    CHANNEL("channel"),
    CLICK_TYPE("click_type"),
    FEED_TIER("feed_tier"),
    FOMO("fomo"),
    IDENTITY_AUTH("identity_auth"),
    /**
     * Both SelectLocationEvent and SelectZipCodeEvent store their page location under this key.
     */
    LOCATION("location"),
    LOCATION_STATUS("location_status"),
    /**
     * NotificationEnabledEvent stores "true" or "false" under this key.
     */
    NOTIFICATIONS_ENABLED("notifications_enabled"),
    ONBOARDING("onboarding"),
    PAGE_NAME("page_name"),
    PAGE_SECTION("page_section"),
    PAGE_TYPE("page_type"),
    PLATFORM("platform"),
    POSITION("position"),
    PRODUCT_NAME("product_name"),
    QUIET_TIME_ENABLED("quiet_time_enabled"),
    QUIET_TIME_END("quiet_time_end"),
    QUIET_TIME_START("quiet_time_start"),
    SCREEN_READER("screen_reader"),
    /**
     * SearchTextEvent stores the term under this key, whichever event name it carries.
     */
    SEARCH_TERM("search_term"),
    SETTINGS("settings"),
    SUBSCRIPTION_PLAN("subscription_plan"),
    SYSTEM_NOTIFICATIONS_ENABLED("system_notifications_enabled"),
    TOKEN("token"),
    VIDEO_AIR_DATE("video_air_date"),
    VIDEO_ASSET_STATUS("video_asset_status"),
    VIDEO_INDEX_START("video_index_start"),
    VIDEO_INITIATION("video_initiation"),
    VIDEO_PLAYER_NAME("video_player_name"),
    VIDEO_PUBLISH_DATE("video_publish_date"),
    VIDEO_SCREEN_MODE("video_screen_mode")
}

/** mParticle values of [MParticleKey.VIDEO_INITIATION]. */
enum class MParticleVideoInitiation(val value: String) {
    /**
     * Sent as the value of the video_initiation attribute.
     */
    AUTO("auto"),
    CONTINUOUS("continuous"),
    MANUAL("manual")
}

/** mParticle values of [MParticleKey.FEED_TIER]. */
enum class MParticleFeedTier(val value: String) {
    PROD("prod"),
    BETA("beta"),
    TEST("test")
}

/** Values of [MParticleKey.IDENTITY_AUTH]. */
enum class IdentityAuthenticationState(val value: String) {
    /**
     * Sent as the value of the identity_auth attribute.
     */
    AUTHENTICATED("authenticated"),
    UNAUTHENTICATED("unauthenticated")
}
