/*
 * Holds the action labels attached to analytics events. Some are fixed text, and others are
 * templates with positional placeholders that must be filled in.
 */
package com.cylara.analytics

enum class AnalyticsAction(val value: String) {
    /**
     * The \$ escape stops Kotlin string templating, so the stored text holds a literal %1$s in
     * java.util.Formatter syntax; formatting with "Sports" gives "see more:Sports:header tap".
     */
    SECTION_HEADER_TAP("see more:%1\$s:header tap"),
    MORE_BUTTON_TAP("see more:%1\$s:button tap"),
    SYSTEM_NOTIFICATIONS("Notifications - Settings - Went To System Settings"),
    MODAL_OPEN("modal open"),
    MODAL_CLOSE("modal close"),
    MODAL_CLICK("modal click"),
    NOTIFICATION_OPEN("notification open"),
    NOTIFICATION_ENABLED("notification enabled"),
    NOTIFICATION_DISABLED("notification disabled"),
    SLIDESHOW_START("start"),
    SLIDESHOW_SWIPE_LEFT("swipe left"),
    SLIDESHOW_SWIPE_RIGHT("swipe right"),
    SLIDESHOW_COMPLETE("complete"),
    ARTICLE_SHARE("article share"),
    VIDEO_SHARE("video share"),
    GALLERY_SHARE("gallery share"),
    EXIT_LINK_TAPPED("exit link tapped"),
    ONBAORDING_SKIPPED("onboarding skip"),
    NAVIGATION_BAR_CLICK("navigation bar click"),
    PAGE_CLICKED("page clicked"),
    SUBSCRIBE_BUTTON_CLICK("subscribe button click"),
    CREATE_PROFILE("create profile"),
    LOG_IN_BUTTON("log in button"),
    LOGOUT_BUTTON("logout button"),
    FOMO_TURN_ON_LOCATION("FOMO:Turn on Location"),
    FOMO_USE_ZIPCODE("FOMO:Use Zipcode"),
    FOMO_COLLAPSED_BANNER("FOMO:Collapsed Banner Go to Settings"),
    FOMO_SETTINGS_TURN_ON_LOCATION_DEVICE("Settings:Turn on Location:Device location"),
    FOMO_SETTINGS_TURN_ON_LOCATION_ZIP_CODE("Settings:Turn on Location:Zip code"),
    SEARCH_X_SELECT("Search:X:Select"),
    SEARCH_ENTER_SELECT("Search:Option:Select"),
    DISCOVER_CLOSE("Discover:Close"),
    /**
     * These are two-argument templates: formatting AUDIO_PLAYER_CLOSE with "Podcast" and "Episode
     * 4" gives "Podcast Persistent Player Close: Episode 4".
     */
    AUDIO_PLAYER_CLOSE("%1\$s Persistent Player Close: %2\$s"),
    AUDIO_PLAYER_SEEK_BACK("%1\$s Seek Back: %2\$s"),
    AUDIO_RETURN_FROM_PLAYER("%1\$s Return to Listen Tab from Player: %2\$s"),
    AUDIO_RETURN_FROM_NAVBAR("%1\$s Return to Listen Tab from Navbar: %2\$s"),
    AUDIO_PLAYED_TO_END("%1\$s Played To End: %2\$s"),
    /**
     * No separator comes before %2$s here, so the second argument must bring its own; "Live" and
     * ": Morning Show" give "Live Playing: Morning Show", and an empty second argument yields just
     * "Live Playing".
     */
    AUDIO_PLAYING("%1\$s Playing%2\$s"),
    AUDIO_PAUSED("%1\$s Paused%2\$s"),

    /**
     * These take one argument and have the Podcast prefix built in, unlike the two-argument audio
     * templates above.
     */
    AUDIO_SEEK_BACK("Podcast Seek Back: %1\$s"),
    AUDIO_COMPLETED("Podcast Played to End: %1\$s"),

    ADOBE_PASS_AUTHENTICATE_SUCCESS("Adobe Pass:Authenticate:Success"),
    ADOBE_PASS_AUTHENTICATE_FAIL("Adobe Pass:Authenticate:Fail"),
    ADOBE_PASS_AUTHENTICATE_DEACTIVATE("Adobe Pass:Authenticate:Deactivate"),
    ADOBE_PASS_NOT_AUTHENTICATED("Adobe Pass:Not Authenticated"),
    ADOBE_PASS_PRE_AUTHENTICATED("Adobe Pass:Authenticate:Success"),
    ADOBE_PASS_AUTHORIZE_SUCCESS("Adobe Pass:Authorize:Success"),
    ADOBE_PASS_AUTHORIZE_FAIL("Adobe Pass:Authorize:Fail"),
    ADOBE_PASS_MVPD_SELECTED("Adobe Pass: %1\$s Selected"),
    OPEN_MVPD_SELECTOR("Open MVPD Selector"),
    CHOOSE_ALTERNATIVE_PROVIDER("Choose Alternate Provider"),
    FAST_CHANNEL_TAP("Fast Channel Tap"),
    /**
     * All four video-player constants share one value, so the text alone cannot tell them apart;
     * only the constant does.
     */
    VIDEO_PLAYER_SHARE_CLICK("Video Player Custom Controls"),
    VIDEO_PLAYER_VOLUME("Video Player Custom Controls"),
    VIDEO_PLAYER_CC("Video Player Custom Controls"),
    VIDEO_PLAYER_READ_ARTICLE_VIDEO("Video Player Custom Controls"),
}
