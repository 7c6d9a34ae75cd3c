/*
 * Persists session values in a FlowSettings store under each StorageKey's key string. Storage
 * failures become null reads or silent no-op writes, while coroutine cancellation still
 * propagates. Writing an empty string deletes the key, so later reads give null, never "".
 * invalidate clears every key except the client configuration under the shared settings mutex, so
 * updates wrapped in withSettingsMutex are not interleaved with it.
 */
package com.dalvolia.bedrock.v4.session

import co.touchlab.kermit.Logger
import com.russhwolf.settings.coroutines.FlowSettings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.sync.withLock

class SettingsSessionStorageImpl(private val settings: FlowSettings) : SessionStorage {

    override fun readAsFlow(storageKey: StorageKey): Flow<String?> = settings.getStringOrNullFlow(storageKey.key)
        .catch { e ->
            Logger.e("Error reading string flow from settings: ${e.message}", e)
            // After emitting null the flow completes, so observers get no further updates for that
            // key.
            emit(null)
        }

    override suspend fun read(key: StorageKey): String? = try {
        settings.getStringOrNull(key.key)
    } catch (e: Throwable) {
        // Cancellation is rethrown so a cancelled caller still stops; any other failure reads as
        // absent.
        if (e is CancellationException) throw e
        null
    }

    override suspend fun readLong(key: StorageKey): Long? = try {
        settings.getLongOrNull(key.key)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        null
    }

    override suspend fun remove(key: StorageKey) {
        try {
            settings.remove(key.key)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
        }
    }

    override suspend fun write(key: StorageKey, value: String) {
        try {
            when {
                // Storing "" is treated as clearing, matching the null that reads return for
                // missing keys.
                value.isEmpty() -> settings.remove(key.key)
                else -> settings.putString(key.key, value)
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
        }
    }

    override suspend fun writeLong(key: StorageKey, value: Long) {
        try {
            settings.putLong(key.key, value)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
        }
    }

    /**
     * settingsMutex is declared beside SessionStorage; callers wrap multi-step updates in it so they
     * are not interleaved with invalidate().
     */
    override suspend fun withSettingsMutex(function: suspend () -> Unit) = settingsMutex.withLock {
        // The coroutine Mutex is not reentrant, so function must not call invalidate or
        // withSettingsMutex itself, or it suspends forever.
        function()
    }

    override suspend fun invalidate() {
        withSettingsMutex {
            try {
                // Everything except the client configuration is cleared.
                StorageKey.entries
                    .filter { key -> key != StorageKey.CLIENT_CONFIGURATION_PROPERTIES }
                    .forEach { settings.remove(it.key) }
            } catch (e: Throwable) {
                // A failing remove ends the loop, leaving the later keys in place.
                if (e is CancellationException) throw e
            }
        }
    }
}
