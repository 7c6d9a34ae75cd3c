/*
 * Holds one content item's id, streaming metadata, duration and start offset; its type stays
 * private.
 */
package com.sky.core.player.sdk.addon.comScore

public data class ContentAsset protected constructor(
    private val type: ContentType,
    public val id: String,
    public val streamingMetadata: StreamingMetadata,
    public val durationInMillis: Long,
    public val startOffset: Long
) : Asset()
