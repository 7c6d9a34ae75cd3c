/*
 * Reads and writes PlaybackState as protobuf for DataStore. The default instance is used when no
 * file exists yet. A parse failure is rethrown as CorruptionException, which lets the store's
 * corruption handler replace the file with the default instead of failing the read.
 */
package com.cylara.video.playbackmarker

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.google.protobuf.InvalidProtocolBufferException
import com.cylara.video.datastore.PlaybackState
import java.io.InputStream
import java.io.OutputStream

object PlaybackStateSerializer : Serializer<PlaybackState> {

    override val defaultValue: PlaybackState =
        PlaybackState.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): PlaybackState =
        try {
            PlaybackState.parseFrom(input)
        } catch (e: InvalidProtocolBufferException) {
            throw CorruptionException("Cannot read proto.", e)
        }

    override suspend fun writeTo(t: PlaybackState, output: OutputStream) =
        t.writeTo(output)
}
