/*
 * Fixes the event name strings used when logging to mParticle; each constant's value is the exact
 * text sent, and event classes take a constant as their name.
 */
package com.cylara.analytics

/**
 * This enum contains event names that are used in logging events to MParticle
 */
enum class MParticleEventName(val value: String) {
    PAGE_VIEW("Page View"),
    CONTENT_LOADED("Content Loaded"),
    STORY_LOADED("Story Loaded"),
    ERROR("Error"),
    CLIP_START("VOD Clip Start"),
    CLIP_COMPLETE("VOD Clip Complete"),
    PUSH_REGISTERED("Push Registered"),
    NOTIFICATION_RECEIVED("Notification Received"),
    NOTIFICATION_OPENED("Notification Opened"),
    NOTIFICATION_SETTINGS_CHANGED("Notification Settings Changed"),
    APP_LAUNCH("Launch"),
    /**
     * The sent name is just Email, so it does not match the constant name.
     */
    EMAIL_SUBSCRIBED("Email"),
    ONBOARDING_SKIPPED("Onboarding Skipped"),
    LOCATION_OFF("Location off"),
    CLICK_TRACKING("Click Tracking"),
    EXIT_LINK("Exit Link"),
    SELECT_LOCATION("Select Location"),
    SELECT_ZIPCODE("Select Zipcode"),
    SEARCH_X("Search X Select"),
    /**
     * Sends Search Option Select, so searching logs by constant name will not find it.
     */
    SEARCH_ENTER("Search Option Select"),
    DISCOVER_CLOSE("Discover Close"),
    AUDIO_STARTED("Audio Started"),
    AUDIO_STOPPED("Audio Stopped"),
    AUDIO_PAUSED("Audio Paused"),
    AUDIO_COMPLETED("Audio Completed"),
    SUBSCRIBE_BUTTON_CLICK("Subscribe Button Click"),
    TENTPOLE_TAB_CLICK("Tentpole Tab Click"),
    PAGE_CLICKED("Page Clicked")
}
