/*
 * Describes one media file; height, width and bitrate stay nullable strings and are not parsed as
 * numbers here.
 */
package com.sky.core.player.addon.common.metadata

data class MediaFile(
    var content: String? = null,
    var height: String? = null,
    var width: String? = null,
    var bitrate: String? = null,
    var delivery: String? = null,
    var mediaType: String? = null,
    var url: String? = null
    )
