/*
 * Internal enum of four feed variants: east or west, each HD or SD.
 */
package com.sky.core.player.sdk.addon.comScore

internal enum class FeedType {
    EASTHD,
    WESTHD,
    EASTSD,
    WESTSD
}
