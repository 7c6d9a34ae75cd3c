/*
 * Names the custom keys of crash reports; values are written under the key string, so changing a
 * string starts a new key in reports rather than renaming the old one.
 */
package com.cylara.instrumentation

/**
 * Custom keys attached to crash reports.
 */
enum class CrashlyticsKey(val key: String) {
    RUNNING_ACTIVITIES("running_activities"),
    PAGE("page"),
    LAST_ARTICLE_URL("last_article_url"),
    CURRENT_PLAYHEAD("current_playhead"),
    ZIP_CODE("zip_code"),
    MVPD_ID("mvpd_id"),
    MVPD_NAME("mvpd_name"),
    SS_VIDEO_ID("ss_video_id"),
    SS_VIDEO_MEDIA_URL("ss_video_media_url"),
    LD_USER_LOGIN("ld_user_login"),
    LD_ITERATE("ld_iterate"),
    LD_LIVE_VIDEO_EMBED("ld_live_video_embed")
}
