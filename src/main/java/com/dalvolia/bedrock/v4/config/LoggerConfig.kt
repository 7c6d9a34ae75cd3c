package com.dalvolia.bedrock.v4.config

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity

/**
 * Initializes Kermit logger.
 *
 * @param isDevEnvironment A boolean indicating if inside a development environment. If true, the log level will be set to VERBOSE.
 * @param logWriter The LogWriter instance to be used by Kermit.
 */
fun initKermit(isDevEnvironment: Boolean, logWriter: LogWriter) {
    val logLevel = if (isDevEnvironment) {
        Severity.Verbose
    } else {
        // Outside development only Assert-level messages pass, so the info message below is
        // dropped.
        Severity.Assert
    }

    // Configured before the log call below, so that message goes to the given writer.
    Logger.setLogWriters(logWriter)
    Logger.setMinSeverity(logLevel)
    Logger.setTag("BedrockClient") // Set a default tag for the application

    Logger.i { "Kermit initialized. Min severity: $logLevel" }
}
