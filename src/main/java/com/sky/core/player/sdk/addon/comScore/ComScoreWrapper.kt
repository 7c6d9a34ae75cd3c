/*
 * Declares the comScore tracking calls. initialise takes the persistent labels. After it, content
 * or ad metadata is set, and play, pause, stop and ad start are reported.
 */
package com.sky.core.player.sdk.addon.comScore

public interface ComScoreWrapper {
    public fun initialise(persistentMetadata: PersistentMetadata)
    public fun setContentMetdata(streamingMetadata: StreamingMetadata, contentType: ContentType)
    public fun setAdMetadata(streamingMetadata: StreamingMetadata, adType: AdType)
    public fun trackPlay()
    public fun trackPause()
    public fun trackStop()
    public fun trackAdvertStart()
}
