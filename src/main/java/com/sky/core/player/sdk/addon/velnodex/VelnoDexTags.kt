/*
 * Defines five tag identifiers for the VelnoDex add-on, in fixed order.
 */
package com.sky.core.player.sdk.addon.velnodex

internal enum class VelnoDexTags {
    YMID,
    YSEQ,
    YTYP,
    YDUR,
    YPRG
}
