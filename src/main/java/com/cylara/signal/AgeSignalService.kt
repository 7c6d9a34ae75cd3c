/*
 * Offers the same age-restriction check as a callback and as a suspend call.
 */
package com.cylara.signal

interface AgeSignalService {
    fun isAgeRestricted(onCancelled: () -> Unit = {}, callback: (Boolean) -> Unit)
    suspend fun isAgeRestricted(): Boolean
}
