/*
 * Enumerates the platforms the SDK can run on, each paired with a private string label in
 * lowercase or camel case.
 */
package com.sky.core.player.sdk.videoadsmodule

/**
 * The platforms the SDK is running on
 */
internal enum class Platform(private val platform: String) {
    OTT("ott"),
    ROKU("roku"),
    FIRETV("firetv"),
    CHROMECAST("chromecast"),
    SAMSUNGTV("samsungTV"),
    TVOS("tvOS"),
    WINDOWS10("windows10"),
    ANDROIDTV("androidtv"),
    IOS("ios"),
    ANDROID("android"),
    WINDOWS("windows"),
    DESKTOP("desktop"),
    PS4("ps4"),
    X1("x1");
}
