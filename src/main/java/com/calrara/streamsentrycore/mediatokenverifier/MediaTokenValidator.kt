package com.calrara.streamsentrycore.mediatokenverifier

internal class MediaTokenValidator {

    /**
     * Mutable holder for one validation outcome; status and message may be null when no detail is
     * given.
     */
    internal data class Response(
        var valid: Boolean,
        var status: String?,
        var message: String?
    )
}
