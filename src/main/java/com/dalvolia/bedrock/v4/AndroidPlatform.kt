/*
 * Supplies the Android pieces the Platform contract asks for: an OkHttp HTTP engine, settings
 * backed by the shared SharedPreferences instance, and a Logcat log writer.
 */
package com.dalvolia.bedrock.v4

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.LogcatWriter

import com.dalvolia.bedrock.services.SharedPreferencesService
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

class AndroidPlatform : Platform {
    override fun getEngine(): HttpClientEngine = OkHttp.create()
    override fun createSettings(): Settings {
        // Needs SharedPreferencesService.setPreferences to have run earlier, otherwise this
        // throws.
        return SharedPreferencesSettings(SharedPreferencesService.sharedPreferences)
    }
    override fun getLogWriter(): LogWriter = LogcatWriter()
}
