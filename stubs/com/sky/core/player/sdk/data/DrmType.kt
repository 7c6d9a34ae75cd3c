// Stand-in for the core player SDK (not served by Maven Central): the protection of a stream.
package com.sky.core.player.sdk.data

enum class DrmType { None, Widevine }
