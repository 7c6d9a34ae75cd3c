/*
 * Contract between the embed live video screen and the object that drives its player. It has
 * lifecycle calls for system picture in picture, restore, stop and release, plus two entry points
 * that take the hosting fragment and each new EmbedVideoState with the controller's display mode.
 */
package com.cylara.activities.embedlivevideo

import androidx.fragment.app.Fragment
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.views.EmbedLiveOverlayManager
import com.cylara.views.EmbedLiveView
import com.cylara.views.PlayerControllerActions

/**
 * Applies EmbedLiveViewModel states to the embed view, its tile and the overlay manager.
 */
interface EmbedStateHandler {
    fun isActive(): Boolean
    fun enterSystemPip()
    fun exitSystemPip()
    fun restore()
    fun stop()
    fun release()
    fun handleFragmentAttached(fragment: Fragment, embedBinding: TileLiveVideoModuleBinding?)
    /**
     * embedBinding is nullable here as in handleFragmentAttached, so callers may pass no bound
     * tile.
     */
    fun handleStateChanged(
        manager: EmbedLiveOverlayManager,
        view: EmbedLiveView,
        state: EmbedVideoState,
        embedBinding: TileLiveVideoModuleBinding?,
        controllerState: PlayerControllerActions.DisplayMode
    )
}
