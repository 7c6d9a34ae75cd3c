/*
 * Names the user actions the app reports. trackAction sends a constant's value string as the
 * action name, so the SDK receives the value, not the constant's name. Changing a value changes
 * what is recorded, while renaming a constant does not. The enum holds only these strings and has
 * no logic of its own.
 */
package com.brarelia.newsappcommon.analyticssupport

enum class AnalyticsAction(val value: String) {

    SLIDE_SHOW_START("Slideshow Start"),
    /**
     * The constant's name says page, but the string sent is "Slideshow Swipe".
     */
    SLIDESHOW_PAGE("Slideshow Swipe"),
    VIDEO_CLIP_LOAD("VOD Clip Load"),
    VIDEO_CLIP_UNLOAD("VOD Clip Unload"),
    VIDEO_SESSION_START("VOD Session Start"),
    VIDEO_CLIP_START("VOD Clip Start"),
    VIDEO_CLIP_END("VOD Clip Complete"),
    VIDEO_CLIP_PAUSE("VOD Clip Pause"),
    VIDEO_CLIP_AD_PAUSE("Clip Ad Pause"),
    VIDEO_CLIP_AD_PLAY("Clip Ad Play"),
    VIDEO_CLIP_AD_START("Clip Ad Start"),
    VIDEO_CLIP_AD_END("VOD Clip Ad Complete"),
    VIDEO_CLIP_SCRUB("VOD Clip Rewind/Scrub"),
    VIDEO_CLIP_SCRUB_COMPLETE("VOD Clip Rewind/Scrub Complete"),
    VIDEO_CLIP_TV_OFF("VOD Clip TV Off"),
    LINK_TRACKING("Playlist Link Track"),

    CLICKED_SHARE_NEWS_ITEM("Social Share"),
    CLICKED_SAVE_NEWS_ITEM("Save For Later"),

    BACK_FROM_FRONT("From Front"),
    BACK_FROM_STORY("From Story"),

    /**
     * These are three labels for how long a story took to open. Only the strings are defined here,
     * so the code that picks a label decides which band a given duration falls in.
     */
    UPDATE_TIME_SHORT("Opening Story Took From 3 To 6s"),
    UPDATE_TIME_MED("Opening Story Took From 6 To 10s"),
    UPDATE_TIME_LONG("Opening Story Took Longer Than 10s"),

    STORY("Individual Story"),

    FULL_COVERAGE("Full Coverage"),

    DATABASE_SIZE("Model Database Size"),

    /**
     * Save, menu, open-from, launch and page-change actions come in phone and tablet pairs. Each
     * pair has distinct strings, so the two device types are recorded separately.
     */
    PHONE_SAVE("Phone Save - Saved"),
    PHONE_UNSAVE("Phone Save - Removed from Saved"),
    TABLET_SAVE("Tablet Save - Saved"),
    TABLET_UNSAVE("Tablet Save - Removed from Saved"),

    STORY_OPEN("Story Open"),
    STORY_OPEN_ERROR("Story Open Error"),
    STORY_LOAD_ERROR("Story Load Error"),
    STORY_FINISH("Story Load Finish"),
    STORY_FINISH_BLANK("Story Load Finish Blank"),

    PHONE_MENU_OPEN("Phone Menu - Open"),
    PHONE_MENU_OPEN_SAVED("Phone Menu - Open Saved"),
    PHONE_MENU_OPEN_HISTORY("Phone Menu - Open History"),
    PHONE_MENU_OPEN_SETTINGS("Phone Menu - Open Settings"),

    TABLET_MENU_OPEN("Tablet Menu - Open"),
    TABLET_MENU_OPEN_SAVED("Tablet Menu - Open Saved"),
    TABLET_MENU_OPEN_HISTORY("Tablet Menu - Open History"),
    TABLET_MENU_OPEN_SETTINGS("Tablet Menu - Open Settings"),

