package com.cylara.video

/*
 * Non-fatal errors reported to the crash manager for live player errors, one class per error kind
 * so reports group by kind; the message holds the player's description and code.
 */

open class StreamSentryException(message: String) : Exception(message)

class SSErrorAuthorization(message: String) : StreamSentryException(message)
class SSErrorVideoPlayback(message: String) : StreamSentryException(message)
class SSErrorPlaybackDRM(message: String) : StreamSentryException(message)
class SSErrorPlaybackHTTP(message: String) : StreamSentryException(message)
class SSErrorVideoLoadFailure(message: String) : StreamSentryException(message)
class SSDRMInit(message: String) : StreamSentryException(message)
class SSErrorAdPlayback(message: String) : StreamSentryException(message)
class SSPlayerNotCreated(message: String) : StreamSentryException(message)
class SSErrorAuthInit(message: String) : StreamSentryException(message)
class SSErrorOther(message: String) : StreamSentryException(message)
