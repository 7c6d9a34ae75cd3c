/*
 * Maps each Adobe analytics context-data field to the exact key string used for it, so code refers
 * to the constant and reads value for the key. The keys fall into families by prefix: news-level
 * page and app fields, a.media ad and channel fields, unprefixed video fields, and tve fields for
 * pass authentication and tve page data.
 */
package com.cylara.analytics

/**
 * Constants can be renamed freely, but changing a value string changes the key itself, and the
 * strings are kept exactly as written, including case.
 */
enum class AdobeContextData(val value: String) {
    FEATURE_FLAG("news.featureflag"),
    APP("news.app"),
    MINUTE("news.minute"),
    HOUR("news.hour"),
    DAY("news.day"),
    DATE("news.date"),
    APP_VERSION("news.appversion"),
    PLATFORM("news.platform"),
    NETWORK("news.network"),
    LINK_LOCATION("news.linklocation"),
    LINK_POSITION("news.linkposition"),
    SOCIAL_PLATFORM("news.socialplatform"),
    SOCIAL_ACTION("news.socialaction"),
    PAGE_EVENTS("news.pageevents"),
    PAGE_NAME("news.pagename"),
    PREVIOUS_PAGE_NAME("news.previouspage"),
    PAGE_TYPE("news.pagetype"),
    NEW_PAGE_TYPE("news.newpagetype"),
    CONTENT_TYPE("news.contenttype"),
    CONTENT_CATEGORY("news.contentcategory"),
    /**
     * CHANNEL and AD_NAME use the a.media prefix rather than news, so they do not follow the
     * news.* naming of their neighbours.
     */
    CHANNEL("a.media.channel"),
    /**
     * The constant name and its key differ here: CHANNEL_ID is stored under news.urbanairshipid.
     */
    CHANNEL_ID("news.urbanairshipid"),
    NOTIFICATION_TITLE("news.notificationtitle"),
    NOTIFICATION_STATUS("news.notificationstatus"),
    IDENTITY_AUTH("news.identityauth"),
    AD_NAME("a.media.ad.name"),
    SERVER("news.server"),
    OMNITURE_ID("news.omnitureid"),
    LANGUAGE("news.language"),
    SLIDESHOW_ACTION("news.slideshowaction"),
    SLIDESHOW_NAME("news.slideshowname"),
    SLIDESHOW_NUMBER("news.slideshownumber"),
    /**
     * Video keys carry no prefix, which keeps them distinct from the news.* keys for the same
     * idea; for example VIDEO_MINUTE is videominute while MINUTE is news.minute.
     */
    VIDEO_STATUS("videostatus"),
    VIDEO_SCREEN("videoscreen"),
    VIDEO_INITIATE("videoinitiate"),
    VIDEO_TITLE("videotitle"),
    VIDEO_GUID("videoguid"),
    VIDEO_PROGRAM("videoprogram"),
    VIDEO_MINUTE("videominute"),
    VIDEO_HOUR("videohour"),
    VIDEO_DAY("videoday"),
    VIDEO_DATE("videodate"),
    VIDEO_APP("videoapp"),
    VIDEO_APP_VERSION("videoappversion"),
    VIDEO_PLATFORM("videoplatform"),
    VIDEO_NETWORK("videonetwork"),
    VIDEO_STREAM_COUNT("videostreamcount"),
    VIDEO_CONTENT_TYPE("videocontenttype"),
    VIDEO_CONTENT_CATEGORY("videopagecontentcategory"),
    VIDEO_VISITOR_ID("videovisitorid"),
    VIDEO_PUBLISH_DATE("videopublishdate"),
    VIDEO_EXPERIENCE("videoexperience"),
    VIDEO_ITEM_NUMBER("videoitemnumber"),
    EXIT_LINK("news.exitlink"),
    LOCATION_STATUS("news.locationstatus"),
    LOCAL_SOURCE("news.localsource"),
    SEARCH_TERM("news.searchterm"),
    TEMPLATE_NAME("news.templatename"),
    NAVIGATION_BAR_CLICK("news.navigationbarclick"),
    ENTRY_POINT("news.entrypoint"),
    ATTRIBUTION_ID("news.attributionid"),
    ATTRIBUTION_PAGE("news.attributionpage"),
    /**
     * PLAYER_NAME and PLAYER_VERSION are camel-cased, unlike every other key here, so their case
     * must be kept as written.
     */
    PLAYER_NAME("media.playerName"),
    PLAYER_VERSION("playerVersion"),
    VIDEO_AIRDATE("videoairdate"),
    VIDEO_LANGUAGE("videolanguage"),
    TVE_APP("tve.app"),
    TVE_PLATFORM("tve.platform"),
    TVE_NETWORK("tve.network"),
    TVE_MINUTE("tve.minute"),
    TVE_HOUR("tve.hour"),
    TVE_DAY("tve.day"),
    TVE_DATE("tve.date"),
    TVE_CONTENT_HUB("tve.contenthub"),
    TVE_FAIL("tve.fail"),
    TVE_PASS_AUTHN("tve.passauthen"),
    TVE_PASS_AUTHN_SUCCESS("tve.passauthensuccess"),
    TVE_PASS_AUTHN_FAIL("tve.passauthenfail"),
    TVE_PASS_PRE_AUTHN("tve.passpreauthen"),
    TVE_PASS_AUTHZ("tve.passauthorize"),
    TVE_PASS_AUTHZ_SUCCESS("tve.passauthorizesuccess"),
    TVE_PASS_AUTHZ_FAIL("tve.passauthorizefail"),
    TVE_PASS_GUID("tve.passguid"),
    TVE_PASS_MVPD("tve.passmvpd"),
    TVE_PASS_MVPD_SELECTOR("tve.passmvpdselector"),
    TVE_PASS_SELECTED("tve.passselected"),
    TVE_PASS_NETWORK("tve.passnetwork"),
    TVE_PASS_SOURCE("tve.passsource"),
    TVE_TITLE("tve.title");
}
