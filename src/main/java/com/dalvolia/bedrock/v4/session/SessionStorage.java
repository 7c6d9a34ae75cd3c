package com.dalvolia.bedrock.v4.session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Key-value session storage with suspending reads and writes.
 */
public interface SessionStorage extends SuspendedSettingsSessionStorage {
   Object read(StorageKey key, Continuation<? super String> $completion);

   /**
    * Long values use separate read and write calls from strings.
    */
   Object readLong(StorageKey key, Continuation<? super Long> $completion);

   Object write(StorageKey key, String value, Continuation<? super Unit> $completion);

   Object writeLong(StorageKey key, long value, Continuation<? super Unit> $completion);

   Object invalidate(Continuation<? super Unit> $completion);

   Object remove(StorageKey key, Continuation<? super Unit> $completion);

   /**
    * Runs the block under the settings mutex, so a multi-step read-modify-write is serialized
    * against other calls that also use this mutex.
    */
   Object withSettingsMutex(Function1 block, Continuation<? super Unit> $completion);
}
