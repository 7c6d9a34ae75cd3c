package com.sky.core.player.sdk.addon.comScore

/**
 * Encodes a flag as "1" or "0" for label values.
 */
internal fun Boolean.stringSwitch() = if (this) "1" else "0"
