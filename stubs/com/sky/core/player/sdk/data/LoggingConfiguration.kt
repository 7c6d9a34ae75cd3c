// Stand-in for the core player SDK (not served by Maven Central): the SDK's log settings.
package com.sky.core.player.sdk.data

data class LoggingConfiguration(val logLevel: LogLevel = LogLevel.WARN)

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }
