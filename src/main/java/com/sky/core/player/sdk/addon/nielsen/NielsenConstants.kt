/*
 * Fixed string values, looked up by entry. BroadcastLinearAds and Dtvr both hold "1", so match on
 * the entry rather than on the value.
 */
package com.sky.core.player.sdk.addon.nielsen

internal enum class NielsenConstants(val value: String) {
    NotAvailable("NA"),
    AdType("ad"),
    ContentType("content"),
    True("y"),
    False("n"),
    DateFormat("yyyyMMdd HH:mm:ss"),
    Debug("DEBUG"),
    Preroll("preroll"),
    Midroll("midroll"),
    Postroll("postroll"),
    BroadcastLinearAds("1"),
    DynamicAdInsertion("2"),
    Dtvr("1"),
    NoAds("0"),
    NielsenAppIdOverride("nielsenAppIdOverride")
}
