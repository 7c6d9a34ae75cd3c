/*
 * Declares one subscription contract for each kind of live-player event: playback status,
 * progress, ads and errors. No unsubscribe method exists, so ending the scope passed in is the
 * only shown way to stop delivery, and one class can implement just the streams it offers.
 */
package com.cylara.video

import com.calrara.streamsentrycore.shared.StreamSentryShared.SSAdObserverEvent
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSErrorObserverEvent
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackProgressObserverEvent
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackStatusEvent
import kotlinx.coroutines.CoroutineScope

/*
 * The live player's event streams; each listener receives the events for as long as the scope
 * is active.
 */

interface StreamSentryPlaybackEvents {
    fun subscribeToPlaybackEvents(scope: CoroutineScope, listener: (SSPlaybackStatusEvent) -> Unit)
}

interface StreamSentryPlaybackProgressEvents {
    fun subscribeToPlaybackProgressEvents(scope: CoroutineScope, listener: (SSPlaybackProgressObserverEvent) -> Unit)
}

interface StreamSentryAdEvents {
    fun subscribeToAdsObserverEvents(scope: CoroutineScope, listener: (SSAdObserverEvent) -> Unit)
}

interface StreamSentryErrorEvents {
    /**
     * Errors come as events here rather than as thrown exceptions.
     */
    fun subscribeToErrorEvents(scope: CoroutineScope, listener: (SSErrorObserverEvent) -> Unit)
}
