/*
 * Holds one ad creative as mutable, nullable fields plus lists; duration and skipOffset stay raw
 * strings and are not parsed here.
 */
package com.sky.core.player.addon.common.metadata

data class Creative(

    var id: String? = null,
    var creativeId: String? = null,
    var duration: String? = null,
    val trackingList: MutableList<Any> = mutableListOf(),
    var clickThrough: ClickThrough? = null,
    val clickTrackingList: MutableList<Any> = mutableListOf(),
    val mediaFileList: MutableList<MediaFile> = mutableListOf(),
    val companionAds: MutableList<Any> = mutableListOf(),
    var skipOffset: String? = null
    )
