/*
 * Reads a stored value by StorageKey as a flow of nullable strings.
 */
package com.dalvolia.bedrock.v4.session

import kotlinx.coroutines.flow.Flow

interface SuspendedSettingsSessionStorage {
    fun readAsFlow(storageKey: StorageKey): Flow<String?>
}
