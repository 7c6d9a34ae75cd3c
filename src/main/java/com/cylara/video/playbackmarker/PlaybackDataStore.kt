/*
 * Declares the DataStore that holds playback state in the protobuf file playback_state.pb. If that
 * file cannot be read, it is replaced with the default instance. A migration copies markers from
 * the SharedPreferences file playback_markers into the store. It decodes each JSON value stored
 * under a marker_ key, adds it to the proto map under the rest of the key, and removes the copied
 * entry from the preferences.
 */
package com.cylara.video.playbackmarker

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStore
import com.cylara.video.datastore.PlaybackMarker
import com.cylara.video.datastore.PlaybackState

val Context.playbackStateDataStore: DataStore<PlaybackState> by dataStore(
    fileName = "playback_state.pb",
    serializer = PlaybackStateSerializer,
    corruptionHandler = ReplaceFileCorruptionHandler { PlaybackState.getDefaultInstance() },
    produceMigrations = { context ->
        listOf(object : DataMigration<PlaybackState> {

            private val OLD_PREFS = "playback_markers"
            private val PREFIX = "marker_"

            override suspend fun shouldMigrate(currentData: PlaybackState): Boolean {
                val prefs = context.getSharedPreferences(OLD_PREFS, Context.MODE_PRIVATE)
                // The migration runs only while the store has no markers. If every entry fails to
                // decode, the count stays zero and the migration is tried again on the next start.
                return currentData.markersCount == 0 &&
                        prefs.all.keys.any { it.startsWith(PREFIX) }
            }

            override suspend fun migrate(currentData: PlaybackState): PlaybackState {

                val prefs = context.getSharedPreferences(OLD_PREFS, Context.MODE_PRIVATE)
                val editor = prefs.edit()

                val builder = currentData.toBuilder()

                val serializer = PlaybackMarkerManagerCompat.KotlinxPlaybackMarkerSerializer

                prefs.all.forEach { (key, value) ->

                    if (!key.startsWith(PREFIX)) return@forEach
                    if (value !is String) return@forEach

                    // An entry that fails to decode is skipped and left in the preferences, so one
                    // bad value does not stop the others from moving.
                    runCatching {

                        val old = serializer.decode(value)

                        val newMarker = PlaybackMarker.newBuilder()
                            .setTime(old.time)
                            .setLastUpdated(old.lastUpdated)
                            .build()

                        // The map key is the preference key without its prefix: "marker_abc"
                        // becomes "abc".
                        builder.putMarkers(
                            key.removePrefix(PREFIX),
                            newMarker
                        )

                        editor.remove(key)
                    }
                }

                // The removals are committed once, after all entries are processed, and apply
                // writes them in the background.
                editor.apply()

                return builder.build()
            }

            // The old entries are already removed inside migrate, so there is nothing left to
            // clean up.
            override suspend fun cleanUp() {}
        })
    }
)
