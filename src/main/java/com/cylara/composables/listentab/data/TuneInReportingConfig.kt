/*
 * Mutable holder for the reporting key, endpoint URL and console logging switch.
 */
package com.cylara.composables.listentab.data

data class TuneInReportingConfig(
    var apiKey: String = "",
    var reportApiUrl: String? = null,
    var enableHttpConsoleLogging: Boolean = false
)
