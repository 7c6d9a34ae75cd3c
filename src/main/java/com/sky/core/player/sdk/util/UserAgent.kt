/*
 * Builds a user-agent string. It uses the JVM's http.agent property when that is readable and
 * non-empty. Otherwise it builds a Mozilla-style string from the OS release, the default locale,
 * the model and the build id.
 */
package com.sky.core.player.sdk.util

import android.os.Build
import java.util.Locale

val buildVersion = Build.VERSION.RELEASE

val buildCodename = Build.VERSION.CODENAME

val buildModel = BuildPropProvider.model

val buildId = BuildPropProvider.id

private fun simulateUserAgent(): String {
    val buffer = StringBuffer()
    // An empty release string falls back to "1.0".
    buffer.append(if (buildVersion.isEmpty()) "1.0" else buildVersion)
    buffer.apply {
        append("; ")

        val locale = Locale.getDefault()
        val language = locale.language
        val country = locale.country

        val lower = if (language.isNullOrBlank()) "en" else language.lowercase()

        append(lower)

        if (country.isNotEmpty()) append("-${country.lowercase()}")

        // The model is only added when the codename is "REL".
        if (buildCodename == "REL" && buildModel.isNotEmpty()) {
            append("; $buildModel")
        }

        if (buildId.isNotEmpty()) append(" Build/$buildId")
    }
    // For example, "13; en-gb; M Build/X" becomes "Android 13; en-gb; M Build/X".
    return String.format("Android %s", buffer)
}

fun userAgent(): String? {
    var agent = try {
        System.getProperty("http.agent")
    } catch (e: RuntimeException) {
        null
    }
    if (agent.isNullOrEmpty()) {
        // Property wasn't available, so build a user agent from the device information.
        val env = "Mozilla/5.0 (${simulateUserAgent()})"
        agent = env
    }
    return agent
}
