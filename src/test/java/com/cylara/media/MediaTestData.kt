package com.cylara.media

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.video.StreamSentryClient
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import start.Device

/**
 * The program's hosts for a test: data/main (the app's config, API and branding, reached on
 * localhost:18080 as the app's settings say) plus the files a test adds, served by the stand-in
 * server (media paths get thirty seconds of silent audio, which the players can load); and local
 * overrides of feature flags, written before the app reads them; the first-run onboarding counts as done.
 */
class MediaTestData(
    private val files: Map<String, String> = emptyMap(),
    private val flags: Map<String, Boolean> = emptyMap(),
    private val media: List<String> = emptyList()
) : ExternalResource() {
    private var server: StandInServer? = null

    /** What the program asked the stand-in server for so far ("GET /path?query"), in order. */
    val requests: List<String> get() = server!!.requests

    override fun before() {
        val dir = Files.createTempDirectory("media").toFile()
        File("data/main").copyRecursively(dir)
        files.forEach { (path, text) -> File(dir, path).apply { parentFile?.mkdirs() }.writeText(text) }
        media.forEach { path -> File(dir, path).apply { parentFile?.mkdirs() }.writeBytes(silentWav()) }
        server = StandInServer(dir, 18080)
        // the live player's client is one per process: it starts as a fresh process has it (not set up, no sign-in news)
        StreamSentryClient.initEvents.value = StreamSentryClient.InitStatusChange(false)
        StreamSentryClient.authEvents.value = null
        val context = ApplicationProvider.getApplicationContext<Context>()
        // a returning user: the first-run onboarding is done
        AppModule.sharedPreferences.edit(commit = true) { putBoolean(context.getString(R.string.pref_key_onboarded), true) }
        flags.forEach { (key, value) -> Device.overrideFlag(context, key, value.toString()) }
    }

    override fun after() {
        server?.close()
    }

    /**
     * Thirty seconds of 8 kHz mono 8-bit silence as a WAV file. The shadow audio track counts what is written as
     * played, so a player can reach its end at any moment after it starts, well before thirty seconds of app time.
     */
    private fun silentWav(): ByteArray {
        val data = ByteArray(8000 * 30) { 0x80.toByte() }
        val b = java.nio.ByteBuffer.allocate(44 + data.size).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
        b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
        b.put("data".toByteArray()).putInt(data.size).put(data)
        return b.array()
    }
}

/**
 * Lets app time pass in steps of 100 ms (the main looper runs what falls due; players' own threads,
 * timed by the same clock, get a moment of real time) until [done] holds, for at most [seconds] of app time.
 */
fun advanceUntil(seconds: Int = 10, done: () -> Boolean) {
    repeat(seconds * 10) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
    check(done()) { "not reached within $seconds s of app time" }
}

/** Taps a bottom-navigation item once the main screen has its config, and waits for the tab's fragment [T]. */
inline fun <reified T : Fragment> openTab(rule: AndroidComposeTestRule<*, MainActivity>, navItem: Int) {
    rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
    rule.runOnUiThread { rule.activity.findViewById<View>(navItem).performClick() }
    rule.waitUntil(10_000) { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is T }
}
