// Stand-in for the core player SDK (not served by Maven Central): the answer channel of an OVP request.
package com.sky.core.player.sdk.common

interface Completable {
    fun onComplete(response: Any?)
    fun onError(error: Exception)
}

class JourneyContext
