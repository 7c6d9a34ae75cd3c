/*
 * Wraps an ad break: get() exposes the native object, plus timing, adverts and identifier.
 */
package com.sky.core.player.sdk.addon.velnodex

interface VelnoDexAdBreak {
    fun get(): Any
    fun getDuration(): Long
    fun getAdvertsCount(): Int
    fun getAdverts(): List<VelnoDexAdvert>
    fun getStartTimeInMilli(): Long
    fun getIdentifier(): String
}
