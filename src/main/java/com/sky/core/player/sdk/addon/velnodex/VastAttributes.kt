/*
 * Declares an empty singleton object with no members.
 */
package com.sky.core.player.sdk.addon.velnodex

internal object VastAttributes
