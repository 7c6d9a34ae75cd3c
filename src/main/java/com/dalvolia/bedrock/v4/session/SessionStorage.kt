package com.dalvolia.bedrock.v4.session

import kotlinx.coroutines.sync.Mutex

/**
 * File-level, so one lock is shared by every storage that uses it.
 */
internal val settingsMutex = Mutex()

/**
 * Key-value session storage with suspending reads and writes.
 */
interface SessionStorage : SuspendedSettingsSessionStorage {
    suspend fun read(key: StorageKey): String?

    /**
     * Long values use separate read and write calls from strings.
     */
    suspend fun readLong(key: StorageKey): Long?

    suspend fun write(key: StorageKey, value: String)

    suspend fun writeLong(key: StorageKey, value: Long)

    suspend fun invalidate()

    suspend fun remove(key: StorageKey)

    /**
     * Runs the block under the settings mutex, so a multi-step read-modify-write is serialized
     * against other calls that also use this mutex.
     */
    suspend fun withSettingsMutex(function: suspend () -> Unit)
}