    PHONE_OPEN_FROM_SAVED("Phone Save - Open Item from Saved"),
    PHONE_OPEN_FROM_HISTORY("Phone History - Open Item from History"),
    PHONE_OPEN_FROM_SEARCH("Phone Search - Open Item from Search"),

    TABLET_OPEN_FROM_SAVED("Tablet Save - Open Item from Saved"),
    TABLET_OPEN_FROM_HISTORY("Tablet History - Open Item from History"),
    TABLET_OPEN_FROM_SEARCH("Tablet Search - Open Item from Search"),

    PHONE_LAUNCH("Phone - App Launch"),
    TABLET_LAUNCH("Tablet - App Launch"),

    PHONE_PAGE_CHANGE("Phone PV - Next/Prev"),
    TABLET_PAGE_CHANGE("Tablet PV - Next/Prev"),

    //push notification related
    ENABLE_QUIET_TIME("Notifications Quiet Time - Settings - Enabled"),
    DISABLE_QUIET_TIME("Notifications Quiet Time - Settings - Disabled"),
    DISABLE_NOTIFICATIONS("Notifications - Settings - Disabled"),
    ENABLE_NOTIFICATIONS("Notifications - Settings - Enabled"),
    SYSTEM_NOTIFICATIONS("Notifications - Settings - Went To System Settings"),
    SHARE_NOTIFICATION("Notifications - Interactive - Share"),
    OPEN_NOTIFICATION("Notifications - Interactive - Open"),
    OPEN_SETTINGS_NOTIFICATION("Notifications - Interactive - Settings"),
    /**
     * Each PUSH_SETTINGS entry records where settings was opened from: the menu, the bell,
     * onboarding, a front promo, an article promo or a notification.
     */
    PUSH_SETTINGS_MENU("Settings - Open From Menu"),
    PUSH_SETTINGS_BELL("Settings - Open From Bell"),
    PUSH_SETTINGS_ONBOARDING("Settings - Open From Onboarding"),
    PUSH_SETTINGS_FRONT_PROMO("Settings - Open From Front Promo"),
    PUSH_SETTINGS_ARTICLE_PROMO("Settings - Open From Article Promo"),
    PUSH_SETTINGS_NOTIFICATION("Settings - Open From Notification"),

    PUSH_TAG_SUBSCRIBED("Push Tag Subscribed"),
    PUSH_TAG_UNSUBSCRIBED( "Push Tag Unsubscribed"),

    CAST_CONNECTED("Cast Device Connected"),
    CAST_DISCONNECTED("Cast Device Disconnected"),
    CAST_VIDEO("Casted Video"),

    /**
     * These are generic paging actions, separate from the device-specific PV actions above.
     */
    PAGE_NEXT("Next"),
    PAGE_PREV("Previous"),

    STORYLINE_NEXT("Storyline Next"),
    STORYLINE_PREV("Storyline Previous"),

    /**
     * Every error action's string begins with "Error: ".
     */
    ERROR_VIDEO_STOPPED_PLAYING("Error: Video Stopped Playing"),
    ERROR_VIDEO_DIDNOT_START("Error: Video Did Not Start Playing"),
    ERROR_EXOPLAYER("Error: Exoplayer Error"),
    ERROR_NO_CAPTIONS("Error: No Captions Available"),
    ERROR_SHARE_FAILED("Error: Failed To Share Item"),
    ERROR_NULL_NOTIFICATION("Error: Null Notification"),
    OPEN("Open"),

    SECTION("Section"),

    /**
     * The digest and search values are lowercase and reach the SDK exactly as written.
     */
    DIGEST_CLOSE("block close"),
    DIGEST_COMPLETE("block complete"),
    DIGEST_SWIPE("block swipe"),

    SEARCH_INITIATE("search initiate"),
    /**
     * The semicolon ends the list of constants, and the enum declares no other members.
     */
    SEARCH_COMPLETE("search complete");
}
