/*
 * Guards SDK entry points by failing fast when the SDK is not running, logging to Crashlytics
 * first.
 */
package com.cylara.identity

import co.touchlab.kermit.Logger
import co.touchlab.kermit.crashlytics.CrashlyticsLogWriter

internal fun ensureIdentitySdkStarted() = try {
    require(SharedIdentitySDK.hasStarted) { "IdentitySDK (${SharedIdentitySDK.version}) has not been started" }
} catch (e: Exception) {
    // Replaces Kermit's log writers globally, so later logs go only to Crashlytics.
    Logger.setLogWriters(CrashlyticsLogWriter())
    Logger.e(e) { "IdentitySDK (${SharedIdentitySDK.version}) has not been started" }
    throw e
}
