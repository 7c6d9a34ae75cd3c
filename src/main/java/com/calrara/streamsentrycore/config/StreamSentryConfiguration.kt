package com.calrara.streamsentrycore.config

/**
 * The SDK's configuration, read from the config JSON. adobe holds the TV-provider sign-in settings,
 * channelNames and linearStreamUrls are keyed by the channel's service key.
 */
class StreamSentryConfiguration(
    val authentication: AuthenticationConfiguration = AuthenticationConfiguration(),
    val channelNames: Map<String, String> = emptyMap(),
    val linearStreamUrls: Map<String, String> = emptyMap()
)

class AuthenticationConfiguration(val adobe: Module = Module(), val drm: DrmConfiguration = DrmConfiguration())

class DrmConfiguration(val drmBaseUrl: String? = null, val device: String? = null)
