package com.dalvolia.bedrock.v4.session;

import kotlinx.coroutines.flow.Flow;

/**
 * Observes a storage key as a Flow instead of reading it once.
 */
public interface SuspendedSettingsSessionStorage {
   Flow readAsFlow(StorageKey key);
}
