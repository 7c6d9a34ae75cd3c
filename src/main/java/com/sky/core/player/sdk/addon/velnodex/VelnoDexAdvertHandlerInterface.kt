/*
 * Declares the contract for a Velnodex advert handler: initialise it with an adapter, playout data
 * and activation callback, release it, read ad breaks and check session validity.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData

internal interface VelnoDexAdvertHandlerInterface {

    fun initialiseVelnoDex(adapter: VelnoDexPlayerAdapterInterface, playoutResponseData: CommonPlayoutResponseData, callback: VelnoDexActivationCallback)

    fun releaseVelnoDex(shouldReport : Boolean)

    fun getAdvertsData(): List<VelnoDexAdBreakImpl>

    fun isSessionValid(): Boolean

}
