/*
 * Base session that forwards each query and command to a sessionWrapper assigned after
 * construction, leaving createNativeSession to subclasses. The wrapper property is observable and
 * sets a flag when assigned, so isInitialised() can answer false without reading an unassigned
 * wrapper; every other method reads the wrapper directly and expects it to be set first.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.util.CoreDelegates

abstract class VelnoDexSession : VelnoDexSessionInterface {

    private var isSessionWrapperInit = false
    open var sessionWrapper: SessionWrapperInterface by CoreDelegates.notNullObservable {
        isSessionWrapperInit = true
    }

    /**
     * Registers this session with the adapter before handing the adapter to the wrapper.
     */
    override fun setPlayerAdapter(adapter: VelnoDexPlayerAdapterInterface) {
        adapter.setVelnoDexSession(this)
        sessionWrapper.setPlayerAdapter(adapter)
    }

    override fun addAnalyticListener(listener: VelnoDexAnalyticsListenerInterface) {
        sessionWrapper.addAnalyticListener(listener)
    }

    override fun getAdBreaksCount(): Int = sessionWrapper.getAdBreaksCount()

    override fun getAdvertsData(): List<VelnoDexAdData> {
        return sessionWrapper.getAdvertsData(this)
    }

    override fun getPlayerUrl(): String {
        return sessionWrapper.getPlayerUrl()
    }

    override fun getSessionResultCode(): Int {
        return sessionWrapper.getResultCode()
    }

    override fun getStreamDuration(): Long {
        return sessionWrapper.getStreamDuration()
    }

    override fun isInitialised(): Boolean {
        // The flag is checked first so the && short-circuits and the wrapper is not read while
        // unassigned.
        return isSessionWrapperInit && sessionWrapper.isInitialised()
    }

    override fun shutDown() {
        sessionWrapper.shutDown()
    }

    override fun getAdBreakIndex(velnoDexAdBreak: VelnoDexAdBreak): Int {
        return sessionWrapper.getAdBreakIndex(velnoDexAdBreak)
    }
}
