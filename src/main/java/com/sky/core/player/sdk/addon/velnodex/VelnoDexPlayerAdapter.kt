/*
 * Forwards player events to a Velnodex player adapter source taken from the DI container. State
 * changes become play, pause, stop or buffering calls that carry the position. Timed metadata tags
 * are unpacked into five strings. Position updates and the session are passed straight through.
 * The source is resolved through a Kodein property delegate on first use, so the container must
 * bind a VelnoDexPlayerAdapterSourceInterface before any method here is called.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.internal.data.CommonPlayerState
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import org.kodein.di.DI
import org.kodein.di.instance

/**
 * Implementation of the [VelnoDexPlayerAdapterInterface].
 */
internal class VelnoDexPlayerAdapter(injector: DI) : VelnoDexPlayerAdapterInterface {

    private val playerAdapterSource: VelnoDexPlayerAdapterSourceInterface by injector.instance()

    override fun onStateChanged(
        state: CommonPlayerState,
        position: Int
    ) {
        // States other than these four are ignored and not forwarded.
        when (state) {
            CommonPlayerState.PLAYING -> playerAdapterSource.play(position)
            CommonPlayerState.PAUSED -> playerAdapterSource.pause(position)
            CommonPlayerState.STOPPED -> playerAdapterSource.stop(position)
            CommonPlayerState.BUFFERING -> playerAdapterSource.buffering(position)
            else -> {}
        }
    }

    /**
     * Tags are read in the order YMID, YSEQ, YTYP, YDUR, YPRG. A missing tag is passed as null
     * rather than skipped, and a one-character value becomes an empty string.
     */
    override fun onTimedMetaData(
        timedMetaData: CommonTimedMetaData,
    ) {
        // Each value carries a leading marker character that is dropped
        playerAdapterSource.notifyTimedMetaData(
            timedMetaData.getString("YMID")?.drop(1),
            timedMetaData.getString("YSEQ")?.drop(1),
            timedMetaData.getString("YTYP")?.drop(1),
            timedMetaData.getString("YDUR")?.drop(1),
            timedMetaData.getString("YPRG")?.drop(1),
        )
    }

    override fun playerAdapterSource(): VelnoDexPlayerAdapterSourceInterface = playerAdapterSource

    /**
     * Hands the session to the source first, then keeps its own reference.
     */
    override fun setVelnoDexSession(session: VelnoDexSessionInterface) {
        playerAdapterSource.setVelnoDexSession(session)
        this.session = session
    }

    private var session: VelnoDexSessionInterface? = null

    override fun updatePlayerPosition(position: Int) {
        playerAdapterSource.updateCurrentTime(position)
    }
}
