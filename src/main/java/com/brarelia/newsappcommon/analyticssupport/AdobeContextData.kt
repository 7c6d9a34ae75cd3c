/*
 * Lists the context-data keys the Adobe component can attach to a call. Each constant's value is
 * the exact key string that convertContextDataMapping writes into the map given to the SDK.
 */
package com.brarelia.newsappcommon.analyticssupport

enum class AdobeContextData(val value: String) {
    APP("news.app"),
    MINUTE("news.minute"),
    HOUR("news.hour"),
    DAY("news.day"),
    DATE("news.date"),
    APP_VERSION("news.appversion"),
    PLATFORM("news.platform"),
    NETWORK("news.network"),
    CLIP_TV_OFF("news.videocliptvoff"),
    LINK_TRACKING("news.linktracking"),
    LINK_LOCATION("news.linklocation"),
    LINK_POSITION("news.linkposition"),
    SOCIAL("news.social"),
    SLIDE_SHOW_START("news.slideshowstart"),
    SLIDE_SHOW_SWIPE("news.slideshowswipe"),
    SEARCH_TERM("news.searchterm"),
    PAGE_EVENTS("news.pageevents"),
    PAGE_NAME("news.pagename"),
    PAGE_TYPE("news.pagetype"),
    CONTENT_TYPE("news.contenttype"),
    CONTENT_CATEGORY("news.contentcategory"),
    BLOCK_POSITION("news.blockposition"),
    BLOCK_LABEL("news.blocklabel"),
    SUBCAT_1("news.subcat1"),
    PLAYLIST("news.playlist"),
    PLAYLIST_ID("news.playlistid"),
    AUTHOR("news.author"),
    PUBLISHED("news.publishdate"),
    /**
     * Unlike most entries here, this key and AD_PLAYERNAME begin with "a.media." rather than
     * "news.".
     */
    CHANNEL("a.media.channel"),
    NOTIFICATION_TAG("news.notificationstoriestofollow"),
    AD_PLAYERNAME("a.media.ad.playerName"),
    DIGEST_IMAGE_POSITION("news.blockimageposition"),

    /**
     * The video keys from here on have no prefix, so their strings are sent exactly as written.
     */
    VIDEO_STATUS("videostatus"),
    VIDEO_SCREEN("videoscreen"),
    VIDEO_CONTENT_CATEGORY("videopagecontentcategory"),
    VIDEO_CONTENT_SOURCE("videocontentsource"),
    VIDEO_TITLE("videotitle"),
    VIDEO_GUID("videoguid"),
    VIDEO_PUBLISH_DATE("videopublishdate"),
    VIDEO_INITIATE("videoinitiate"),
    VIDEO_PROGRAM("videoprogram")
}
