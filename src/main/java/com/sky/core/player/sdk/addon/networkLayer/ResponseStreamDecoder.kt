/*
 * Decodes a response stream with the pooled JSON parser and the assigned serializer, discarding
 * the result. The serializer must be set before invoke, or lateinit access throws.
 */
package com.sky.core.player.sdk.addon.networkLayer

import com.sky.core.player.addon.common.serialization.NativeStream
import com.sky.core.player.addon.common.serialization.decodeStream
import com.sky.core.player.addon.common.util.ResourcePool
import kotlinx.serialization.KSerializer

internal class ResponseStreamDecoder : (NativeStream) -> Unit {

    lateinit var serializer: KSerializer<Any>

    override fun invoke(response: NativeStream) {
        ResourcePool.jsonParser().decodeStream(serializer, response)
    }

}
